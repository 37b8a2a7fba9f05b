/*
 * Shows the account and password of a just-created account, with a countdown on the enter-game
 * button that closes the dialog when it reaches zero. startDialog packs the credentials into
 * fragment arguments and adds the fragment. initView reads them back, wires the buttons and starts
 * the Timer; after the first layout pass it calls ScreenshotUtils.copytocustompicturelib and shows
 * a reminder toast. Every exit path shares the Timer: the bind-phone link, the enter-game button
 * and onDismiss all cancel it, so no later tick reaches a dismissed view.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ScreenshotUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterQuickDialog extends BaseDialogFragment implements View.OnClickListener{

	private TextView buer_tv_top_title,buer_bindphone_afterregsuc,buer_account_hint,buer_psd_hint;
	private Button buer_btn_entergame_afterregsuc;
	private ImageView buer_iv_close_dia;
	/**
	 * Set by startDialog and only read there, to reach the activity's fragment manager.
	 */
	private static Activity mActivity;
	private String account, psd;
	private static final String ACCOUNTTAG = "account";
	private static final String PSDTAG = "psd";
	/**
	 * One Timer per dialog instance. Its ticks run on the Timer's own thread, so each tick posts
	 * its UI work to the button.
	 */
	private Timer timer = new Timer();
	/**
	 * Seconds shown on the button. It counts down from 8 and is clamped at 0 when the dialog
	 * closes itself.
	 */
	private int cnt = 8;
	
	/**
	 * The credentials go into the argument Bundle rather than fields, so initView can read them
	 * even if the framework recreates the fragment. commitAllowingStateLoss lets the add go
	 * through after the activity has saved its state, but the transaction is not kept if that
	 * state is restored.
	 */
	public static void startDialog(Activity activity, String account, String psd) {
		mActivity = activity;
		Bundle bundle = new Bundle();
		bundle.putString(ACCOUNTTAG, account);
		bundle.putString(PSDTAG, psd);
		RegisterQuickDialog registerQuickDialog = new RegisterQuickDialog();
		registerQuickDialog.setArguments(bundle);
		FragmentTransaction mFragTransaction = mActivity.getFragmentManager().beginTransaction();
		mFragTransaction.add(registerQuickDialog, "giftBagDialog");
		mFragTransaction.commitAllowingStateLoss();
	}
	
	@Override
	public String getLayoutId() {
		return "buer_dialog_register_quick";
	}

	@Override
	public void initView(View v) {
		account = getArguments().getString(ACCOUNTTAG);
		psd = getArguments().getString(PSDTAG);
		buer_tv_top_title = v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
		buer_tv_top_title.setText("注册成功");
		buer_bindphone_afterregsuc = v.findViewById(RUtils.addRInfo("id","buer_bindphone_afterregsuc"));
		buer_bindphone_afterregsuc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		buer_bindphone_afterregsuc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the countdown before switching dialogs, so a late tick cannot dismiss
				// anything after the hand-off.
				if (timer != null) {
					timer.cancel();
				}
				BindingPhoneDialog bindingPhoneDialog = new BindingPhoneDialog();
				bindingPhoneDialog.show(getFragmentManager(),"bindingPhoneDialog");
				dismissAllowingStateLoss();
			}
		});
		buer_btn_entergame_afterregsuc = v.findViewById(RUtils.addRInfo("id","buer_btn_entergame_afterregsuc"));
		buer_btn_entergame_afterregsuc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.cancel();
				}
				dismissAllowingStateLoss();
			}
		});
		// Fires at once and then every 1000 ms. The first tick shows 8 and leaves cnt at 7. The
		// ninth tick, about eight seconds in, shows 0 and drops cnt to -1, which resets it to 0
		// and dismisses the dialog.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				buer_btn_entergame_afterregsuc.post(new Runnable() {
					@Override
					public void run() {
						buer_btn_entergame_afterregsuc.setText("进入游戏(" + cnt + ")");
						cnt--;
						if (cnt < 0) {
							cnt = 0;
							dismissAllowingStateLoss();
						}
					}
				});
			}
		}, 0, 1000);
		
		buer_account_hint = v.findViewById(RUtils.addRInfo("id","buer_account_hint"));
		buer_account_hint.setText(account);
		buer_psd_hint = v.findViewById(RUtils.addRInfo("id","buer_psd_hint"));
		buer_psd_hint.setText(psd);
		
		buer_iv_close_dia = v.findViewById(RUtils.addRInfo("id","buer_iv_close_dia"));
		buer_iv_close_dia.setOnClickListener(this);
		// Waits for the first layout so the dialog is drawn before the ScreenshotUtils call. The
		// listener is removed after the try/catch, so it runs once even when that call throws.
		buer_iv_close_dia.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				try {
					ScreenshotUtils.copytocustompicturelib(getActivity());
					ToastUtils.toastShow(mContext, "请妥善保管好账号密码");
				} catch (Exception e) {
					e.printStackTrace();
				}
				buer_iv_close_dia.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// dismiss leads to onDismiss, which cancels the Timer.
		dismiss();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (timer != null) {
			timer.cancel();
		}
	}
	
}
