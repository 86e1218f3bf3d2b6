/*
 * Stand-in for the maker's account library (com.amazon.identity.auth.device.api): a failed account
 * call with its error bundle.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public class MAPCallbackErrorException extends Exception {
    public MAPCallbackErrorException(Bundle errorBundle) {
        super(errorBundle.getString(TokenManagement.KEY_ERROR_MESSAGE));
    }
}
