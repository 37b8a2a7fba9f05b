/*
 * A login form for account-and-password sign-in that can prefill the fields from stored or
 * server-side history. The one-argument constructor inflates the layout into this view and runs
 * initView. initView moves legacy saved accounts into storage, binds the widgets, and prefills the
 * fields from one of two sources: local history (through initsetAccount) or the "getuuid" request
 * (through initServerAccount). It then attaches the listeners. mList is shared state: it is filled
 * during prefill, read by clickLoginMore and by the dropdown adapter, and reloaded when an entry
 * is picked or deleted. onClick validates the input, posts the "login" request and, on success,
 * passes the session to LoginControl.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.ForgetPsdDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GetUuidAccount;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.BeCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginByAccountView extends FrameLayout implements View.OnClickListener {

	private Activity mActivity ;
	private View mView;
	private EditText mET_Account;						//用戶名edittext
	private EditText mET_PassWord;						//密碼edittext
	private ImageView mIV_DeletePassWord;						//密碼刪除圖標
	private ImageView mIV_AccountMore;					//彈出登入過的賬號
	private ImageView mIV_DeleteAccount;			//清除輸入的賬號
	private List<LoginInfo> mList; 					//存放當前登入過賬號的list
	private List<LoginInfo> mLoginInfoList;	  //   本地儲存用戶額賬號
	private LinearLayout mLayout;					//控制菜單顯示大小
	private PopupWindow pop;								//彈出
	private Button mLogin;									//登錄按鈕
	private ListView mListView;
	private LoginHistoryAdapter mAdapter;
	private GetUuidAccount getUuidBean;
	private BeCheckBox  buer_cb_accept_agreement;
	private TextView buer_tv_accept_agreement;
	private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE+"/html/xieyi.html";
	private String buer_tv_local_accept_agreement_url = null;
    private TextView buer_login_forget_password;
    private boolean isYybGuide = false;


	public LoginByAccountView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = context;
		mView = LayoutInflater.from(context).inflate(
				RUtils.addRInfo("layout", "buer_login_account"), null);
	}
	
	/**
	 * Inflates the layout with this view as parent before calling initView, because every
	 * findViewById in initFindId searches mView.
	 */
	public LoginByAccountView(Activity context) {
		super(context);
		mActivity = context;
		mView = inflate(context, RUtils.addRInfo("layout", "buer_login_account"), this);
		initView();
	}

	/**
	 * Clearing pop makes the next clickLoginMore build a new PopupWindow, sized from mLayout's
	 * dimensions at that moment.
	 */
	private void closePopWindow() {
		if (null != pop && pop.isShowing()) {
			pop.dismiss();// pop>>close
			pop = null;
		}
	}

	/**
	 * Replaces mList with the stored list, reversed in place, before picking the entry to prefill.
	 * The dropdown adapter reads the same mList, so it shows entries in this reversed order.
	 */
	private LoginInfo getHistroyAccount() {
		mList = LoginInfoUtils.getLoginInfoFormStorage(mActivity);
		Collections.reverse(mList);
		return LoginInfoUtils.getLastLoginInfo(BeSdk.getInstance().getApplication(), mList);
	}

	/**
	 * Copies every account saved under the legacy "buer_info" key into LoginInfoUtils storage. It
	 * then sets the key to null, so a later call finds it empty and skips the copy. When the key
	 * is already empty, mLoginInfoList is left as an empty list.
	 */
	private void getOldVersionAccount() {
		mLoginInfoList = new ArrayList<LoginInfo>();
		String oldLoginInfo = RUtils.getStringKeyForValue(mActivity, "buer_info");
		Log.i("getOldVersionAccount--"+oldLoginInfo);
		if(!TextUtils.isEmpty(oldLoginInfo)) {
			mLoginInfoList = RUtils.getLoginInfo(mActivity, oldLoginInfo);
			if(mLoginInfoList != null && mLoginInfoList.size() > 0) {
				for(int i = 0; i < mLoginInfoList.size(); i++) {
					Log.i(mLoginInfoList.get(i).getU());
					LoginInfoUtils.addLoginInfoToStorage(mActivity, mLoginInfoList.get(i).getU(), mLoginInfoList.get(i).getP(), true);
				}
			}
			RUtils.setSharePreferences(mActivity, "buer_info", null);
		}
	}

	private void initFindId() {
		mET_Account = mView.findViewById(RUtils.addRInfo("id",
				"buer_et_account_login_account"));
		mET_PassWord = mView
				.findViewById(RUtils.addRInfo("id", "buer_et_account_login_password"));
		mET_PassWord.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		buer_cb_accept_agreement = mView
				.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
		buer_tv_accept_agreement = mView
				.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
		// Restores the agreement checkbox from the "IS_ARGRE_XIEYI" preference; it starts
		// unchecked when no value has been saved.
		buer_cb_accept_agreement.setChecked((Boolean) SPUtils.get(mActivity, "IS_ARGRE_XIEYI", false));
		//本地配置用户协议地址
		int localAgreementUrlId = RUtils.addRInfo(mActivity, "string", "local_accept_agreement_url");
		// A resource id of 0 is treated as "no local agreement URL", so the field stays null and
		// the server or default URL is used instead.
		buer_tv_local_accept_agreement_url = localAgreementUrlId != 0 ? mActivity.getString(localAgreementUrlId) : null;

		if (buer_tv_accept_agreement != null) {
			buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			buer_tv_accept_agreement.getPaint().setAntiAlias(true);
			buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL is chosen in order of rising priority. The default built from
					// BaseService is used first, a non-empty BaseInfo.argeement_url replaces it,
					// and a non-empty local resource string replaces both. The choice is written
					// back to the field, so a server URL set on one click stays in place even if
					// BaseInfo later changes.
					if(!TextUtils.isEmpty(BaseInfo.argeement_url)){
						buer_tv_accept_agreement_url = BaseInfo.argeement_url;
					}
					//本地配置的用户协议优先级最高
					if(!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)){
						buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
					}
					mActivity.startActivity(new Intent(mActivity, CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url));
				}
			});
		}
		mLayout = mView.findViewById(RUtils.addRInfo("id","buer_linearlayout_account"));
		mLogin = mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_account"));
		mIV_DeleteAccount = mView.findViewById(RUtils.addRInfo("id", "buer_login_del_account"));
		mIV_DeletePassWord = mView.findViewById(RUtils.addRInfo("id", "buer_login_del_password"));
		mIV_AccountMore = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_more"));
		buer_login_forget_password = mView.findViewById(RUtils.addRInfo("id", "buer_login_forget_password"));
	}

	private void initListern() {
		mLogin.setOnClickListener(this);
		mIV_DeleteAccount.setOnClickListener(this);
		mIV_DeletePassWord.setOnClickListener(this);
		mIV_AccountMore.setOnClickListener(this);
		buer_login_forget_password.setOnClickListener(this);
		// Replaces the listener set in initFindId with one that behaves the same way.
		buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(BaseInfo.argeement_url)){
					buer_tv_accept_agreement_url = BaseInfo.argeement_url;
				}
				//本地配置的用户协议优先级最高
				if(!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)){
					buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
				}
				mActivity.startActivity(new Intent(mActivity, CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url));
			}
		});
		// Any focus change, gained or lost, closes the history popup. The clear icon appears only
		// when the field gains focus while it already holds text.
		mET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String account = mET_Account.getText().toString();
				closePopWindow();
				if(hasFocus) {
					if(account != null && !account.equals("")) {
						mIV_DeleteAccount.setVisibility(View.VISIBLE);
					}
				}else {
					mIV_DeleteAccount.setVisibility(View.GONE);
				}

			}
		});

		mET_PassWord.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String pass = mET_PassWord.getText().toString();
				closePopWindow();
				if(hasFocus) {
					if(pass != null && !pass.equals("")) {
						mIV_DeletePassWord.setVisibility(View.VISIBLE);
					}
				}else {
					mIV_DeletePassWord.setVisibility(View.GONE);
				}

			}
		});
		// Keeps the password clear icon in step with the text. Prefill setText calls also fire
		// this, so a prefilled password shows the icon even without focus.
		mET_PassWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)){
					mIV_DeletePassWord.setVisibility(View.GONE);
				}else {
					mIV_DeletePassWord.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// When storage holds no account, or its first entry has an empty name, and
		// Constants.BUER_ISUPDATA_ACCOUNT is set, both fields are cleared. The flag is then reset,
		// so this happens only once each time it is raised.
		List<LoginInfo> accountInfoList = LoginInfoUtils.getLoginInfoFormStorage(mActivity);
		if((accountInfoList == null || accountInfoList.size() == 0 || TextUtils.isEmpty(accountInfoList.get(0).getU()))  && Constants.BUER_ISUPDATA_ACCOUNT){
			mET_Account.setText("");
			mET_PassWord.setText("");
			Constants.BUER_ISUPDATA_ACCOUNT = false;
		}

	}

	/**
	 * The request runs asynchronously. onNext reverses the server list in place, picks the entry
	 * to prefill, and stores that same list in mList so the dropdown shows it. The fields are
	 * filled only when the list is non-empty.
	 */
	private void initServerAccount() {
		HttpUtils.getInstance().postBASE_URL().addDo("getuuid").build().execute(new CallBackAdapter<GetUuidAccount>(GetUuidAccount.class) {
			@Override
			protected void onNext(GetUuidAccount gUuid) {
				getUuidBean = gUuid;
				if (getUuidBean.getLists() != null) {
					Collections.reverse(getUuidBean.getLists());
				}
				LoginInfo ret = LoginInfoUtils.getLastLoginInfo(BeSdk.getInstance().getApplication(), getUuidBean.getLists());
				mList = gUuid.getLists();
				if(mList == null || mList.size() == 0) {
					return;
				}
				mET_Account.setText(ret.getU());
				mET_PassWord.setText(ret.getP());
			}
		});
	}

	/**
	 * isYybGuide is read first because it chooses the prefill source. The legacy migration runs
	 * before initsetAccount so that migrated accounts are included in the history.
	 */
	private void initView() {
		isYybGuide = CommonUtils.getBooleanFromMateData(mActivity, "BUER_IS_YYB_GUIDE");
		getOldVersionAccount();
		initFindId();

		if (ConnectSDK.isOfficial()) {
			if(isYybGuide){
				initServerAccount();
			}else {
				LoginInfo ret = initsetAccount();
				if(mList != null && mList.size() != 0){
					// Fills the fields on the first global layout pass and then removes the
					// listener, so it runs only once. The removal method changed its name at
					// JELLY_BEAN, which is why there are two branches.
					mET_PassWord.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							mET_Account.setText(ret.getU());
							mET_PassWord.setText(ret.getP());
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								mET_PassWord.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								mET_PassWord.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
					});
				}
			}
		} else {
			initServerAccount();
		}
		initListern();
	}

	private LoginInfo initsetAccount() {
		LoginInfo ret = getHistroyAccount();
		Log.i("ret : "+ ret);
		return ret;

	}

	/**
	 * Does nothing while mList is null or empty. The first call builds the adapter and ListView,
	 * which are kept and reused. Each PopupWindow is built when pop is null. When pop is already
	 * set, a click toggles it between shown and hidden. The arrow icon points up while the popup
	 * is open, and the dismiss listener points it down again.
	 */
	protected void clickLoginMore() {
		if (null != mList) {
			if(mList.size() < 1){
				return;
			}
			if (pop == null) {
				if (mAdapter == null) {
					mAdapter = new LoginHistoryAdapter();
					mListView = new ListView(mActivity);
					mListView.setFooterDividersEnabled(true);
					mListView.setDivider(mActivity.getResources().getDrawable(RUtils.addRInfo("drawable","buer_divider")) );
					mListView.setHeaderDividersEnabled(true);
					mListView.addHeaderView(new View(mActivity));
					mListView.addFooterView(new View(mActivity));
					mListView.setAdapter(mAdapter);

				}
				Log.i("pop == null");
				// The popup matches mLayout's width and is 3.5 times its height; for example, a 40
				// px tall layout gives a 140 px tall list.
				pop = new PopupWindow(mListView, mLayout.getWidth(), (int) (mLayout.getHeight() * 3.5));
				pop.setOutsideTouchable(true);
				ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
				pop.setFocusable(true);
				pop.setBackgroundDrawable(colorDrawable);
				pop.showAsDropDown(mLayout);
				pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Log.i("isShow dismiss");
						mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable","buer_login_dropdown_icon"));

					}
				});
				mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable","buer_login_dropup_icon"));
			} else {
					if (pop.isShowing()) {
						pop.dismiss();
					} else {
						Log.i("!isShow");
						pop.showAsDropDown(mLayout);
						mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable","buer_login_dropup_icon"));
					}
			}
		}
	}
	/**
	 * Reads the outer mList field each time rather than a copy, so after initsetAccount replaces
	 * mList, notifyDataSetChanged shows the new list.
	 */
	class LoginHistoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public LoginHistoryAdapter() {
			mInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Closes an open popup once the list has become empty, for example after the last
			// entry is deleted.
			if(mList.size() == 0 && pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows take their data straight from mList, so getItem is never needed to supply it.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			final String name = mList.get(position).getU();
			final String password = mList.get(position).getP();
			Holder holder;
			if (v == null) {
				v = mInflater.inflate(
						RUtils.addRInfo("layout","buer_login_history_popup"), null);
				holder = new Holder();
				holder.accountTextView = v
						.findViewById(RUtils.addRInfo("id","buer_history_account"));
				holder.image = v
						.findViewById(RUtils.addRInfo("id","buer_account_is_select"));
				holder.iv_del_account = v
						.findViewById(RUtils.addRInfo("id","buer_iv_del_account"));
				holder.iv_del_account.setVisibility(View.GONE);

				holder.iv_account = v.findViewById(RUtils.addRInfo("id","iv_account"));

				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			if(holder != null){
				// The row and each of its child views get the row position as their id.
				v.setId(position);
				holder.setId(position);
				Log.i("name : "+ name);
				holder.accountTextView.setText(mList.get(position).getU());
				holder.image.setVisibility(View.GONE);

				// Picking an entry fills both fields. In official mode without the YYB guide, the
				// account is deleted and re-added to storage, and mList is reloaded through
				// initsetAccount, so the adapter then lists the updated order.
				holder.accountTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
						mET_Account.setText(name);
						mET_PassWord.setText(password);
						if(ConnectSDK.isOfficial() && !isYybGuide) {
							LoginInfoUtils.delAccountFormStorage(getContext(), name);
							LoginInfoUtils.addLoginInfoToStorage(getContext(), name, password, true);
							initsetAccount();
						}
						mAdapter.notifyDataSetChanged();
					}
				});
				holder.iv_del_account.setVisibility(View.GONE);
				// Removes the account from storage in official mode and reloads mList. If the
				// removed name equals the trimmed account text, both fields are cleared.
				holder.iv_del_account.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(ConnectSDK.isOfficial()) {
							LoginInfoUtils.delAccountFormStorage(mActivity, name);
							initsetAccount();
						}
						if(name.equals(mET_Account.getText().toString().trim())){
							mET_Account.setText("");
							mET_PassWord.setText("");
						}
						LoginHistoryAdapter.this.notifyDataSetChanged();
					}
				});

				// The per-row icon is set only in YYB guide mode: the YYB icon when getIs_yyb()
				// equals 1, otherwise the grey user icon.
				if(holder.iv_account != null && isYybGuide) {

					if(1 == mList.get(position).getIs_yyb()) {
						holder.iv_account.setImageResource(RUtils.addRInfo("drawable", "buer_ic_account_yyb"));
					} else {
						holder.iv_account.setImageResource(RUtils.addRInfo("drawable", "buer_user_gray"));
					}
				}
			}
			return v;
		}

		class Holder {
			TextView accountTextView;
			ImageView image;
			ImageView iv_del_account;
			ImageView iv_account;

			void setId(int position) {
				this.accountTextView.setId(position);
				this.image.setId(position);
				this.iv_del_account.setId(position);
			}
		}
	}

	/**
	 *
	 * 本地账号登录及其他按钮点击
	 *
	 */
	@Override
	public void onClick(View v) {
		// The checks run in this order: empty fields return silently, no network shows a toast,
		// and an unchecked agreement shows a toast. Only input that passes all three sends a
		// request.
		if (v == mLogin) {
			final String account = mET_Account.getText().toString();
			final String password = mET_PassWord.getText().toString();
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				return;
			}
			if (!CommonUtils.isNetWorkAvailable(mActivity)) {
				ToastUtils.toastShow(mActivity, "网络异常,请检查连接状态或稍后再试");
				return;
			}
			if(buer_cb_accept_agreement != null && !buer_cb_accept_agreement.isChecked()){
				ToastUtils.toastShow(mActivity, "请先阅读并同意用户及隐私协议");
				return;
			}

			LogReportUtils.getDefault().onReportInterval("90");
			int utype = 1;
			// A password exactly 32 characters long is sent with type 2; any other length uses
			// type 1. For example, "abc123" (6 characters) is sent as type 1.
			if (password.length() == 32) {
				utype = 2;
			}
			HttpUtils
					.getInstance()
					.postBASE_URL()
					.addDo("login")
					.addParams("uname", account)
					.addParams("pwd", password)
					.addParams("type", utype+"")
					.isShowprogressDia(mActivity, true, "登录中")
					.build()
					.execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

						@Override
						protected void onNext(LoginReturn gSessionObj) {
							// Success requires getInfo() to be non-null. The response is then
							// stored globally in BaseInfo, the preferences are updated, and the
							// session plus the typed password go to LoginControl.
							if (gSessionObj.getInfo() != null) {
								BaseInfo.gSessionObj = gSessionObj;
								SPUtils.put(mActivity, "isautologin", false);
								SPUtils.put(mActivity, "savepsd", true);
								LoginControl.getInstance().startFloatViewService(mActivity, gSessionObj, password, true, "1", true);
							} else {
								ToastUtils.toastShow(mActivity, "登录失败,请稍后再试");
							}
						}

						@Override
						protected void onErrorJavaBean(LoginReturn o) {

						}

						// Shows a dialog built from the error code and message, then reports an
						// auth result of 5 with an empty SDKUser.
						@Override
						protected void onError(int code, String msg, String requestId) {
							super.onError(code, msg, requestId);
							BeSdk.showCommonDialog(mActivity, code, msg);

							SDKUser authResult = new SDKUser();
							BeSdk.getInstance().onAuthResult(5, "UserInfo is Empty caused by " + msg, authResult,true);
						}

						@Override
						public void onErrorData(int code, String msg, String url, String parameters) {
							// Forwards the failing code, message, URL and parameters to the error
							// report, tagged as a login failure.
							super.onErrorData(code, msg, url, parameters);
							LogReportUtils.getDefault().onErrReport(code, 1, "login: " + msg, url, parameters);
						}
					});
		} else if (v == mIV_DeleteAccount) {
			// Clearing the account also clears the password, so a password cannot remain paired
			// with a different account.
			mET_Account.setText("");
			mET_PassWord.setText("");
			mIV_DeleteAccount.setVisibility(View.GONE);
		} else if (v == mIV_AccountMore) {
			clickLoginMore();
		} else if (v == mIV_DeletePassWord) {
			mET_PassWord.setText("");
			mIV_DeletePassWord.setVisibility(View.GONE);
		} else if (v == buer_login_forget_password) {
			LogReportUtils.getDefault().onReportInterval("110");
			new ForgetPsdDialog().show(mActivity.getFragmentManager(), "forgetPsdDialog");
		}
	}
}
