/*
 * Holds the context and the parsed provider URI that the storage wrapper uses to reach the content
 * provider through a content resolver.
 */
package com.amazon.tv.ime.emailstore;

import android.content.Context;
import android.net.Uri;

public final class EmailStorageHelper {

    public final Context mContext;
    public final Uri providerContentUri;

    //region Constructor
    public EmailStorageHelper(Context context) {
        mContext = context;
        providerContentUri = Uri.parse("content://com.amazon.tv.ime");
    }
    //endregion
}
