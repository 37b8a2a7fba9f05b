/*
 * Wraps each cancel or dismiss listener in a WeakListener before passing it to Dialog, so the
 * dialog's stored messages reference only the wrapper. Once the real listener has been collected,
 * the event is dropped silently.
 */
package com.obmenia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Dialog that holds its cancel and dismiss listeners (the owning fragment) only weakly, so a
 * pending listener message cannot keep a closed fragment and its activity alive.
 */
public class WeakDialog extends Dialog {

    public WeakDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // Null is passed through unwrapped, so clearing a listener still clears it.
        super.setOnCancelListener(listener == null ? null : new WeakListener(listener));
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener == null ? null : new WeakListener(listener));
    }

    /**
     * One class serves both roles. Each callback forwards only when the referent implements that
     * callback's interface, so a cancel wrapper never calls a dismiss listener.
     */
    private static class WeakListener implements OnCancelListener, OnDismissListener {
        private final WeakReference<Object> mRef;

        WeakListener(Object listener) {
            mRef = new WeakReference<>(listener);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Object l = mRef.get();
            if (l instanceof OnCancelListener) {
                ((OnCancelListener) l).onCancel(dialog);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Object l = mRef.get();
            if (l instanceof OnDismissListener) {
                ((OnDismissListener) l).onDismiss(dialog);
            }
        }
    }
}
