package com.amazon.tv.ime.util;

/**
 * The request status numbers that RetryableHttpRequest.makeRequest returns: 1 success, 2 connect
 * failed, 3 read failed, 4 server error (not 4xx), 5 client error (4xx), 6 too many redirects,
 * 8 processing failed. A failed connection or read and a server error are worth another try.
 */
public final class HttpRequest$Status$EnumUnboxingLocalUtility {
    private HttpRequest$Status$EnumUnboxingLocalUtility() {
    }

    public static boolean getMIsRetryable(int status) {
        return status == 2 || status == 3 || status == 4;
    }

    public static String stringValueOf(int status) {
        switch (status) {
            case 1:
                return "SUCCESS";
            case 2:
                return "CONNECT_FAILED";
            case 3:
                return "READ_FAILED";
            case 4:
                return "SERVER_ERROR";
            case 5:
                return "CLIENT_ERROR";
            case 6:
                return "TOO_MANY_REDIRECTS";
            case 8:
                return "PROCESSING_FAILED";
            default:
                return "UNKNOWN";
        }
    }
}
