/*
 * Maps remote and gamepad keys onto the digits of one half of a PIN pad picture, and switches
 * between the 0 to 4 half and the 5 to 9 half. The first instance loads the two drawables, the key
 * codes and the labels into static fields, and every later instance shares them. handleKeyEvent
 * stores the chosen code in mCurrentKey on a first key-down and clears it on the repeats and other
 * actions it handles. getPressedCodes reports that code. setPinDisplayMode keeps the menu key's
 * label naming the other half.
 */
package com.amazon.tv.view.inputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;

import com.amazon.tv.uilibrary.R;

/**
 * Keypad showing a secret PIN pad, which maps remote and gamepad keys to the
 * digits of the currently displayed half of the pad.
 */
public class SecretPinKeypad extends AbstractKeypad
{
	/**
	 * Guards the one-time load; later instances skip it and reuse the first instance's resources.
	 */
	private static boolean sStaticFieldsInitialised = false;

	private static Drawable sPinZeroToFourImage;

	private static Drawable sPinFiveToNineImage;

	private static int sKeyCodeDelete;

	private static int sKeyCodeMenu;

	private static int sKeyCodeBack;

	private static int sKeyCodeForward;

	private static int sKeyCodeTogglePassword;
	
	/**
	 * Sentinel for no pressed key; getPressedCodes then returns an empty array.
	 */
	private final static int mKeyCodeNoKey = -1;

	private static String sPinZeroToFourLabel;

	private static String sPinFiveToNineLabel;

	/**
	 * Computed once, from whichever half is shown at the first call.
	 */
	private final Rect mMinimalBounds = new Rect(0,0,0,0);
	
	private PinMode mCurrentMode = PinMode.DISPLAY_0_TO_4;
	
	/**
	 * Holds a digit character such as '6', a configured key code, or the sentinel.
	 */
	private int mCurrentKey = mKeyCodeNoKey;

	protected enum PinMode
	{
		DISPLAY_0_TO_4, DISPLAY_5_TO_9
	}
	
	public SecretPinKeypad(AmazonKeyboard keyboard, Resources res, XmlResourceParser parser)
	{
		super(keyboard, res, parser);

		if (!sStaticFieldsInitialised)
		{
			sPinZeroToFourImage = res.getDrawable(R.drawable.hurley_pin_pad_01234);
			// Bounds are set to the intrinsic size at the origin; onDraw moves the canvas instead.
			sPinZeroToFourImage.setBounds(0, 0, sPinZeroToFourImage.getIntrinsicWidth(), sPinZeroToFourImage.getIntrinsicHeight());
			sPinFiveToNineImage = res.getDrawable(R.drawable.hurley_pin_pad_56789);
			sPinFiveToNineImage.setBounds(0, 0, sPinFiveToNineImage.getIntrinsicWidth(), sPinFiveToNineImage.getIntrinsicHeight());
			sKeyCodeDelete = res.getInteger(R.integer.keyboard_key_code_backspace);
			sKeyCodeBack = res.getInteger(R.integer.keyboard_key_code_previous);
			sKeyCodeForward = res.getInteger(R.integer.keyboard_key_code_toggle_pwd);
			sKeyCodeMenu = res.getInteger(R.integer.keyboard_key_code_secret_pin_menu);
			sKeyCodeTogglePassword = res.getInteger(R.integer.keyboard_key_code_toggle_pwd);
			sPinZeroToFourLabel = res.getString(R.string.keyboard_secret_pin_0_to_4);
			sPinFiveToNineLabel = res.getString(R.string.keyboard_secret_pin_5_to_9);

			sStaticFieldsInitialised = true;
		}
	}

	/**
	 * The menu key's label names the half that pressing it would switch to.
	 */
	private void setPinDisplayMode(PinMode pinMode)
	{
		mCurrentMode = pinMode;

		mParentKeyboard.getKeyForCode(sKeyCodeMenu).setLabel((mCurrentMode == PinMode.DISPLAY_0_TO_4) ? sPinFiveToNineLabel : sPinZeroToFourLabel);
	}

	@Override
	public boolean hasInitialFocus()
	{
		return true;
	}

	@Override
	public void configureFromBundle(Context context, Bundle extras, char[] input)
	{
		// Each configuration starts on the 0 to 4 half.
		setPinDisplayMode(PinMode.DISPLAY_0_TO_4);
	}

	@Override
	public boolean handleKeyEvent(KeyEvent event)
	{
        // Digit keys, and the shortcut for the delete key, are returned unhandled as false. Every
        // other event is consumed.
        final AmazonKeyboard.Key shortcutKey = mParentKeyboard.getKeyForShortcut(event.getKeyCode());
        boolean rv = false;
		if (!isNumericKeycode(event.getKeyCode()) && (shortcutKey == null || (shortcutKey != mParentKeyboard.getKeyForCode(sKeyCodeDelete))))
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
			{
				// The menu shortcut flips the half and reports the menu code as pressed.
				if (shortcutKey != null && shortcutKey == mParentKeyboard.getKeyForCode(sKeyCodeMenu))
				{
					mCurrentKey = sKeyCodeMenu;
					setPinDisplayMode((mCurrentMode == PinMode.DISPLAY_0_TO_4) ? PinMode.DISPLAY_5_TO_9 : PinMode.DISPLAY_0_TO_4);
					rv = true;
				}
				else if (shortcutKey != null && shortcutKey == mParentKeyboard.getKeyForCode(sKeyCodeForward))
				{
					mCurrentKey = sKeyCodeTogglePassword;
					rv = true;
				}
				else
				{
					// directions and centre select the digits of the displayed pin pad
					switch (event.getKeyCode())
					{
						case KeyEvent.KEYCODE_BACK:
						case KeyEvent.KEYCODE_B:
						case KeyEvent.KEYCODE_ESCAPE:
							mCurrentKey = sKeyCodeBack;
							rv = true;
							break;
						// On the 0 to 4 half, centre is 0, up 1, right 2, down 3 and left 4. The 5
						// to 9 half adds five to each.
						case KeyEvent.KEYCODE_DPAD_UP:
							mCurrentKey = (mCurrentMode == PinMode.DISPLAY_0_TO_4) ? '1' : '6';
							rv = true;
							break;
						case KeyEvent.KEYCODE_DPAD_DOWN:
							mCurrentKey = (mCurrentMode == PinMode.DISPLAY_0_TO_4) ? '3' : '8';
							rv = true;
							break;
						case KeyEvent.KEYCODE_DPAD_LEFT:
							mCurrentKey = (mCurrentMode == PinMode.DISPLAY_0_TO_4) ? '4' : '9';
							rv = true;
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							mCurrentKey = (mCurrentMode == PinMode.DISPLAY_0_TO_4) ? '2' : '7';
							rv = true;
							break;
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_BUTTON_A:
							mCurrentKey = (mCurrentMode == PinMode.DISPLAY_0_TO_4) ? '0' : '5';
							rv = true;
							break;
						case KeyEvent.KEYCODE_SPACE:
						case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
						case KeyEvent.KEYCODE_BUTTON_Y:
						case KeyEvent.KEYCODE_BUTTON_R1:
							mCurrentKey = sKeyCodeTogglePassword;
							rv = true;
							break;
						// Other keys are consumed, but mCurrentKey keeps its old value.
						default:
							rv = true;
							break;
					}
				}
			}
			else
			{
				// Repeats and key-up events clear the pressed code, so each press reports at most
				// once.
				mCurrentKey = mKeyCodeNoKey;
				rv = true;
			}
		}

		return rv;
	}

    /**
     * Accepts both the top-row and the numpad digits.
     */
    private static boolean isNumericKeycode(final int keycode) {
        return keycode == KeyEvent.KEYCODE_0
                || keycode == KeyEvent.KEYCODE_NUMPAD_0
                || keycode == KeyEvent.KEYCODE_1
                || keycode == KeyEvent.KEYCODE_NUMPAD_1
                || keycode == KeyEvent.KEYCODE_2
                || keycode == KeyEvent.KEYCODE_NUMPAD_2
                || keycode == KeyEvent.KEYCODE_3
                || keycode == KeyEvent.KEYCODE_NUMPAD_3
                || keycode == KeyEvent.KEYCODE_4
                || keycode == KeyEvent.KEYCODE_NUMPAD_4
                || keycode == KeyEvent.KEYCODE_5
                || keycode == KeyEvent.KEYCODE_NUMPAD_5
                || keycode == KeyEvent.KEYCODE_6
                || keycode == KeyEvent.KEYCODE_NUMPAD_6
                || keycode == KeyEvent.KEYCODE_7
                || keycode == KeyEvent.KEYCODE_NUMPAD_7
                || keycode == KeyEvent.KEYCODE_8
                || keycode == KeyEvent.KEYCODE_NUMPAD_8
                || keycode == KeyEvent.KEYCODE_9
                || keycode == KeyEvent.KEYCODE_NUMPAD_9;
    }

	@Override
	public int[] getPressedCodes()
	{
		return (mCurrentKey != mKeyCodeNoKey) ? new int[]{mCurrentKey} : new int[0];
	}

	@Override
	public void onDraw(Canvas canvas, Rect area)
	{
		if(getCurrentPinLayoutImage() != null) {
			// Centres the image across the area. Example: area 800 and image 500 give 150.
			int additionalLeftMargin = (area.width() - getCurrentPinLayoutImage().getIntrinsicWidth()) / 2;
			canvas.translate(area.left + additionalLeftMargin, area.top);
			getCurrentPinLayoutImage().draw(canvas);
			canvas.translate(-area.left - additionalLeftMargin, -area.top);
		}
	}

	@Override
	public Rect getMinimalBounds()
	{
		if(mMinimalBounds.isEmpty()) {
			int image_width = 0;
			int image_height = 0;
			if (getCurrentPinLayoutImage() != null)
			{
				image_width = getCurrentPinLayoutImage().getIntrinsicWidth();
				image_height = getCurrentPinLayoutImage().getIntrinsicHeight();
			}
			mMinimalBounds.right = image_width;
			mMinimalBounds.bottom = image_height;
		}
		return mMinimalBounds;
	}

	private Drawable getCurrentPinLayoutImage() {
		return (mCurrentMode == PinMode.DISPLAY_0_TO_4) ? sPinZeroToFourImage : sPinFiveToNineImage;
	}
}
