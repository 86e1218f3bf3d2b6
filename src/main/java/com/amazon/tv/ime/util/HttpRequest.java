/*
 * Base of an HTTP request. A subclass opens the connection for a URL and consumes the response
 * stream, while the instance counts the redirects followed so far. Status maps the numeric request
 * results to names and tells which ones are worth another attempt.
 */
package com.amazon.tv.ime.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP request: a subclass opens the connection and reads the response body.
 */
public abstract class HttpRequest {
    /**
     * Redirects followed so far.
     */
    public int mNumRedirects;

    public HttpRequest() {
    }

    public abstract HttpURLConnection connect(URL url) throws IOException;

    public abstract void processResponse(InputStream inputStream);

    /**
     * Closes the stream; a null stream is ignored.
     */
    public static void closeStream(Closeable stream) {
        com.amazon.tv.util.Utils.closeStream(stream);
    }

    /**
     * The request status numbers that RetryableHttpRequest.makeRequest returns: 1 success, 2 connect
     * failed, 3 read failed, 4 server error (not 4xx), 5 client error (4xx), 6 too many redirects,
     * 8 processing failed. A failed connection or read and a server error are worth another try.
     */
    public static final class Status {
        /**
         * Never instantiated; the class only groups static helpers.
         */
        private Status() {
        }

        /**
         * True only for 2, 3 and 4. Client errors, too many redirects and processing failures are
         * final, so a caller stops retrying on them.
         */
        public static boolean isRetryable(int status) {
            return status == 2 || status == 3 || status == 4;
        }

        /**
         * Status 7, and any number not listed, maps to UNKNOWN.
         */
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
}
