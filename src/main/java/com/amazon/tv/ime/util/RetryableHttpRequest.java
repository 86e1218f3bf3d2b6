/*
 * Runs an HTTP GET-style request, following redirects and retrying failures with exponential
 * backoff. Each attempt ends with a numeric status code: 1 success, 2 connect failure, 3 read
 * failure, 4 or 5 for error responses, 6 too many redirects, 8 failure in processResponse.
 * Status.isRetryable decides which codes trigger another attempt. A 302 leads to a nested
 * makeRequest on the new URL, which starts its own retry count, and its result is returned
 * directly.
 */
package com.amazon.tv.ime.util;

import android.util.Log;

import com.amazon.tv.util.RetryDelayHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Adds retries to HttpRequest.
 */
public abstract class RetryableHttpRequest extends HttpRequest {
  private static final String TAG = RetryableHttpRequest.class.getSimpleName();
  public final RetryDelayHelper mRetryHelper;
  /**
   * Allows up to six retries after the first try, so a single call makes at most seven attempts.
   */
  public final int mMaxRetries = 6;

  public RetryableHttpRequest(RetryDelayHelper retryHelper) {
    super();
    // The redirect counter lives on the instance, is zeroed here and is incremented on each 302,
    // so the five-redirect limit counts every redirect this object follows.
    mNumRedirects = 0;
    mRetryHelper = retryHelper;
  }

  public final int makeRequest(URL url) {
    int statusCode;
    int retryCount = 0;
    while(true) {
      // The labeled block lets each failure path set statusCode and jump straight to the retry
      // decision. A connect failure breaks before the try, so no disconnect is attempted when
      // there is no connection.
      attempt:
      {
        HttpURLConnection connection;
        try {
          connection = connect(url);
        } catch (IOException e) {
          Log.e("HttpRequest", "Failed to connect to server.", e);
          statusCode = 2;
          break attempt;
        }
        InputStream stream = null;
        try {
          try {
            try {
              int responseCode = connection.getResponseCode();
              if (200 == responseCode) {
                stream = connection.getInputStream();
              } else if (302 == responseCode) {
                if (mNumRedirects >= 5) {
                  Log.e("HttpRequest", "Failed to connect, server redirect more than 5 times.");
                  statusCode = 6;
                  break attempt;
                }
                mNumRedirects++;
                // A malformed location makes new URL throw MalformedURLException, which is an
                // IOException, so the attempt ends with status 3. On success the finally still
                // runs before the nested result is returned.
                URL redirectUrl = new URL(connection.getHeaderField("location"));
                connection.disconnect();
                return makeRequest(redirectUrl);
              } else {
                // Log the server's error body before giving up on this attempt
                InputStream errorStream = null;
                try {
                  errorStream = connection.getErrorStream();
                  // A response without a body has no error stream.
                  if (errorStream != null) {
                    Log.e("HttpRequest", IOUtils.toString(errorStream));
                  }
                } catch (IOException e) {
                  Log.e("HttpRequest", "Error logging error stream", e);
                } finally {
                  HttpRequest.closeStream(errorStream);
                }
                // Whether status 4 or 5 is retried is decided by Status.isRetryable below.
                statusCode = (responseCode >= 400 && responseCode < 500) ? 5 : 4;
                break attempt;
              }
            } catch (IOException e) {
              Log.e("HttpRequest", "Failed retrieving data from the request", e);
              statusCode = 3;
              break attempt;
            }
            // Only a 200 response reaches this line with a stream. Any exception thrown by
            // processResponse ends the attempt with status 8.
            processResponse(stream);
            statusCode = 1;
          } catch (Exception e) {
            Log.e("HttpRequest", "Download failed", e);
            e.printStackTrace();
            statusCode = 8;
          }
        } finally {
          HttpRequest.closeStream(stream);
          connection.disconnect();
        }
      }
      if (Status.isRetryable(statusCode) && retryCount < mMaxRetries) {
        retryCount++;
        final long sleepTime;
        if (retryCount <= 0) {
          IllegalArgumentException e = new IllegalArgumentException(
                "Delay can only be computed if you are retrying. So retryCount has to start at 1.");
          Log.e("RetryDelayHelper", e.getMessage(), e);
          sleepTime = 0L;
        } else {
          // Exponential backoff, capped at mMaxRetry doublings and at mMaxTimeout
          int exponent = mRetryHelper.mFirstRetryImmediate ? retryCount - 1 : retryCount;
          int shift = exponent >= mRetryHelper.mMaxRetry ? mRetryHelper.mMaxRetry : exponent;
          sleepTime = Math.min(((1 << shift) - 1) * mRetryHelper.mBaseTimeout, mRetryHelper.mMaxTimeout);
        }
        if (sleepTime > 0L) {
          try {
            Thread.sleep(sleepTime);
          } catch (InterruptedException pE) {
            Log.w(TAG, "Interrupted while waiting for retry.", pE);
          }
        }
        if (retryCount > mMaxRetries) {
          return statusCode;
        }
      } else {
        break;
      }
    }
    // A status that is not retryable, or one still failing after the last retry, falls through to
    // here and is logged by name.
    if (statusCode != 1) {
      Log.w(TAG, "failed to make request, got status of " +
            Status.stringValueOf(statusCode));
    }
    return statusCode;
  }
}
