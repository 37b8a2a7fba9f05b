/*
 * Shows a full-screen, transparent, non-focusable popup that says an account is logging in and
 * offers a button to switch accounts. showPop displays it and starts a one-second timer whose
 * ticks pass through mHandler. About two seconds after showing, the popup closes and the
 * callback's timeOutLogin runs, unless the button is pressed first. Pressing the button cancels
 * the timer, runs swiAccount and dismisses the popup.
 */
package com.obmenia.sdk.popwindows;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.sdk.dialog.callback.SwiAccountCallBack;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.DisplayUtil;
import com.obmenia.sdk.utils.RUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SwiAccountLoadingPop extends PopupWindow implements View.OnClickListener {
    private Activity context;
    private View mFloatLayout;
    private SwiAccountCallBack swiAccountCallBack;

    private String name = "";

    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Countdown budget in milliseconds; startTimer resets it to 2000 and each handled tick
     * subtracts 1000.
     */
    private long duration = 2000;
    private boolean isShowing = true;

    public SwiAccountLoadingPop(Activity context) {
        super(context);
        this.context = context;
        initView();
    }

    private TextView buer_tv_loading_text;
    private Button buer_btn_swi_account;

    private void initView() {
        // Layout and view ids are looked up by resource name through RUtils at runtime, not
        // through generated R constants.
        mFloatLayout = LayoutInflater.from(context).inflate(RUtils.addRInfo("layout", "buer_pop_swiaccountloading"), null, false);
        name = RUtils.getStringKeyForValue(context, "buer_account");
        buer_btn_swi_account = mFloatLayout.findViewById(RUtils.addRInfo("id", "buer_btn_swi_account"));
        buer_btn_swi_account.setVisibility(View.VISIBLE);
        buer_btn_swi_account.setOnClickListener(this);
        buer_tv_loading_text = mFloatLayout.findViewById(RUtils.addRInfo("id", "buer_tv_loading_text"));
        buer_tv_loading_text.setText("亲爱的" + name + "，登录中");

        // Because the popup is not focusable and ignores outside touches, while its content fills
        // the screen over a transparent background, the game underneath stays visible but the
        // popup's full-screen content covers it.
        setFocusable(false);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(mFloatLayout);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void stopTimer() {
        try {
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("stopTimer:" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // The timer is stopped before the callback so that a tick already in flight cannot also
        // fire timeOutLogin after the user chose to switch accounts.
        stopTimer();
        if (swiAccountCallBack != null) {
            swiAccountCallBack.swiAccount();
        }
        dismiss();
    }

    public void setswiAccountCallBack(SwiAccountCallBack swiAccountCallBack) {
        this.swiAccountCallBack = swiAccountCallBack;
    }

    public void showPop() {
        //不在弹出中，activity未结束
        if (!isShowing() && !context.isFinishing()) {
            try {
                showAtLocation(mFloatLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dip2px(context, 10.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
            startTimer();
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs this popup, so ticks
     * posted from the Timer's background thread are handled there, where dismiss and the callbacks
     * run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            duration -= 1000;
            Log.i("startTimer", "startTimer" + duration);
            // Trace from 2000: the immediate tick leaves 1000, the tick at one second leaves 0,
            // the tick at two seconds leaves -1000, and only then is the timeout taken.
            if (duration < 0) {
                stopTimer();
                if (context != null && isShowing) {
                    dismiss();
                }
                if (swiAccountCallBack != null) {
                    swiAccountCallBack.timeOutLogin();
                }
            }
        }
    };

    public void startTimer() {
        duration = 2000;
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        // Zero delay means the first tick runs at once, then one every 1000 ms until stopTimer
        // cancels it.
        mTimer.schedule(mTask, 0, 1000);
    }
}
