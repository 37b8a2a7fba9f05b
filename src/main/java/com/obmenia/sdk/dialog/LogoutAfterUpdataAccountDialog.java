/*
 * A notice dialog that cannot be cancelled; its title is set to change password. It counts down on
 * a "return to login" button, then runs the logout: the optional listener, BeApi logout with the
 * host activity, and close. Tapping the button runs the same steps at once. A Timer ticks once per
 * second on a background thread, and each label update and the logout are posted to the button's
 * UI thread. Notify text and listener must be set before initView runs, because they are read
 * there.
 */
package com.obmenia.sdk.dialog;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.dialog.callback.LogOutListern;
import com.obmenia.sdk.utils.RUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LogoutAfterUpdataAccountDialog extends BaseDialogFragment {

	private TextView buer_tv_top_title;
	private TextView buer_tv_back_login;
	private String backLoginNotifyText;
	private TextView buer_tv_back_login_notify;
	private LogOutListern logOutListern;
	private Timer timer=new Timer();
	/**
	 * Seconds left in the countdown. The timer thread reads it and the posted UI updates decrement
	 * it.
	 */
	private int cnt=3;
	
	public void setBackLoginNotifyText(String backLoginNotifyText) {
		this.backLoginNotifyText = backLoginNotifyText;
	}


	public void setLogOutListern(LogOutListern logOutListern) {
		this.logOutListern = logOutListern;
	}
	@Override
	public void initView(View v) {
			buer_tv_top_title=v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
			buer_tv_back_login=v.findViewById(RUtils.addRInfo("id", "buer_tv_back_login"));
			buer_tv_back_login_notify=v.findViewById(RUtils.addRInfo("id", "buer_tv_back_login_notify"));
			buer_tv_top_title.setText("修改密码");
			buer_tv_back_login.setText("返回登录"+"("+cnt+"s)");
			try {
				// 每秒刷新倒计时，结束后自动退出登录
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						buer_tv_back_login.post(new Runnable() {
							@Override
							public void run() {
								buer_tv_back_login.setText("返回登录"+"("+cnt+"s)");
								cnt--;
							}
						});
						// Starting from 3, the posted updates show 3, 2, 1, 0 one second apart.
						// Once the decrement takes cnt below zero, a later tick enters this
						// branch.
						if(cnt<0){
							cnt=3;
							// Cancelling stops further ticks, so the logout below is posted only
							// once.
							timer.cancel();
							buer_tv_back_login.post(new Runnable() {
								@Override
								public void run() {
									if(logOutListern!=null){
										logOutListern.logOut();
									}
									BeApi.getInstance().logout(getActivity());
									dismissAllowingStateLoss();
								}
							});
						}
					}
				}, 0, 1000);
			} catch (Exception e) {
				e.printStackTrace();
				// Timer.schedule throws IllegalStateException on a cancelled timer. In that case
				// the dialog closes instead of waiting.
				dismissAllowingStateLoss();
			}
			
			setCancelable(false);
			// Null or empty text keeps the notice text that the layout provides.
			if(!TextUtils.isEmpty(backLoginNotifyText))buer_tv_back_login_notify.setText(backLoginNotifyText);
			buer_tv_back_login.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(logOutListern!=null){
						logOutListern.logOut();
					}
					BeApi.getInstance().logout(getActivity());
					dismissAllowingStateLoss();
					// Cancels the countdown after a manual logout, so the timer does not log out a
					// second time.
					if(timer!=null){
						timer.cancel();
					}
				}
			});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(getDialog()!=null && getDialog().getWindow()!=null){
			//根据横竖屏来设置dialog的比例
			if(dm.widthPixels>dm.heightPixels){
				getDialog().getWindow().setLayout((int) (dm.widthPixels*1d*0.45),(int) (dm.widthPixels*1d*0.35));
			}else{
				getDialog().getWindow().setLayout((int) (dm.heightPixels*1d*0.45),(int) (dm.heightPixels*1d*0.35));
			}
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Stops pending ticks once the view is gone and clears the field.
			if(timer!=null){
				timer.cancel();
				timer=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getLayoutId() {
		return "buer_dialog_logout_afterupdataaccount";
	}


}
