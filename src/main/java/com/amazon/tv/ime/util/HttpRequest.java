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
}
