/*
 * Stands in for the platform's input method manager in tests. The constructor builds FireTVIME and
 * an Activity holding an EditText, then attaches, binds, starts and shows the input method in the
 * order the system uses, and only then creates the session that carries all later key events. Each
 * dispatched event is followed by a full text report from the field's connection and an idle of
 * the main looper, so assertions see the keyboard and field after every posted update.
 */
package com.amazon.tv.ime;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodSession;
import android.widget.EditText;

import com.amazon.tv.view.inputmethod.AmazonKeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Binds FireTVIME to an EditText the way the system does, and delivers remote keys through the
 * input method session. Editor actions the field receives are recorded.
 */
public class ImeHarness {
    public final FireTVIME ime;
    public final Activity activity;
    public final EditText field;
    public final InputMethodSession session;
    /**
     * Each editor action id received is appended with a trailing space, so two actions read as "6
     * 0 ".
     */
    public final StringBuilder editorActions = new StringBuilder();
    private final InputConnection mConnection;
    /**
     * Sequence number for session key events, increased by one per event.
     */
    private int mSeq;

    public ImeHarness(int inputType, Bundle extras) {
        this(inputType, extras, "");
    }

    public ImeHarness(int inputType, Bundle extras, String text) {
        ime = Robolectric.buildService(FireTVIME.class).create().get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(inputType);
        field.setText(text);
        // Returning true tells the EditText the action was handled.
        field.setOnEditorActionListener((v, actionId, event) -> {
            editorActions.append(actionId).append(' ');
            return true;
        });
        // Extras go into the field's own input extras bundle, which TextView copies into the
        // EditorInfo filled by onCreateInputConnection, so the IME starts with them.
        if (extras != null) {
            field.getInputExtras(true).putAll(extras);
        }
        activity.setContentView(field);
        // The field takes focus before its connection is created.
        field.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        mConnection = field.onCreateInputConnection(editorInfo);
        InputMethod impl = ime.onCreateInputMethodInterface();
        // The service's mController is reached by reflection, and its mAttachedToDisplayArea field
        // is set to 1 before the token is attached and the window shown.
        Object controller = ReflectionHelpers.getField(ime, "mController");
        ReflectionHelpers.setField(controller, "mAttachedToDisplayArea", 1);
        impl.attachToken(new Binder());
        impl.bindInput(new InputBinding(mConnection, null, 0, 0));
        impl.startInput(mConnection, editorInfo);
        ime.showWindow(true);
        // Runs the layout and other work posted by showWindow before the session is created.
        ShadowLooper.idleMainLooper();
        session = ((InputMethodService) ime).onCreateInputMethodSessionInterface();
    }

    /**
     * A press and release of one remote key; the field's new text is then reported to the
     * keyboard, as the system does for a monitored editor.
     */
    public void press(int keyCode) {
        // Down and up each go through dispatch, so the field's text is reported to the keyboard
        // twice per press.
        dispatch(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dispatch(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * A single key code resolves to press(int), so this overload only loops over the codes in
     * order.
     */
    public void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            press(keyCode);
        }
    }

    public void dispatch(KeyEvent event) {
        // The finish callback is ignored; whether the key was handled is never checked.
        session.dispatchKeyEvent(mSeq++, event, (seq, handled) -> { });
        // A full report of the text, as a monitored editor sends after a change.
        session.updateExtractedText(0, mConnection.getExtractedText(new ExtractedTextRequest(), 0));
        // Idling runs the keyboard's posted work, so the next assertion sees its state.
        ShadowLooper.idleMainLooper();
    }

    public int code(int integerRes) {
        // Key codes for special keys are kept as integer resources, so tests resolve them through
        // the service's resources.
        return ime.getResources().getInteger(integerRes);
    }

    public String text() {
        return field.getText().toString();
    }

    public AmazonKeyboardView view() {
        // Reads the service's private mKeyboardView at the time of the call, so it reflects
        // whatever view the service holds then.
        return ReflectionHelpers.getField(ime, "mKeyboardView");
    }
}
