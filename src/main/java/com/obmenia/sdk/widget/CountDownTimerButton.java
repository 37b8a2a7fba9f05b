/*
 * A button that, after startTimer, stays disabled and counts down the seconds left. It restores
 * its saved label once the timer ends or resetTimer is called. mTimer and mText are shared by
 * start, reset and detach.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * "Get code" button: after startTimer it stays disabled for 60 s and shows the seconds left.
 */
public class CountDownTimerButton extends Button {

    private CountDownTimer mTimer;
    private CharSequence mText;

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        // The original label is saved only when no timer is running. On a restart the button
        // already shows a countdown, and that must not replace the saved label.
        if (mTimer == null) {
            mText = getText();
        } else {
            mTimer.cancel();
        }
        setEnabled(false);
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds. For example, 59,001 ms left shows 60s, and 1 ms left
                // shows 1s.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                resetTimer();
            }
        }.start();
    }

    public void resetTimer() {
        // Only a live timer restores the saved label. A reset with no timer just re-enables the
        // button and leaves its text alone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText(mText);
        }
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops ticks from writing to a view that is gone. mTimer stays set,
        // so a later startTimer cancels it again and keeps the label saved earlier.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
