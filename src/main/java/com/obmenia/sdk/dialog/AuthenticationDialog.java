/*
 * Collects a real name and ID-card number, posts them to the server's "setFcm" action, and on
 * success marks the current session as verified and stores the returned adult flag. It then hands
 * the response info, with a sex code derived from the ID number, to the authentication callback
 * registered in ControlCenter. Bundle arguments decide whether the dialog can be cancelled and
 * whether closing it logs the player out, and setForce and setUnForce switch the same two flags on
 * a dialog already shown. A static flag is set in show and cleared in onDismiss, and
 * AuthenticationNoticeDialog reads it so it does not open its notice while this dialog is up.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.FcmData;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.IsFastClickUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description:实名认证
 */
public class AuthenticationDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView buer_iv_close_dia;
    private CustomEditText buer_et_authentication;
    private CustomEditText buer_et_input_id;
    private Button buer_btn_submit;
    private TextView buer_tv_top_title;
    private TextView buer_tv_auth_lianxikefu;
    /**
     * When true, the close icon goes through logout instead of a plain dismiss.
     */
    private boolean logoutAfterClose = false;
    /**
     * Feeds setCancelable in initView, so false means back press and outside touch cannot dismiss
     * the dialog.
     */
    private boolean canClose=true;
    /**
     * Static, so one value covers every instance. It is set only in show(FragmentManager, String)
     * and read by AuthenticationNoticeDialog.show.
     */
    private static boolean isShowing=false;




    public static boolean isShowing() {
        return isShowing;
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        isShowing=true;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_authentication";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initView(View v) {
        // Both flags are reset before the arguments are read, so a dialog created without
        // arguments is non-forced and closeable.
        logoutAfterClose=false;
        canClose=true;
        if(getArguments()!=null){//强制实名
            logoutAfterClose=getArguments().getBoolean("logoutAfterClose");
            // A missing "canClose" key defaults to true and a missing "logoutAfterClose" key gives
            // false. For example, the empty bundle from the notice's non-forced path yields a
            // normal, cancelable dialog.
            canClose=getArguments().getBoolean("canClose",true);
            setCancelable(canClose);

        }
        Log.i("logoutAfterClose is "+logoutAfterClose);
        buer_et_input_id = v.findViewById(RUtils.addRInfo("id", "buer_et_input_id"));
        buer_iv_close_dia = v.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        buer_iv_close_dia.setOnClickListener(this);
        // INVISIBLE keeps the icon's layout space and its listener, but the player cannot tap it
        // while it stays hidden.
        buer_iv_close_dia.setVisibility(View.INVISIBLE);
        buer_et_authentication = v.findViewById(RUtils.addRInfo("id", "buer_et_authentication"));
        buer_btn_submit = v.findViewById(RUtils.addRInfo("id", "buer_btn_submit"));
        buer_btn_submit.setOnClickListener(this);
        buer_tv_top_title = v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        buer_tv_auth_lianxikefu = v.findViewById(RUtils.addRInfo("id", "buer_tv_auth_lianxikefu"));
        buer_tv_auth_lianxikefu.setOnClickListener(this);
        buer_tv_top_title.setText("实名验证");
        onInflateFinishReport(v, "350");
    }

    @Override
    public void onClick(View view) {
        // When not forced, closing reports failure to the callback and dismisses. When forced,
        // closing goes to logout, which first only warns.
        if (view == buer_iv_close_dia) {
            if(logoutAfterClose){
                logout();
            }else {
                if (ControlCenter.getInstance().getAuthenticationCallback() != null) {
                    ControlCenter.getInstance().getAuthenticationCallback().onFail();
                }
                dismissAllowingStateLoss();
            }
        } else if (view == buer_btn_submit) {
            // The name is checked before the ID number. An empty field shows its own hint as the
            // toast and returns before any request is sent.
            if (TextUtils.isEmpty(buer_et_authentication.getText())) {
                ToastUtils.toastShow(mContext, buer_et_authentication.getHint() + "");
                return;
            }
            if (TextUtils.isEmpty(buer_et_input_id.getText())) {
                ToastUtils.toastShow(mContext, buer_et_input_id.getHint() + "");
                return;
            }

            LogReportUtils.getDefault().onReportInterval("360"); //提交点击上报
            // While the request is built, the trimmed ID number is also stored in the id field,
            // because onNext runs later and needs it to derive the sex code.
            HttpUtils.getInstance().postBASE_URL().addDo("setFcm")
                    .addParams("uname", BeSdk.getInstance().getUser().getUsername()).isShowprogressDia(mContext, true)
                    .addParams("idcard",id=buer_et_input_id.getText().toString().trim())
                    .addParams("truename", buer_et_authentication.getText().toString().trim())
                    .build().execute(new CallBackAdapter<FcmData>(FcmData.class) {

                @Override
                protected void onNext(FcmData response) {
                    // A null response or null info leaves the dialog open and the session
                    // untouched.
                    if(response!=null&&response.getInfo()!=null){
                        // fcm = 1 is the value AuthenticationNoticeDialog.show treats as an
                        // already verified session.
                        BaseInfo.gSessionObj.getInfo().setFcm(1);
                        BaseInfo.gSessionObj.getInfo().setAdult(response.getInfo().getAdult());
                        ToastUtils.toastShow(mContext, "认证成功");
                        if (ControlCenter.getInstance().getAuthenticationCallback() != null) {
                            FcmData.FcmDataInfo info = response.getInfo();
                            // Any exception from parsing the derived code is swallowed, and the
                            // callback still gets the info. An ID that fails the format check
                            // gives an empty code, the parse throws, and the sex stays as the
                            // server sent it.
                            try {
                                info.setSex(Integer.parseInt(getAgeAndSexById(id)[1]));
                            }catch (Exception e){

                            }
                            ControlCenter.getInstance().getAuthenticationCallback().onSuccess(response.getInfo());
                        }
                        // dismiss leads to onDismiss, which clears both flags and the notice
                        // dialog's static state.
                        AuthenticationDialog.this.dismiss();
                    }
                }

                @Override
                protected void onError(int code, String msg, String requestId) {
                    super.onError(code, msg, requestId);
                    ToastUtils.toastShow(mContext, msg);
                }
            });

        } else if (view == buer_tv_auth_lianxikefu) { // 联系客服
            LogReportUtils.getDefault().onReportInterval("610");
            mContext.startActivity(
                    new Intent(mContext, CommonWebActivity.class)
                            .putExtra("url", BaseInfo.zxkf_url)
                            .putExtra("action", "620")
            );
        }

    }

    /**
     * 如果是强制实名，再次关闭时注销账号
     */
    private void logout() {
        // While isFastClick(2000) returns false, the close only shows a warning toast and changes
        // nothing. The logout steps below run once it returns true.
        if (!IsFastClickUtils.isFastClick(2000)) {
            ToastUtils.toastShow(getActivity(),"游戏强制实名认证，再关闭将会注销游戏");
            return;
        }
        IsFastClickUtils.reset();
        // Reports the logout to the host with code 8 and turns off auto-login, so the next start
        // does not reuse this account.
        BeSdk.getInstance().onResult(8, "logout success");
        SPUtils.put(BeSdk.getInstance().getApplication(), "isautologin", false);
        logoutAfterClose=false;
        if (ControlCenter.getInstance().getAuthenticationCallback() != null) {
            ControlCenter.getInstance().getAuthenticationCallback().onFail();
        }
        dismissAllowingStateLoss();
        // After this dialog is dismissed, the account and user-center dialogs found by tag are
        // closed too.
        FragmentManager manager = getFragmentManager();
        AccountDialog accountDialog = (AccountDialog) manager.findFragmentByTag("accountDialog");
        if (accountDialog != null) {
            accountDialog.dismissAllowingStateLoss();
        }
        UserCenterDialog centerDialog = (UserCenterDialog) manager.findFragmentByTag("userCenterDialog");
        if (centerDialog != null) {
            centerDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * True when either flag puts the dialog in forced mode.
     */
    public boolean check(){
        return  logoutAfterClose || !canClose;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the instance flags and both classes' static flags lets the next qualifying
        // heartbeat open a notice again.
        logoutAfterClose=false;
        canClose=true;
        isShowing=false;
        AuthenticationNoticeDialog.resetStute();
    }

    /**
     * Called by AuthenticationNoticeDialog on a dialog that is already visible. setCancelable is
     * not called here, so the cancelable state from initView stays.
     */
    public void setForce(){
        logoutAfterClose=true;
        canClose=false;
    }

    public void setUnForce(){
        logoutAfterClose=false;
        canClose=true;
    }

    /**
     * Returns {age, sexCode}. Both are empty strings unless the number is 15 digits, or 17 digits
     * followed by a digit, x or X. Sex comes from the parity of the 17th digit (18-digit form) or
     * the 15th digit: odd gives "1", even gives "2". Age is the current year in the default time
     * zone minus the birth year, ignoring month and day. Example: 11010519900307123X gives birth
     * year 1990, 17th digit 3, and sex "1".
     */
    private String[] getAgeAndSexById(String IDNumber) {
        String sexCode = "";
        String age = "";
        if (IDNumber.matches("^\\d{15}$|^\\d{17}[\\dxX]$")) {//身份证号为15位或18位
            Calendar date = new GregorianCalendar(TimeZone.getDefault());
            int year = date.get(Calendar.YEAR);
            if (IDNumber.length() == 18) {//18位身份证
                String pattern = "\\d{6}(\\d{4})\\d{6}(\\d{1})[\\dxX]{1}";
                Pattern pt = Pattern.compile(pattern);
                Matcher mt = pt.matcher(IDNumber);
                if (mt.matches()) {
                    age = String.valueOf(year - Integer.parseInt(mt.group(1)));
                    int sex = Integer.parseInt(mt.group(2)) % 2;
                    sexCode = sex + "";
                }
            } else if (IDNumber.length() == 15) {//15位身份证
                // For 15 digits, group 1 is the two-digit year and group 2 is the 15th digit.
                String pattern = "\\d{6}(\\d{2})\\d{6}(\\d{1})";
                Pattern pt = Pattern.compile(pattern);
                Matcher mt = pt.matcher(IDNumber);
                if (mt.matches()) {
                    // The two digits are read as 2000–2020 when that stays at or below 2020, and
                    // as the previous century otherwise: "15" gives 2015, while "85" gives 2085
                    // and becomes 1985.
                    int birthYear = Integer.parseInt(mt.group(1)) + 2000;
                    if (birthYear > 2020) {
                        birthYear = birthYear - 100;
                    }
                    age = String.valueOf(year - birthYear);
                    int sex = Integer.parseInt(mt.group(2)) % 2;
                    sexCode = sex + "";
                }
            }
        }
        // An even digit gives "0", which becomes "2". An empty code stays empty.
        if ("0".equals(sexCode)) {
            sexCode = "2";
        }
        return new String[]{age, sexCode};
    }

    /**
     * Written while the request is built in onClick and read back in onNext.
     */
    private String id;
}
