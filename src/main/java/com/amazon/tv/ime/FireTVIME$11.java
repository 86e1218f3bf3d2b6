/*
 * Dismissing the dialog reports an UNKNOWN consent action to the owning IME's text update relay,
 * so a dismissal counts as neither opting in nor opting out.
 */
package com.amazon.tv.ime;

import android.content.DialogInterface;

import com.amazon.tv.keyboardlibrary.consent.ConsentType;

public final class FireTVIME$11 implements DialogInterface.OnDismissListener {
    public final FireTVIME fireTVIME;

    public FireTVIME$11(FireTVIME fireTVIME) {
        this.fireTVIME = fireTVIME;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.fireTVIME.mTextUpdateRelay.onConsentAction(ConsentType.UNKNOWN);
    }
}
