/*
 * Shows a payment-confirmation dialog for the order held by ConnectSDK and lets the user pick the
 * WX or ZFB channel. A tap on a channel row stores the choice in BaseInfo.PayType. getPayType then
 * asks the server which op to use, and toPay fetches payment data for that op and opens a web
 * page, shows a QR image or calls PayControl.alipay. Results return through onActivityResult (for
 * web payments flagged by Constants.ISWEBPAY) and onEventMainThread; either may call
 * getOrderResult to poll the order. Outcomes are passed to BeSdk.onPayResult before the dialog is
 * dismissed.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.demo.eventbus.PayResultEvent;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.PayControl;
import com.obmenia.sdk.activity.WebReActivity;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.PayDoPlatform;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.PayParamsResult;
import com.obmenia.sdk.model.PmdResult;
import com.obmenia.sdk.model.WebPayPayquery;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.image.ImageLoader;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.IsFastClickUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Channel codes written to BaseInfo.PayType; getPayType and the fallback in its error path
     * compare the stored value against the literal "WX".
     */
    private final String PayChannel_ZFB = "ZFB";
    private final String PayChannel_WX = "WX";
    /**
     * App op values that toPay recognises; the op string the server returns in pay_do or
     * pay_do_code is matched against these to choose how the payment is presented.
     */
    private final String PayType_WX_XZZF = "iPayNowWxApp";
    private final String PayType_WX_WFT = "wftWxApp";
    private final String PayType_WX_ZFT = "ZftWxApp";
    private final String PayType_ZFB_XZZF = "iPayNowAliApp";
    private final String PayType_ZFB_OFFICAL = "AliAppOfficial";
    /**
     * Web ops used as the fallback when the switch request fails; toPay opens them in
     * WebReActivity.
     */
    private final String PayType_WEB_WX = "w_htm";
    private final String PayType_WEB_ZFB = "w_ym";

    /**
     * Read in initView, where "2" hides the ZFB row and "3" the WX row; being static, it holds
     * whichever value was set last, across all instances.
     */
    private static String mPlatform;

    /**
     * Arguments key under which payDiaShow stores the discount bean that initView reads back.
     */
    private final static String PAYORDERRESULT = "payorderresult";
    /**
     * QR ops; toPay turns the returned mll into an image URL and showQrImg swaps the order
     * sections for the QR view.
     */
    private final String PAYTYPE_WX_QR = "wx_qrcode";
    private final String PAYTYPE_ZFB_QR = "ym_qrcode";
    /**
     * w_xcx has an empty branch in toPay, so it only saves the order.
     */
    private final String PAYTYPE_APP_XCX = "w_xcx";
    private final String PAYTYPE_TX_QR = "htm_qrcode";

    /***
     * 支付信息
     **/
    private PayParams mPayParams;
    private TextView buer_tv_price_discount;
    private TextView buer_tv_service_name;
    private TextView buer_tv_game_name;
    private TextView buer_tv_price;
    private TextView buer_tv_game_hint;
    private TextView buer_tv_notify_paomadeng;
    private TextView buer_tv_saoma;
    private ImageView buer_iv_saoma;
    private ImageView buer_iv_close_dia;
    private ImageView buer_iv_pay_notify;
    private LinearLayout buer_ll_notify;

    /***
     * 流程控制
     **/
    private PayControl payControl;
    private LinearLayout buer_ll_price;
    private LinearLayout buer_ll_saoma;
    private LinearLayout buer_ll_pay_select;
    private LinearLayout buer_ll_pay_select_content;
    private LinearLayout buer_ll_wxpay;
    private LinearLayout buer_ll_zfbpay;

    /**
     * Frame animation on the notify icon; it starts only after the pmd request succeeds.
     */
    private AnimationDrawable mFrameAnim;
    private LoadingDialog loadingDialog;
    private LinearLayout buer_ll_roleinfo;

    public PayDialog() {
    }

    /**
     * 订单查询
     *
     * @param isShowProgress
     */
    private void getOrderResult(boolean isShowProgress) {
        if (isShowProgress) {
            LoadingDialog.showDialogForLoading(mContext, "支付查询中", true);
        }
        // The order id's hashCode is the first argument later passed to checkOrderResult, and
        // payParams is the order JSON with the current channel added, handed to that re-check.
        final String orderId = mPayParams.getOrderID();
        Map<String, Object> params = new HashMap<>();
        params.put("paymentChannel", BaseInfo.PayType);
        final String payParams = mPayParams.toJson(params);
        // The query is posted to the main-thread handler and sent 200 ms later.
        BeSdk.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag means a later onActivityResult starts no further query until
                // ISWEBPAY is set again.
                Constants.ISWEBPAY = false;
                HttpUtils.getInstance().postPay_URL()
                        .addParams("op", "Payquery")
                        .addParams("oi", mPayParams.getOrderID())
                        .addParams("gmi", BaseInfo.gAppId)
                        .build().execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
                    @Override
                    protected void onErrorAfterToast(int code, String msg, String sdkMsg) {
                        // On a request error the game gets code 11 and the dialog closes, while
                        // checkOrderResult re-checks the order after 5000 ms.
                        payFailDeal("order pay success stat is unknown and recheck automatically");
                        ConnectSDK.getInstance().getBeWorker().checkOrderResult(orderId.hashCode(), payParams, 5000L);
                    }

                    @Override
                    protected void onNext(WebPayPayquery webPayPayquery) {
                        // Only a success field equal to "1" counts as paid; a null info or any
                        // other value takes the same report-and-recheck path as an error.
                        if (webPayPayquery.getInfo() != null && webPayPayquery.getInfo().getSuccess().equals("1")) {//支付成功
                            ToastUtils.toastShow(mContext, "支付成功");
                            // Code 10 reports success; the order saved by toPay is then removed
                            // and checkGameGift runs before the dialog closes.
                            BeSdk.getInstance().onPayResult(10, "支付成功", mPayParams);
                            ConnectSDK.getInstance().getBeWorker().removeLocalOrder();
                            ConnectSDK.getInstance().getBeWorker().checkGameGift();
                            dismiss();
                        } else {
                            payFailDeal("order pay success stat is 0 and recheck automatically");
                            ConnectSDK.getInstance().getBeWorker().checkOrderResult(orderId.hashCode(), payParams, 5000L);
                        }
                    }


                });
            }
        }, 200);


    }

    /***
     * 支付类型
     **/
    private void getPayType() {
        // Taps within 1000 ms of the previous one are dropped, so a double tap sends a single
        // switch request.
        if (IsFastClickUtils.isFastClick(1000)) { //限制多次点击
            Log.e("多次点击，返回...................");
            return;
        }

        // The action is wx_switch for the WX channel and ali_switch for any other stored value.
        HttpUtils.getInstance().postPayChange_URL()
                .addDo("WX".equals(BaseInfo.PayType) ? "wx_switch" : "ali_switch")
                .addParams("urN", BeSdk.getInstance().getUser().getUsername())
                .isShowprogressDia(mContext, true, "正在拉起支付")
                .build().execute(new CallBackAdapter<PayDoPlatform>(PayDoPlatform.class) {
            @Override
            protected void onErrorAfterToast(int code, String msg, String sdkMsg) {
                // If the switch request fails, payment falls back to the web op of the chosen
                // channel.
                toPay(BaseInfo.PayType.equals("WX") ? PayType_WEB_WX : PayType_WEB_ZFB);

            }

            @Override
            protected void onNext(PayDoPlatform payDoPlatform) {
                // When the channel's app package is not installed, pay_do_code is used, otherwise
                // pay_do; the op each field holds is decided by the server.
                if ("WX".equals(BaseInfo.PayType)) {//当前支付类型为微信
                    //判断微信是否安装
                    if (!CommonUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {//没有安装微信
                        toPay(payDoPlatform.getInfo().getPay_do_code());
                    } else {
                        toPay(payDoPlatform.getInfo().getPay_do());
                    }

                } else {
                    //判断支付宝是否安装
                    if (!CommonUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {//没有安装支付宝
                        toPay(payDoPlatform.getInfo().getPay_do_code());
                    } else {
                        toPay(payDoPlatform.getInfo().getPay_do());
                    }

                }
            }
        });
    }


    /**
     * 初始化
     */
    private void initData() {
        mPayParams = ConnectSDK.getInstance().getPayParams();
    }

    /**
     * 显示dialog方法
     *
     * @param activity 上下文
     * @param platform 支付平台
     * @param bean     折扣信息
     */
    public static final PayDialog payDiaShow(Activity activity, String platform, PayOrderResult.DiscountBean bean) {
        // The platform goes in the arguments, which initView reads back into the static field, so
        // a recreated dialog keeps its own platform.
        mPlatform = platform;
        // Each call builds a new instance; the discount bean travels in the arguments under
        // PAYORDERRESULT.
        PayDialog dialog = new PayDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAYORDERRESULT, bean);
        bundle.putString("PLATFORM", platform);
        dialog.setArguments(bundle);
        if (dialog.isAdded() || dialog.isVisible() || dialog.isRemoving()) {
            activity.getFragmentManager()
                    .beginTransaction()
                    .show(dialog)
                    .commitAllowingStateLoss();
        } else {
            // commitAllowingStateLoss lets the add run even after the activity has saved its
            // state; the transaction is then not kept if that state is restored.
            activity.getFragmentManager().beginTransaction().add(dialog, "payDialog").commitAllowingStateLoss();
        }
        return dialog;
    }


    /**
     * Shared failure exit for getOrderResult and toPay: reports code 11 with the given message and
     * closes the dialog.
     */
    private void payFailDeal(String msg) {
        BeSdk.getInstance().onPayResult(11, msg, mPayParams);
        dismiss();
    }

    /**
     * 跑马灯显示
     */
    private void setNotifyPaomadeng() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("pmd")
                .build().execute(new CallBackAdapter<PmdResult>(PmdResult.class) {
            @Override
            protected void onErrorAfterToast(int code, String msg, String sdkMsg) {
                // On error the notify row becomes invisible but keeps its layout space.
                buer_ll_notify.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void onNext(PmdResult pmdResult) {

                mFrameAnim.start();

                // The text is shown only for a non-empty title; otherwise just the text view is
                // hidden and the row keeps its current visibility.
                if (pmdResult.getInfo() != null && !TextUtils.isEmpty(pmdResult.getInfo().getTitle())) {
                    buer_ll_notify.setVisibility(View.VISIBLE);
                    buer_tv_notify_paomadeng.setText(pmdResult.getInfo().getTitle());
                } else {
                    buer_tv_notify_paomadeng.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    /**
     * 显示二维码
     *
     * @param type
     * @param url
     */
    private void showQrImg(String type, String url) {
        // wx_qrcode and htm_qrcode both prompt a WX scan and ym_qrcode a ZFB scan; any other type
        // shows no toast.
        if (type.equals(PAYTYPE_WX_QR) || type.equals(PAYTYPE_TX_QR)) {
            ToastUtils.toastShow(mContext, "请使用微信扫码支付");
        } else if (type.equals(PAYTYPE_ZFB_QR)) {
            ToastUtils.toastShow(mContext, "请使用支付宝扫码支付");
        }

        // Role, notify and channel-selection sections are hidden so the QR view replaces the order
        // summary.
        buer_ll_roleinfo.setVisibility(View.GONE);
        buer_ll_notify.setVisibility(View.GONE);
        buer_ll_pay_select.setVisibility(View.GONE);
        buer_ll_pay_select_content.setVisibility(View.GONE);
        buer_ll_saoma.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().loadImage(url, buer_iv_saoma, true);
    }


    private void toPay(final String op) {
        Log.e("BeSdk PAY : " + op);

        // oiM sends the price cast to int, so a price of 6.5 goes out as "6".
        HttpUtils.getInstance().postPay_URL()
                .addParams("op", op)
                .addParams("oiM", "" + (int) mPayParams.getPrice())
                .addParams("uri", BeSdk.getInstance().getUser().getUserID())
                .addParams("oi", mPayParams.getOrderID())
                .addParams("server_id", mPayParams.getServerId())
                .addParams("urN", BeSdk.getInstance().getUser().getUsername())
                .isShowprogressDia(mContext, false)
                .build().execute(new CallBackAdapter<PayParamsResult>(PayParamsResult.class) {
            @Override
            protected void onErrorAfterToast(int code, String msg, String sdkMsg) {
                // The server message is shown to the user and reported as code 11 with the same
                // text.
                ToastUtils.toastShow(mContext, msg);
                payFailDeal(msg);
            }

            @Override
            protected void onNext(PayParamsResult payParamsResult) {
                // Nothing happens if the fragment is no longer attached, because the activity is
                // needed for the app check and startActivityForResult.
                if (getActivity() != null) {
                    // An empty op, from an empty pay_do or pay_do_code, only shows a toast; no
                    // order is saved and the dialog stays open.
                    if (TextUtils.isEmpty(op)) ToastUtils.toastShow(mContext, "获取支付类型失败，请重试");
                    else {
                        // Web ops open WebReActivity with request code 123, and its return arrives
                        // in onActivityResult.
                        if (op.equals(PayType_WEB_WX) || op.equals(PayType_WEB_ZFB)) {//WEB
                            Intent payActivityIntent = new Intent(mContext, WebReActivity.class);
                            payActivityIntent.putExtra("pay_url", payParamsResult.getInfo().getMll());
                            payActivityIntent.putExtra("now", "" + payParamsResult.getInfo().getNow());
                            payActivityIntent.putExtra("sU", payParamsResult.getInfo().getsU());
                            startActivityForResult(payActivityIntent, 123);

                        } else if (op.equals(PAYTYPE_TX_QR) || op.equals(PAYTYPE_ZFB_QR) || op.equals(PAYTYPE_WX_QR)) {//扫码支付
                            String mMll = payParamsResult.getInfo().getMll();
                            // The mll content is URL-encoded into the QR generator URL, so content
                            // "a b" becomes content=a%20b.
                            String qrPath = BaseService.COMMON_DOMAIN_IMAGE + "/qr/generate?content=" + Uri.encode(mMll);
                            showQrImg(op, qrPath);
                        } else if (op.equals(PayType_WX_WFT) || op.equals(PayType_WX_XZZF) || op.equals(PayType_WX_ZFT)) {//WX APP支付
                            // 微信APP支付不在此处理
                        } else if (op.equals(PayType_ZFB_OFFICAL)) {//ALI APP支付对接官方
                            //支付宝支付
                            String order = payParamsResult.getInfo().getMll();
                            Log.e("order : " + order);
                            // The returned order string goes to PayControl.alipay together with
                            // the order id.
                            payControl.alipay(mPayParams.getOrderID(), order);

                        } else if (op.equals(PAYTYPE_APP_XCX)) {//小程序支付
                        } else {
                            // Any op not matched above is handled exactly like a web op.
                            Intent payActivityIntent = new Intent(mContext, WebReActivity.class);
                            payActivityIntent.putExtra("pay_url", payParamsResult.getInfo().getMll());
                            payActivityIntent.putExtra("now", "" + payParamsResult.getInfo().getNow());
                            payActivityIntent.putExtra("sU", payParamsResult.getInfo().getsU());
                            startActivityForResult(payActivityIntent, 123);

                        }

                        // Every branch with a non-empty op, including the empty WX-app and w_xcx
                        // branches, saves the order JSON with its channel; getOrderResult removes
                        // it again on success.
                        Map<String, Object> params = new HashMap<>();
                        params.put("paymentChannel", BaseInfo.PayType);
                        ConnectSDK.getInstance().getBeWorker().saveOrder(mPayParams.toJson(params));
                    }
                }
            }
        });

    }

    /**
     * Builds {order_id:<id>} by string concatenation and lets JSONObject parse it; if parsing
     * fails the result is null, which callers pass on to the log report.
     */
    public JSONObject addAdditional_parameters(String orderID) {
        JSONObject additional_parameters = null;
        try {
            additional_parameters = new JSONObject("{order_id:" + orderID + "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return additional_parameters;
    }

    @Override
    public void dismiss() {
        // dismissAllowingStateLoss avoids an exception when closing from a network callback after
        // the activity has saved state; the showing flag is cleared afterwards.
        super.dismissAllowingStateLoss();
        Constants.TWPAYDIALOGSHOWING = false;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_pay";
    }

    @Override
    public void initView(View rootView) {
        // ISPAYCALLBACK is reset every time the view is built.
        Constants.ISPAYCALLBACK = false;
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = false;
                switch (keyCode) {
                    // Back reports code 33 "pay cancel" like the close icon, and the key is
                    // consumed.
                    case KeyEvent.KEYCODE_BACK: {
                        Log.i("onkeydown");
                        BeSdk.getInstance().onPayResult(33, "pay cancel", mPayParams);
                        consumed = true;
                        dismiss();
                    }
                    break;
                    // Menu is consumed with no action.
                    case KeyEvent.KEYCODE_MENU: {
                        consumed = true;
                    }
                    break;
                }


                return consumed;
            }
        });
        // Enables delivery of PayResultEvent to onEventMainThread; onDestroyView unregisters, so
        // registration follows the view's lifecycle.
        EventBus.getDefault().register(this);
        // An outside tap cannot close the dialog, so it cannot close that way without a result
        // being reported.
        getDialog().setCanceledOnTouchOutside(false);
        initData();
        //初始化view
        buer_ll_notify = rootView.findViewById(RUtils.addRInfo("id", "buer_ll_notify"));
        ((TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"))).setText("确认订单");

        buer_tv_notify_paomadeng = rootView.findViewById(RUtils.addRInfo("id", "buer_tv_notify"));
        buer_ll_saoma = rootView.findViewById(RUtils.addRInfo("id", "buer_ll_saoma"));
        buer_ll_pay_select = rootView.findViewById(RUtils.addRInfo("id", "buer_ll_pay_select"));
        buer_ll_pay_select_content = rootView.findViewById(RUtils.addRInfo("id", "buer_ll_pay_select_content"));
        buer_tv_saoma = rootView.findViewById(RUtils.addRInfo("id", "buer_tv_saoma"));
        buer_iv_pay_notify = rootView.findViewById(RUtils.addRInfo("id", "buer_iv_pay_notify"));
        buer_iv_saoma = rootView.findViewById(RUtils.addRInfo("id", "buer_iv_saoma"));

        // The drawable is looked up by name through RUtils; it starts animating only in
        // setNotifyPaomadeng's success path.
        mFrameAnim = (AnimationDrawable) getResources().getDrawable(RUtils.addRInfo("drawable", "buer_pay_notify_anim"));
        buer_iv_pay_notify.setImageDrawable(mFrameAnim);

        // The pmd request is sent only for a user with both a username and a session id.
        if (BeSdk.getInstance().getUser() != null && !TextUtils.isEmpty(BeSdk.getInstance().getUser().getUsername()) && !TextUtils.isEmpty(BeSdk.getInstance().getUser().getSessionId())) {
            setNotifyPaomadeng();
        }
        buer_iv_close_dia = rootView.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        buer_iv_close_dia.setOnClickListener(this);


        buer_ll_roleinfo = rootView.findViewById(RUtils.addRInfo("id", "buer_ll_roleinfo"));
        buer_ll_price = rootView.findViewById(RUtils.addRInfo("id", "buer_ll_price"));

        buer_tv_service_name = rootView.findViewById(RUtils.addRInfo("id", "buer_tv_service_name"));
        buer_tv_service_name.setOnClickListener(this);
        buer_tv_game_name = rootView.findViewById(RUtils.addRInfo("id", "buer_tv_game_name"));
        buer_tv_price = rootView.findViewById(RUtils.addRInfo("id", "buer_tv_price"));
        buer_tv_game_hint = rootView.findViewById(RUtils.addRInfo("id", "buer_tv_game_hint"));
        buer_tv_price_discount = rootView.findViewById(RUtils.addRInfo("id", "buer_tv_price_discount"));

        buer_ll_wxpay = rootView.findViewById(RUtils.addRInfo("id", "buer_ll_wxpay"));
        buer_ll_wxpay.setOnClickListener(this);
        buer_ll_zfbpay = rootView.findViewById(RUtils.addRInfo("id", "buer_ll_zfbpay"));
        buer_ll_zfbpay.setOnClickListener(this);

        //初始化数据
        mPayParams = ConnectSDK.getInstance().getPayParams();
        // This plain price text is replaced below by after_discount_money when the discount bean
        // has has_discount equal to 1.
        buer_tv_price.setText("金额：" + mPayParams.getPrice() + "元");
        buer_tv_service_name.setText("【" + mPayParams.getServerName() + "】- ");
        buer_tv_game_hint.setText(mPayParams.getProductDesc());
        buer_tv_game_name.setText(mPayParams.getRoleName());
        LogReportUtils.getDefault().getOrderReport(mPayParams);

        // The null check allows a layout that has no discount view.
        if (null != buer_tv_price_discount) {
            PayOrderResult.DiscountBean bean = (PayOrderResult.DiscountBean) getArguments().get(PAYORDERRESULT);
            if (null != bean && bean.getHas_discount() == 1) {
                buer_tv_price_discount.setVisibility(View.VISIBLE);
                buer_tv_price_discount.setText(bean.getDiscount_label());
                buer_tv_price.setText(bean.getAfter_discount_money());
            } else {
                buer_tv_price_discount.setVisibility(View.GONE);
            }
        }
        onInflateFinishReport(rootView, true, addAdditional_parameters(mPayParams.getOrderID()), "12");

        // PayControl is created with the host activity for the official ZFB branch in toPay.
        payControl = new PayControl(getActivity());

        mPlatform = getArguments().getString("PLATFORM");
        // "2" leaves only the WX row, "3" only the ZFB row, and any other value, including null,
        // shows both.
        if ("2".equals(mPlatform)) {
            buer_ll_zfbpay.setVisibility(View.GONE);
        } else if ("3".equals(mPlatform)) {
            buer_ll_wxpay.setVisibility(View.GONE);
        } else {
            buer_ll_wxpay.setVisibility(View.VISIBLE);
            buer_ll_zfbpay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult");
        // A query runs only while ISWEBPAY is set; getOrderResult clears it, so one web return
        // triggers at most one query.
        if (Constants.ISWEBPAY) {
            getOrderResult(true);
        }
    }

    @Override
    public void onClick(View v) {
        Constants.TWPAYDIALOGSHOWING = true;
        if (v == buer_iv_close_dia) {//关闭Dialog
            BeSdk.getInstance().onPayResult(33, "pay cancel", mPayParams);
            dismiss();
        } else {
            // The channel is stored globally in BaseInfo.PayType, which getPayType, toPay and
            // getOrderResult read; a tap on the service name sets neither channel, so the previous
            // value is used.
            if (v == buer_ll_wxpay) {
                BaseInfo.PayType = PayChannel_WX;
            }
            if (v == buer_ll_zfbpay) {
                BaseInfo.PayType = PayChannel_ZFB;
            }
            LogReportUtils.getDefault().onReportRightNow("13", addAdditional_parameters(mPayParams.getOrderID()));
            getPayType();

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still open, such as the one getOrderResult shows.
        LoadingDialog.cancelDialogForLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        Constants.TWPAYDIALOGSHOWING = false;
    }

    public void onEventMainThread(PayResultEvent res) {
        Log.i("onEventMainThread - PayResultEvent=" + res.getPayCode());
        // Code 11 is treated as pending and starts an order query with progress; any other code
        // goes to the game unchanged and the dialog closes.
        if (res.getPayCode() == 11) {
            // 支付结果待确认，重新查询订单
            getOrderResult(true);
        } else {
            BeSdk.getInstance().onPayResult(res.getPayCode(), res.getMsg(), mPayParams);
            dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
