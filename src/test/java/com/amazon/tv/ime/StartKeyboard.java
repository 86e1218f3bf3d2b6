/*
 * Runs the keyboard once from system properties and leaves its text and a picture behind. Each
 * optional property adds entries to one Bundle of input extras. An unused bundle becomes null so
 * the harness sees the same input as a field with no extras. The harness then takes the input
 * type, the extras and the start text; the named keys are pressed in order, and the IME's window
 * decor view is drawn into a bitmap and saved as a PNG.
 */
package com.amazon.tv.ime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.tv.view.inputmethod.AmazonKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start command (README): runs the keyboard in its host on a text field of the given input
 * type, delivers the given remote keys, prints the field's text and writes the shown keyboard
 * window to target/keyboard.png. The normal test run leaves it out.
 * Properties: start.inputType (text, password, email, number, numberPassword, decimal, phone,
 * datetime), start.keyboardType (a LayoutType name), start.pickers (titles of the date and
 * time pickers to enable), start.image (a drawable for the information keypad), start.keys (KeyEvent names without
 * KEYCODE_, comma separated), start.text (the field's text at the start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartKeyboard {
    @Test
    public void start() throws Exception {
        Bundle extras = new Bundle();
        // An empty default means the property was not given, so no keyboardType extra is added.
        String keyboardType = System.getProperty("start.keyboardType", "");
        if (!keyboardType.isEmpty()) {
            extras.putString("keyboardType", keyboardType);
        }
        String pickers = System.getProperty("start.pickers", "");
        if (!pickers.isEmpty()) {
            // Each comma-separated title gets a matching true flag, so "Date,Time" yields two
            // titles and two enabled pickers of the same length.
            String[] titles = pickers.split(",");
            boolean[] enabled = new boolean[titles.length];
            Arrays.fill(enabled, true);
            extras.putStringArray(AmazonKeyboardView.InputExtras.PICKER_TITLES, titles);
            extras.putBooleanArray(AmazonKeyboardView.InputExtras.ENABLE_PICKERS, enabled);
        }
        String image = System.getProperty("start.image", "");
        if (!image.isEmpty()) {
            Context context = RuntimeEnvironment.getApplication();
            extras.putString(AmazonKeyboardView.InputExtras.IMAGE_PACKAGE_NAME, context.getPackageName());
            // getIdentifier looks the drawable name up in this package's resources and gives 0
            // when no such drawable exists.
            extras.putInt(AmazonKeyboardView.InputExtras.IMAGE_ID,
                    context.getResources().getIdentifier(image, "drawable", context.getPackageName()));
        }
        // With no property set the bundle stays empty and is replaced by null.
        if (extras.isEmpty()) {
            extras = null;
        }
        ImeHarness h = new ImeHarness(inputType(System.getProperty("start.inputType", "text")), extras,
                System.getProperty("start.text", ""));
        // An unset property splits into one empty string, which the trim check skips; "DPAD_DOWN,
        // DPAD_CENTER" presses KEYCODE_DPAD_DOWN and then KEYCODE_DPAD_CENTER.
        for (String key : System.getProperty("start.keys", "").split(",")) {
            if (!key.trim().isEmpty()) {
                h.press(KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
            }
        }
        System.out.println("Field text: \"" + h.text() + "\"");

        // The decor view of the IME's dialog window holds the whole shown keyboard, sized by the
        // layout the harness already ran.
        View window = h.ime.getWindow().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap is filled with one opaque colour first so that transparent parts of the
        // window show a fixed background in the PNG.
        bitmap.eraseColor(0xFF6A8CAF);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File png = new File("target/keyboard.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Keyboard window: " + png.getAbsolutePath());
    }

    /**
     * Maps a start.inputType name to InputType flags; any unknown name, such as "url", falls back
     * to TYPE_CLASS_TEXT.
     */
    private static int inputType(String name) {
        switch (name) {
            case "password":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case "email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "number":
                return InputType.TYPE_CLASS_NUMBER;
            case "numberPassword":
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            case "decimal":
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case "phone":
                return InputType.TYPE_CLASS_PHONE;
            case "datetime":
                return InputType.TYPE_CLASS_DATETIME;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }
}
