/*
 * Text watcher that narrows a fixed candidate list to the entries matching the typed prefix and
 * pushes the result to the IME after each edit.
 */
package com.amazon.tv.ime;

import android.text.Editable;
import android.text.TextWatcher;

import com.amazon.tv.ime.emailstore.EmailStorageUtils;

public final class FireTVIME$9 implements TextWatcher {
    public final FireTVIME fireTVIME;
    /**
     * Filtering always starts from this original array, so deleting characters widens the results
     * again.
     */
    public final String[] preFilteredCandidates;

    public FireTVIME$9(FireTVIME fireTVIME, String[] candidates) {
        this.fireTVIME = fireTVIME;
        this.preFilteredCandidates = candidates;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Input is trimmed and lowercased before matching, so " Al" filters with "al"; the result
        // is both stored on the IME and passed to onCandidateUpdated.
        this.fireTVIME.mFilteredCandidates = EmailStorageUtils.filterCandidatesByPrefix(s.toString().trim().toLowerCase(), this.preFilteredCandidates);
        this.fireTVIME.onCandidateUpdated(this.fireTVIME.mFilteredCandidates);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
