/*
 * Runs a two-step password recovery dialog. The get-code button sends the user name and phone to
 * getpwd_mobile_code, starts the button's countdown on success and keeps the returned session id.
 * The confirm button posts the entered code to getpwd_mobile_check, and only on success opens
 * SetPsdDialog with the trimmed user name and that session id. SetPsdDialog's success callback
 * dismisses this dialog too. Both buttons check their fields first, toast the first empty one and
 * send nothing.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.dialog.callback.ChangePsdCallBack;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;
import com.obmenia.sdk.widget.CustomEditText;

public class ForgetPsdDialog extends BaseDialogFragment implements View.OnClickListener {
	private ImageView buer_iv_close_dia;
	private TextView buer_tv_top_title;
	private CustomEditText buer_input_account;
	private CustomEditText buer_input_phone;
	private CountDownTimerButton buer_btn_get_code;
	private CustomEditText buer_et_input_code;
	private Button buer_btn_bind_phone;

	
	@Override
	public String getLayoutId() {
		return "buer_dialog_forget_psd";
	}


	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initView(View v) {
		// Each view id is fetched through RUtils.addRInfo from a resource type and name rather
		// than from a compiled R constant.
		buer_input_account = v.findViewById(RUtils.addRInfo("id", "buer_input_account"));
		buer_input_phone = v.findViewById(RUtils.addRInfo("id", "buer_input_phone"));
		buer_et_input_code = v.findViewById(RUtils.addRInfo("id", "buer_et_input_code"));
		buer_btn_get_code = v.findViewById(RUtils.addRInfo("id", "buer_btn_get_code"));
		buer_btn_get_code.setOnClickListener(this);
		buer_btn_bind_phone = v.findViewById(RUtils.addRInfo("id", "buer_btn_bind_phone"));
		buer_btn_bind_phone.setOnClickListener(this);

		buer_iv_close_dia = v.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
		buer_iv_close_dia.setOnClickListener(this);
		buer_tv_top_title = v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
		buer_tv_top_title.setText("忘记密码");
		// With cancelable false, the back key and outside touches leave the dialog open, so the
		// close icon branch in onClick is the way out.
		setCancelable(false);

	}

	@Override
	public void onClick(View v) {
		if(buer_btn_get_code==v){
			// Checks run in a fixed order, account and then phone, so only the first missing field
			// is reported and no request goes out.
			if (TextUtils.isEmpty(buer_input_account.getText())) {
				Toast.makeText(mContext,"请输入用户名",Toast.LENGTH_SHORT).show();
				return;
			}else if (TextUtils.isEmpty(buer_input_phone.getText())) {
				Toast.makeText(mContext,"请输入手机号",Toast.LENGTH_SHORT).show();
				return;
			}

			// Trimming happens only here, after the emptiness check, so a field holding only
			// spaces passes validation and is sent as an empty string.
			toGetCode(buer_input_account.getText().toString().trim(), buer_input_phone.getText().toString().trim());
		}

		if(buer_btn_bind_phone ==v){
			if (TextUtils.isEmpty(buer_input_account.getText())) {
				Toast.makeText(mContext,"请输入用户名",Toast.LENGTH_SHORT).show();
				return;
			}else if (TextUtils.isEmpty(buer_input_phone.getText())) {
				Toast.makeText(mContext,"请输入手机号",Toast.LENGTH_SHORT).show();
				return;
			}else if (TextUtils.isEmpty(buer_et_input_code.getText())) {
				Toast.makeText(mContext,"请输入验证码",Toast.LENGTH_SHORT).show();
				return;
			}
			toChangePsd();

		}

		if (v == buer_iv_close_dia) {
			dismiss();
		}
	}
	/**
	 * Set from the get-code response and later passed to SetPsdDialog; it stays null until a code
	 * request has succeeded.
	 */
	private String sessionid;
	/**
	 * 获取验证码接口
	 */
	private void toGetCode(final String uname, String phone) {
		HttpUtils.getInstance().postBASE_URL().addDo("getpwd_mobile_code")
				.addParams("uname", uname)
				.addParams("phone", phone)
				.isShowprogressDia(mContext, true, "正在获取验证码...").build().execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
			@Override
			protected void onNext(GetVerificationCodeResult result) {
				Toast.makeText(mContext,""+result.getMsg(),Toast.LENGTH_SHORT).show();
				// The countdown starts only after a successful response, so a failed request
				// leaves the button ready for another try at once.
				buer_btn_get_code.startTimer();
				sessionid = result.getSessionId();

			}
		});
	}
	/**
	 * 打开设置新密码的对话框Fragment
	 */
	private void actChangePsd() {
		// Reads the account field again at this point, so the name passed on is whatever the field
		// holds now, not necessarily the one sent with the code request.
		SetPsdDialog dialog = new SetPsdDialog(buer_input_account.getText().toString().trim(), sessionid, new ChangePsdCallBack() {
			@Override
			public void changePsdSucceed() {
				// Dismissing here closes the recovery dialog once the new password has been set,
				// ending the whole flow.
				dismiss();
			}

		});
		dialog.show(getFragmentManager(),"setPsdDialog");
	}

	/**
	 * 通过验证码 去 设置新密码
	 */
	private void toChangePsd() {
		// Reports interval code "120" before the check request is sent, regardless of its outcome.
		LogReportUtils.getDefault().onReportInterval("120");
		// The check sends the entered code together with BaseInfo.tempPhpsessid; the sessionid
		// field saved by toGetCode is used only for the SetPsdDialog step.
		HttpUtils.getInstance().postBASE_URL().addDo("getpwd_mobile_check")
				.addParams("code",buer_et_input_code.getText().toString().trim())
				.addParams("phpsessid", BaseInfo.tempPhpsessid)
				.build().execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
			@Override
			protected void onError(int code, String msg, String requestId) {
				super.onError(code, msg, requestId);
				ToastUtils.toastLongShow(mContext,msg);
			}

			@Override
			protected void onNext(GetVerificationCodeResult result) {
				// Only a successful check opens the set-password step; on error the message is
				// toasted and this dialog stays open.
				actChangePsd();
			}
		});
	}
}
