/*
 * Robolectric tests that drive FireTVIME end to end through ImeHarness. Each test binds the
 * service to a real EditText, presses remote keys through the input method session, and checks one
 * of three things: the field's text, the keyboard view's current layout and state, or the
 * service's private fields read by reflection. Layout switching is checked by identity, so
 * returning from the accents layout must give back the same keyboard object. The window tests set
 * the device's total memory before the harness is built, because the dimming behind the keyboard
 * differs between the 2 GiB and 1 GiB cases.
 */
package com.amazon.tv.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;

import com.amazon.tv.view.inputmethod.AmazonKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FireTVIMETest {
    @Test
    public void startsAndShowsTheFullKeyboardForATextField() {
        // A plain text field with no extras and no starting text gets the full layout of type
        // DEFAULT. A positive height shows the view was laid out once the harness idled the main
        // looper.
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, null);
        assertTrue(h.ime.isInputViewShown());
        AmazonKeyboard keyboard = h.view().getKeyboard();
        assertNotNull(keyboard.getKeyForCode('q'));
        assertEquals(AmazonKeyboard.LayoutType.DEFAULT, keyboard.getType());
        assertTrue(h.view().getHeight() > 0);
    }

    @Test
    public void remoteKeysTypeIntoTheField() {
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, null);
        // Focus starts on "1"; down goes to "q", right to "w".
        h.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("1qw", h.text());
    }

    @Test
    public void shiftChangesTheCase() {
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, null);
        // The view's setFocusedKey takes a key code, unlike the keyboard's, which takes a Key.
        // Centre turns shift on, right moves to z, and centre types an uppercase Z; shift stays on
        // after that key.
        h.view().setFocusedKey(h.code(R.integer.keyboard_key_code_shift));
        h.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(h.view().isShifted());
        assertEquals("Z", h.text());
        // MENU turns shift off, and the focus, still on z, now types a lowercase z, giving "Zz".
        h.press(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Zz", h.text());
    }

    @Test
    public void symbolAndAccentSwitchesChangeTheLayoutAndBack() {
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, null);
        AmazonKeyboard full = h.view().getKeyboard();
        h.view().setFocusedKey(h.code(R.integer.keyboard_key_code_switch_mode));
        h.press(KeyEvent.KEYCODE_DPAD_CENTER);
        AmazonKeyboard symbols = h.view().getKeyboard();
        assertNotNull(symbols.getKeyForCode('!'));
        // The symbols layout keeps the shift key but disables it, and the mode key's label becomes
        // "abc" to lead back to letters.
        assertEquals(false, symbols.getKeyForCode(h.code(R.integer.keyboard_key_code_shift)).isEnabled());
        assertEquals("abc", symbols.getKeyForCode(h.code(R.integer.keyboard_key_code_switch_mode)).getLabel());

        symbols.setFocusedKey(symbols.getKeyForCode(h.code(R.integer.keyboard_key_code_switch_mode_accents)));
        h.press(KeyEvent.KEYCODE_DPAD_CENTER);
        AmazonKeyboard accents = h.view().getKeyboard();
        assertNotNull(accents.getKeyForCode('é'));
        accents.setFocusedKey(accents.getKeyForCode('é'));
        h.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("é", h.text());

        accents.setFocusedKey(accents.getKeyForCode(h.code(R.integer.keyboard_key_code_switch_mode_accents)));
        h.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Leaving accents with the same switch key restores the very keyboard object shown at
        // start, not a newly parsed one, which assertSame checks.
        assertSame(full, h.view().getKeyboard());
    }

    @Test
    public void deleteAndClear() {
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, null, "abc");
        // KEYCODE_DEL deletes the last character without any key having focus; the clear key then
        // empties the whole field.
        h.press(KeyEvent.KEYCODE_DEL);
        assertEquals("ab", h.text());
        h.view().setFocusedKey(h.code(R.integer.keyboard_key_code_clear));
        h.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("", h.text());
    }

    @Test
    public void aPartialReportFromTheEditorReplacesOnlyItsRange() {
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, null, "hello");
        ExtractedText change = new ExtractedText();
        change.text = "a";
        change.partialStartOffset = 1;
        change.partialEndOffset = 2;
        // Offsets 1 to 2 of "hello" cover the "e", so replacing just that range with "a" gives
        // "hallo". The check reads the service's own copy, mInputString, because this report alone
        // does not edit the field.
        h.session.updateExtractedText(0, change);
        ShadowLooper.idleMainLooper();
        assertEquals("hallo", ReflectionHelpers.getField(h.ime, "mInputString").toString());
    }

    @Test
    public void showingDimsBehindTheKeyboardAndHidingAnimatesOut() {
        // 2L << 30 is 2,147,483,648 bytes. The memory must be set before the harness creates the
        // service.
        setTotalMemory(2L << 30);
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, null);
        ViewGroup content = h.ime.getWindow().findViewById(android.R.id.content);
        View inputArea = h.ime.getWindow().findViewById(android.R.id.inputArea);
        // The dim layer is taken to be the first child of the window's content view.
        View dim = content.getChildAt(0);
        // Advancing the clock 300 ms lets the show animation finish: the dim settles at 0.8 alpha
        // and the input area becomes fully opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0.8f, dim.getAlpha(), 0.01f);
        assertEquals(1f, inputArea.getAlpha(), 0.01f);

        h.ime.hideWindow();
        assertFalse(h.ime.isInputViewShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, dim.getAlpha(), 0.01f);
        assertEquals(0f, inputArea.getAlpha(), 0.01f);
        // After the hide animation both views are transparent, the hiding flag has been cleared
        // and the audio manager reference released.
        assertFalse((Boolean) ReflectionHelpers.getField(h.ime, "mWindowIsHiding"));
        assertNull(ReflectionHelpers.getField(h.ime, "mSystemAudioManager"));
    }

    @Test
    public void aLowMemoryDeviceDimsWithTheStaticColour() {
        // 1L << 30 is 1 GiB. With this memory the input area gets a static background instead of
        // the animated dim layer.
        setTotalMemory(1L << 30);
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, null);
        View inputArea = h.ime.getWindow().findViewById(android.R.id.inputArea);
        // Alpha 204 out of 255 is the same 0.8 opacity that the animated dim reaches on the larger
        // device.
        assertEquals(Color.argb(204, 0, 0, 0), ((ColorDrawable) inputArea.getBackground()).getColor());
        h.ime.hideWindow();
        assertFalse(h.ime.isInputViewShown());
        // Hiding completes without idling the looper here, so mWindowIsHiding is already false
        // right after hideWindow.
        assertFalse((Boolean) ReflectionHelpers.getField(h.ime, "mWindowIsHiding"));
    }

    /**
     * Replaces the MemoryInfo the shadowed ActivityManager reports, so code that asks for totalMem
     * sees the given byte count.
     */
    private static void setTotalMemory(long bytes) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = bytes;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }
}
