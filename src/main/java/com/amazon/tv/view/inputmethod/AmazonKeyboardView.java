/*
 * A keyboard view for remote-driven input. It holds a set of AmazonKeyboard layouts, one of them
 * current, and stacks each frame top to bottom: header elements, then either the custom keypad or
 * the option list, then the key rows, then the footer. onMeasure and onDraw both follow that
 * stacking through getMeasuredBounds and the same helpers. Key events go first to the custom
 * keypad, then to shortcut keys, then to D-pad navigation and selection. Every press is reported
 * as an int code array through the listener. The owner pushes in editor state (input text, hint,
 * options, concealment), and each change calls invalidate.
 */
package com.amazon.tv.view.inputmethod;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.amazon.tv.uilibrary.R;

import java.util.Arrays;

/**
 * Draws the current {@link AmazonKeyboard} of a set of layouts (header and footer elements, the
 * custom keypad or the options list, and the rows of keys) and turns remote keys into key
 * presses that it reports through {@link OnKeyboardActionListener#onKey}.
 */
public class AmazonKeyboardView extends View {
    /**
     * Key of the editor extra that, when it holds a string array, turns the view into a selection
     * list.
     */
    private static final String EXTRA_OPTIONS = "options";
    /**
     * How long the last character of concealed input stays readable.
     */
    private static final long SHOW_LAST_CHAR_MS = 1500;
    /**
     * Pixels between consecutive conceal marks in concealed input.
     */
    private static final int CONCEAL_MARK_SPACING = 4;
    /**
     * Drawable states for an option row; the focused row adds state_focused, so its background and
     * label color can differ.
     */
    private static final int[] OPTION_STATE_NORMAL = new int[] { android.R.attr.state_enabled };
    private static final int[] OPTION_STATE_FOCUSED = new int[] { android.R.attr.state_focused,
            android.R.attr.state_enabled };

    /**
     * Receives each press as the first code plus the full code array; a multi-character option or
     * keypad value arrives as one call carrying all its codes.
     */
    public interface OnKeyboardActionListener {
        void onKey(int primaryCode, int[] keyCodes);
    }

    /**
     * The editor extras that the custom keypads read.
     */
    public static class InputExtras {
        public static final String IMAGE_PACKAGE_NAME = "imagePackageName";
        public static final String IMAGE_ID = "imageId";
        public static final String ENABLE_PICKERS = "enablePickers";
        public static final String PICKER_TITLES = "pickerTitles";
        public static final String DATE_PATTERN = "datePattern";
        public static final String IS_24_HOUR_VIEW = "is24HourView";
        public static final String INITIAL_DATES = "initialDates";

        private final Bundle mExtras;

        public InputExtras(Bundle extras) {
            // A null bundle becomes the shared empty bundle, so every getter returns its default
            // instead of failing.
            mExtras = extras != null ? extras : Bundle.EMPTY;
        }

        public String getImagePackageName() {
            return mExtras.getString(IMAGE_PACKAGE_NAME);
        }

        public int getImageId() {
            return mExtras.getInt(IMAGE_ID, 0);
        }

        public boolean[] getEnablePickers() {
            return mExtras.getBooleanArray(ENABLE_PICKERS);
        }

        public String[] getPickerTitles() {
            return mExtras.getStringArray(PICKER_TITLES);
        }

        public String getDatePattern() {
            return mExtras.getString(DATE_PATTERN);
        }

        public boolean is24HourView() {
            return mExtras.getBoolean(IS_24_HOUR_VIEW, false);
        }

        public long[] getInitialDates() {
            return mExtras.getLongArray(INITIAL_DATES);
        }
    }

    private OnKeyboardActionListener mListener;
    /**
     * Starts as an empty array rather than null, so the loops over layouts work before
     * setKeyboardLayouts is called.
     */
    private AmazonKeyboard[] mKeyboards = new AmazonKeyboard[0];
    /**
     * The layout that is shown and measured. It is null when the set is empty, and then drawing
     * and key handling fall through.
     */
    private AmazonKeyboard mKeyboard;
    /**
     * Never null, because setInputText turns null into the empty string; drawing and the isEmpty
     * checks rely on this.
     */
    private String mInputText = "";
    private boolean mInputConcealed;
    /**
     * True while the last character of concealed input is drawn as text; it only matters when
     * mInputConcealed is set.
     */
    private boolean mShowLastChar;
    private CharSequence mHintText;
    /**
     * Non-null when the editor's extras carry an options array. The list then replaces free typing
     * and isEditable returns false.
     */
    private String[] mOptions;
    /**
     * Index of the focused option; moveOptionFocus keeps it inside the array.
     */
    private int mOptionIndex;
    /**
     * True while focus is on the option list rather than the keys; setOptionsFocused keeps the
     * focused key's own focus state opposite to it.
     */
    private boolean mOptionsFocused;
    /**
     * The shortcut key pressed on key-down, remembered so the matching key-up can release it;
     * releasePressedKeys clears it.
     */
    private AmazonKeyboard.Key mShortcutKey;
    /**
     * The last code array sent from invalidateAllKeys, so the same confirmed keypad value is not
     * reported twice; reset for each new editor.
     */
    private int[] mLastKeypadCodes;
    /**
     * A shared paint that is reconfigured before every text draw, so no draw may rely on settings
     * left by another.
     */
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable mOptionBackground;
    private final Drawable mOptionCheckmark;
    private final Drawable mOptionCheckmarkFocused;
    /**
     * Ends the period in which the last character stays readable; setInputText posts it, and a
     * hide or new text removes it.
     */
    private final Runnable mHideLastChar = new Runnable() {
        @Override
        public void run() {
            mShowLastChar = false;
            invalidate();
        }
    };

    /**
     * Only the XML-inflation constructor exists. The view is made focusable so that the remote's
     * key events reach it.
     */
    public AmazonKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOptionBackground = context.getDrawable(R.drawable.keyboard_selection_background);
        mOptionCheckmark = context.getDrawable(R.drawable.keyboard_selection_checkmark);
        mOptionCheckmarkFocused = context.getDrawable(R.drawable.keyboard_selection_checkmark_focused);
        setFocusable(true);
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        mListener = listener;
    }

    /**
     * Takes a set of layouts and shows the first one.
     */
    public void setKeyboardLayouts(AmazonKeyboard[] keyboards) {
        // Each layout gets this view as its parent before use. keyboards must not be null; an
        // empty array leaves no current layout.
        mKeyboards = keyboards;
        for (AmazonKeyboard keyboard : keyboards) {
            keyboard.setParentView(this);
        }
        mKeyboard = keyboards.length > 0 ? keyboards[0] : null;
        requestLayout();
        invalidate();
    }

    public void switchLayouts(int index) {
        // Out-of-range indexes are ignored and the current layout stays.
        if (index >= 0 && index < mKeyboards.length) {
            mKeyboard = mKeyboards[index];
            requestLayout();
            invalidate();
        }
    }

    public AmazonKeyboard getKeyboard() {
        return mKeyboard;
    }

    /**
     * Hands the editor's extras and input to the keypad of the current layout, and shows the
     * "options" extra as a list to choose from. The editor's label and hint are shown in the
     * header.
     */
    public void setOptionsFromBundle(EditorInfo editorInfo, String input) {
        Bundle extras = editorInfo.extras;
        // Options are read fresh for each editor, so a previous editor's list never carries over.
        mOptions = extras != null ? extras.getStringArray(EXTRA_OPTIONS) : null;
        mHintText = editorInfo.hintText;
        for (AmazonKeyboard keyboard : mKeyboards) {
            keyboard.setLabel(editorInfo.label);
        }
        mLastKeypadCodes = null;
        if (mKeyboard != null && mKeyboard.getCustomKeypad() != null) {
            // The input is converted to chars for the keypad, so it must not be null when the
            // layout has a keypad.
            mKeyboard.getCustomKeypad().configureFromBundle(getContext(), extras, input.toCharArray());
        }
        // Focus starts on the keys unless there is a non-empty options list.
        mOptionsFocused = false;
        if (mOptions != null && mOptions.length > 0) {
            // The option that matches the current input gets focus. With no match, indexOf gives
            // -1, which is clamped to 0. For example, input "b" in ["a","b"] focuses 1, and input
            // "z" focuses 0.
            mOptionIndex = Math.max(0, Arrays.asList(mOptions).indexOf(input));
            setOptionsFocused(true);
        }
        requestLayout();
        invalidate();
    }

    public void invalidateAllKeys() {
        // A keypad whose value was confirmed outside a key press (the date and time dialogs)
        // reports it here.
        AbstractKeypad keypad = mKeyboard != null ? mKeyboard.getCustomKeypad() : null;
        if (keypad != null) {
            int[] codes = keypad.getPressedCodes();
            // Only multi-code values are sent, and only when they differ from the last one sent.
            // The same {2,0,2,4} twice is reported once, and a single code is never reported here.
            if (codes.length > 1 && !Arrays.equals(codes, mLastKeypadCodes)) {
                mLastKeypadCodes = codes;
                sendCodes(codes);
            }
        }
        invalidate();
    }

    /**
     * Redraws the whole view; the key argument does not narrow the redrawn area.
     */
    public void invalidateKey(AmazonKeyboard.Key key) {
        invalidate();
    }

    public void invalidateDescription() {
        invalidate();
    }

    public void setInputConcealed(boolean concealed) {
        mInputConcealed = concealed;
        invalidate();
    }

    public boolean isInputConcealed() {
        return mInputConcealed;
    }

    /**
     * Clears any pressed keys left from a previous showing and remeasures for the current editor.
     */
    public void onKeyboardShow() {
        releasePressedKeys();
        requestLayout();
        invalidate();
    }

    public void onKeyboardHide() {
        // Cancels the pending hide so it cannot fire after the keyboard is gone, and drops the
        // readable character at once.
        removeCallbacks(mHideLastChar);
        mShowLastChar = false;
        releasePressedKeys();
    }

    public void setFocusedKey(int code) {
        // A code with no key on the current layout is ignored.
        AmazonKeyboard.Key key = mKeyboard != null ? mKeyboard.getKeyForCode(code) : null;
        if (key != null) {
            mKeyboard.setFocusedKey(key);
            invalidate();
        }
    }

    /**
     * Applies to the key with that code on every layout of the set.
     */
    public void setKeyEnabled(int code, boolean enabled) {
        for (AmazonKeyboard keyboard : mKeyboards) {
            AmazonKeyboard.Key key = keyboard.getKeyForCode(code);
            if (key != null) {
                key.setEnabled(enabled);
            }
        }
        invalidate();
    }

    public boolean isShifted() {
        return mKeyboard != null && mKeyboard.isShifted();
    }

    public void setShifted(boolean shifted) {
        // Shift is applied to every layout, so switching layouts keeps the same case.
        for (AmazonKeyboard keyboard : mKeyboards) {
            keyboard.setShifted(shifted);
        }
        invalidate();
    }

    /**
     * With concealed input, showLastChar keeps the last character readable for a moment.
     */
    public void setInputText(String text, boolean showLastChar) {
        mInputText = text != null ? text : "";
        // Any earlier timer is cancelled first, so each new text gets the full 1500 ms. Empty text
        // never posts a timer.
        removeCallbacks(mHideLastChar);
        mShowLastChar = showLastChar && !mInputText.isEmpty();
        if (mShowLastChar) {
            postDelayed(mHideLastChar, SHOW_LAST_CHAR_MS);
        }
        for (AmazonKeyboard keyboard : mKeyboards) {
            // Every layout's header and footer learn whether the input is empty, not only the
            // current layout's.
            if (keyboard.getHeader() != null) {
                keyboard.getHeader().setEmpty(mInputText.isEmpty());
            }
            if (keyboard.getFooter() != null) {
                keyboard.getFooter().setEmpty(mInputText.isEmpty());
            }
        }
        invalidate();
    }

    /**
     * The input is valid unless the layout's keypad is not ready.
     */
    public boolean isValid() {
        AbstractKeypad keypad = mKeyboard != null ? mKeyboard.getCustomKeypad() : null;
        return keypad == null || keypad.isReady();
    }

    /**
     * Selection lists, date and time pickers, information and read-only layouts only show the
     * input.
     */
    public boolean isEditable() {
        // With no layout, or with an options list, nothing can be typed.
        if (mKeyboard == null || mOptions != null) {
            return false;
        }
        AmazonKeyboard.LayoutType type = mKeyboard.getType();
        return type != AmazonKeyboard.LayoutType.DATE_TIME_PICKER
                && type != AmazonKeyboard.LayoutType.INFORMATION
                && type != AmazonKeyboard.LayoutType.READ_ONLY;
    }

    /**
     * The input field's character count, or 0 when it sets no limit.
     */
    public int getMaximumCharacterCount() {
        // Negative counts from the layout are clamped to 0, which means no limit.
        return mKeyboard != null ? Math.max(0, mKeyboard.getInputCharCount()) : 0;
    }

    /**
     * The size the current layout needs: its rows, header, footer, keypad or options, and
     * padding.
     */
    public Rect getMeasuredBounds() {
        Rect bounds = new Rect();
        if (mKeyboard != null) {
            // Height stacks in draw order: top padding, header, keypad or options, key rows,
            // footer, bottom padding. onDraw advances y by the same amounts, so drawing and
            // measurement line up.
            int height = mKeyboard.getPaddingTop() + getAreaHeight(mKeyboard.getHeader())
                    + getExtraHeight() + mKeyboard.getDisplayHeight()
                    + getAreaHeight(mKeyboard.getFooter()) + mKeyboard.getPaddingBottom();
            // Width is the wider of the key rows and the keypad, plus the side padding.
            bounds.set(0, 0, mKeyboard.getPaddingLeft() + getContentWidth()
                    + mKeyboard.getPaddingRight(), height);
        }
        return bounds;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every layout re-lays out, not only the current one. The measure specs are ignored, and
        // the view takes exactly the size its layout needs.
        for (AmazonKeyboard keyboard : mKeyboards) {
            keyboard.requestLayout();
        }
        Rect bounds = getMeasuredBounds();
        setMeasuredDimension(bounds.width(), bounds.height());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mKeyboard == null) {
            return super.onKeyDown(keyCode, event);
        }
        AbstractKeypad keypad = mKeyboard.getCustomKeypad();
        // The keypad sees the event first; when it consumes the event, any codes it now reports
        // are sent at once.
        if (keypad != null && keypad.handleKeyEvent(event)) {
            int[] codes = keypad.getPressedCodes();
            if (codes.length > 0) {
                sendCodes(codes);
            }
            invalidate();
            return true;
        }
        AmazonKeyboard.Key shortcut = mKeyboard.getKeyForShortcut(keyCode);
        // A shortcut counts if it always accepts shortcuts, or if it is both visible and enabled.
        if (shortcut != null && (shortcut.isAlwaysAcceptShortcut()
                || (shortcut.isVisible() && shortcut.isEnabled()))) {
            // The first press marks the key pressed and sends its codes; auto-repeats resend the
            // codes only for repeatable keys.
            if (event.getRepeatCount() == 0) {
                mShortcutKey = shortcut;
                mKeyboard.onKeyPressed(shortcut);
                sendCodes(shortcut.getCodes());
            } else if (shortcut.isRepeatable()) {
                sendCodes(shortcut.getCodes());
            }
            invalidate();
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // The option list gets arrow keys first; when it declines, the layout moves its
                // own key focus.
                if (!moveOptionFocus(keyCode)) {
                    mKeyboard.onFocusChanged(event);
                }
                invalidate();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                if (mOptionsFocused) {
                    // An option is chosen once per press; holding the button does not repeat the
                    // choice.
                    if (event.getRepeatCount() == 0) {
                        sendCodes(toCodes(mOptions[mOptionIndex]));
                    }
                } else if (keypad != null && keypad.hasFocus()) {
                    // The repeat count is passed through, and the keypad decides how to treat held
                    // presses.
                    keypad.onSelectionPressed(event.getRepeatCount());
                } else {
                    AmazonKeyboard.Key key = mKeyboard.getFocusedKey();
                    // A disabled or hidden focused key swallows the press without sending
                    // anything.
                    if (key != null && key.isEnabled() && key.isVisible()) {
                        if (event.getRepeatCount() == 0) {
                            mKeyboard.onKeyPressed(key);
                            sendCodes(key.getCodes());
                        } else if (key.isRepeatable()) {
                            sendCodes(key.getCodes());
                        }
                    }
                }
                invalidate();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mKeyboard == null) {
            return super.onKeyUp(keyCode, event);
        }
        AbstractKeypad keypad = mKeyboard.getCustomKeypad();
        // The keypad also sees the key-up first, so it stays paired with its own key-down
        // handling.
        if (keypad != null && keypad.handleKeyEvent(event)) {
            invalidate();
            return true;
        }
        // Releases the shortcut only when this key-up maps to the same shortcut that was pressed.
        if (mShortcutKey != null && mKeyboard.getKeyForShortcut(keyCode) == mShortcutKey) {
            mKeyboard.onKeyReleased(mShortcutKey);
            mShortcutKey = null;
            invalidate();
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                // The release goes to whichever side took the press; option rows need no release.
                if (keypad != null && keypad.hasFocus()) {
                    keypad.onSelectionReleased();
                } else if (!mOptionsFocused) {
                    mKeyboard.onSelectReleased();
                }
                invalidate();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Arrow key-ups are consumed because their key-downs were.
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mKeyboard == null) {
            return;
        }
        // The background covers the whole measured area, including padding.
        Drawable background = mKeyboard.getBackground();
        if (background != null) {
            background.setBounds(getMeasuredBounds());
            background.draw(canvas);
        }
        int left = mKeyboard.getPaddingLeft();
        int width = getContentWidth();
        int gap = mKeyboard.getDefaultRowVerticalGap();
        int y = drawArea(canvas, mKeyboard.getHeader(), left, mKeyboard.getPaddingTop(), width);

        // Keypad and options are exclusive: a keypad hides any options list.
        AbstractKeypad keypad = mKeyboard.getCustomKeypad();
        if (keypad != null) {
            int height = keypad.getMinimalBounds().height();
            keypad.onDraw(canvas, new Rect(left, y, left + width, y + height));
        } else if (mOptions != null) {
            drawOptions(canvas, left, y, width);
        }
        // Advances by getExtraHeight, which matches the drawn keypad or list plus its gap.
        y += getExtraHeight();

        for (AmazonKeyboard.Row row : mKeyboard) {
            for (AmazonKeyboard.Key key : row) {
                // Key bounds are relative to the rows area, so drawKey offsets them by left and y.
                if (key.isVisible()) {
                    drawKey(canvas, key, left, y);
                }
            }
        }
        y += mKeyboard.getDisplayHeight();
        drawArea(canvas, mKeyboard.getFooter(), left, y, width);
    }

    /**
     * Requires a current layout; every caller checks mKeyboard first.
     */
    private int getContentWidth() {
        AbstractKeypad keypad = mKeyboard.getCustomKeypad();
        int width = mKeyboard.getDisplayWidth();
        return keypad != null ? Math.max(width, keypad.getMinimalBounds().width()) : width;
    }

    /**
     * Height of the keypad or the options list with the gap below it, 0 without either.
     */
    private int getExtraHeight() {
        int gap = mKeyboard.getDefaultRowVerticalGap();
        AbstractKeypad keypad = mKeyboard.getCustomKeypad();
        if (keypad != null) {
            int height = keypad.getMinimalBounds().height();
            // A keypad that reports zero height takes no space, not even the gap.
            return height > 0 ? height + gap : 0;
        } else if (mOptions != null) {
            // Each option row is one default key height plus one gap. For example, 3 options at 60
            // px with a 10 px gap take 210 px.
            return mOptions.length * (mKeyboard.getDefaultKeyHeight() + gap);
        }
        return 0;
    }

    private int getAreaHeight(AmazonKeyboard.HeaderFooter area) {
        int height = 0;
        if (area != null) {
            for (AmazonKeyboard.HeaderFooterElement element : area) {
                // Every element adds its height plus one row gap, including the last element.
                height += getElementHeight(area, element) + mKeyboard.getDefaultRowVerticalGap();
            }
        }
        return height;
    }

    private int getElementHeight(AmazonKeyboard.HeaderFooter area, AmazonKeyboard.HeaderFooterElement element) {
        if (element.getHeight() > 0) {
            return element.getHeight();
        }
        // Without a fixed height, an element is 1.5 times its text size plus its vertical padding.
        // For example, 20 px text with 8 + 8 padding gives 46 px; the integer division rounds
        // down.
        return getTextSize(area, element) * 3 / 2 + element.getPaddingTop() + element.getPaddingBottom();
    }

    private static int getTextSize(AmazonKeyboard.HeaderFooter area, AmazonKeyboard.HeaderFooterElement element) {
        return element.getTextSize() > 0 ? element.getTextSize() : area.getDefaultTextSize();
    }

    /**
     * Draws the elements of a header or footer one below the other and returns the y below them.
     */
    private int drawArea(Canvas canvas, AmazonKeyboard.HeaderFooter area, int left, int y, int width) {
        if (area == null) {
            return y;
        }
        for (AmazonKeyboard.HeaderFooterElement element : area) {
            int height = getElementHeight(area, element);
            Rect rect = new Rect(left, y, left + width, y + height);
            Drawable background = element.getBackground();
            if (background != null) {
                background.setBounds(rect);
                background.draw(canvas);
            }
            if (element instanceof AmazonKeyboard.InputField) {
                drawInputField(canvas, area, (AmazonKeyboard.InputField) element, rect);
            } else if (element instanceof AmazonKeyboard.Label) {
                drawText(canvas, area, element, mKeyboard.getLabel(), rect);
            } else if (element instanceof AmazonKeyboard.Description) {
                drawText(canvas, area, element, mHintText, rect);
            }
            // The same per-element step as getAreaHeight, so the header and footer fill exactly
            // the measured space.
            y += height + mKeyboard.getDefaultRowVerticalGap();
        }
        return y;
    }

    private void drawInputField(Canvas canvas, AmazonKeyboard.HeaderFooter area,
            AmazonKeyboard.InputField field, Rect rect) {
        // Empty input shows the field's hint element, if it has one, with the editor's hint text.
        if (mInputText.isEmpty()) {
            AmazonKeyboard.Hint hint = field.getHint();
            if (hint != null) {
                drawText(canvas, area, hint, mHintText, rect);
            }
            return;
        }
        if (!mInputConcealed) {
            drawText(canvas, area, field, mInputText, rect);
            return;
        }
        // Each concealed character is one conceal mark; the last one may still be shown as text.
        int count = mShowLastChar ? mInputText.length() - 1 : mInputText.length();
        Drawable mark = field.getConcealMark();
        int x = rect.left + field.getPaddingLeft();
        if (mark != null) {
            int top = rect.centerY() - mark.getIntrinsicHeight() / 2;
            for (int i = 0; i < count; i++) {
                mark.setBounds(x, top, x + mark.getIntrinsicWidth(), top + mark.getIntrinsicHeight());
                mark.draw(canvas);
                x += mark.getIntrinsicWidth() + CONCEAL_MARK_SPACING;
            }
        }
        if (mShowLastChar) {
            // The text rect starts where the marks end, minus the padding that drawText adds back
            // for left alignment.
            Rect last = new Rect(x - field.getPaddingLeft(), rect.top, rect.right, rect.bottom);
            drawText(canvas, area, field, mInputText.substring(count), last);
        }
    }

    private void drawText(Canvas canvas, AmazonKeyboard.HeaderFooter area,
            AmazonKeyboard.HeaderFooterElement element, CharSequence text, Rect rect) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mPaint.setTypeface(element.getTypeface());
        mPaint.setTextSize(getTextSize(area, element));
        mPaint.setColor(element.getTextColor());
        int x;
        // An element with no alignment is treated as left-aligned.
        switch (element.getTextAlignment() != null ? element.getTextAlignment() : AmazonKeyboard.SimpleAlignment.LEFT) {
            case CENTER:
                x = rect.centerX();
                break;
            case RIGHT:
                x = rect.right - element.getPaddingRight();
                break;
            default:
                x = rect.left + element.getPaddingLeft();
                break;
        }
        mPaint.setTextAlign(element.getTextPaintAlignment());
        drawCenteredText(canvas, text.toString(), x, rect.centerY());
    }

    private void drawCenteredText(Canvas canvas, String text, int x, int centerY) {
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Moves the baseline so the text's ascent-to-descent box is centered on centerY. Ascent is
        // negative, so ascent -30 and descent 8 put the baseline 11 px below the center.
        canvas.drawText(text, x, centerY - (metrics.ascent + metrics.descent) / 2, mPaint);
    }

    private void drawKey(Canvas canvas, AmazonKeyboard.Key key, int left, int top) {
        Rect rect = key.getBounds();
        // Shifts the key's bounds from row coordinates into view coordinates.
        rect.offset(left, top);
        Drawable background = key.getBackground();
        if (background != null) {
            background.setBounds(rect);
            background.draw(canvas);
        }
        Drawable icon = key.getIcon();
        if (icon != null) {
            int x = alignedX(key.getIconAlignment(), rect, key.getPadding(), icon.getIntrinsicWidth());
            int y = rect.centerY() - icon.getIntrinsicHeight() / 2;
            icon.setBounds(x, y, x + icon.getIntrinsicWidth(), y + icon.getIntrinsicHeight());
            icon.draw(canvas);
        }
        CharSequence label = key.getLabel();
        if (!TextUtils.isEmpty(label)) {
            String text = label.toString();
            // Single-character labels are uppercased while shifted; longer labels keep their case.
            if (mKeyboard.isShifted() && text.length() == 1) {
                text = text.toUpperCase();
            }
            mPaint.setTypeface(key.getFontTypeface());
            mPaint.setTextSize(key.getLabelSize());
            mPaint.setColor(key.getLabelColor());
            // The paint is left-aligned because alignedX already computes the text's left edge
            // from its measured width.
            mPaint.setTextAlign(Paint.Align.LEFT);
            int x = alignedX(key.getLabelAlignment(), rect, key.getPadding(), (int) mPaint.measureText(text));
            drawCenteredText(canvas, text, x, rect.centerY());
        }
    }

    /**
     * Returns the left edge for an item of the given width: padded left, padded right, or centered
     * for any other value. For example, rect 100..200 with width 40 centers at 130.
     */
    private static int alignedX(int alignment, Rect rect, int padding, int width) {
        switch (alignment) {
            case AmazonKeyboard.KEY_LABEL_ALIGN_LEFT:
                return rect.left + padding;
            case AmazonKeyboard.KEY_LABEL_ALIGN_RIGHT:
                return rect.right - padding - width;
            default:
                return rect.centerX() - width / 2;
        }
    }

    private void drawOptions(Canvas canvas, int left, int y, int width) {
        int height = mKeyboard.getDefaultKeyHeight();
        int gap = mKeyboard.getDefaultRowVerticalGap();
        for (int i = 0; i < mOptions.length; i++) {
            boolean focused = mOptionsFocused && i == mOptionIndex;
            int[] state = focused ? OPTION_STATE_FOCUSED : OPTION_STATE_NORMAL;
            Rect rect = new Rect(left, y, left + width, y + height);
            mOptionBackground.setState(state);
            mOptionBackground.setBounds(rect);
            mOptionBackground.draw(canvas);
            // The checkmark marks the option equal to the current input, whichever option has
            // focus.
            if (mOptions[i].equals(mInputText)) {
                Drawable check = focused ? mOptionCheckmarkFocused : mOptionCheckmark;
                int top = rect.centerY() - check.getIntrinsicHeight() / 2;
                // The checkmark sits one gap in from the right edge.
                int checkLeft = rect.right - gap - check.getIntrinsicWidth();
                check.setBounds(checkLeft, top, rect.right - gap, top + check.getIntrinsicHeight());
                check.draw(canvas);
            }
            mPaint.setTypeface(mKeyboard.getDefaultFontTypeface());
            // The label size comes from the first row's default, or is half the row height when
            // there are no rows.
            mPaint.setTextSize(mKeyboard.getRowFirst() != null ? mKeyboard.getRowFirst().getDefaultKeyLabelSize() : height / 2);
            mPaint.setColor(mKeyboard.getDefaultKeyLabelColor() != null
                    ? mKeyboard.getDefaultKeyLabelColor().getColorForState(state, 0xFFFFFFFF) : 0xFFFFFFFF);
            mPaint.setTextAlign(Paint.Align.LEFT);
            // Option text is indented by two gaps from the left edge.
            drawCenteredText(canvas, mOptions[i], rect.left + gap * 2, rect.centerY());
            y += height + gap;
        }
    }

    /**
     * Moves through the options list. Down from the last option goes to the keys, and up from
     * the first row of keys comes back to the list. Returns false when the keys take the event.
     */
    private boolean moveOptionFocus(int keyCode) {
        if (mOptions == null || mOptions.length == 0) {
            return false;
        }
        AmazonKeyboard.Key focused = mKeyboard.getFocusedKey();
        if (!mOptionsFocused) {
            // From the keys, only UP on the first row enters the list, and it lands on the last
            // option.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && focused != null
                    && focused.getParentRow() == mKeyboard.getRowFirst()) {
                mOptionIndex = mOptions.length - 1;
                setOptionsFocused(true);
                return true;
            }
            return false;
        }
        // UP at the first option stays put but is still consumed; LEFT and RIGHT are consumed
        // without moving.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && mOptionIndex > 0) {
            mOptionIndex--;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (mOptionIndex < mOptions.length - 1) {
                mOptionIndex++;
            } else if (focused != null) {
                setOptionsFocused(false);
            }
        }
        return true;
    }

    private void setOptionsFocused(boolean focused) {
        mOptionsFocused = focused;
        // The focused key's focus is the inverse of the list's, so only one of them looks focused.
        if (mKeyboard != null && mKeyboard.getFocusedKey() != null) {
            mKeyboard.getFocusedKey().onFocusChanged(!focused);
        }
    }

    private static int[] toCodes(String text) {
        if (text.isEmpty()) {
            // An empty option is sent as the single code -1.
            return new int[] { -1 };
        }
        int[] codes = new int[text.length()];
        for (int i = 0; i < codes.length; i++) {
            // Each UTF-16 char becomes one code, so a surrogate pair yields two codes.
            codes[i] = text.charAt(i);
        }
        return codes;
    }

    private void sendCodes(int[] codes) {
        // Nothing is sent without a listener or for null or empty codes; the first code doubles as
        // primaryCode.
        if (mListener != null && codes != null && codes.length > 0) {
            mListener.onKey(codes[0], codes);
        }
    }

    private void releasePressedKeys() {
        // Clears the pressed state on every layout, so no key stays pressed across a show or hide.
        mShortcutKey = null;
        for (AmazonKeyboard keyboard : mKeyboards) {
            for (AmazonKeyboard.Row row : keyboard) {
                for (AmazonKeyboard.Key key : row) {
                    key.setPressed(false);
                }
            }
        }
    }
}
