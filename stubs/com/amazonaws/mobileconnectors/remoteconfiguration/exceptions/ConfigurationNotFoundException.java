/*
 * Stand-in for the remote configuration client com.amazonaws.mobileconnectors.remoteconfiguration:
 * no configuration is stored.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration.exceptions;

public class ConfigurationNotFoundException extends RuntimeException {
    public ConfigurationNotFoundException(String message) {
        super(message);
    }
}
