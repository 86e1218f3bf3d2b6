package com.amazon.tv.settings;

import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.tv.uilibrary.R;

/**
 * An abstract class that creates a single-pane list fragment and presents it by
 * sliding from the "double-pane" list in the parent settings activity.
 */
public abstract class SinglePaneSettingsActivity extends BaseSettingsActivity {

    /** The extra that indicates the rectangle origin of the "double-pane" item in the parent launcher */
    public static final String EXTRA_SETTINGS_SINGLE_PANE_RECT = "amazon.device.settings.extras.single_pane_rect";
    /** The extra that indicates which d-pad direction should be trapped for this list. Negative values will ignore this rule */
    public static final String EXTRA_SETTINGS_SINGLE_PANE_BLOCK_KEY = "amazon.device.settings.extras.single_block_key";

    @Override
    protected final int getContentResourceId() {
        return R.layout.single_pane_list_content;
    }

    @Override
    protected final Rect getCardPosition() {
        // Returns null both when there is no intent and when the rect extra is absent, so callers
        // must handle a null card position.
        Intent intent = getIntent();
        Rect rect = null;
        if (intent == null) {
            Log.e(TAG, "getCardPosition: null intent");
        } else {
            rect = intent.getParcelableExtra(EXTRA_SETTINGS_SINGLE_PANE_RECT);
        }
        return rect;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isStandalone()) {
            /*
             * In standalone mode there is no parent activity that can be told
             * to dim, so the background of this activity's window is dimmed
             * instead.
             */
            View v = findViewById(android.R.id.background);
            v.setBackgroundColor(getResources().getColor(R.color.item_dialog_bkg_dim));
            /*
             * Mark the activity as if it had been dimmed in double-pane mode.
             */
            getIntent().putExtra("amazon.device.settings.extras.double_pane_already_dimmed", true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true so the blocked-key and first-press paths report the key as consumed without
        // passing it to the superclass.
        boolean result = true;
        if (isStandalone()) {
            result = super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                // Without the block-key extra the default 0 matches neither d-pad code, so both
                // directions close the list.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    /*
                     * The block key, specified by the extra passed to this
                     * activity by the parent launcher, only plays an error
                     * sound. The other direction closes the list like the
                     * 'back' key. Note that this code only applies to
                     * double-pane mode and not single-pane/standalone mode.
                     */
                    if (keyCode == getIntent().getIntExtra(EXTRA_SETTINGS_SINGLE_PANE_BLOCK_KEY, 0)) {
                        // Only the first press plays the error sound; auto-repeats of a held
                        // blocked key are still consumed, silently.
                        if (event.getRepeatCount() == 0) {
                            getAudioManager().playErrorSound();
                        }
                        return result;
                    }
                    // fall through
                case KeyEvent.KEYCODE_BACK:
                    // Repeats of a closing key are not consumed here; only the first press closes
                    // the list.
                    if (event.getRepeatCount() == 0) {
                        getAudioManager().playBackNavigationSound();
                        /*
                         * We set the return value to let the parent settings
                         * activity know which direction we're visually going.
                         * Note that this code only applies to double-pane mode
                         * and not single-pane/standalone mode.
                         */
                        setResult(keyCode + 1);
                        // The result is set before finishing so the parent receives it. The result
                        // code is keyCode + 1, e.g. KEYCODE_BACK (4) gives 5 and KEYCODE_DPAD_LEFT
                        // (21) gives 22.
                        finish();
                        event.startTracking();
                        return result;
                    }
                    result = super.onKeyDown(keyCode, event);
                    break;
                default:
                    result = super.onKeyDown(keyCode, event);
                    break;
            }
        }
        return result;
    }
}
