/*
 * Lets the user bind a phone number to the current account with two requests. The get-code button
 * sends the username and the typed phone, and a success starts the countdown; the bind button then
 * sends the typed code. A successful bind sets the session's bind state to 1, notifies the
 * optional listener and closes the dialog, while the close icon reports failure and closes. The
 * buttons check only for empty fields, and the title depends on the session's bind state when the
 * view is built.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.BindPhoneResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;
import com.obmenia.sdk.widget.CustomEditText;

/**
 * <p>绑定手机对话框</p>
 */
public class BindingPhoneDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView buer_iv_close_dia;
    private CustomEditText buer_account_phone;
    private CustomEditText buer_et_input_code;
    private CountDownTimerButton buer_btn_get_code;
    private Button buer_btn_bind_phone;

    private TextView buer_tv_top_title;

    /**
     * Optional; when null, the dialog still works but no one is told the outcome.
     */
    private BindPhoneListener bindPhoneListener;


    public void setBindPhoneListener(BindPhoneListener bindPhoneListener) {
        this.bindPhoneListener = bindPhoneListener;
    }

    /**
     * onSuccess fires only after the server confirms, just before the dialog closes. onFail fires
     * only from the close icon, not on request errors, which show a toast and leave the dialog
     * open.
     */
    public interface BindPhoneListener {
        void onSuccess();
        void onFail();

    }

    /**
     * 用于绑定新手机
     */
    private void bindPhone() {

        // The bind request carries only the trimmed code, not the phone; a progress dialog shows
        // while it runs.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("bind_phone")
                .isShowprogressDia(mContext, true, "正在绑定手机...")
                .addParams("code", buer_et_input_code.getText().toString().trim())
                .build().execute(new CallBackAdapter<BindPhoneResult>(BindPhoneResult.class) {

            @Override
            protected void onError(int code, String msg, String requestId) {
                super.onError(code, msg, requestId);
                // The dialog stays open after the toast, so the user can correct the code and try
                // again.
                ToastUtils.toastLongShow(mContext, msg);
            }

            @Override
            protected void onNext(BindPhoneResult result) {
                // Setting the session's bind state to 1 means code that reads it, such as the
                // title choice in initView, sees the new state without another fetch.
                BaseInfo.gSessionObj.getInfo().setBindPhone(1);

                ToastUtils.toastShow(mContext, "手机绑定成功");

                if (bindPhoneListener != null) {
                    bindPhoneListener.onSuccess();
                }

                dismiss();
            }

        });
    }

    /**
     * 请求绑定手机码
     */
    private void getPhoneCode() {

        // There is no onError override, so a failed request gets only the adapter's default
        // handling and the countdown never starts.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("bind_phone_code")
                .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                .isShowprogressDia(mContext, true, "正在获取验证码...")
                .addParams("phone", buer_account_phone.getText().toString().trim())
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {

                    @Override
                    protected void onNext(BaseData result) {
                        ToastUtils.toastShow(mContext, result.getMsg() + "");
                        buer_btn_get_code.startTimer();
                    }

                });
    }

    @Override
    public String getLayoutId() {
        // The base class resolves this name; ChangePhoneDialog returns the same layout, so both
        // dialogs rely on the same view ids.
        return "buer_dialog_binding_phone";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initView(View view) {

        buer_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        buer_iv_close_dia.setOnClickListener(this);

        buer_account_phone = view.findViewById(RUtils.addRInfo("id", "buer_account_phone"));

        buer_et_input_code = view.findViewById(RUtils.addRInfo("id", "buer_et_input_code"));

        buer_btn_get_code = view.findViewById(RUtils.addRInfo("id", "buer_btn_get_code"));
        buer_btn_get_code.setOnClickListener(this);

        buer_btn_bind_phone = view.findViewById(RUtils.addRInfo("id", "buer_btn_bind_phone"));
        buer_btn_bind_phone.setOnClickListener(this);

        buer_tv_top_title = view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        // A state of -1 shows the bind title, 1 shows the rebind title, and any other value hides
        // the title.
        if (BaseInfo.gSessionObj.getInfo().getBindPhone() == -1){
            buer_tv_top_title.setText("绑定手机");
        }else if (BaseInfo.gSessionObj.getInfo().getBindPhone() == 1){
            buer_tv_top_title.setText("换绑手机");
        }else{
            buer_tv_top_title.setVisibility(View.GONE);
        }

        if (!ConnectSDK.isOfficial()) {
        }

        // Queues action "310" for interval reporting once layout is done while the dialog is
        // visible.
        onInflateFinishReport(view, "310");
    }


    @Override
    public void onClick(View v) {
        if (v == buer_btn_get_code) {
            // Only emptiness is checked, and the field's hint doubles as the toast text.
            if (TextUtils.isEmpty(buer_account_phone.getText())) {
                ToastUtils.toastShow(mContext, buer_account_phone.getHint() + "");
            } else {
                // The action is logged before the request, so it counts even when the request
                // fails.
                LogReportUtils.getDefault().onReportInterval("320");
                getPhoneCode();
            }
        } else if (v == buer_btn_bind_phone) {
            // The phone must be non-empty here even though bindPhone sends only the code.
            if (TextUtils.isEmpty(buer_account_phone.getText())) {
                ToastUtils.toastShow(mContext, buer_account_phone.getHint() + "");
            } else if (TextUtils.isEmpty(buer_et_input_code.getText())) {
                ToastUtils.toastShow(mContext, buer_et_input_code.getHint() + "");
            } else {
                LogReportUtils.getDefault().onReportInterval("330");
                bindPhone();
            }
        } else if (v == buer_iv_close_dia) {
            // Closing the dialog counts as failure for the listener, then the dialog is dismissed.
            if (bindPhoneListener != null) {
                bindPhoneListener.onFail();
            }
            dismiss();
        }
    }
}
