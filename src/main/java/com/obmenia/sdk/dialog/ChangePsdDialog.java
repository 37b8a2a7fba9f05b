/*
 * Shows a password-change form with old, new and repeated-new fields, checks it on submit, and
 * posts the change through the HttpUtils "password" action. On success it turns off the
 * "isautologin" preference and saves the session's user name with the new password through
 * LoginInfoUtils. It then opens a LogoutAfterUpdataAccountDialog. When that dialog's logout
 * callback fires, an AccountChangeEvent is posted on EventBus and this dialog dismisses itself.
 * The close icon only dismisses.
 */
package com.obmenia.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.BeSdk;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.demo.eventbus.AccountChangeEvent;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.dialog.callback.LogOutListern;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;

public class ChangePsdDialog extends BaseDialogFragment implements View.OnClickListener{
	/**
	 * The three password inputs are read only when the submit button is tapped; nothing is checked
	 * as the user types.
	 */
	private CustomEditText buer_old_psd;
	private CustomEditText buer_new_psd;
	private CustomEditText buer_again_new_psd;
	
	private Button buer_btn_login_account;
	private ImageView buer_iv_close_dia;
	private TextView buer_tv_top_title;
	@Override
	public String getLayoutId() {
		return "buer_dialog_changepsd";
	}
 
	@Override
	public void initView(View view) {
		buer_old_psd  = view.findViewById(RUtils.addRInfo("id", "buer_old_psd"));
		buer_new_psd  = view.findViewById(RUtils.addRInfo("id", "buer_new_psd"));
		buer_again_new_psd  = view.findViewById(RUtils.addRInfo("id", "buer_again_new_psd"));
		buer_iv_close_dia  = view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
		buer_iv_close_dia.setOnClickListener(this);
		buer_btn_login_account  = view.findViewById(RUtils.addRInfo("id", "buer_btn_login_account"));
		buer_btn_login_account.setOnClickListener(this);
		buer_tv_top_title = view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
		buer_tv_top_title.setText("修改密码");
		if(!ConnectSDK.isOfficial()){
		}
		// Passes the inflated view and a fixed report code to the base class after every view has
		// been bound.
		onInflateFinishReport(view, "280");
	}
 
	@Override
	public void onClick(final View v) {
		if (v==buer_btn_login_account) {
			// Fields are checked in screen order, and the first empty one shows its own hint as
			// the toast, so the message text comes from the layout. The check runs on untrimmed
			// text, so input made only of spaces passes here and is sent as an empty string after
			// the trim below.
			if(TextUtils.isEmpty(buer_old_psd.getText())){
				Toast.makeText(mContext, buer_old_psd.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(buer_new_psd.getText())){
				Toast.makeText(mContext, buer_new_psd.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(buer_again_new_psd.getText())){
				Toast.makeText(mContext, buer_again_new_psd.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			final String oldPwd = buer_old_psd.getText().toString().trim();
			final String newpwd = buer_new_psd.getText().toString().trim();
			// Both sides are trimmed before comparing, so "abc " and "abc" count as a match.
			if (!newpwd.equals(buer_again_new_psd.getText().toString().trim())) {
				Toast.makeText(mContext, "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
				return;
			}
			// The repeat-tap guard comes after validation, so validation toasts always show, and
			// only a request that is about to be sent is suppressed.
			if (CommonUtils.isFastDoubleClick(300)) {
				return;
			}
			LogReportUtils.getDefault().onReportInterval("290");
			// The user name comes from BeSdk's current user, and the old and new passwords go out
			// as "pwd" and "newpwd". A progress dialog shows while the request is pending.
			HttpUtils.getInstance()
			.postBASE_URL()
			.addDo("password").isShowprogressDia(mContext, true,"密码修改中...").addParams("uname", BeSdk.getInstance().getUser().getUsername())
			.addParams("pwd", oldPwd)
			.addParams("newpwd", newpwd)
			.build().execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
				@Override
				protected void onError(int code, String msg, String requestId) {
					super.onError(code, msg, requestId);
					ToastUtils.toastShow(mContext, msg);
				}
				
				@Override
				protected void onNext(GetVerificationCodeResult data) {
					ToastUtils.toastShow(mContext, "修改密码成功");
					//密码修改了 下次 重登录
					SPUtils.put(mContext, "isautologin", false);
					// The saved login is keyed by the session object's user name and uses newpwd,
					// which is captured from the enclosing click handler, so the saved password
					// matches what the server accepted.
					LoginInfoUtils.addLoginInfoToStorage(mContext, BaseInfo.gSessionObj.getInfo().getUname(), newpwd, true);
					initLoginOut();
				}
			});
		}else if (buer_iv_close_dia == v) {
			dismiss();
		}
	}
	
	
	/**
	 * This dialog stays open under the logout dialog and is dismissed only from the logout
	 * callback. If the user never confirms there, no AccountChangeEvent is posted.
	 */
	private void initLoginOut(){
		LogoutAfterUpdataAccountDialog logoutDialog = new LogoutAfterUpdataAccountDialog();
		logoutDialog.setLogOutListern(new LogOutListern() {
			@Override
			public void logOut() {
				EventBus.getDefault().post(new AccountChangeEvent(BaseInfo.gSessionObj.getInfo().getUname()));
				dismiss();
			}
		});
		logoutDialog.setBackLoginNotifyText("密码修改成功!\n为了账号的安全,请使用新密码重新登录!");
		logoutDialog.show(getFragmentManager(), "TwLogoutAfterUpdataAccountDialog");
	}
}
