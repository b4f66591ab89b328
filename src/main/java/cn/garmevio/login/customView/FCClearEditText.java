/*
 * Extends ClearEditText to pass text and focus changes on to two optional listeners, plus a shake
 * animation. The text listener is told only whether the field holds any text, not the text itself.
 * Both listeners may be set or replaced at any time through the setters; while one is null, the
 * event is handled by the superclass alone.
 */
package cn.garmevio.login.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.cloudAlbum1.ClearEditText;

public class FCClearEditText extends ClearEditText {

    private OnFocusStatusChangeListener mFocusStatusChangeListener;
    private OnTextChangeListener mTextChangeListener;

    public FCClearEditText(Context context) {
        super(context);
    }

    public FCClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FCClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // The superclass runs first, then the listener gets hasText = s.length() > 0 on every
        // change, not only on transitions. For example, deleting the last character reports false,
        // and typing a second character reports true again.
        super.onTextChanged(s, start, count, after);

        if (s.length() > 0) {
            if (mTextChangeListener != null)
                mTextChangeListener.onChange(this, true);
        } else {
            if (mTextChangeListener != null)
                mTextChangeListener.onChange(this, false);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The superclass focus handling runs before the listener hears the new state.
        super.onFocusChange(v, hasFocus);

        if (mFocusStatusChangeListener != null)
            mFocusStatusChangeListener.onStatusChange(this, hasFocus);
    }

    @Override
    public void setShakeAnimation() {
        // Builds the animation through the superclass helper shakeAnimation(5) and starts it on
        // this view.
        this.startAnimation(shakeAnimation(5));
    }

    public void setTextChangeListener(OnTextChangeListener listener) {
        mTextChangeListener = listener;
    }

    public void setFocusStatusChangeListenr(OnFocusStatusChangeListener listenr) {
        mFocusStatusChangeListener = listenr;
    }

    public interface OnFocusStatusChangeListener {
        public void onStatusChange(FCClearEditText editText, boolean hasFocus);
    }

    public interface OnTextChangeListener {
        public void onChange(FCClearEditText editText, boolean hasText);
    }
}
