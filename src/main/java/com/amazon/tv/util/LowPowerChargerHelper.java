package com.amazon.tv.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.tv.uilibrary.R;

/**
 * The LowPowerChargerHelper component provides access to information about the
 * connected charger and also to display dialogs to communicate low power usage
 * to the user.
 *
 * @Component LowPowerChargerHelper
 */
public class LowPowerChargerHelper {

    private static final String TAG = LowPowerChargerHelper.class.getSimpleName();

    /*
     * @returns true if the charger type is unknown, a wall charger or usb host, otherwise false
     */
    public static boolean isWallChargerConnected(Context context) {
        String type = getChargerType(context);
        // An empty charge-type property counts as a wall charger, so an unknown charger is not
        // treated as low power.
        return TextUtils.isEmpty(type)
                || type.equals(context.getString(R.string.sys_usb_wall_charger))
                || type.equals(context.getString(R.string.sys_usb_charging_host));
    }

    /*
     * Shows a dialog to communicate low power usage to the user
     */
    public static AlertDialog showLowPowerDialog(
            Context context, int titleResId, int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setNeutralButton(context.getString(R.string.power_ok), null)
                .create();
        dialog.show();

        Log.i(TAG, "Low power dialog shown. Charger type: " + getChargerType(context));
        return dialog;
    }

    public static String getChargerType(Context context) {
        // The property name comes from a string resource. The value is an empty string when the
        // property is unset.
        return SystemProperties.get(context.getString(R.string.sys_usb_charge_type));
    }

}
