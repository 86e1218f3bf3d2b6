/*
 * Receives the asynchronous answer to a customer attribute lookup. On success it writes the
 * returned value straight into the linked provider's pfm field. On error it only logs, so the
 * provider keeps its previous value.
 */
package com.amazon.tv.ime.pfm;

import android.os.Bundle;
import android.util.Log;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.tv.ime.util.Utils;

/**
 * Usually passed as parameter to {@link CustomerAttributeStore#getAttribute(String, String, Callback)}
 * in order to receive and parse the response.
 */
public final class CustomerStoreGetAttributeCallback implements Callback {

    public static final String TAG = Utils.getSafeTag(CustomerStoreGetAttributeCallback.class.getSimpleName());

    /**
     * Must be set before the lookup is started, because onSuccess writes through it.
     */
    public CustomerStorePfmProvider customerStorePfmProvider;

    @Override
    public void onError(final Bundle bundle) {
        // Error code and message are read from the bundle keys and only used for the log line.
        int errCode = bundle.getInt("error_code_key");
        String errMsg = bundle.getString("error_message_key");
        Log.e(TAG, "Error retrieving PFM from Map - ("+ errCode + "): " + errMsg);
    }

    @Override
    public void onSuccess(final Bundle bundle) {
        Log.i(TAG, "Success retrieving PFM from Map");
        // The store helper returns the attribute value, or its default when no value is present.
        final String pfm = CustomerAttributeStore.getValueOrAttributeDefault(bundle);
        customerStorePfmProvider.pfm = pfm;
    }

}
