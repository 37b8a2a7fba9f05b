/*
 * Connects the Xiaomi game center SDK to the BeSdk flows through one lazily created instance. init
 * accepts the privacy agreement and reports success at once. login and pay start Xiaomi flows
 * whose listener callbacks map result codes onto a BeSdk login result or onto the pay success,
 * cancel and fail helpers. After a successful payment, getOrderResult queries the server about the
 * order 200 ms later and, when the server marks it successful, reports delivery back to Xiaomi.
 * exit hands control to Xiaomi's exit flow and kills the process on code 10001.
 */
package com.obmenia.third;

import android.os.Handler;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SDKParams;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.WebPayPayquery;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Tsdk extends SDKAdapter {

	private static Tsdk instance;

	public static Tsdk getInstance() {
		if (instance == null) {
			instance = new Tsdk();
		}
		return instance;
	}

	@Override
	public void getParams(SDKParams params) {
		super.getParams(params);
		Log.e("s get getParams");
		
	}

	@Override
	public void init() {
		super.init();
		Log.e("s init");
		Log.e("s init activity： " + activity);
        
        MiCommplatform.getInstance().onUserAgreed(activity);
        
        Log.e( "同意小米隐私协议");
        
		// Init success is reported right after onUserAgreed returns, without waiting for any
		// callback.
		initSucc();
	}

	@Override
	public void login() {
		super.login();
		
		Log.e("s login");
		MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
			
			@Override
			public void finishLoginProcess(int code, MiAccountInfo miAccountInfo)  {
				
				Log.i("xiaomi login code = "+ code);
				// Only code 0 reaches BeSdk; every other code is just logged, so a failed or
				// cancelled login produces no result callback here.
				if (code == 0){
					android.util.Log.i("buer", "xiaomi login success");
					android.util.Log.i("buer", "xiaomi uid = " + miAccountInfo.getUid());
					
					String uid = miAccountInfo.getUid();
					String session = miAccountInfo.getSessionId();

			        String result = getThirdLoginParam(uid, session);
			        
			        // Posted to the UI thread; onLoginResult receives the encoded login string
			        // before loginSucc records the logged-in state.
			        activity.runOnUiThread(new Runnable() {
			        	public void run() {
			            	BeSdk.getInstance().onLoginResult(activity, result, true);
							loginSucc();
			            } 
			        });
				}else if (code == -102){
					android.util.Log.e("buer", "xiaomi login fail");
				}else if (code == -12){
					// 取消登录
					android.util.Log.e("buer", "xiaomi login cancel");
				}else if(code == -18006){
					android.util.Log.e("buer", "xiaomi logining");
				}else {
					// 登录失败
					android.util.Log.e("buer", "xiaomi login fail");
				}
			}
		});
	}

	@Override
	public void logout() {
		super.logout();
		
		logoutSucc();
	}

	@Override
	public void pay(final PayParams params) {
		super.pay(params);
		final PayParams payParams = params;
		
		android.util.Log.e("buer", "xiaomi pay ");
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		// The order id doubles as the pass-through value, and the price is narrowed to int by the
		// cast.
		miBuyInfo.setCpOrderId(params.getOrderID());
		miBuyInfo.setCpUserInfo(params.getOrderID()); // 透传参数
		miBuyInfo.setAmount((int) params.getPrice());
		
		MiCommplatform.getInstance().miUniPay(activity, miBuyInfo,
				new OnPayProcessListener() {

					@Override
					public void finishPayProcess(int code) {
						android.util.Log.e("buer", "xiaomi pay code = " + code);
						// Code 0 reports success and then starts the delayed server check; -18004
						// is a cancel; -18006 reports nothing; every other code, -18003 included,
						// becomes a failure whose message carries the code, e.g. "xiaomi pay
						// code:-18003".
						if (code == 0) {
							paySucc(payParams);
							getOrderResult(params.getOrderID());
						} else if (code == -18004) {
							payCancel(payParams);
							// 取消购买
						} else if (code == -18003) {
							payFail("xiaomi pay code:"+code, payParams);
						} else if (code != -18006) {
							payFail("xiaomi pay code:"+code, payParams);
						}
					}

				});

	}

	@Override
	public void exit() {
		super.exit();
		android.util.Log.e("buer", "xiaomi exit ");
		MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {

			@Override
			public void onExit(int code) {
				Log.e("exit code = " + code);
				// Any other exit code leaves the process running and reports nothing.
				if (code == 10001) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
	}
	

	
	/**
	 * Packs the account data with device, agent and site values into JSON and URL-encodes it in
	 * UTF-8, e.g. {"uid":"42"} becomes %7B%22uid%22%3A%2242%22%7D; if anything throws, null is
	 * returned.
	 */
	protected String getThirdLoginParam(String uid, String session) {
		JSONObject jsonObject = new JSONObject();
		String params = null;
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("session", session);
            jsonObject.put("uuid", CommonUtils.getDeviceParams(activity));
            jsonObject.put("agent_id", CommonUtils.getAgentId(activity));
            jsonObject.put("site_id", CommonUtils.getSiteId(activity));
            
            params = URLEncoder.encode(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

	private void getOrderResult(final String order) {
		// 延时查询
		Handler mainThreadHandler = BeSdk.getInstance().getMainThreadHandler();
		// Runs on the main thread handler after a 200 ms delay, not inside the payment callback.
		mainThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Constants.ISWEBPAY = false;
				HttpUtils.getInstance().postPay_URL()
						.addParams("op", "Payquery")
						.addParams("oi", order)
						.addParams("gmi", BaseInfo.gAppId)
						.build()
						.execute(
								new CallBackAdapter<WebPayPayquery>(
										WebPayPayquery.class) {
									@Override
									protected void onNext(WebPayPayquery t) {
										// Delivery is reported to Xiaomi only when the reply has
										// info whose success field is "1"; any other reply, and
										// any error below, ends the query with no retry.
										if (t.getInfo() != null&& t.getInfo().getSuccess().equals("1")) {
											MiReportOrder miReportOrder = new MiReportOrder();
											miReportOrder.setCpOrderId(order);
											miReportOrder.setDelivery(true);
											miReportOrder.setErrMsg("发货成功");
									
											MiCommplatform.getInstance().miReportOrder(miReportOrder);
										}
									}

									@Override
									protected void onErrorAfterToast(int errorCode,
											String errorMessage,
											String requestId) {
									}
								});
			}
		}, 200);

	}  
	
}
