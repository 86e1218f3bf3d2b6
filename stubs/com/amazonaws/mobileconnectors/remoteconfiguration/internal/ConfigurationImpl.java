/*
 * Stand-in for the remote configuration client com.amazonaws.mobileconnectors.remoteconfiguration:
 * one configuration as JSON text.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration.internal;

public class ConfigurationImpl {
    public final String json;

    public ConfigurationImpl(String json) {
        this.json = json;
    }
}
