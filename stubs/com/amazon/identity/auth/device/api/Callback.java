/*
 * Stand-in for the maker's account library (com.amazon.identity.auth.device.api): the answer to
 * an asynchronous account call.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle error);
}
