/*
 * Implements a keyboard keypad that shows a vertical column of date and time pickers instead of
 * keys. The constructor reads the picker declarations from the keyboard XML. Each
 * configureFromBundle call then enables a subset of them, sets their titles and starting values,
 * and builds one dialog per picker. getMinimalBounds measures the text layouts that onDraw later
 * paints. D-pad focus moves through the pickers, and pressing select opens the current picker's
 * dialog. The dialog listeners store the chosen value, and getPressedCodes encodes every confirmed
 * value as digit codes separated by ':', which getDateListFromCurrentInput decodes again on the
 * next configuration.
 */
package com.amazon.tv.view.inputmethod;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FontUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimePickerKeypad extends AbstractKeypad {
	private static final String TAG = DateTimePickerKeypad.class.getSimpleName();

	private static final String TAG_EXTRA_KEYPAD = "ExtraKeypad";
	private static final String TAG_DATE_PICKER = "DatePicker";
	private static final String TAG_TIME_PICKER = "TimePicker";

    /**
     * Every picker declared in the XML, in document order; configureFromBundle copies the enabled
     * ones into mPickers, whose positions are what mIndex and the focus methods use.
     */
    private final ArrayList<Picker> mPickerAttrs = new ArrayList<Picker>();
	private final ArrayList<Picker> mPickers = new ArrayList<Picker>();
    private final Rect mPadding = new Rect();
    private final Rect mMinimalBounds = new Rect();

    private String mDatePattern = "MMM dd yyyy";

	private int mBackgroundWidth;
    private int mBackgroundHeight;
	private int mPickerValueWidth;
	private int mSpacing;

	/**
	 * Index of the last enabled picker, or -1 when none are enabled; DPAD_DOWN at this index hands
	 * focus out of the keypad.
	 */
	private int mLastIndex;
    /**
     * Position of the focused picker in mPickers, or -1 while unfocused or empty.
     */
    private int mIndex;

	private boolean mFocus = false;

	private String mTimePattern;

	/**
	 * Drawable state sets for the picker background and value color, chosen by getOptionState from
	 * the picker's selected and pressed flags.
	 */
	private static final int[] OPTION_STATE_DISABLED = new int[] {};
	private static final int[] OPTION_STATE_NORMAL = new int[] { android.R.attr.state_enabled };
	private static final int[] OPTION_STATE_FOCUS = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
	private static final int[] OPTION_STATE_PRESSED = new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed };

	private enum PickerType {
		DATE_PICKER, TIME_PICKER
	}

    /**
     * The XML alignment attribute is read as an int and used as an ordinal here, so the order
     * LEFT=0, CENTER=1, RIGHT=2 must match the attribute values.
     */
    private enum TextAlignment {
		LEFT(Layout.Alignment.ALIGN_NORMAL),
		CENTER(Layout.Alignment.ALIGN_CENTER),
        RIGHT(Layout.Alignment.ALIGN_OPPOSITE);

		private final Layout.Alignment mAlignment;

		public Layout.Alignment getAlignment() {
			return mAlignment;
		}

        TextAlignment(Layout.Alignment alignment) {
			mAlignment = alignment;
		}
    }

	/**
	 * One declared picker, holding its style from XML and its per-configuration state: value,
	 * calendar, text layouts, dialog and focus flags.
	 */
	private class Picker {
		private Drawable mBackground;

		private Typeface mTypeface;

		private PickerType mPickerType;
		private String mPickerTitle;
		private String mPickerValue;

		private GregorianCalendar mPickerCalendar;
		private StaticLayout mPickerTitleLayout;
		private StaticLayout mPickerValueLayout;

		/**
		 * Set only by the dialog listeners; getPressedCodes emits a value only for pickers where
		 * this is true.
		 */
		private boolean mPickerValueConfirmed = false;

		private TextAlignment mPickerTitleAlignment = TextAlignment.CENTER;
		private TextAlignment mPickerValueAlignment = TextAlignment.CENTER;

		private ColorStateList mPickerValueColor;
		private int mPickerTitleSize;
		private int mPickerValueSize;

		private int mPickerTitleHeight;
		private int mPickerValueHeight;

		private AlertDialog mDialog;
		private boolean mDialogConfigured = false;

		private boolean mSelected = false;
		private boolean mPressed = false;

		private final TextPaint mPickerTitlePaint = new TextPaint();
		private final TextPaint mPickerValuePaint = new TextPaint();

		/**
		 * The default sizes come from static fields that only configureFromBundle assigns, so at
		 * parse time they hold whatever an earlier configuration stored, or zero before any.
		 */
		public Picker(AmazonKeyboard keyboard, Resources res, XmlResourceParser parser) {
			TypedArray array = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_DateTimePickerKeypad);
			if (array != null) {
				// When the attribute is missing, the value defaults to CENTER and the title to
				// LEFT, overriding the field initializers.
				int index = array.getInt(R.styleable.Keyboard_DateTimePickerKeypad_pickerValueAlignment, TextAlignment.CENTER.ordinal());
				mPickerValueAlignment = TextAlignment.values()[index];
				index = array.getInt(R.styleable.Keyboard_DateTimePickerKeypad_pickerTitleAlignment, TextAlignment.LEFT.ordinal());
				mPickerTitleAlignment = TextAlignment.values()[index];
				mBackground = array.getDrawable(R.styleable.Keyboard_DateTimePickerKeypad_pickerBackground);
				mTypeface = FontUtils.getTypeface(array.getInteger(R.styleable.Keyboard_DateTimePickerKeypad_pickerFont, -1));
				mPickerValueColor = array.getColorStateList(R.styleable.Keyboard_DateTimePickerKeypad_pickerValueColor);
				mPickerTitleSize = AmazonKeyboard.getDimensionOrFraction(array, R.styleable.Keyboard_DateTimePickerKeypad_pickerTextSize, keyboard.getDisplayWidth(), DEFAULT_PICKER_TITLE_SIZE);
				mPickerValueSize = AmazonKeyboard.getDimensionOrFraction(array, R.styleable.Keyboard_DateTimePickerKeypad_pickerValueSize, keyboard.getDisplayWidth(), DEFAULT_PICKER_VALUE_SIZE);
				array.recycle();
			}
			initPaint(mPickerTitlePaint, mPickerTitleSize);
			initPaint(mPickerValuePaint, mPickerValueSize);
		}

		void initPaint(Paint paint, int textSize) {
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(mTypeface);
			paint.setTextSize(textSize);
			paint.setColor(Color.WHITE);
		}

		/**
		 * Does nothing when dialog creation failed. The window setup runs once per configuration
		 * because configureFromBundle resets mDialogConfigured. The dialog is then reset from
		 * mPickerCalendar, so it reopens on the last chosen or initial value.
		 */
		public void showDialog() {
			if (mDialog != null) {
				if (!mDialogConfigured) {
					try {
						// An interrupted wait for the window token is ignored and the dialog is
						// still marked configured, so it will not be set up again.
						configureDialog(mDialog);
					} catch (InterruptedException ignored) {
                    }
					mDialogConfigured = true;
				}
				if (mPickerType == PickerType.TIME_PICKER) {
					((TimePickerDialog) mDialog).updateTime(mPickerCalendar.get(GregorianCalendar.HOUR_OF_DAY), mPickerCalendar.get(GregorianCalendar.MINUTE));
				} else if (mPickerType == PickerType.DATE_PICKER) {
					((AmazonDatePickerDialog) mDialog).updateDate(mPickerCalendar.get(GregorianCalendar.YEAR), mPickerCalendar.get(GregorianCalendar.MONTH), mPickerCalendar.get(GregorianCalendar.DAY_OF_MONTH));
				}
				mDialog.show();
			}
		}
	}

	/**
	 * Without resources or a parser the keypad keeps no pickers and zero padding.
	 */
	public DateTimePickerKeypad(AmazonKeyboard keyboard, Resources res, XmlResourceParser parser) {
		super(keyboard, res, parser);

		if ((res == null) | (parser == null)) {
			return;
		}

		try {
            TypedArray array = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_DateTimePickerKeypad);
			if (array != null) {
				mSpacing = array.getDimensionPixelSize(R.styleable.Keyboard_DateTimePickerKeypad_pickerSpacing, 0);
				array.recycle();
			}

			array = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
			if (array != null) {
                // A uniform margin is read first, then each side may override it; horizontal
                // fractions are taken of the display width and vertical ones of the display
                // height.
                int m = AmazonKeyboard.getDimensionOrFraction(array, R.styleable.Keyboard_keyboardHorizontalMargin, keyboard.getDisplayWidth(), 0);
                mPadding.bottom = m;
				mPadding.right = m;
				mPadding.top = m;
				mPadding.left = m;
				mPadding.left = AmazonKeyboard.getDimensionOrFraction(array, R.styleable.Keyboard_keyboardHorizontalLeftMargin, keyboard.getDisplayWidth(), mPadding.left);
				mPadding.top = AmazonKeyboard.getDimensionOrFraction(array, R.styleable.Keyboard_keyboardVerticalTopMargin, keyboard.getDisplayHeight(), mPadding.top);
				mPadding.right = AmazonKeyboard.getDimensionOrFraction(array, R.styleable.Keyboard_keyboardHorizontalRightMargin, keyboard.getDisplayWidth(), mPadding.right);
				mPadding.bottom = AmazonKeyboard.getDimensionOrFraction(array, R.styleable.Keyboard_keyboardVerticalBottomMargin, keyboard.getDisplayHeight(), mPadding.bottom);
				array.recycle();
			}

			mPickerAttrs.clear();
			// Walks the rest of the XML, turning each DatePicker or TimePicker start tag into a
			// Picker, and stops at the closing ExtraKeypad tag so later elements are left unread.
			// A parse error is logged and keeps whatever pickers were already added.
			for (int eventType = parser.next(); eventType != XmlResourceParser.END_DOCUMENT; eventType = parser.next()) {
				String name = parser.getName();
				if (eventType == XmlResourceParser.START_TAG) {
					if (TAG_DATE_PICKER.equals(name)) {
						Picker picker = new Picker(keyboard, res, parser);
						picker.mPickerType = PickerType.DATE_PICKER;
						mPickerAttrs.add(picker);
					} else if (TAG_TIME_PICKER.equals(name)) {
						Picker picker = new Picker(keyboard, res, parser);
						picker.mPickerType = PickerType.TIME_PICKER;
						mPickerAttrs.add(picker);
					}
				} else if (eventType == XmlResourceParser.END_TAG) {
					if (TAG_EXTRA_KEYPAD.equals(name)) {
						return;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "DateTimePickerKeypad parse error", e);
		}
	}

	@Override
	public void onDraw(Canvas canvas, Rect drawingArea) {
		if (!mPickers.isEmpty()) {
			int x = mPadding.left;
			int y = 0;

			canvas.translate(drawingArea.left, drawingArea.top);

			for (Picker picker : mPickers) {
				int[] state = getOptionState(picker);

				// The layouts are built in getMinimalBounds and the time and date listeners, so
				// before those run only the background is drawn.
				if (picker.mPickerTitleLayout != null) {
					canvas.translate(x, y);
					picker.mPickerTitleLayout.draw(canvas);
					canvas.translate(-x, -y);
				}

				if (picker.mBackground != null) {
					int rowY = y + picker.mPickerTitleHeight + mSpacing;
					picker.mBackground.setState(state);
					canvas.translate(x, rowY);
					picker.mBackground.draw(canvas);
					canvas.translate(-x, -rowY);
				}

				if (picker.mPickerValueLayout != null) {
                    int layoutY = y + picker.mPickerTitleHeight + mSpacing + Math.round((mBackgroundHeight - picker.mPickerValueHeight) / 2.0f);
					if (picker.mPickerValueColor != null) {
						picker.mPickerValuePaint.setColor(picker.mPickerValueColor.getColorForState(state, Color.BLACK));
					}
					canvas.translate(x, layoutY);
					picker.mPickerValueLayout.draw(canvas);
					canvas.translate(-x, -layoutY);
				}

				// The step to the next picker counts mSpacing twice, the same per-picker height
				// getMinimalBounds sums.
				y += mSpacing + picker.mPickerTitleHeight + mSpacing + mBackgroundHeight;
			}

			canvas.translate(-drawingArea.left, -drawingArea.top);
		}
	}

	/**
	 * The result is cached until configureFromBundle empties it. Building it also creates the
	 * title and value layouts and their heights as a side effect, which onDraw relies on. Height
	 * is the sum of the picker bands plus top and bottom padding; width is the display width plus
	 * the side paddings.
	 */
	@SuppressWarnings("deprecation")
    @Override
	public Rect getMinimalBounds() {
		if (mMinimalBounds.isEmpty() && !mPickers.isEmpty()) {
			int height = 0;

			for (Picker picker : mPickers) {
				if (!TextUtils.isEmpty(picker.mPickerTitle)) {
					picker.mPickerTitleLayout = new StaticLayout(picker.mPickerTitle, picker.mPickerTitlePaint,
							mParentKeyboard.getDisplayWidth(), picker.mPickerTitleAlignment.getAlignment(), 1, 0, false);
					picker.mPickerTitleHeight = picker.mPickerTitleLayout.getHeight();
				}

				if (!TextUtils.isEmpty(picker.mPickerValue)) {
					picker.mPickerValueLayout = new StaticLayout(picker.mPickerValue, picker.mPickerValuePaint,
                            mPickerValueWidth, picker.mPickerValueAlignment.getAlignment(), 1, 0, false);
					picker.mPickerValueHeight = picker.mPickerValueLayout.getHeight();
				}

				height += picker.mPickerTitleHeight + mSpacing + mBackgroundHeight + mSpacing;
			}

			height += mPadding.top + mPadding.bottom;

			int width = mParentKeyboard.getDisplayWidth() + mPadding.left + mPadding.right;
			mMinimalBounds.set(0, 0, width, height);
		}

		return mMinimalBounds;
	}

	/**
	 * Assigned from resources on every configureFromBundle and read by Picker constructors as the
	 * fallback text sizes.
	 */
	private static int DEFAULT_PICKER_TITLE_SIZE;
    private static int DEFAULT_PICKER_VALUE_SIZE;

    @Override
	public void configureFromBundle(Context context, Bundle bundle, char[] currentInput) {
        ArrayList<Long> inputDateList = getDateListFromCurrentInput(currentInput);

		DEFAULT_PICKER_TITLE_SIZE = context.getResources().getDimensionPixelOffset(R.dimen.default_picker_title_size);
		DEFAULT_PICKER_VALUE_SIZE = context.getResources().getDimensionPixelOffset(R.dimen.default_picker_value_size);

		mIndex = 0;
		// Emptying the cached bounds makes the next getMinimalBounds call re-measure with the new
		// titles and values.
		mMinimalBounds.setEmpty();
		mPickers.clear();

		AmazonKeyboardView.InputExtras extras = new AmazonKeyboardView.InputExtras(bundle);
		boolean[] enablePickers = extras.getEnablePickers();
		String[] pickerTitles = extras.getPickerTitles();
		String datePattern = extras.getDatePattern();
        if (!TextUtils.isEmpty(datePattern)) {
			mDatePattern = datePattern;
		}
		boolean is24HourView = extras.is24HourView();
		long[] initialDates = extras.getInitialDates();

        // Current date: now
        GregorianCalendar currentCalendar = getCurrentCalendar();
		GregorianCalendar[] initialInputCalendars;
        if (initialDates == null) {
			initialInputCalendars = null;
		} else {
			initialInputCalendars = new GregorianCalendar[initialDates.length];
			for (int i = 0; i < initialDates.length; i++) {
				initialInputCalendars[i] = new GregorianCalendar();
				initialInputCalendars[i].setTimeInMillis(initialDates[i]);
			}
		}

		mBackgroundWidth = mParentKeyboard.getDisplayWidth();
		mBackgroundHeight = mParentKeyboard.getDisplayHeight();
		mPickerValueWidth = mParentKeyboard.getDisplayWidth();

		mPickers.clear();

		GregorianCalendar initialCalendar;

		int i = 0;
		int j = 0;
		if (enablePickers != null) {
			for (Picker picker : mPickerAttrs) {
                // Pickers beyond the length of the enable array stay disabled.
                if (i >= enablePickers.length) {
					break;
				}

				if (enablePickers[i]) {
					if (pickerTitles == null || (i >= pickerTitles.length)) {
						picker.mPickerTitle = "";
					} else {
						picker.mPickerTitle = pickerTitles[i];
					}

					if (initialInputCalendars == null || (i >= initialInputCalendars.length)) {
						initialCalendar = currentCalendar;
					} else {
						initialCalendar = initialInputCalendars[i];
					}

					if (picker.mPickerType == PickerType.DATE_PICKER) {
						// A slot of -1 marks a picker that had no confirmed value in the encoded
						// input.
						if (inputDateList != null && j < inputDateList.size() && inputDateList.get(j) != -1) {
                            initialCalendar = new GregorianCalendar();
                            long date = inputDateList.get(j);
                            initialCalendar.setTime(new Date(date));
                        }
						picker.mPickerValue = DateFormat.format(mDatePattern, initialCalendar).toString();
						try {
							AmazonDatePickerDialog dialog = new AmazonDatePickerDialog(context, mDateSetListener,
                                    initialCalendar.get(GregorianCalendar.YEAR),
									initialCalendar.get(GregorianCalendar.MONTH),
									initialCalendar.get(GregorianCalendar.DAY_OF_MONTH));

							// A failure creating the dialog leaves mDialog null, and showDialog
							// then does nothing for this picker.
							dialog.setDateFormatOrder(mDatePattern);
							picker.mDialog = dialog;
						} catch (Exception e) {
							picker.mDialog = null;
							Log.e(TAG, "Couldn't create the dialogs.", e);
						}
					} else if (picker.mPickerType == PickerType.TIME_PICKER) {
						if (inputDateList != null && j < inputDateList.size() && inputDateList.get(j) != -1) {
                            initialCalendar = new GregorianCalendar();
                            long date = inputDateList.get(j);
                            initialCalendar.setTime(new Date(date));
                        }
                        // kk shows hours 01 to 24 for the 24-hour view; the 12-hour form uses hh
                        // with an AM/PM marker.
                        mTimePattern = is24HourView ? "kk:mm" : "hh:mm A";
                        picker.mPickerValue = DateFormat.format(mTimePattern, initialCalendar).toString();
						try {
							picker.mDialog = new TimePickerDialog(context, mTimeSetListener,
									initialCalendar.get(GregorianCalendar.HOUR_OF_DAY),
									initialCalendar.get(GregorianCalendar.MINUTE),
									is24HourView);
						} catch (Exception e) {
							picker.mDialog = null;
							Log.e(TAG, "Couldn't create the dialogs.", e);
						}
					}

					picker.mPickerCalendar = initialCalendar;
					if (picker.mBackground != null) {
						picker.mBackground.setBounds(0, 0, mBackgroundWidth, mBackgroundHeight);
					}

					// Resetting these flags means a value shown from currentInput or initialDates
					// is not re-emitted by getPressedCodes until the user confirms it in the
					// dialog again.
					picker.mPickerValueConfirmed = false;
					picker.mDialogConfigured = false;
					picker.mSelected = false;
					picker.mPressed = false;

					mPickers.add(picker);
					j++;
				}

				i++;
			}
		}

		mLastIndex = mPickers.size() - 1;

		// If the keypad already had focus, focus is put back on the first picker because the old
		// index may not fit the new list.
		if (hasFocus()) {
			setInitialFocus();
		}
	}

	@Override
	public boolean hasFocus() {
		return mFocus;
	}

	@Override
	public boolean hasInitialFocus() {
		return true;
	}

	@Override
	public void setInitialFocus() {
		onFocusAcquired(FocusDirection.FOCUS_UP);
	}

	@Override
	public void onFocusAcquired(FocusDirection from) {
		mFocus = true;
        if (!mPickers.isEmpty()) {
			if (from == FocusDirection.FOCUS_DOWN) {
				mIndex = mLastIndex;
			} else {
				mIndex = 0;
			}
			getCurrentOption().mSelected = true;
		} else {
			mIndex = -1;
		}
	}

	@Override
	public void onFocusLost(FocusDirection to) {
		mFocus = false;
        if (!mPickers.isEmpty()) {
			getCurrentOption().mSelected = false;
		}
		mIndex = -1;
	}

	@Override
	public FocusDirection onFocusChanged(KeyEvent event) {
		FocusDirection focusResult = FocusDirection.FOCUS_NO_CHANGE;

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (mIndex == 0) {
				focusResult = FocusDirection.FOCUS_UP;
			} else if (!mPickers.isEmpty()) {
				getCurrentOption().mSelected = false;
				mIndex--;
				getCurrentOption().mSelected = true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (mIndex == mLastIndex) {
				focusResult = FocusDirection.FOCUS_DOWN;
			} else if (!mPickers.isEmpty()) {
				getCurrentOption().mSelected = false;
				mIndex++;
				getCurrentOption().mSelected = true;
			}
			break;

		default:
			// do nothing
			break;
		}

		return focusResult;
	}

	@Override
	public void onSelectionPressed(int repeatCount) {
		// Key repeats are ignored so holding select opens the dialog only once.
		if (repeatCount == 0 && !mPickers.isEmpty()) {
			getCurrentOption().showDialog();
			getCurrentOption().mPressed = true;
		}
	}

	@Override
	public void onSelectionReleased() {
        if (!mPickers.isEmpty()) {
			getCurrentOption().mPressed = false;
		}
	}

	@Override
	public int[] getPressedCodes() {
		ArrayList<Character> codeList = new ArrayList<Character>();
		ArrayList<Character> intArray = new ArrayList<Character>();
		ArrayList<Character> tempArray;

		int length;

		boolean isEmpty = true;

		// Each confirmed picker contributes its time in millis as raw digit values; pickers are separated by ':'
		for (Picker picker : mPickers) {
			if (picker.mPickerValueConfirmed) {
				// The same list is reused for every picker and cleared first, collecting digits
				// least significant first so the reverse loop below writes them in order.
				tempArray = intArray;
				tempArray.clear();
				isEmpty = false;

                long date = picker.mPickerCalendar.getTimeInMillis();

				while (date > 0) {
					tempArray.add((char) (date % 10));
					date /= 10;
				}
				length = tempArray.size();
				for (int i = length - 1; i >= 0; i--) {
					codeList.add(tempArray.get(i));
				}
			}
			codeList.add(':');
		}

		length = codeList.size();
		int[] codes;
		if (isEmpty) {
			codes = new int[] { -1 };
		} else {
			codes = new int[length + 1];
			for (int i = 0; i < length; i++) {
				codes[i] = codeList.get(i);
			}
			codes[length] = -1;
		}

		return codes;
	}

    private GregorianCalendar getCurrentCalendar() {
        GregorianCalendar currentCalendar = new GregorianCalendar();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        return currentCalendar;
    }

	/**
	 * Reverses the encoding of getPressedCodes: digits build a number by adding each char's raw
	 * value, and each ':' closes a slot. A ':' at the start or right after another ':' gives -1,
	 * so {':',1,2,':'} yields [-1, 12]. Characters after the last ':' are dropped, and null input
	 * returns null.
	 */
	private ArrayList<Long> getDateListFromCurrentInput(char[] currentInput) {
		ArrayList<Long> dateList = null;

		if (currentInput != null) {
            dateList = new ArrayList<Long>();

			long date = 0;

			for (int i = 0; i < currentInput.length; i++) {
				char c = currentInput[i];
                if (c == ':') {
                    if (i == 0 || currentInput[i - 1] == ':') {
						dateList.add(-1L);
					} else {
						dateList.add(date);
					}
					date = 0;
				} else {
					date = date * 10 + c;
				}
			}
		}

		return dateList;
	}

	private Picker getCurrentOption() {
		return getOption(mIndex);
	}

	/**
	 * Selected and pressed gives the pressed state, selected alone the focused state, otherwise
	 * normal; a null picker gets the empty disabled state.
	 */
	private int[] getOptionState(Picker picker) {
        return (picker != null) ?
                (picker.mSelected ?
                        (picker.mPressed ? OPTION_STATE_PRESSED : OPTION_STATE_FOCUS) :
                        OPTION_STATE_NORMAL) :
                OPTION_STATE_DISABLED;
	}

	/**
	 * Throws when i is out of range, so callers check that mPickers is non-empty first.
	 */
	private Picker getOption(int i) {
		return mPickers.get(i);
	}

	/**
	 * Attaches the dialog to the keyboard view's application window so it can show above it. The
	 * window token may not exist yet, so the loop polls up to 100 times, sleeping 10 ms on the
	 * calling thread each time; if it still has no token the null token is applied anyway.
	 * FLAG_ALT_FOCUSABLE_IM flips how the dialog window interacts with the input method.
	 */
	private void configureDialog(AlertDialog dialog) throws InterruptedException {
		final AmazonKeyboardView view = mParentKeyboard.getParentView();
		if (view != null) {
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();

			int retryCount = 0;
			while ((lp.token = view.getApplicationWindowToken()) == null) {
				if (retryCount < 100) {
					Thread.sleep(10L);
					retryCount++;
				} else {
					break;
				}
			}

			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		} else {
			Log.e(TAG, "The view is NULL.");
		}
	}

	/**
	 * Applies the chosen time to the picker focused when the listener runs. The calendar keeps
	 * only the hour and minute on a fixed date. The value layout is rebuilt here because
	 * getMinimalBounds would not rebuild it while its bounds are cached, and all keys are
	 * invalidated so the new text is drawn.
	 */
	private final TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (!mPickers.isEmpty()) {
					Picker picker = getCurrentOption();
					picker.mPickerCalendar = new GregorianCalendar(1970, 1, 1, hourOfDay, minute);
					picker.mPickerValue = DateFormat.format(mTimePattern, picker.mPickerCalendar).toString();
					picker.mPickerValueConfirmed = true;
					picker.mPickerValueLayout = new StaticLayout(picker.mPickerValue, picker.mPickerValuePaint,
                            mPickerValueWidth, picker.mPickerValueAlignment.getAlignment(), 1, 0, false);
					mParentKeyboard.getParentView().invalidateAllKeys();
				}
			}
		};

	/**
	 * Same flow as the time listener: stores the chosen date at midnight on the current picker,
	 * marks it confirmed for getPressedCodes, rebuilds its value layout and redraws the keyboard.
	 */
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (!mPickers.isEmpty()) {
					Picker picker = getCurrentOption();
					picker.mPickerCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
					picker.mPickerValue = DateFormat.format(mDatePattern, picker.mPickerCalendar).toString();
					picker.mPickerValueConfirmed = true;
					picker.mPickerValueLayout = new StaticLayout(picker.mPickerValue, picker.mPickerValuePaint,
                            mPickerValueWidth, picker.mPickerValueAlignment.getAlignment(), 1, 0, false);
					mParentKeyboard.getParentView().invalidateAllKeys();
				}
			}
		};
}
