/*
 * A login dialog that cannot be cancelled. It starts with an account login view inside a
 * container. The user can switch to account registration inside the same dialog, or close it and
 * open phone login, quick registration or the remembered-account picker through LoginControl. It
 * subscribes to EventBus in initView and unsubscribes in onDestroyView. A LoginEvent with code 1
 * closes it, and code 2 swaps in a phone-number login view. Every close, including the back key,
 * goes through the overridden dismiss, which sends interval report "40".
 */
package com.obmenia.sdk.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.login.AccRegView;
import com.obmenia.sdk.login.LoginByAccountView;
import com.obmenia.sdk.login.LoginByPhoneNunView;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import de.greenrobot.event.EventBus;

public class LoginDialog extends BaseDialogFragment implements View.OnClickListener{
	
	private TextView buer_tv_phonelogin;//打开手机号登录
	private TextView buer_tv_acc_reg;//打开注册账号面板
	private TextView buer_tv_top_title;//标题
	private ImageView  buer_img_goto_select_acc;//用户头像进入已记住的账号界面
	private LinearLayout mBaseChildView;//hold全屏大小的布局控制
	private TextView buer_tv_fast_reg;//快速注册
	
	private TextView buer_tv_version_code;
	@Override
	public void initView(View v) {
		setCancelable(false);
		// The check skips registration when this instance is already subscribed, because EventBus
		// rejects registering the same subscriber twice.
		if(!EventBus.getDefault().isRegistered(this))EventBus.getDefault().register(this);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Back key reports a cancelled authorization (code 6, empty SDKUser) before
				// closing. It returns true so the default back handling does not also run.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					Log.i("onkeydown");
					BeSdk.getInstance().onAuthResult(6, "login cancel", new SDKUser(),true);
					dismiss();
					ret = true;
				}
				return ret;
			}
		});
		
		// View ids are looked up by name through RUtils, in the layout named by getLayoutId.
		mBaseChildView = v.findViewById(RUtils.addRInfo("id", "buer_linearlayout_logincontrol"));
		buer_tv_phonelogin = v.findViewById(RUtils.addRInfo("id", "buer_tv_phonelogin"));
		buer_tv_acc_reg = v.findViewById(RUtils.addRInfo("id", "buer_tv_acc_reg"));
		buer_tv_top_title = v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
		buer_img_goto_select_acc = v.findViewById(RUtils.addRInfo("id", "buer_img_goto_select_acc"));
		buer_tv_fast_reg = v.findViewById(RUtils.addRInfo("id", "buer_tv_fast_reg"));
		buer_tv_version_code = v.findViewById(RUtils.addRInfo("id", "buer_tv_version_code"));
		// Only the version label is null-checked, so the layout must contain the four clickable
		// views wired below or initView fails.
		if(buer_tv_version_code!=null){
			buer_tv_version_code.setText("v2.0.5");//当前版本
		}
		buer_tv_phonelogin.setOnClickListener(this);
		buer_tv_acc_reg.setOnClickListener(this);
		buer_tv_fast_reg.setOnClickListener(this);
		buer_img_goto_select_acc.setOnClickListener(this);
		showLoginView();
	}
	
	/**
	 * Each child view fills the container's width and wraps its height; each call builds a new
	 * params object.
	 */
	private LinearLayout.LayoutParams getChildViewParams(){
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	
	private void showAccountLoginView() {
		if(buer_tv_top_title!=null){
			buer_tv_top_title.setText("账号登录");
		}
		if(buer_tv_phonelogin!=null){
			buer_tv_phonelogin.setText("手机登录");
		}
		if(buer_tv_fast_reg!=null){
			buer_tv_fast_reg.setText("一键注册");
		}
		// A new view is created on every call, so the container must be emptied first, as onClick
		// does, or views would stack.
		LoginByAccountView loginByAccountView=new LoginByAccountView(mContext);
		onInflateFinishReport(loginByAccountView,"30");
		mBaseChildView.addView(loginByAccountView, getChildViewParams());
	}
	
	/**
	 *  账号注册界面
	 */
	private void setAccRegViewType() {
		if(buer_tv_top_title!=null){
			buer_tv_top_title.setText("账号注册");
		}
		AccRegView accRegView=new AccRegView(mContext);
		// Opening registration sends interval report "701".
		LogReportUtils.getDefault().onReportInterval("701");
		mBaseChildView.addView(accRegView, getChildViewParams());
	}
	
	private void showLoginView() {
			showAccountLoginView();
	}
	@Override
	public void onClick(View v) {
		// The container is cleared before any branch runs. The registration branch then fills it
		// again, and the other branches close the dialog.
		mBaseChildView.removeAllViews();
		if(v==buer_tv_phonelogin){//手机登录
			LogReportUtils.getDefault().onReportInterval("70");
			// Closes this dialog before the phone login dialog opens, which also sends report "40"
			// through the dismiss override.
			dismiss();
			LoginControl.getInstance().showPhoneLoginByCode(mContext);
		}else if(v==buer_tv_acc_reg){//账号注册
			setAccRegViewType();
		}else if(v==buer_tv_fast_reg){//一键注册
			LogReportUtils.getDefault().onReportInterval("60");
			dismiss();
			LoginControl.getInstance().showRegFastDialog(mContext);
		}else if(v==buer_img_goto_select_acc){//用户头像进入已记住的账号界面
			dismiss();
			LoginControl.getInstance().showSelectAccDialog(mContext);
		}
		
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		LogReportUtils.getDefault().onReportInterval("40");

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Clearing children is guarded so that a failure here cannot stop the EventBus
			// unregistration below.
			if(mBaseChildView!=null)mBaseChildView.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("LoginDialog onDestroyView:"+e.getMessage());
		}
		// Unsubscribes to pair with the registration in initView.
		EventBus.getDefault().unregister(this);
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// Together with setCancelable(false), this leaves the back key and the buttons as the only
		// ways to close the dialog.
		getDialog().setCanceledOnTouchOutside(false);
	}
	/**
	 * 使用EventBus来接受SDk内部直接传递的事件
	 * @param loginEvent
	 */
	public void onEventMainThread(LoginEvent loginEvent){
		// Codes other than 1 and 2 are ignored.
		int code = loginEvent.getCode();
		if(code==1){//SDK登录完成，关闭登录框
			dismiss();
		}else if(code==2){//判断短信权限
			ToastUtils.toastShow(mContext, "请确认SIM卡能正常使用并且短信权限已经打开");
			// Replaces whatever view is showing with the phone-number login view.
			mBaseChildView.removeAllViews();
			mBaseChildView.addView(new LoginByPhoneNunView(mContext), getChildViewParams());
		}
	}
	
	
	@Override
	public String getLayoutId() {
		return "buer_login_child";
	}

}
