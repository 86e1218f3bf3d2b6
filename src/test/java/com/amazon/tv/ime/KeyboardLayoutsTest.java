/*
 * Checks how the keyboard layouts are parsed and chosen and how their keys behave. Some tests
 * build AmazonKeyboard straight from the layout XML resources to check key counts, action keys,
 * key attributes and row layout. The others go through ImeHarness: they restart input on one
 * service with new EditorInfo values, or press remote keys, and then read the field, the view's
 * state, recorded metrics and saved preferences. Key codes for special keys come from integer
 * resources, resolved through the application context.
 */
package com.amazon.tv.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import org.robolectric.RuntimeEnvironment;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.tv.view.inputmethod.AmazonKeyboard;
import com.amazon.tv.view.inputmethod.AmazonKeyboardView;
import com.amazon.tv.view.inputmethod.AmazonKeyboard.LayoutType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardLayoutsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private int code(int res) {
        return mContext.getResources().getInteger(res);
    }

    /**
     * Sums the keys of every row; the keyboard iterates over its rows.
     */
    private static int keyCount(AmazonKeyboard keyboard) {
        int count = 0;
        for (AmazonKeyboard.Row row : keyboard) {
            count += row.getKeyCount();
        }
        return count;
    }

    @Test
    public void everyLayoutParsesWithItsKeysAndActionKeys() {
        // Each pair is a layout resource and the number of keys it is expected to parse to. The
        // resource's entry name is used as the failure message.
        int[][] layouts = {
                { R.xml.keyboard_layout_full, 48 }, { R.xml.keyboard_layout_full_symbols, 48 },
                { R.xml.keyboard_layout_full_accents, 48 }, { R.xml.keyboard_layout_password, 49 },
                { R.xml.keyboard_layout_password_symbols, 49 }, { R.xml.keyboard_layout_password_accents, 49 },
                { R.xml.keyboard_layout_email, 51 }, { R.xml.keyboard_layout_email_symbols, 51 },
                { R.xml.keyboard_layout_email_accents, 51 }, { R.xml.keyboard_layout_numeric, 23 },
                { R.xml.keyboard_layout_ip, 16 }, { R.xml.keyboard_layout_secret_number, 16 },
                { R.xml.keyboard_layout_selection, 3 }, { R.xml.keyboard_layout_information, 3 },
                { R.xml.keyboard_layout_date_time_picker, 3 }, { R.xml.keyboard_layout_readonly, 3 } };
        for (int[] layout : layouts) {
            AmazonKeyboard keyboard = new AmazonKeyboard(mContext, layout[0]);
            String name = mContext.getResources().getResourceEntryName(layout[0]);
            assertEquals(name, layout[1], keyCount(keyboard));
            // Every layout, including the three-key ones, must carry the previous, advanced and
            // next keys, each with exactly one code.
            for (int action : new int[] { R.integer.keyboard_key_code_previous, R.integer.keyboard_key_code_advanced,
                    R.integer.keyboard_key_code_next }) {
                AmazonKeyboard.Key key = keyboard.getKeyForCode(code(action));
                assertNotNull(name, key);
                assertEquals(name, 1, key.getCodes().length);
            }
            assertNotNull(name, keyboard.getHeader().getInputField());
            // A layout must start with either a focused key or a custom keypad that takes the
            // first focus.
            assertTrue(name, keyboard.getFocusedKey() != null || keyboard.getCustomKeypad().hasInitialFocus());
        }
        // The PIN layout is outside the table. It expects four input characters and has the menu
        // key that switches halves.
        AmazonKeyboard pin = new AmazonKeyboard(mContext, R.xml.keyboard_layout_secret_pin);
        assertEquals(LayoutType.PIN, pin.getType());
        assertEquals(4, pin.getInputCharCount());
        assertNotNull(pin.getKeyForCode(code(R.integer.keyboard_key_code_secret_pin_menu)));
        assertEquals(LayoutType.SECRET_NUMBER, new AmazonKeyboard(mContext, R.xml.keyboard_layout_secret_number).getType());
        // Key attributes: shortcuts, repeat, type, width.
        AmazonKeyboard full = new AmazonKeyboard(mContext, R.xml.keyboard_layout_full);
        // The DEL remote key is a shortcut to the backspace key, which repeats while held.
        AmazonKeyboard.Key delete = full.getKeyForShortcut(KeyEvent.KEYCODE_DEL);
        assertEquals(code(R.integer.keyboard_key_code_backspace), delete.getCodes()[0]);
        assertTrue(delete.isRepeatable());
        assertEquals(AmazonKeyboard.KEY_TYPE_CHECKABLE, full.getKeyForCode(code(R.integer.keyboard_key_code_shift)).getType());
        assertEquals(' ', full.getKeyForCode(' ').getCodes()[0]);
        // Expected widths in pixels for the space key and for the whole full layout.
        assertEquals(344, full.getKeyForCode(' ').getWidth());
        assertEquals(872, full.getDisplayWidth());
    }

    @Test
    public void theInputTypeAndExtrasChooseTheLayout() {
        // One harness serves every row. Each restart calls onStartInput then onStartInputView, the
        // order the system uses for a new field, and then the view's current keyboard is checked.
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, null);
        // Each row is an input type, a keyboardType extra and the expected layout. The number
        // password variation picks PIN ahead of the decimal flag's IP layout. A keyboardType extra
        // overrides the input class, as INFORMATION does for a number field, and an unknown name
        // falls back to DEFAULT.
        Object[][] table = {
                { InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, null, LayoutType.PIN },
                { InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, null, LayoutType.IP },
                { InputType.TYPE_CLASS_NUMBER, null, LayoutType.NUMERIC },
                { InputType.TYPE_CLASS_PHONE, null, LayoutType.NUMERIC },
                { InputType.TYPE_CLASS_DATETIME, null, LayoutType.NUMERIC },
                { InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, null, LayoutType.EMAIL },
                { InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null, LayoutType.PASSWORD },
                { InputType.TYPE_CLASS_TEXT, null, LayoutType.DEFAULT },
                { InputType.TYPE_CLASS_TEXT, "SECRET_NUMBER", LayoutType.SECRET_NUMBER },
                { InputType.TYPE_CLASS_TEXT, "READ_ONLY", LayoutType.READ_ONLY },
                { InputType.TYPE_CLASS_NUMBER, "INFORMATION", LayoutType.INFORMATION },
                { InputType.TYPE_CLASS_TEXT, "NO_SUCH_TYPE", LayoutType.DEFAULT } };
        for (Object[] row : table) {
            EditorInfo info = new EditorInfo();
            info.inputType = (Integer) row[0];
            if (row[1] != null) {
                info.extras = new Bundle();
                info.extras.putString("keyboardType", (String) row[1]);
            }
            h.ime.onStartInput(info, false);
            h.ime.onStartInputView(info, false);
            // String.valueOf turns a missing extra into "null" in the failure message.
            assertEquals(String.valueOf(row[1]), row[2], h.view().getKeyboard().getType());
        }
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.extras = new Bundle();
        // An options array wins over the EMAIL type: the view is not editable and there is no
        // letter key 'a'.
        info.extras.putStringArray("options", new String[] { "a", "b" });
        info.extras.putString("keyboardType", "EMAIL");
        h.ime.onStartInput(info, false);
        h.ime.onStartInputView(info, false);
        assertFalse(h.view().isEditable());
        assertNull(h.view().getKeyboard().getKeyForCode('a'));
    }

    @Test
    public void passwordIsConcealedAndTheShowHideKeyTogglesIt() {
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // The field starts with "ab", and its text starts out shown.
        ImeHarness h = new ImeHarness(password, null, "ab");
        AmazonKeyboard.Key toggle = h.view().getKeyboard().getKeyForCode(h.code(R.integer.keyboard_key_code_toggle_pwd));
        assertFalse(h.view().isInputConcealed());
        // Fast forward is the remote shortcut for the show/hide key; concealing switches that key
        // to the show label.
        h.press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertTrue(h.view().isInputConcealed());
        assertEquals(mContext.getString(R.string.keyboard_key_show_pwd_label), toggle.getLabel());
        // The last recorded metric event reports the hide with a PasswordHidden counter of 1.0,
        // and the choice is saved as false under PasswordShowValue.
        List<MetricEvent> events = AndroidMetricsFactoryImpl.getInstance(mContext).getRecordedEvents();
        MetricEvent last = events.get(events.size() - 1);
        assertEquals("PasswordVisibility", last.getSource());
        assertEquals(Double.valueOf(1.0), last.getCounters().get("PasswordHidden"));
        assertFalse(mContext.getSharedPreferences("com.amazon.tv.ime.FireTVIME.PasswordIsShown", 0)
                .getBoolean("PasswordShowValue", true));
        // The choice is kept for the next password field, and the next key types as before.
        ImeHarness next = new ImeHarness(password, null);
        assertTrue(next.view().isInputConcealed());
        // Focus starts on "1", so centre types it while the text stays concealed.
        next.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("1", next.text());
    }

    @Test
    public void secretNumberKeyLabelsNameTheNumber() {
        Bundle extras = new Bundle();
        extras.putString("keyboardType", "SECRET_NUMBER");
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_NUMBER, extras);
        // For a secret number the toggle uses the number labels, and it starts with the hide label
        // because the digits start shown.
        AmazonKeyboard.Key toggle = h.view().getKeyboard().getKeyForCode(h.code(R.integer.keyboard_key_code_toggle_pwd));
        assertEquals(mContext.getString(R.string.keyboard_key_hide_num_label), toggle.getLabel());
        // Centre types 1, right moves to 2, and centre types it.
        h.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("12", h.text());
        h.press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertTrue(h.view().isInputConcealed());
        assertEquals(mContext.getString(R.string.keyboard_key_show_num_label), toggle.getLabel());
    }

    @Test
    public void emailDomainKeysFollowTheDomainRules() {
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, null, "me");
        AmazonKeyboard keyboard = h.view().getKeyboard();
        // The domain keys sit in the bottom row below the row holding '@'; the third key of that
        // row carries the gmail label.
        AmazonKeyboard.Key gmail = keyboard.getKeyForCode('@').getParentRow().getBottomRow().getKeyAt(2);
        assertEquals("@gmail.com", gmail.getLabel());
        keyboard.setFocusedKey(gmail);
        h.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The domain is appended after the existing "me".
        assertEquals("me@gmail.com", h.text());
        // The next domain key replaces the gmail domain instead of appending to it.
        h.press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("me@yahoo.com", h.text());
        // The third domain key leaves this address unchanged.
        h.press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("me@yahoo.com", h.text());
        // The fourth appends its suffix after the existing domain.
        h.press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("me@yahoo.com.net", h.text());
    }

    @Test
    public void numericAndIpKeyboardsTypeDigitsAndDots() {
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, null);
        // On the IP layout centre types 1, down reaches the dot, and up returns to 1, giving
        // "1.1".
        h.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("1.1", h.text());
        ImeHarness phone = new ImeHarness(InputType.TYPE_CLASS_PHONE, null);
        // On the phone layout down then centre types '+', and up then left reaches 0.
        phone.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("+0", phone.text());
    }

    @Test
    public void readOnlyLayoutShowsTheTextAndTypesNothing() {
        Bundle extras = new Bundle();
        extras.putString("keyboardType", "READ_ONLY");
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, extras, "fixed");
        assertFalse(h.view().isEditable());
        // onKey is called directly, skipping the harness's text report; neither it nor the delete
        // key changes the read-only text.
        h.ime.onKey('x', new int[] { 'x' });
        h.press(KeyEvent.KEYCODE_DEL);
        assertEquals("fixed", h.text());
    }

    @Test
    public void choosingAnOptionReplacesTheInput() {
        Bundle extras = new Bundle();
        extras.putStringArray("options", new String[] { "red", "green", "blue" });
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, extras, "red");
        // Down moves to "green", and centre replaces the whole text "red" with it rather than
        // appending.
        h.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("green", h.text());
        // Down past the last option reaches the action keys, where focus is on next.
        h.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(h.code(R.integer.keyboard_key_code_next), h.view().getKeyboard().getFocusedKey().getCodes()[0]);
    }

    @Test
    public void actionKeysFollowTheExtrasAndPerformEditorActions() {
        Bundle extras = new Bundle();
        // backVisible false hides the previous key, while advanceVisible and advanceLabel show the
        // advanced key labelled "Later". The widths checked below, 168 and 696, are the ones
        // expected for the two visible keys.
        extras.putBoolean("backVisible", false);
        extras.putBoolean("advanceVisible", true);
        extras.putString("advanceLabel", "Later");
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, extras, "x");
        AmazonKeyboard keyboard = h.view().getKeyboard();
        AmazonKeyboard.Key previous = keyboard.getKeyForCode(h.code(R.integer.keyboard_key_code_previous));
        AmazonKeyboard.Key advanced = keyboard.getKeyForCode(h.code(R.integer.keyboard_key_code_advanced));
        AmazonKeyboard.Key next = keyboard.getKeyForCode(h.code(R.integer.keyboard_key_code_next));
        assertFalse(previous.isVisible());
        assertEquals("Later", advanced.getLabel());
        assertEquals(168, advanced.getWidth());
        assertEquals(696, next.getWidth());
        // A field with text and extras starts on the next key.
        assertTrue(next.isFocused());
        h.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Editor action ids are platform constants: 6 is IME_ACTION_DONE, 0 is
        // IME_ACTION_UNSPECIFIED and 7 is IME_ACTION_PREVIOUS. Next sends done, and left moves to
        // the advanced key, which sends unspecified.
        assertEquals("6 ", h.editorActions.toString());
        h.press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("6 0 ", h.editorActions.toString());
        // Back always reaches the hidden previous key.
        h.press(KeyEvent.KEYCODE_BACK);
        assertEquals("6 0 7 ", h.editorActions.toString());
    }

    @Test
    public void dPadFocusWrapsAroundTheRow() {
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, null);
        // Left from the starting "1" wraps to "0" at the row's other end, right wraps back to "1",
        // and up from the top row lands on the previous action key.
        h.press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("01", h.text());
        assertEquals(h.code(R.integer.keyboard_key_code_previous), h.view().getKeyboard().getFocusedKey().getCodes()[0]);
    }

    @Test
    public void aJustifiedRowWithOneKeyAndAHeldKeyMovingIntoTheKeypad() {
        AmazonKeyboard full = new AmazonKeyboard(mContext, R.xml.keyboard_layout_full);
        AmazonKeyboard.Row row = full.getRowFirst();
        // With every key but the first hidden, justifying the row pushes the lone key to the right
        // edge, so its x is the display width minus its width.
        row.setFillingAlignmentFlags(AmazonKeyboard.ROW_ALIGNMENT_JUSTIFY);
        for (int i = 1; i < row.getKeyCount(); i++) {
            row.getKeyAt(i).setVisible(false);
        }
        full.requestLayout();
        AmazonKeyboard.Key only = row.getKeyAt(0);
        assertEquals(full.getDisplayWidth() - only.getWidth(), only.getX());

        Bundle extras = new Bundle();
        extras.putString("keyboardType", "DATE_TIME_PICKER");
        // One enabled picker gives a custom keypad that focus can move into.
        extras.putBooleanArray(AmazonKeyboardView.InputExtras.ENABLE_PICKERS, new boolean[] { true });
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, extras);
        AmazonKeyboard keyboard = h.view().getKeyboard();
        AmazonKeyboard.Key next = keyboard.getKeyForCode(h.code(R.integer.keyboard_key_code_next));
        keyboard.setFocusedKey(next);
        next.setPressed(true);
        // Up from the pressed next key moves focus into the keypad. The keyboard then has no
        // focused key, and the key's pressed state is cleared.
        keyboard.onFocusChanged(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(keyboard.getCustomKeypad().hasFocus());
        assertNull(keyboard.getFocusedKey());
        assertFalse(next.isPressed());
    }
}
