/*
 * Lets a user set a new password for the account named by uname. Both fields are checked on the
 * client, then a reset request is sent; on success the caller is notified and auto-login is turned
 * off. The constructor's values are kept only in fields, and onClick, toChangePsd and the response
 * callback run in sequence from one button press.
 */
package com.obmenia.sdk.dialog;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.sdk.dialog.callback.ChangePsdCallBack;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;

/**
 * The lint suppression is needed because the class takes its data through a non-default
 * constructor instead of fragment arguments.
 */
@SuppressLint("ValidFragment")
public class SetPsdDialog extends BaseDialogFragment implements View.OnClickListener{
	
	private TextView buer_tv_top_title;
	private CustomEditText buer_input_newpsd,buer_input_newpsd_again;
	private Button buer_btn_set_psd;
	private ImageView buer_iv_close_dia;
	private String uname,sessionid;
	/**
	 * May be null; onNext checks it before calling.
	 */
	private ChangePsdCallBack psdCallBack;
	
	public SetPsdDialog(String uname, String sessionid, ChangePsdCallBack psdCallBack) {
		this.uname = uname;
		this.sessionid = sessionid;
		this.psdCallBack = psdCallBack;
	}

	@Override
	public String getLayoutId() {
		return "buer_dialog_set_psd";
	}

	@Override
	public void initView(View v) {
		buer_tv_top_title = v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
		buer_tv_top_title.setText("重置密码");
		buer_input_newpsd = v.findViewById(RUtils.addRInfo("id", "buer_input_newpsd"));
		buer_input_newpsd_again = v.findViewById(RUtils.addRInfo("id", "buer_input_newpsd_again"));
		buer_btn_set_psd = v.findViewById(RUtils.addRInfo("id","buer_btn_set_psd"));
		buer_btn_set_psd.setOnClickListener(this);
		buer_iv_close_dia = v.findViewById(RUtils.addRInfo("id","buer_iv_close_dia"));
		buer_iv_close_dia.setOnClickListener(this);
		
		buer_input_newpsd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The checks run in order and stop at the first failure: an empty first field toasts that
		// field's hint, then an empty second field toasts its own hint, then a mismatch after
		// trimming shows an error. Because of trimming, "abc " and "abc" count as equal, and the
		// trimmed value is the one sent.
		if (v == buer_btn_set_psd) {
			if (TextUtils.isEmpty(buer_input_newpsd.getText())) {
				Toast.makeText(mContext, buer_input_newpsd.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(buer_input_newpsd_again.getText())) {
				Toast.makeText(mContext, buer_input_newpsd_again.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!buer_input_newpsd.getText().toString().trim().equals(buer_input_newpsd_again.getText().toString().trim())) {
				Toast.makeText(mContext, "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
				return;
			}
			toChangePsd();
		}
		// This is a separate if rather than else-if, but a view matches at most one field, so only
		// one branch runs.
		if (v == buer_iv_close_dia) {
			dismiss();
		}
	}
	
	private void toChangePsd() {
		// Posts the getpwd_mobile_reset action with uname and the trimmed new password while a
		// progress dialog is shown.
		HttpUtils.getInstance().postBASE_URL().isShowprogressDia(mContext,true)
		.addDo("getpwd_mobile_reset")  
		.addParams("uname", uname)
		.addParams("newpwd", buer_input_newpsd.getText().toString().trim())
		.build()
		.execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
			@Override
			protected void onError(int code, String msg, String requestId) {
				// Keeps the adapter's default error handling and adds a toast of the server
				// message. The dialog stays open so the user can try again.
				super.onError(code, msg, requestId);
				ToastUtils.toastShow(mContext, msg);
			}
			@Override
			protected void onNext(GetVerificationCodeResult data) {
				// On success the steps run in this order: toast, notify the caller, clear the
				// stored isautologin flag, then close.
				Toast.makeText(mContext, "密码重置成功", Toast.LENGTH_SHORT).show();
				if (psdCallBack != null) {
					psdCallBack.changePsdSucceed();
				}
				//修改密码后重新登录
				SPUtils.put(mContext, "isautologin", false);
				dismiss();
			}
		});
	}

}
