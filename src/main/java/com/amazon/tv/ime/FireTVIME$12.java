/*
 * Clicking the dialog button this listener is set on reports an OPT_IN consent action to the IME's
 * text update relay; the clicked button index is ignored.
 */
package com.amazon.tv.ime;

import android.content.DialogInterface;

import com.amazon.tv.keyboardlibrary.consent.ConsentType;

public final class FireTVIME$12 implements DialogInterface.OnClickListener {
    public final FireTVIME fireTVIME;

    public FireTVIME$12(FireTVIME fireTVIME) {
        this.fireTVIME = fireTVIME;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fireTVIME.mTextUpdateRelay.onConsentAction(ConsentType.OPT_IN);
    }
}
