/*
 * Runs a full-screen on-screen keyboard as an input method service. It picks a keyboard set for
 * each editor from the editor's extras or input type, and shows it over a dimmed backdrop with a
 * fade-and-zoom animation. Key presses from the keyboard view are sent to the editor's
 * InputConnection. The inner ICString keeps a copy of the editor's text, which feeds the view's
 * display, length limits and the email rules. Actions that leave the field are queued and run on
 * the following key-up. The expected order is onInitializeInterface (build keyboards),
 * onStartInput (choose mCurrent), onCreateInputView (build view), then onStartInputView (apply the
 * set).
 */
package com.amazon.tv.ime;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.view.inputmethod.AmazonKeyboard;
import com.amazon.tv.view.inputmethod.AmazonKeyboardView;
import com.amazon.tv.view.inputmethod.IMEInputExtras;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Locale;

public class FireTVIME extends InputMethodService implements AmazonKeyboardView.OnKeyboardActionListener {

    // object attributes
    private static final String TAG = FireTVIME.class.getSimpleName();
    /**
     * Read once per instance. When true, no dimmed layer is created, showing uses a translucent
     * background instead of animation, and hiding happens at once.
     */
    private final boolean mIsLowPerformance = DeviceInfo.getInstance().isLowPerformance();
    private AmazonKeyboardView mKeyboardView;
    private RelativeLayout mKeyboardLayout;
    private View mDimmedLayer;
    /**
     * The keyboard set for the current editor, indexed by the KEYBOARD_LAYOUT constants. Symbol
     * and accent switching need more than one entry, so single-layout sets never switch.
     */
    private AmazonKeyboard[] mCurrent;
    /**
     * Index into mCurrent of the layout on screen. It is reset to normal each time
     * onStartInputView runs.
     */
    private int mCurrentLayout = KEYBOARD_LAYOUT_NORMAL;
    /**
     * The base layout, either normal or accents, that the mode key returns to from symbols. Only
     * the accent key changes it.
     */
    private int mMainLayout = KEYBOARD_LAYOUT_NORMAL;
    /**
     * Three-entry sets hold normal, symbols and accents at indices 0 to 2. One-entry sets hold a
     * single layout. onInitializeInterface replaces the elements in place, so references to these
     * arrays stay valid.
     */
    private final AmazonKeyboard[] mFull = new AmazonKeyboard[3];
    private final AmazonKeyboard[] mPassword = new AmazonKeyboard[3];
    private final AmazonKeyboard[] mSecretNumber = new AmazonKeyboard[1];
    private final AmazonKeyboard[] mEmail = new AmazonKeyboard[3];
    private final AmazonKeyboard[] mNumeric = new AmazonKeyboard[1];
    private final AmazonKeyboard[] mIP = new AmazonKeyboard[1];
    private final AmazonKeyboard[] mSecretPIN = new AmazonKeyboard[1];
    /**
     * Has no entry in mLayoutToKeyboardSet. onStartInput chooses it only when the editor extras
     * contain an "options" key.
     */
    private final AmazonKeyboard[] mSelection = new AmazonKeyboard[1];
    private final AmazonKeyboard[] mInformation = new AmazonKeyboard[1];
    private final AmazonKeyboard[] mDateTimePicker = new AmazonKeyboard[1];
    private final AmazonKeyboard[] mReadOnly = new AmazonKeyboard[1];

    /**
     * Maps a layout type forced through the editor extras to its keyboard set. It is filled in
     * onInitializeInterface.
     */
    private final HashMap<AmazonKeyboard.LayoutType, AmazonKeyboard[]> mLayoutToKeyboardSet = new HashMap<AmazonKeyboard.LayoutType, AmazonKeyboard[]>();

    /**
     * Set when a show request cancels a running hide animation. onWindowShown then animates on
     * from the current alpha and scale instead of resetting them, and onShowInputRequested does
     * not cancel a second time.
     */
    private boolean mWindowHidingInterrupted = false;
    /**
     * Finishes an animated hide. The mWindowIsHiding check makes a second run a no-op, and
     * clearing the flag lets isInputViewShown report the real state again.
     */
    private final Runnable mWindowHidingEndAction = new Runnable() {
        @Override
        public void run() {
            if (mWindowIsHiding) {
                superHideWindow();
                mWindowIsHiding = false;
            }
        }
    };

    /**
     * Special key codes, read from integer resources on the first onCreate and 0 until then. onKey
     * tests them in a fixed order, so if two resources share a value the earlier branch wins.
     */
    private static int sKeyCodePreviousField = 0;
    private static int sKeyCodeAdvancedField = 0;
    private static int sKeyCodeNextField = 0;
    private static int sKeyCodeShift = 0;
    private static int sKeyCodeModeChange = 0;
    private static int sKeyCodeAccentChange = 0;
    private static int sKeyCodeDelete = 0;
    private static int sKeyCodePwdToggle = 0;
    private static int sKeyCodeInputClear = 0;
    private static int sKeyCodeMenu = 0;

    /**
     * Window token captured in FireTVInputMethodImpl.attachToken. handlePreviousAction uses it to
     * hide the soft input for web editors.
     */
    private IBinder mToken;

    /**
     * This keyboard has no voice input, so VoiceInputReceiver rejects every request.
     */
    public static boolean sCanHandleVoiceInput = false;

    /**
     * True from the start of the hide animation until the end action calls superHideWindow.
     * isInputViewShown reports false during this time.
     */
    private boolean mWindowIsHiding;
    /**
     * Static, so the key-code resources are read once per process and not once per service
     * instance.
     */
    private static boolean sCodesInitialised = false;
    /**
     * Alpha of the black dim layer. DIM_ALPHA gives the same darkness as a colour alpha on the
     * low-performance path: 0.8 × 255 = 204.
     */
    private static final float DIM_VALUE = 0.8f;
    private static final int DIM_ALPHA = 204;
    private static final float SCALE_NORMAL = 1.0f;
    private static final float SCALE_ZOOMED_OUT = 0.9f;
    private static final float ALPHA_OPAQUE = 1.0f;
    private static final float ALPHA_TRANSPARENT = 0.0f;
    private static final int ANIMATION_DURATION = 250; // ms
    /**
     * Indices into a keyboard set, matching the order in which onInitializeInterface fills the
     * three-entry sets.
     */
    private static final int KEYBOARD_LAYOUT_NORMAL = 0;
    private static final int KEYBOARD_LAYOUT_SYMBOL = 1;
    private static final int KEYBOARD_LAYOUT_ACCENTS = 2;
    private static final String PASSWORD_VISIBILITY_METRIC = "PasswordVisibility";
    private static final String PASSWORD_VISIBILITY_SHOWN_COUNTER = "PasswordShown";
    private static final String PASSWORD_VISIBILITY_HIDDEN_COUNTER = "PasswordHidden";
    /**
     * Written to the preferences on the first onCreate that finds no stored value, so a later user
     * choice is kept.
     */
    private static final boolean PASSWORD_DEFAULT_IS_SHOWN = true;
    private static final String PASSWORD_IS_SHOWN_SETTING = "com.amazon.tv.ime.FireTVIME.PasswordIsShown";
    private static final String PASSWORD_IS_SHOWN_VALUE = "PasswordShowValue";

    /**
     * Mirror of the current editor's text. onStartInput creates it and onFinishInput clears it, so
     * it is null between inputs and handlers check for that.
     */
    private ICString mInputString = null;
    /**
     * Last locale seen. onConfigurationChanged passes a change on only when this differs.
     */
    private Locale mLocale = Locale.getDefault();
    private MetricsFactory mMetricsFactory;
    /**
     * Set by processKeyboardDismissAction and cleared on every key-down. While set, onKeyUp
     * consumes the key and drains the queued actions even after isInputViewShown turns false.
     */
    private boolean mConsumeKeyUp;
    /**
     * push adds at the head and pollFirst takes from the head, so queued actions run newest first.
     */
    private final ArrayDeque<Runnable> mOnKeyUpActions = new ArrayDeque<Runnable>();
    private SharedPreferences mPasswordIsShownSetting;
    /**
     * Non-null only between registration in onWindowShown and release in superHideWindow.
     */
    private AudioManager mSystemAudioManager;


    /**
     * Only non-web editors update the mirror here; web editors update it in append and
     * deleteLastChars. The last character is revealed only when the merge did not make the text
     * shorter, so it shows after typing but not after a delete.
     */
    @Override
    public void onUpdateExtractedText(int token, ExtractedText text) {
        super.onUpdateExtractedText(token, text);
        if(mInputString != null && !mInputString.isWebView()) {
            updateInputText(!mInputString.onUpdateExtractedText(text));
        }
    }

    @Override public void onCreate() {

        // Hardware acceleration only applies before the service window exists, and super.onCreate
        // creates that window, so this call must come first.
        enableHardwareAcceleration();
        super.onCreate();
        // Window animations are turned off because onWindowShown and hideWindow animate the input
        // area themselves.
        getWindow().getWindow().setWindowAnimations(0);
        if (!sCodesInitialised) {
            Resources res = getResources();
            sKeyCodePreviousField = res.getInteger(R.integer.keyboard_key_code_previous);
            sKeyCodeAdvancedField = res.getInteger(R.integer.keyboard_key_code_advanced);
            sKeyCodeNextField = res.getInteger(R.integer.keyboard_key_code_next);
            sKeyCodeShift = res.getInteger(R.integer.keyboard_key_code_shift);
            sKeyCodeModeChange = res.getInteger(R.integer.keyboard_key_code_switch_mode);
            sKeyCodeAccentChange = res.getInteger(R.integer.keyboard_key_code_switch_mode_accents);
            sKeyCodeDelete = res.getInteger(R.integer.keyboard_key_code_backspace);
            sKeyCodePwdToggle = res.getInteger(R.integer.keyboard_key_code_toggle_pwd);
            sKeyCodeInputClear = res.getInteger(R.integer.keyboard_key_code_clear);
            sKeyCodeMenu = res.getInteger(R.integer.keyboard_key_code_secret_pin_menu);
            sCodesInitialised = true;
        }

        mConsumeKeyUp = false;
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(this);
        mPasswordIsShownSetting = getSharedPreferences(PASSWORD_IS_SHOWN_SETTING, Context.MODE_PRIVATE);
        if (null != mPasswordIsShownSetting) {
            // The default is stored only when no value exists, so a stored choice survives new
            // service instances.
            if (!mPasswordIsShownSetting.contains(PASSWORD_IS_SHOWN_VALUE)) {
                setPasswordShowPreference(PASSWORD_DEFAULT_IS_SHOWN);
            }
        } else {
            Log.w(TAG, "Couldn't retrieve SharedPreference " + PASSWORD_IS_SHOWN_SETTING);
        }
    }

    @Override public void onWindowShown() {

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "onWindowShown");
        }

        // The dim layer is created once per window content and inserted at index 0, behind the
        // input area. onCreateInputView nulls it when the layout moves to a new parent, so a fresh
        // layer is created there.
        if (mDimmedLayer == null && !mIsLowPerformance) {
            ViewGroup imeContent = (ViewGroup) getWindow().findViewById(android.R.id.content);
            mDimmedLayer = new View(imeContent.getContext());
            mDimmedLayer.setBackgroundColor(0xFF000000);
            mDimmedLayer.setAlpha(DIM_VALUE);
            imeContent.addView(mDimmedLayer, 0);
        }

        // The input area is stretched to full height so the dim covers the whole screen.
        // centralizeView then places the keyboard at the bottom.
        View parentFrame = getWindow().findViewById(android.R.id.inputArea);
        ViewGroup.LayoutParams lParam = parentFrame.getLayoutParams();
        if (lParam != null) {
            lParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            parentFrame.setLayoutParams(lParam);
        }

        Point screenSize = getDisplaySize();
        centralizeView(screenSize);

        if (mIsLowPerformance) {
            parentFrame.setBackgroundColor(Color.argb(DIM_ALPHA, 0, 0, 0));
        } else {

            // If the window wasn't hiding we are starting to show it, therefore we
            // need to set the initial state for the animation, however if it was
            // hiding it still was animating, so we don't change the current state.

            if (!mWindowHidingInterrupted) {
                // The pivot is the screen centre, so the zoom from 0.9 to 1.0 grows from the
                // middle. For a 1920×1080 display the pivot is (960, 540).
                parentFrame.setAlpha(ALPHA_TRANSPARENT);
                parentFrame.setPivotX(screenSize.x / 2);
                parentFrame.setPivotY(screenSize.y / 2);
                parentFrame.setScaleX(SCALE_ZOOMED_OUT);
                parentFrame.setScaleY(SCALE_ZOOMED_OUT);
                mDimmedLayer.setAlpha(ALPHA_TRANSPARENT);
            }

            mWindowHidingInterrupted = false;

            // Start the animation to normal state
            parentFrame.animate()
                .setDuration(ANIMATION_DURATION)
                .alpha(ALPHA_OPAQUE)
                .scaleX(SCALE_NORMAL)
                .scaleY(SCALE_NORMAL);

            mDimmedLayer.animate()
                .setDuration(ANIMATION_DURATION)
                .alpha(DIM_VALUE);
        }

        // Register the receiver for media buttons.
        Context parentFrameContext = parentFrame.getContext();
        if (parentFrameContext != null) {
            mSystemAudioManager = (AudioManager) parentFrameContext.getSystemService(Context.AUDIO_SERVICE);
            mSystemAudioManager.registerMediaButtonEventReceiver(
                new ComponentName(getPackageName(), MediaKeysReceiver.class.getName()));
        }
        else {
            mSystemAudioManager = null;
        }
    }

    /*
      Hides the window right away, bypassing the
      animated hideWindow() override.
     */
    private void superHideWindow() {

        // Release media buttons.
        if (null != mSystemAudioManager) {
            // Media buttons are released before the view is notified and the window is actually
            // hidden.
            mSystemAudioManager.unregisterMediaButtonEventReceiver(
                new ComponentName(getPackageName(), MediaKeysReceiver.class.getName()));
            mSystemAudioManager = null;
        }
        if (mKeyboardView != null) {
            mKeyboardView.onKeyboardHide();
        }
        super.hideWindow();
    }

    @Override
    public void hideWindow() {

        // A second call during the hide animation does nothing, because isInputViewShown reports
        // false while mWindowIsHiding is set.
        if (isInputViewShown()) {

            View parentFrame = getWindow().findViewById(android.R.id.inputArea);

            if (mIsLowPerformance) {

                superHideWindow();

            } else {

                // Start the hiding animation, when finished it
                // will call superHideWindow
                parentFrame.animate()
                    .alpha(ALPHA_TRANSPARENT)
                    .scaleX(SCALE_ZOOMED_OUT)
                    .scaleY(SCALE_ZOOMED_OUT)
                    .setDuration(ANIMATION_DURATION)
                    .withEndAction(mWindowHidingEndAction);

                // Set after the animation starts. The end action checks it, and the flag also
                // makes isInputViewShown report false from this point.
                mWindowIsHiding = true;

                if (mDimmedLayer != null) {
                    mDimmedLayer.animate()
                        .setDuration(ANIMATION_DURATION)
                        .alpha(ALPHA_TRANSPARENT);
                }
            }
        }
    }

    /**
     * hideWindow, onKeyDown and onKeyUp read this. During the hide animation, keys get the default
     * handling unless mConsumeKeyUp is set.
     */
    @Override
    public boolean isInputViewShown() {

        // While the hiding animation runs the view is
        // reported as not shown.

        return !mWindowIsHiding && super.isInputViewShown();
    }

    @Override public boolean onShowInputRequested(int flags, boolean configChange) {

        // If the hiding animation is still running, cancel it and
        // finish hiding right away before the window is shown again.

        if (mWindowIsHiding && !mWindowHidingInterrupted) {

            View parentFrame = getWindow().findViewById(android.R.id.inputArea);
            parentFrame.animate().cancel();
            mDimmedLayer.animate().cancel();
            // Set before the end action runs, so the following onWindowShown keeps the half-faded
            // frame and animates back from there.
            mWindowHidingInterrupted = true;
            mWindowHidingEndAction.run();
        }

        return super.onShowInputRequested(flags, configChange);
    }

    /**
     * Returns a subclass only so that attachToken can record the window token.
     */
    @Override public AbstractInputMethodImpl onCreateInputMethodInterface() {

        return new FireTVInputMethodImpl();
    }

    @Override public void onUpdateExtractingVisibility(EditorInfo ei) {

        if (ei != null) {
            // Clears NO_EXTRACT_UI and adds NAVIGATE_PREVIOUS on the editor's options before super
            // evaluates them. A null EditorInfo skips super entirely.
            ei.imeOptions &= ~EditorInfo.IME_FLAG_NO_EXTRACT_UI;
            ei.imeOptions |= EditorInfo.IME_FLAG_NAVIGATE_PREVIOUS;
            super.onUpdateExtractingVisibility(ei);
        }
    }

    @Override public boolean onEvaluateFullscreenMode() {

        // Always full screen, whatever the display or editor.
        return true;
    }

    @Override public boolean onEvaluateInputViewShown() {

        // The soft keyboard is shown even when the framework would hide it, for example when a
        // hardware keyboard is present.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Locale locale = newConfig.locale;
        // Only a locale change reaches super, so the input UI is rebuilt for a new language and
        // not for any other configuration change.
        if(!locale.equals(mLocale)) {
            mLocale = locale;
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Builds every layout and maps forced layout types to sets. The arrays are final and only
     * their elements are replaced, so mCurrent and the map still see the new keyboards after a
     * rebuild.
     */
    @Override public void onInitializeInterface() {

        mFull[0] = new AmazonKeyboard(this, R.xml.keyboard_layout_full);
        mFull[1] = new AmazonKeyboard(this, R.xml.keyboard_layout_full_symbols);
        mFull[2] = new AmazonKeyboard(this, R.xml.keyboard_layout_full_accents);
        mPassword[0] = new AmazonKeyboard(this, R.xml.keyboard_layout_password);
        mPassword[1] = new AmazonKeyboard(this, R.xml.keyboard_layout_password_symbols);
        mPassword[2] = new AmazonKeyboard(this, R.xml.keyboard_layout_password_accents);
        mSecretNumber[0] = new AmazonKeyboard(this, R.xml.keyboard_layout_secret_number);
        mEmail[0] = new AmazonKeyboard(this, R.xml.keyboard_layout_email);
        mEmail[1] = new AmazonKeyboard(this, R.xml.keyboard_layout_email_symbols);
        mEmail[2] = new AmazonKeyboard(this, R.xml.keyboard_layout_email_accents);
        mNumeric[0] = new AmazonKeyboard(this, R.xml.keyboard_layout_numeric);
        mIP[0] = new AmazonKeyboard(this, R.xml.keyboard_layout_ip);
        mSecretPIN[0] = new AmazonKeyboard(this, R.xml.keyboard_layout_secret_pin);
        mSelection[0] = new AmazonKeyboard(this, R.xml.keyboard_layout_selection);
        mInformation[0] = new AmazonKeyboard(this, R.xml.keyboard_layout_information);
        mDateTimePicker[0] = new AmazonKeyboard(this, R.xml.keyboard_layout_date_time_picker);
        mReadOnly[0] = new AmazonKeyboard(this, R.xml.keyboard_layout_readonly);

        mLayoutToKeyboardSet.put(AmazonKeyboard.LayoutType.DEFAULT, mFull);
        mLayoutToKeyboardSet.put(AmazonKeyboard.LayoutType.EMAIL, mEmail);
        mLayoutToKeyboardSet.put(AmazonKeyboard.LayoutType.PASSWORD, mPassword);
        mLayoutToKeyboardSet.put(AmazonKeyboard.LayoutType.SECRET_NUMBER, mSecretNumber);
        mLayoutToKeyboardSet.put(AmazonKeyboard.LayoutType.NUMERIC, mNumeric);
        mLayoutToKeyboardSet.put(AmazonKeyboard.LayoutType.IP, mIP);
        mLayoutToKeyboardSet.put(AmazonKeyboard.LayoutType.PIN, mSecretPIN);
        mLayoutToKeyboardSet.put(AmazonKeyboard.LayoutType.INFORMATION, mInformation);
        mLayoutToKeyboardSet.put(AmazonKeyboard.LayoutType.DATE_TIME_PICKER, mDateTimePicker);
        mLayoutToKeyboardSet.put(AmazonKeyboard.LayoutType.READ_ONLY, mReadOnly);
    }

    @Override public View onCreateInputView() {

        // Falls back to the full set if onStartInput has not chosen one yet.
        if (mCurrent == null) {
            mCurrent = mFull;
        }

        // The layout is inflated once and reused. A view can have only one parent, so on later
        // calls it is detached from its old window. Its dim layer is dropped too, because it lived
        // in that window.
        if (mKeyboardLayout == null) {

            mKeyboardLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.keyboard, null);

            if (mKeyboardLayout != null) {

                        mKeyboardView = (AmazonKeyboardView) mKeyboardLayout.findViewById(R.id.keyboardView);

                        if (mKeyboardView != null) {

                            mKeyboardView.setOnKeyboardActionListener(this);
                            mKeyboardView.setKeyboardLayouts(mCurrent);
                        }
            }

        } else {

            ViewParent parentView = mKeyboardLayout.getParent();
            if (parentView != null) {
                ((ViewGroup) parentView).removeView(mKeyboardLayout);
                mDimmedLayer = null;
            }
        }

        return mKeyboardLayout;
    }

    @SuppressWarnings("deprecation")
    @Override public void onStartInput(EditorInfo editorInfo, boolean restarting) {

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "onStartInput");
        }

        // Reads the editor's text and moves the cursor to the end. Appends and deletes work at
        // that position.
        mInputString = new ICString(editorInfo);
        IMEInputExtras extras = new IMEInputExtras(editorInfo.extras);

        // Precedence: an "options" extra selects the selection set, then a mapped forced type from
        // the extras, and only then the input type.
        AmazonKeyboard.LayoutType forcedType = extras.getKeyboardType();

        if (editorInfo.extras != null && editorInfo.extras.containsKey("options")) {
            mCurrent = mSelection;
        } else if (forcedType != null && mLayoutToKeyboardSet.containsKey(forcedType)) {
            AmazonKeyboard[] forcedKeyboardSet = mLayoutToKeyboardSet.get(forcedType);

            if (forcedKeyboardSet != null) {
                mCurrent = forcedKeyboardSet;
            }
        } else {
            int inputType = editorInfo.inputType & EditorInfo.TYPE_MASK_CLASS;

            switch (inputType) {
                case EditorInfo.TYPE_CLASS_NUMBER:
                    // Number with the password variation gives the secret PIN set.
                    if ((editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION) ==
                            EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD) {
                        mCurrent = mSecretPIN;
                    }
                    else if ((editorInfo.inputType & EditorInfo.TYPE_MASK_FLAGS) ==
                            EditorInfo.TYPE_NUMBER_FLAG_DECIMAL) {
                        mCurrent = mIP;
                    }
                    else {
                        mCurrent = mNumeric;
                    }
                    break;

                case EditorInfo.TYPE_CLASS_DATETIME:
                case EditorInfo.TYPE_CLASS_PHONE:
                    mCurrent = mNumeric;
                    break;

                // Text and any other class fall through to a choice by variation: email and web
                // email, password and web password, otherwise the full set.
                default:
                    int inputVariation = editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION;

                    switch (inputVariation) {
                        case EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                        case EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                            mCurrent = mEmail;
                            break;

                        case EditorInfo.TYPE_TEXT_VARIATION_PASSWORD:
                        case EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                            mCurrent = mPassword;
                            break;

                        default:
                            mCurrent = mFull;
                            break;
                    }

                    break;
            }

        }
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // Handlers treat a null mirror as "no input", so key presses after this change nothing.
        mInputString = null;
    }

    @SuppressWarnings("deprecation")
    @Override public void onStartInputView(EditorInfo editorInfo, boolean restarting) {

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "onStartInputView");
        }

        // Proceeds only when the mirror could read the editor's text. If it could not, the view
        // keeps its previous state.
        if (mInputString != null && mInputString.isConnected()) {

            IMEInputExtras extras = new IMEInputExtras(editorInfo.extras);

            // If the "next" key is shown without a label of its own,
            // the editor's actionLabel is used as its label.
            if (extras.shouldShowNextKey() && extras.getNextLabel().isEmpty()) {
                extras.setNextLabel(editorInfo.actionLabel != null ? editorInfo.actionLabel.toString() : "");
            }

            // Layouts are set before options and action keys because those steps change keys on
            // the keyboards of mCurrent.
            mKeyboardView.setKeyboardLayouts(mCurrent);
            mKeyboardView.setOptionsFromBundle(editorInfo, mInputString.toString());

            // If the keyboard has secret PIN layout, then previous, next, and advanced keys are left as they are.
            // Otherwise, their visibilities are determined by the input extras.
            if (mCurrent != mSecretPIN) {
                // Changes labels and widths on every layout of the set, so switching layouts keeps
                // the same action keys.
                setActionKeysVisibility(extras);
            }

            // When the editor gave extras and already has text, focus starts on the next key.
            if (editorInfo.extras != null && !mInputString.isEmpty()) {
                setFocusOnNext();
            }

            updateInputText(false);

            // Every new input view starts on the normal layout, whatever was used before.
            mCurrentLayout = KEYBOARD_LAYOUT_NORMAL;
            mMainLayout = KEYBOARD_LAYOUT_NORMAL;
            mKeyboardView.switchLayouts(mCurrentLayout);
            centralizeView(getDisplaySize());
            // Make sure all keys are repainted once again.
            mKeyboardView.invalidateAllKeys();

            // The secret PIN set is always concealed. The password and secret-number sets follow
            // the stored show preference.
            if (mCurrent == mSecretPIN) {
                mKeyboardView.setInputConcealed(true);
            } else if (mCurrent == mPassword || mCurrent == mSecretNumber) {
                if (null != mPasswordIsShownSetting) {
                    refreshPasswordDisplay();
                }
            }

            mKeyboardView.onKeyboardShow();
        }

    }

    /**
     * The caller must make sure the preferences and the keyboard view exist. After concealment
     * changes, the toggle key label is refreshed to offer the opposite action.
     */
    public void refreshPasswordDisplay() {

        boolean isShown = mPasswordIsShownSetting.getBoolean(PASSWORD_IS_SHOWN_VALUE, PASSWORD_DEFAULT_IS_SHOWN);
        mKeyboardView.setInputConcealed(!isShown);
        adjustKeyLabels();
    }

    @Override
    public boolean onKeyDown(int primaryCode, KeyEvent event) {

        // Clearing here limits a queued dismissal to the key-up of the same press.
        mConsumeKeyUp = false;
        boolean consume;

        // While the input view is shown, every key-down is consumed and passed to the keyboard
        // view.
        if (isInputViewShown()) {
            consume = true;
            if (mKeyboardView != null) {
                mKeyboardView.onKeyDown(primaryCode, event);
            }
        } else {
            consume = super.onKeyDown(primaryCode, event);
        }
        return consume;
    }

    @Override
    public boolean onKeyUp(int primaryCode, KeyEvent event) {

        boolean consume;

        // Queued actions run after the view has handled the key-up, and the queue is emptied each
        // time.
        if (mConsumeKeyUp || isInputViewShown()) {
            consume = true;
            if (mKeyboardView != null) {
                mKeyboardView.onKeyUp(primaryCode, event);
            }
            while (!mOnKeyUpActions.isEmpty()) {
                Runnable action = mOnKeyUpActions.pollFirst();
                action.run();
            }
        } else {
            consume = super.onKeyUp(primaryCode, event);
        }
        return consume;
    }

    @Override public void onKey(int primaryCode, int[] keyCodes) {

        // Special codes are tested in a fixed order. The menu code is ignored, and any other code
        // is typed as characters.
        if (primaryCode == sKeyCodePreviousField) {
            handlePreviousAction();
        } else if (primaryCode == sKeyCodeAdvancedField) {
            handleAdvancedAction();
        } else if (primaryCode == sKeyCodeNextField) {
            validateAndHandleNextAction();
        } else if (primaryCode == sKeyCodeShift) {
            handleShiftAction();
        } else if (primaryCode == sKeyCodeModeChange) {
            handleModeChangeAction();
        } else if (primaryCode == sKeyCodeAccentChange) {
            handleAccentChangeAction();
        } else if (primaryCode == sKeyCodeDelete) {
            handleDeleteAction();
        } else if (primaryCode == sKeyCodeInputClear) {
            handleCleanAction();
        } else if (primaryCode == sKeyCodePwdToggle) {
            handlePasswordVisibilityChangeAction();
        } else if (primaryCode != sKeyCodeMenu){
            handleInputCharacters(keyCodes);
        }
    }

    private Point getDisplaySize() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point screenSize = new Point();
        display.getSize(screenSize);

        return screenSize;
    }


    /**
     * Sets the keyboard view's top margin to the display height minus its measured height, which
     * puts its bottom at the screen's bottom edge. For a 1080 px tall display and a 400 px
     * keyboard the margin is 680.
     */
    private void centralizeView(Point screenSize) {
        if (mKeyboardView != null && screenSize != null) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mKeyboardView.getLayoutParams();
            if (marginParams != null) {
                marginParams.setMargins(0, screenSize.y - mKeyboardView.getMeasuredBounds().height(), 0, 0);
                mKeyboardView.setLayoutParams(marginParams);
            }
        }
    }

    private AmazonKeyboard getCurrentKeyboard() {

        AmazonKeyboard kb = null;

        // Returns null when there is no set, or when the layout index lies past the end of a
        // single-layout set.
        if (mCurrent != null && mCurrentLayout < mCurrent.length) {
            kb = mCurrent[mCurrentLayout];
        }

        return kb;
    }

    private void setFocusOnNext() {
        if (mKeyboardView != null) {
            mKeyboardView.setFocusedKey(sKeyCodeNextField);
        }
    }

    private void setActionKeysVisibility(IMEInputExtras extras) {

        for (AmazonKeyboard kb : mCurrent) {
            setActionKeysVisibility(extras, kb);
        }
    }

    /**
     * When delete and previous share a row, only one of them shows in the shared slot: previous
     * while the input is empty, delete otherwise. The slot width in key units is 4 if next and
     * advanced both show, 5 if only next shows, otherwise 10. With an 80 px key and 10 px spacing,
     * 4 units is 350 px.
     */
    private void setActionPreviousButton(AmazonKeyboard keyboard) {
        AmazonKeyboard.Key previous = keyboard.getKeyForCode(sKeyCodePreviousField);
        AmazonKeyboard.Key delete = keyboard.getKeyForCode(sKeyCodeDelete);

        if (delete != null && previous != null) {

            if (delete.getParentRow() == previous.getParentRow()) {
                int size; //width of the visible key: keySize * n + keySpacing * (n - 1)
                AmazonKeyboard.Key advanced = keyboard.getKeyForCode(sKeyCodeAdvancedField);
                AmazonKeyboard.Key next = keyboard.getKeyForCode(sKeyCodeNextField);
                Resources res = getResources();
                int keySize = res.getDimensionPixelSize(R.dimen.keyboard_key_size);
                int spacing = res.getDimensionPixelSize(R.dimen.keyboard_key_spacing);

                if(next != null && next.isVisible() && advanced != null && advanced.isVisible()) {
                    size = keySize * 4 + spacing * 3;
                } else if (next != null && next.isVisible()){
                    size = keySize * 5 + spacing * 4;
                } else {  //the key takes all the space if no other action key is visible
                    size = keySize * 10 + spacing * 9;
                }

                AmazonKeyboard.Key keySetVisible;
                AmazonKeyboard.Key keySetInvisible;

                if(mInputString.isEmpty()) {
                    keySetVisible = previous;
                    keySetInvisible = delete;
                } else {
                    keySetVisible = delete;
                    keySetInvisible = previous;
                }

                keySetInvisible.setVisible(false);
                keySetVisible.setVisible(true);
                keySetVisible.setWidth(size);

                // Focus moves to the visible key so it does not stay on a hidden one.
                if (keySetInvisible.isFocused()) {
                    //Focus is on the invisible element, user can't see which button is pressed, so we release focus from this one.
                    keySetInvisible.setPressed(false);
                    keyboard.setFocusedKey(keySetVisible);
                }

                mKeyboardView.invalidateKey(keySetVisible);
            }
        }
    }

    /**
     * Widths are in key units across a 10-unit row: previous 4, advanced 2, next 4. Labels come
     * from the extras or are reset to the layout default.
     */
    private void setActionKeysVisibility(IMEInputExtras extras, AmazonKeyboard keyboard) {
        if (keyboard != null && extras != null) {
            final int PREVIOUS = 4;
            final int ADVANCED = 2;
            final int NEXT = 4;

            AmazonKeyboard.Key previous = keyboard.getKeyForCode(sKeyCodePreviousField);
            AmazonKeyboard.Key advanced = keyboard.getKeyForCode(sKeyCodeAdvancedField);
            AmazonKeyboard.Key next = keyboard.getKeyForCode(sKeyCodeNextField);
            int previousSize = PREVIOUS;
            int advancedSize = ADVANCED;
            int nextSize = NEXT;

            if (previous != null && !TextUtils.isEmpty(extras.getPreviousLabel())) {
                previous.setLabel(extras.getPreviousLabel());
            } else if (previous != null) {
                previous.resetLabel();
            }

            if (advanced != null && !TextUtils.isEmpty(extras.getAdvancedLabel())) {
                advanced.setLabel(extras.getAdvancedLabel());
            } else if (advanced != null) {
                advanced.resetLabel();
            }

            if (next != null && !TextUtils.isEmpty(extras.getNextLabel())) {
                next.setLabel(extras.getNextLabel());
            } else if (next != null) {
                next.resetLabel();
            }

            // Each hidden key gives its units away. Hiding advanced makes 5 + 0 + 5. Hiding
            // previous too gives next all 10. With only next hidden, previous takes next's units:
            // 8 + 2 + 0.
            if (advanced == null || !extras.shouldShowAdvancedKey()) {
                previousSize += advancedSize / 2;
                nextSize += advancedSize / 2;
                advancedSize = 0;
            }

            if (previous == null || !extras.shouldShowPreviousKey()) {
                nextSize += previousSize;
                previousSize = 0;
            }

            if (next == null || !extras.shouldShowNextKey()) {
                previousSize += previousSize > 0 ? nextSize : 0;
                nextSize = 0;
            }

            setKeyVisibility(previous, previousSize);
            setKeyVisibility(advanced, advancedSize);
            setKeyVisibility(next, nextSize);

            mKeyboardView.requestLayout();
        }
    }

    /**
     * A key n units wide measures n × keySize + (n − 1) × spacing, which spans the gaps it covers.
     * Zero units hides the key.
     */
    private void setKeyVisibility(AmazonKeyboard.Key key, int sizeCount) {
        if (key != null) {
            if (sizeCount > 0) {
                Resources res = getResources();
                int keySize = res.getDimensionPixelSize(R.dimen.keyboard_key_size);
                int spacing = res.getDimensionPixelSize(R.dimen.keyboard_key_spacing);

                key.setVisible(true);
                key.setWidth(keySize * sizeCount + spacing * (sizeCount - 1));
            } else {
                key.setVisible(false);
            }
        }
    }

    /**
     * Advanced and next are enabled only while the keyboard view judges the input valid. This runs
     * after every text update.
     */
    private void setNextKeysEnabled() {
        if (mKeyboardView != null) {
            boolean enabled = mKeyboardView.isValid();
            mKeyboardView.setKeyEnabled(sKeyCodeAdvancedField, enabled);
            mKeyboardView.setKeyEnabled(sKeyCodeNextField, enabled);
        }
    }

    /**
     * The labels name where each key leads. On symbols, the mode key names the base to return to;
     * elsewhere it names symbols. The accent key names the other base. These two names are
     * upper-cased while shifted, but the symbol label is not.
     */
    private void adjustKeyLabels() {
        AmazonKeyboard keyboard = getCurrentKeyboard();

        if (keyboard == null) return;

        Resources res = getResources();
        String label;

        String name;
        boolean shifted = mKeyboardView.isShifted();

        AmazonKeyboard.Key key = keyboard.getKeyForCode(sKeyCodeModeChange);
        if (key != null) {
            if (mCurrentLayout == KEYBOARD_LAYOUT_SYMBOL) {
                if (mMainLayout == KEYBOARD_LAYOUT_NORMAL) {
                    name = res.getString(R.string.keyboard_key_normal_label);
                } else {
                    name = res.getString(R.string.keyboard_key_accents_label);
                }
                label = (shifted ? name.toUpperCase() : name);
                key.setLabel(label);
            } else {
                label = res.getString(R.string.keyboard_key_symbol_label);
            }
            key.setLabel(label);
            mKeyboardView.invalidateKey(key);
        }

        key = keyboard.getKeyForCode(sKeyCodeAccentChange);
        if (key != null) {
            if (mMainLayout == KEYBOARD_LAYOUT_NORMAL) {
                name = res.getString(R.string.keyboard_key_accents_label);
            } else {
                name = res.getString(R.string.keyboard_key_normal_label);
            }
            label = (shifted ? name.toUpperCase() : name);
            key.setLabel(label);
            mKeyboardView.invalidateKey(key);
        }

        if (mCurrent == mSecretPIN) {
            mKeyboardView.invalidateDescription();
        }

        key = keyboard.getKeyForCode(sKeyCodePwdToggle);
        if (key != null) {
            if (mKeyboardView.isInputConcealed()) {
                // A concealed input offers "show", a visible one offers "hide". The secret-number
                // set uses its own number-specific strings.
                int showLabel = mCurrent == mSecretNumber ? R.string.keyboard_key_show_num_label :
                        R.string.keyboard_key_show_pwd_label;
                label = res.getString(showLabel);
            } else {
                int hideLabel = mCurrent == mSecretNumber ? R.string.keyboard_key_hide_num_label :
                        R.string.keyboard_key_hide_pwd_label;
                label = res.getString(hideLabel);
            }
            key.setLabel(label);
            mKeyboardView.invalidateKey(key);
        }
    }

    private void updateInputText(boolean showLastChar) {
        if (mKeyboardView != null) {
            // With no current input, the view gets an empty string. Validity follows the text, so
            // the next keys are re-evaluated afterwards.
            String inputString = (mInputString != null ? mInputString.toString() : "");

            mKeyboardView.setInputText(inputString, showLastChar);
            setNextKeysEnabled();
        }
    }

    public void setPasswordShowPreference(boolean value) {

        if (null != mPasswordIsShownSetting) {
            SharedPreferences.Editor editor = mPasswordIsShownSetting.edit();
            editor.putBoolean(PASSWORD_IS_SHOWN_VALUE, value);
            // apply() writes in the background and does not block the key press.
            editor.apply();
        }
    }

    /**
     * Mirror of the editor's text. Web email, web password and web edit text variations update the
     * value locally when they edit. Other editors depend on the monitored extracted-text updates
     * that reach onUpdateExtractedText.
     */
    private class ICString {

        private final boolean mIsWebView;
        private final boolean mConnected;
        private String mValue;

        public ICString(EditorInfo editorInfo) {

            int inputVariation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;

            mIsWebView = inputVariation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS ||
                         inputVariation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD      ||
                         inputVariation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;

            mValue = getConnectedText();

            // With text available, the cursor goes to the end so commits and deletes act there.
            // Without a connection or text, the mirror is empty and not connected.
            if (mValue != null) {

                int length = mValue.length();

                getCurrentInputConnection().setSelection(length, length);

                mConnected = true;

            } else {

                mConnected = false;
                mValue = "";
            }
        }

        public void append(String toAppend) {

            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {

                // A cursor position of 1 places the cursor just after the committed text.
                ic.commitText(toAppend, 1);

                if (mIsWebView) {

                    mValue += toAppend;
                    updateInputText(true);
                }
            }
        }

        public void truncate(int endIndex){

            int toDeleteChars = mValue.length() - endIndex;
            deleteLastChars(toDeleteChars);
        }

        public void deleteLastChars(int count) {

            // An empty mirror means nothing is deleted. deleteSurroundingText(count, 0) removes
            // only text before the cursor.
            if (!mValue.isEmpty()) {

                InputConnection ic = getCurrentInputConnection();

                if (ic != null) {

                    ic.deleteSurroundingText(count, 0);

                    if (mIsWebView) {

                        mValue = mValue.substring(0, mValue.length() - count);
                        updateInputText(false);
                    }
                }
            }
        }

        public int indexOf(char ch) {

            return mValue.indexOf(ch);
        }

        @Override
        public String toString() {
            return mValue;
        }

        public int length() {
            return mValue.length();
        }

        public boolean endsWith(String s) {
            return mValue.endsWith(s);
        }

        public boolean isEmpty() {
            return mValue.isEmpty();
        }

        public boolean isConnected() {
            return mConnected;
        }

        public boolean isWebView() {
            return mIsWebView;
        }

        private ExtractedText getExtractedText() {

            ExtractedText et = null;

            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {

                ExtractedTextRequest req = new ExtractedTextRequest();
                // Token 0 identifies this request in later updates. The hints suggest up to 10
                // lines and 10000 characters, and the MONITOR flag asks the editor to keep
                // reporting changes.
                req.flags = 0;
                req.token = 0;
                req.hintMaxLines   = 10;
                req.hintMaxChars   = 10000;

                et = ic.getExtractedText(req, InputConnection.GET_EXTRACTED_TEXT_MONITOR);
            }

            return et;
        }

        private String getConnectedText() {

            // Returns null when there is no connection or the editor returns no text. The
            // constructor treats that as not connected.
            String text = null;
            ExtractedText et = getExtractedText();

            if (et != null && et.text != null) {
                text = et.text.toString();
            }

            return text;
        }

        /**
         * Merges a partial update, which replaces the text from partialStartOffset up to
         * partialEndOffset and keeps what follows. Example: value "hello", offsets 3 to 5, text
         * "p" gives "help", and it reports truncated because 3 + 1 < 5. An offset at or past the
         * end appends, and the offset -1 of a full report replaces the whole value. Null text
         * leaves the value unchanged.
         */
        public boolean onUpdateExtractedText(ExtractedText et) {

            boolean wasTruncated = false;

            if (et != null && et.text != null) {

                // tail is the old text after the replaced range. It is empty for a full report
                // (start −1) or when the range reaches the old end.
                String tail = et.partialStartOffset < 0 || et.partialEndOffset >= mValue.length()
                        ? "" : mValue.substring(et.partialEndOffset);

                // Compares the length of the merged text against the old length.
                wasTruncated = (et.partialStartOffset + et.text.length() + tail.length()) < mValue.length();

                if (et.partialStartOffset >= mValue.length()) {

                    mValue += et.text;

                } else {

                    // Math.max turns a start of −1 into 0, so a full report replaces the whole
                    // value.
                    mValue = mValue.substring(0, Math.max(0, et.partialStartOffset)) + et.text + tail;
                }
            }

            return wasTruncated;
        }
    }

    /**
     * Marks the next key-up as consumed, clears shift on the current keyboard, and queues the
     * action at the head of the queue for onKeyUp to run.
     */
    private void processKeyboardDismissAction(Runnable action) {

        mConsumeKeyUp = true;

        if (mKeyboardView != null) {
            mKeyboardView.getKeyboard().setShifted(false);
        }

        mOnKeyUpActions.push(action);
    }

    /**
     * For web editors a hide request is queued first. Since the queue runs newest first, the
     * previous-field action runs before the soft input is hidden.
     */
    @SuppressWarnings("deprecation")
    private void handlePreviousAction() {

        if (mInputString != null && mInputString.isWebView()) {
            final Runnable hideInput = new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromInputMethod(mToken, 0);
                    }
                }
            };

            processKeyboardDismissAction(hideInput);
        }

        final Runnable previous = new Runnable() {
            @Override
            public void run() {
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    ic.performEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
                }
            }
        };

        processKeyboardDismissAction(previous);
    }

    /**
     * Runs only while the input is valid. On key-up it performs IME_ACTION_UNSPECIFIED on the
     * editor.
     */
    private void handleAdvancedAction() {

        if (mKeyboardView != null) {

            if (mKeyboardView.isValid()) {

                final Runnable advance = new Runnable() {
                    @Override public void run() {
                        InputConnection ic = getCurrentInputConnection();
                        if (ic != null) {
                            ic.performEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
                        }
                    }
                };

                processKeyboardDismissAction(advance);
            }
        }
    }

    private void validateAndHandleNextAction() {

        if (null == mKeyboardView || !mKeyboardView.isValid()) {
            return;
        }

        handleNextAction();
    }

    /**
     * On key-up, sends the editor's default action. handleInputCharacters calls this directly when
     * the input reaches its maximum length, without the validity check in
     * validateAndHandleNextAction.
     */
    @SuppressWarnings("deprecation")
    private void handleNextAction() {

        final Runnable next = new Runnable() {
            @Override public void run() {
                sendDefaultEditorAction(false);
            }
        };

        processKeyboardDismissAction(next);
    }

    /**
     * Labels are refreshed because the mode and accent labels follow the shift state.
     */
    private void handleShiftAction() {

        if (mKeyboardView != null) {

            mKeyboardView.setShifted(!mKeyboardView.isShifted());
            adjustKeyLabels();
        }
    }

    private void handleAccentChangeAction() {

        // Normal and symbols go to accents, and accents go back to normal. The base follows the
        // change. Shift is re-enabled because the symbol layout had disabled it.
        if (mKeyboardView != null && mCurrent != null && mCurrent.length > KEYBOARD_LAYOUT_SYMBOL) {

            switch(mCurrentLayout) {
                case KEYBOARD_LAYOUT_NORMAL:
                case KEYBOARD_LAYOUT_SYMBOL:
                    mCurrentLayout = KEYBOARD_LAYOUT_ACCENTS;
                    mMainLayout = KEYBOARD_LAYOUT_ACCENTS;
                    break;
                default:
                    mCurrentLayout = KEYBOARD_LAYOUT_NORMAL;
                    mMainLayout = KEYBOARD_LAYOUT_NORMAL;
                    break;
            }

            mKeyboardView.setKeyEnabled(sKeyCodeShift, true);
            mKeyboardView.switchLayouts(mCurrentLayout);
            centralizeView(getDisplaySize());
            adjustKeyLabels();
        }
    }

    /**
     * Toggles between the base and symbols. For example, with accents as the base: accents, then
     * symbols, then accents again. Shift is disabled only on symbols.
     */
    private void handleModeChangeAction() {

        if (mKeyboardView != null && mCurrent != null && mCurrent.length > KEYBOARD_LAYOUT_SYMBOL) {

            if (mCurrentLayout == mMainLayout) {
                mCurrentLayout = KEYBOARD_LAYOUT_SYMBOL;
            } else {
                mCurrentLayout = mMainLayout;
            }

            mKeyboardView.setKeyEnabled(sKeyCodeShift, mCurrentLayout != KEYBOARD_LAYOUT_SYMBOL);
            mKeyboardView.switchLayouts(mCurrentLayout);
            centralizeView(getDisplaySize());
            adjustKeyLabels();
        }
    }

    private void handleDeleteAction() {

        // Removes one character before the cursor, and only when the view allows editing.
        if (mKeyboardView != null && mKeyboardView.isEditable()) {
            if (mInputString != null) {
                mInputString.deleteLastChars(1);
            }
        }
    }

    /**
     * truncate(0) removes the whole length of the mirror.
     */
    private void handleCleanAction() {
        if (mKeyboardView.isEditable()) {
            if (mInputString != null) {
                mInputString.truncate(0);
            }
        }
    }

    /**
     * Flips concealment and stores the shown state, which is the opposite of concealed. It then
     * records one count under the hidden or shown counter of the visibility metric.
     */
    private void handlePasswordVisibilityChangeAction() {

        if (mKeyboardView != null) {

            boolean shouldConceal = !mKeyboardView.isInputConcealed();

            mKeyboardView.setInputConcealed(shouldConceal);
            setPasswordShowPreference(!shouldConceal);

            if (mMetricsFactory != null) {
                MetricEvent metric = mMetricsFactory.createMetricEvent(TAG, PASSWORD_VISIBILITY_METRIC);
                if (shouldConceal) {
                    metric.addCounter(PASSWORD_VISIBILITY_HIDDEN_COUNTER, 1.0);
                } else {
                    metric.addCounter(PASSWORD_VISIBILITY_SHOWN_COUNTER, 1.0);
                }
                mMetricsFactory.record(metric);
            }
        }

        adjustKeyLabels();
    }

    /**
     * Each key code up to the first −1 becomes a character, upper-cased while shifted.
     */
    private void handleInputCharacters(int[] keyCodes) {

        if (mKeyboardView.isEditable()) {

            if (mInputString != null) {

                StringBuilder toAppend = new StringBuilder(keyCodes.length);

                char c;
                for (int keyCode : keyCodes) {
                    if (keyCode == -1) {
                        break;
                    }
                    c = (char) keyCode;
                    if (mKeyboardView.isShifted()) {
                        c = Character.toUpperCase(c);
                    }
                    toAppend.append(c);
                }

                // For multi-character keys on the email set: if the input already has '@' and the
                // new text starts with '@', the old part from '@' onwards is cut first. If the new
                // text starts with '.' and the input already ends with it, nothing is added.
                if(mCurrent == mEmail && keyCodes.length > 1) {
                    int indexOfAt = mInputString.indexOf('@');
                    if(indexOfAt >= 0) { // '@' already entered
                        if (toAppend.charAt(0) == '@') {
                            mInputString.truncate(indexOfAt);
                        } else if (toAppend.charAt(0) == '.' && mInputString.endsWith(toAppend.toString())) {
                            toAppend = null; //same domain. do nothing
                        }
                    }
                }

                if (mKeyboardView != null && toAppend != null) {

                    // A limit of 0 or less means no limit. Text that would go over the limit is
                    // dropped. Reaching the limit exactly triggers the next action. With limit 4
                    // and "123", typing "4" appends it and moves on; typing "45" adds nothing.
                    int charCount = mKeyboardView.getMaximumCharacterCount();
                    int inputCount = mInputString.length() + toAppend.length();

                    if (charCount <= 0 || inputCount <= charCount) {

                        mInputString.append(toAppend.toString());
                    }

                    if (charCount > 0 && inputCount == charCount) {

                        handleNextAction();

                    }
                }
            }
        } else if (mCurrent == mSelection || mCurrent == mDateTimePicker) {
            // The chosen value replaces the whole input.

            mInputString.truncate(0);
            // Shift is not applied here. The codes up to −1 form the new value.
            StringBuilder toAppend = new StringBuilder(keyCodes.length);

            for (int keyCode : keyCodes) {
                if (keyCode == -1) {
                    break;
                }
                toAppend.append((char) keyCode);
            }

            mInputString.append(toAppend.toString());
        }
    }

    private class FireTVInputMethodImpl extends InputMethodService.InputMethodImpl {

        /**
         * The token is stored before super handles it.
         */
        @Override public void attachToken(IBinder token) {

            mToken = token;
            super.attachToken(token);
        }
    }

    /**
     * Public and static with a no-argument constructor, and named by ComponentName when media
     * buttons are registered and released. Its onReceive is empty, so routed media button
     * broadcasts cause no action.
     */
    public static class MediaKeysReceiver extends BroadcastReceiver {

        public MediaKeysReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }
}
