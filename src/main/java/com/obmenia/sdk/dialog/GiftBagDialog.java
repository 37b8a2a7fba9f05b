/*
 * Hosts the gift dialog with two child fragments in one container: a gift list and a code-number
 * page, switched by a radio group. onCreate adds both fragments once under fixed tags with the
 * number page hidden, or finds them again by tag after re-creation. initView then checks the gift
 * radio button, and onCheckedChanged swaps the visible fragment with hide and show rather than
 * replacing it. Opening the dialog also reports inflation with code "410" and cancels notification
 * id 1 when BeWorker has flagged one.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmenia.connect.ConnectSDK;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.service.BeWorker;
import com.obmenia.sdk.utils.RUtils;

/**
 * 礼包码主页
 */
public class GiftBagDialog extends BaseDialogFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	private ImageView buer_iv_close_dia;
	private TextView buer_tv_top_title;
	private RadioGroup buer_rg_select_gift;
	private RadioButton buer_rb_select_gift,buer_rb_select_case_number;
	private FrameLayout buer_fl_gift_content;
	private GiftBagFragment giftBagFragment;
	private NumberCaseFrgment numberCaseFrgment;



	@Override
	public String getLayoutId() {
		return "buer_dialog_gift_bag";
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initView(View v) {
		buer_rg_select_gift = v.findViewById(RUtils.addRInfo("id", "buer_rg_select_gift"));
		// The listener is attached before the gift button is checked, so setChecked(true) fires
		// onCheckedChanged and shows giftBagFragment; this needs initFragment to have set both
		// fragment fields already.
		buer_rg_select_gift.setOnCheckedChangeListener(this);
		buer_rb_select_gift= v.findViewById(RUtils.addRInfo("id", "buer_rb_select_gift"));
		buer_rb_select_case_number= v.findViewById(RUtils.addRInfo("id", "buer_rb_select_case_number"));
		buer_rb_select_gift.setChecked(true);
		buer_iv_close_dia = v.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
		buer_iv_close_dia.setOnClickListener(this);
		buer_fl_gift_content = v.findViewById(RUtils.addRInfo("id", "buer_fl_gift_content"));


		buer_tv_top_title =  v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
		buer_tv_top_title.setText("礼包");
		if(!ConnectSDK.isOfficial()){
		}

		onInflateFinishReport(v, "410");
		if(BeWorker.notifyNotification){
			NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(1);
			// The flag is cleared after cancelling, so later openings skip the notification
			// manager call.
			BeWorker.notifyNotification=false;
		}
	}

	private void simulatedReport() {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both fragments stay added, so hide and show keep their views and loaded data instead of
		// rebuilding them on every switch.
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (checkedId == buer_rb_select_gift.getId()) {
			transaction.hide(numberCaseFrgment);
			transaction.show(giftBagFragment);
			transaction.commitAllowingStateLoss();
		} else if (checkedId == buer_rb_select_case_number.getId()) {
			//埋点:点击桌上礼包主界面--> 点击礼码
			LogReportUtils.getDefault().onReportInterval("440");
			transaction.show(numberCaseFrgment);
			transaction.hide(giftBagFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == buer_iv_close_dia) {
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragments are set up in onCreate so the fields exist before initView's setChecked
		// triggers onCheckedChanged.
		initFragment(savedInstanceState);
	}

	private void initFragment(Bundle savedInstanceState) {
		FragmentManager childFragmentManager = null;
		FragmentTransaction transaction = null;
		// Child fragment managers need API 17, so the manager and transaction are only fetched on
		// that level or above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			childFragmentManager = getChildFragmentManager();
			transaction = childFragmentManager.beginTransaction();
		}

		// After re-creation the framework has already restored the child fragments, and adding
		// them again would duplicate them. They are found by the same tags that were used when
		// adding.
		if (savedInstanceState != null) {
			// 从恢复的状态中找回已添加的 fragment
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				giftBagFragment = (GiftBagFragment) childFragmentManager.findFragmentByTag("giftBagFragment");
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				numberCaseFrgment = (NumberCaseFrgment) childFragmentManager.findFragmentByTag("numberCaseFrgment");
			}

		} else {
			giftBagFragment = new GiftBagFragment();
			numberCaseFrgment = new NumberCaseFrgment();
			// Both fragments share the container, and their visibility alone decides which one is
			// seen.
			transaction.add(RUtils.addRInfo("id", "buer_fl_gift_content"), numberCaseFrgment, "numberCaseFrgment");
			transaction.add(RUtils.addRInfo("id", "buer_fl_gift_content"), giftBagFragment, "giftBagFragment");

		}
		// Runs on both paths so the number page starts hidden even after a restore; the radio
		// check then shows the gift list.
		transaction.hide(numberCaseFrgment);

		transaction.commitAllowingStateLoss();
	}
}
