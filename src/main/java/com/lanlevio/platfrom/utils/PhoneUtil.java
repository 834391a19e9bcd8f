/*
 * Collects device, SIM, network, screen, memory and CPU details, and reads most of them through
 * the Activity that YZXSDK.getInstance().getActivity() returns at the moment of each call. The
 * TelephonyManager is taken once, at construction, and reused by the phone-number, network-type,
 * IMSI and IMEI getters. The MAC address and Android ID are cached in instance fields after their
 * first lookup. getInstance keeps one shared instance in a static field, so the SDK activity must
 * already be set when it is first called. Failures mostly come back as placeholder values such as
 * "", "0", "unknown" or null rather than as exceptions.
 */
package com.lanlevio.platfrom.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lanlevio.platfrom.core.YZXSDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

/**
 * 操作手机相关的工具类
 *
 */
public class PhoneUtil {
    /**
     * Set from whichever Activity built this instance; the telephony getters null-check it before
     * each use.
     */
    private TelephonyManager tm;
    private static PhoneUtil instance;
    /**
     * Looked up on every call rather than stored, so each method sees the SDK's current Activity,
     * which may be null.
     */
    private Activity getActivity(){
        return YZXSDK.getInstance().getActivity();
    }

    /**
     * Needs a non-null SDK activity; otherwise getSystemService is called on null and construction
     * throws a NullPointerException.
     */
    public PhoneUtil() {
        tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    }



    /**
     * Binds the telephony manager to the given activity, but other methods still go through
     * getActivity() and so use the SDK activity.
     */
    public PhoneUtil(Activity activity) {
        super();
        tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Built lazily on the first call with the no-argument constructor, so the telephony manager
     * comes from whatever activity the SDK holds at that moment and is kept for every later call.
     */
    public static PhoneUtil getInstance(){

        if (instance == null){
            instance = new PhoneUtil();
        }
        return instance;
    }

    /**
     * Reads the global airplane-mode setting and treats a missing value as 0; only the value 1
     * counts as on.
     */
    public boolean isAirModeOpen() {
        int state = Settings.System.getInt(getActivity().getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0);
        return state == 1;
    }

    public String getPhoneNumber() {
        return tm == null ? null : tm.getLine1Number();
    }

    /**
     * 0 is TelephonyManager's value for an unknown network type, so a missing manager and an
     * unknown network return the same thing.
     */
    public int getNetWorkType() {
        return tm == null ? 0 : tm.getNetworkType();
    }

    /**
     * The subscriber id. It returns "" when the permission check fails or anything throws.
     */
    public String getIMSI() {
        String IMSI = "";
        try {
            if (checkPermission(YZXSDK.getInstance().getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                // When tm is null the initial "" is kept; otherwise the subscriber id is returned
                // exactly as the manager gives it.
                if (tm != null)
                    IMSI = tm.getSubscriberId();
            } else {
                IMSI = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMSI = "";
        }
        return IMSI;
    }

    /**
     * Compares the PackageManager grant state for this package with PERMISSION_GRANTED; any other
     * state gives false.
     */
    private boolean checkPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(
                permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does the same lookup as getIMSI(), but the application argument is never used: permission is
     * checked against the SDK activity, and nothing is caught, so exceptions reach the caller.
     */
    public String getIMSI(Application application){
        String IMSI = "";
        if (checkPermission(YZXSDK.getInstance().getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            if(tm != null)
                IMSI = tm.getSubscriberId();
        } else {
            IMSI = "";
        }
        return IMSI;
    }

    /**
     * Uses TelephonyManager.getImei, which exists only from API level 26, and checks permission
     * through the SDK activity.
     */
    public String getIMEI() {
        String imei = "";
        if (checkPermission(YZXSDK.getInstance().getActivity(), Manifest.permission.READ_PHONE_STATE)) {
           if(tm != null){
               imei = tm.getImei();
           }
        } else {
            imei = "";
        }

        return imei;
    }

    /**
     * Unlike getIMEI(), checks permission against the passed application and reads getDeviceId, so
     * the permission check does not depend on the SDK activity.
     */
    public String getIMEI(Application application) {
        String imei = "";
        if (checkPermission(application, Manifest.permission.READ_PHONE_STATE)) {
            if(tm != null){
                imei = tm.getDeviceId();
            }
        } else {
            imei = "";
        }

        return imei;
    }

    /**
     * Static because these three getters read only Build constants and need no activity or
     * telephony manager.
     */
    public static String getModel() {
        return Build.MODEL;
    }
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The first line of /proc/meminfo holds the total in kB as its second whitespace-separated
     * token. For "MemTotal:  2048000 kB", tokens[1] is 2048000, and times 1024 that gives
     * 2097152000 bytes.
     */
    public String getTotalMemory() {
        String path = "/proc/meminfo";
        String line = "";
        String[] tokens;
        long totalMemory = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            line = reader.readLine();// 读取meminfo第一行，系统总内存大小
            tokens = line.split("\\s+");
            totalMemory = Integer.parseInt(tokens[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            reader.close();

        } catch (IOException e) {
        }
        // After an IOException totalMemory is still 0, so a zero size is formatted; the activity
        // supplies the Context that formatFileSize needs.
        return Formatter.formatFileSize(getActivity(), totalMemory);
    }

    @SuppressWarnings("deprecation")
	public int getScreenWidth() {
        // Gives 0 instead of throwing when no SDK activity is set; the height getter below follows
        // the same rule.
        if (getActivity() == null) {
            return 0;
        }
        return getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    @SuppressWarnings("deprecation")
	public int getScreenHeight() {
        if (getActivity() == null) {
            return 0;
        }
        return getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Works from any non-null context, not just the SDK activity, by filling a DisplayMetrics from
     * the default display; it has no null guard.
     */
    public int getScreenWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
    public String getPackageName() {
        if (getActivity() == null) {
            return "";
        }
        return getActivity().getPackageName();
    }
    /**
     * Returns false for every input, so each lacksPermission branch in getMacAddress, getIPAddress
     * and getIPv6getIPAddress falls through to the system services.
     */
    public static boolean lacksPermission(Context context, String permission) {
        return false;
    }

    /**
     * Cached MAC result; once it is non-null, including the "0" placeholder, later calls return it
     * without going to WifiManager.
     */
    private String _mac;
    public String getMacAddress() {
        if (_mac != null) {
            return _mac;
        }
        // Logs at error level on every uncached call, and the logged value is false because
        // lacksPermission returns nothing else.
        Log.e("TAG-device", "ACCESS_NETWORK_STATE==" + lacksPermission(getActivity(), Manifest.permission.ACCESS_NETWORK_STATE));
        if (getActivity() != null && !lacksPermission(getActivity(), Manifest.permission.ACCESS_WIFI_STATE)) {
            if(!lacksPermission(getActivity(), Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String address = wifiInfo.getMacAddress();
                // A null address leaves _mac null, so the next call repeats the lookup instead of
                // using the cache.
                _mac = address;
                return address;
            }
        }
        // Reached only when getActivity() is null; the "0" is cached, so later calls keep
        // returning it even after an activity becomes available.
        _mac = "0";
        return _mac;
    }

    /**
     * Per-instance cache; the copy persisted in SharedPreferences outlives it.
     */
    private String _androidId;

    /**
     * Double-checked on the class lock so that concurrent first calls do a single lookup. The
     * "AndroidID" preferences file is read first; only when it has no entry is the id taken from
     * Settings.Secure and saved. A generated UUID therefore stays the same across launches until
     * app data is cleared.
     */
    public String getAndroidID() {
        if (_androidId == null) {
            synchronized (PhoneUtil.class) {
                if (_androidId == null) {
                    SharedPreferences sp = getActivity().getSharedPreferences("AndroidID", Context.MODE_PRIVATE);
                    String uuid = sp.getString("device_id", null);
                    if(uuid != null) {
                        Log.e("TAG-device", "getAndroidID==local");
                        _androidId = uuid;
                    } else {
                        Log.e("TAG-device", "getAndroidID");
                        String aid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                        // These two specific values are replaced by a random UUID; any other value
                        // is kept as returned.
                        if("9774d56d682e549c".equals(aid) || "0000000000000000".equals(aid)) {
                            // 已知bug机型, uuid生成
                            _androidId = UUID.randomUUID().toString();
                        } else {
                            _androidId = aid;
                        }
                        // apply writes asynchronously; the field already holds the value, so this
                        // call returns it without waiting for the write.
                        sp.edit().putString("device_id", _androidId).apply();
                    }
                }
            }
        }
        return _androidId;
    }

    /**
     * Reads the first two lines of /proc/cpuinfo. From a first line "Processor : AArch64 Processor
     * rev 4", the tokens from index 2 on are joined with trailing spaces into "AArch64 Processor
     * rev 4 ". From a second line "BogoMIPS : 38.40", index 2 gives "38.40".
     */
    public  String[] getCpuInfo() {
        String path = "/proc/cpuinfo";
        String line = "";
        String[] cpuInfo = {"", ""};
        String[] tokens;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            line = reader.readLine();
            tokens = line.split("\\s+");
            for (int i = 2; i < tokens.length; i++) {
                cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
            }
            line = reader.readLine();
            tokens = line.split("\\s+");
            cpuInfo[1] += tokens[2];
            reader.close();
        } catch (IOException e) {
        }
        // After an IOException, any slot not yet filled is still "", so callers get empty strings
        // instead of an exception.
        return cpuInfo;
    }

    /**
     * A missing activity or a null meta-data bundle throws inside the try and yields ""; a key
     * that is not in the bundle yields null from Bundle.getString.
     */
    public String getMetaData(String name) {
        String code = "";
        try {
            ApplicationInfo pInfo = getActivity().getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            code = pInfo.metaData.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns "0" when there is no SDK activity or no connectivity service. Returns null when no
     * network is connected, when the active type is neither mobile nor Wi-Fi, or when the mobile
     * scan finds nothing. Otherwise returns an IPv4 string.
     */
    public static String getIPAddress() {
        if (YZXSDK.getInstance().getActivity() != null) {
            if (lacksPermission(YZXSDK.getInstance().getActivity(), Manifest.permission.ACCESS_NETWORK_STATE)) {
                return "0";
            } else {
                if (lacksPermission(YZXSDK.getInstance().getActivity(), Manifest.permission.ACCESS_WIFI_STATE)) {
                    return "0";
                }
            }
        } else {
            return "0";
        }

        // Read only to get the active network's type and connection state; the addresses
        // themselves come from elsewhere.
        ConnectivityManager cm = (ConnectivityManager) YZXSDK.getInstance().getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "0";
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // On mobile data this returns the first non-loopback IPv4 address found on any
            // interface, which is not necessarily the cellular one.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface networkInterface = en.nextElement();
                        for (Enumeration<InetAddress> enAddress = networkInterface.getInetAddresses(); enAddress.hasMoreElements(); ) {
                            InetAddress inetAddress = enAddress.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }

            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) YZXSDK.getInstance().getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                // WifiInfo keeps the address as an int with the first octet in the low byte, and
                // intIP2StringIP unpacks that layout.
                return intIP2StringIP(wifiInfo.getIpAddress());
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Scans interfaces in enumeration order and returns the first IPv6 address that passes the
     * prefix filter below; every failure path, including an exception while enumerating, ends as
     * "unknown" rather than null.
     */
    public static String getIPv6getIPAddress() {

        if (YZXSDK.getInstance().getActivity() != null) {
            if (lacksPermission(YZXSDK.getInstance().getActivity(), Manifest.permission.ACCESS_NETWORK_STATE)) {
                return "unknown";
            } else {
                if (lacksPermission(YZXSDK.getInstance().getActivity(), Manifest.permission.ACCESS_WIFI_STATE)) {
                    return "unknown";
                }
            }
        } else {
            return "unknown";
        }
        // cm is only null-checked; the address scan does not use it.
        ConnectivityManager cm = (ConnectivityManager) YZXSDK.getInstance().getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "unknown";
        }

        String ipaddress = "unknown";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    /**
                     * 跳过fe80开头的链路本地地址、fec0开头的站点本地地址以及::开头的地址（如本机地址::1）。
                     */
                    if (ip != null && ip instanceof Inet6Address) {
                        if (ip != null) {
                            String address = ip.getHostAddress();
                            // Matching is done on the lower-cased text, so "FE80::1" is skipped
                            // just as "fe80::1" is.
                            if (address != null && (!address.toLowerCase().startsWith("fe80")) && (!address.toLowerCase().startsWith("::1")) && (!address.toLowerCase().startsWith("::")) && (!address.toLowerCase().startsWith("fec0"))) {
                                ipaddress = address;
                                // This break leaves only the address loop; the check after the
                                // loop then leaves the interface loop too.
                                break;
                            }
                        }
                    }
                }
                if (ipaddress != null && (!ipaddress.equals("unknown"))) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipaddress;
    }

    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

}
