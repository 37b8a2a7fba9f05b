/*
 * A second login dialog. At start it shows the account login view when stored login info is
 * non-empty, and the quick registration view otherwise. Each child view is built with this dialog
 * passed in and replaces the container's contents. The buttons switch to account login or open a
 * separate LoginMobileBaseDialog and close this one; the QQ and WeChat buttons only log. It
 * subscribes to EventBus in initView, unsubscribes in both dismiss and onDestroy, and closes on a
 * LoginEvent with code 1.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.login.LoginByAccountView_tencent;
import com.obmenia.sdk.login.dialog.RegisterQuickView_tencent;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class LoginDialog_tencent extends BaseDialogFragment implements View.OnClickListener{
	private LinearLayout mBaseChildView;//hold全屏大小的布局控制
	
	private ImageView mQuickRegister;//快速注册按钮
	private ImageView mOneKeyEnter;//账号登陆一键登录(默认）
	private ImageView mSendVerificationCode;//发送验证码进行手机号登陆
	private ImageView mBtnQQLogin;//QQ登陆
	private ImageView mBtnWXLogin;//微信登陆
	private TextView buer_tv_version_code;//sdk的版本信息
	private LoginMobileBaseDialog mLoginMobileBaseDialog;//手机号登陆框
	
	@Override
	public void initView(View v) {
		// The subscription is removed in dismiss and again in onDestroy.
		EventBus.getDefault().register(this);
		buer_tv_version_code = v.findViewById(RUtils.addRInfo("id", "buer_tv_version_code"));
		// The version label is not null-checked here, so the layout must contain it.
		buer_tv_version_code.setText("v2.0.5");//当前版本
		mBaseChildView = v.findViewById(RUtils.addRInfo("id", "buer_linearlayout_logincontrol"));
		
		//公用按钮
		mOneKeyEnter = v.findViewById(RUtils.addRInfo("id", "buer_img_onekeyenter"));
		mSendVerificationCode = v.findViewById(RUtils.addRInfo("id", "buer_img_verificationcode"));
		mBtnQQLogin = v.findViewById(RUtils.addRInfo("id", "buer_img_qqlogin"));
		mBtnWXLogin = v.findViewById(RUtils.addRInfo("id", "buer_img_wxlogin"));
		
		// All four buttons must exist in the layout, because listeners are attached without null
		// checks.
		mOneKeyEnter.setOnClickListener(this);
		mSendVerificationCode.setOnClickListener(this);
		mBtnQQLogin.setOnClickListener(this);
		mBtnWXLogin.setOnClickListener(this);
		showLoginView();
	}
	
	private LinearLayout.LayoutParams getChildViewParams(){
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public void showAccountLoginView() {
		// Clearing first keeps exactly one child view in the container.
		mBaseChildView.removeAllViews();
		mBaseChildView.addView(new LoginByAccountView_tencent(mContext,this), getChildViewParams());
	}
	
	public void showRegisterQuickView(){
		// Clears the container in the same way, so quick registration replaces the account view.
		mBaseChildView.removeAllViews();;
		mBaseChildView.addView(new RegisterQuickView_tencent(mContext,this),getChildViewParams());
	}
	
	/**
	 * Converts dp to pixels with rounding. For example, 10 dp at density 2.75 gives 27.5 + 0.5 =
	 * 28.0, which becomes 28.
	 */
	public int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	

	/**
	 * 有缓存的登录账号时显示账号登录，否则显示快速注册
	 */
	private void showLoginView() {
		Log.i("login showview oncreat");
		// Storage is read twice, once for the null check and once for the size. A null or empty
		// result leads to quick registration.
		if(LoginInfoUtils.getLoginInfoFormStorage(mContext)!=null
				&& LoginInfoUtils.getLoginInfoFormStorage(mContext).size()>0){
			showAccountLoginView();
		}else{
			showRegisterQuickView();
		}
	}
	@Override
	public void onClick(View v) {
		if(v==mOneKeyEnter){//一键登陆
			// A new account view is built even when one is already showing, which discards
			// anything typed into it.
			showAccountLoginView();
		}else if(v==mSendVerificationCode){//手机验证码登陆
			// A new phone login dialog is created on each click and shown under tag "2". This
			// dialog then closes with state loss allowed.
			mLoginMobileBaseDialog = new LoginMobileBaseDialog();
			mLoginMobileBaseDialog.show(getFragmentManager(), "2");
			this.dismissAllowingStateLoss();
		}else if(v==mQuickRegister){
			showRegisterQuickView();
		}else if(v==mBtnQQLogin){
			// The QQ and WeChat branches only log; no login is started.
			Log.i("qq login");
		}else if(v==mBtnWXLogin){
			Log.i("wx login");
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Unsubscribes as soon as the dialog closes, so no LoginEvent reaches a closed dialog.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * 使用EventBus来接受SDk内部直接传递的事件
	 * @param loginEvent
	 */
	public void onEventMainThread(LoginEvent loginEvent){
		int code = loginEvent.getCode();
		if(code==1){//SDK登录完成，关闭登录框
			dismiss();
		}
	}


	@Override
	public String getLayoutId() {
		return "buer_login_child_tencent";
	}
	@Override
	public void onStart() {
		super.onStart();
		// Stops taps outside the dialog from closing it.
		getDialog().setCanceledOnTouchOutside(false);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);//清除注册的信息
	}

}
