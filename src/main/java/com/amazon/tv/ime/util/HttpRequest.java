package com.amazon.tv.ime.util;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP request: a subclass opens the connection and reads the response body.
 */
public abstract class HttpRequest {
    private static final String TAG = HttpRequest.class.getSimpleName();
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
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.w(TAG, "Failed to close stream", e);
            }
        }
    }
}
