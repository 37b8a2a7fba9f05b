/*
 * Shows a dialog for choosing a saved account and signing in with that account's stored password.
 * initView runs first: it moves accounts saved under an older preference key into current storage,
 * binds the views, then picks the account source. Builds that are not official, or that set the
 * BUER_IS_YYB_GUIDE metadata flag, fetch the list from the server; other builds read local
 * history. Both paths fill mList, which backs the dropdown, and set the account field and psd from
 * the last-used entry. Picking a dropdown row copies that entry into the field and psd, and the
 * login button posts them.
 */
package com.obmenia.sdk.login.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.obmenia.sdk.dialog.BaseDialogFragment;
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

/**
 * Each click on its login, clear, dropdown, forgot-password and other-login controls is routed
 * through the single onClick below, which compares the clicked view against the stored fields.
 */
public class SelectAccDialog extends BaseDialogFragment implements View.OnClickListener {

    private EditText mET_Account;
    private Button mLogin;
    private ListView mListView;
    private LinearLayout mLayout;
    private ImageView mIV_DeleteAccount;
    private ImageView mIV_AccountMore;
    /**
     * Created lazily by clickLoginMore and set back to null by closePopWindow, so the next open
     * builds a new window sized to the current layout.
     */
    private PopupWindow pop;
    private List<LoginInfo> mLoginInfoList;
    /**
     * Password for the account shown in the field, taken only from a stored or server LoginInfo;
     * the user never types it, because the account field is made non-focusable.
     */
    private String psd;
    /**
     * The list shown in the dropdown, read directly by the adapter on every bind. It is reassigned
     * by getHistroyAccount and by the server reply, and notifyDataSetChanged then redraws from the
     * new list.
     */
    private List<LoginInfo> mList;
    private LoginHistoryAdapter mAdapter;
    private GetUuidAccount getUuidBean;
    /**
     * Read from manifest metadata. In an official build it switches account loading to the server
     * and makes rows show a per-account icon.
     */
    private boolean isYybGuide = false;
    private Button buer_btn_login_other;
    private TextView buer_login_forget_password;
    private TextView buer_tv_accept_agreement;
    private BeCheckBox buer_cb_accept_agreement;
    /**
     * Default agreement page, replaced at click time by the server URL or the bundled resource
     * URL.
     */
    private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    /**
     * Filled only when the app defines the string resource; when set, it takes precedence over
     * every other agreement URL.
     */
    private String buer_tv_local_accept_agreement_url = null;

    @Override
    public String getLayoutId() {
        return "buer_select_account";
    }

    @Override
    public void initView(View view) {
        isYybGuide = CommonUtils.getBooleanFromMateData(mContext, "BUER_IS_YYB_GUIDE");
        // Runs before the views and history are read, so migrated accounts are already in storage
        // when getHistroyAccount loads them.
        getOldVersionAccount();
        initFindId(view);
        if (ConnectSDK.isOfficial()) {
            if (isYybGuide) {
                initServerAccount();
            } else {
                //从本地取出账号信息
                LoginInfo ret = initsetAccount();
                // Only fills the field when the history list has entries; with no stored accounts,
                // the field and psd keep their defaults.
                if (mList != null && mList.size() != 0) {
                    mET_Account.setText(ret.getU());
                    psd = ret.getP();
                }
            }
        } else {
            initServerAccount();
        }

        // Listeners are attached after the account source is chosen, because initListern may still
        // clear the field that was just filled.
        initListern();
    }

    @Override
    public void onClick(View v) {

        if (v == mLogin) {
            String name = mET_Account.getText().toString();
            // Returns without feedback when no account or password is loaded, for example while
            // the server list is still loading and psd is still null.
            if(TextUtils.isEmpty(name) || TextUtils.isEmpty(psd)){
                return;
            }
            if (!CommonUtils.isNetWorkAvailable(mContext)) {
                ToastUtils.toastShow(mContext, "网络异常,请检查连接状态或稍后再试");
                return ;
            }
            // The agreement box is restored from preferences in initFindId, so agreeing once
            // carries over to later openings of the dialog.
            if (buer_cb_accept_agreement != null && !buer_cb_accept_agreement.isChecked()) {
                ToastUtils.toastShow(mContext, "请先阅读并同意用户及隐私协议");
                return ;
            }
            LogReportUtils.getDefault().onReportInterval("90");
            // The password length picks the request type: a 32-character stored value is sent as
            // type "2", and an 8-character one as "1".
            final int type = psd.length() == 32 ? 2 : 1;
            HttpUtils.getInstance().postBASE_URL().addDo("login").addParams("uname", name).addParams("pwd", psd).addParams("type", "" + type).isShowprogressDia(mContext, true, "登录中").build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                @Override
                protected void onNext(LoginReturn bean) {
                    // The dialog closes before the reply is checked, so a reply without info
                    // closes it and shows the failure toast instead.
                    dismiss();
                    if (bean.getInfo() != null) {
                        // The session is stored globally and auto-login is switched off before
                        // LoginControl takes over with the same psd.
                        BaseInfo.gSessionObj = bean;
                        SPUtils.put(mContext, "isautologin", false);
                        SPUtils.put(mContext, "savepsd", true);
                        LoginControl.getInstance().startFloatViewService(mContext, bean, psd, true, "1", true);
                    } else {
                        ToastUtils.toastShow(mContext, "登录失败,请稍后再试");
                    }
                }

                @Override
                public void onErrorData(int code, String msg, String url, String parameters) {
                    super.onErrorData(code, msg, url, parameters);
                    LogReportUtils.getDefault().onErrReport(code,1,"login: "+ msg,url,parameters);
                }

                @Override
                protected void onError(int code, String msg, String requestId) {
                    super.onError(code, msg, requestId);
                    // After the common error dialog, the auth callback receives code 5, an empty
                    // SDKUser and the message prefixed with the cause text.
                    BeSdk.showCommonDialog(mContext, code, msg);
                    String errmsg = "UserInfo is Empty caused by " + msg;
                    BeSdk.getInstance().onAuthResult(5, errmsg, new SDKUser(), true);
                }

                @Override
                protected void onErrorJavaBean(LoginReturn loginReturn) {}
            });
        } else if (v == mIV_DeleteAccount) {
            // Only the visible text is cleared; with the field empty, the next login click returns
            // early.
            mET_Account.setText("");
            mIV_DeleteAccount.setVisibility(View.GONE);
        } else if (v == mIV_AccountMore) {
            clickLoginMore();
        } else if (v == buer_login_forget_password) {
            LogReportUtils.getDefault().onReportInterval("110");
            // Opened through the host context's fragment manager, while this dialog stays open
            // underneath.
            new ForgetPsdDialog().show(mContext.getFragmentManager(), "forgetPsdDialog");
        } else if (buer_btn_login_other == v) {
            //进入手机登录界面
            dismiss();
            LoginControl.getInstance().showPhoneLginDialog(mContext);
        }

    }

    private void getOldVersionAccount() {
        // Starts as an empty list, so mLoginInfoList is never null when no old data exists.
        mLoginInfoList = new ArrayList<>();
        //将本地上一个版本的账号迁移到新的版本中
        String oldLoginInfo = RUtils.getStringKeyForValue(mContext, "buer_info");
        Log.i("getOldVersionAccount--");
        if (!TextUtils.isEmpty(oldLoginInfo)) {
            mLoginInfoList = RUtils.getLoginInfo(mContext, oldLoginInfo);
            if (mLoginInfoList != null && mLoginInfoList.size() > 0) {
                for (int i = 0; i < mLoginInfoList.size(); i++) {
                    Log.i(mLoginInfoList.get(i).getU());
                    // Each old entry is written through the same storage helper that current
                    // logins use, so it shows up in getHistroyAccount.
                    LoginInfoUtils.addLoginInfoToStorage(mContext, mLoginInfoList.get(i).getU(), mLoginInfoList.get(i).getP(), true);
                }
            }

            // Clearing the old key makes the migration happen once; on later openings the key is
            // empty and the block is skipped.
            RUtils.setSharePreferences(mContext, "buer_info", null);
        }
    }


    /**
     * 读取本地保存的账号列表，返回最近一次登录的账号
     */
    private LoginInfo initsetAccount() {
        LoginInfo ret = getHistroyAccount();
        Log.i("ret : " + ret);
        return ret;
    }

    private void initServerAccount() {
        // The request is asynchronous. Until onNext runs, mList stays null, so the dropdown does
        // nothing and a login click finds no password.
        HttpUtils.getInstance().postBASE_URL().addDo("getuuid").build().execute(new CallBackAdapter<GetUuidAccount>(GetUuidAccount.class) {
            @Override
            protected void onNext(GetUuidAccount bean) {
                getUuidBean = bean;
                // Reverses the server list in place; mList below is the same list object, so the
                // dropdown shows this reversed order. A reply without a list has nothing to reverse.
                if (getUuidBean.getLists() != null) {
                    Collections.reverse(getUuidBean.getLists());
                }
                // The last-login choice is made on the already reversed list that the dropdown
                // will show.
                LoginInfo ret = LoginInfoUtils.getLastLoginInfo(BeSdk.getInstance().getApplication(), getUuidBean.getLists());
                mList = bean.getLists();

                if (mList != null && mList.size() != 0) {
                    mET_Account.setText(ret.getU());
                    psd = ret.getP();
                }
            }
        });
    }

    private void initListern() {
        mLogin.setOnClickListener(this);
        mIV_DeleteAccount.setOnClickListener(this);
        mIV_AccountMore.setOnClickListener(this);
        buer_login_forget_password.setOnClickListener(this);
        buer_btn_login_other.setOnClickListener(this);
        // Losing or gaining focus always closes the dropdown. The clear icon appears only on
        // gaining focus with non-empty text.
        mET_Account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String inputName = mET_Account.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if (inputName != null && !inputName.equals("")) {
                        mIV_DeleteAccount.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIV_DeleteAccount.setVisibility(View.GONE);
                }
            }
        });

        //Clear the account input when no local account is stored and an account refresh is pending
        List<LoginInfo> historyAccount = LoginInfoUtils.getLoginInfoFormStorage(mContext);
        if ((historyAccount == null || historyAccount.size() == 0 || TextUtils.isEmpty(historyAccount.get(0).getU())) && Constants.BUER_ISUPDATA_ACCOUNT) {
            mET_Account.setText("");
            // The flag is reset, so this clearing happens once per time it is set elsewhere.
            Constants.BUER_ISUPDATA_ACCOUNT = false;
        }
    }

    private void initFindId(View view) {
        mET_Account = view.findViewById(RUtils.addRInfo("id", "buer_et_account_login_account"));
        // Making the field non-focusable stops keyboard editing; its text changes only through
        // code, such as a row pick or the clear icon.
        mET_Account.setFocusableInTouchMode(false);
        mET_Account.setFocusable(false);
        mLayout = view.findViewById(RUtils.addRInfo("id", "buer_linearlayout_account"));
        mLogin = view.findViewById(RUtils.addRInfo("id", "buer_btn_login_account"));
        mIV_DeleteAccount = view.findViewById(RUtils.addRInfo("id", "buer_login_del_account"));
        mIV_AccountMore = view.findViewById(RUtils.addRInfo("id", "buer_account_login_more"));
        buer_btn_login_other = view.findViewById(RUtils.addRInfo("id", "buer_btn_login_other"));
        buer_login_forget_password = view.findViewById(RUtils.addRInfo("id", "buer_login_forget_password"));
        buer_cb_accept_agreement = view.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
        buer_tv_accept_agreement = view.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
        // The listener is registered before setChecked, so restoring the saved state also writes
        // the same value back to preferences.
        buer_cb_accept_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(mContext, "IS_ARGRE_XIEYI", isChecked);
            }
        });
        buer_cb_accept_agreement.setChecked((boolean)SPUtils.get(mContext, "IS_ARGRE_XIEYI", false));
        // A zero id is treated as a missing resource, leaving the local URL null so it cannot
        // override the others.
        int localAgreementUrlId = RUtils.addRInfo(mContext, "string", "local_accept_agreement_url");
        if (localAgreementUrlId != 0) {
            buer_tv_local_accept_agreement_url = mContext.getString(localAgreementUrlId);
        }
        if (buer_tv_accept_agreement != null) {
            // setFlags replaces every paint flag with underline only, which is why anti-aliasing
            // is turned back on in the next line.
            buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            buer_tv_accept_agreement.getPaint().setAntiAlias(true);//抗锯齿
            buer_tv_accept_agreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Precedence at click time is bundled resource URL, then server URL, then
                    // default. The chosen value is kept in the field, so a later click without a
                    // server URL reuses it.
                    if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                        buer_tv_accept_agreement_url = BaseInfo.argeement_url;
                    }
                    if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)) {
                        buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
                    }
                    mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url));
                }
            });
        }
    }

    protected void clickLoginMore() {
        // Nothing happens while the list is null or empty, so the arrow does nothing until history
        // or the server reply has arrived.
        if (mList != null && mList.size() >= 1) {
            if (pop == null) {
                // The adapter and ListView are built only once and reused when the popup is
                // rebuilt after closePopWindow.
                if (mAdapter == null) {
                    mAdapter = new LoginHistoryAdapter();
                    mListView = new ListView(mContext);

                    mListView.setFooterDividersEnabled(true);
                    mListView.setDivider(mContext.getResources().getDrawable(RUtils.addRInfo("drawable", "buer_divider")));
                    mListView.setHeaderDividersEnabled(true);
                    // Empty header and footer views, with header and footer dividers enabled, draw
                    // a divider above the first row and below the last.
                    mListView.addHeaderView(new View(mContext));
                    mListView.addFooterView(new View(mContext));
                    mListView.setAdapter(mAdapter);
                }
                Log.i("pop == null");
                // The popup matches the account row's width and is three and a half rows tall; for
                // example, a 40 px row gives a 140 px popup.
                pop = new PopupWindow(mListView, mLayout.getWidth(), (int) (mLayout.getHeight() * 3.5));
                pop.setOutsideTouchable(true);
                ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                // Focusable and outside-touchable together let a tap outside close the popup,
                // which fires the dismiss listener and restores the down arrow.
                pop.setFocusable(true);
                pop.setBackgroundDrawable(colorDrawable);
                pop.showAsDropDown(mLayout);
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.i("isShow dismiss");
                        mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropdown_icon"));
                    }
                });
                mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropup_icon"));
            } else if (pop.isShowing()) {
                pop.dismiss();
            } else {
                Log.i("!isShow");
                pop.showAsDropDown(mLayout);
                mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropup_icon"));
            }
        }
    }

    private void closePopWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            // Setting pop to null makes the next clickLoginMore call build a new popup instead of
            // showing the old one.
            pop = null;
        }
    }

    //Get a local account
    private LoginInfo getHistroyAccount() {
        mList = LoginInfoUtils.getLoginInfoFormStorage(mContext);
        // Reverses the loaded list in place before the last login is picked, so the dropdown shows
        // storage order reversed.
        Collections.reverse(mList);
        return LoginInfoUtils.getLastLoginInfo(BeSdk.getInstance().getApplication(), mList);
    }

    //the account list adapter
    class LoginHistoryAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public LoginHistoryAdapter() {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override

        public int getCount() {

            // Besides returning the row count, an empty list closes an open popup whenever the
            // ListView asks for the count.
            if (mList.size() == 0) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
            return mList.size();

        }

        @Override
        public Object getItem(int position) {
            // Rows read mList by position instead, so nothing calls getItem here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Captured per bind for the click handlers, so each handler acts on the account this
            // row showed when it was bound.
            final String name = mList.get(position).getU();
            final String pwd = mList.get(position).getP();
            Holder holder = null;

            if (convertView == null) {
                // Inflated without a parent; the Holder is stored as a tag so recycled rows skip
                // the view lookups.
                convertView = mInflater.inflate(RUtils.addRInfo("layout", "buer_login_history_popup"), null);
                holder = new Holder();
                holder.accountTextView = convertView.findViewById(RUtils.addRInfo("id", "buer_history_account"));
                holder.image = convertView.findViewById(RUtils.addRInfo("id", "buer_account_is_select"));
                holder.iv_del_account = convertView.findViewById(RUtils.addRInfo("id", "buer_iv_del_account"));
                // The per-row delete icon is hidden here and again on every bind, so rows show
                // only the account name.
                holder.iv_del_account.setVisibility(View.GONE);
                holder.iv_account = convertView.findViewById(RUtils.addRInfo("id", "iv_account"));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (holder != null) {
                // The row and its child views all take the position as their id.
                convertView.setId(position);
                holder.setId(position);
                Log.i("name : " + name);
                holder.accountTextView.setText(mList.get(position).getU());
                holder.image.setVisibility(View.GONE);
                holder.accountTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();

                        // Field text and psd are set together from the same entry, so the next
                        // login sends the matching password.
                        mET_Account.setText(name);
                        psd = pwd;
                        if (ConnectSDK.isOfficial() && !isYybGuide) {
                            // In official local mode the entry is removed and added again, then
                            // initsetAccount reloads and reverses mList so the dropdown reflects
                            // the new storage order.
                            LoginInfoUtils.delAccountFormStorage(mContext, name);
                            LoginInfoUtils.addLoginInfoToStorage(mContext, name, pwd, true);
                            initsetAccount();
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                });
                holder.iv_del_account.setVisibility(View.GONE);
                holder.iv_del_account.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storage is changed only for official builds; the field is cleared only
                        // when it shows the deleted name.
                        if (ConnectSDK.isOfficial()) {
                            LoginInfoUtils.delAccountFormStorage(mContext, name);
                            initsetAccount();
                        }
                        if (name.equals(mET_Account.getText().toString().trim())) {
                            mET_Account.setText("");
                        }
                        LoginHistoryAdapter.this.notifyDataSetChanged();
                    }
                });

                // Icons change only in the server-list mode: an entry whose getIs_yyb returns 1
                // gets its own icon, and the rest get the gray user icon.
                if (holder.iv_account != null && isYybGuide) {
                    if (1 == mList.get(position).getIs_yyb()) {
                        holder.iv_account.setImageResource(RUtils.addRInfo("drawable", "buer_ic_account_yyb"));
                    } else {
                        holder.iv_account.setImageResource(RUtils.addRInfo("drawable", "buer_user_gray"));
                    }
                }
            }
            return convertView;
        }

        class Holder {
            TextView accountTextView;
            ImageView image;
            ImageView iv_del_account;
            ImageView iv_account;

            /**
             * The same position id is applied to the text and both icons; iv_account keeps its own
             * id.
             */
            void setId(int id) {
                accountTextView.setId(id);
                image.setId(id);
                iv_del_account.setId(id);
            }
        }

    }
}
