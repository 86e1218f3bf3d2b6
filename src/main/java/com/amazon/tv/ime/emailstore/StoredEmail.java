/*
 * Jackson-mapped record of one stored address with its last-use time and primary flag, under the
 * JSON keys email, lastUsed and primary.
 */
package com.amazon.tv.ime.emailstore;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class StoredEmail {
    public StoredEmail() {

    }
    @JsonProperty("email")
    public String mEmail;
    @JsonProperty("lastUsed")
    public long mLastUsed;
    @JsonProperty("primary")
    public boolean mPrimary;

    /**
     * Two entries are equal when their addresses match exactly, case included, whatever their time
     * and flag; a null mEmail throws.
     */
    public boolean equals(final Object object) {
        if (object instanceof StoredEmail) {
            return mEmail.equals(((StoredEmail) object).mEmail);
        }
        return super.equals(object);
    }
}
