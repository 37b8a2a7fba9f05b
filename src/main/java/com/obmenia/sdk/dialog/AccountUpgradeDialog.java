/*
 * Collects a new account name, password and SMS code to upgrade the current account. The code
 * button calls accountUpCode and starts the button's countdown on success. The upgrade button
 * checks that all three fields are filled, then posts accountUp with type 2 and the user id. On
 * success it removes the old name from stored logins, sets the upgrade flags, renames the session
 * and posts AccountUpgradeEvent, which AccountDialog handles. The dialog is not cancelable, so it
 * closes only through the close icon or a successful upgrade.
 */
package com.obmenia.sdk.dialog;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.demo.eventbus.AccountUpgradeEvent;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;
import de.greenrobot.event.EventBus;

public class AccountUpgradeDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView buer_tv_top_title;
    private ImageView buer_iv_close_dia;
    private EditText buer_account_input_account;
    private EditText buer_et_ungraccount_password;
    private EditText buer_verificationcode_input;
    private CountDownTimerButton buer_btn_getverificationcode;
    private Button buer_btn_upgrade_account;
    private CheckBox buer_cb_upgrade_hide_show;

    @Override
    public String getLayoutId() {
        return "buer_dialog_account_upgrade";
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView(View view) {

        buer_tv_top_title = view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        buer_tv_top_title.setText("账号升级");

        buer_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        buer_iv_close_dia.setOnClickListener(this);

        buer_account_input_account = view.findViewById(RUtils.addRInfo("id", "buer_account_input_account"));

        buer_et_ungraccount_password = view.findViewById(RUtils.addRInfo("id", "buer_et_ungraccount_password"));

        buer_verificationcode_input = view.findViewById(RUtils.addRInfo("id", "buer_verificationcode_input"));
        buer_btn_getverificationcode = view.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode"));
        buer_btn_getverificationcode.setOnClickListener(this);

        buer_btn_upgrade_account = view.findViewById(RUtils.addRInfo("id", "buer_btn_upgrade_account"));
        buer_btn_upgrade_account.setOnClickListener(this);

        buer_cb_upgrade_hide_show = view.findViewById(RUtils.addRInfo("id", "buer_cb_upgrade_hide_show"));
        // Checked shows the password as plain text, unchecked masks it; setSelection keeps the
        // cursor at the end after the switch.
        buer_cb_upgrade_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    buer_et_ungraccount_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    buer_et_ungraccount_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                buer_et_ungraccount_password.setSelection(buer_et_ungraccount_password.length());
            }
        });

        if (!ConnectSDK.isOfficial()){
        }
        // Back presses and outside touches no longer dismiss the dialog.
        setCancelable(false);
        onInflateFinishReport(view,"230");
    }

    @Override
    public void onClick(View v) {
        if (v == buer_btn_upgrade_account){
            // Fields are checked in order and only the first empty one is toasted. Emptiness is
            // tested before trimming, so input of only spaces passes here and is sent as an empty
            // string.
            if (TextUtils.isEmpty(buer_account_input_account.getText())){
                ToastUtils.toastShow(mContext,"请输入账号");
                return;
            }
            if (TextUtils.isEmpty(buer_et_ungraccount_password.getText())){
                ToastUtils.toastShow(mContext,"请输入密码");
                return;
            }
            if (TextUtils.isEmpty(buer_verificationcode_input.getText())){
                ToastUtils.toastShow(mContext,"请输入手机验证码");
                return;
            }else {
                setAccountUpgrade(buer_account_input_account.getText().toString().trim(),buer_et_ungraccount_password.getText().toString().trim(),buer_verificationcode_input.getText().toString().trim());
            }
        } else if (v == buer_btn_getverificationcode){
            // Skips the request when isFastDoubleClick(300) reports a repeated tap.
            if (!CommonUtils.isFastDoubleClick(300)){
                LogReportUtils.getDefault().onReportInterval("240");
                doGetCode();
            }
        }else if (buer_iv_close_dia == v){
            dismiss();
        }
    }

    /**
     * 获取短信
     */
    private void doGetCode() {
        HttpUtils.getInstance().postBASE_URL().isShowprogressDia(mContext,true,"正在获取验证码").addDo("accountUpCode").build().execute(new CallBackAdapter<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData result) {
                // Concatenating with "" makes a null message show as "null"; the countdown starts
                // only on success, so a failed request leaves the button usable.
                ToastUtils.toastShow(mContext, ""+result.getMsg());
                buer_btn_getverificationcode.startTimer();
            }
        });
    }

    /**
     * 账号升级
     * @param uname
     * @param pwd
     * @param phoneCode
     */
    private void setAccountUpgrade(final String uname, String pwd, String phoneCode) {
        // The same guard is applied to the upgrade tap before the request goes out.
        if (!CommonUtils.isFastDoubleClick(300)){
            LogReportUtils.getDefault().onReportInterval("250");
            HttpUtils.getInstance().postBASE_URL().isShowprogressDia(mContext,true,"正在升级账号").addDo("accountUp").addParams("type","2").addParams("uname",uname).addParams("pwd",pwd).addParams("phone_code",phoneCode).addParams("uid",BeSdk.getInstance().getUser().getUserID()).build().execute(new CallBackAdapter<BaseData>(BaseData.class) {
                @Override
                protected void onNext(BaseData result) {
                    // Must run before setUname below, because it reads the old name from the
                    // session; reversing the order would delete the new name instead.
                    LoginInfoUtils.delAccountFormStorage(mContext,BaseInfo.gSessionObj.getInfo().getUname());
                    // AccountDialog's event handler reads this flag to decide whether the upgrade
                    // row stays visible.
                    BaseInfo.isHaveAccountUpgrade = 1;
                    Constants.BUER_ISUPDATA_ACCOUNT = true;
                    BaseInfo.gSessionObj.getInfo().setUname(uname);
                    // Carries the new name to subscribers; AccountDialog closes itself and prompts
                    // for a fresh login.
                    EventBus.getDefault().post(new AccountUpgradeEvent(uname));
                    dismiss();
                }
            });
        }
    }
}
