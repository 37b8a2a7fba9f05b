/*
 * An EditText that puts a clear icon in its right compound slot while it holds text. Touches on
 * that icon are taken over: lifting the finger there empties the field and calls DelStr() on the
 * listener, if one is set. Text changes toggle the icon through onTextChanged. The constructor
 * sets the starting state because of the call order during construction.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear control on the right, shown while there is text. Tapping it empties the
 * field and calls DelStr().
 */
public class CustomEditText extends EditText {

    public interface CustomEditTextDelListener {
        void DelStr();
    }

    private CustomEditTextDelListener mDelListener;
    private Drawable mClear;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The icon is a square as wide as the text size in pixels, for example 42x42 for 42 px
        // text. setCompoundDrawables draws it with exactly these bounds.
        mClear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        int size = (int) getTextSize();
        mClear.setBounds(0, 0, size, size);
        // Text given in XML was set during the super constructor while mClear was still null, so
        // visibility is set again here.
        showClear(length() > 0);
    }

    public void setmDelListener(CustomEditTextDelListener delListener) {
        mDelListener = delListener;
    }

    private void showClear(boolean show) {
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and toggles only the right slot.
        setCompoundDrawables(d[0], d[1], show ? mClear : null, d[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called by the super constructor, before mClear is set.
        if (mClear != null) {
            showClear(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch hits the icon when it lands within the icon's width of the inner right edge. For
        // example, a width of 500, right padding of 20 and an icon of 42 means x >= 438.
        if (getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClear.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (mDelListener != null) {
                    mDelListener.DelStr();
                }
            }
            // Every event in that area is consumed, so a press there does not move the cursor.
            // Only the release clears the text and notifies the listener.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
