/*
 * Implements the primary chat input row: a text field, a voice/keyboard mode switch, a
 * press-to-speak button, an emoji face toggle, and a More button that trades places with Send
 * depending on whether the field has text. All clicks go through one onClick, which updates the
 * row's own visibilities, reports the specific action to an EaseChatPrimaryMenuListener, and then
 * calls onClicked after every click. The soft keyboard is shown and hidden through
 * InputMethodManager, using the hosting Activity's window and focus. Each constructor requires an
 * Activity context, because init casts it.
 */
package com.galvebex.healthaide.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvebex.healthaide.R;

public class EaseChatPrimaryMenu extends RelativeLayout implements View.OnClickListener {

    /**
     * Read by hideKeyboard for the window's soft input mode and the currently focused view.
     */
    protected Activity mActivity;
    protected EaseChatPrimaryMenuListener mListener;

    private EditText editText;
    private LinearLayout layEditView;
    private Button buttonMore;
    private ImageView faceNormal;
    private ImageView faceChecked;
    private RelativeLayout faceLayout;
    private View buttonSend;
    private View buttonSetModeVoice;
    private View buttonSetModeKeyboard;
    private View buttonPressToSpeak;

    protected InputMethodManager inputManager;

    public EaseChatPrimaryMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseChatPrimaryMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EaseChatPrimaryMenu(Context context) {
        super(context);
        init(context);
    }

    /**
     * The cast throws ClassCastException for a non-Activity context. initView must run before
     * initListener, because the listeners attach to the views it looks up.
     */
    private void init(Context context) {
        mActivity = ((Activity) context);
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView(context);
        initListener();
    }

    private void initView(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.ease_widget_chat_primary_menu, this);
        editText = ((EditText) findViewById(R.id.et_sendmessage));
        buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
        buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
        layEditView = (LinearLayout) findViewById(R.id.edittext_layout);
        buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
        faceLayout = (RelativeLayout) findViewById(R.id.rl_face);
        faceNormal = (ImageView) findViewById(R.id.iv_face_normal);
        faceChecked = (ImageView) findViewById(R.id.iv_face_checked);
        buttonMore = (Button) findViewById(R.id.btn_more);
        buttonSend = findViewById(R.id.btn_send);
    }

    private void initListener() {
        buttonSend.setOnClickListener(this);
        buttonSetModeKeyboard.setOnClickListener(this);
        buttonSetModeVoice.setOnClickListener(this);
        buttonMore.setOnClickListener(this);
        faceLayout.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    buttonMore.setVisibility(View.GONE);
                    buttonSend.setVisibility(View.VISIBLE);
                } else {
                    buttonMore.setVisibility(View.VISIBLE);
                    buttonSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Touches are passed straight to the listener; with none set this returns false and the
        // touch is not consumed.
        buttonPressToSpeak.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mListener != null && mListener.onPressToSpeakBtnTouch(v, event);
            }
        });

    }


    /**
     * Appends at the end of the text, not at the cursor position.
     */
    public void onEmojInputEvent(String emoji) {
        editText.append(emoji);
    }

    /**
     * Removes a character the way Backspace would, by dispatching a key-down KEYCODE_DEL event to
     * the field. An empty field is left untouched.
     */
    public void onEmojDeleteEvent() {
        if (!TextUtils.isEmpty(editText.getText())) {
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
            editText.dispatchKeyEvent(event);
        }
    }

    /**
     * hide keyboard
     */
    public void hideKeyboard() {
        // Skips when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN or no view has
        // focus, since hiding needs the focused view's window token.
        if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && mActivity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * show keyboard
     */
    public void showKeyboard() {
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onClick(View v) {
        // The text is captured, then the field is cleared, which through the watcher swaps Send
        // back to More. Only then is the captured text handed to the listener. With no listener,
        // the field is neither cleared nor sent.
        if (v.getId() == R.id.btn_send) {
            if (mListener != null) {
                String sendContent = editText.getText().toString();
                editText.setText("");
                mListener.onSendBtnClicked(sendContent);
            }
        } else if (v.getId() == R.id.btn_set_mode_voice) {
            setModeVoice();
            showNormalFaceImage();
            if (mListener != null) {
                mListener.onToggleVoiceBtnClicked();
            }
        } else if (v.getId() == R.id.btn_set_mode_keyboard) {
            setModeKeyboard();
            showNormalFaceImage();
            if (mListener != null) {
                mListener.onToggleVoiceBtnClicked();
            }
        } else if (v.getId() == R.id.et_sendmessage) {
            // Shows the face icon as unselected before telling the listener, which closes the
            // extended container.
            faceNormal.setVisibility(View.VISIBLE);
            faceChecked.setVisibility(View.INVISIBLE);
            if (mListener != null) {
                mListener.onEditTextClicked();
            }
        } else if (v.getId() == R.id.btn_more) {
            // Puts the row back into text-entry layout before reporting, so opening the
            // extra-actions panel from here also leaves voice mode.
            buttonSetModeVoice.setVisibility(View.VISIBLE);
            buttonSetModeKeyboard.setVisibility(View.GONE);
            layEditView.setVisibility(View.VISIBLE);
            buttonPressToSpeak.setVisibility(View.GONE);
            showNormalFaceImage();
            if (mListener != null) {
                mListener.onToggleMoreClicked();
            }
        } else if (v.getId() == R.id.rl_face) {
            if (mListener != null) {
                mListener.onToggleEmojClicked();
            }
        }
        // Runs after every branch, including clicks no branch matches. For the send button it
        // comes after onSendBtnClicked.
        if (mListener != null) {
            mListener.onClicked();
        }
    }

    /**
     * Hides the keyboard, the text field and Send, and shows the keyboard switch, More and
     * press-to-speak. Any typed text stays in the field until keyboard mode returns.
     */
    protected void setModeVoice() {
        hideKeyboard();
        layEditView.setVisibility(View.GONE);
        buttonSetModeVoice.setVisibility(View.GONE);
        buttonSetModeKeyboard.setVisibility(View.VISIBLE);
        buttonSend.setVisibility(View.GONE);
        buttonMore.setVisibility(View.VISIBLE);
        buttonPressToSpeak.setVisibility(View.VISIBLE);
        faceNormal.setVisibility(View.VISIBLE);
        faceChecked.setVisibility(View.INVISIBLE);

    }

    /**
     * Restores and refocuses the field, then chooses More or Send by the same rule as the text
     * watcher. This is needed because the watcher fires only on text changes, and text may have
     * been kept through voice mode.
     */
    protected void setModeKeyboard() {
        layEditView.setVisibility(View.VISIBLE);
        buttonSetModeKeyboard.setVisibility(View.GONE);
        buttonSetModeVoice.setVisibility(View.VISIBLE);
        editText.requestFocus();
        buttonPressToSpeak.setVisibility(View.GONE);
        if (TextUtils.isEmpty(editText.getText())) {
            buttonMore.setVisibility(View.VISIBLE);
            buttonSend.setVisibility(View.GONE);
        } else {
            buttonMore.setVisibility(View.GONE);
            buttonSend.setVisibility(View.VISIBLE);
        }

    }

    /**
     * true shows the selected face image and false shows the normal one. EaseChatInputMenu calls
     * this to mirror whether its emoji panel is open.
     */
    public void toggleFaceImage(boolean isChecked) {
        if (isChecked) {
            showSelectedFaceImage();
        } else {
            showNormalFaceImage();
        }
    }

    private void showNormalFaceImage() {
        faceNormal.setVisibility(View.VISIBLE);
        faceChecked.setVisibility(View.GONE);
    }

    private void showSelectedFaceImage() {
        faceNormal.setVisibility(View.GONE);
        faceChecked.setVisibility(View.VISIBLE);
    }

    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.mListener = listener;
    }

    public void clearEditText() {
        editText.setText("");
    }

    /**
     * Changes only whether Send reacts to clicks; its visibility is still driven by the field's
     * text.
     */
    public void setSendButtonEnable(boolean enable) {
        buttonSend.setEnabled(enable);
    }

    /**
     * The result of onPressToSpeakBtnTouch is returned from the press-to-speak touch listener.
     * onClicked follows every click, after any more specific callback.
     */
    public interface EaseChatPrimaryMenuListener {

        void onSendBtnClicked(String content);

        void onToggleVoiceBtnClicked();

        void onToggleMoreClicked();

        void onToggleEmojClicked();

        void onEditTextClicked();

        void onClicked();

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }
}
