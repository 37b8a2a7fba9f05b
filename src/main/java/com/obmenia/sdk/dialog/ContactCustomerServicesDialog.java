/*
 * Shows the customer-service contact options: a phone dial, a QQ chat link, a QQ group link and an
 * online chat page. initView binds the views and then calls initData, which posts the "kf"
 * request. Its result is stored in getGameCssBean and passed to initGetGameCss, which fades out
 * and disables each option whose value is empty or "0". Click handlers read only getGameCssBean,
 * so a tap before the response arrives shows "数据异常". The online-chat red dot follows the
 * "isRedPoint" argument and is cleared, with a RedDotEvent(false) posted, when the chat page is
 * opened.
 */
package com.obmenia.sdk.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.demo.eventbus.RedDotEvent;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.animation.AbsAnimatorListener;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.KfResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import de.greenrobot.event.EventBus;

import java.util.List;

public class ContactCustomerServicesDialog extends BaseDialogFragment implements View.OnClickListener {
	private TextView buer_tv_add_qq_group,buer_tv_add_qq, buer_tv_call_phone, buer_tvcontact_online;
	// 标题栏
	private ImageView buer_iv_close_dia, buer_iv_contact_online_reddot;
	private RelativeLayout buer_rl_contact_online;
	/**
	 * Stays null until the "kf" response arrives, which is why every click path checks it and its
	 * info first.
	 */
	private KfResult getGameCssBean;
	
	@Override
	public String getLayoutId() {
		return "buer_dialog_contact_customer";
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initView(View view) {
		TextView tv_top_title = view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
		tv_top_title.setText("联系客服");
		buer_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
		buer_iv_close_dia.setOnClickListener(this);
		buer_tv_call_phone = view.findViewById(RUtils.addRInfo("id", "buer_tv_call_phone"));
		buer_tv_call_phone.setOnClickListener(this);
		buer_tv_add_qq = view.findViewById(RUtils.addRInfo("id", "buer_tv_add_qq"));
		buer_tv_add_qq.setOnClickListener(this);
		buer_rl_contact_online = view.findViewById(RUtils.addRInfo("id", "buer_rl_contact_online"));
		buer_rl_contact_online.setOnClickListener(this);
		buer_iv_contact_online_reddot = view.findViewById(RUtils.addRInfo("id", "buer_iv_contact_online_reddot"));
		buer_tv_add_qq_group = view.findViewById(RUtils.addRInfo("id", "buer_tv_add_qq_group"));
		buer_tv_add_qq_group.setOnClickListener(this);
		
		// initData runs after all views are bound because its callback changes their visibility
		// and enabled state.
		onInflateFinishReport(view, "540");
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v == buer_tv_call_phone) {
			LogReportUtils.getDefault().onReportInterval("550");
			try {
				// Opens the dialer with the number filled in rather than placing the call. The
				// dial action's string is written out literally.
				if( getGameCssBean != null && getGameCssBean.getInfo() != null && !TextUtils.isEmpty(getGameCssBean.getInfo().getKft())){
					Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + getGameCssBean.getInfo().getKft()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					// 有能处理该Intent的Activity时才上报
					List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_ALL);
					if (list != null && list.size() > 0) {
						LogReportUtils.getDefault().onReportInterval("560");
					}
				}else{
					ToastUtils.toastShow(mContext, "数据异常");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Intent.ACTION_DIAL:  " + e.getMessage().toString());
				ToastUtils.toastShow(mContext,"该设备暂不支持电话功能");
			}
		} else if (v == buer_tv_add_qq) {
			LogReportUtils.getDefault().onReportInterval("570");
			try {
				// This tap needs getKfq_url, while initGetGameCss decides the button's visibility
				// from getKfq. The two values are checked separately.
				if( getGameCssBean != null && getGameCssBean.getInfo() != null && !TextUtils.isEmpty(getGameCssBean.getInfo().getKfq_url())){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getGameCssBean.getInfo().getKfq_url()));
					startActivity(intent);
					List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
					if (list != null && list.size() > 0) {
						LogReportUtils.getDefault().onReportInterval("580");
					}
				}else{
					ToastUtils.toastShow(mContext, "数据异常");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.toastShow(mContext, "未安装手Q或安装的版本不支持");
			}
		} else if (v == buer_rl_contact_online) {
			LogReportUtils.getDefault().onReportInterval("610");
			// The red dot is hidden and RedDotEvent(false) is posted before the web page opens, so
			// other listeners clear their dots as soon as the user enters the chat. The extra
			// "action" code travels with the URL to CommonWebActivity.
			if( getGameCssBean != null && getGameCssBean.getInfo() != null && !TextUtils.isEmpty(getGameCssBean.getInfo().getContactURL())){
				buer_iv_contact_online_reddot.setVisibility(View.GONE);
				EventBus.getDefault().post(new RedDotEvent(false));
				mContext.startActivity(new Intent(mContext, CommonWebActivity.class)
				.putExtra("url",getGameCssBean.getInfo().getContactURL())
				.putExtra("action", "620"));
			}else{
				ToastUtils.toastShow(mContext, "数据异常");
			}
		}else if (v==buer_tv_add_qq_group) {
			LogReportUtils.getDefault().onReportInterval("590");
			initQqGroup();
		}else if (v == buer_iv_close_dia) {
			dismiss();
		}
	}

	
	/**
	 * Both the success path and the error path call LoadingDialog.cancelDialogForLoading, so the
	 * progress dialog opened by isShowprogressDia is closed whatever the outcome.
	 */
	private void initData() {
		HttpUtils.getInstance().postBASE_URL()
		.addDo("kf")
		.isShowprogressDia(mContext, true, "正在请求数据")
		.build()
		.execute(new CallBackAdapter<KfResult>(KfResult.class) {
			@Override
			protected void onNext(KfResult data) {
				LoadingDialog.cancelDialogForLoading();
				initGetGameCss(data);
			}
			@Override
			protected void onErrorAfterToast(int error, String errorMessage, String describe) {
				LoadingDialog.cancelDialogForLoading();
			}
		});
	}

	/**
	 * Each of the four blocks follows the same rule. An empty value or "0" means the option is
	 * unavailable: the view is disabled at once, so it cannot be tapped while it fades, its alpha
	 * runs from 1 to 0 over 300 ms, and it is set to GONE when the animation ends. Any other value
	 * makes the view VISIBLE.
	 */
	private void initGetGameCss(KfResult getGameCssBean) {
		this.getGameCssBean = getGameCssBean;
		//直接把qq群号保存下来
		if (TextUtils.isEmpty(getGameCssBean.getInfo().getPyq_url()) || getGameCssBean.getInfo().getPyq_url().equals("0")) {
			buer_tv_add_qq_group.setEnabled(false);
			final ObjectAnimator animator = ObjectAnimator.ofFloat(buer_tv_add_qq_group, "alpha", 1, 0).setDuration(300);
			animator.addListener(new AbsAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					buer_tv_add_qq_group.setVisibility(View.GONE);
					// The listener removes itself once it has run, so the animator keeps no
					// reference to it.
					animator.removeListener(this);
				}
			});
			animator.start();
		}else {
			// The group link is saved under "QQ_GROUP" in the application-wide preferences only
			// when it is usable. An unusable value leaves any earlier saved link in place.
			SPUtils.put(BeSdk.getInstance().getApplication(), "QQ_GROUP", getGameCssBean.getInfo().getPyq_url());
			buer_tv_add_qq_group.setVisibility(View.VISIBLE);
		}
		
		if (TextUtils.isEmpty(getGameCssBean.getInfo().getKfq()) || getGameCssBean.getInfo().getKfq().equals("0")) {
			buer_tv_add_qq.setEnabled(false);
			ObjectAnimator.ofFloat(buer_tv_add_qq, "alpha", 1,0).setDuration(300).start();
			final ObjectAnimator animator = ObjectAnimator.ofFloat(buer_tv_add_qq, "alpha", 1,0).setDuration(300);
			animator.addListener(new AbsAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					buer_tv_add_qq.setVisibility(View.GONE);
					animator.removeListener(this);
				}
			});
			animator.start();
		} else {
			buer_tv_add_qq.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(getGameCssBean.getInfo().getKft())|| getGameCssBean.getInfo().getKft().equals("0")) {
			buer_tv_call_phone.setEnabled(false);
			final ObjectAnimator animator = ObjectAnimator.ofFloat(buer_tv_call_phone, "alpha", 1,0).setDuration(300);
			animator.addListener(new AbsAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					buer_tv_call_phone.setVisibility(View.GONE);
					animator.removeListener(this);
				}
			});
			animator.start();
		} else {
			buer_tv_call_phone.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(getGameCssBean.getInfo().getContactURL()) || getGameCssBean.getInfo().getContactURL().equals("0")) {
			buer_rl_contact_online.setEnabled(false);
			final ObjectAnimator animator = ObjectAnimator.ofFloat(buer_rl_contact_online, "alpha", 1,0).setDuration(300);
			animator.addListener(new AbsAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					buer_rl_contact_online.setVisibility(View.GONE);
					animator.removeListener(this);
				}
			});
			animator.start();
			// The red dot is hidden only when the argument exists and "isRedPoint" is false. With
			// null arguments, the dot keeps its layout visibility in both branches.
			Bundle arguments = getArguments();
			if (arguments!=null&&!arguments.getBoolean("isRedPoint")) {
				buer_iv_contact_online_reddot.setVisibility(View.GONE);
			}
		} else {
			buer_rl_contact_online.setVisibility(View.VISIBLE);
			Bundle arguments = getArguments();
			// When online chat is available, the dot is shown only for an explicit "isRedPoint" of
			// true. Otherwise it is left as it was.
			if (arguments!=null && arguments.getBoolean("isRedPoint")) {
				buer_iv_contact_online_reddot.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only the bean and its info are checked here, not the link itself. The button is already
	 * disabled when the link is empty or "0".
	 */
	private void initQqGroup() {
		if( getGameCssBean != null && getGameCssBean.getInfo() != null ){
			Intent intent = new Intent();
			intent.setData(Uri.parse(getGameCssBean.getInfo().getPyq_url()));
			// Any exception from starting the link, such as no app to open it, is turned into the
			// missing-app toast.
			try {
				startActivity(intent);
			} catch (Exception e) {
				ToastUtils.toastShow(mContext, "未安装手Q或安装的版本不支持");
			}
		}else{
			ToastUtils.toastShow(mContext, "数据异常");
		}
	}
}
