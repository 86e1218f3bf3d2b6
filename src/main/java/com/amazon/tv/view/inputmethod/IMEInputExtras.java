/*
 * Turns an optional Bundle of keyboard hints into which navigation keys to show, their labels, a
 * layout type and whether voice input is allowed. A null label means the key is hidden, which the
 * shouldShow methods test.
 */
package com.amazon.tv.view.inputmethod;

import android.os.Bundle;

import com.amazon.tv.view.inputmethod.AmazonKeyboard.LayoutType;

public final class IMEInputExtras {
    public String mAdvancedLabel = null;
    public boolean mAllowVoiceInput = true;
    public LayoutType mKeyboardType = null;
    public String mNextLabel = "";
    public String mPreviousLabel = "";

    /**
     * With null extras the defaults stand: previous and next keys shown with empty labels, advance
     * key hidden, no layout type, voice allowed.
     */
    public IMEInputExtras(Bundle extras) {
        if (extras != null) {
            if (extras.getBoolean("backVisible", true)) {
                this.mPreviousLabel = extras.getString("backLabel", "");
            } else {
                this.mPreviousLabel = null;
            }
            if (extras.getBoolean("advanceVisible", false)) {
                this.mAdvancedLabel = extras.getString("advanceLabel", "");
            }
            if (extras.getBoolean("nextVisible", true)) {
                this.mNextLabel = extras.getString("nextLabel", "");
            } else {
                this.mNextLabel = null;
            }
            // An absent key leaves the type null; a name that matches no LayoutType constant falls
            // back to DEFAULT.
            if (extras.containsKey("keyboardType")) {
                try {
                    this.mKeyboardType = LayoutType.valueOf(extras.getString("keyboardType", "DEFAULT"));
                } catch (Exception e) {
                    this.mKeyboardType = LayoutType.DEFAULT;
                }
            }
            // The bundle flag is negative, so it is inverted here.
            this.mAllowVoiceInput = !extras.getBoolean("noVoiceInput", false);
        }
    }

    public LayoutType getKeyboardType() {
        return mKeyboardType;
    }

    public boolean shouldShowPreviousKey() {
        return mPreviousLabel != null;
    }

    public boolean shouldShowAdvancedKey() {
        return mAdvancedLabel != null;
    }

    public boolean shouldShowNextKey() {
        return mNextLabel != null;
    }

    public String getPreviousLabel() {
        return mPreviousLabel;
    }

    public String getAdvancedLabel() {
        return mAdvancedLabel;
    }

    public String getNextLabel() {
        return mNextLabel;
    }

    /**
     * Passing null hides the next key.
     */
    public void setNextLabel(String nextLabel) {
        mNextLabel = nextLabel;
    }
}
