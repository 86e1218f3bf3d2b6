package com.amazon.tv.view.inputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;

import com.amazon.tv.UnhandledException;
import com.amazon.tv.uilibrary.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Base class for custom keypads
 */
public abstract class AbstractKeypad {
    private static final String TAG = AbstractKeypad.class.getSimpleName();

    public enum FocusDirection {FOCUS_NO_CHANGE, FOCUS_UP, FOCUS_DOWN}

    protected AmazonKeyboard mParentKeyboard;

    public AbstractKeypad(final AmazonKeyboard keyboard, final Resources res, final XmlResourceParser parser) {
        if (keyboard != null) {
            mParentKeyboard = keyboard;
            // Registration happens in the base constructor, so each subclass is attached to its
            // keyboard as soon as it is built. With a null keyboard, mParentKeyboard stays null
            // and nothing is registered.
            mParentKeyboard.setCustomKeypad(this);
        }
    }

    /**
     * Try to instantiate a {@link com.amazon.tv.view.inputmethod.AbstractKeypad} from the keyboard XML
     *
     * @param parent                 The custom keypad parent
     * @param resources              The current {@link android.content.res.Resources}
     * @param keyboardParamsXmlParser The {@link android.content.res.XmlResourceParser} to current parser state
     * @return A {@link com.amazon.tv.view.inputmethod.AbstractKeypad} or null
     */
    public static AbstractKeypad newInstance(final AmazonKeyboard parent, final Resources resources,
                                             final XmlResourceParser keyboardParamsXmlParser) {
        // No params, no CustomKeypad
        if (resources == null || keyboardParamsXmlParser == null) {
            return null;
        }

        // No attributes, no CustomKeypad
        final TypedArray customKeypadAttributes =
                resources.obtainAttributes(Xml.asAttributeSet(keyboardParamsXmlParser), R.styleable.Keyboard_ExtraKeypad);
        if (customKeypadAttributes == null) {
            return null;
        }

        // No keypad class attribute defined, no CustomKeypad
        final String keypadClassString = customKeypadAttributes.getString(R.styleable.Keyboard_ExtraKeypad_keypadClass);
        if (keypadClassString == null) {
            // This path returns before the try block, so its finally does not run and the array
            // has to be recycled here.
            customKeypadAttributes.recycle();
            return null;
        }

        AbstractKeypad resultKeypad = null;
        try {
            // asSubclass throws ClassCastException if the named class does not extend
            // AbstractKeypad. That case is caught by the generic Exception branch and reported
            // through UnhandledException rather than just logged.
            final Class<? extends AbstractKeypad> keypadClass =
                    Class.forName(keypadClassString).asSubclass(AbstractKeypad.class);
            if (keypadClass != null) {
                // getConstructor finds only public constructors, and the parameter types must
                // match exactly: (AmazonKeyboard, Resources, XmlResourceParser).
                final Constructor<? extends AbstractKeypad> keypadCtor =
                        keypadClass.getConstructor(AmazonKeyboard.class, Resources.class, XmlResourceParser.class);
                resultKeypad = keypadCtor.newInstance(parent, resources, keyboardParamsXmlParser);
            }
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Couldn't find class '" + keypadClassString + "' to instantiate custom Keypad.");
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "Class '" + keypadClassString
                    + "' does not have the correct constructor: " + "AbstractKeypad(AmazonKeyboard, "
                    + "Resources, XmlResourceParser)");
        } catch (InvocationTargetException e) {
            // An exception thrown inside the subclass constructor arrives wrapped here. It is only
            // logged, and null is returned.
            Log.w(TAG, "Fail to invoke '" + keypadClassString
                     + "' constructor: AbstractKeypad(AmazonKeyboard, Resources, XmlResourceParser)");
        } catch (InstantiationException e) {
            Log.w(TAG, "Couldn't instantiate '" + keypadClassString + "' object.");
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Couldn't access '" + keypadClassString
                    + "' constructor (perhaps it's not public?).");
        } catch (Exception e) {
            UnhandledException.onException(TAG, e);
        } finally {
            // Recycles on every path past the class lookup, including failures. The TypedArray
            // must not be read after this.
            customKeypadAttributes.recycle();
        }
        // Null whenever the attribute is missing or instantiation fails, so callers must handle a
        // missing keypad.
        return resultKeypad;
    }

    /**
     * Overwrite this to configure the keypad layout and it's keys
     *
     * @param context             The current {@link android.content.Context}
     * @param params              The {@link android.os.Bundle} from previous parsing
     * @param outputParamsBuilder The output char array
     */
    public abstract void configureFromBundle(final Context context, final Bundle params,
                                             final char[] outputParamsBuilder);

    /**
     * Overwrite this to draw the keypad
     */
    public abstract void onDraw(Canvas canvas, Rect drawArea);

    /**
     * @return {@code true} if the keypad is ready to be used, {@code false} otherwise
     */
    public boolean isReady() {
        // Keypads are treated as ready unless a subclass overrides this.
        return true;
    }

    /**
     * @return {@code true} if the keypad has at least a focused key
     */
    public boolean hasFocus() {
        return false;
    }

    /**
     * @return {@code true} if the keypad has an initial focus
     */
    public boolean hasInitialFocus() {
        return false;
    }

    /**
     * Set an initial focus on the Keypad
     */
    public void setInitialFocus() {
        // nop
    }

    /**
     * Do something when the keypad focus is acquired
     *
     * @param direction The direction from which the focus arrives
     */
    public void onFocusAcquired(FocusDirection direction) {
        // nop
    }

    /**
     * Do something when the keypad focus is lost
     *
     * @param direction The direction that focus is lost
     */
    public void onFocusLost(FocusDirection direction) {
        // nop
    }

    /**
     * Change the focus on Keypad according to {@link com.amazon.tv.view.inputmethod.AbstractKeypad.FocusDirection}
     *
     * @param action The Keyboard application {@link android.view.KeyEvent}
     * @return The {@link com.amazon.tv.view.inputmethod.AbstractKeypad.FocusDirection}
     */
    public FocusDirection onFocusChanged(KeyEvent action) {
        // By default any focus key moves focus down and out of the keypad.
        return FocusDirection.FOCUS_DOWN;
    }

    /**
     * Handle press events code on focused target
     * @param repeatCount The press repeat count
     */
    public void onSelectionPressed(int repeatCount) {
        // no-op
    }

    /**
     * Handle release events code on focused target
     */
    public void onSelectionReleased() {
        // no-op
    }

    /**
     * Handle key events
     *
     * @param event The {@link android.view.KeyEvent}
     * @return {@code true} if the event were handled, {@code false} otherwise
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Get current Keypad pressed codes
     * @return An empty int array
     */
    public int[] getPressedCodes() {
        // Returns a new empty array on each call rather than null, so callers can iterate without
        // a check.
        return new int[0];
    }

    /**
     * Get minimal bounds of the Keypad
     * @return The {@link android.graphics.Rect} of the minimal space needed to show the keypad
     */
    public abstract Rect getMinimalBounds();

    /**
     * @return {@code true} if the keypad has a target focus, {@code false} otherwise
     */
    public boolean hasTargetFocus() {
        return false;
    }

    /**
     * @see com.amazon.tv.view.inputmethod.AbstractKeypad#hasTargetFocus()
     */
    public int getTargetFocus() {
        // Only meaningful when hasTargetFocus() returns true.
        return 0;
    }
}
