package com.amazon.tv.util;

import android.util.ArrayMap;

/**
 * Enum of common text content types and their respective delimiter codes.
 */
public enum TextDelimiter {
    PAIRING_TIMEOUT("pairingTimeout"),
    PRODUCT_NAME("productName");

    /**
     * The initial capacity is the number of constants, currently two.
     */
    public static final ArrayMap DELIMITER_LIST = new ArrayMap(values().length);

    TextDelimiter(String key) {
    }
}
