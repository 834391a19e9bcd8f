/*
 * Checks that PhoneUtil reads device facts from the game's Activity, which Robolectric shadows are
 * set up to supply. The first test fills the telephony manager and grants the phone-state
 * permission before reading each value, and the second empties the package's requested permissions
 * to show that IMSI and IMEI then come back as empty strings. The Android ID test shows that the
 * first value read is kept in shared preferences and returned from then on. The last test sets
 * meta-data and a Wi-Fi connection and checks how addresses are turned into strings.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanlevio.platfrom.utils.PhoneUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** Device facts read through the game's Activity. */
public class PhoneUtilTest extends SdkHarness {

    /**
     * The shadow of this manager is where the test sets the line number, network type, IMSI and
     * IMEI that PhoneUtil reads.
     */
    private TelephonyManager telephony() {
        return (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void readsPhoneNetworkDeviceScreenAndPackageFacts() {
        shadowOf(telephony()).setLine1Number("13800138000");
        shadowOf(telephony()).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony()).setSubscriberId("460001234567890");
        shadowOf(telephony()).setImei("861234567890123");
        // Without this permission the IMSI and IMEI reads come back as empty strings, as the next
        // test shows.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PhoneUtil phone = new PhoneUtil();
        assertEquals("13800138000", phone.getPhoneNumber());
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, phone.getNetWorkType());
        assertEquals("460001234567890", phone.getIMSI());
        assertEquals("460001234567890", phone.getIMSI(game.getApplication()));
        assertEquals("861234567890123", phone.getIMEI());
        assertEquals(Build.MODEL, PhoneUtil.getModel());
        assertEquals(Build.BRAND, PhoneUtil.getBrand());
        assertEquals(Build.VERSION.RELEASE, PhoneUtil.getVersion());
        // Total memory is a number with dots or commas, a space, then B with an optional K, M, G
        // or T prefix.
        assertTrue(phone.getTotalMemory().matches("[0-9.,]+ [KMGT]?B"));
        // 320 and 470 match Robolectric's default screen, which these tests run with.
        assertEquals(320, phone.getScreenWidth());
        assertEquals(470, phone.getScreenHeight(game));
        assertEquals("com.valnonor.sdk", phone.getPackageName());
        assertFalse(phone.getCpuInfo()[0].isEmpty());
        assertNotEquals("0", phone.getMacAddress());
    }

    @Test
    public void withoutThePhoneStatePermissionImsiAndImeiAreEmpty() {
        shadowOf(telephony()).setSubscriberId("460001234567890");
        shadowOf(telephony()).setImei("861234567890123");
        // Emptying requestedPermissions means the package no longer asks for the phone-state
        // permission.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).requestedPermissions = new String[0];
        assertEquals("", new PhoneUtil().getIMSI());
        assertEquals("", new PhoneUtil().getIMEI());
    }

    @Test
    public void androidIdIsKeptInPrefsAndKnownBadIdsAreReplaced() {
        // The first ID set here is replaced by a generated 36-character ID; that ID is then saved
        // under device_id in the AndroidID preferences, so a later change to the setting is not
        // seen.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String first = new PhoneUtil().getAndroidID();
        assertEquals(36, first.length());
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "abcdef0123456789");
        assertEquals(first, new PhoneUtil().getAndroidID());
        assertEquals(first, game.getSharedPreferences("AndroidID", Context.MODE_PRIVATE).getString("device_id", null));
    }

    @Test
    public void readsMetaDataAndTheWifiAddressAsDottedIp() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("channel", "store");
        // Values come from the application's meta-data bundle, and a key missing from it gives
        // null.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = metaData;
        PhoneUtil phone = new PhoneUtil();
        assertEquals("store", phone.getMetaData("channel"));
        assertNull(phone.getMetaData("missing"));

        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        assertEquals("192.168.1.20", PhoneUtil.getIPAddress());
        // The lowest byte comes first: 0x0A is 10, 0x00 is 0, 0x02 is 2 and 0x0F is 15, giving
        // 10.0.2.15.
        assertEquals("10.0.2.15", PhoneUtil.intIP2StringIP(0x0F02000A));
        String v6 = PhoneUtil.getIPv6getIPAddress();
        // The IPv6 address returned is neither link-local, starting with fe80, nor one that starts
        // with "::".
        assertFalse(v6.startsWith("fe80") || v6.startsWith("::"));
    }
}
