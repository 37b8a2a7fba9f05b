/*
 * Decides from a heartbeat payload whether to prompt the player about real-name verification. It
 * then shows either this notice, whose buttons and text come from the payload, or a forced
 * AuthenticationDialog directly. Payloads arrive as JSON through openFCM(Activity, String), or as
 * a result plus message through the generic openFCM, which builds a HeartBeat; both reach show.
 * show gates on a static isShowing flag, a visible AuthenticationDialog, the session's
 * verification state, the return code and the pop flag. The listed buttons also set a static
 * isForce, which the verify button passes on to the verification dialog. onDismiss and resetStute
 * clear both static flags.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.AuthenMsg;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.HeartBeat;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 实名认证提示弹窗
 */
@Keep
public class AuthenticationNoticeDialog extends BaseDialogFragment implements View.OnClickListener {

    ImageView buer_iv_close_dia;
    TextView buer_tv_top_title;
    Button btn_wait_autonym, btn_autonym, btn_submit_logout, btn_submit_close_dialog;
    TextView buer_txt_authentication_content;
    LinearLayout buer_tv_tips_button;
    /**
     * Static and shared with AuthenticationDialog, which clears it through resetStute. It is set
     * before the fragment transaction, so a second heartbeat arriving in between is ignored.
     */
    private static boolean isShowing = false;
    /**
     * Written by setButtonContent and read in the btn_autonym branch of onClick.
     */
    private static boolean isForce = false;

    /**
     * Returns a new dialog on every call, with no arguments, so its initView skips
     * setButtonContent.
     */
    @Keep
    public AuthenticationNoticeDialog getInstance(){
        return new AuthenticationNoticeDialog();
    }

    @Keep
    public static boolean openFCM(Activity act, String heartBeatString) {
        // Stays true when the string is empty, when parsing or showing throws, or when info is
        // absent. Otherwise the result is true only when use_heart equals 1. show runs before
        // use_heart is read, so a notice can open even when false is returned.
        boolean result = true;
        if (!TextUtils.isEmpty(heartBeatString)) {
            try {
                HeartBeat heartBeat = (HeartBeat) JsonUtils.fromJson(heartBeatString, HeartBeat.class);
               show(act, heartBeat);
                if(heartBeat.getInfo()!=null){
                    result = heartBeat.getInfo().getUse_heart() == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static <T extends BaseData, D extends AuthenMsg> void openFCM(Activity act, T data, D authenMsg) {
        // Nothing happens when either argument is null.
        if (data != null && authenMsg != null) {
            HeartBeat heartBeat = makeHeartBeat(data, authenMsg);
            show(act, heartBeat);
        }
    }

    /**
     * Copies ret and msg from the result, and only the pop flag, message and button list from the
     * message. The other InfoBean fields keep their defaults.
     */
    private static <T extends BaseData, D extends AuthenMsg> HeartBeat makeHeartBeat(T data, D authenMsg) {
        HeartBeat heartBeat = new HeartBeat();
        heartBeat.setRet(data.getRet());
        heartBeat.setMsg(data.getMsg());
        HeartBeat.InfoBean infoBean = new HeartBeat.InfoBean();
        infoBean.setIs_sm_pop(authenMsg.getIs_sm_pop());
        infoBean.setSm_message(authenMsg.getSm_message());
        infoBean.setSm_buttons(authenMsg.getSm_buttons());
        heartBeat.setInfo(infoBean);
        return heartBeat;
    }

    private static void show(Activity act, HeartBeat heartBeat) {
        if (!isShowing){
            // The inner group lets a verified session (fcm 1) through only when the buttons
            // include neither btn_autonym nor btn_wait_autonym. So a verified player with
            // ["btn_submit_close_dialog"] still sees the notice, but not with ["btn_autonym"]. The
            // payload must also carry ret 100002 or 1, is_sm_pop 1, a non-empty button list and a
            // non-blank message.
            if (heartBeat != null
                    && act != null
                    && !act.isFinishing()
                    &&heartBeat.getInfo() != null
                    && !(AuthenticationDialog.isShowing())
                    &&(
                    BaseInfo.gSessionObj == null  //未登录时避开分支判断
                            ||BaseInfo.gSessionObj.getInfo() == null
                            ||BaseInfo.gSessionObj.getInfo().getFcm() != 1 //未实名时无视对话框相关参数
                            || heartBeat.getInfo().getSm_buttons() == null
                            || !(heartBeat.getInfo().getSm_buttons().contains("btn_autonym")
                            || heartBeat.getInfo().getSm_buttons().contains("btn_wait_autonym"))
                            )
                    && (heartBeat.getRet() == 100002 || heartBeat.getRet() == 1)
                    && heartBeat.getInfo().getIs_sm_pop() == 1
                    && heartBeat.getInfo().getSm_buttons() != null
                    && heartBeat.getInfo().getSm_buttons().size() > 0
                    && !TextUtils.isEmpty(heartBeat.getInfo().getSm_message())
            ) {
                isShowing = true;
                // Prompt 0, or no session info or flag object to read it from, opens this notice.
                // Prompt 1 goes straight to a forced verification dialog that cannot be closed and
                // logs out on close.
                if( BaseInfo.gSessionObj == null || BaseInfo.gSessionObj.getInfo() == null
                        || BaseInfo.gSessionObj.getInfo().getYs_wz_0001() == null
                        || BaseInfo.gSessionObj.getInfo().getYs_wz_0001().getPrompt() == 0){
                    AuthenticationNoticeDialog authenticationNoticeDialog = new AuthenticationNoticeDialog();
                    Log.i("新创建authenticationNoticeDialogn");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("heartBeat", heartBeat);
                    authenticationNoticeDialog.setArguments(bundle);
                    // commitAllowingStateLoss lets the add go through even after the activity has
                    // saved its state, but the fragment may then be missing after a restore.
                    act.getFragmentManager().beginTransaction().add(authenticationNoticeDialog, "authenticationNoticeDialog").commitAllowingStateLoss();
                }else if( BaseInfo.gSessionObj.getInfo().getYs_wz_0001().getPrompt() == 1){
                    AuthenticationDialog authenticationDialog = new AuthenticationDialog();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("logoutAfterClose", true);
                    bundle.putBoolean("canClose",false);
                    authenticationDialog.setArguments(bundle);
                    // show on AuthenticationDialog sets its own static flag, which blocks later
                    // notices until it is dismissed.
                    authenticationDialog.show(act.getFragmentManager(), "authenticationDialog");
                }
            }

        }
    }


    @Override
    public String getLayoutId() {
        return "buer_dialog_account_authenticationnotice_n";
    }

    @Override
    public void initView(View v) {
        // Back and outside touch cannot dismiss the notice, so only its buttons close it.
        setCancelable(false);
        buer_tv_top_title = v.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_top_title"));
        buer_tv_top_title.setText("温馨提示");
        buer_txt_authentication_content = v.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_txt_authentication_content"));
        if (buer_txt_authentication_content != null) {
            buer_txt_authentication_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        buer_tv_tips_button = v.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_tips_button"));
        buer_iv_close_dia = v.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_iv_close_dia"));
        // The close icon is hidden and gets no listener here.
        buer_iv_close_dia.setVisibility(View.INVISIBLE);
        btn_wait_autonym = v.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_wait_autonym"));
        btn_autonym = v.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_autonym"));
        btn_submit_logout = v.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_submit_logout"));
        btn_submit_close_dialog = v.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_submit_close_dialog"));

        // The tags hold the same strings as the server's button list, so onClick can switch on the
        // names that setButtonContent matches.
        btn_wait_autonym.setTag("btn_wait_autonym");
        btn_autonym.setTag("btn_autonym");
        btn_submit_logout.setTag("btn_submit_logout");
        btn_submit_close_dialog.setTag("btn_submit_close_dialog");

        btn_wait_autonym.setOnClickListener(this);
        btn_autonym.setOnClickListener(this);
        btn_submit_logout.setOnClickListener(this);
        btn_submit_close_dialog.setOnClickListener(this);

        if (getArguments() != null) {
            HeartBeat heartBeat = (HeartBeat) getArguments().getSerializable("heartBeat");
            // show has already checked that info and the button list are non-null, so these reads
            // are guarded for dialogs created by show.
            setButtonContent(heartBeat.getInfo().getSm_buttons(), heartBeat.getInfo().getSm_message());
        }

    }

    @Override
    public void onClick(View v) {
        // Every view with this listener gets a String tag in initView. A switch on a null string
        // would throw.
        String tag = (String) v.getTag();
        switch (tag) {
            case "btn_wait_autonym":
                dismissAllowingStateLoss();
                break;
            case "btn_autonym":
                // If a verification dialog is already visible, it is switched to the current
                // isForce mode instead of a second one being added. Otherwise a new one is shown:
                // it gets the forced arguments when isForce is true, and an empty bundle, which
                // means non-forced defaults, when it is false.
                AuthenticationDialog authenticationDialog = (AuthenticationDialog) getFragmentManager().findFragmentByTag("authenticationDialog");
                if (authenticationDialog != null && authenticationDialog.isAdded() && authenticationDialog.isVisible()) {
                    if(!isForce){
                        authenticationDialog.setUnForce();
                    }else {
                        authenticationDialog.setForce();
                    }
                    dismissAllowingStateLoss();
                    break;
                }else {
                    authenticationDialog = new AuthenticationDialog();
                    Bundle bundle = new Bundle();
                    if (isForce) {
                        bundle.putBoolean("logoutAfterClose", true);
                        bundle.putBoolean("canClose",false);
                    }
                    authenticationDialog.setArguments(bundle);
                    authenticationDialog.show(getFragmentManager(), "authenticationDialog");
                    dismissAllowingStateLoss();
                }

                break;
            case "btn_submit_logout":
                // Logs out in one tap, without the warning that AuthenticationDialog.logout gives:
                // reports code 8, turns off auto-login, reports failure to the callback, then
                // closes this notice, any verification dialog, and the account and user-center
                // dialogs.
                BeSdk.getInstance().onResult(8, "logout success");
                SPUtils.put(BeSdk.getInstance().getApplication(), "isautologin", false);
                if (ControlCenter.getInstance().getAuthenticationCallback() != null) {
                    ControlCenter.getInstance().getAuthenticationCallback().onFail();
                }
                dismissAllowingStateLoss();
                DialogFragment openAuthenticationDialog = (DialogFragment) getFragmentManager().findFragmentByTag("authenticationDialog");
                if (openAuthenticationDialog != null) {
                    openAuthenticationDialog.dismissAllowingStateLoss();
                }
                FragmentManager manager = getFragmentManager();
                AccountDialog accountDialog = (AccountDialog) manager.findFragmentByTag("accountDialog");
                if (accountDialog != null) {
                    accountDialog.dismissAllowingStateLoss();
                }
                UserCenterDialog centerDialog = (UserCenterDialog) manager.findFragmentByTag("userCenterDialog");
                if (centerDialog != null) {
                    centerDialog.dismissAllowingStateLoss();
                }
                break;
            case "btn_submit_close_dialog":
                dismissAllowingStateLoss();
                break;
        }
    }



    /**
     * isForce becomes true only when neither a wait button nor a close button is listed. For
     * example, ["btn_autonym","btn_submit_logout"] is forced, while
     * ["btn_autonym","btn_wait_autonym"] is not. An empty list leaves isForce unchanged, unknown
     * names are ignored, and an empty message keeps the layout's text.
     */
    private void setButtonContent(List<String> btns, String content) {
        if (btns.size() > 0) {
            if (btns.contains("btn_wait_autonym") || btns.contains("btn_submit_close_dialog")) {
                isForce = false;
            }else {
                isForce = true;
            }

            for (String btn : btns) {
                if (btn.equals("btn_wait_autonym")) {
                    btn_wait_autonym.setVisibility(View.VISIBLE);
                } else if (btn.equals("btn_autonym")) {
                    btn_autonym.setVisibility(View.VISIBLE);
                } else if (btn.equals("btn_submit_logout")) {
                    btn_submit_logout.setVisibility(View.VISIBLE);
                } else if (btn.equals("btn_submit_close_dialog")) {
                    btn_submit_close_dialog.setVisibility(View.VISIBLE);
                }
            }
        }
        if (!TextUtils.isEmpty(content)) {
            buer_txt_authentication_content.setText(content);
        }
    }

    /**
     * Sets all four buttons to GONE, the reverse of what setButtonContent does for listed names.
     */
    private void reSetButton() {
        btn_wait_autonym.setVisibility(View.GONE);
        btn_autonym.setVisibility(View.GONE);
        btn_submit_logout.setVisibility(View.GONE);
        btn_submit_close_dialog.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing both flags lets the next qualifying heartbeat show a notice, starting
        // non-forced.
        isShowing = false;
        isForce = false;
    }

    private HeartBeat test() {  //test
        HeartBeat heartBeat = new HeartBeat();
        heartBeat.setRet(1);
        heartBeat.setMsg("測試非強制信息");

        HeartBeat.InfoBean infoBean = new HeartBeat.InfoBean();

        infoBean.setIs_sm_pop(1);
        List<String> strings = new ArrayList<>();
        strings.add("btn_wait_autonym");
        strings.add("btn_submit_close_dialog");
        infoBean.setSm_buttons(strings);
        infoBean.setSm_message("測試內容測試內容測試內容測試內容測試內容測試內容測試內容");
        heartBeat.setInfo(infoBean);
        heartBeat.setRet(1);
        return heartBeat;
    }

    /**
     * 重置标识位
     */
    public static void resetStute(){
        // Called from AuthenticationDialog.onDismiss, so closing the verification dialog also
        // reopens the gate in show.
        isShowing = false;
        isForce = false;
    }
}
