/*
 * Walks the user through changing the bound phone in two stages, with the title text acting as the
 * stage flag. On view creation, the title switches to the old-phone stage and the bound number is
 * fetched; a returned number fills the phone field and locks it, otherwise the user types one. In
 * stage one, the buttons request a code for the old phone and verify it; success clears the fields
 * and retitles to stage two. Stage two requests a code for the new phone and binds it; success
 * marks the session bound, notifies the listener and closes.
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
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.BindPhoneNumResult;
import com.obmenia.sdk.model.BindPhoneResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;
import com.obmenia.sdk.widget.CustomEditText;

/**
 * <p>换绑手机对话框</p>
 */
public class ChangePhoneDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView buer_iv_close_dia;
    private CustomEditText buer_account_phone;
    private CustomEditText buer_et_input_code;
    private CountDownTimerButton buer_btn_get_code;
    private Button buer_btn_bind_phone;

    private TextView buer_tv_top_title;

    /**
     * onClick compares the title text against these two strings to pick a request. Changing either
     * string also changes what the title shows, and a title matching neither leaves both buttons
     * doing nothing.
     */
    private String VERIFY_OLD = "验证旧手机";
    private String BIND_NEW = "绑定新手机";

    /**
     * Optional; when null, outcomes go unreported.
     */
    private ChangePhoneListener changePhoneListener;

    public void setChangePhoneListener(ChangePhoneListener changePhoneListener) {
        this.changePhoneListener = changePhoneListener;
    }

    /**
     * onSuccess follows only a confirmed bind of the new phone. onFail comes only from the close
     * icon, so a failed verify or bind leaves the dialog open with no callback.
     */
    public interface ChangePhoneListener {
        void onSuccess();

        void onFail();

    }

    /**
     * <p>绑定新手机</p>
     */
    private void changePhone() {
        // In stage two this sends only the trimmed code, with the same bind action
        // BindingPhoneDialog uses.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("bind_phone")
                .isShowprogressDia(mContext, true, "正在绑定手机...")
                .addParams("code", buer_et_input_code.getText().toString().trim())
                .build().execute(new CallBackAdapter<BindPhoneResult>(BindPhoneResult.class) {

            @Override
            protected void onError(int code, String msg, String requestId) {
                super.onError(code, msg, requestId);
                ToastUtils.toastLongShow(mContext, msg);
            }

            @Override
            protected void onNext(BindPhoneResult result) {
                // Setting the bind state to 1 lets later readers of the session see the phone as
                // bound without a fetch.
                BaseInfo.gSessionObj.getInfo().setBindPhone(1);

                ToastUtils.toastShow(mContext, "手机绑定成功");

                if (changePhoneListener != null) {
                    changePhoneListener.onSuccess();
                }
                dismiss();
            }

        });
    }


    /**
     * <p>获取绑定了的手机号码</p>
     */
    private void getBindPhoneNum() {
        // The title is set before the request, so the old-phone stage is active even if the lookup
        // fails or has not returned yet.
        buer_tv_top_title.setText(VERIFY_OLD);

        // No progress dialog is shown for this lookup, so the views are usable while it runs.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("checkBindPhones")
                .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                .build()
                .execute(new CallBackAdapter<BindPhoneNumResult>(BindPhoneNumResult.class) {

                    @Override
                    protected void onError(int code, String msg, String requestId) {
                        super.onError(code, msg, requestId);
                        // On failure, the field becomes editable and focused, so the user can type
                        // the old number.
                        ToastUtils.toastLongShow(mContext, msg + "，请手动输入手机号");
                        buer_account_phone.setFocusableInTouchMode(true);
                        buer_account_phone.setFocusable(true);
                        buer_account_phone.requestFocus();
                        buer_account_phone.setHint("请输入旧手机号码");
                    }

                    @Override
                    protected void onNext(BindPhoneNumResult result) {
                        // A usable number needs a non-null result, non-null info and a non-empty
                        // bind phone; anything else falls back to manual entry.
                        if (result != null && result.getInfo() != null && !TextUtils.isEmpty(result.getInfo().getBindPhone())) {
                            buer_account_phone.setHint("请输入旧手机号码");
                            buer_account_phone.setText(result.getInfo().getBindPhone());
                            //手机号设置不可点击编辑
                            buer_account_phone.setFocusable(false);
                            buer_account_phone.setFocusableInTouchMode(false);
                        } else {
                            ToastUtils.toastLongShow(mContext, "请手动输入手机号");
                            buer_account_phone.setFocusableInTouchMode(true);
                            buer_account_phone.setFocusable(true);
                            buer_account_phone.requestFocus();
                            buer_account_phone.setHint("请输入旧手机号码");
                        }
                    }

                });
    }

    /**
     * 请求新手机的绑定验证码
     */
    private void getNewPhoneCode() {

        // Stage two's code request uses the same username and phone fields as stage one, but a
        // different action.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("chg_bind_ph_code")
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

    /**
     * 第一步->请求第一步的手机验证码
     */
    private void getOldPhoneCode() {

        // Stage one's code request uses whatever number is in the phone field, whether filled by
        // the lookup or typed.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("chg_bind_ph_code_chk")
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

    /**
     * 第二步->从原手机中验证码，验证原手机号
     */
    private void verifyOldPhoneNum() {

        // Only the trimmed code is sent; the phone field is not included.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("chg_bind_ph_chk")
                .addParams("code", buer_et_input_code.getText().toString().trim())
                .build().execute(new CallBackAdapter<BaseData>(BaseData.class) {

            @Override
            protected void onError(int code, String msg, String requestId) {
                super.onError(code, msg, requestId);
                ToastUtils.toastLongShow(mContext, msg);
            }

            @Override
            protected void onNext(BaseData result) {

                // Resetting the countdown lets the user request a code for the new number right
                // away.
                buer_btn_get_code.resetTimer();

                ToastUtils.toastShow(mContext, "手机号验证成功");

                // The phone field is re-enabled, focused and cleared, undoing the lock set when
                // the lookup filled it, so the new number can be typed.
                buer_account_phone.setFocusableInTouchMode(true);
                buer_account_phone.setFocusable(true);
                buer_account_phone.requestFocus();
                buer_account_phone.setText("");
                buer_account_phone.setHint("请输入新手机号码");
                buer_et_input_code.setText("");
                buer_et_input_code.setHint("请输入验证码");
                // This title change is what routes onClick to the stage-two requests; the main
                // button's label changes to match.
                buer_tv_top_title.setText(BIND_NEW);
                buer_btn_bind_phone.setText("绑定新手机");
            }

        });
    }

    @Override
    public String getLayoutId() {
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
        // The button starts with the stage-one label. This literal is separate from VERIFY_OLD, so
        // the two must be kept in step by hand.
        buer_btn_bind_phone.setText("验证旧手机");

        buer_tv_top_title = view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));

        // Queues action "311" for interval reporting after layout; the lookup below starts as soon
        // as the views are found.
        onInflateFinishReport(view, "311");
        //获取已绑定的旧手机号
        getBindPhoneNum();
    }


    @Override
    public void onClick(View v) {
        if (v == buer_btn_get_code) {
            // The empty-phone check comes first in both stages, with the hint as the prompt; after
            // verification, that hint asks for the new number.
            if (TextUtils.isEmpty(buer_account_phone.getText())) {
                ToastUtils.toastShow(mContext, buer_account_phone.getHint() + "");
            } else if (buer_tv_top_title.getText().equals(VERIFY_OLD)){
                getOldPhoneCode();
            } else if (buer_tv_top_title.getText().equals(BIND_NEW)){
                getNewPhoneCode();
            }
        } else if (v == buer_btn_bind_phone) {
            // Both fields must be filled before either stage's request; the title then decides
            // between verifying the old phone and binding the new one.
            if (TextUtils.isEmpty(buer_account_phone.getText())) {
                ToastUtils.toastShow(mContext, buer_account_phone.getHint() + "");
            } else if (TextUtils.isEmpty(buer_et_input_code.getText())) {
                ToastUtils.toastShow(mContext, buer_et_input_code.getHint() + "");
            } else if (buer_tv_top_title.getText().equals(VERIFY_OLD)){
                verifyOldPhoneNum();
            } else if (buer_tv_top_title.getText().equals(BIND_NEW)){
                changePhone();
            }
        } else if (v == buer_iv_close_dia) {
            // Closing the dialog counts as failure whichever stage it is in, then the dialog is
            // dismissed.
            if (changePhoneListener != null) {
                changePhoneListener.onFail();
            }
            dismiss();
        }
    }
}
