package com.unionpay;

import android.app.Activity;
import android.content.Context;

/** Billing stand-in for the UnionPay SDK: its payment plugin is not installed on this machine. */
public class UPPayAssistEx {

    /** -1: the payment plugin is not installed. */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        return -1;
    }

    /** The plugin can't be installed here. */
    public static boolean installUPPayPlugin(Context context) {
        return false;
    }
}
