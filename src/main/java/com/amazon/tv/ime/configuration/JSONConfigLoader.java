/*
 * Only holds the log tag ArcusConfig uses for messages about the bundled default asset.
 */
package com.amazon.tv.ime.configuration;

import com.amazon.tv.ime.util.Utils;

public final class JSONConfigLoader {

    public static final String TAG = Utils.getSafeTag("JSONConfigLoader");

}
