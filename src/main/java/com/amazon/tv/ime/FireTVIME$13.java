/*
 * Handles the opt-out dialog button. It reports OPT_OUT to the relay, deletes the stored session
 * info and token expiration entries, then asks the QR code manager to produce a QR bitmap again.
 */
package com.amazon.tv.ime;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.amazon.tv.ime.qrcode.QRCodeManager;
import com.amazon.tv.ime.qrcode.SessionInfoHandler;
import com.amazon.tv.keyboardlibrary.consent.ConsentType;

public final class FireTVIME$13 implements DialogInterface.OnClickListener {
    public final FireTVIME fireTVIME;

    public FireTVIME$13(FireTVIME fireTVIME) {
        this.fireTVIME = fireTVIME;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fireTVIME.mTextUpdateRelay.onConsentAction(ConsentType.OPT_OUT);
        QRCodeManager qrCodeManager = this.fireTVIME.mQRCodeManager;
        // Drop the stored session so a fresh QR code gets generated
        SessionInfoHandler sessionInfoHandler = qrCodeManager.mSessionInfoHandler.get();
        SharedPreferences.Editor editor = sessionInfoHandler.mSharedPreferences.edit();
        // Both keys are removed through one editor, so a single apply writes them together; apply
        // updates the in-memory preferences at once and persists later.
        editor.remove(sessionInfoHandler.getSharedPreferencesTokenExpirationKey());
        editor.remove(sessionInfoHandler.getSharedPreferencesSessionInfoKey());
        editor.apply();
        // Runs after apply, so the removed entries are already gone from the in-memory preferences
        // when regeneration is attempted.
        qrCodeManager.generateQRCodeBitmapIfNeeded();
    }
}
