/*
 * Static helpers for building log tags, checking log levels and reading the current Android user.
 */
package com.amazon.tv.ime.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.lang.reflect.Method;

public final class Utils {
  /**
   * Adds the IME- prefix and cuts the result to 23 characters, e.g. ManageStoredEmailActivity
   * becomes IME-ManageStoredEmailAc.
   */
  public static String getSafeTag(final String defaultTag) {
    String tag = "IME-" + defaultTag;
    if ((tag.length() > 23)) {
      return  tag.substring(0, 23);
    }
    return tag;
  }

  @SuppressLint("ServiceCast")
  public static boolean isAdultProfile() {
    try {
      Class<?> userHandle = Class.forName("android.os.UserHandle");
      Method myUserId = userHandle.getDeclaredMethod("myUserId");
      int id = (Integer) myUserId.invoke(null);
      return id == 0;
    } catch (Exception e) {
      Log.e(Utils.getSafeTag("Utils"), "Unable to retrieve ProfileId from UserHandle. Returning default value", e);
    }

    return true;
  }

  /**
   * Truncates to 23 characters without adding the IME- prefix, then checks whether DEBUG logging
   * is enabled for that tag.
   */
  public static boolean isSafeLoggable(final String defaultTag) {
    String tag = defaultTag;
    if ((tag.length() > 23)) {
      tag = tag.substring(0, 23);
      return Log.isLoggable(tag, Log.DEBUG);
    } else {
      return Log.isLoggable(tag, Log.DEBUG);
    }
  }
}
