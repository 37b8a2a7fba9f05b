/*
 * Shows the gift packs returned by the gamecode endpoint and lets the user claim one. Each row's
 * button state comes from its item: claimed, none left, or claimable. Pressing the button posts
 * get_gamecode with the item's id, then reloads the list without a progress dialog, posts the item
 * on the EventBus and shows the returned code in GetGiftCodeDialog. Tapping a row opens
 * GiftContentDialog for that item. mContext is the Activity from onAttach and is cast back to
 * Activity for the progress dialogs, so requests depend on the fragment being attached.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GiftCodeJBean;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.model.GiftFragmentJBean;
import com.obmenia.sdk.model.LoginIntConfig;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import de.greenrobot.event.EventBus;

/**
 * 礼包码界面
 */
public class GiftBagFragment extends Fragment {
	/**
	 * Inflated once and reused, so the same view tree is returned on later onCreateView calls.
	 */
	private View mConvertView;
	private Context mContext;
	private ListView buer_lv_gift_bag;
	private CommonAdapter<GiftDatas> commonAdapter;

	/**
	 * Runs on every onCreateView, so each call builds a new adapter and sends a fresh gamecode
	 * request.
	 */
	private void initView() {
		buer_lv_gift_bag =  mConvertView.findViewById(RUtils.addRInfo("id", "buer_lv_gift_bag"));
		if (buer_lv_gift_bag != null) {
			buer_lv_gift_bag.setVerticalFadingEdgeEnabled(false);
			buer_lv_gift_bag.setHorizontalFadingEdgeEnabled(false);
		}

		commonAdapter = new CommonAdapter<GiftDatas>(mContext, RUtils.addRInfo("layout", "buer_item_gift_bag")) {
			@Override
			public void convert(ViewHolder holder, final GiftDatas t, int position, View convertView) {
				holder.setText(RUtils.addRInfo("id", "buer_tv_gift_name"), t.getName());
				holder.setText(RUtils.addRInfo("id", "buer_main_text_content"), t.getContent());
				holder.setText(RUtils.addRInfo("id", "buer_tv_gift_deadline"), "截止日期:" + t.getE_date());
				// had takes precedence, so a claimed pack shows as claimed even when total is 0.
				// Only when had is not 1 does a total of 0 disable the button as all gone; for
				// example had 0 and total 0 gives "已领完", while had 0 and total 5 leaves the button
				// enabled.
				if (t.getHad() == 1) {
					holder.setText(RUtils.addRInfo("id", "buer_btn_getgift"), "已领取");
					holder.setEnable(RUtils.addRInfo("id", "buer_btn_getgift"), false);
				} else {
					if (t.getTotal() == 0) {
						holder.setText(RUtils.addRInfo("id", "buer_btn_getgift"), "已领完");
						holder.setEnable(RUtils.addRInfo("id", "buer_btn_getgift"), false);
					} else {
						holder.setText(RUtils.addRInfo("id", "buer_btn_getgift"), "领取");
						holder.setEnable(RUtils.addRInfo("id", "buer_btn_getgift"), true);
					}

				}
				// The listener is set again on every bind because rows are recycled and t must be
				// the item for this position.
				holder.setOnClickListener(RUtils.addRInfo("id", "buer_btn_getgift"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//埋点：点击桌上礼包主界面--> 点击领取
						LogReportUtils.getDefault().onReportInterval("430");
						getGiftCode(t);
					}
				});

			}
		};
		buer_lv_gift_bag.setAdapter(commonAdapter);
		buer_lv_gift_bag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//埋点:点击桌上礼包主界面--> 点击礼包-->详情
				LogReportUtils.getDefault().onReportInterval("420");
				// The item is taken from the adapter at the tapped position.
				GiftDatas giftDatas = (GiftDatas) parent.getAdapter().getItem(position);
				GiftContentDialog dialog = new GiftContentDialog(giftDatas);
				dialog.show(getFragmentManager(), "giftContentDialog");
			}
		});
		initData(true);
	}

	/**
	 * isShowProgress is true for the first load and false for the refresh after a claim, so the
	 * refresh runs without the loading dialog.
	 */
	private void initData(boolean isShowProgress) {

		Activity context = (Activity) mContext;

		HttpUtils.getInstance().postBASE_URL().addDo("gamecode").
				isShowprogressDia(context, isShowProgress, "正在加载...").build().execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
			@Override
			protected void onError(int code, String msg, String requestId) {
				super.onError(code, msg, requestId);
				ToastUtils.toastLongShow(mContext, msg);
			}

			@Override
			protected void onNext(GiftFragmentJBean giftJsonResult) {
				// Replaces the adapter's whole data set with the response list.
				commonAdapter.setDatas(giftJsonResult.getData());
			}
		});
	}

	/**
	 * 请求登录初始化配置
	 */
	private void setFloatViewRedPoint() {
		HttpUtils.getInstance().postBASE_URL().addDo("loginInitConfig")
				.addParams("uname", BeSdk.getInstance().getUser().getUsername()).build().execute(new CallBackAdapter<LoginIntConfig>(LoginIntConfig.class) {
			@Override
			protected void onNext(LoginIntConfig loginIntConfig) {

			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the Activity as the context; the Activity casts in initData and getGiftCode depend
		// on this.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mConvertView == null) {
			// Inflated without a parent, so the root's layout params are not taken from the
			// container.
			mConvertView = inflater.inflate(RUtils.addRInfo("layout", "buer_fragment_gift_bag"), null);
		}
		initView();
		return mConvertView;
	}


	private void getGiftCode(final GiftDatas t) {
		HttpUtils.getInstance().postBASE_URL().addDo("get_gamecode").
				addParams("giftbag_id", "" + t.getHd())
				.isShowprogressDia((Activity) mContext, true, "正在加载...").build().execute(new CallBackAdapter<GiftCodeJBean>(GiftCodeJBean.class) {
			@Override
			protected void onError(int code, String msg, String requestId) {
				super.onError(code, msg, requestId);
				ToastUtils.toastShow(mContext, msg);
			}

			@Override
			protected void onNext(GiftCodeJBean getGiftCodeResult) {
				// Reloads the list after a claim so the row shows the server's updated state.
				initData(false);

				Log.i("giftDatas", getGiftCodeResult.getInfo().getCode());
				// Posts the claimed GiftDatas itself as the event object for EventBus subscribers.
				EventBus.getDefault().post(t);
				// Once the user has left the gift bags there is no fragment manager to show the code in.
				if (getFragmentManager() != null) {
					GetGiftCodeDialog dialog = new GetGiftCodeDialog(getGiftCodeResult.getInfo().getCode());
					dialog.show(getFragmentManager(), "getGiftCodeDialog");
				}
			}
		});
	}

}
