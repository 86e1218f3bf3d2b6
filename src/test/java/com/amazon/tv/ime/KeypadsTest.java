/*
 * Tests the keypads that replace ordinary keys: the PIN pad driven by remote keys, the information
 * keypad's drawn picture and subtitle, and the date and time pickers. The pickers open platform
 * dialogs and write the chosen values into the field. Picker results are read back from the
 * field's text with pickerValues. The information keypad is checked by rendering the view into a
 * bitmap under native graphics and scanning pixel columns. The last test checks only
 * AmazonDatePickerDialog's spinner order.
 */
package com.amazon.tv.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;

import com.amazon.tv.view.inputmethod.AbstractKeypad;
import com.amazon.tv.view.inputmethod.AmazonDatePickerDialog;
import com.amazon.tv.view.inputmethod.AmazonKeyboard;
import com.amazon.tv.view.inputmethod.AmazonKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeypadsTest {
    /**
     * Reads the date and time picker input: each picker's time in milliseconds as raw digit
     * values, closed by ':'.
     */
    private static long[] pickerValues(String text) {
        // The -1 limit keeps the empty piece after the closing ':', so one slot per ':' is read
        // and that last piece is dropped.
        String[] slots = text.split(":", -1);
        long[] values = new long[slots.length - 1];
        for (int i = 0; i < values.length; i++) {
            long value = slots[i].isEmpty() ? -1 : 0;
            for (char digit : slots[i].toCharArray()) {
                value = value * 10 + digit;
            }
            values[i] = value;
        }
        return values;
    }

    @Test
    public void aPinIsTypedWithTheRemoteOnBothHalvesAndAdvances() {
        // A number password field gets the concealed PIN pad, whose menu key reads "5-9" while the
        // first half of the digits is in use.
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, null);
        AmazonKeyboard keyboard = h.view().getKeyboard();
        AmazonKeyboard.Key menu = keyboard.getKeyForCode(h.code(R.integer.keyboard_key_code_secret_pin_menu));
        assertTrue(h.view().isInputConcealed());
        assertEquals("5-9", menu.getLabel());
        // On this half, up types 1 and centre types 0.
        h.press(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("10", h.text());
        // MENU flips to the other half, and the label now names the half to flip back to; right
        // then types 7.
        h.press(KeyEvent.KEYCODE_MENU);
        assertEquals("0-4", menu.getLabel());
        h.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("107", h.text());
        // Fast forward shows the digits without changing what is typed.
        h.press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(false, h.view().isInputConcealed());
        // The fourth digit reaches the field's count and moves on to the next field.
        h.press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("1079", h.text());
        assertEquals("6 ", h.editorActions.toString());
        // With four digits the field is full, so down adds nothing. Delete removes the last digit,
        // and back sends action 7, IME_ACTION_PREVIOUS, after the earlier 6, IME_ACTION_DONE.
        h.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("1079", h.text());
        h.press(KeyEvent.KEYCODE_DEL);
        assertEquals("107", h.text());
        h.press(KeyEvent.KEYCODE_BACK);
        assertEquals("6 7 ", h.editorActions.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theInformationKeypadDrawsItsPictureAndSubtitle() {
        Bundle extras = new Bundle();
        extras.putString("keyboardType", "INFORMATION");
        extras.putString(AmazonKeyboardView.InputExtras.IMAGE_PACKAGE_NAME, "com.amazon.tv.ime");
        extras.putInt(AmazonKeyboardView.InputExtras.IMAGE_ID, R.drawable.hurley_pin_pad_56789);
        // The picture is named by this package and a drawable id; the field's text "Read me" is
        // left as it is by the typed x below.
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, extras, "Read me");
        AmazonKeyboardView view = h.view();
        // The view is expected to measure taller than 240 pixels with this picture.
        assertTrue(view.getMeasuredBounds().height() > 240);
        h.ime.onKey('x', new int[] { 'x' });
        assertEquals("Read me", h.text());

        // The view is rendered into a bitmap, and the centre column is scanned for pixels of the
        // picture's expected colour. subtitleTop keeps the first row below 100 whose quarter-width
        // pixel is white, counted only while no picture pixel has been met.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int imageColour = 0xFF28506E;
        int found = 0;
        int subtitleTop = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            if (bitmap.getPixel(view.getWidth() / 2, y) == imageColour) {
                found++;
            } else if (found == 0 && bitmap.getPixel(view.getWidth() / 4, y) == 0xFFFFFFFF && subtitleTop == 0
                    && y > 100) {
                subtitleTop = y;
            }
        }
        assertTrue(found > 100);
        assertTrue(subtitleTop > 0);

        // The next field's smaller picture is drawn at its own size.
        int height = view.getMeasuredBounds().height();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.extras = new Bundle(extras);
        info.extras.putInt(AmazonKeyboardView.InputExtras.IMAGE_ID, R.drawable.ic_remove_email);
        h.ime.onStartInput(info, false);
        h.ime.onStartInputView(info, false);
        // Restarting with the smaller drawable must give a smaller measured height than the first
        // picture did.
        assertTrue(view.getMeasuredBounds().height() < height);
    }

    @Test
    public void aDateAndATimeAreChosenThroughTheDialogs() {
        Bundle extras = new Bundle();
        extras.putString("keyboardType", "DATE_TIME_PICKER");
        extras.putBooleanArray(AmazonKeyboardView.InputExtras.ENABLE_PICKERS, new boolean[] { true, true });
        extras.putStringArray(AmazonKeyboardView.InputExtras.PICKER_TITLES, new String[] { "Day", "Time" });
        extras.putBoolean(AmazonKeyboardView.InputExtras.IS_24_HOUR_VIEW, true);
        // GregorianCalendar counts months from 0, so month 4 is May, and DatePicker.getMonth uses
        // the same numbering.
        long initial = new GregorianCalendar(2020, 4, 17).getTimeInMillis();
        extras.putLongArray(AmazonKeyboardView.InputExtras.INITIAL_DATES, new long[] { initial });
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, extras);

        // Focus starts on the first picker; centre opens its date dialog, set to the initial date.
        h.press(KeyEvent.KEYCODE_DPAD_CENTER);
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dateDialog.getDatePicker();
        assertEquals(2020, picker.getYear());
        assertEquals(4, picker.getMonth());
        assertEquals(17, picker.getDayOfMonth());
        // Month 1 is February, and day 29 is valid because 2024 is a leap year. The positive
        // button writes the date into the field as the first slot.
        picker.updateDate(2024, 1, 29);
        dateDialog.onClick(dateDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(new GregorianCalendar(2024, 1, 29).getTimeInMillis(), pickerValues(h.text())[0]);
        // Both enabled pickers get a slot in the text.
        assertEquals(2, pickerValues(h.text()).length);

        // Down moves to the time picker, whose dialog, in 24-hour view, is set to 21:45.
        h.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timeDialog.updateTime(21, 45);
        timeDialog.onClick(timeDialog, DialogInterface.BUTTON_POSITIVE);
        long[] values = pickerValues(h.text());
        assertEquals(new GregorianCalendar(2024, 1, 29).getTimeInMillis(), values[0]);
        // The time slot is expected to equal 21:45 local time on day 1 of month 1 of 1970, as
        // GregorianCalendar builds it.
        assertEquals(new GregorianCalendar(1970, 1, 1, 21, 45).getTimeInMillis(), values[1]);

        // Titles and values keep their own text sizes.
        AbstractKeypad keypad = h.view().getKeyboard().getCustomKeypad();
        // The first entry of the keypad's private mPickers list holds the title and value paints,
        // whose sizes are checked against their dimensions.
        Object first = ((List<?>) ReflectionHelpers.getField(keypad, "mPickers")).get(0);
        Resources res = h.ime.getResources();
        assertEquals(res.getDimensionPixelOffset(R.dimen.default_picker_title_size),
                ((Paint) ReflectionHelpers.getField(first, "mPickerTitlePaint")).getTextSize(), 0f);
        assertEquals(res.getDimensionPixelOffset(R.dimen.default_picker_value_size),
                ((Paint) ReflectionHelpers.getField(first, "mPickerValuePaint")).getTextSize(), 0f);
        // A new field starts with nothing confirmed.
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.extras = extras;
        // Starting input again with the same extras resets the keypad, so the first picker's
        // pressed code is back to -1.
        h.ime.onStartInput(info, false);
        h.ime.onStartInputView(info, false);
        assertEquals(-1, keypad.getPressedCodes()[0]);
    }

    @Test
    public void theDateDialogOrdersItsSpinnersByThePattern() {
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, null);
        // A dialog for 1 January 2020 with no listener. setDateFormatOrder must reorder the
        // platform DatePicker's spinners, found under its "pickers" container, to follow the
        // pattern: year, then day, then month.
        AmazonDatePickerDialog dialog = new AmazonDatePickerDialog(h.activity, null, 2020, 0, 1);
        dialog.setDateFormatOrder("yyyy/dd MMM");
        Resources system = Resources.getSystem();
        ViewGroup spinners = dialog.getDatePicker().findViewById(system.getIdentifier("pickers", "id", "android"));
        String[] expected = { "year", "day", "month" };
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], system.getResourceEntryName(spinners.getChildAt(i).getId()));
        }
    }
}
