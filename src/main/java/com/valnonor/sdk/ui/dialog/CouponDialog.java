package com.valnonor.sdk.ui.dialog;

/**
 * Coupon dialog. CouponWindow holds the type; nothing builds one yet.
 */
public class CouponDialog {
}
