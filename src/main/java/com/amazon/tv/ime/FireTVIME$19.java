/*
 * LayerController subclass that only holds a reference to the IME and overrides nothing shown
 * here.
 */
package com.amazon.tv.ime;

import com.amazon.evrotra.scene.LayerController;

public final class FireTVIME$19 extends LayerController {
    public final FireTVIME fireTVIME;

    public FireTVIME$19(FireTVIME fireTVIME) {
        this.fireTVIME = fireTVIME;
    }
}
