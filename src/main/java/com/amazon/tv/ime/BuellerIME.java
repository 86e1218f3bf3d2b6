/*
 * Implements a full-screen input method that draws its own input field above a set of preloaded
 * keyboard layouts, and edits the client's text through the current InputConnection.
 * onInitializeInterface builds every layout. onStartInput then picks a base layout from the
 * editor's input type, and onStartInputView refines that choice from editor extras, relabels the
 * previous, advance and next keys, and pushes label, hint, options and text into the keyboard
 * view. Presses arrive as hardware key events in onKeyDown and onKeyUp or from the keyboard view
 * through onKey, and both paths end in the perform methods, which commit or delete text and
 * refresh the view's copy of it. Deletes are queued and drained one per idle pass of the main
 * thread. Showing and hiding are animated by hand, with a dimming view behind the input area and
 * the real hide deferred until the fade ends.
 */
package com.amazon.tv.ime;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.AbstractInputMethodService;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.amazon.tv.view.inputmethod.BuellerKeyboard;
import com.amazon.tv.view.inputmethod.BuellerKeyboardView;

import java.lang.ref.WeakReference;

public class BuellerIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    /**
     * Verbose lifecycle logging below is emitted only when Log.isLoggable allows it for this tag.
     */
    private static final String TAG = BuellerIME.class.getSimpleName();
    
    //Time the delete key has to be held before all input is cleared
    private static final int CLEAR_ALL_INPUT_TIMEOUT = 1500;
    /**
     * Target alpha of the black dimming layer, so 0.8 lets a fifth of the screen behind it show
     * through.
     */
    private static final float DIM_VALUE = 0.8f;
    /**
     * Zero serves both as the resting vertical translation of the input area and as the child
     * index at which the dimming layer is inserted, which places the layer beneath every other
     * child of the content view.
     */
    private static final int PARENT_TOP_Y = 0;
    
    //By Default set Password Visible as true
    private static final boolean PASSWORD_DEFAULT_VISIBLE = true;

    //Keep track of labels of back, forward and done buttons to set these
    //back to normal when onStartInput occurs
    private String mOldPreviousLabel = null;
    private String mOldAdvanceLabel = null;
    private String mOldNextLabel = null;
    /**
     * Icon picked in onStartInput from the input type, where only the email variations set one;
     * onStartInputView starts from it, and a "type" extra may replace it.
     */
    private Drawable mInputLabelIcon = null;
    
    private KeyboardLayout mKeyboardLayout;
    private BuellerKeyboardView mKeyboardView;
    /**
     * Each layout below is built once in onInitializeInterface and shared by every field, so a
     * label written onto one of its keys stays there until it is written back.
     */
    private BuellerKeyboard mFull;
    private BuellerKeyboard mPassword;
    private BuellerKeyboard mEmail;
    private BuellerKeyboard mSymbols;
    private BuellerKeyboard mSymbolsPwd;
    private BuellerKeyboard mSymbolsEmail;
    /**
     * This holds the base layout chosen for the field, never a symbols layout; the view may be
     * showing a symbols layout while this still names the base one, and shift and mode change
     * return to it.
     */
    private BuellerKeyboard mCurrent;  // current keyboard for accepting text input from
    private BuellerKeyboard mNumeric;
    private BuellerKeyboard mNumericDot;
    private BuellerKeyboard mNumericPwd;
    private BuellerKeyboard mEmpty;
    /**
     * Set only for web input variations; while true, back and escape are left to the client and
     * the previous key hides the IME instead of moving to another field.
     */
    private boolean mIsWebView;
    /**
     * While true, the next onStartInputView places initial focus on the keyboard and then clears
     * the flag; moving to another field and hiding the window set it again.
     */
    private boolean mForceInitialFocus = true;

    /**
     * True once a shift toggle from the shift key or the menu key leaves the view shifted; while
     * true, hardware shift press and release leave the shift state alone.
     */
    private boolean mIsCapslock = false;
    /**
     * Copy of the "allowEmpty" extra, reset to true for each field; canGoNext reads it to block
     * moving on from an empty field.
     */
    private boolean mAllowEmpty = true;
    /**
     * Raised by an on-screen delete press and lowered when the select key is released; while it is
     * raised, each repeated select key-down queues one more delete.
     */
    private boolean mDeleteKeyPressed = false;
    /**
     * Set when the window is shown before the keyboard view exists, so onCreateInputView can call
     * onKeyboardShow once the view is built.
     */
    private boolean mKeyboardShowOnCreation = false;
   
    /**
     * Created during field initialisation on the service's thread, so its delayed clear message is
     * delivered on that thread's looper.
     */
    private final ClearInputHandler mClearHandler = new ClearInputHandler(this);
    /**
     * Window token captured in CustomInputMethodImpl.attachToken; the previous key uses it to hide
     * the IME in web fields.
     */
    private IBinder mToken;
    //Used to determine if the window is hiding or not.. since isInputViewShown is the
    //only way, and the overridden hideWindow could encounter it as we're hiding
    private boolean mWindowIsHiding;
    //Added to delay delete events being handled until after they're processed from key events
    private int mPendingDeleteCount;
    //View which dims the rest of the screen!
    private View mDimmedLayer;
    
    //Used to register the media keys receiver while the window is shown
    private AudioManager mSystemAudioManager;

    
    @Override 
    public void onCreate() {
        super.onCreate();
        // Window animations are turned off so that only the hand-made fade and slide in
        // onWindowShown and hideWindow play.
        getWindow().getWindow().setWindowAnimations(0);
        // The idle handler returns true and so stays registered for the life of the service. Each
        // idle pass performs at most one queued delete, so three queued deletes take three idle
        // passes, and every delete runs after the key events that were already waiting in the
        // queue.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            
            @Override
            public boolean queueIdle() {
                //If a delete event was pushed off, continue to post it until pending count is 0
                if (mPendingDeleteCount > 0) {
                    mPendingDeleteCount--;
                    doDelete();
                }
                return true;
            }
        });
    }
    
    /**
     * Runs each time the IME window appears: it adds the dimming layer once, starts the fade-in,
     * shows the keyboard, and routes media buttons to this package.
     */
    @Override
    public void onWindowShown() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) { 
            Log.v(TAG, "onWindowShown");
        }
        
        //Create the view if it hasn't been created yet
        if (mDimmedLayer == null) {
            
            //Set the view just before the parent content view
            ViewGroup imeContent = (ViewGroup)getWindow().findViewById(android.R.id.content);
            // The dimming layer fills the content view and is inserted at index PARENT_TOP_Y
            // (zero), behind the keyboard layout.
            mDimmedLayer = new View(imeContent.getContext());
            //TODO: Replace this with a color from a resource
            mDimmedLayer.setBackgroundColor(0xFF000000);
            mDimmedLayer.setAlpha(DIM_VALUE);
            imeContent.addView(mDimmedLayer,PARENT_TOP_Y);
        }
        
        //Fade in content and the dimmed layer
        //This should start as invisible but fade in
        View parentFrame = getWindow().findViewById(android.R.id.inputArea);
        
        //force height to be fullscreen
        ViewGroup.LayoutParams lParam = parentFrame.getLayoutParams();
        // Forces the input area to fill the window's height; this is skipped when the frame has no
        // layout params yet.
        if (lParam != null) {
            lParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            parentFrame.setLayoutParams(lParam);
        }
        
        // The frame starts a tenth of its height above its resting place and fully transparent;
        // for a 600 px frame it starts at -60 px and slides to 0 over 250 ms while fading in.
        parentFrame.setTranslationY(PARENT_TOP_Y -  parentFrame.getHeight() *.1f);
        parentFrame.setAlpha(0.0f);
        parentFrame.animate().setDuration(250).alpha(1.0f).translationY(PARENT_TOP_Y);
        mDimmedLayer.setAlpha(0.0f);
        mDimmedLayer.animate().setDuration(250).alpha(DIM_VALUE);
        
        //Show the keyboard
        //If it's not initialized yet, we'll delay it until the view is created
        if (mKeyboardView != null) {
            mKeyboardView.onKeyboardShow();
        } else {
            mKeyboardShowOnCreation = true;
        }
        
        //Setup the audio manager that the ime uses to ensure media keys are properly handled
        if (parentFrame.getContext() != null) {
            // Registers the MediaKeysReceiver component for media button events while the window
            // is shown; superHideWindow unregisters the same component.
            mSystemAudioManager = (AudioManager) parentFrame.getContext().getSystemService(AUDIO_SERVICE);
            mSystemAudioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(), MediaKeysReceiver.class.getName()));
        } else {
            mSystemAudioManager = null;
        }
    }
    
    /**
     * Performs the real hide after dropping the media button registration; only the end action of
     * the fade in hideWindow calls it.
     */
    private void superHideWindow() {
        if (mSystemAudioManager != null) {
            //Unregister audio manager with mediaKeysReceiver
            mSystemAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(), MediaKeysReceiver.class.getName()));
            mSystemAudioManager = null;
        }
        super.hideWindow();
    }
    
    /**
     * Replaces the immediate hide with a 250 ms fade-and-slide, then hides for real when the
     * animation ends.
     */
    @Override
    public void hideWindow() {
        // While a fade is already running, isInputViewShown returns false, so a second hide
        // request during the fade does nothing.
        if (isInputViewShown()) {
            mForceInitialFocus = true;
            //Fade out content and the dimmed layer (super.hideWindow is called when animation ends)
            final View parentFrame = getWindow().findViewById(android.R.id.inputArea);
            parentFrame.animate().alpha(0.0f).translationY(PARENT_TOP_Y - parentFrame.getHeight() *.1f).setDuration(250)
                .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Puts the frame back at its resting position and full opacity before
                            // the real hide, so the hidden window is not left offset or
                            // transparent.
                            parentFrame.setTranslationY(PARENT_TOP_Y);
                            parentFrame.setAlpha(1.0f);
                            superHideWindow();
                            mWindowIsHiding = false;
                        }
                    });
            // From here until the end action runs, isInputViewShown reports false, so the key
            // handlers pass every key to the base class during the fade.
            mWindowIsHiding = true;
            
            //DON'T RESET THE KEYBOARD HERE - it will cause a flicker
            //Notify keyboard instead that it should "hide"
            mKeyboardView.onKeyboardHide();
            
            if (mDimmedLayer != null) {
                mDimmedLayer.animate().setDuration(250).alpha(0.0f);
            }
        }
    }
    @Override
    public AbstractInputMethodService.AbstractInputMethodImpl onCreateInputMethodInterface() {
        // Supplies the subclass that records the window token as it is attached.
        return new CustomInputMethodImpl();
    }
    @Override
    public void onUpdateExtractingVisibility(EditorInfo editorInfo) {
        // Disable extract UI. IME draws its own input field with its own UX.
        if (editorInfo != null) {
            // The no-extract flag is added before calling super, so the base class sees it when it
            // decides on extract visibility; a null EditorInfo skips super entirely.
            editorInfo.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
            super.onUpdateExtractingVisibility(editorInfo);
        }
    }
    @Override
    public boolean onEvaluateFullscreenMode() {
        // This keyboard is always shown in fullscreen mode
        // We can use fullscreen IME because the IME itself controls its textbox.
        return true;
    }
    
    @Override
    public void onFinishInputView(boolean finishingInput) {
        // Clears the view's copy of the text when input ends, so the next field does not briefly
        // show the old text.
        mKeyboardView.setInputText("");
    }
    @Override
    public boolean onEvaluateInputViewShown() {
        // The input view is requested even when a hardware keyboard is present.
        return true;
    }
    /**
     * Super is not called, so the base class's own handling of a configuration change is skipped
     * and the keyboards and view built earlier are kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
    @Override
    public void onInitializeInterface() {
        // Every layout is built from its XML resource together with a layout type; mEmpty is the
        // read-only layout used for fields that cannot be edited.
        mFull = new BuellerKeyboard(this, R.xml.full, BuellerKeyboard.LayoutType.DEFAULT);
        mPassword = new BuellerKeyboard(this, R.xml.password, BuellerKeyboard.LayoutType.PASSWORD);
        // The three password layouts start with their content shown, because
        // PASSWORD_DEFAULT_VISIBLE is true; performPwdVisibilityToggle always flips all three
        // together.
        mPassword.setPasswordVisible(PASSWORD_DEFAULT_VISIBLE);
        mEmail = new BuellerKeyboard(this, R.xml.email, BuellerKeyboard.LayoutType.EMAIL);
        mSymbols = new BuellerKeyboard(this, R.xml.symbols, BuellerKeyboard.LayoutType.DEFAULT);
        mSymbolsPwd = new BuellerKeyboard(this, R.xml.symbols_pwd, BuellerKeyboard.LayoutType.PASSWORD);
        mSymbolsPwd.setPasswordVisible(PASSWORD_DEFAULT_VISIBLE);
        mSymbolsEmail = new BuellerKeyboard(this, R.xml.symbols_email, BuellerKeyboard.LayoutType.EMAIL);
        mNumeric = new BuellerKeyboard(this, R.xml.numeric,  BuellerKeyboard.LayoutType.NUMERIC);
        mNumericDot = new BuellerKeyboard(this, R.xml.numeric_dot,  BuellerKeyboard.LayoutType.NUMERIC_DOT);
        mNumericPwd = new BuellerKeyboard(this, R.xml.numeric_pwd, BuellerKeyboard.LayoutType.NUMERIC_PASSWORD);
        mNumericPwd.setPasswordVisible(PASSWORD_DEFAULT_VISIBLE);
        
        mEmpty = new BuellerKeyboard(this, R.xml.empty, BuellerKeyboard.LayoutType.READ_ONLY);
    }
    
    /**
     * The layout is inflated only on the first call, and later calls return the same cached view;
     * mCurrent falls back to the full layout if no field has started yet.
     */
    @Override
    public View onCreateInputView() {
        if (mCurrent == null) {
            mCurrent = mFull;
        }
        if (mKeyboardLayout == null) {
            mKeyboardLayout = (KeyboardLayout) getLayoutInflater().inflate(R.layout.keyboard, null);
            if (mKeyboardLayout != null) {
                mKeyboardView =  (BuellerKeyboardView)mKeyboardLayout.findViewById(R.id.keyboardView);
                if (mKeyboardView != null) {
                    // Registering this service as the listener routes on-screen presses into
                    // onKey; key previews are turned off.
                    mKeyboardView.setOnKeyboardActionListener(this);
                    mKeyboardView.setKeyboard(mCurrent);
                    mKeyboardView.setPreviewEnabled(false);
                    mKeyboardView.setNumericKeyboard(mNumeric);
                    mKeyboardLayout.setKeyboardView(mKeyboardView);

                    // Completes a show that onWindowShown requested before the view existed.
                    if (mKeyboardShowOnCreation) {
                        mKeyboardShowOnCreation = false;
                        mKeyboardView.onKeyboardShow();
                    }
                }
            }
        }
       
        return mKeyboardLayout;
    }
    
    
    /**
     * Chooses the base layout for a new field from its EditorInfo, after first writing back any
     * key labels that the previous field changed.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) { 
            Log.v(TAG, "onStartInput");
        }
        
        //Set back all labels to their previous if they have changed
        if (mCurrent != null && mOldNextLabel != null) {
            // mCurrent still names the previous field's layout at this point, so the saved labels
            // must be restored before it is reassigned below. Code -13 is the next/done key, -14
            // the advance key and -12 the previous key.
            Keyboard.Key key = mCurrent.getKeyForCode(-13);
            if (key != null) {
                key.label = mOldNextLabel;
            }
        }
        if (mCurrent != null && mOldAdvanceLabel != null) {
            Keyboard.Key key = mCurrent.getKeyForCode(-14);
            if (key != null) {
                key.label = mOldAdvanceLabel;
            }
        }
        if (mCurrent != null && mOldPreviousLabel != null) {
            Keyboard.Key key = mCurrent.getKeyForCode(-12);
            if (key != null) {
                key.label = mOldPreviousLabel;
            }
        }
        
        //Figure out keyboard based upon attributes
        mInputLabelIcon = null;
        mIsWebView = false;
        // An "isFieldIp" extra overrides the input type entirely.
        if (attribute.extras != null && attribute.extras.getBoolean("isFieldIp", false)) {
            mCurrent = mNumericDot;
        } else {
            switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
                case InputType.TYPE_CLASS_NUMBER:
                    // The flags must equal the decimal flag exactly; for example,
                    // TYPE_CLASS_NUMBER with both the signed and decimal flags gets mNumeric, not
                    // mNumericDot.
                    if ((attribute.inputType & InputType.TYPE_MASK_VARIATION)
                            == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                        mCurrent = mNumericPwd;
                    } else if ((attribute.inputType & InputType.TYPE_MASK_FLAGS)
                            == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
                        mCurrent = mNumericDot;
                    } else {
                        mCurrent = mNumeric;
                    }
                    break;
                // Phone and date/time fields both share the plain numeric layout.
                case InputType.TYPE_CLASS_PHONE:
                case InputType.TYPE_CLASS_DATETIME:
                    mCurrent = mNumeric;
                    break;
                default:
                    // Each web variation marks the field as web input and then falls through to
                    // its plain twin; for example, TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS gives
                    // mIsWebView true, mEmail and the email icon.
                    switch (attribute.inputType & InputType.TYPE_MASK_VARIATION) {
                        case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                            mIsWebView = true;
                            //fall through
                        case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                            mCurrent = mPassword;
                            break;
                        case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                            mIsWebView = true;
                            //fall through
                        case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                            mCurrent = mEmail;
                            mInputLabelIcon = getResources().getDrawable(R.drawable.keyboard_title_icons_email);
                            break;
                        case InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT:
                            mIsWebView = true;
                            //fall through
                        default:
                            // Plain text, web edit text and every other variation all use the full
                            // layout.
                            mCurrent = mFull;
                    }
            }
        }
    }
    
    /**
     * Configures the keyboard view for the field from EditorInfo and its extras, and sets initial
     * focus when a new field needs it.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) { 
            Log.v(TAG, "onStartInputView");
        }
        //Icon shown beside the input label - will be null if no icon
        Drawable labelIcon = mInputLabelIcon;
        // getInputText returns null only when there is no input connection, and in that case the
        // whole setup below is skipped and the view keeps its previous state.
        String text = getInputText();
        if (text != null) {
            // Label, hint and the next label default from EditorInfo, and the extras read below
            // override them.
            String inputLabel = (info.label != null) ? info.label.toString() : "";
            String inputHint = (info.hintText != null) ? info.hintText.toString() : "";
            String description = "";
            String errorMsg = "";
            String prevLabel = "";
            String advanceLabel = "";
            String nextLabel = (info.actionLabel != null) ? info.actionLabel.toString() : "";
            String[] options = null;
            int fieldNum = -1;
            int fieldCount = -1;
            // By default the previous and next actions are shown and the advance action is hidden.
            boolean showPrevious = true;
            boolean showAdvance = false;
            boolean showNext = true;
            boolean editable = true;
            boolean showInput = true;
            boolean isIpField = false;
            boolean isCreditCardField = false;
            boolean isPhoneField = false;
            mAllowEmpty = true;
            if (info.extras != null) {
                inputLabel = info.extras.getString("label", inputLabel);
                inputHint = info.extras.getString("hint", inputHint);
                description = info.extras.getString("description", description);
                errorMsg = info.extras.getString("errorMessage", errorMsg);
                prevLabel = info.extras.getString("backLabel", prevLabel);
                advanceLabel = info.extras.getString("advanceLabel", advanceLabel);
                nextLabel = info.extras.getString("nextLabel", nextLabel);
                fieldNum = info.extras.getInt("fieldNumber", fieldNum);
                fieldCount = info.extras.getInt("fieldCount", fieldCount);
                showPrevious = info.extras.getBoolean("backVisible", showPrevious);
                showAdvance = info.extras.getBoolean("advanceVisible", showAdvance);
                showNext = info.extras.getBoolean("nextVisible", showNext);
                editable = info.extras.getBoolean("isEditable", editable);
                isIpField = info.extras.getBoolean("isFieldIp", false);
                isCreditCardField = info.extras.getBoolean("isCreditCard", false);
                isPhoneField = info.extras.getBoolean("isPhone", false);
                mAllowEmpty = info.extras.getBoolean("allowEmpty", true);
                // A non-empty "options" extra is split on commas, so "Low,Medium,High" gives three
                // options and makes this a select-option field.
                String optionsStr = info.extras.getString("options", "");
                if (optionsStr != null && !optionsStr.isEmpty()) {
                    options = optionsStr.split(",");
                }                 

                // The input field is shown only when there are no options and "inputVisible"
                // (default true) allows it.
                if (options == null && info.extras.getBoolean("inputVisible", showInput)) {
                    showInput = true;
                } else {
                    showInput = false;
                }
                
                //Check the type of the input field, and set field icon
                String type = info.extras.getString("type", "");
                if (type != null) {
                    if (type.equals("email")) {
                        labelIcon = getResources().getDrawable(R.drawable.keyboard_title_icons_email);
                    } else if (type.equals("wifi")){
                        labelIcon = getResources().getDrawable(R.drawable.keyboard_title_icons_wifi);  
                    } else if (type.equals("wifiLocked")){
                        labelIcon = getResources().getDrawable(R.drawable.keyboard_title_icons_wifi_locked);  
                    } else if (type.equals("card")) {
                        labelIcon = getResources().getDrawable(R.drawable.keyboard_title_icons_credit_card);
                    }
                }

            }
            
            //Update keyboard based upon state
            if (!editable) {
                mCurrent = mEmpty;
            } else if (isIpField) {
                mCurrent = mNumericDot;
            } else if (isCreditCardField || isPhoneField) {
                mCurrent = mNumeric;
            }
            
            //Check/set input labels on keyboard 
            Keyboard.Key key = mCurrent.getKeyForCode(-12);
            if (key != null && key.label != null) {
                if (prevLabel != null && !prevLabel.isEmpty() && !prevLabel.equals(key.label.toString())) {
                    mOldPreviousLabel = key.label.toString();
                    key.label = prevLabel;
                }
            }
            
            key = mCurrent.getKeyForCode(-14);
            if (key != null && key.label != null) {
                if (advanceLabel != null && !advanceLabel.isEmpty() && !advanceLabel.equals(key.label.toString())) {
                    mOldAdvanceLabel = key.label.toString();
                    key.label = advanceLabel;
                }
            }
            
            key = mCurrent.getKeyForCode(-13);
            if (key != null && key.label != null) {
               if (nextLabel != null && !nextLabel.isEmpty() && !nextLabel.equals(key.label.toString())) {
                    mOldNextLabel = key.label.toString();
                    key.label = nextLabel;
                }

            }

            //Set the keyboard before the other settings are done
            mKeyboardView.setKeyboard(mCurrent);
            
            //Update states in the keyboard/input view to match the edit text field
            mKeyboardView.setInputSelectOptions(options, text);
            mKeyboardView.setActionVisibility(showPrevious, showAdvance, showNext);
            mKeyboardView.setAllowEmpty(mAllowEmpty);
            mKeyboardView.setShifted(false);
            // The layout is read back from the view; the password visibility of this layout
            // decides whether the shown content is censored.
            BuellerKeyboard currentKb = (BuellerKeyboard) mKeyboardView.getKeyboard();
            mKeyboardView.setShowInputField(showInput);
            // The text is pushed into the view only when its input field is shown.
            if (showInput) {
                mKeyboardView.setInputText(text, false);
            }
            mKeyboardView.setEditable(editable);
            mKeyboardView.setInputLabel(inputLabel);
            mKeyboardView.setInputDescription(description);
            mKeyboardView.setInputErrorMessage(errorMsg);
            mKeyboardView.setInputHint(inputHint);
            mKeyboardView.setInputPosition(fieldNum);
            mKeyboardView.setInputCount(fieldCount);
            mKeyboardView.setLabelIcon(labelIcon);
            mKeyboardView.setContentCensored(!currentKb.isPasswordVisible());
            
            // Text fields that already hold text focus the next/done key (-13); empty ones focus
            // 'a', or '1' when the layout has no 'a'. Option fields select the first option unless
            // one is already selected.
            if (mForceInitialFocus) {
                if (options == null) {
                    if (!text.isEmpty()) {
                        currentKb.amazonFocusKeyCode(-13);
                    } else {
                        //Focus 'a', or '1' on keyboards without letters
                        if (!currentKb.amazonFocusKeyCode('a')) {
                            currentKb.amazonFocusKeyCode('1');
                        }
                    }
                } else {
                    if (mKeyboardView.getSelectedOptionIndex() == -1) {
                        //Set option one by default if none is currently set!
                        mKeyboardView.setSelectedOption(0);
                    }
                }

                mKeyboardView.invalidateAllKeys();
                
                //Initial focus is only forced once per input
                mForceInitialFocus = false;
            }
            
            // Moves the cursor to the end of the text, for example (3, 3) for "abc", because
            // ICString and doDelete delete the characters just before the cursor.
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                final int length = text.length();
                ic.setSelection(length, length);
            }
            //Keyboard view is created already if onStartInputView is called
            mKeyboardView.onKeyboardShow();
        }
    }

    
    /**
     * Keys are handled here only while the input view counts as shown, and the view gets each key
     * first; anything left unconsumed goes to the base class.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (isInputViewShown()) {
            //We need to do this *before* dpad center handling, to ensure correct state handling
            if (mKeyboardView != null) {
                mKeyboardView.handleOnKeyDown(keyCode, event);
            }
            switch(keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    //Webview performs the default back action
                    if (!mIsWebView) {
                        consumed = true;
                        // Repeats of back are consumed but ignored, so holding back moves back
                        // only one field.
                        if (event.getRepeatCount() == 0) {
                            performPreviousFocusAction();
                            performPreviousAction();
                            mKeyboardView.invalidateAllKeys();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    //Holding select on the delete key keeps deleting
                    if (mDeleteKeyPressed) {
                        performDeleteAction();
                    }
                    break;
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                case KeyEvent.KEYCODE_SHIFT_RIGHT:
                    // Hardware shift turns shift on without leaving a symbols layout, and does
                    // nothing while caps lock is on.
                    if (event.getRepeatCount() == 0 && !mIsCapslock) {
                        performShiftMode(true, false);
                    }
                    break;
                case KeyEvent.KEYCODE_TAB:
                    // Shift+Tab moves to the previous field, while Tab moves on only if canGoNext
                    // allows it; when it does not, the key is left for the base class. Repeats are
                    // swallowed.
                    if (event.getRepeatCount() == 0) {
                        if (event.isShiftPressed()) {
                            performPreviousFocusAction();
                            performPreviousAction();
                            mKeyboardView.invalidateAllKeys();
                            consumed = true;
                        } else if (canGoNext()) {
                            performNextFocusAction();
                            performNextAction();
                            mKeyboardView.invalidateAllKeys();
                            consumed = true;
                        }
                    } else {
                        consumed = true;
                    }
                    break;
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    // Space is consumed only when performInsertSpace actually inserted one;
                    // otherwise the key goes to the base class.
                    consumed = performInsertSpace();
                    break;
                case KeyEvent.KEYCODE_DEL:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    //Short press deletes a single character, holding the key keeps deleting
                    if (event.getRepeatCount() == 0) {
                        // The first press deletes at once, and each auto-repeat queues one delete
                        // for the idle handler.
                        doDelete();
                    } else {
                        performDeleteAction();
                    }
                    consumed = true;
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // Menu toggles shift like the on-screen shift key, but tries to keep focus on
                    // the same key.
                    if(mKeyboardView != null && event.getRepeatCount() == 0) {
                        BuellerKeyboard current = (BuellerKeyboard)mKeyboardView.getKeyboard();
                        // A code of 0 means no key is focused, and then focus is not carried over.
                        int currentCode = current.getAmazonFocusedKeyCode();
                        //If it's symbols kb, handle mode changing like onKeyDown else it won't update
                        if (current == mSymbols) {
                            mKeyboardView.handleOnKeyUp(keyCode, event);
                        }
                        
                        // Returns the newly shown layout when toggling shift switched away from a
                        // symbols layout, and null otherwise, in which case focus is left alone.
                        current = performShiftAction();
                        if (current != null && currentCode != 0) {
                            //Look for the same keycode on the new keyboard
                            Keyboard.Key prevFocusedKey = current.getKeyForCode(currentCode);
                            if (prevFocusedKey == null) {
                                //Fall back to shift
                                prevFocusedKey = current.getKeyForCode(Keyboard.KEYCODE_SHIFT);
                            }

                            current.amazonFocusKey(prevFocusedKey);
                        }
                        //Shift toggled this way stays on as caps lock
                        mIsCapslock = mKeyboardView.isShifted();
                    }

                    consumed = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (event.getRepeatCount() == 0) {
                        // Play moves on only if canGoNext allows it; an option field commits its
                        // selected option, which itself performs the next action.
                        if (canGoNext()) {
                            if (mKeyboardView.isSelectOptionKeyboard()) {
                                //Select the option & move to next input
                                performNextFocusAction();
                                performSelectOptionAction();
                            } else {
                                performNextFocusAction();
                                performNextAction();
                            }
                            mKeyboardView.invalidateAllKeys();
                            consumed = true;
                        }
                    } else {
                        consumed = true;
                    }
                    break;
                default:
                    // A printing key from a hardware keyboard is sent to onKey as {char, -1}, so
                    // the loop there stops after one character.
                    if (event.isPrintingKey()) {
                        onKey(event.getUnicodeChar(), new int[] {event.getUnicodeChar(), -1});
                        consumed = true;
                    }
                    break;
            }            
        }
        
        if (!consumed) {
            consumed = super.onKeyDown(keyCode, event);
        }
        
        return consumed;
    }
    /**
     * This mirrors onKeyDown: it acts only while the input view is shown, and unconsumed releases
     * go to the base class.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (isInputViewShown()) {
            //We need to do this *before* dpad center handling, to ensure correct state handling
            if (mKeyboardView != null) {
                mKeyboardView.handleOnKeyUp(keyCode, event);
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    if (!mIsWebView) {
                        //Consume
                        consumed = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    //Releasing select stops a pending clear of all input
                    mClearHandler.removeMessages(ClearInputHandler.CLEAR_ALL);
                    mDeleteKeyPressed = false;
                    consumed = true;
                    break; 
                case KeyEvent.KEYCODE_SHIFT_RIGHT:
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                    //Release shift unless caps lock is on
                    if (!mIsCapslock) {
                        // A hardware shift release drops shift mode, and it stays on only while
                        // caps lock holds it.
                        performShiftMode(false, false);
                    }
                    consumed = true;
                    break;
                case KeyEvent.KEYCODE_TAB:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    //Already handled on key down
                    consumed = true;
                    break;
                // Releasing delete or rewind discards queued deletes that the idle handler has not
                // drained yet, so deletion stops at the release instead of catching up afterwards.
                case KeyEvent.KEYCODE_DEL:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    //Reset any pending deletes
                    mPendingDeleteCount = 0;
                    consumed = true;
                    break;    
                default:
                    break;
            }
        }
        
        if (!consumed) {
            consumed = super.onKeyUp(keyCode, event);
        }
        
        return consumed;
    }
    
    /**
     * Handles codes from the keyboard view and from onKeyDown. Negative custom codes trigger field
     * actions: -14 advance, -13 next, -12 previous, -11 clear and -10 the password toggle. Any
     * other code edits the text.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        switch(primaryCode) {
            case Keyboard.KEYCODE_SHIFT:
                //Handle shift mode key events manually
                //Ensure that the automatically focused key code is set correctly
                BuellerKeyboard current = performShiftAction();
                if (current != null) {
                    // Focus stays on the shift key of whichever layout is shown after the toggle.
                    current.amazonFocusKeyCode(Keyboard.KEYCODE_SHIFT);
                }
                mIsCapslock = mKeyboardView.isShifted();
                break;
            case -14:
                //Advance key
                if (canGoNext()) {
                    focusAllKeyboardsOnKeyCode(-14);
                    mForceInitialFocus = true;
                    performAdvanceAction();
                }
                break;
            case -13:
                //Next / done key
                if (canGoNext()) {
                    focusAllKeyboardsOnKeyCode(-13);
                    mForceInitialFocus = true;
                    performNextAction();
                }
                break;
            case -12:
                //Previous key
                if (mIsWebView) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if(imm != null) {
                        imm.hideSoftInputFromInputMethod(mToken, 0);
                    }
                } else {
                    focusAllKeyboardsOnKeyCode(-12);
                    mForceInitialFocus = true;
                    performPreviousAction();
                }
                break;
            case -11:
                //Clear key
                performClearAction();
                break;
            case -10:
                //Password visibility toggle key
                performPwdVisibilityToggle();
                break;
            case Keyboard.KEYCODE_MODE_CHANGE:
                performModeChangeAction();
                break;
            case Keyboard.KEYCODE_DELETE:
                //Allow key repeat on delete; send message to handler to longclick
                mDeleteKeyPressed = true;
                // CLEAR_ALL fires after 1500 ms and empties the field, unless a select key-up
                // removes it first; a short press therefore deletes one character, and holding
                // select clears everything.
                mClearHandler.sendEmptyMessageDelayed(ClearInputHandler.CLEAR_ALL, CLEAR_ALL_INPUT_TIMEOUT);
                performDeleteAction();
                break;
            default:
                // Nothing is typed into non-editable fields; on option keyboards any character key
                // commits the selected option instead of text.
                if (mKeyboardView.isEditable()) {
                    if (mKeyboardView.isSelectOptionKeyboard()) {
                        performSelectOptionAction();
                    } else {
                        InputConnection ic = getCurrentInputConnection();
                        if (ic != null) {
                            // ICString snapshots the current text once, so the checks below and
                            // the later update of the view all work from this local copy.
                            ICString stringToShow = new ICString(ic);
    
                            // Characters are collected until the -1 sentinel and upper-cased while
                            // the view is shifted; for example, {'q', -1} with shift on gives "Q".
                            StringBuilder toAppend = new StringBuilder(keyCodes.length);
                            for (int keyCode : keyCodes) {
                                if (keyCode == -1) {
                                    break;
                                }
                                char c = (char) keyCode;
                                if (mKeyboardView.isShifted()) {
                                    c = Character.toUpperCase(c);
                                }
                                toAppend.append(c);
                            }
                            
                            //Restrict input to a single '@' in email fields, and after the '@'
                            //prevent entering the same period suffix twice in a row
                            if (keyCodes.length > 1 && (mCurrent == mEmail || mCurrent == mSymbolsEmail)) {
                                //See what index the '@' is at in the string
                                int indexOfAt = stringToShow.indexOf('@');
                                if (indexOfAt >= 0) {
                                    //If @ sign, get rid of the old '@' and anything after it in the string
                                    if (toAppend.charAt(0) == '@') {
                                        stringToShow.truncate(indexOfAt);
                                    } else if (toAppend.charAt(0) == '.') {
                                        //If the input string already ends with it, don't allow it
                                        if (stringToShow.endsWith(toAppend.toString())) {
                                            toAppend = null;
                                        }
                                    }
                                }
                            } 
                            
                            if (toAppend != null) {
                                stringToShow.append(toAppend.toString());
                            }
                            
                            // The view is refreshed from the local copy rather than by re-reading
                            // the connection.
                            mKeyboardView.setInputText(stringToShow.toString());
                        }
                    }
                }
        }
    }
    
    /**
     * Swipe, press, release and text callbacks are required by OnKeyboardActionListener, and they
     * are left empty because all input is handled in onKey.
     */
    public void swipeRight() {
    }
    public void swipeLeft() {
    }
    public void swipeDown() {
    }
    public void swipeUp() {
    }

    @Override
    public void onPress(int primaryCode) {
    }    
    @Override
    public void onRelease(int primaryCode) {
    }
    @Override
    public void onText(CharSequence text) {
    }
    
    //Report the input view as hidden while the hide animation is running
    @Override
    public boolean isInputViewShown() {
        return !mWindowIsHiding && super.isInputViewShown();
    }
    
    /**
     * Carries the focused key code onto every layout. If any base layout lacks that code, initial
     * focus is forced on the next field; for example, a focused 'q' is not found on the numeric
     * layouts.
     */
    private void performPreviousFocusAction() {
        BuellerKeyboard current = (BuellerKeyboard) mKeyboardView.getKeyboard();
        int currentCode = current.getAmazonFocusedKeyCode();
        if (currentCode != 0) {
            //Force initial focus if not every keyboard could focus the same key
            if (!focusAllKeyboardsOnKeyCode(currentCode)) {
                mForceInitialFocus = true;
            }
        }
    }   
    
    /**
     * Shift is turned off on the shown layout before IME_ACTION_PREVIOUS is sent to the client.
     */
    private void performPreviousAction() {
        BuellerKeyboard kb = (BuellerKeyboard)mKeyboardView.getKeyboard();
        kb.setShifted(false);
        InputConnection ic = getCurrentInputConnection();
        ic.performEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
    }
    
    /**
     * Works the same way as performPreviousFocusAction, and is used before moving forward.
     */
    private void performNextFocusAction() {
        BuellerKeyboard current = (BuellerKeyboard) mKeyboardView.getKeyboard();
        int currentCode = current.getAmazonFocusedKeyCode();
        if (currentCode != 0) {
            //Force initial focus if not every keyboard could focus the same key
            if (!focusAllKeyboardsOnKeyCode(currentCode)) {
                mForceInitialFocus = true;
            }
        }
    }
   
    /**
     * Advance sends IME_ACTION_UNSPECIFIED to the client after turning shift off.
     */
    private void performAdvanceAction() {
        BuellerKeyboard kb = (BuellerKeyboard)mKeyboardView.getKeyboard();
        kb.setShifted(false);
        InputConnection ic = getCurrentInputConnection();
        ic.performEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
    }
    
    private void performNextAction() {
        //This is the "done" action
        BuellerKeyboard kb = (BuellerKeyboard)mKeyboardView.getKeyboard();
        kb.setShifted(false);
        // sendDefaultEditorAction runs the editor's own configured action, as InputMethodService
        // defines it.
        sendDefaultEditorAction(false);
    }
    
    /**
     * truncate(0) deletes as many characters before the cursor as the snapshot holds, which
     * empties the field when the cursor sits at the end.
     */
    private void performClearAction() {
        if (mKeyboardView.isEditable()) {
            ICString str = new ICString(getCurrentInputConnection());
            str.truncate(0);
            mKeyboardView.setInputText(str.toString());
        }
    }
    
    private void performSelectOptionAction() {
        int opt = mKeyboardView.getSelectedOptionIndex();
        // An index of -1 means no option is selected, and then nothing happens.
        if (opt >= 0) {
            String value = mKeyboardView.getInputOptionValue(opt);
            if (value != null) {
                //Delete text in input box
                String txt = getInputText();
                if (txt != null) {
                    // Deleting the text's length on both sides of the cursor removes the whole
                    // text wherever the cursor is; for "abc" that means up to three characters
                    // before and three after.
                    getCurrentInputConnection().deleteSurroundingText(txt.length(), txt.length());
                }
                //Commit text of new option
                getCurrentInputConnection().commitText(value, 0);
                mKeyboardView.setInputText(getInputText());
                //Do next action to move onto next field
                mForceInitialFocus = true;
                performNextAction();
            }
        }
    }
    
    /**
     * The password layouts are flipped to the opposite of mCurrent's visibility all together, so
     * switching between letters and symbols keeps the same state. The view is censored exactly
     * when the content was visible before the toggle.
     */
    private void performPwdVisibilityToggle() {
        boolean isVisible = mCurrent.isPasswordVisible();
        mPassword.setPasswordVisible(!isVisible);
        mSymbolsPwd.setPasswordVisible(!isVisible);
        mNumericPwd.setPasswordVisible(!isVisible);

        mKeyboardView.setContentCensored(isVisible);
        mKeyboardView.invalidateAllKeys();
    }
     
    /**
     * Queued rather than done at once; the idle handler in onCreate performs one queued delete per
     * idle pass.
     */
    private void performDeleteAction() {
        //Delay handling of this until we get a callback from idle handlers
        //(This ensures that key events do not get out of order)
        mPendingDeleteCount++;
    }
    
    /**
     * Removes the single character before the cursor, and does nothing when the cursor is at the
     * start or the field is not editable.
     */
    private void doDelete() {
        if (mKeyboardView.isEditable()) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                CharSequence insertedCharSequence = ic.getTextBeforeCursor(1, 0);
                if (insertedCharSequence.length() > 0) {
                    ic.deleteSurroundingText(1 , 0);
                    //Update the text display
                    mKeyboardView.setInputText(getInputText(), false);
                }
            }
        }
    }
    
    /**
     * Sets the view's shift state, and when changeKeyboard is true on a symbols layout whose shift
     * state actually changes, first switches back to mCurrent. For example, on mSymbols with shift
     * off, asking for on shows mCurrent shifted and returns it. The return is null whenever the
     * layout did not change.
     */
    private BuellerKeyboard performShiftMode(boolean on, boolean changeKeyboard) {
        BuellerKeyboard current = null;
        if (mKeyboardView != null) {
            //Changing the shift state on a symbols keyboard switches back to the current text keyboard
            if (changeKeyboard) {
                current = (BuellerKeyboard) mKeyboardView.getKeyboard(); 
                if (current == mSymbols || current == mSymbolsEmail || current == mSymbolsPwd) {
                    //If state changes call invalidate for kb change
                    if (mKeyboardView.isShifted() != on) {
                        current = mCurrent;
                        mKeyboardView.setKeyboard(current);
                        mKeyboardView.invalidateAllKeys();
                    } else {
                        current = null;
                    }
                } else {
                    current = null;
                }
            }
            
            mKeyboardView.setShifted(on);
        }
        
        return current;
    }
    
    /**
     * Toggles shift, allowing a return from a symbols layout, and returns the layout switched to
     * or null.
     */
    private BuellerKeyboard performShiftAction() {
        BuellerKeyboard current = null;
        if (mKeyboardView != null) {
            //Toggle the shift state
            current = performShiftMode(!mKeyboardView.isShifted(), true);
        }
        
        return current;
    }
    
    /**
     * Appends one space to editable fields, except when the base layout is mNumeric; the return
     * value tells onKeyDown whether the key was used.
     */
    private boolean performInsertSpace() {
        boolean inserted = false;
        if (mKeyboardView.isEditable()) {
            if (mCurrent != mNumeric) {
                ICString str = new ICString(getCurrentInputConnection());
                str.append(" ");
                mKeyboardView.setInputText(str.toString());
                inserted = true;
            }
        }
        return inserted;
    }
    
    private void performModeChangeAction() {
        BuellerKeyboard current = (BuellerKeyboard)mKeyboardView.getKeyboard();

        //Store shift state to set on new keyboard after it's set
        boolean shifted = current.isShifted();
        // Each base layout swaps with its symbols twin; any other layout, including mSymbols, the
        // numeric layouts and mEmpty, goes to mFull.
        if (current == mFull) {
            current = mSymbols;
        } else if (current == mPassword) {
            current = mSymbolsPwd;
        } else if (current == mEmail) {
            current = mSymbolsEmail;
        } else if (current == mSymbolsEmail) {
            current = mEmail;
        } else if (current == mSymbolsPwd) {
            current = mPassword;
        } else {
            current = mFull;
        }
        
        //Sync all of the input labels of back and done and advance keys across to current keyboard
        if (current == mSymbols || current == mSymbolsPwd || current == mSymbolsEmail) {
            syncSymbolKbWithCurrent();
        }
        
        //Keep focus on the mode change key of the new keyboard
        current.amazonFocusKeyCode(Keyboard.KEYCODE_MODE_CHANGE);
        mKeyboardView.setKeyboard(current);
        // The shift state read from the old layout is applied after setKeyboard, so the new layout
        // shows the same case.
        mKeyboardView.setShifted(shifted);
        mKeyboardView.invalidateAllKeys();
    }
    
    /**
     * Copies the previous, advance and next labels from mCurrent onto its symbols twin, and labels
     * the twin's mode-change key from mCurrent's shift state. Only mFull, mEmail and mPassword
     * have a twin; for other layouts no key is found and nothing changes.
     */
    private void syncSymbolKbWithCurrent() {
        String nextLabel = null;
        String prevLabel = null;
        String advanceLabel = null;
        boolean shifted = mCurrent.isShifted();
        
        //Obtain the current labels to update, fetch shift label of this kb too
        Keyboard.Key key = mCurrent.getKeyForCode(-12);
        if (key != null) {
            prevLabel = key.label.toString();
        }
        key = mCurrent.getKeyForCode(-14);
        if (key != null) {
            advanceLabel = key.label.toString();
        }
        key = mCurrent.getKeyForCode(-13);
        if (key != null) {
            nextLabel = key.label.toString();
        }
        // This label goes onto the mode-change key of the symbols layout; a shifted base picks
        // key_label_shift_off, and an unshifted one picks key_label_shift_on.
        String shiftLabel = shifted ? getResources().getString(R.string.key_label_shift_off) : 
                                   getResources().getString(R.string.key_label_shift_on);
        
        
        //Update!
        if (prevLabel != null) {
            key = null;
            if (mCurrent == mFull) {
                key = mSymbols.getKeyForCode(-12);
            } else if (mCurrent == mEmail) {
                key = mSymbolsEmail.getKeyForCode(-12);
            } else if (mCurrent == mPassword) {
                key = mSymbolsPwd.getKeyForCode(-12);
            }
            if (key != null) {
                key.label = prevLabel;
            }
        }
        if (advanceLabel != null) {
            key = null;
            if (mCurrent == mFull) {
                key = mSymbols.getKeyForCode(-14);
            } else if (mCurrent == mEmail) {
                key = mSymbolsEmail.getKeyForCode(-14);
            } else if (mCurrent == mPassword) {
                key = mSymbolsPwd.getKeyForCode(-14);
            }
            if (key != null) {
                key.label = advanceLabel;
            }
        }
        if (nextLabel != null) {
            key = null;
            if (mCurrent == mFull) {
                key = mSymbols.getKeyForCode(-13);
            } else if (mCurrent == mEmail) {
                key = mSymbolsEmail.getKeyForCode(-13);
            } else if (mCurrent == mPassword) {
                key = mSymbolsPwd.getKeyForCode(-13);
            }
            if (key != null) {
                key.label = nextLabel;
            }
        }

        key = null;
        if (mCurrent == mFull) {
            key = mSymbols.getKeyForCode(Keyboard.KEYCODE_MODE_CHANGE);
        } else if (mCurrent == mEmail) {
            key = mSymbolsEmail.getKeyForCode(Keyboard.KEYCODE_MODE_CHANGE);
        } else if (mCurrent == mPassword) {
            key = mSymbolsPwd.getKeyForCode(Keyboard.KEYCODE_MODE_CHANGE);
        }
        if (key != null) {
            key.label = shiftLabel;
        }
    }
    
    /**
     * Each focus call comes before the && so that every layout is visited even after an earlier
     * false. The symbols layouts are focused too, but their results do not count toward the return
     * value.
     */
    private boolean focusAllKeyboardsOnKeyCode(int code) {
        //Focuses the key with the specified code on all keyboards; true if all non-symbol keyboards have it
        boolean allFocused = mFull.amazonFocusKeyCode(code);
        
        allFocused = mPassword.amazonFocusKeyCode(code) && allFocused;
        allFocused = mEmail.amazonFocusKeyCode(code) && allFocused;
        allFocused = mNumeric.amazonFocusKeyCode(code) && allFocused;
        allFocused = mNumericDot.amazonFocusKeyCode(code) && allFocused;
        allFocused = mNumericPwd.amazonFocusKeyCode(code) && allFocused;
        
        mSymbols.amazonFocusKeyCode(code);
        mSymbolsEmail.amazonFocusKeyCode(code);
        mSymbolsPwd.amazonFocusKeyCode(code);
        
        return allFocused;
    }
    
    /**
     * Returns null when there is no input connection and "" when the client supplies no extracted
     * text; callers use null to mean that no field is attached.
     */
    private String getInputText() {
        String text = null;
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            text = ""; //default to blank string
            ExtractedTextRequest req = new ExtractedTextRequest();
            req.flags = 0;
            req.token = 0;
            req.hintMaxLines = 1;
            // With flags 0 the request asks for plain text without styles; the hints ask for a
            // single line of up to 1000 characters.
            req.hintMaxChars = 1000;
            ExtractedText et = ic.getExtractedText(req, 0);
            if (et != null && et.text != null) {
                text = et.text.toString();
            }
        }
        return text;
    }
    
    //Moving on is blocked only when empty input is not allowed and the input is empty
    private boolean canGoNext() {
        // Moving on is blocked only when empty input is disallowed and the view's text is empty;
        // for example, allowEmpty false with "" gives false.
        boolean canGo = true;
        if (mKeyboardView != null) {
            canGo = mAllowEmpty || !mKeyboardView.isInputTextEmpty();
        }
        return canGo;
    }
    
    /**
     * Keeps a local copy of the field's text and mirrors each edit sent through the connection. It
     * assumes the cursor is at the end, which onStartInputView sets up.
     */
    private class ICString {
        private InputConnection mIc;
        private String mValue;
        
        public ICString(final InputConnection ic) {
            mIc = ic;
            mValue = getInputText();
            //Get rid of nulls where differences occur (e.g. no extracted text available)
            if (mValue == null) {
                mValue = "";
            }
        }
        
        public void append(String toAppend) {
            //TODO: Should this also be extracting text and comparing it before committing text to see
            //if the only field was changed successfully?
            mIc.commitText(toAppend, +1);
            mValue += toAppend;
        }
        public void truncate(final int endIndex) {
            //TODO: Maybe get the length from the input connection instead of our artificial value????
            final int charsToRemove = mValue.length() - endIndex;
            mIc.deleteSurroundingText(charsToRemove, 0);
            mValue = mValue.substring(0, endIndex);
        }
        
        public int indexOf(char ch) {
            return mValue.indexOf(ch);
        }
        
        @Override
        public String toString() {
            return mValue;
        }
        
        public boolean endsWith(String s) {
            return mValue.endsWith(s);
        }
        
    }
    
    
    /**
     * Runs the delayed clear-all posted by an on-screen delete press; onKeyUp cancels it when the
     * select key is released.
     */
    private static class ClearInputHandler extends Handler {
        public static final int CLEAR_ALL = 1;
        //To avoid leak warnings about references inside the handler, use a weak reference 
        private final WeakReference<BuellerIME> mParentIME;

        public ClearInputHandler(BuellerIME parentIME) { 
            mParentIME = new WeakReference<BuellerIME>(parentIME);
        }
        
        @Override
        public void handleMessage(Message msg) {
            BuellerIME ime = mParentIME.get();
            // If the service has already been collected, the weak reference yields null and the
            // message is ignored.
            if (msg.what == CLEAR_ALL && ime != null) {
                ime.performClearAction();
            }
        }
    }
    
    
    //Registered as media button receiver while the IME window is shown
    public static class MediaKeysReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }
    
    //Keeps the token of the IME window so it can be hidden
    private class CustomInputMethodImpl extends InputMethodService.InputMethodImpl {

        @Override
        public void attachToken(IBinder token) {
            // The token is stored before super runs, so it is already available whenever the
            // previous key has to hide the IME.
            mToken = token;
            super.attachToken(token);
        }
        
    }
}
