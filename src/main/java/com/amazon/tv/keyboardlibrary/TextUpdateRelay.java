/*
 * Bridges the keyboard's edit box and client apps over broadcasts. start registers this receiver
 * for three client actions and watches the extract edit text. Each edit is then broadcast as
 * IME_TEXT, and each client request goes to the language engine, to the action listener or back as
 * a keyboard-state reply. stop and nextInput undo that registration, so start must have run before
 * either of them. The visibility flag, set by start and stop, controls what the state broadcast
 * and the consent handling reveal.
 */
package com.amazon.tv.keyboardlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.ExtractEditText;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.amazon.textinput.engine.ILanguageEngine;
import com.amazon.tv.keyboardlibrary.consent.ConsentType;
import com.amazon.tv.view.inputmethod.LayoutType;

/**
 * Responsible for updating other components when new text changes occur in the
 * keyboard.
 */
public class TextUpdateRelay extends BroadcastReceiver implements TextWatcher {

    private static final String TAG = TextUpdateRelay.class.getSimpleName();

    //** Private actions originating from client apps.
    private static final String CLIENT_TEXT_ACTION = "com.amazon.tv.ime.action.CLIENT_TEXT";

    /**
     * Outgoing action that carries the edit box text after each change.
     */
    private static final String IME_TEXT_ACTION = "com.amazon.tv.ime.action.IME_TEXT";

    /**
     * Incoming action, forwarded to the listener as SUBMIT_TEXT with no extra info.
     */
    private static final String CLIENT_SUBMIT_TEXT_ACTION = "com.amazon.tv.ime.action.CLIENT_SUBMIT_TEXT";

    /**
     * Incoming request for a keyboard-state reply, which may also trigger a consent dialog.
     */
    private static final String CLIENT_KEYBOARD_STATE = "com.amazon.tv.ime.action.CLIENT_KEYBOARD_STATE";

    //** Keyboard state broadcast and the permission guarding it
    private static final String KEYBOARD_STATE_ACTION = "com.amazon.tv.ime.action.KEYBOARD_STATE";

    /**
     * Receivers of both outgoing broadcasts must hold this permission. On SDK levels up to
     * TIRAMISU, senders to this receiver must hold it too, because start registers with it there.
     */
    private static final String KEYBOARD_STATE_PERMISSION = "com.amazon.tv.ime.permission.KEYBOARD_STATE";

    //** Extras for IME Keyboard state
    private static final String EXTRA_KEYBOARD_VISIBLE = "com.amazon.tv.ime.extras.VISIBLE";

    private static final String EXTRA_KEYBOARD_LABEL = "com.amazon.tv.ime.extras.LABEL";

    private static final String EXTRA_KEYBOARD_LAYOUT = "com.amazon.tv.ime.extras.LAYOUT";

    /**
     * Used in both directions: client text coming in and editor text going out.
     */
    private static final String TEXT_EXTRA = "com.amazon.tv.ime.extras.TEXT";

    private static final String EXTRA_CONSENT_TYPE = "com.amazon.tv.ime.extras.CONSENT_TYPE";

    private static final String CONSENT_PIN_VALUE_EXTRA = "com.amazon.tv.ime.extras.CONSENT_PIN_VALUE";


    private final Context mApplicationContext;

    private ExtractEditText mExtractEditText;

    /**
     * True only between start and stop. While it is false, state broadcasts carry just
     * VISIBLE=false and consent requests are ignored.
     */
    private boolean isKeyboardVisible = false;

    /**
     * Last type passed to onConsentAction, UNKNOWN until then. It is only sent in the state
     * broadcasts that onConsentAction itself triggers.
     */
    private ConsentType consentType = ConsentType.UNKNOWN;

    /**
     * May be null, in which case submit and consent requests are dropped.
     */
    private OnClientActionListener mClientActionListener;

    //** Receives text set by client apps, always check != null
    private ILanguageEngine mLanguageEngine;

    private AmazonKeyboardView mAmazonKeyboardView ;

    /**
     * Only stores references; nothing is registered or watched until start is called.
     */
    public TextUpdateRelay(Context context, ILanguageEngine languageEngine, AmazonKeyboardView mKeyboardView) {
        mApplicationContext = context;
        mLanguageEngine = languageEngine;
        mAmazonKeyboardView = mKeyboardView;
        mExtractEditText = mAmazonKeyboardView.getExtractEditText();
    }

    public void nextInput(ILanguageEngine languageEngine, AmazonKeyboardView mKeyboardView) {
        // Detaches from the old edit box and receiver before the fields are overwritten;
        // unregisterReceiver throws IllegalArgumentException if start has not run. start then
        // attaches to the new view and marks the keyboard visible again.
        mExtractEditText.removeTextChangedListener(this);
        mApplicationContext.unregisterReceiver(this);
        mLanguageEngine = languageEngine;
        mAmazonKeyboardView = mKeyboardView;
        mExtractEditText = mKeyboardView.getExtractEditText();
        start();
    }

    public void onConsentAction(ConsentType type) {
        consentType = type;
        sendKeyboardState(true);
    }

    /**
     * Builds one KEYBOARD_STATE broadcast. When the keyboard is shown, the intent holds
     * VISIBLE=true, the layout id, the text if any and the label if set. The consent type is added
     * only when addConsentInfo is true.
     */
    private void sendKeyboardState(boolean addConsentInfo) {
        Intent i = new Intent(KEYBOARD_STATE_ACTION);
        final AmazonKeyboard currentKeyboard = mAmazonKeyboardView.getKeyboard();
        // A null current keyboard is reported as hidden even when the visibility flag is true.
        if (isKeyboardVisible && currentKeyboard != null) {
            LayoutType keyboardLayout = currentKeyboard.getType();
            i.putExtra(EXTRA_KEYBOARD_VISIBLE, true);
            i.putExtra(EXTRA_KEYBOARD_LAYOUT, keyboardLayout.mId);

            Editable ed = mExtractEditText.getText();
            if (ed != null) {
                i.putExtra(TEXT_EXTRA, ed.toString());
            }

            // Add current editor's custom label, if it exists.
            String label = mAmazonKeyboardView.getOptions().getLabel();
            if (label != null) {
                i.putExtra(EXTRA_KEYBOARD_LABEL, label);
            }

            // Add consent type if needed
            if (addConsentInfo) {
                i.putExtra(EXTRA_CONSENT_TYPE, consentType.toString());
            }
        } else {
            i.putExtra(EXTRA_KEYBOARD_VISIBLE, false);
        }

        mApplicationContext.sendBroadcast(i, KEYBOARD_STATE_PERMISSION);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "sendKeyboardState: isVisible " + isKeyboardVisible + " " + i);
        }
    }

    /**
     * Needs all of these: visibility, a bundle, the pin key, a non-null pin string and a listener.
     * If any one is missing, nothing happens.
     */
    private void showConsentDialogIfDemanded(Bundle bundle) {
        if (isKeyboardVisible && bundle != null && bundle.containsKey(CONSENT_PIN_VALUE_EXTRA)) {
            String pinValue = bundle.getString(CONSENT_PIN_VALUE_EXTRA);
            if (pinValue != null && mClientActionListener != null) {
                mClientActionListener.onClientAction(OnClientActionListener.ClientAction.SHOW_CONSENT, pinValue);
            }
        }
    }

    /**
     * A null text still sends the broadcast, just without TEXT_EXTRA.
     */
    private void sendTextUpdate(String text) {
        Intent i = new Intent(IME_TEXT_ACTION);
        if (text != null) {
            i.putExtra(TEXT_EXTRA, text);
        }
        mApplicationContext.sendBroadcast(i, KEYBOARD_STATE_PERMISSION);
    }

    /**
     * Listens to edit box changes and send that information back to the client.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Sends the whole current text, not the changed range, once per edit.
        sendTextUpdate(editable.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no-op
    }

    /**
     * Handle a new intent from a client application.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        // A missing TEXT_EXTRA reaches SET_TEXT as an empty string. A client-text intent with no
        // extras or no engine, or a submit with no listener, falls through to the warning branch
        // below.
        if (CLIENT_TEXT_ACTION.equals(action) && extras != null && mLanguageEngine != null) {
            String text = extras.getString(TEXT_EXTRA, "");
            mLanguageEngine.onCommand(ILanguageEngine.Command.SET_TEXT, text);
        } else if (CLIENT_SUBMIT_TEXT_ACTION.equals(action) && mClientActionListener != null) {
            mClientActionListener.onClientAction(OnClientActionListener.ClientAction.SUBMIT_TEXT, null);
        } else if (CLIENT_KEYBOARD_STATE.equals(action)) {
            // The consent check runs before the reply, and the reply omits consent info.
            showConsentDialogIfDemanded(extras);
            sendKeyboardState(false);
        } else {
            Log.w(TAG, "Received non-recognized intent action: " + action);
        }
    }

    public OnClientActionListener getClientActionListener() {
        return mClientActionListener;
    }

    public void setClientActionListener(OnClientActionListener clientActionListener) {
        mClientActionListener = clientActionListener;
    }

    public void start() {
        IntentFilter messageFilter = new IntentFilter(CLIENT_TEXT_ACTION);
        messageFilter.addAction(CLIENT_SUBMIT_TEXT_ACTION);
        messageFilter.addAction(CLIENT_KEYBOARD_STATE);
        // Above TIRAMISU the receiver is registered as not exported, so only broadcasts from
        // within the app reach it. On older levels, senders must instead hold the keyboard-state
        // permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            mApplicationContext.registerReceiver(this, messageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mApplicationContext.registerReceiver(this, messageFilter, KEYBOARD_STATE_PERMISSION, null);
        }

        mExtractEditText.addTextChangedListener(this);
        // The flag is set before the state broadcast so that the first broadcast reports the
        // layout and text.
        isKeyboardVisible = true;
        sendKeyboardState(false);
    }

    public void stop() {
        // The hidden state is broadcast before detaching; it depends only on the flag, not on the
        // registration.
        isKeyboardVisible = false;
        sendKeyboardState(false);
        mExtractEditText.removeTextChangedListener(this);
        mApplicationContext.unregisterReceiver(this);
    }

    public interface OnClientActionListener {

        enum ClientAction {SUBMIT_TEXT, SHOW_CONSENT}

        /**
         * extraInfo is null for SUBMIT_TEXT and holds the pin value for SHOW_CONSENT.
         */
        void onClientAction(ClientAction clientAction, String extraInfo);
    }
}
