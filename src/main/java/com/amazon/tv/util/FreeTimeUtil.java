package com.amazon.tv.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.UnhandledException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The FreeTimeUtil component has methods that can be used to query
 * FreeTime state and interact with FreeTime.
 *
 * @Component FreeTimeUtil
 */
public class FreeTimeUtil {

    private static final String TAG = FreeTimeUtil.class.getSimpleName();

    /**
     * Value of the {@link #SAFEMODE_SETTING_KEY} setting when the device is
     * in FreeTime mode.
     */
    private static final String IN_SAFEMODE_VALUE = "SAFEMODE";


    /**
     * Setting which determines whether device is in FreeTime state
     */
    private static final String SAFEMODE_SETTING_KEY = "SAFEMODE_STATE";

    /**
     * Action broadcast to notify that the device is in a FreeTime reboot cycle.
     */
    private static final String ACTION_ON_CHILD_PROFILE
        = "com.amazon.tv.action.ON_CHILD_PROFILE";

    /**
     * Permission required to receive the intent for
     * {@link #ACTION_ON_CHILD_PROFILE}.
     */
    private static final String PERMISSION_ON_CHILD_PROFILE
        = "com.amazon.tv.permission.RECEIVE_ON_CHILD_PROFILE";

    /**
     * How long to wait for a response to ACTION_ON_CHILD_PROFILE in
     * milliseconds.
     */
    private static final int TIMEOUT_ON_CHILD_PROFILE_MILLI = 5000;


    /**
     * Contents of the LAST_KNOWN_USER_ID setting when FreeTime mode is not
     * set for the device during device reboot.
     */
    private static final int USER_ID_PARENT = 0;

    /**
     * Name of the setting containing the last known user id of device. When a
     * device is placed in FreeTime mode, the LAST_KNOWN_USER_ID has a value
     * other than USER_ID_PARENT.
     */
    private static final String LAST_KNOWN_USER_ID = "LAST_KNOWN_USER_ID";

    private static final String FREE_TIME_RESPONSE_THREAD_NAME = "FreeTimeResponse";

    private static final String FREE_TIME_PACKAGE_NAME = "com.amazon.tahoe";

    /**
     * null means not yet checked. After the first lookup the result is cached for the life of the
     * process.
     */
    private static Boolean sFreeTimeInstalled = null;

    /**
     * Returns whether the device is in FreeTime mode.
     *
     * @return {@code true} if the device is in FreeTime mode, {@code false} otherwise
     */
    public static boolean isInFreeTime(Context context) {
        // in FreeTime mode when setting exists and has value of IN_SAFEMODE_VALUE
        String state = Settings.Secure.getString(context.getContentResolver(), SAFEMODE_SETTING_KEY);
        // Case-insensitive match. A missing setting means the device is not in FreeTime.
        return state != null && IN_SAFEMODE_VALUE.equalsIgnoreCase(state);
    }

    /**
     * Whether the device has been rebooted into FreeTime. Note that you
     * likely also want to check {@link #isInFreeTime(android.content.Context)}.
     *
     * @see #isInFreeTime
     * @return {@code true} if in FreeTime, {@code false} otherwise
     */
    public static boolean isFreeTimeRebooted(Context context) {
        // The presence of a setting indicating FreeTime mode for the
        // device is obtained by looking for the last known user id setting which
        // when present is not USER_ID_PARENT(0). During a reboot into FreeTime
        // mode LAST_KNOWN_USER_ID setting is created with a value other
        // than USER_ID_PARENT.
        final int userID = Settings.Global.getInt(context.getContentResolver(),
                LAST_KNOWN_USER_ID, USER_ID_PARENT);
        // A missing setting falls back to USER_ID_PARENT, which reads as not rebooted into
        // FreeTime.
        return userID != USER_ID_PARENT;
    }

    /**
     * Sends an ordered broadcast notifying that we are in a FreeTime
     * reboot cycle. This method is synchronous and will block on a
     * response until a timeout occurs.
     *
     * @return {@code true} if a successful response arrived in time, {@code false} otherwise
     */
    public static boolean sendOnChildProfileAndWait(Context context) {
        // The result receiver runs on this separate looper. If it ran on the caller's looper while
        // the caller blocks on the latch, the result could not arrive until the wait timed out.
        final HandlerThread thread = new HandlerThread(FREE_TIME_RESPONSE_THREAD_NAME);
        thread.start();
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            final Intent intent = new Intent(ACTION_ON_CHILD_PROFILE);
            final AtomicBoolean success = new AtomicBoolean();
            final Handler bgHandler = new Handler(thread.getLooper());
            // The initial code is RESULT_CANCELED, so success is reported only if some receiver
            // sets RESULT_OK before the final receiver runs.
            context.sendOrderedBroadcast(intent,
                PERMISSION_ON_CHILD_PROFILE,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent intent) {
                        Log.i(TAG, "sendOnChildProfileAndWait.onReceive: got completion returned");
                        success.set(getResultCode() == Activity.RESULT_OK);
                        latch.countDown();
                    }
                },
                bgHandler,
                Activity.RESULT_CANCELED,
                null,
                null);
            // Blocks the caller for up to 5000 ms. Returns false on timeout or on any result other
            // than RESULT_OK.
            return latch.await(TIMEOUT_ON_CHILD_PROFILE_MILLI, TimeUnit.MILLISECONDS) && success.get();
        } catch (Throwable t) {
            // Any failure, including interruption of the wait, is reported and treated as no
            // response.
            UnhandledException.onException(TAG, t);
            return false;
        }
        finally {
            // Quits the looper on every path, so repeated calls do not leave threads running.
            thread.quit();
        }
    }

    /**
     * Turns off the FreeTime mode for this device.
     */
    public static void clearFreeTimeMode(Context context) {
        Log.i(TAG, "clearFreeTimeMode");
        // Makes isFreeTimeRebooted() return false. The SAFEMODE_STATE setting read by
        // isInFreeTime() is not changed.
        Settings.Global.putInt(context.getContentResolver(), LAST_KNOWN_USER_ID, USER_ID_PARENT);
    }

    /**
     * Returns whether FreeTime is installed on this device. Returns true even if disabled
     * for the current PFM. See {@link #isFreeTimeDisabledForCurrentPfm(android.content.Context)}.
     *
     * @param context The application's context.
     * @return {@code true} if FreeTime is installed, {@code false} otherwise.
     */
    public static boolean isFreeTimeInstalled(Context context) {
        if (sFreeTimeInstalled == null) {
            try {
                // Flags are 0 because only the package's presence matters.
                context.getPackageManager().getPackageInfo(FREE_TIME_PACKAGE_NAME, 0);
                sFreeTimeInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                sFreeTimeInstalled = false;
            }
        }
        return sFreeTimeInstalled;
    }

    /**
     * Returns whether FreeTime has been disabled for the current PFM.
     *
     * @param context The application's context.
     * @return {@code true} if FreeTime is currently disabled and should not be used.
     */
    public static boolean isFreeTimeDisabledForCurrentPfm(Context context) {
        // Matches the exact package name.
        return Utils.getAppsDisabledForCurrentPfm(context).contains(FREE_TIME_PACKAGE_NAME);
    }

}
