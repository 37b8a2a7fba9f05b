/*
 * Shows the account-center dialog and routes each row tap to a sibling dialog, a server call or a
 * hidden report. On creation it registers with the EventBus and labels the phone row from the
 * session's bind-phone code. It also starts two asynchronous requests: one fills internal_imei
 * from the login init config, and one shows or hides the upgrade row. EventBus callbacks react to
 * upgrade, authentication and account-change events until onDestroyView unregisters the dialog.
 * Session state is read from BaseInfo.gSessionObj throughout, so that object and its info must
 * exist before the dialog is shown.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.demo.eventbus.AccountChangeEvent;
import com.obmenia.demo.eventbus.AccountUpgradeEvent;
import com.obmenia.demo.eventbus.AuthenticationEvent;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.dialog.callback.LogOutListern;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.AccountUpResult;
import com.obmenia.sdk.model.LoginIntConfig;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.IsFastClickUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AccountDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView buer_change_psd;
    private ImageView buer_iv_close_dia;

    /**
     * Bind-phone codes compared with the session's getBindPhone() value; any other value hides the
     * phone row in initView.
     */
    private int BIND = 1;
    private int UN_BIND = -1;
    private String BIND_CHANGE = "换绑手机";
    private String BIND_ING = "绑定手机";

    private TextView buer_tv_binding_phone;
    private TextView buer_tv_unsubscribe;
    private TextView buer_tv_account_upgrade;
    private TextView buer_tv_registration;
    private TextView buer_tv_top_title;
    private boolean isEmuBay;
    /**
     * Filled only by addInternalImei from the loginInitConfig response, and read by emulateReport
     * when matching the current device.
     */
    public List<String> internal_imei=new ArrayList<>();
    /**
     * Optional; called only after a successful unlogin response.
     */
    private LogOutListern logOutListern;
    @Override
    public String getLayoutId() {
        return "buer_dialog_account";
    }

    @Override
    public void initView(View view) {
        // Paired with the unregister in onDestroyView; without this call the onEvent methods never
        // fire, and without the unregister a closed dialog would keep receiving events.
        EventBus.getDefault().register(this);
        buer_tv_top_title = view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        buer_tv_top_title.setOnClickListener(this);
        buer_tv_top_title.setText("账号");


        buer_change_psd = view.findViewById(RUtils.addRInfo("id", "buer_change_psd"));
        buer_change_psd.setOnClickListener(this);

        buer_tv_binding_phone = view.findViewById(RUtils.addRInfo("id", "buer_tv_binding_phone"));
        // A code of -1 shows the bind label and 1 shows the change label; any other value, for
        // example 0, hides the row, though its click listener is still attached below.
        if (getBindPhoneCode() == UN_BIND) {
            buer_tv_binding_phone.setText(BIND_ING);
        } else if (getBindPhoneCode() == BIND) {
            buer_tv_binding_phone.setText(BIND_CHANGE);
        } else {
            buer_tv_binding_phone.setVisibility(View.GONE);
        }

        buer_tv_binding_phone.setOnClickListener(this);

        buer_tv_registration = view.findViewById(RUtils.addRInfo("id", "buer_tv_registration"));
        buer_tv_registration.setOnClickListener(this);


        buer_tv_unsubscribe = view.findViewById(RUtils.addRInfo("id", "buer_tv_unsubscribe"));
        buer_tv_unsubscribe.setOnClickListener(this);

        buer_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        buer_iv_close_dia.setOnClickListener(this);

        buer_tv_account_upgrade = view.findViewById(RUtils.addRInfo("id", "buer_tv_account_upgrade"));
        buer_tv_account_upgrade.setOnClickListener(this);

        onInflateFinishReport(view, "200");
        // Both requests are asynchronous, so until the config arrives internal_imei is empty and
        // title taps match nothing; getUser() must be non-null here.
        getInitConfig(getActivity(),BeSdk.getInstance().getUser().getUsername());
        getAccountUpgrade();
    }

    /**
     * Clears before adding so a repeated config response replaces the list instead of duplicating
     * entries; a null list from getInternal_imeis would make addAll throw.
     */
    private void addInternalImei(LoginIntConfig loginIntConfig) {
        if(internal_imei.size()>0){
            internal_imei.clear();
        }
        internal_imei.addAll(loginIntConfig.getData().getInternal_imeis());
    }

    @Override
    public void onClick(View v) {
        if (buer_change_psd == v) {
            LogReportUtils.getDefault().onReportInterval(
                    "260");
            new ChangePsdDialog().show(getFragmentManager(), "changePsdDialog");
        } else if (buer_iv_close_dia == v) {
            dismiss();
        }else if(v==buer_tv_binding_phone){
            // Routes by the session code at click time, not by the label; a successful bind only
            // relabels the row, so later taps still follow the session code until the session
            // changes.
            if (getBindPhoneCode() == UN_BIND) {
                LogReportUtils.getDefault().onReportInterval("300");

                ControlCenter.getInstance().bindPhone(getActivity(), new BindingPhoneDialog.BindPhoneListener() {
                            @Override
                            public void onSuccess() {
                                buer_tv_binding_phone.setText(BIND_CHANGE);
                            }

                            @Override
                            public void onFail() {

                            }
                        }
                );
            }else if (getBindPhoneCode() == BIND){
                LogReportUtils.getDefault().onReportInterval("300");
                new ChangePhoneDialog().show(getFragmentManager(), "ChangePhoneDialog");
            }
        } else if(v==buer_tv_registration){
            // An adult value of 1 means verification is done and only a toast is shown; any other
            // value opens AuthenticationDialog.
            if (BaseInfo.gSessionObj.getInfo().getAdult() == 1) {
                ToastUtils.toastShow(mContext, "该账户已完成实名验证");
            } else {
                LogReportUtils.getDefault().onReportInterval("340");
                new AuthenticationDialog().show(getFragmentManager(), "authenticationDialog");
            }
        } else if (v == buer_tv_unsubscribe) {
            // 注销
            HttpUtils.getInstance().postBASE_URL().addDo("unlogin").isShowprogressDia(mContext, true, "正在注销").build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                @Override
                protected void onNext(LoginReturn s) {
                    BeSdk.getInstance().onResult(8,"logout success");
                    if(logOutListern != null){
                        logOutListern.logOut();
                    }
                    SPUtils.put(mContext, "isautologin", false);
                    dismiss();
                }
            });

        } else if (v == buer_tv_account_upgrade){
            // Upgrading needs an SMS code, so only an account with a bound phone gets the upgrade
            // form; others get the hint dialog.
            if (BaseInfo.gSessionObj.getInfo().getBindPhone() == BIND){
                LogReportUtils.getDefault().onReportInterval("210");
                new AccountUpgradeDialog().show(getFragmentManager(),"accountUpgradeDialog");
            }else {
                new AccountUpgradeHintDialog().show(getFragmentManager(),"accountUpgradeHintDialog");
            }
        }else if(v == buer_tv_top_title){
            // Title taps feed the tap counter checked inside emulateReport.
            emulateReport();
        }

    }


    /**
     * Runs only on official builds with isEmuBay set and when IsFastClickUtils.isTenClick()
     * reports the tap burst. It walks internal_imei, skipping empty entries, and stops at the
     * first entry found inside the device-parameter string or equal to BaseInfo.gOAId. That entry
     * triggers one emulated pay report, a toast and a tap-counter reset. Matching is by substring,
     * so an entry "123" matches any parameter string containing "123".
     */
    private void emulateReport() {
        if(!ConnectSDK.isOfficial()||!isEmuBay){
            return;
        }
        Log.i("emulateReport");
        if(IsFastClickUtils.isTenClick()){
            Log.i("emulateReport1");
            List<String> internal_imeiList = internal_imei;
            String deviceParams = CommonUtils.getDeviceParams(BeSdk.getInstance().getApplication());
            for (int i = 0; i <internal_imeiList.size() ; i++) {
                String s = internal_imeiList.get(i);
                if(TextUtils.isEmpty(s)){continue;}
                if(deviceParams.contains(s)||s.equals(BaseInfo.gOAId)){
                    Log.i("internal_imeiList.i is "+internal_imeiList.get(i));
                    PayParams params = new PayParams();
                    params.setProductName("10砖石");//商品名字
                    // Product and order ids come from two separate currentTimeMillis calls, so
                    // they can differ by a millisecond.
                    params.setProductId(String.valueOf(System.currentTimeMillis()));//商品ID
                    params.setBuyNum(1);//购买数量
                    params.setPrice(1);//商品价格
                    params.setOrderID(String.valueOf(System.currentTimeMillis()));//订单ID
                    LogReportUtils.getDefault().onPayReportEmulate(params,BaseInfo.gChannelId,true);
                    ToastUtils.toastLongShow(getActivity(),"模拟付费上报:1");
                    IsFastClickUtils.resetTenClick();
                    return;
                }
            }
        }
    }

    /**
     * Throws if gSessionObj or its info is null.
     */
    private int getBindPhoneCode() {
        return BaseInfo.gSessionObj.getInfo().getBindPhone();
    }

    /**
     * 获取账号升级状态
     */
    private void getAccountUpgrade() {
        // Type 1 asks for the upgrade state: state 1 shows the row, any other state hides it, and
        // a response with null info leaves the layout's visibility unchanged.
        HttpUtils.getInstance().postBASE_URL().addDo("accountUp").addParams("uid",BeSdk.getInstance().getUser().getUserID()).addParams("type","1").build().execute(new CallBackAdapter<AccountUpResult>(AccountUpResult.class) {
            @Override
            protected void onNext(AccountUpResult result) {
                if (result.getInfo() != null) {
                    if (result.getInfo().getState()== 1){
                        buer_tv_account_upgrade.setVisibility(View.VISIBLE);
                    }else {
                        buer_tv_account_upgrade.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void getInitConfig(Activity activity, String userName) {
        HttpUtils.getInstance().postBASE_URL().addDo("loginInitConfig").addParams("uname",userName).build().execute(new CallBackAdapter<LoginIntConfig>(LoginIntConfig.class) {
            @Override
            protected void onNext(LoginIntConfig config) {
                addInternalImei(config);
            }
        });
    }

    /**
     * Posted by AccountUpgradeDialog after a successful upgrade, which first sets
     * isHaveAccountUpgrade to 1, so this normally hides the row. It then closes this dialog and
     * shows the dialog asking the user to log in again with the new credentials.
     */
    public void onEvent(AccountUpgradeEvent event) {

        if (BaseInfo.isHaveAccountUpgrade == 1) {
            buer_tv_account_upgrade.setVisibility(View.GONE);
        } else {
            buer_tv_account_upgrade.setVisibility(View.VISIBLE);
        }
        dismiss();
        LogoutAfterUpdataAccountDialog logoutAfterUpdataAccountDialog = new LogoutAfterUpdataAccountDialog();
        logoutAfterUpdataAccountDialog.setBackLoginNotifyText("账号升级成功!\n为了账号的安全,请使用新账密重新登录!");
        logoutAfterUpdataAccountDialog.show(getFragmentManager(), "logoutAfterUpdataAccountDialog");
    }

    /**
     * An fcm value of 1 hides the registration row; a null session leaves the row untouched.
     */
    public void onEvent(AuthenticationEvent event) {
        if (BaseInfo.gSessionObj != null) {
            if (BaseInfo.gSessionObj.getInfo().getFcm() == 1) {
                buer_tv_registration.setVisibility(View.GONE);
            } else {
                buer_tv_registration.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The MainThread variant makes EventBus deliver on the UI thread, so dismiss runs there.
     */
    public void onEventMainThread(AccountChangeEvent accountChangeEvent) {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void setLogOutListern(LogOutListern logOutListern) {
        this.logOutListern = logOutListern;
    }
}
