/*
 * Parses a keyboard layout XML resource into rows of keys, optional header and footer areas and an
 * optional extra keypad. It lays the keys of each row out horizontally and moves focus and press
 * state between keys in answer to D-pad events. Parsing runs once in document order: the Keyboard
 * element's defaults are read when its tag is met, rows parsed later inherit them, and each Key
 * inherits from its row, with unset values resolved again at read time by the getters. mFocusedKey
 * and mInitialFocus are shared by the focus methods and the custom keypad, and press and release
 * update checkable state that getCurrentDrawableState turns into drawable states.
 */
package com.amazon.tv.view.inputmethod;

import android.amazon.res.AmazonInternalHelper;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.util.Xml;
import android.view.KeyEvent;

import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.view.inputmethod.AbstractKeypad.FocusDirection;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Iterating the keyboard yields its rows in the order they were added, which is also the
 * top-to-bottom order, because each Row links itself below the current last row when it is
 * constructed.
 */
public class AmazonKeyboard implements Iterable<AmazonKeyboard.Row> {
    static final String TAG = AmazonKeyboard.class.getSimpleName();

    /**
     * The order of these constants matters: parseKeyboardAttributes picks a constant by its
     * ordinal from the keyboardType integer attribute. Inserting or reordering constants therefore
     * changes which layout an existing resource value selects.
     */
    public enum LayoutType {
        DEFAULT("default"), PASSWORD("password"), NUMERIC("numeric"), IP("numeric_dot"), PIN(
                "numeric_password"), EMAIL("email"), URL("url"), DATE_TIME_PICKER(
                "date_time_picker"), INFORMATION("information"), READ_ONLY("read_only"), SEARCH(
                "search"), SECRET_NUMBER("secret_number");

        private final String mId;

        private LayoutType(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    /**
     * Header and footer attributes are also turned into these constants by ordinal, so LEFT,
     * CENTER and RIGHT must keep the positions 0, 1 and 2.
     */
    public enum SimpleAlignment {
        LEFT, CENTER, RIGHT
    }

    /**
     * requestLayout compares a row's value for equality against each of the first five constants,
     * not as bit flags. ANCHORED, the Row default, or any combined value matches no case, so those
     * rows keep the x positions assigned while parsing.
     */
    public static final int ROW_ALIGNMENT_LEFT = 1;
    public static final int ROW_ALIGNMENT_CENTER = 2;
    public static final int ROW_ALIGNMENT_RIGHT = 4;
    public static final int ROW_ALIGNMENT_JUSTIFY = 8;
    public static final int ROW_ALIGNMENT_JUSTIFY_FILLING = 16;
    public static final int ROW_ALIGNMENT_ANCHORED = 32;

    /**
     * A CHECKABLE key flips its on state at every release. An AUTO_CHECKABLE key is activated by
     * one release and turned on by a second consecutive release, and loses both states when
     * another key is pressed (see Key.onPressed and Key.onReleased).
     */
    public static final int KEY_TYPE_DEFAULT = 0;
    public static final int KEY_TYPE_AUTO_CHECKABLE = 1;
    public static final int KEY_TYPE_CHECKABLE = 2;

    /**
     * Values stored in Key.mLabelAlignment and Key.mIconAlignment as read from the labelAlignment
     * and iconAlignment attributes; both default to CENTER.
     */
    public static final int KEY_LABEL_ALIGN_LEFT = 0;
    public static final int KEY_LABEL_ALIGN_CENTER = 1;
    public static final int KEY_LABEL_ALIGN_RIGHT = 2;

    /**
     * Element names compared with the parser's current name in parseKeyboard. The constant is
     * always on the left of equals, so the null name reported for text events never matches.
     */
    private static final String TAG_KEYBOARD = "Keyboard";
    private static final String TAG_ROW = "Row";
    private static final String TAG_KEY = "Key";
    private static final String TAG_LABEL = "Label";
    private static final String TAG_DESCRIPTION = "Description";
    private static final String TAG_HINT = "Hint";
    private static final String TAG_INPUT_FIELD = "InputField";
    private static final String TAG_HEADER = "Header";
    private static final String TAG_FOOTER = "Footer";
    private static final String TAG_EXTRA_KEYPAD = "ExtraKeypad";

    /**
     * Used unchanged when the size attribute is absent, so it is taken as a value in pixels, like
     * resolved dimensions.
     */
    private static final int DEFAULT_TEXT_SIZE = 28;

    /**
     * Returns defValue when the array is null, the index lies beyond its length, or the value is
     * absent or neither a dimension nor a fraction. A dimension is converted to whole pixels by
     * getDimensionPixelOffset. A fraction is taken of base through getFraction with base as both
     * base and parent base, so "10%" and "10%p" resolve alike. For example, with base 1920 either
     * one gives Math.round(192.0) = 192.
     */
    protected static int getDimensionOrFraction(final TypedArray a, final int index, final int base,
            final int defValue) {
        int result = defValue;
        if (a != null && index < a.length()) {
            TypedValue value = a.peekValue(index);
            if (value != null) {
                if (value.type == TypedValue.TYPE_DIMENSION) {
                    result = a.getDimensionPixelOffset(index, defValue);
                } else if (value.type == TypedValue.TYPE_FRACTION) {
                    result = Math.round(a.getFraction(index, base, base, defValue));
                }
            }
        }
        return result;
    }

    /**
     * Gives a drawable bounds equal to its intrinsic size, so it can be drawn before any caller
     * sets bounds; a null drawable is ignored.
     */
    private static void setBoundsForImage(final Drawable image) {
        if (image != null) {
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        }
    }

    /**
     * Rows in top-to-bottom order. Row's constructor appends itself here, so constructing a Row
     * for this keyboard is enough to add it.
     */
    protected ArrayList<Row> mRows = new ArrayList<Row>();
    protected Drawable mDefaultKeyBackground;
    protected Drawable mBackground;
    protected ColorStateList mDefaultKeyLabelColor;
    /**
     * During parsing, a key whose label equals this string is dropped entirely: it is not added to
     * its row, not indexed, and does not advance the x position. It is set only by the resource
     * constructor.
     */
    private String mSkipKeyLabel;
    /**
     * Keyboard margins read from the Keyboard element; fractions are taken of the display size as
     * it stands when that element is read.
     */
    protected int mPaddingLeft;
    protected int mPaddingTop;
    protected int mPaddingRight;
    protected int mPaddingBottom;
    protected int mDefaultKeyWidth;
    protected int mDefaultKeyHeight;
    protected int mDefaultKeyHorizontalGap;
    protected int mDefaultRowVerticalGap;
    protected int mDefaultKeyLabelSize;
    protected int mDefaultKeyPadding;
    /**
     * Width of the widest row, header, footer or extra keypad seen while parsing. It is also the
     * target width for the center, right and justify alignments in requestLayout.
     */
    protected int mDisplayWidth;
    /**
     * Running sum of the kept row heights plus the gaps between them. While parsing it is also the
     * y position handed to every key of the row being read.
     */
    protected int mDisplayHeight;
    /**
     * Resource id read from the keyboardMode attribute. A row naming a different non-zero mode is
     * skipped while parsing.
     */
    protected int mKeyboardMode;
    /**
     * Held weakly so the keyboard does not keep its view reachable; getParentView returns whatever
     * the reference still holds.
     */
    protected WeakReference<AmazonKeyboardView> mParentView;
    /**
     * When true, D-pad moves past the first or last row, or the first or last key of a row, wrap
     * around. Wrapping happens only on the first, non-repeated event of a key press.
     */
    protected boolean mWrapFocus;
    protected boolean mFocusOnHighlight;
    private CharSequence mLabel;
    private LayoutType mType;
    protected Typeface mDefaultFontTypeface;
    /**
     * Key chosen as the first focus: either the last key marked isFocused in the XML, or the first
     * key found by setInitialFocus(). Once set, it is kept and reused by resetKeysState.
     */
    protected Key mInitialFocus;
    /**
     * Key currently focused. It is null before focus is first set and after the custom keypad
     * takes focus, which is how the rest of the class tells that the keypad holds it.
     */
    protected Key mFocusedKey;
    /**
     * Last key released if that key was AUTO_CHECKABLE, otherwise null. It is passed to every
     * press and release so that a repeated release turns the key on and pressing another key
     * clears it.
     */
    protected Key mLastAutoCheckableKey;
    protected boolean mShifted;
    /**
     * Maps each KeyEvent code named in a key's shortcuts attribute to that key. When two keys name
     * the same shortcut, the key parsed later replaces the earlier one.
     */
    protected SparseArray<Key> mShortcutKeys = new SparseArray<Key>();
    /**
     * Maps an output code to its key, filled only for parsed keys with exactly one code. When
     * codes repeat, the last key parsed wins.
     */
    protected SparseArray<Key> mCodesToKeys = new SparseArray<Key>();
    protected HeaderFooter mHeader;
    protected HeaderFooter mFooter;
    protected AbstractKeypad mCustomKeypad;

    /**
     * Creates an empty keyboard.
     */
    public AmazonKeyboard() {
        // Default typeface for rows and keys that set none. parseKeyboardAttributes overwrites it
        // with whatever FontUtils returns for the keyFont attribute, or for -1 when that attribute
        // is absent.
        mDefaultFontTypeface = AmazonInternalHelper.Typeface.HELVETICA_LT_65MEDIUM();
    }

    /**
     * Creates a new keyboard from the provided resource containing the keyboard's layout.
     * 
     * @param context load resources from this context
     * @param xmlLayoutResId the keyboard's layout resource
     */
    public AmazonKeyboard(Context context, int xmlLayoutResId) {
        // The skip label has to be read before loadKeyboard, since parseKeyboard compares every
        // key label with it. The parser is closed only after both parsing and layout have run.
        this();
        Resources res = context.getResources();
        mSkipKeyLabel = res.getString(R.string.keyboard_skip_key_label);
        XmlResourceParser parser = res.getXml(xmlLayoutResId);
        loadKeyboard(context, parser);
        parser.close();
    }

    /**
     * Returns an iterator over the various rows of the keyboard.
     * 
     * @return an iterator over the rows of the keyboard.
     */
    @Override
    public Iterator<Row> iterator() {
        return mRows.iterator();
    }

    /**
     * Appends a row to the keyboard.
     * 
     * @param row row to add to the row list
     */
    public void addRow(final Row row) {
        // A row belongs to one keyboard at a time, so it is detached from its old keyboard first.
        // When called from Row's constructor, the row already names this keyboard as its parent
        // and the removal finds nothing. Top and bottom row links are not touched here.
        AmazonKeyboard other = row.getParentKeyboard();
        if (other != null) {
            other.removeRow(row);
        }
        mRows.add(row);
        row.setParentKeyboard(this);
    }

    /**
     * Removes a row from the keyboard's row list.
     * 
     * @param row row to remove from the row list
     */
    public void removeRow(final Row row) {
        // The top and bottom links of neighbouring rows are left as they are. parseKeyboard clears
        // the previous row's bottom link itself when it drops a row.
        mRows.remove(row);
        row.setParentKeyboard(null);
    }

    /**
     * Returns the number of rows of the keyboard.
     * 
     * @return number of rows
     */
    public int getRowCount() {
        return mRows.size();
    }

    /**
     * Returns the row at the specified position.
     * 
     * @param index index of the row to return
     * @return row at the given index
     */
    public Row getRowAt(int index) {
        return mRows.get(index);
    }

    /**
     * Tells whether the keyboard row list is empty or not.
     * 
     * @return <code>true</code> if and only if the keyboard row list is empty
     */
    public boolean isEmpty() {
        return mRows.isEmpty();
    }

    /**
     * Returns the first row of the keyboard.
     * 
     * @return first row
     */
    public Row getRowFirst() {
        return mRows.isEmpty() ? null : mRows.get(0);
    }

    /**
     * Returns the last row of the keyboard.
     * 
     * @return last row
     */
    public Row getRowLast() {
        return mRows.isEmpty() ? null : mRows.get(mRows.size() - 1);
    }

    private void loadKeyboard(Context context, XmlResourceParser parser) {
        // Layout must come after parsing: the alignments need the final mDisplayWidth, which the
        // last row, header, footer or keypad may still raise.
        parseKeyboard(context, parser);
        requestLayout();
    }

    /**
     * Single forward pass over the XML in which the parser position carries context. A header or
     * footer stays open until its end tag, and Label, Description and InputField attach to the
     * open header, else to the open footer, and are ignored when neither is open. x and rowHeight
     * hold the extent of the current row, and inKey records whether the last Key start was kept,
     * so that its end tag advances x. Any exception is logged and ends parsing, leaving whatever
     * was built so far.
     */
    private void parseKeyboard(Context context, XmlResourceParser parser) {
        boolean inKey = false;
        boolean inRow = false;
        int x = 0;
        int rowHeight = 0;
        Key prevKey = null;
        Row row = null;
        HeaderFooter header = null;
        HeaderFooter footer = null;
        InputField inputField = null;
        Resources res = context.getResources();

        // Both are rebuilt from zero: the width as a maximum over all measured elements, the
        // height as a running sum that also gives each key its y.
        mDisplayWidth = 0;
        mDisplayHeight = 0;
        try {
            int event;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                String tag = parser.getName();
                if (event == XmlResourceParser.START_TAG) {
                    if (TAG_KEYBOARD.equals(tag)) {
                        // Defaults are read when this tag is met, so only rows and keys parsed
                        // after it inherit them; fractional values resolve against the display
                        // size reached so far.
                        parseKeyboardAttributes(res, parser);
                    } else if (TAG_HEADER.equals(tag)) {
                        // The area stays open until its end tag so nested elements attach to it.
                        // An area with no elementWidth attribute contributes width 0.
                        header = new HeaderFooter(this, res, parser);
                        setHeader(header);
                        mDisplayWidth = Math.max(mDisplayWidth, header.getWidth());
                    } else if (TAG_FOOTER.equals(tag)) {
                        footer = new HeaderFooter(this, res, parser);
                        setFooter(footer);
                        mDisplayWidth = Math.max(mDisplayWidth, footer.getWidth());
                    } else if (TAG_DESCRIPTION.equals(tag)) {
                        // The element constructors register themselves with their area, so the new
                        // objects need no variable here. Outside any open area the element is
                        // simply skipped.
                        if (header != null) {
                            new Description(header, res, parser);
                        } else if (footer != null) {
                            new Description(footer, res, parser);
                        }
                    } else if (TAG_LABEL.equals(tag)) {
                        if (header != null) {
                            new Label(header, res, parser);
                        } else if (footer != null) {
                            new Label(footer, res, parser);
                        }
                    } else if (TAG_INPUT_FIELD.equals(tag)) {
                        if (header != null) {
                            inputField = new InputField(header, res, parser);
                        } else if (footer != null) {
                            inputField = new InputField(footer, res, parser);
                        }
                    } else if (TAG_HINT.equals(tag)) {
                        // A Hint attaches to the most recent InputField. inputField is never
                        // cleared, so this still holds after that field's header or footer has
                        // closed.
                        if (inputField != null) {
                            new Hint(inputField, res, parser);
                        }
                    } else if (TAG_EXTRA_KEYPAD.equals(tag)) {
                        // The keypad widens the display to the width of its minimal bounds, but
                        // its height is not added to mDisplayHeight.
                        mCustomKeypad = AbstractKeypad.newInstance(this, res, parser);
                        final Rect keypadRect = mCustomKeypad.getMinimalBounds();
                        if (keypadRect != null) {
                            mDisplayWidth = Math.max(mDisplayWidth, keypadRect.right
                                    - keypadRect.left);
                        }
                    } else if (TAG_ROW.equals(tag)) {
                        // Starting a row resets the horizontal cursor and the row's height. The
                        // new Row links itself below the previous last row and appends itself to
                        // mRows in its constructor, so a row that is dropped must be unlinked by
                        // hand.
                        inRow = true;
                        x = 0;
                        rowHeight = 0;
                        Row previousRow = row;
                        row = new Row(this, res, parser);
                        // getKeyboardMode falls back to the keyboard's mode when the row names
                        // none, so only rows naming a different non-zero mode are dropped. For
                        // example, with keyboard mode 0, a row with mode M is dropped, while a row
                        // with mode 0 is kept.
                        if (row.getKeyboardMode() != 0 && row.getKeyboardMode() != mKeyboardMode) {
                            // The dropped row's elements are consumed here, so its keys never
                            // reach the Key branch. The previous row, whose bottom link the new
                            // row's constructor pointed at the dropped row, gets that link cleared
                            // and becomes the current row again.
                            skipToEndOfRow(parser);
                            removeRow(row);
                            if (previousRow != null) {
                                previousRow.setBottomRow(null);
                            }
                            row = previousRow;
                            inRow = false;
                        } else if (previousRow != null) {
                            // The previous row's vertical gap is added only when another kept row
                            // begins, so no gap trails the last row, and the new row's keys start
                            // below the gap.
                            mDisplayHeight += previousRow.getDefaultVerticalGap();
                        }
                    } else if (TAG_KEY.equals(tag)) {
                        // The gap before a key comes from the previously kept key and applies only
                        // when x is not 0, so each row's first key starts at 0. For example, a key
                        // of width 100 with gap 10 ends x at 100, and the next key starts at 110.
                        int nextX = x + (prevKey != null && x != 0 ? prevKey.getHorizontalGap() : 0);
                        // The key takes its default sizes from the current row. Its y is the
                        // height summed so far, so every key of a row shares the row's top edge.
                        Key key = new Key(row, res, parser, nextX, mDisplayHeight);
                        if (!mSkipKeyLabel.equals(key.getLabel())) {
                            x = nextX;
                            key.addToParentRow(row);
                            // inKey is set only for kept keys, so the matching end tag advances x;
                            // a skipped key's end tag finds inKey false and moves nothing.
                            inKey = true;
                            prevKey = key;
                            int[] codes = key.getCodes();
                            if (codes != null && codes.length == 1) {
                                mCodesToKeys.put(codes[0], key);
                            }
                            if (!key.mShortcutKeyCodes.isEmpty()) {
                                for (int shortcut : key.mShortcutKeyCodes) {
                                    mShortcutKeys.put(shortcut, key);
                                }
                            }
                            // When several keys are marked isFocused, the last one wins. The flag
                            // is cleared so the key is not drawn focused until setInitialFocus()
                            // focuses it through setFocusedKey.
                            if (key.isFocused()) {
                                setInitialFocus(key);
                                key.setFocused(false);
                            }
                        }
                    }
                } else if (event == XmlResourceParser.END_TAG) {
                    // The order of these tests matters. Area ends close the header or footer
                    // first. Next, the end of a kept key advances x by its width and raises
                    // rowHeight. Finally, any other end tag met while inRow is set is taken as the
                    // end of the row.
                    if (TAG_HEADER.equals(tag)) {
                        header = null;
                    } else if (TAG_FOOTER.equals(tag)) {
                        footer = null;
                    } else if (inKey) {
                        inKey = false;
                        x += prevKey.getWidth();
                        rowHeight = Math.max(rowHeight, prevKey.getHeight());
                    } else if (TAG_KEY.equals(tag)) {
                        // The end of a skipped key, which was never added: the row goes on.
                    } else if (inRow) {
                        // The row's height is its tallest kept key, and its width is the x
                        // reached, which is the sum of key widths plus the gaps between them. For
                        // example, two keys of width 100 with gap 10 give width 210.
                        inRow = false;
                        mDisplayHeight += rowHeight;
                        mDisplayWidth = Math.max(mDisplayWidth, x);
                        row.setWidth(x);
                        row.setHeight(rowHeight);
                    }
                }
            }
            // Runs only when parsing finished without an exception, so an aborted parse leaves no
            // key focused.
            setInitialFocus();
        } catch (Exception e) {
            Log.e(TAG, "AmazonKeyboard parse error", e);
        }
    }

    /**
     * Clears the current focus, then uses mInitialFocus if a key was marked. Otherwise, if the
     * custom keypad reports an initial focus, the keypad receives it and no key is focused;
     * failing that, the first non-null key of the first non-empty row is chosen. Because
     * mFocusedKey was cleared first, setFocusedKey also tells a custom keypad that it lost focus.
     */
    private void setInitialFocus() {
        mFocusedKey = null;
        if (mInitialFocus == null) {
            if (mCustomKeypad != null && mCustomKeypad.hasInitialFocus()) {
                mCustomKeypad.setInitialFocus();
            } else {
                for (Row r : this) {
                    for (Key k : r) {
                        if (k != null) {
                            mInitialFocus = k;
                            break;
                        }
                    }
                    if (mInitialFocus != null) {
                        break;
                    }
                }
            }
        }
        if (mInitialFocus != null) {
            setFocusedKey(mInitialFocus);
        }
    }

    /**
     * Lays out the keys of each row according to the row's filling alignment.
     */
    public void requestLayout() {
        // Only x positions change, plus the widths of keys in JUSTIFY_FILLING rows; the y
        // positions and row heights from parsing are kept. Rows whose value is ANCHORED, or not
        // exactly one of the five cases, keep their parsed positions.
        for (Row row : this) {
            switch (row.getFillingAlignmentFlags()) {
            case AmazonKeyboard.ROW_ALIGNMENT_LEFT:
                doLeftAlignRow(row);
                break;
            case AmazonKeyboard.ROW_ALIGNMENT_CENTER:
                doCenterAlignRow(row);
                break;
            case AmazonKeyboard.ROW_ALIGNMENT_RIGHT:
                doRightAlignRow(row);
                break;
            case AmazonKeyboard.ROW_ALIGNMENT_JUSTIFY:
                doJustifyAlignRow(row);
                break;
            case AmazonKeyboard.ROW_ALIGNMENT_JUSTIFY_FILLING:
                doJustifyFillingAlignRow(row);
                break;
            }
        }
    }

    /**
     * Packs the visible keys from x 0, each followed by its own gap. Hidden keys keep their old x
     * and take no space.
     */
    private void doLeftAlignRow(final Row row) {
        int x = 0;
        for (Key key : row) {
            if (key.isVisible()) {
                key.setX(x);
                x += key.getWidth() + key.getHorizontalGap();
            }
        }
    }

    /**
     * Integer division: a display of 1001 with a visible width of 400 gives a start x of 300, and
     * Math.round leaves that unchanged.
     */
    private void doCenterAlignRow(final Row row) {
        RowVisibleMeasures m = new RowVisibleMeasures(row);
        int x = Math.round((mDisplayWidth - m.mVisibleWidth) / 2);
        for (Key key : row) {
            if (key.isVisible()) {
                key.setX(x);
                x += key.getWidth() + key.getHorizontalGap();
            }
        }
    }

    /**
     * Starting at the display width minus the visible width puts the last visible key's right edge
     * on the display edge, because RowVisibleMeasures leaves out the last key's trailing gap.
     */
    private void doRightAlignRow(final Row row) {
        RowVisibleMeasures m = new RowVisibleMeasures(row);
        int x = mDisplayWidth - m.mVisibleWidth;
        for (Key key : row) {
            if (key.isVisible()) {
                key.setX(x);
                x += key.getWidth() + key.getHorizontalGap();
            }
        }
    }

    /**
     * Spreads the free width evenly across the gaps between visible keys, gives any remainder one
     * pixel at a time to the first gaps, and pins the last visible key to the right edge. The
     * keys' own gap values are ignored. For example, a display of 1000 with three keys of width
     * 200 leaves 400 over 2 gaps, so the keys sit at x 0, 400 and 800.
     */
    private void doJustifyAlignRow(final Row row) {
        RowVisibleMeasures m = new RowVisibleMeasures(row);
        // A single visible key has no gap; it is pinned to the right edge below.
        int gaps = Math.max(1, m.mVisibleCount - 1);
        int gapIncrement = (mDisplayWidth - m.mVisibleKeysWidth) / gaps;
        int gapExtra = (mDisplayWidth - m.mVisibleKeysWidth) % gaps;
        int x = 0;
        for (Key key : row) {
            if (key.isVisible()) {
                if (key == m.mVisibleLastKey) {
                    key.setX(mDisplayWidth - key.getWidth());
                } else {
                    key.setX(x);
                    x += key.getWidth() + gapIncrement;
                    // The extra pixels go to the first gaps, so the gaps together take exactly the
                    // free width. For example, 401 free pixels over 2 gaps give gaps of 201 and
                    // 200.
                    if (gapExtra > 0) {
                        x++;
                        gapExtra--;
                    }
                }
            }
        }
    }

    /**
     * Resizes every visible key to an equal share of the width left after the gaps, gives the
     * first keys one extra pixel each for the remainder, keeps each key's own gap after it, and
     * pins the last visible key to the right edge. For example, a display of 1000 with 3 keys and
     * gaps of 10 leaves 980: widths 327, 327 and 326 at x 0, 337 and 674.
     */
    private void doJustifyFillingAlignRow(final Row row) {
        RowVisibleMeasures m = new RowVisibleMeasures(row);
        int keyWidth = (mDisplayWidth - m.mVisibleGapsWidth) / m.mVisibleCount;
        int extraWidth = (mDisplayWidth - m.mVisibleGapsWidth) % m.mVisibleCount;
        int x = 0;
        for (Key key : row) {
            if (key.isVisible()) {
                if (extraWidth > 0) {
                    key.setWidth(keyWidth + 1);
                    extraWidth--;
                } else {
                    key.setWidth(keyWidth);
                }
                if (key == m.mVisibleLastKey) {
                    key.setX(mDisplayWidth - key.getWidth());
                } else {
                    key.setX(x);
                }
                x += key.getWidth() + key.getHorizontalGap();
            }
        }
    }

    /**
     * Reads the one Keyboard element through three styleables in turn: keyboard-wide settings, the
     * default row gap, and default key attributes, recycling each TypedArray before obtaining the
     * next. Fractions resolve against mDisplayWidth and mDisplayHeight as they stand when the
     * element is read; parseKeyboard reset both to 0 first, and only earlier headers, footers,
     * keypads or rows raise them.
     */
    private void parseKeyboardAttributes(Resources res, XmlResourceParser parser) {
        TypedArray a = null;

        //Reading attributes from Keyboard node
        a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
        if (a != null) {
            // Stored as a resource id, and 0 when absent; Row.getKeyboardMode compares it with
            // each row's own mode.
            mKeyboardMode = a.getResourceId(R.styleable.Keyboard_keyboardMode, 0);
            // The attribute's integer is used as an ordinal of LayoutType, so it must lie in 0..11
            // to match a constant.
            mType = LayoutType.values()[a.getInt(R.styleable.Keyboard_keyboardType, 0)];
            mWrapFocus = a.getBoolean(R.styleable.Keyboard_wrapFocus, false);
            mBackground = a.getDrawable(R.styleable.Keyboard_keyboardBackground);
            mPaddingLeft = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardHorizontalLeftMargin, mDisplayWidth, 0);
            mPaddingTop = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardVerticalTopMargin, mDisplayHeight, 0);
            mPaddingRight = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardHorizontalRightMargin, mDisplayWidth, 0);
            mPaddingBottom = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardVerticalBottomMargin, mDisplayHeight, 0);
            a.recycle();
        }

        //Reading attributes from Row node
        a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Row);
        if (a != null) {
            mDefaultRowVerticalGap = getDimensionOrFraction(a, R.styleable.Keyboard_Row_verticalGap, mDisplayHeight, 0);
            a.recycle();
        }

        //Reading key attributes from Keyboard node
        a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Key);
        if (a != null) {
            // Get the default keyboard attributes from defined parameters
            mDefaultKeyBackground = a.getDrawable(R.styleable.Keyboard_Key_keyBackground);
            // When keyWidth is absent, the default is a tenth of the display width at this moment;
            // when keyHeight is absent, it is 50 pixels.
            mDefaultKeyWidth = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyWidth, mDisplayWidth, mDisplayWidth / 10);
            mDefaultKeyHeight = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyHeight, mDisplayHeight, 50);
            mDefaultKeyHorizontalGap = getDimensionOrFraction(a, R.styleable.Keyboard_Key_horizontalGap, mDisplayWidth, 0);
            mDefaultKeyLabelSize = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyLabelSize, mDisplayWidth, DEFAULT_TEXT_SIZE);
            mDefaultKeyPadding = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyPadding, mDisplayWidth, 0);
            mDefaultKeyLabelColor = a.getColorStateList(R.styleable.Keyboard_Key_keyLabelColor);
            mFocusOnHighlight = a.getBoolean(R.styleable.Keyboard_Key_focusOnHighlight, false);
            // This always replaces the constructor's typeface, because -1 is passed on to
            // FontUtils when keyFont is absent.
            mDefaultFontTypeface = FontUtils.getTypeface(a.getInteger(R.styleable.Keyboard_Key_keyFont, -1));
            a.recycle();
        }
    }

    /**
     * Advances the parser up to and including the next Row end tag, or to the end of the document.
     * The first Row end tag stops it, so a dropped row must not contain another Row.
     */
    private void skipToEndOfRow(XmlResourceParser parser) throws XmlPullParserException,
            IOException {
        int event;
        while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
            if (event == XmlResourceParser.END_TAG && TAG_ROW.equals(parser.getName())) {
                break;
            }
        }
    }

    /**
     * Scans the visible, enabled keys from left to right and stops at the first whose distance to
     * the current key's centre stops shrinking, which relies on keys being stored in x order; ties
     * keep the earlier key. For example, centre 150 against keys spanning 0-100, 110-210 and
     * 220-320 gives distances 50, 40 and 70, so the middle key is chosen. It returns null when no
     * key qualifies.
     */
    private Key findClosestKeyOnRow(Key currentKey, Row targetRow) {
        Key selectedKey = null;
        int prevDistance = -1;
        // shortest distance between keys
        int distance;
        for (Key k : targetRow) {
            if (k.isVisible() && k.isEnabled()) {
                distance = currentKey.getShortestHorizontalDistanceFromKey(k);
                if (prevDistance != -1 && distance >= prevDistance) {
                    // Getting farther, so no need to search further
                    break;
                }
                prevDistance = distance;
                selectedKey = k;
            }
        }
        return selectedKey;
    }

    /**
     * Handles changing focus between keys.
     * 
     * @param event key event that could change the focus
     */
    public void onFocusChanged(final KeyEvent event) {
        // Moves focus for one D-pad event. With a key focused, it unfocuses that key, applies the
        // direction rules, and, if focus moved while the old key was pressed, moves the press to
        // the new key. With no key focused, the event goes to the custom keypad if that holds
        // focus; otherwise focus returns to mInitialFocus. The key focused at the end is marked
        // focused again, so the old key regains its focus mark when nothing moved or another key
        // code arrived.
        Key prevKey;
        boolean pressed;
        if (mFocusedKey != null) {
            prevKey = mFocusedKey;
            pressed = mFocusedKey.isPressed();
            mFocusedKey.onFocusChanged(false);
            switch (event.getKeyCode()) {
            // Move the focus up when allowed and valid
            case KeyEvent.KEYCODE_DPAD_UP:
                if ((mCustomKeypad != null) && mCustomKeypad.hasFocus()) {
                    focusKeypad(event, null);
                } else if (getRowCount() > 1) {
                    // From the first row, up enters the custom keypad with FOCUS_DOWN when there
                    // is one. Otherwise it wraps to the last row only when wrapping is on and the
                    // event is not an auto-repeat.
                    if (mFocusedKey.getParentRow() == getRowFirst()) {
                        if (mCustomKeypad != null) {
                            focusKeypad(null, FocusDirection.FOCUS_DOWN);
                        } else {
                            if (mWrapFocus) {
                                if (event.getRepeatCount() == 0) {
                                    focusUp();
                                }
                            }
                        }
                    } else {
                        focusUp();
                    }
                } else if (mFocusedKey.getParentRow() == getRowFirst() && mCustomKeypad != null) {
                    focusKeypad(null, FocusDirection.FOCUS_DOWN);
                }
                break;
            // Move the focus down when allowed and valid
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if ((mCustomKeypad != null) && mCustomKeypad.hasFocus()) {
                    focusKeypad(event, null);
                } else if (getRowCount() > 1) {
                    // From the last row, down only acts on the first, non-repeated event. It
                    // enters the keypad with FOCUS_UP when there is one, otherwise wraps to the
                    // first row if wrapping is on.
                    if (mFocusedKey.getParentRow() == getRowLast()) {
                        if (event.getRepeatCount() == 0) {
                            if (mCustomKeypad != null) {
                                focusKeypad(null, FocusDirection.FOCUS_UP);
                            } else {
                                if (mWrapFocus) {
                                    focusDown();
                                }
                            }
                        }
                    } else {
                        focusDown();
                    }
                } else if (event.getRepeatCount() == 0
                        && (mFocusedKey.getParentRow() == getRowLast()) && mWrapFocus
                        && mCustomKeypad != null) {
                    focusKeypad(null, FocusDirection.FOCUS_UP);
                }
                break;
            // Move the focus left when allowed and valid
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if ((mCustomKeypad != null) && mCustomKeypad.hasFocus()) {
                    focusKeypad(event, null);
                } else if (mFocusedKey.getParentRow().getKeyCount() > 1) {
                    if (mFocusedKey.getParentRow().getKeyFirst() == mFocusedKey) {
                        if (mWrapFocus) {
                            if (event.getRepeatCount() == 0) {
                                focusLeft();
                            }
                        }
                    } else {
                        focusLeft();
                    }
                }
                break;
            // Move the focus right when allowed and valid
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if ((mCustomKeypad != null) && mCustomKeypad.hasFocus()) {
                    focusKeypad(event, null);
                } else if (mFocusedKey.getParentRow().getKeyCount() > 1) {
                    if (mFocusedKey.getParentRow().getKeyLast() == mFocusedKey) {
                        if (mWrapFocus) {
                            if (event.getRepeatCount() == 0) {
                                focusRight();
                            }
                        }
                    } else {
                        focusRight();
                    }
                }
                break;
            }
            // If the old key was pressed when focus moved, the press follows focus: the old key is
            // released and the new one pressed, both with the last auto-checkable key. Releasing
            // runs Key.onReleased, so a checkable old key flips its on state. If the keypad took
            // focus, only the release happens.
            if (mFocusedKey != prevKey) {
                if (pressed) {
                    prevKey.onReleased(mLastAutoCheckableKey);
                    if (mFocusedKey != null) {
                        mFocusedKey.onPressed(mLastAutoCheckableKey);
                    }
                }
            }
        } else {
            if ((mCustomKeypad != null) && mCustomKeypad.hasFocus()) {
                focusKeypad(event, null);
            } else {
                mFocusedKey = mInitialFocus;
            }
        }
        if (mFocusedKey != null) {
            mFocusedKey.onFocusChanged(true);
        }
    }

    /**
     * Works in two ways. With no event, the keypad is offered focus from directionFrom, and if it
     * accepts, no key stays focused. With an event, the keypad handles it and returns the
     * direction in which focus leaves it: FOCUS_DOWN always returns to the keys, and FOCUS_UP only
     * on a non-repeated event with wrapping on. The keypad is told it lost focus only when a key
     * actually took focus.
     */
    private void focusKeypad(final KeyEvent event, final FocusDirection directionFrom) {
        if (event == null) {
            mCustomKeypad.onFocusAcquired(directionFrom);
            if (mCustomKeypad.hasFocus()) {
                mFocusedKey = null;
            }
        } else {
            final FocusDirection direction = mCustomKeypad.onFocusChanged(event);
            if (direction == FocusDirection.FOCUS_DOWN
                    || (direction == FocusDirection.FOCUS_UP && event.getRepeatCount() == 0 && mWrapFocus)) {
                if (focusOnKeyboard(direction)) {
                    mCustomKeypad.onFocusLost(direction);
                }
            }
        }
    }

    /**
     * FOCUS_DOWN searches rows top to bottom, and FOCUS_UP bottom to top, taking the centre key of
     * the first row that has an enabled, visible key. When no row has one, it returns false and
     * leaves mFocusedKey unchanged.
     */
    private boolean focusOnKeyboard(final FocusDirection direction) {
        boolean res = false;
        Key newFocus;
        if (direction == FocusDirection.FOCUS_DOWN) {
            Row searchRow = getRowFirst();
            newFocus = null;
            while ((searchRow != null) && (newFocus == null)) {
                newFocus = searchRow.getCenterKey();
                searchRow = searchRow.getBottomRow();
            }
            if (newFocus != null) {
                mFocusedKey = newFocus;
                res = true;
            }
        } else if (direction == FocusDirection.FOCUS_UP) {
            Row searchRow = getRowLast();
            newFocus = null;
            while ((searchRow != null) && (newFocus == null)) {
                newFocus = searchRow.getCenterKey();
                searchRow = searchRow.getTopRow();
            }
            if (newFocus != null) {
                mFocusedKey = newFocus;
                res = true;
            }
        }
        return res;
    }

    private void focusLeft() {
        // Walks left along the key links, skipping null, disabled or hidden keys; past the row's
        // first key, it continues from the row's last key. The loop ends on a usable key or on
        // coming back to the focused key itself, so a row with one usable key keeps its focus.
        // Because this wrap lies inside the loop, crossing only unusable keys continues from the
        // row's end even when mWrapFocus is false.
        Key nextKey = mFocusedKey.getLeftKey();
        while (nextKey != mFocusedKey
                && (nextKey == null || !nextKey.isEnabled() || !nextKey.isVisible())) {
            if (nextKey != null) {
                nextKey = nextKey.getLeftKey();
            } else {
                nextKey = mFocusedKey.getParentRow().getKeyLast();
                if (nextKey == null) {
                    break;
                }
            }
        }
        if (nextKey != null) {
            mFocusedKey = nextKey;
        }
    }

    private void focusUp() {
        // Follows top links to the nearest row other than the focused key's row, continuing from
        // the last row after the first. It needs at least two rows, since with one row the search
        // never meets another row, which is why onFocusChanged calls it only when getRowCount() >
        // 1. The key chosen is the one closest to the current key's centre.
        Row nextRow = mFocusedKey.getParentRow();
        while (nextRow == null || nextRow == mFocusedKey.getParentRow()) {
            if (nextRow != null) {
                nextRow = nextRow.getTopRow();
            } else {
                nextRow = getRowLast();
                if (nextRow == null) {
                    break;
                }
            }
        }
        if (nextRow != null) {
            mFocusedKey = findClosestKeyOnRow(mFocusedKey, nextRow);
        }
    }

    private void focusRight() {
        // Mirror of focusLeft: walks the right links, continues from the row's first key past the
        // last key, and stops on a usable key or on returning to the focused key.
        Key nextKey = mFocusedKey.getRightKey();
        while (nextKey != mFocusedKey
                && (nextKey == null || !nextKey.isEnabled() || !nextKey.isVisible())) {
            if (nextKey != null) {
                nextKey = nextKey.getRightKey();
            } else {
                nextKey = mFocusedKey.getParentRow().getKeyFirst();
                if (nextKey == null) {
                    break;
                }
            }
        }
        if (nextKey != null) {
            mFocusedKey = nextKey;
        }
    }

    private void focusDown() {
        // Mirror of focusUp: follows bottom links and continues from the first row after the last;
        // it also needs at least two rows.
        Row nextRow = mFocusedKey.getParentRow();
        while (nextRow == null || nextRow == mFocusedKey.getParentRow()) {
            if (nextRow != null) {
                nextRow = nextRow.getBottomRow();
            } else {
                nextRow = getRowFirst();
                if (nextRow == null) {
                    break;
                }
            }
        }
        if (nextRow != null) {
            mFocusedKey = findClosestKeyOnRow(mFocusedKey, nextRow);
        }
    }

    /**
     * Handles the pressing of a key.
     * 
     * @param key key being pressed
     */
    public void onKeyPressed(final Key key) {
        // Marks the key pressed. If a different auto-checkable key was the last one released, that
        // key loses its on and activated states.
        if (key != null) {
            key.onPressed(mLastAutoCheckableKey);
        }
    }

    /**
     * Handles the releasing of a key.
     * 
     * @param key key being released
     */
    public void onKeyReleased(final Key key) {
        // The release is applied using the previous value of mLastAutoCheckableKey, before it is
        // updated, which is what lets a second consecutive release of the same auto-checkable key
        // turn it on. For example, releasing auto-checkable key K twice: the first release sees
        // null and leaves K activated, the second sees K and sets it on. Releasing any other key
        // type resets the tracking to null.
        if (key != null) {
            key.onReleased(mLastAutoCheckableKey);
            if (key.getType() == KEY_TYPE_AUTO_CHECKABLE) {
                mLastAutoCheckableKey = key;
            } else {
                mLastAutoCheckableKey = null;
            }
        }
    }

    /**
     * Handles the releasing of the "Select" button on the remote control.
     */
    public void onSelectReleased() {
        // When the custom keypad holds focus, mFocusedKey is null and onKeyReleased ignores it.
        onKeyReleased(mFocusedKey);
    }

    /**
     * Returns the label of the keyboard.
     */
    public CharSequence getLabel() {
        return mLabel;
    }

    /**
     * Sets the label of the keyboard.
     */
    public void setLabel(final CharSequence label) {
        mLabel = label;
    }
    
    public LayoutType getType() {
        return mType;
    }

    public void setType(final LayoutType type) {
        mType = type;
    }

    public Drawable getDefaultKeyBackground() {
        return mDefaultKeyBackground;
    }

    public void setDefaultKeyBackground(final Drawable defaultKeyBackground) {
        mDefaultKeyBackground = defaultKeyBackground;
    }

    public ColorStateList getDefaultKeyLabelColor() {
        return mDefaultKeyLabelColor;
    }

    public void setDefaultKeyLabelColor(final ColorStateList color) {
        mDefaultKeyLabelColor = color;
    }

    public int getDefaultKeyHorizontalGap() {
        return mDefaultKeyHorizontalGap;
    }

    public void setDefaultKeyHorizontalGap(final int defaultKeyHorizontalGap) {
        mDefaultKeyHorizontalGap = defaultKeyHorizontalGap;
    }

    public int getDefaultRowVerticalGap() {
        return mDefaultRowVerticalGap;
    }

    public void setDefaultRowVerticalGap(final int defaultRowVerticalGap) {
        mDefaultRowVerticalGap = defaultRowVerticalGap;
    }

    public int getDefaultKeyWidth() {
        return mDefaultKeyWidth;
    }

    public void setDefaultKeyWidth(final int defaultKeyWidth) {
        mDefaultKeyWidth = defaultKeyWidth;
    }

    public int getDefaultKeyHeight() {
        return mDefaultKeyHeight;
    }

    public void setDefaultKeyHeight(final int defaultKeyHeight) {
        mDefaultKeyHeight = defaultKeyHeight;
    }

    public Typeface getDefaultFontTypeface() {
        return mDefaultFontTypeface;
    }

    public void setDefaultFontTypeface(Typeface typeface) {
        this.mDefaultFontTypeface = typeface;
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    public void setDisplayWidth(final int displayWidth) {
        mDisplayWidth = displayWidth;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    public void setDisplayHeight(final int displayHeight) {
        mDisplayHeight = displayHeight;
    }

    public int getKeyboardMode() {
        return mKeyboardMode;
    }

    public void setKeyboardMode(final int keyboardMode) {
        mKeyboardMode = keyboardMode;
    }

    public boolean isWrapFocus() {
        return mWrapFocus;
    }

    public void setWrapFocus(final boolean wrapFocus) {
        mWrapFocus = wrapFocus;
    }

    public boolean isFocusOnHighlight() {
        return mFocusOnHighlight;
    }

    public void setFocusOnHighlight(final boolean focusOnHighlight) {
        mFocusOnHighlight = focusOnHighlight;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(final Drawable background) {
        mBackground = background;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public void setPaddingLeft(final int paddingLeft) {
        mPaddingLeft = paddingLeft;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public void setPaddingTop(final int paddingTop) {
        mPaddingTop = paddingTop;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public void setPaddingRight(final int paddingRight) {
        mPaddingRight = paddingRight;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public void setPaddingBottom(final int paddingBottom) {
        mPaddingBottom = paddingBottom;
    }

    public Key getFocusedKey() {
        return mFocusedKey;
    }

    public void setFocusedKey(final Key focusedKey) {
        // When no key is focused, the custom keypad is told it lost focus with FOCUS_NO_CHANGE,
        // since focus was presumably there. The argument must not be null, because it is marked
        // focused at once.
        if (mFocusedKey != null) {
            mFocusedKey.onFocusChanged(false);
        } else if (mCustomKeypad != null) {
            mCustomKeypad.onFocusLost(FocusDirection.FOCUS_NO_CHANGE);
        }
        mFocusedKey = focusedKey;
        mFocusedKey.onFocusChanged(true);
    }

    public Key getInitialFocus() {
        return mInitialFocus;
    }

    public void setInitialFocus(final Key initialFocus) {
        // Only records the key. Focus moves to it at the next setInitialFocus() pass, such as from
        // resetKeysState, or when onFocusChanged runs with no focused key and the keypad lacks
        // focus.
        this.mInitialFocus = initialFocus;
    }

    /**
     * Indicates whether the keyboard is in upper case mode or not.
     * 
     * @param shifted <code>true</code> if and only if the keyboard must return <code>true</code>
     *            upon a call to {@link #isShifted()}
     * @return <code>true</code> if the shifted state was changed and <code>false</code> otherwise
     */
    public boolean setShifted(final boolean shifted) {
        // Returning whether the state changed lets callers redraw only on a real change; setting
        // the same value twice returns false the second time.
        boolean isDifferent = false;
        if (mShifted != shifted) {
            mShifted = shifted;
            isDifferent = true;
        }
        return isDifferent;
    }

    /**
     * Returns whether the "shift" was requested/activated on the keyboard.
     * 
     * @return <code>true</code> if and only if the "shift" was requested/activated
     */
    public boolean isShifted() {
        return mShifted;
    }

    /**
     * Tries to find a key on the keyboard associated with the provided shortcut code.
     * 
     * @param shortcutKeyCode shortcut key code
     * @return the key related to the shortcut key code or <code>null</code> if none exists
     */
    public Key getKeyForShortcut(final int shortcutKeyCode) {
        // Only shortcuts listed in the XML of parsed keys were indexed; keys added later through
        // Row.addKey are not found here.
        return mShortcutKeys.get(shortcutKeyCode, null);
    }

    /**
     * Returns the key whose "key code" matches the one passed as argument.
     * 
     * @param keyCode the first "key code" that the key should use
     * 
     * @return the {@link AmazonKeyboard.Key} object which key's codes matches the given
     *         <code>keyCode</code> or <code>null</code> if one has not been found
     */
    public Key getKeyForCode(final int keyCode) {
        // Only parsed keys with exactly one output code were indexed, so keys with several codes,
        // or keys added after parsing, are not found.
        return mCodesToKeys.get(keyCode, null);
    }

    public HeaderFooter getHeader() {
        return mHeader;
    }

    public void setHeader(final HeaderFooter header) {
        this.mHeader = header;
    }

    public HeaderFooter getFooter() {
        return mFooter;
    }

    public void setFooter(final HeaderFooter footer) {
        this.mFooter = footer;
    }

    public AbstractKeypad getCustomKeypad() {
        return mCustomKeypad;
    }

    public void setCustomKeypad(final AbstractKeypad customKeypad) {
        this.mCustomKeypad = customKeypad;
    }

    /**
     * (re)initialize all keys (this resets states).
     */
    public void resetKeysState() {
        // Restores every key to enabled, visible, off, unpressed, not activated and unfocused,
        // then reapplies initial focus. Labels, mLastAutoCheckableKey and mShifted are left as
        // they are.
        for (Row r : this) {
            for (Key k : r) {
                k.resetState();
            }
        }
        setInitialFocus();
    }

    public int getInputCharCount() {
        // The header's input field takes precedence over the footer's. The result is -1 when
        // neither has one, the same value InputField holds when charCount is absent.
        int charCount = -1;
        if (mHeader != null && mHeader.mInputField != null) {
            charCount = mHeader.mInputField.mCharCount;
        } else if (mFooter != null && mFooter.mInputField != null) {
            charCount = mFooter.mInputField.mCharCount;
        }
        return charCount;
    }

    public void setParentView(final AmazonKeyboardView parentView) {
        mParentView = new WeakReference<AmazonKeyboardView>(parentView);
    }

    public AmazonKeyboardView getParentView() {
        return mParentView.get();
    }

    /**
     * Totals over the visible, non-null keys of a row: their widths, the gaps between them with
     * the last visible key's trailing gap taken off, their count, and the last visible key. For
     * example, three keys of width 100 with gap 10 each give keysWidth 300, gapsWidth 20 and width
     * 320.
     */
    private static class RowVisibleMeasures {
        Key mVisibleLastKey = null;
        int mVisibleCount = 0;
        int mVisibleGapsWidth = 0;
        int mVisibleKeysWidth = 0;
        int mVisibleWidth;

        public RowVisibleMeasures(Row row) {
            for (Key key : row) {
                if (key != null && key.isVisible()) {
                    mVisibleKeysWidth += key.getWidth();
                    mVisibleGapsWidth += key.getHorizontalGap();
                    mVisibleCount++;
                    mVisibleLastKey = key;
                }
            }
            if (mVisibleLastKey != null) {
                mVisibleGapsWidth -= mVisibleLastKey.getHorizontalGap();
            }
            mVisibleWidth = mVisibleGapsWidth + mVisibleKeysWidth;
        }

        @Override
        public String toString() {
            return "(lastKey=" + mVisibleLastKey.toString() + ", keyCount=" + mVisibleCount
                    + ", width=" + mVisibleWidth + ", keysWidth=" + mVisibleKeysWidth
                    + ", gapsWidth=" + mVisibleGapsWidth + ")";
        }
    }

    /**
     * Sizes, colors, background and typeface are stored as given and resolved in the getters. A
     * size of 0, or a null object, means the parent row's default, which in turn falls back to the
     * keyboard's. Left and right links are set by addToParentRow, not by Row.addKey.
     */
    public static class Key {
        /**
         * Fixed state sets returned by getCurrentDrawableState and passed to Drawable.setState.
         * The same arrays are shared by every key, so callers must not modify them.
         */
        private static final int[] KEY_STATE_DISABLED = new int[] {};
        private static final int[] KEY_STATE_NORMAL =
                new int[] { android.R.attr.state_enabled };
        private static final int[] KEY_STATE_PRESSED = new int[] {
                android.R.attr.state_pressed, android.R.attr.state_enabled };
        private static final int[] KEY_STATE_FOCUSED = new int[] {
                android.R.attr.state_focused, android.R.attr.state_enabled };
        private static final int[] KEY_STATE_NORMAL_ON = new int[] {
                android.R.attr.state_checkable, android.R.attr.state_checked,
                android.R.attr.state_enabled };
        private static final int[] KEY_STATE_NORMAL_OFF = new int[] {
                android.R.attr.state_checkable, android.R.attr.state_enabled };
        private static final int[] KEY_STATE_NORMAL_ACTIVATED = new int[] {
                android.R.attr.state_checkable, android.R.attr.state_activated,
                android.R.attr.state_enabled };
        private static final int[] KEY_STATE_PRESSED_ON = new int[] {
                android.R.attr.state_pressed, android.R.attr.state_checkable,
                android.R.attr.state_checked, android.R.attr.state_enabled };
        private static final int[] KEY_STATE_PRESSED_OFF = new int[] {
                android.R.attr.state_pressed, android.R.attr.state_checkable,
                android.R.attr.state_enabled };
        private static final int[] KEY_STATE_PRESSED_ACTIVATED = new int[] {
                android.R.attr.state_pressed, android.R.attr.state_checkable,
                android.R.attr.state_activated, android.R.attr.state_enabled };
        private static final int[] KEY_STATE_FOCUSED_ON = new int[] {
                android.R.attr.state_checkable, android.R.attr.state_checked,
                android.R.attr.state_focused, android.R.attr.state_enabled };
        private static final int[] KEY_STATE_FOCUSED_OFF = new int[] {
                android.R.attr.state_checkable, android.R.attr.state_focused,
                android.R.attr.state_enabled };
        private static final int[] KEY_STATE_FOCUSED_ACTIVATED = new int[] {
                android.R.attr.state_checkable, android.R.attr.state_activated,
                android.R.attr.state_focused, android.R.attr.state_enabled };
        /**
         * Separator for the comma lists in the codes and shortcuts attributes.
         */
        private static final String TEXT_CSV_DELIMITER = ",";

        protected Row mParentRow;
        protected CharSequence mLabel;
        /**
         * Label as first set, restored by resetLabel after setLabel has changed the label.
         */
        protected CharSequence mOriginalLabel;
        /**
         * Cache built on first use by getLabel from mLabel, with line breaks replaced by spaces.
         */
        protected CharSequence mSingleLineLabel;
        protected CharSequence mText;
        protected Drawable mIcon;
        protected ColorStateList mLabelColor;
        protected Drawable mBackground;
        protected ArrayList<Integer> mShortcutKeyCodes = new ArrayList<Integer>();
        protected int[] mCodes;
        protected int mWidth;
        protected int mHeight;
        protected int mHorizontalGap;
        protected int mLabelSize;
        protected int mPadding;
        protected int mType;
        protected int mLabelAlignment;
        protected int mIconAlignment;
        protected Key mLeftKey = null;
        protected Key mRightKey = null;
        protected int mPosX;
        protected int mPosY;
        protected boolean mPressed;
        protected boolean mFocused;
        /**
         * Boxed, and set only by the XML constructor or setFocusOnHighlight; it defaults to the
         * row's value there.
         */
        protected Boolean mFocusOnHighlight;
        protected boolean mOn;
        protected boolean mActivated;
        /**
         * Output code of another key, looked up through the keyboard's code table by
         * getTargetFocusKey. It is null when the attribute is absent, which keeps that case
         * distinct from a code of 0.
         */
        protected Integer mTargetFocus = null;
        protected boolean mSingleLine;
        protected boolean mAlwaysAcceptShortcut;
        protected int mIndex = -1;
        protected boolean mVisible = true;
        protected boolean mEnabled = true;
        protected Typeface mFontTypeface;

        public boolean mRepeatable;

        public Key() {
        }

        /**
         * Unset size attributes resolve to the parent row's defaults, and fractions are taken of
         * those same defaults. For example, keyWidth 50% with a row default width of 120 gives 60,
         * half the row's default key width rather than half the keyboard.
         */
        public Key(Row parentRow, Resources res, XmlResourceParser parser) {
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.Keyboard_Key);
            if (a != null) {
                TypedValue codesValue = new TypedValue();
                //keyOutputCodes
                a.getValue(R.styleable.Keyboard_Key_codes, codesValue);
                // codes may be one integer or a string. A string starting with a digit or '-' is a
                // comma list of numbers, and any other string gives one code per character.
                // Without codes, the first character of a non-empty label becomes the only code;
                // for example, label "a" gives 97.
                if (codesValue.type == TypedValue.TYPE_INT_DEC
                        || codesValue.type == TypedValue.TYPE_INT_HEX) {
                    mCodes = new int[] { codesValue.data };
                } else if (codesValue.type == TypedValue.TYPE_STRING && codesValue.string != null) {
                    mCodes = parseCSV(codesValue.string.toString());
                }

                //keyLabel
                mLabel = a.getText(R.styleable.Keyboard_Key_keyLabel);
                mOriginalLabel = mLabel;
                if ((mCodes == null) && !TextUtils.isEmpty(mLabel)) {
                    mCodes = new int[] { mLabel.charAt(0) };
                }

                mText = a.getText(R.styleable.Keyboard_Key_keyText);
                mLabelColor = a.getColorStateList(R.styleable.Keyboard_Key_keyLabelColor);
                mBackground = a.getDrawable(R.styleable.Keyboard_Key_keyBackground);
                setBoundsForImage(mBackground);
                mIcon = a.getDrawable(R.styleable.Keyboard_Key_keyIcon);
                setBoundsForImage(mIcon);
                mWidth = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyWidth,
                        parentRow.getDefaultKeyWidth(), parentRow.getDefaultKeyWidth());
                mHeight = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyHeight,
                        parentRow.getDefaultKeyHeight(), parentRow.getDefaultKeyHeight());
                mHorizontalGap = getDimensionOrFraction(a, R.styleable.Keyboard_Key_horizontalGap,
                        parentRow.getDefaultKeyHorizontalGap(),
                        parentRow.getDefaultKeyHorizontalGap());
                mLabelSize = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyLabelSize,
                        parentRow.getDefaultKeyLabelSize(), parentRow.getDefaultKeyLabelSize());
                mPadding = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyPadding,
                        parentRow.getDefaultKeyPadding(), parentRow.getDefaultKeyPadding());
                mRepeatable = a.getBoolean(R.styleable.Keyboard_Key_isRepeatable, false);
                mType = a.getInt(R.styleable.Keyboard_Key_keyType, KEY_TYPE_DEFAULT);
                mLabelAlignment = a.getInt(R.styleable.Keyboard_Key_labelAlignment, KEY_LABEL_ALIGN_CENTER);
                mIconAlignment = a.getInt(R.styleable.Keyboard_Key_iconAlignment, KEY_LABEL_ALIGN_CENTER);
                mFocused = a.getBoolean(R.styleable.Keyboard_Key_isFocused, false);
                mFocusOnHighlight = Boolean.valueOf(a.getBoolean(R.styleable.Keyboard_Key_focusOnHighlight,
                        parentRow.isFocusOnHighlight()));
                mSingleLine = a.getBoolean(R.styleable.Keyboard_Key_singleLine, false);
                mAlwaysAcceptShortcut = a.getBoolean(R.styleable.Keyboard_Key_alwaysAcceptShortcut, false);
                if (a.hasValue(R.styleable.Keyboard_Key_targetFocus)) {
                    mTargetFocus = Integer.valueOf(a.getInteger(R.styleable.Keyboard_Key_targetFocus, 0));
                }
                int fontId = a.getInteger(R.styleable.Keyboard_Key_keyFont, -1);
                if (fontId != -1) {
                    this.mFontTypeface = FontUtils.getTypeface(fontId);
                }
                String shortcutKeycodeCSV;
                // Each comma-separated entry names a KeyEvent constant, such as KEYCODE_ENTER, and
                // is resolved by reflection to its int value; the argument to getInt is ignored
                // for a static field. Entries matching no accessible field are skipped without a
                // log.
                if ((shortcutKeycodeCSV = a.getString(R.styleable.Keyboard_Key_shortcuts)) != null) {
                    String[] keyCodes = shortcutKeycodeCSV.split(TEXT_CSV_DELIMITER);
                    for (String keyCode : keyCodes) {
                        try {
                            Field keyCodeField = KeyEvent.class.getDeclaredField(keyCode.trim());
                            int keyCodeValue = keyCodeField.getInt(KeyEvent.class);
                            mShortcutKeyCodes.add(Integer.valueOf(keyCodeValue));
                        } catch (NoSuchFieldException e) {
                            // unknown key code names are ignored
                        } catch (IllegalAccessException e) {
                            // inaccessible key code fields are ignored
                        }
                    }
                }
                a.recycle();
            }
        }

        /**
         * Builds a key with only a label. Codes stay null, and until the key joins a row the size
         * getters return the raw fields, which are 0.
         */
        public Key(final CharSequence label) {
            this.mLabel = label;
            this.mOriginalLabel = label;
        }

        public Key(Row parentRow, Resources res, XmlResourceParser parser, final int x, final int y) {
            // Used by parseKeyboard, which supplies the x reached in the row and the y reached on
            // the keyboard.
            this(parentRow, res, parser);

            mPosX = x;
            mPosY = y;
        }

        @Override
        public String toString() {
            return (mLabel != null && mLabel.length() != 0) ? "\""
                    + mLabel.toString() + "\"" : "<null>";
        }

        /**
         * A value starting with a digit or '-' is split on commas into integers, and any other
         * value gives one code per character. For example, "-5,10" gives [-5, 10] and "ab" gives
         * [97, 98]. The array size counts commas, but StringTokenizer skips empty tokens, so
         * "1,,2" gives [1, 2, 0]. A token that fails to parse is logged, and 0 stays in its slot,
         * because the index is advanced before parsing.
         */
        protected int[] parseCSV(final String value) {
            int[] result = null;
            char firstChar = '\0';

            int length = value.length();
            if (length > 0) {
                firstChar = value.charAt(0);
            }
            if (firstChar == '-' || Character.isDigit(firstChar)) {
                int count = 0;
                int lastIndex = 0;
                if (length > 0) {
                    count++;
                    // Counts one more than the number of commas. The search starts at index 1,
                    // which loses nothing, because index 0 holds a digit or '-'.
                    while ((lastIndex = value.indexOf(',', lastIndex + 1)) > 0) {
                        count++;
                    }
                }
                result = new int[count];
                int index = 0;
                StringTokenizer st = new StringTokenizer(value, TEXT_CSV_DELIMITER);
                while (st.hasMoreTokens()) {
                    try {
                        result[index++] = Integer.parseInt(st.nextToken());
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, "Error parsing keycodes " + value);
                    }
                }
            } else {
                result = stringToIntArray(value);
            }

            return result;
        }

        /**
         * One code per UTF-16 char, so a character outside the Basic Multilingual Plane yields two
         * codes.
         */
        private int[] stringToIntArray(final CharSequence str) {
            int length = str.length();
            int[] result = new int[length];
            for (int i = 0; i < length; i++) {
                result[i] = str.charAt(i);
            }
            return result;
        }

        public Point getCenterPoint() {
            // The halves use integer division; for example, a width of 101 at x 0 gives centre x
            // 50, and Math.round leaves the int unchanged.
            return new Point(Math.round(mPosX + mWidth / 2), Math.round(mPosY + mHeight / 2));
        }

        public int getLeftPosition() {
            return mPosX;
        }

        public int getX() {
            return mPosX;
        }

        public void setX(final int posX) {
            this.mPosX = posX;
        }

        public int getTopPosition() {
            return mPosY;
        }

        public int getRightPosition() {
            return mPosX + mWidth;
        }

        public int getY() {
            return mPosY;
        }

        public void setY(final int posY) {
            this.mPosY = posY;
        }

        public int getBottomPosition() {
            return mPosY + mHeight;
        }

        public Rect getBounds() {
            return new Rect(mPosX, mPosY, mPosX + mWidth, mPosY + mHeight);
        }

        /**
         * Gets the codes output by the key.
         * 
         * @return an array containing the codes of the key (Unicode)
         */
        public int[] getCodes() {
            return mCodes;
        }

        public void setCodes(final int[] codes) {
            // Stores a copy, so later changes to the caller's array do not affect the key.
            this.mCodes = codes.clone();
        }

        /**
         * Gets the label of the key, which is what is displayed on the keyboard.
         * 
         * @return the label of the key, which is what is displayed on the keyboard
         */
        public CharSequence getLabel() {
            // With single line set, the label is returned with its line breaks replaced by spaces,
            // computed once and cached in mSingleLineLabel.
            CharSequence label;
            if (isSingleLine()) {
                if (mSingleLineLabel == null) {
                    mSingleLineLabel = mLabel.toString().replace("\n", " ");
                }
                label = mSingleLineLabel;
            } else {
                label = mLabel;
            }
            return label;
        }

        public void setLabel(final CharSequence label) {
            this.mLabel = label;
        }

        public ColorStateList getLabelColorList() {
            // A key color list wins; otherwise the row's default, which itself falls back to the
            // keyboard's, is used.
            return mLabelColor == null && mParentRow != null ? mParentRow
                    .getDefaultKeyLabelColor() : mLabelColor;
        }

        public void setLabelColorList(final ColorStateList color) {
            this.mLabelColor = color;
        }

        public int getLabelColor() {
            // Resolves the label color for the key's current drawable state. The result is opaque
            // black when no color list is set at any level or the list has no match for the state.
            int color = 0xFF000000;
            ColorStateList labelColor = getLabelColorList();
            if (labelColor != null) {
                color = labelColor.getColorForState(getCurrentDrawableState(), 0xFF000000);
            }
            return color;
        }

        /**
         * Gets the text of the key, which is a text that will be output as a string (not a keycode).
         * 
         * @return the text of the key as CharSequence
         */
        public CharSequence getText() {
            return mText;
        }

        public void setText(CharSequence text) {
            this.mText = text;
        }

        /**
         * Gets the background drawable for the key, which may have different state drawables based on what state the key
         * is in (normal, pressed, etc)
         * 
         * @return the background drawable for the key
         */
        public Drawable getBackground() {
            // The same default drawable serves every key that has no background of its own. Its
            // state therefore reflects whichever key asked last, so each background should be
            // drawn before another key's is fetched.
            Drawable drawable = mBackground == null && mParentRow != null ? mParentRow
                    .getDefaultKeyBackground() : mBackground;
            if (drawable != null) {
                drawable.setState(getCurrentDrawableState());
            }
            return drawable;
        }

        public void setBackground(final Drawable background) {
            this.mBackground = background;
        }

        /**
         * Gets the icon drawable for the key. These may have different state drawables based on what state the key is in
         * (normal, pressed, etc)
         * 
         * @return the icon of the key, drawable, or null if none exists.
         */
        public Drawable getIcon() {
            // The icon's state is updated to match the key on every call, so callers get a
            // drawable ready to draw.
            if (mIcon != null) {
                mIcon.setState(getCurrentDrawableState());
            }
            return mIcon;
        }

        public void setIcon(final Drawable icon) {
            this.mIcon = icon;
        }

        public int getWidth() {
            // 0 means unset and falls back to the row's default, which falls back to the
            // keyboard's. A key explicitly given width 0 therefore gets the default width. The
            // height, gap, label size and padding getters below follow the same rule.
            return mWidth == 0 && mParentRow != null ? mParentRow.getDefaultKeyWidth() : mWidth;
        }

        public void setWidth(final int width) {
            mWidth = width;
        }

        public int getHeight() {
            return mHeight == 0 && mParentRow != null ? mParentRow.getDefaultKeyHeight()
                    : mHeight;
        }

        public void setHeight(final int height) {
            mHeight = height;
        }

        public int getHorizontalGap() {
            return mHorizontalGap == 0 && mParentRow != null ? mParentRow
                    .getDefaultKeyHorizontalGap() : mHorizontalGap;
        }

        public void setHorizontalGap(final int horizontalGap) {
            mHorizontalGap = horizontalGap;
        }

        public int getLabelSize() {
            return mLabelSize == 0 && mParentRow != null ? mParentRow.getDefaultKeyLabelSize()
                    : mLabelSize;
        }

        public void setLabelSize(final int size) {
            mLabelSize = size;
        }

        public int getPadding() {
            return mPadding == 0 && mParentRow != null ? mParentRow.getDefaultKeyPadding()
                    : mPadding;
        }

        public void setPadding(final int size) {
            mPadding = size;
        }

        /**
         * Gets the type of the key (default, auto-checkable or checkable).
         * 
         * @return the type of the key
         */
        public int getType() {
            return mType;
        }

        public void setType(int t) {
            mType = t;
        }

        public int getLabelAlignment() {
            return mLabelAlignment;
        }

        public int getIconAlignment() {
            return mIconAlignment;
        }

        public void setLabelAlignment(final int alignment) {
            mLabelAlignment = alignment;
        }

        public void setIconAlignment(final int alignment) {
            mIconAlignment = alignment;
        }

        /**
         * Gets whether the key repeats itself when held down or not
         * 
         * @return whether the key repeats itself when held down or not
         */
        public boolean isRepeatable() {
            return mRepeatable;
        }

        /**
         * Sets whether the key is auto-repeated when it is held down or not.
         * 
         * @param repeatable whether the key is auto-repeated when it is held down or not
         */
        public void setRepeatable(final boolean repeatable) {
            this.mRepeatable = repeatable;
        }

        /**
         * Gets if the key is pressed or not.
         * 
         * @return <code>true</code> if and only if the key is pressed
         */
        public boolean isPressed() {
            return mPressed;
        }

        public void setPressed(final boolean pressed) {
            mPressed = pressed;
        }

        public boolean isFocused() {
            return mFocused;
        }

        public void setFocused(final boolean focused) {
            mFocused = focused;
        }

        public boolean isFocusOnHighlight() {
            return mFocusOnHighlight;
        }

        public void setFocusOnHighlight(final boolean focusOnHighlight) {
            mFocusOnHighlight = focusOnHighlight;
        }

        public boolean isOn() {
            return mOn;
        }

        public void setOn(final boolean on) {
            mOn = on;
        }

        public boolean isActivated() {
            return mActivated;
        }

        public void setActivated(final boolean on) {
            mActivated = on;
        }

        public Row getParentRow() {
            return mParentRow;
        }

        public void setParentRow(final Row parentRow) {
            mParentRow = parentRow;
        }

        public void addToParentRow(final Row parentRow) {
            // Links the key after the row's current last key before appending it, so left and
            // right links follow insertion order. Row.removeKey does not undo these links.
            mLeftKey = parentRow.getKeyLast();
            if (mLeftKey != null) {
                mLeftKey.mRightKey = this;
            }
            parentRow.addKey(this);
        }

        public boolean isVisible() {
            return mVisible;
        }

        public void setVisible(final boolean visible) {
            mVisible = visible;
        }

        public int getIndex() {
            return mIndex;
        }

        public void setIndex(final int index) {
            this.mIndex = index;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public void setEnabled(final boolean enabled) {
            mEnabled = enabled;
        }

        public Typeface getFontTypeface() {
            return mFontTypeface == null && mParentRow != null ? mParentRow
                    .getDefaultFontTypeface() : mFontTypeface;
        }

        public void setFontTypeface(final Typeface typeface) {
            mFontTypeface = typeface;
        }

        public int getShortestHorizontalDistanceFromKey(final Key otherKey) {
            // Distance from this key's centre x to the nearer vertical edge of the other key. A
            // key whose span contains the centre is not scored 0; for example, centre 150 against
            // a key spanning 100-300 gives 50.
            Point myCenter = getCenterPoint();
            int leftDist = Math.abs(otherKey.getLeftPosition() - myCenter.x);
            int rightDist = Math.abs(otherKey.getRightPosition() - myCenter.x);
            return Math.min(leftDist, rightDist);
        }

        void onPressed(Key lastAutoCheckableKey) {
            // Pressing a key clears the on and activated states of a different auto-checkable key
            // released last, so only one auto-checkable key shows a state at a time.
            mPressed = true;
            if (lastAutoCheckableKey != null && lastAutoCheckableKey != this
                    && lastAutoCheckableKey.getType() == KEY_TYPE_AUTO_CHECKABLE) {
                lastAutoCheckableKey.mOn = false;
                lastAutoCheckableKey.mActivated = false;
            }
        }

        void onReleased(Key lastAutoCheckableKey) {
            // A checkable key flips on at every release. An auto-checkable key turns on, and stops
            // being activated, when it was also the last key released; otherwise it becomes
            // activated and off. For example, one release of auto-checkable key K leaves it
            // activated, and a second consecutive release turns it on.
            mPressed = false;
            if (mType == KEY_TYPE_CHECKABLE) {
                mOn = !mOn;
            } else if (mType == KEY_TYPE_AUTO_CHECKABLE) {
                if (lastAutoCheckableKey == this) {
                    mOn = true;
                    mActivated = false;
                } else {
                    mOn = false;
                    mActivated = true;
                }
            }
        }

        public void onFocusChanged(final boolean focused) {
            mFocused = focused;
        }

        public void resetState() {
            // Only state flags are reset; labels, sizes, codes and the left and right links stay.
            mEnabled = true;
            mVisible = true;
            mOn = false;
            mPressed = false;
            mActivated = false;
            mFocused = false;
        }

        public void resetLabel() {
            // A key parsed without a label has no original label, so it keeps whatever label it
            // was given later.
            if (mOriginalLabel != null) {
                mLabel = mOriginalLabel;
            }
        }

        /**
         * Returns the drawable state for the key, based on all the states and properties of the key.
         * 
         * @return the drawable state of the key.
         */
        public int[] getCurrentDrawableState() {
            // A disabled key gets the empty state set, whatever else holds. An enabled key that is
            // on uses the checked sets. Otherwise a plain key, or an auto-checkable key that is
            // activated, uses the plain or activated sets, while a checkable key, or an
            // auto-checkable key that is not activated, uses the checkable-but-unchecked sets.
            // Within each group, pressed outranks focused.
            int[] states = KEY_STATE_DISABLED;
            if (mEnabled) {
                if (mOn) {
                    if (mPressed) {
                        states = KEY_STATE_PRESSED_ON;
                    } else if (mFocused) {
                        states = KEY_STATE_FOCUSED_ON;
                    } else {
                        states = KEY_STATE_NORMAL_ON;
                    }
                } else if (mType != KEY_TYPE_CHECKABLE
                        && (mType != KEY_TYPE_AUTO_CHECKABLE || mActivated)) {
                    if (mType == KEY_TYPE_AUTO_CHECKABLE) {
                        if (mPressed) {
                            states = KEY_STATE_PRESSED_ACTIVATED;
                        } else if (mFocused) {
                            states = KEY_STATE_FOCUSED_ACTIVATED;
                        } else {
                            states = KEY_STATE_NORMAL_ACTIVATED;
                        }
                    } else {
                        if (mPressed) {
                            states = KEY_STATE_PRESSED;
                        } else if (mFocused) {
                            states = KEY_STATE_FOCUSED;
                        } else {
                            states = KEY_STATE_NORMAL;
                        }
                    }
                } else {
                    if (mPressed) {
                        states = KEY_STATE_PRESSED_OFF;
                    } else if (mFocused) {
                        states = KEY_STATE_FOCUSED_OFF;
                    } else {
                        states = KEY_STATE_NORMAL_OFF;
                    }
                }
            }
            return states;
        }

        public Key getLeftKey() {
            return mLeftKey;
        }

        public Key getRightKey() {
            return mRightKey;
        }

        public boolean isSingleLine() {
            return mSingleLine;
        }

        public void setSingleLine(final boolean singleLine) {
            mSingleLine = singleLine;
        }

        public boolean isAlwaysAcceptShortcut() {
            return mAlwaysAcceptShortcut;
        }

        public void setAlwaysAcceptShortcut(boolean alwaysAcceptShortcut) {
            this.mAlwaysAcceptShortcut = alwaysAcceptShortcut;
        }

        public Integer getTargetFocus() {
            return mTargetFocus;
        }

        public void setTargetFocus(final Integer targetFocus) {
            mTargetFocus = targetFocus;
        }

        public Key getTargetFocusKey() {
            // Returns null when the key names no target, is not in a row, its row is not in a
            // keyboard, or no indexed key has that code.
            Key key = null;
            if (mTargetFocus != null && mParentRow != null && mParentRow.mParentKeyboard != null) {
                key = mParentRow.mParentKeyboard.getKeyForCode(mTargetFocus.intValue());
            }
            return key;
        }
    }

    /**
     * A row of keys. Used by {@link AmazonKeyboard}.
     */
    public static class Row implements Iterable<Key> {
        /**
         * Set before the row appends itself, which lets every default getter below fall back to
         * the keyboard's values.
         */
        protected AmazonKeyboard mParentKeyboard;
        protected ArrayList<Key> mKeys = new ArrayList<Key>();
        protected Row mTopRow = null;
        protected Row mBottomRow = null;
        /**
         * Defaults to ANCHORED, so a row without a rowAlignment attribute keeps its parsed key
         * positions in requestLayout.
         */
        protected int mFillingAlignmentFlags = AmazonKeyboard.ROW_ALIGNMENT_ANCHORED;
        protected int mKeyboardMode;
        protected int mWidth;
        protected int mHeight;
        protected int mDefaultKeyWidth;
        protected int mDefaultKeyHeight;
        protected int mDefaultKeyHorizontalGap;
        protected int mDefaultKeyLabelSize;
        protected int mDefaultVerticalGap;
        protected int mDefaultKeyPadding;
        protected boolean mFocusOnHighlight;
        protected Drawable mDefaultKeyBackground;
        protected ColorStateList mDefaultKeyLabelColor;
        protected Typeface mDefaultFontTypeface;

        public Row(final AmazonKeyboard parent) {
            // Links itself below the keyboard's current last row, then appends itself. The top and
            // bottom chain therefore follows the order in which rows are constructed.
            setParentKeyboard(parent);
            setTopRow(parent.getRowLast());
            if (mTopRow != null) {
                mTopRow.setBottomRow(this);
            }
            parent.addRow(this);
        }

        public Row(final AmazonKeyboard parent, Resources res, XmlResourceParser parser) {
            // Row defaults come from the Row element and fall back to the keyboard's defaults;
            // fractions are of those keyboard defaults. For example, keyWidth 50% with a keyboard
            // default of 100 gives 50. keyBackground, keyLabelColor and keyFont get no fallback
            // here, since their getters fall back at read time.
            this(parent);

            TypedArray a = null;

            //Reading keyboard mode from Row node
            a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
            if (a != null) {
                // 0 when absent, in which case getKeyboardMode reports the keyboard's own mode.
                mKeyboardMode = a.getResourceId(R.styleable.Keyboard_keyboardMode, 0);
                a.recycle();
            }

            //Reading key attributes from Key fields
            a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Key);
            if (a != null) {
                // Get the default keyboard attributes from parent while row node was parsed
                mDefaultKeyWidth = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyWidth,
                        parent.mDefaultKeyWidth, parent.mDefaultKeyWidth);
                mDefaultKeyHeight = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyHeight,
                        parent.mDefaultKeyHeight, parent.mDefaultKeyHeight);
                mDefaultKeyHorizontalGap = getDimensionOrFraction(a, R.styleable.Keyboard_Key_horizontalGap,
                        parent.mDefaultKeyHorizontalGap, parent.mDefaultKeyHorizontalGap);
                mDefaultKeyLabelSize = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyLabelSize,
                        parent.mDefaultKeyLabelSize, parent.mDefaultKeyLabelSize);
                mDefaultKeyPadding = getDimensionOrFraction(a, R.styleable.Keyboard_Key_keyPadding,
                        parent.mDefaultKeyPadding, parent.mDefaultKeyPadding);
                mFocusOnHighlight = a.getBoolean(R.styleable.Keyboard_Key_focusOnHighlight, parent.isFocusOnHighlight());
                mDefaultKeyBackground = a.getDrawable(R.styleable.Keyboard_Key_keyBackground);
                mDefaultKeyLabelColor = a.getColorStateList(R.styleable.Keyboard_Key_keyLabelColor);
                int fontId = a.getInteger(R.styleable.Keyboard_Key_keyFont, -1);
                if (fontId != -1) {
                    mDefaultFontTypeface = FontUtils.getTypeface(fontId);
                }
                setBoundsForImage(mDefaultKeyBackground);
                a.recycle();
            }

            //Reading key attributes from Row node
            a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Row);
            if (a != null) {
                mFillingAlignmentFlags = a.getInt(R.styleable.Keyboard_Row_rowAlignment, AmazonKeyboard.ROW_ALIGNMENT_ANCHORED);
                mDefaultVerticalGap = getDimensionOrFraction(a, R.styleable.Keyboard_Row_verticalGap,
                        parent.mDefaultRowVerticalGap, parent.mDefaultRowVerticalGap);
                a.recycle();
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            builder.append('[');
            if (isEmpty()) {
                builder.append("<Empty Row>");
            } else {
                for (Key k : this) {
                    if (!first) {
                        builder.append(',');
                    } else {
                        first = false;
                    }
                    builder.append(k.toString());
                }
            }
            builder.append(']');
            return builder.toString();
        }

        @Override
        public Iterator<Key> iterator() {
            return mKeys.iterator();
        }

        public void addKey(final Key key) {
            Row other = key.getParentRow();
            if (other != null) {
                other.removeKey(key);
            }
            mKeys.add(key);
            key.setParentRow(this);
        }

        public void removeKey(final Key key) {
            mKeys.remove(key);
            key.setParentRow(null);
        }

        public int getKeyCount() {
            return mKeys.size();
        }

        public boolean isEmpty() {
            return mKeys.isEmpty();
        }

        public Key getKeyFirst() {
            return mKeys.isEmpty() ? null : mKeys.get(0);
        }

        public Key getKeyLast() {
            return mKeys.isEmpty() ? null : mKeys.get(mKeys.size() - 1);
        }

        /**
         * Starts at index count/2 and probes outward, alternately to the left then to the right;
         * for 5 keys the order is 2, 1, 3, 0, 4, and for 4 keys it is 2, 1, 3, 0. It returns the
         * first non-null, enabled, visible key, or null.
         */
        public Key getCenterKey() {
            Key center = null;
            int keysCount = mKeys.size();
            if (keysCount > 0) {
                int keyPos = keysCount / 2;
                // search outwards from the center, alternating sides
                for (int i = 0; i < keysCount;) {
                    Key k = mKeys.get(keyPos);
                    if (k != null && k.isEnabled() && k.isVisible()) {
                        center = k;
                        break;
                    }
                    keyPos += (++i) * (i % 2 == 0 ? 1 : -1);
                }
            }
            return center;
        }

        public Key getKeyAt(int pos) {
            // Returns null rather than throwing for any position outside the list.
            return (!mKeys.isEmpty() && pos >= 0 && pos < mKeys.size()) ? mKeys.get(pos) : null;
        }

        public int getKeyboardMode() {
            // 0 means the row names no mode of its own and takes the keyboard's.
            return mKeyboardMode == 0 && mParentKeyboard != null ? mParentKeyboard.mKeyboardMode
                    : mKeyboardMode;
        }

        public void setKeyboardMode(final int keyboardMode) {
            mKeyboardMode = keyboardMode;
        }

        public Drawable getDefaultKeyBackground() {
            return mDefaultKeyBackground == null && mParentKeyboard != null ? mParentKeyboard.mDefaultKeyBackground
                    : mDefaultKeyBackground;
        }

        public void setDefaultKeyBackground(final Drawable defaultKeyBackground) {
            this.mDefaultKeyBackground = defaultKeyBackground;
        }

        public int getDefaultKeyWidth() {
            return mDefaultKeyWidth == 0 && mParentKeyboard != null ? mParentKeyboard.mDefaultKeyWidth
                    : mDefaultKeyWidth;
        }

        public void setDefaultKeyWidth(final int defaultKeyWidth) {
            mDefaultKeyWidth = defaultKeyWidth;
        }

        public int getDefaultKeyHeight() {
            return mDefaultKeyHeight == 0 && mParentKeyboard != null ? mParentKeyboard.mDefaultKeyHeight
                    : mDefaultKeyHeight;
        }

        public void setDefaultKeyHeight(final int defaultKeyHeight) {
            mDefaultKeyHeight = defaultKeyHeight;
        }

        public int getWidth() {
            return mWidth;
        }

        public void setWidth(final int width) {
            mWidth = width;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setHeight(final int height) {
            mHeight = height;
        }

        public int getDefaultKeyHorizontalGap() {
            return mDefaultKeyHorizontalGap == 0 && mParentKeyboard != null ? mParentKeyboard.mDefaultKeyHorizontalGap
                    : mDefaultKeyHorizontalGap;
        }

        public void setDefaultKeyHorizontalGap(final int defaultKeyHorizontalGap) {
            mDefaultKeyHorizontalGap = defaultKeyHorizontalGap;
        }

        public int getDefaultVerticalGap() {
            // 0 means unset and takes the keyboard's default row gap; parseKeyboard adds this
            // value between a row and the next kept row.
            return mDefaultVerticalGap == 0 && mParentKeyboard != null ? mParentKeyboard.mDefaultRowVerticalGap
                    : mDefaultVerticalGap;
        }

        public void setDefaultVerticalGap(final int defaultVerticalGap) {
            this.mDefaultVerticalGap = defaultVerticalGap;
        }

        public int getDefaultKeyLabelSize() {
            return mDefaultKeyLabelSize == 0 && mParentKeyboard != null ? mParentKeyboard.mDefaultKeyLabelSize
                    : mDefaultKeyLabelSize;
        }

        public void setDefaultKeyLabelSize(final int defaultKeyLabelSize) {
            mDefaultKeyLabelSize = defaultKeyLabelSize;
        }

        public ColorStateList getDefaultKeyLabelColor() {
            return mDefaultKeyLabelColor == null && mParentKeyboard != null ? mParentKeyboard.mDefaultKeyLabelColor
                    : mDefaultKeyLabelColor;
        }

        public void setDefaultKeyLabelColor(final ColorStateList color) {
            mDefaultKeyLabelColor = color;
        }

        public int getDefaultKeyPadding() {
            return mDefaultKeyPadding == 0 && mParentKeyboard != null ? mParentKeyboard.mDefaultKeyPadding
                    : mDefaultKeyPadding;
        }

        public Typeface getDefaultFontTypeface() {
            return mDefaultFontTypeface == null && mParentKeyboard != null ? mParentKeyboard.mDefaultFontTypeface
                    : mDefaultFontTypeface;
        }

        public void setDefaultFontTypeface(final Typeface typeface) {
            mDefaultFontTypeface = typeface;
        }

        public boolean isFocusOnHighlight() {
            // No fallback at read time: the constructor already took the keyboard's value as the
            // attribute default.
            return mFocusOnHighlight;
        }

        public void setFocusOnHighlight(final boolean focusOnHighlight) {
            mFocusOnHighlight = focusOnHighlight;
        }

        public Row getTopRow() {
            return mTopRow;
        }

        void setTopRow(final Row topRow) {
            // Package-private, because the links are kept by Row's constructor and by
            // parseKeyboard when it drops a row.
            mTopRow = topRow;
        }

        public Row getBottomRow() {
            return mBottomRow;
        }

        void setBottomRow(final Row bottomRow) {
            mBottomRow = bottomRow;
        }

        public int getFillingAlignmentFlags() {
            return mFillingAlignmentFlags;
        }

        public void setFillingAlignmentFlags(final int fillingAlignmentFlags) {
            this.mFillingAlignmentFlags = fillingAlignmentFlags;
        }

        public AmazonKeyboard getParentKeyboard() {
            return mParentKeyboard;
        }

        public void setParentKeyboard(final AmazonKeyboard parent) {
            this.mParentKeyboard = parent;
        }
    }

    /**
     * One text element of a header or footer. -1 marks unset padding, which the getters replace
     * with the area's default padding; a null typeface or color likewise falls back to the area.
     * The drawing state (normal, empty or error) comes from the parent area, not from the element.
     */
    public static class HeaderFooterElement {
        protected HeaderFooter mParentArea;
        protected int mHeight;
        protected int mWidth;
        protected Rect mPadding;
        protected Typeface mTypeface;
        protected ColorStateList mTextColor;
        protected Drawable mBackground;
        protected SimpleAlignment mTextAlignment;
        protected SimpleAlignment mElementAlignment;
        protected int mTextSize;
        protected int mSpacing;

        public HeaderFooterElement(final HeaderFooter parent) {
            mParentArea = parent;
            mPadding = new Rect();
            mTypeface = null;
            mTextColor = null;
            mTextAlignment = null;
            // -1 marks the text size and height as unset; width and spacing stay 0 unless read
            // from XML.
            mTextSize = -1;
            mHeight = -1;
        }

        /**
         * Text size fractions are of the area's default text size. Height, width and spacing
         * fractions are of the keyboard's display size measured so far. Both alignments default to
         * the area's default text alignment, and their integer values are used as SimpleAlignment
         * ordinals.
         */
        public HeaderFooterElement(final HeaderFooter parent, Resources res, XmlResourceParser parser) {
            this(parent);
            TypedArray a = null;

            if (res != null && parser != null) {
                a = res.obtainAttributes(Xml.asAttributeSet(parser),
                        R.styleable.Keyboard_HeaderFooter);
                if (a != null) {
                    /* Get attributes */
                    mBackground = a.getDrawable(R.styleable.Keyboard_HeaderFooter_elementBackground);
                    mTextSize = getDimensionOrFraction(a, R.styleable.Keyboard_HeaderFooter_textSize,
                            parent.getDefaultTextSize(), parent.getDefaultTextSize());
                    mTextAlignment = SimpleAlignment.values()[a.getInteger(R.styleable.Keyboard_HeaderFooter_textAlignment, parent
                                    .getDefaultTextAlignment().ordinal())];
                    
                    mElementAlignment = SimpleAlignment.values()[a.getInteger(R.styleable.Keyboard_HeaderFooter_elementAlignment, parent
                                    .getDefaultTextAlignment().ordinal())];
                  
                    mHeight = getDimensionOrFraction(a, R.styleable.Keyboard_HeaderFooter_elementHeight,
                            parent.mParentKeyboard.getDisplayHeight(), -1);
                    mWidth = getDimensionOrFraction(a, R.styleable.Keyboard_HeaderFooter_elementWidth,
                            parent.mParentKeyboard.getDisplayWidth(), -1);
                    mSpacing = getDimensionOrFraction(a, R.styleable.Keyboard_HeaderFooter_elementSpacing,
                            parent.mParentKeyboard.getDisplayWidth(), 0);
                    int fontId = a.getInteger(R.styleable.Keyboard_HeaderFooter_elementFont, -1);
                    if (fontId != -1) {
                        mTypeface = FontUtils.getTypeface(fontId);
                    }
                    if (a.hasValue(R.styleable.Keyboard_HeaderFooter_textColor)) {
                        mTextColor = a.getColorStateList(R.styleable.Keyboard_HeaderFooter_textColor);
                    }
                    a.recycle();
                }

                a = res.obtainAttributes(Xml.asAttributeSet(parser),
                        R.styleable.Keyboard);
                if (a != null) {
                    /* Get attributes */
                    mPadding
                            .top = mPadding.left = mPadding.bottom = mPadding.right = getDimensionOrFraction(
                            a, 4, parent.mParentKeyboard.getDisplayWidth(), -1);
                    // Each side attribute that is present overrides the value given to all four
                    // sides just above. An absent one keeps that value, and when that is -1 too,
                    // the side defers to the area's default padding.
                    if (a.hasValue(R.styleable.Keyboard_keyboardHorizontalLeftMargin)) {
                        mPadding.left = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardHorizontalLeftMargin,
                                parent.mParentKeyboard.getDisplayWidth(), -1);
                    }
                    if (a.hasValue(R.styleable.Keyboard_keyboardVerticalTopMargin)) {
                        mPadding.top = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardVerticalTopMargin,
                                parent.mParentKeyboard.getDisplayHeight(), -1);
                    }
                    if (a.hasValue(R.styleable.Keyboard_keyboardHorizontalRightMargin)) {
                        mPadding.right = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardHorizontalRightMargin,
                                parent.mParentKeyboard.getDisplayWidth(), -1);
                    }
                    if (a.hasValue(R.styleable.Keyboard_keyboardVerticalBottomMargin)) {
                        mPadding.bottom = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardVerticalBottomMargin,
                                parent.mParentKeyboard.getDisplayHeight(), -1);
                    }
                    a.recycle();
                }
            }
        }

        public HeaderFooter getParent() {
            return mParentArea;
        }

        public int getPaddingLeft() {
            // -1 means unset and gives the area's default; the other three padding getters work
            // the same way.
            return mPadding.left == -1 && mParentArea != null ? mParentArea
                    .getDefaultPaddingLeft() : mPadding.left;
        }

        public void setPaddingLeft(final int padding) {
            this.mPadding.left = padding;
        }

        public int getPaddingTop() {
            return mPadding.top == -1 && mParentArea != null ? mParentArea
                    .getDefaultPaddingTop() : mPadding.top;
        }

        public void setPaddingTop(final int padding) {
            this.mPadding.top = padding;
        }

        public int getPaddingRight() {
            return mPadding.right == -1 && mParentArea != null ? mParentArea
                    .getDefaultPaddingRight() : mPadding.right;
        }

        public void setPaddingRight(final int padding) {
            this.mPadding.right = padding;
        }

        public int getPaddingBottom() {
            return mPadding.bottom == -1 && mParentArea != null ? mParentArea
                    .getDefaultPaddingBottom() : mPadding.bottom;
        }

        public void setPaddingBottom(final int padding) {
            this.mPadding.bottom = padding;
        }

        public Typeface getTypeface() {
            return mTypeface == null && mParentArea != null ? mParentArea
                    .getDefaultTypeface() : mTypeface;
        }

        public void setTypeface(final Typeface typeface) {
            this.mTypeface = typeface;
        }

        public ColorStateList getTextColorStateList() {
            return mTextColor == null && mParentArea != null ? mParentArea
                    .getDefaultTextColor() : mTextColor;
        }

        public int getTextColor() {
            // Picks the color for the area's current state, with error taking precedence over
            // empty; opaque black when there is no color list or no match.
            int color = 0xFF000000;
            ColorStateList labelColor = getTextColorStateList();
            if (labelColor != null) {
                color = labelColor.getColorForState(mParentArea.getElementState(),
                        0xFF000000);
            }
            return color;
        }

        public void setTextColorStateList(final ColorStateList textColor) {
            this.mTextColor = textColor;
        }

        public Drawable getBackground() {
            // The drawable's state follows the parent area, so the background shows the area's
            // error or empty state.
            if (mBackground != null && mParentArea != null) {
                mBackground.setState(mParentArea.getElementState());
            }
            return mBackground;
        }

        public void setBackground(final Drawable background) {
            this.mBackground = background;
        }

        public SimpleAlignment getTextAlignment() {
            return mTextAlignment;
        }

        public Layout.Alignment getTextLayoutAlignment() {
            // RIGHT maps to ALIGN_OPPOSITE and CENTER to ALIGN_CENTER; LEFT and any other value
            // map to ALIGN_NORMAL.
            Layout.Alignment alignment;
            switch (mTextAlignment) {
                case CENTER:
                    alignment = Layout.Alignment.ALIGN_CENTER;
                    break;
                case RIGHT:
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                default:
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
            }
            return alignment;
        }

        public android.graphics.Paint.Align getTextPaintAlignment() {
            android.graphics.Paint.Align align;
            switch (mTextAlignment) {
                case CENTER:
                    align = Paint.Align.CENTER;
                    break;
                case RIGHT:
                    align = Paint.Align.RIGHT;
                    break;
                default:
                    align = Paint.Align.LEFT;
                    break;
            }
            return align;
        }

        public void setTextAlignment(final SimpleAlignment textAlignment) {
            this.mTextAlignment = textAlignment;
        }

        public SimpleAlignment getElementAlignment() {
          return mElementAlignment;
        }
        
        public void setElementAlignment(SimpleAlignment elementAlignment) {
          this.mElementAlignment = elementAlignment;
        }
        
        public int getTextSize() {
            return mTextSize;
        }

        public void setTextSize(final int textSize) {
            this.mTextSize = textSize;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setHeight(final int height) {
            this.mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public void setWidth(final int width) {
            this.mWidth = width;
        }

        public int getSpacing() {
            return mSpacing;
        }

        public void setSpacing(final int spacing) {
            this.mSpacing = spacing;
        }
    }

    /**
     * Holds the optional label, description and input field of a header or footer area. Elements
     * register themselves through the setters, which keep mOrderedElements in the order elements
     * were last set, so iteration follows that order and replacing an element moves the new one to
     * the end.
     */
    public static class HeaderFooter implements Iterable<HeaderFooterElement> {
        /**
         * State sets handed to element colors and backgrounds through getElementState, where error
         * outranks empty.
         */
        private static final int[] ELEMENT_STATE_NORMAL = new int[] {};
        private static final int[] ELEMENT_STATE_EMPTY = new int[] { R.attr.state_empty };
        private static final int[] ELEMENT_STATE_ERROR = new int[] { R.attr.state_error };
        protected final ArrayList<HeaderFooterElement> mOrderedElements =
                new ArrayList<HeaderFooterElement>();
        protected AmazonKeyboard mParentKeyboard;
        protected Label mLabel;
        protected InputField mInputField;
        protected Description mDescription;
        protected Rect mDefaultPadding;
        protected Typeface mDefaultTypeface;
        protected int mDefaultTextSize;
        protected ColorStateList mDefaultTextColor;
        protected int mWidth;
        protected ColorStateList mFormCurrentColor;
        protected ColorStateList mFormCountColor;
        protected SimpleAlignment mDefaultTextAlignment;
        protected boolean mOutsideKeyboard;
        protected boolean mError;
        protected boolean mEmpty;

        public HeaderFooter(final AmazonKeyboard parent) {
            mParentKeyboard = parent;
            mDefaultPadding = new Rect();
            mError = false;
            mEmpty = false;
        }

        public int[] getElementState() {
            return mError ? ELEMENT_STATE_ERROR : mEmpty ? ELEMENT_STATE_EMPTY
                    : ELEMENT_STATE_NORMAL;
        }

        public HeaderFooter(final AmazonKeyboard parent, Resources res,
                XmlResourceParser parser) {
            this(parent);
            TypedArray a = null;

            //Reading attributes from HeaderFooter node
            a = res.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.Keyboard_HeaderFooter);
            if (a != null) {
                /* Get attributes */
                
                int fontId = a.getInteger(R.styleable.Keyboard_HeaderFooter_elementFont, -1);
                if (fontId != -1) {
                    mDefaultTypeface = FontUtils.getTypeface(fontId);
                }
                mDefaultTextSize = getDimensionOrFraction(a, R.styleable.Keyboard_HeaderFooter_textSize,
                        parent.mDisplayWidth, DEFAULT_TEXT_SIZE);
                mDefaultTextColor = a.getColorStateList(R.styleable.Keyboard_HeaderFooter_textColor);
                mFormCountColor = a.getColorStateList(R.styleable.Keyboard_HeaderFooter_formCountColor);
                mFormCurrentColor = a.getColorStateList(R.styleable.Keyboard_HeaderFooter_formCurrentColor);
                // The integer is used as a SimpleAlignment ordinal, and LEFT is the default when
                // it is absent.
                mDefaultTextAlignment = SimpleAlignment.values()[a.getInteger(R.styleable.Keyboard_HeaderFooter_textAlignment,
                        SimpleAlignment.LEFT.ordinal())];
                mOutsideKeyboard = a.getBoolean(R.styleable.Keyboard_HeaderFooter_outsideKeyboard, false);
                mWidth = getDimensionOrFraction(a, R.styleable.Keyboard_HeaderFooter_elementWidth,
                        parent.getDisplayWidth(), 0);
                a.recycle();
            }

            //Reading default padding from Keyboard node
            a = res.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.Keyboard);
            if (a != null) {
                /* Get default padding */
                this.mDefaultPadding.top = this.mDefaultPadding.left = this.mDefaultPadding.bottom =
                        this.mDefaultPadding.right = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardHorizontalMargin, parent
                            .getDisplayWidth(), 0);
                this.mDefaultPadding.left = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardHorizontalLeftMargin,
                        parent.getDisplayWidth(), this.mDefaultPadding.left);
                this.mDefaultPadding.top = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardVerticalTopMargin,
                        parent.getDisplayHeight(), this.mDefaultPadding.top);
                this.mDefaultPadding.right = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardHorizontalRightMargin,
                        parent.getDisplayWidth(), this.mDefaultPadding.right);
                this.mDefaultPadding.bottom = getDimensionOrFraction(a, R.styleable.Keyboard_keyboardVerticalBottomMargin,
                        parent.getDisplayHeight(), this.mDefaultPadding.bottom);
                a.recycle();
            }
        }

        public Typeface getDefaultTypeface() {
            return mDefaultTypeface;
        }

        public void setDefaultTypeface(final Typeface defaultTypeface) {
            this.mDefaultTypeface = defaultTypeface;
        }

        public int getDefaultTextSize() {
            return mDefaultTextSize;
        }

        public void setDefaultTextSize(final int defaultTextSize) {
            this.mDefaultTextSize = defaultTextSize;
        }

        public ColorStateList getDefaultTextColor() {
            return mDefaultTextColor;
        }

        public void setDefaultTextColor(final ColorStateList defaultTextColor) {
            mDefaultTextColor = defaultTextColor;
        }

        public int getFormCurrentColor() {
            // Uses the list's default color, ignoring state, and opaque black when no list is set;
            // getFormCountColor below works the same way.
            return mFormCurrentColor != null ? mFormCurrentColor
                    .getDefaultColor() : 0xFF000000;
        }

        public void setFormCurrentColor(final ColorStateList formCurrentColor) {
            mFormCurrentColor = formCurrentColor;
        }

        public int getFormCountColor() {
            return mFormCountColor != null ? mFormCountColor.getDefaultColor()
                    : 0xFF000000;
        }

        public void setFormCountColor(final ColorStateList formCountColor) {
            mFormCountColor = formCountColor;
        }

        public int getDefaultPaddingLeft() {
            return this.mDefaultPadding.left;
        }

        public void setDefaultPaddingLeft(final int value) {
            this.mDefaultPadding.left = value;
        }

        public int getDefaultPaddingTop() {
            return this.mDefaultPadding.top;
        }

        public void setDefaultPaddingTop(final int value) {
            this.mDefaultPadding.top = value;
        }

        public int getDefaultPaddingRight() {
            return this.mDefaultPadding.right;
        }

        public void setDefaultPaddingRight(final int value) {
            this.mDefaultPadding.right = value;
        }

        public int getDefaultPaddingBottom() {
            return this.mDefaultPadding.bottom;
        }

        public void setDefaultPaddingBottom(final int value) {
            this.mDefaultPadding.bottom = value;
        }

        public SimpleAlignment getDefaultTextAlignment() {
            return mDefaultTextAlignment;
        }

        public void setDefaultTextAlignment(
                final SimpleAlignment alignment) {
            mDefaultTextAlignment = alignment;
        }

        public boolean isOutsideKeyboard() {
            return mOutsideKeyboard;
        }

        public void setOutsideKeyboard(final boolean outsideKeyboard) {
            mOutsideKeyboard = outsideKeyboard;
        }

        public int getWidth() {
            return mWidth;
        }

        public void setWidth(final int value) {
            this.mWidth = value;
        }

        public Description getDescription() {
            return mDescription;
        }

        public void setDescription(final Description description) {
            // Removing the old element before adding the new one keeps a single entry per role;
            // the new element goes to the end of the order.
            mOrderedElements.remove(mDescription);
            this.mDescription = description;
            mOrderedElements.add(mDescription);
        }

        public Label getLabel() {
            return mLabel;
        }

        public void setLabel(final Label label) {
            mOrderedElements.remove(mLabel);
            this.mLabel = label;
            mOrderedElements.add(mLabel);
        }

        public InputField getInputField() {
            return mInputField;
        }

        public void setInputField(final InputField inputField) {
            mOrderedElements.remove(mInputField);
            this.mInputField = inputField;
            mOrderedElements.add(mInputField);
        }

        public boolean isError() {
            return mError;
        }

        public void setError(final boolean error) {
            this.mError = error;
        }

        public boolean isEmpty() {
            return mEmpty;
        }

        public void setEmpty(final boolean empty) {
            this.mEmpty = empty;
        }

        /**
         * Returns an iterator over the header/footer's elements.
         * 
         * @return an iterator over the header/footer's elements.
         */
        @Override
        public Iterator<HeaderFooterElement> iterator() {
            return mOrderedElements.iterator();
        }
    }

    /**
     * Constructing a Label attaches it to its area as the label, replacing any earlier one.
     */
    public static class Label extends HeaderFooterElement {
        public Label(final HeaderFooter parent) {
            this(parent, null, null);
        }

        public Label(final HeaderFooter parent, Resources res,
                XmlResourceParser parser) {
            super(parent, res, parser);
            parent.setLabel(this);
        }
    }

    /**
     * Constructing a Description attaches it to its area as the description, replacing any earlier
     * one.
     */
    public static class Description extends HeaderFooterElement {
        public Description(final HeaderFooter parent) {
            this(parent, null, null);
        }

        public Description(final HeaderFooter parent, Resources res,
                XmlResourceParser parser) {
            super(parent, res, parser);
            parent.setDescription(this);
        }
    }

    /**
     * An input field registered with its area; getInputCharCount on the keyboard reads mCharCount
     * from the header's field first, then the footer's.
     */
    public static class InputField extends HeaderFooterElement {
        protected Hint mHint;
        protected Drawable mConcealMark;
        protected int mCharCount;

        public InputField(final HeaderFooter parent) {
            this(parent, null, null);
        }

        public InputField(final HeaderFooter parent, Resources res,
                XmlResourceParser parser) {
            super(parent, res, parser);
            parent.setInputField(this);
            // Set after the superclass and the area registration, and kept at -1 when charCount is
            // absent or when no resources or parser are given, as in the one-argument constructor.
            mCharCount = -1;
            if (res != null && parser != null) {
                TypedArray a = res.obtainAttributes(
                        Xml.asAttributeSet(parser),
                        R.styleable.Keyboard_InputField);
                if (a != null) {
                    mConcealMark = a.getDrawable(R.styleable.Keyboard_InputField_concealMark);
                    mCharCount = a.getInteger(R.styleable.Keyboard_InputField_charCount, -1);
                    a.recycle();
                }
            }
        }

        public Hint getHint() {
            return mHint;
        }

        public void setHint(final Hint hint) {
            mHint = hint;
        }

        public Drawable getConcealMark() {
            return mConcealMark;
        }

        public void setConcealMark(final Drawable concealMark) {
            this.mConcealMark = concealMark;
        }

        public int getCharCount() {
            return mCharCount;
        }

        public void setCharCount(final int charCount) {
            this.mCharCount = charCount;
        }
    }

    /**
     * A Hint is styled against its input field's area: the superclass receives that field's header
     * or footer, so fallback padding, typeface and color come from there. It is recorded only on
     * the input field, not in the area's element list.
     */
    public static class Hint extends HeaderFooterElement {
        protected InputField mParentInputField;

        public Hint(final InputField parent) {
            this(parent, null, null);
        }

        public Hint(final InputField parent, Resources res, XmlResourceParser parser) {
            super(parent.mParentArea, res, parser);
            this.mParentInputField = parent;
            parent.setHint(this);
        }

        public InputField getInputField() {
            return mParentInputField;
        }
    }
}
