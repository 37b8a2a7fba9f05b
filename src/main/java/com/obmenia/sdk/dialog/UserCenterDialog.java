/*
 * Shows the user-center menu as a panel anchored bottom-left, with rows for account, customer
 * service, gift bag, agreement, log out and account deletion; each row opens another dialog or
 * makes an SDK call. It registers with EventBus in initView and unregisters in onDestroyView, so
 * events in between can close it or clear the red dot on the customer-service row. show hides the
 * floating view, and onDismiss brings it back unless a logout path set isLogOut. The red-dot state
 * arrives through the isRedPoint argument and is passed on to ContactCustomerServicesDialog.
 */
package com.obmenia.sdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.demo.eventbus.AccountChangeEvent;
import com.obmenia.demo.eventbus.AccountUpgradeEvent;
import com.obmenia.demo.eventbus.RedDotEvent;
import com.obmenia.demo.eventbus.RedDotInFloatViewEvent;
import com.obmenia.demo.eventbus.RedPointShowEvent;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.dialog.callback.LogOutListern;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.NoticeBean;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.widget.TitleView;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

public class UserCenterDialog extends BaseDialogFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private TitleView buer_user_center_banner_tv;
	private TextView buer_user_center_account;
	private ListView buer_user_center_lv;
	private ArrayList<String> datas;
	/**
	 * Row order matters: onItemClick and convert both branch on the position index, so reordering
	 * this array changes which action and icon each label gets.
	 */
	private String[] datasArrays= new String[]{"账号","客服","礼包","用户协议及隐私政策","退出","注销账号"};
	private CommonAdapter<String> adapter;
	/**
	 * Set only by the two logout paths, before they call dismiss, so onDismiss skips restoring the
	 * floating view.
	 */
	private boolean isLogOut = false;
	
	/**
	 * Whether the customer-service row shows a red dot. It is read from arguments and cleared by
	 * RedDotEvent.
	 */
	boolean isRedPoint = false;
	
	@Override
	public String getLayoutId() {
		return "buer_dialog_user_center_n";
	}

	@Override
	public void initView(View v) {
		// Pairs with unregister in onDestroyView; the onEvent methods below only receive events
		// between those two calls.
		EventBus.getDefault().register(this);
		buer_user_center_banner_tv = v.findViewById(RUtils.addRInfo("id", "buer_user_center_banner_tv"));
		buer_user_center_banner_tv.setText("账号");
		buer_user_center_account = v.findViewById(RUtils.addRInfo("id", "buer_user_center_account"));
		
		// The account label keeps its layout default when no user is signed in.
		if (BeSdk.getInstance().getUser() != null) {
			buer_user_center_account.setText(BeSdk.getInstance().getUser().getUsername());
		}
		datas = new ArrayList<>(Arrays.asList(datasArrays));
		buer_user_center_lv = v.findViewById(RUtils.addRInfo("id", "buer_user_center_lv"));
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			isRedPoint = bundle.getBoolean("isRedPoint");
		}
		adapter = new CommonAdapter<String>(mContext, RUtils.addRInfo("layout", "buer_item_account")) {
			@Override
			public void convert(ViewHolder holder, String data, int pos, View itemView) {
				holder.setText(RUtils.addRInfo("id", "buer_account_tv"), data);
				if(pos == 0) holder.setImageResource(RUtils.addRInfo("id", "buer_account_iv"), RUtils.addRInfo("drawable", "buer_account_account"));
				if(pos == 1){
					holder.setImageResource(RUtils.addRInfo("id", "buer_account_iv"), RUtils.addRInfo("drawable", "buer_account_service"));
					if (isRedPoint) {
						holder.setVisible(RUtils.addRInfo("id", "buer_account_reddot_iv"), true);
					} else {
						holder.setVisible(RUtils.addRInfo("id", "buer_account_reddot_iv"), false);
					}
				}
				if(pos == 2) holder.setImageResource(RUtils.addRInfo("id", "buer_account_iv"), RUtils.addRInfo("drawable", "buer_account_gift"));
				if(pos == 3) holder.setImageResource(RUtils.addRInfo("id", "buer_account_iv"), RUtils.addRInfo("drawable", "buer_account_account"));
				if(pos == 4) holder.setImageResource(RUtils.addRInfo("id", "buer_account_iv"), RUtils.addRInfo("drawable", "buer_account_logout"));
			}
		};
		adapter.setDatas(datas);
		buer_user_center_lv.setAdapter(adapter);
		buer_user_center_lv.setDivider(null);
		// Removes the default divider drawable and keeps a 16 px gap between rows.
		buer_user_center_lv.setDividerHeight(16);
		buer_user_center_lv.setOnItemClickListener(this);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getDialog() != null && getDialog().getWindow() != null) {
			// Sets the window's animation to the FragmentDialogAnimation style. This is done here
			// because the dialog and its window exist by this point.
			getDialog().getWindow().getAttributes().windowAnimations = RUtils.addRInfo(mContext,"style","FragmentDialogAnimation");;
		}
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// When no red dot is pending on exit, tells the floating view to clear its own dot as
		// well.
		if (!isRedPoint) {
			EventBus.getDefault().post(new RedDotInFloatViewEvent(false));
		}
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Pairs with show, which hides the floating view; after a logout the floating view stays
		// hidden.
		if (!isLogOut) {
			FloatView.getInstance().onResume();
		}
	}
	
	/**
	 * In this EventBus, onEvent handlers run on the posting thread, while onEventMainThread
	 * handlers are delivered on the main thread.
	 */
	public void onEvent(AccountUpgradeEvent event) {
		dismiss();
	}

	public void onEvent(RedPointShowEvent event) {
		// Only a read value of "0" triggers the request; any other value is ignored.
		if (event.getRead().equals("0")) {
			initRedPoint();
		}
	}
	
	public void onEventMainThread(AccountChangeEvent event) {
		dismiss();
	}
	
	/**
	 * Clears the flag and redraws the rows so that row 1 hides its dot.
	 */
	public void onEventMainThread(RedDotEvent event) {
		isRedPoint = false;
		adapter.notifyDataSetChanged();
	}
	
	private void initRedPoint() {
		// Requests notices of type 0 and only logs the unread count; the result does not change
		// the menu.
		HttpUtils.getInstance().postBASE_URL().addDo("get_gg").addParams("type", "0")
		.build()
		.execute(new CallBackAdapter<NoticeBean>(NoticeBean.class) {
			@Override
			protected void onNext(NoticeBean data) {
				Log.e("未读消息数量:" + data.getNums());
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each branch reports an interval code before opening its target, except rows 3 and 5,
		// which report nothing.
		if(position == 0){
			LogReportUtils.getDefault().onReportInterval("190");
			AccountDialog accountDialog = new AccountDialog();
			// When the account dialog logs out, this dialog closes too and keeps the floating view
			// hidden.
			accountDialog.setLogOutListern(new LogOutListern() {
				@Override
				public void logOut() {
					isLogOut = true;
					dismiss();
				}
			});
			accountDialog.show(getFragmentManager(), "accountDialog");
		}
		if(position == 1){
			LogReportUtils.getDefault().onReportInterval("530");
			ContactCustomerServicesDialog contactCustomerServicesDialog = new ContactCustomerServicesDialog();
			// Arguments stay null when there is no red dot, so the service dialog gets no
			// isRedPoint key. That dialog is shown through mContext's fragment manager.
			Bundle bundle = null;
			if (isRedPoint) {
				bundle = new Bundle();
				bundle.putBoolean("isRedPoint", true);
			}
			contactCustomerServicesDialog.setArguments(bundle);
			contactCustomerServicesDialog.show(mContext.getFragmentManager(), "contactCustomerServicesDialog");
		}
		if(position == 2){
			LogReportUtils.getDefault().onReportInterval("400");
			GiftBagDialog giftBagDialog = new GiftBagDialog();
			giftBagDialog.show(getFragmentManager(), "giftBagDialog");
		}
		if(position == 3){
			ConnectSDK.getInstance().showXY(mContext);
		}
		if(position == 4) {
			LogReportUtils.getDefault().onReportInterval("370");
			// Sends the unlogin action with a progress dialog. Only on success does it report
			// result code 8 to BeSdk, disable auto-login and set isLogOut before dismissing, so a
			// failed request leaves the menu open.
			HttpUtils.getInstance().postBASE_URL()
			.addDo("unlogin")
			.isShowprogressDia(mContext, true,"正在注销")
			.build()
			.execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
				@Override
				protected void onNext(LoginReturn data) {
					BeSdk.getInstance().onResult(8, "logout success");
					SPUtils.put(mContext, "isautologin",false);
					isLogOut = true;
					dismiss();
				}
			});
		}
		if (position == 5) {
			// Dismisses from the Runnable passed to destroyAccount. isLogOut is not set here, so
			// onDismiss restores the floating view.
			ConnectSDK.getInstance().destroyAccount(mContext, new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
		}
	}
	
	private void startWeb(String title,String url) {
		
		mContext.startActivity(new Intent(mContext,CommonWebActivity.class).putExtra("url", url));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sizes the window from the screen size. Landscape 1920x1080 gives 918x972, both values
		// taken from the height; portrait 1080x1920 gives 756x1824.
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (getDialog() != null && getDialog().getWindow() != null) {
			//获取dialog的window对象
			Window window = getDialog().getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			window.setAttributes(params);
			if (dm.widthPixels > dm.heightPixels) {
				getDialog().getWindow().setLayout((int)(dm.heightPixels * 0.85), (int)(dm.heightPixels * 0.9));
			} else {
				getDialog().getWindow().setLayout((int)(dm.widthPixels * 0.7), (int)(dm.heightPixels * 0.95));
			}
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		// Hides the floating view after the dialog's transaction is committed; onDismiss undoes
		// this.
		FloatView.getInstance().onDismiss();
	}
	
}
