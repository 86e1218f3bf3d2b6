/*
 * Stand-in for the maker's metrics client com.amazon.minerva.client.api: the device and customer
 * fields that an event can ask the client to fill in.
 */
package com.amazon.minerva.client.api;

public enum Predefined {
    DEVICE_TYPE, MARKETPLACE_ID, COUNTRY_OF_RESIDENCE, DEVICE_LANGUAGE, DEVICE_ID, CUSTOMER_ID
}
