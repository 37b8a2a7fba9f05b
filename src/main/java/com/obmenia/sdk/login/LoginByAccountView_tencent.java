/*
 * Shows the account-and-password login form inside a login dialog, prefills it from stored login
 * history, and lets the user pick or delete past accounts from a drop-down list. The dialog-taking
 * constructor runs initView. That first copies any entries kept under the older "buer_info"
 * preference into the history store, then binds views and listeners, then loads the history into
 * mList (newest first) and fills both fields from it. mList is shared by the prefill, the
 * drop-down toggle and the inner adapter. Every history change reloads it through initsetAccount
 * before the adapter is refreshed. Pressing login posts the fields to the server and, when a
 * session comes back, saves the checkbox choices and hands off to LoginControl.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.dialog.ForgetPsdDialog;
import com.obmenia.sdk.dialog.LoginDialog_tencent;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginByAccountView_tencent extends FrameLayout implements View.OnClickListener {
    private TextView buer_login_forget_password;
    private CheckBox buer_cb_remember_psd;
    private CheckBox buer_cb_auto_login;
    private TextView buer_login_regaccount;
    /**
     * Drop-down of past accounts. It is null until first opened and set back to null by
     * closePopWindow, so the next toggle builds a new one.
     */
    private PopupWindow pop;
    /**
     * Login history as last loaded by getNativeHistroyAccount, reversed so the most recent login
     * comes first. The adapter reads this field directly, so reassigning it changes what the list
     * shows.
     */
    private List<LoginInfo> mList;
    private EditText mET_Account;
    private EditText mET_PassWord;
    private Button mLogin;
    private ListView mListView;
    private LinearLayout mLayout;
    private LoginHistoryAdapter mAdapter;
    private ImageView mIV_DeleteAccount,mIV_DeletePassWord;
    private ImageView mIV_AccountMore;
    private View mView;
    private LoginDialog_tencent mLoginDialog;
    /**
     * Entries read from the older preference, used only while copying them into the history store.
     */
    private List<LoginInfo> mLoginInfoList;
    private Activity mActivity;

    /**
     * Inflates the layout without attaching it to this view and does not run initView, so no
     * fields are bound through this constructor.
     */
    public LoginByAccountView_tencent(Activity context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = context;
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_account_tencent"), null);
    }

    /**
     * Dismisses and forgets the drop-down only while it is showing. A hidden popup is kept and
     * reused by clickLoginMore.
     */
    private void closePopWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    public LoginByAccountView_tencent(Activity context, LoginDialog_tencent loginDialog) {
        super(context);
        mLoginDialog = loginDialog;
        mActivity = context;
        // Inflating with this as root attaches the layout, so mView's children live inside this
        // view.
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_account_tencent"), this);
        initView();
    }


    /**
     * Reloads mList from storage on every call. The reverse is done in place on the loaded list,
     * so the most recent entry is at index 0 for both the adapter and getLastLoginInfo.
     */
    private LoginInfo getNativeHistroyAccount() {
        mList = LoginInfoUtils.getLoginInfoFormStorage(mActivity);//自动填入最近登录的账号
        Collections.reverse(mList);//反转集合,成功登录的账号是集合的最后一位,所以反转到集合的第一位
        return LoginInfoUtils.getLastLoginInfo(BeSdk.getInstance().getApplication(), mList);
    }

    /**
     * Copies each account from the older preference into the history store with its password
     * flagged for saving, then clears the preference. An empty or absent value skips everything
     * and leaves mLoginInfoList empty.
     */
    private void getOldVersionAccount() {
        mLoginInfoList = new ArrayList<LoginInfo>();
        String account_info = RUtils.getStringKeyForValue(mActivity, "buer_info");
        if (!TextUtils.isEmpty(account_info)) {
            mLoginInfoList = RUtils.getLoginInfo(mActivity, account_info);
            if(mLoginInfoList != null && mLoginInfoList.size()>0)
            {
                for (int i=0;i<mLoginInfoList.size();i++)
                {
                    Log.i(mLoginInfoList.get(i).getU());
                    Log.i("mLoginInfoList.get(i).getP()");
                    LoginInfoUtils.addLoginInfoToStorage(mActivity, mLoginInfoList.get(i).getU(), mLoginInfoList.get(i).getP(), true);
                }
            }
            // Clearing after the copy keeps the next initView from adding the same accounts again.
            RUtils.setSharePreferences(mActivity, "buer_info", null);
        }
    }

    private void initFindId() {
        mET_Account = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
        mET_PassWord = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_password"));
        buer_cb_remember_psd = mView.findViewById(RUtils.addRInfo("id", "buer_cb_remember_pad"));
        buer_cb_auto_login = mView.findViewById(RUtils.addRInfo("id", "buer_cb_auto_login"));
        // The auto-login checkbox starts from the saved preference and is unchecked when nothing
        // was saved. The login success path writes the value back.
        buer_cb_auto_login.setChecked((boolean) SPUtils.get(mActivity, "isautologin", false));
        mLayout = mView.findViewById(RUtils.addRInfo("id", "buer_linearlayout_account"));
        mLogin = mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_account"));
        mIV_DeleteAccount = mView.findViewById(RUtils.addRInfo("id", "buer_login_del_account"));
        mIV_DeletePassWord = mView.findViewById(RUtils.addRInfo("id", "buer_login_del_password"));
        mIV_AccountMore = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_more"));
        buer_login_forget_password = mView.findViewById(RUtils.addRInfo("id", "buer_login_forget_password"));
        buer_login_regaccount = mView.findViewById(RUtils.addRInfo("id", "buer_login_regaccount"));

    }

    private void initListern() {
        mLogin.setOnClickListener(this);
        mIV_DeleteAccount.setOnClickListener(this);
        mIV_DeletePassWord.setOnClickListener(this);
        mIV_AccountMore.setOnClickListener(this);
        buer_login_regaccount.setOnClickListener(this);
        buer_login_forget_password.setOnClickListener(this);

        // Any focus change closes the drop-down so it does not stay open over a field being
        // edited. The clear icon shows only when the field gains focus while already holding text,
        // and it hides when the field loses focus.
        mET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String account = mET_Account.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if (!(account == null || account.equals(""))) {
                        mIV_DeleteAccount.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIV_DeleteAccount.setVisibility(View.GONE);
                }

            }
        });
        // Same rule as the account field, applied to the password field and its clear icon.
        mET_PassWord.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String password = mET_PassWord.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if (!(password == null || password.equals(""))) {
                        mIV_DeletePassWord.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIV_DeletePassWord.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Order matters: the copy must finish before the history is read, and views must be bound
     * before listeners are set and fields are filled.
     */
    private void initView() {
        getOldVersionAccount();
        initFindId();
        initListern();
        LoginInfo loginInfo = initsetAccount();
        // Fields are filled only when the stored history has entries; with none they stay empty.
        if (mList != null && mList.size() != 0) {
            mET_Account.setText(loginInfo.getU());
            mET_PassWord.setText(loginInfo.getP());
        }

    }

    private LoginInfo initsetAccount() {
        LoginInfo ret = getNativeHistroyAccount();
        Log.i("native ret : " + ret);
        return ret;
    }

    /**
     * Toggles the history drop-down and does nothing when mList is null or empty. The first call
     * builds the list view and adapter once; empty header and footer views give the list top and
     * bottom dividers. When pop is null, a new popup is made as wide as the account row and 3.5
     * rows tall, so a 40 px row gives a 140 px popup. Otherwise the existing popup is hidden or
     * shown again and the arrow icon is swapped to match.
     */
    protected void clickLoginMore() {
        if (mList != null && mList.size() >= 1) {
            if (pop == null) {
                if (mAdapter == null) {
                    mAdapter = new LoginHistoryAdapter();
                    mListView = new ListView(mActivity);
                    mListView.setFooterDividersEnabled(true);
                    mListView.setHeaderDividersEnabled(true);
                    mListView.addHeaderView(new View(mActivity));
                    mListView.addFooterView(new View(mActivity));
                    mListView.setAdapter(mAdapter);
                }
                pop = new PopupWindow(mListView, mLayout.getWidth(), (int) (mLayout.getHeight() * 3.5));
                // Outside touches plus a background drawable let a tap outside the popup close it.
                pop.setOutsideTouchable(true);
                ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
                pop.setFocusable(true);
                pop.setBackgroundDrawable(dw);
                pop.showAsDropDown(mLayout);
                mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropup_icon"));
            } else {
                if (pop.isShowing()) {
                    mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropdown_icon"));
                    pop.dismiss();
                } else {
                    pop.showAsDropDown(mLayout);
                    mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropup_icon"));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The request carries the raw field text. A password of exactly 32 characters is sent with
        // type 2; any other length, including empty, is sent with type 1.
        if (view == mLogin) {
            final String account = mET_Account.getText().toString();
            final String pwd = mET_PassWord.getText().toString();
            int type = 1;
            if (pwd != null && pwd.length() == 32) {
                type = 2;
            } else {
                type = 1;
            }
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("login")
                    .addParams("uname", account)
                    .addParams("pwd", pwd)
                    .addParams("type", type + "")
                    .isShowprogressDia(mActivity, true, "登陆中...")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        public void onErrorData(int code, String msg, String url, String parameters) {
                            LogReportUtils.getDefault().onErrReport(code, 1, msg, url, parameters);
                        }

                        @Override
                        protected void onNext(LoginReturn gSessionObj) {
                            // Only a result with info counts as success. In that case the session
                            // is stored globally, both checkbox states are saved, and the password
                            // and remember choice are passed to LoginControl. Otherwise a failure
                            // toast is shown.
                            if (gSessionObj.getInfo() != null) {
                                BaseInfo.gSessionObj = gSessionObj;
                                boolean autoLogin = buer_cb_auto_login.isChecked();
                                SPUtils.put(mActivity, "isautologin", autoLogin);
                                boolean savePad = buer_cb_remember_psd.isChecked();
                                SPUtils.put(mActivity, "savepsd", savePad);
                                LoginControl.getInstance()
                                        .startFloatViewService(mActivity, gSessionObj, pwd, buer_cb_remember_psd.isChecked(),"1", true);
                                LogReportUtils.getDefault().onLoginReport(gSessionObj);
                            } else {
                                ToastUtils.toastShow(mActivity, "登录失败");
                            }
                        }
                    });

        } else if (view == mIV_DeleteAccount) {
            // Clearing the account also clears its password, since the two are filled as a pair.
            mET_Account.setText("");
            mET_PassWord.setText("");
            mIV_DeleteAccount.setVisibility(View.GONE);


        } else if (view == mIV_AccountMore) {
            clickLoginMore();

        } else if (view == mIV_DeletePassWord) {
            mET_PassWord.setText("");
            mIV_DeletePassWord.setVisibility(View.GONE);

        } else if (view == buer_login_forget_password ) {
            new ForgetPsdDialog().show(mActivity.getFragmentManager(), "forgetPsdDialog");

        } else if (view == buer_login_regaccount) {
            // Switching to registration is delegated to the dialog. mLoginDialog is set only by
            // the dialog-taking constructor.
            mLoginDialog.showRegisterQuickView();

        }

    }

    /**
     * Adapter over the shared mList for the drop-down. Each row shows an account name with a
     * delete icon and no selection mark.
     */
    class LoginHistoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public LoginHistoryAdapter() {
            mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // An empty history closes the popup as soon as the list asks for its size, for example
            // right after the last account is deleted.
            if (mList.size() == 0) {
                if (pop != null) {
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                }
            }
            return mList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Rows read mList by position instead of going through getItem.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        class Holder {
            TextView view;
            ImageView image;
            ImageView iv_del_account;


            /**
             * Gives the row's children the row position as their id, matching the id set on the
             * row itself.
             */
            void setId(int id) {
                view.setId(id);
                image.setId(id);
                iv_del_account.setId(id);
            }
        }

        @Override
        public View getView(final int position, View convetView, ViewGroup parent) {
            Holder holder = null;
            // Name and password are captured for each row, so the click handlers use the values
            // from when the row was bound.
            final String name = mList.get(position).getU();
            final String password = mList.get(position).getP();
            if (convetView == null) {

                convetView = mInflater.inflate(RUtils.addRInfo("layout", "buer_login_history_popup"), null);
                holder = new Holder();
                holder.view = convetView.findViewById(RUtils
                        .addRInfo("id", "buer_history_account"));
                holder.image = convetView.findViewById(RUtils
                        .addRInfo("id", "buer_account_is_select"));
                holder.iv_del_account = convetView.findViewById(RUtils
                        .addRInfo("id", "buer_iv_del_account"));
                convetView.setTag(holder);
            } else {
                holder = (Holder) convetView.getTag();
            }

            if (holder != null) {
                convetView.setId(position);

                holder.setId(position);
                Log.i("name : " + name);
                holder.view.setText(mList.get(position).getU());
                holder.image.setVisibility(View.GONE);
                holder.view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Picking a row fills both fields and moves the account to the end of
                        // storage. After the reverse in getNativeHistroyAccount, that makes it the
                        // first entry in the reloaded mList.
                        pop.dismiss();
                        mET_Account.setText(name);//保存选中账号
                        mET_PassWord.setText(password);

                        //先删除，再添加只为移动到集合最后
                        LoginInfoUtils.delAccountFormStorage(mActivity, name);
                        LoginInfoUtils.addLoginInfoToStorage(getContext(), name, password, true);

                        // Reloading reassigns mList, which the adapter then reads when it is
                        // notified.
                        initsetAccount();
                        mAdapter.notifyDataSetChanged();
                    }
                });
                holder.iv_del_account.setVisibility(View.VISIBLE);
                holder.iv_del_account.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deletes the account from storage and reloads mList. Both fields are
                        // cleared only when the trimmed account text equals the deleted name.
                        LoginInfoUtils.delAccountFormStorage(mActivity, name);
                        initsetAccount();
                        if (name.equals(mET_Account.getText().toString().trim())) {
                            mET_Account.setText("");
                            mET_PassWord.setText("");
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            return convetView;
        }
    }

}
