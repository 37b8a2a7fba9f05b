/*
 * Runs a single background looper thread that keeps one pending payment order in a cache file and
 * checks its result on the server. saveOrder and removeLocalOrder write or delete that file, while
 * checkLocalOrder reads it when the looper starts and queues a query message whose what is the
 * order id's hash code. Each query message advances a per-order counter in checkCounter; a server
 * success or more than five attempts calls removeCounter, which drops the counter and deletes the
 * file. checkGameGift asks the server for gift codes and raises a notification or toast when one
 * can be claimed. Public methods only post messages, so they do nothing until the looper is
 * prepared.
 */
package com.obmenia.sdk.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GiftFragmentJBean;
import com.obmenia.sdk.model.WebPayPayquery;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.receiver.NotificationBroadcast;
import com.obmenia.sdk.utils.FileIODriver;
import com.obmenia.sdk.utils.FileIOUtils;
import com.obmenia.sdk.utils.HardWareUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台线程: 查询支付订单结果并计数, 保存和删除本地订单, 检查可领取的礼包
 */

public final class BeWorker extends HandlerThread implements Handler.Callback {

    /**
     * Single file name in the app cache directory, so save, delete and load all refer to the same
     * one stored order.
     */
    private final String ORDR_FILE = "buer_bucket.ini";

    /**
     * Small fixed what codes for control messages; every other what reaching handleMessage is
     * treated as an order query keyed by the order id's hash code.
     */
    private final int MSG_REMOVE_COUNTER = 1;
    private final int MSG_SAVE_ORDER = 2;
    private final int MSG_CHECK_LOCAL_ORDER = 3;
    private final int MSG_REMOVE_ORDER = 4;
    private final int MSG_CHECK_GAME_GIFT = 5;

    private volatile boolean started = false;
    //每个 msgWhat(即orderId.hashCode())对应一个订单, 两次查询之间的延迟时间
    public static final long LIMIT_CHECK_ORDER_UNIT_TIME = 5000;

    //每个订单最多查询次数
    private final int LIMIT_CHECK_ORDER_TIME = 5;

    /**
     * Set once a gift notification has been posted.
     */
    @SuppressWarnings("deprecation")
    public static volatile boolean notifyNotification = false;

    private Context context;
    private Handler worker;
    private HashMap<String, AtomicInteger> checkCounter; //每个订单有独立检测计数器
    private WeakReference<Activity> activityReference; //弱引用activity获取游戏界面, 用于弹窗

    public BeWorker(String name) {
        super(name);
        context = BeSdk.getInstance().getApplication();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // The handler and counter map are created on this thread's own looper, so every message
        // and every checkCounter access happens on this single thread.
        if (worker == null) {
            worker = new Handler(getLooper(), this);
        }
        if (checkCounter == null) {
            checkCounter = new HashMap<>();
        }
        // Any order left in the cache file by an earlier run is queried as soon as the thread is
        // ready.
        checkLocalOrder();
    }

    @Override
    public boolean quit() {
        return false;
    }

    @Override
    public boolean quitSafely() {
        return false;
    }

    /**
     * 添加未执行的正常回调的支付订单
     *
     * @param payParamsJson 订单JSON
     */
    public void saveOrder(String payParamsJson) {
        if (worker != null) {
            Message message = Message.obtain(worker);
            message.what = MSG_SAVE_ORDER;
            message.obj = payParamsJson;
            // A zero delay puts the save on the queue like an immediate send, ordered after any
            // earlier messages.
            worker.sendMessageDelayed(message, 0);
        }
    }

    /**
     * 删除已经正常回调的支付订单
     */
    public void removeLocalOrder() {
        if (worker != null) {
            worker.sendEmptyMessage(MSG_REMOVE_ORDER);
        }
    }

    /**
     * 加载本地保存的订单并查询其支付结果
     */
    public void checkLocalOrder() {
        if (worker != null) {
            worker.sendEmptyMessage(MSG_CHECK_LOCAL_ORDER);
        }
    }

    /**
     * 设置用于显示提示的活动
     */
    public void setActivityReference(WeakReference<Activity> activityReference) {
        this.activityReference = activityReference;
    }

    /**
     * 执行查询
     */
    @SuppressWarnings("all")
    private void checkOrderResult(String payParamsJson, int checkTime) {
        // A string that fails to parse leaves object null, and the query is then silently skipped.
        JSONObject object = null;
        try {
            object = new JSONObject(payParamsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object != null) {
            PayParams params = new PayParams().fromJson(object);
            String paymentChannel = object.optString("paymentChannel");
            Log.e("第" + (checkTime + 1) + " 次失败查询, 订单id: " + params.getOrderID());
            HttpUtils.getInstance().postPay_URL()
                    .addParams("op", "Payquery")
                    .addParams("oi", params.getOrderID())
                    .addParams("gmi", BaseInfo.gAppId)
                    .build().execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
                @Override
                protected void onNext(WebPayPayquery data) {
                    // Only an info success value of "1" counts as paid; that ends the retries,
                    // clears the stored order and reports the payment.
                    if (data.getInfo() != null && data.getInfo().getSuccess().equals("1")) {
                        removeCounter(params.getOrderID().hashCode());
                        LogReportUtils.getDefault().onPayReport(params, paymentChannel, true);
                    } else {
                        // Any other answer re-queues the same order after 5000 ms; the counter in
                        // handleMessage decides whether another query is actually sent.
                        checkOrderResult(params.getOrderID().hashCode(), payParamsJson, LIMIT_CHECK_ORDER_UNIT_TIME);
                    }
                }

                @Override
                protected void onError(int code, String msg, String value) {
                    super.onError(code, msg, value);
                    checkOrderResult(params.getOrderID().hashCode(), payParamsJson, LIMIT_CHECK_ORDER_UNIT_TIME);
                }
            });
        }
    }

    /**
     * 延迟发送对应订单的查询消息
     */
    public void checkOrderResult(int msgWhat, String payParamsJson, long delay) {
        // Removing pending messages before sending keeps at most one queued query per order, so
        // repeated calls delay the next check instead of stacking extra attempts.
        if (worker != null) {
            worker.removeMessages(msgWhat); //先清除该订单未处理的消息
            Message message = Message.obtain(worker);
            message.what = msgWhat;
            message.obj = payParamsJson;
            worker.sendMessageDelayed(message, delay); //再延迟发送新消息
        }
    }

    /**
     * 检查是否有可领取的礼包
     */
    public void checkGameGift() {
        if (worker != null) {
            worker.sendEmptyMessage(MSG_CHECK_GAME_GIFT);
        }
    }

    /**
     * 发送可领取礼包的通知, 通知不可用时用 Toast 提示
     */
    @Deprecated
    @SuppressWarnings("all")
    private void notifyNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 7 and later, if the user has turned notifications off, only a toast on the
        // game activity is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.areNotificationsEnabled()) {
            if (activityReference != null) {
                ToastUtils.toastShow(activityReference.get(), "您的账号中有可领取的礼包");
            }
        } else {
            String appName = context.getResources().getString(RUtils.addRInfo("string", "app_name"));
            int smallIcon = RUtils.addRInfo("drawable", "buer_account_gift2");
            // A zero id means the first drawable name is absent, so the second icon name is tried.
            if (smallIcon == 0) {
                smallIcon = RUtils.addRInfo("drawable", "buer_account_gift");
            }
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(appName)
                    .setContentText("您的账号中有可领取的礼包")
                    .setSmallIcon(smallIcon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setPriority(Notification.PRIORITY_MAX);
            //创建 intent 设置跳转的类 以及事件
            Intent intent = new Intent(context, NotificationBroadcast.class);
            intent.setAction(context.getPackageName() + ".buer.notification");
            // The tap broadcasts to NotificationBroadcast with a package-scoped action;
            // FLAG_IMMUTABLE is added from Android 6 on.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            builder.setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8 a notification needs a channel, so the "Gift" channel is created
                // with high importance before posting.
                builder.setChannelId("Gift");
                NotificationChannel channel = new NotificationChannel("Gift", appName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Gift");
                manager.createNotificationChannel(channel);
            }
            Notification notification = builder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                notification.extras.putBoolean("miui.enableFloat", true);
            }
            // A fixed id of 1 means a later gift notification replaces the earlier one rather than
            // adding another.
            manager.notify(1, notification);
            notifyNotification = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = manager.getNotificationChannel("Gift");
                //若推送通道为非高等级或为小米设备, 则弹窗提示
                if ((mChannel.getImportance() <= NotificationManager.IMPORTANCE_DEFAULT || HardWareUtils.isMi()) && activityReference != null) {
                    ToastUtils.toastShow(activityReference.get(), "您的账号中有可领取的礼包");
                }
            }
        }
    }

    @SuppressWarnings("all")
    @Override
    public boolean handleMessage(Message msg) {
        String msgWhat;
        switch (msg.what) {
            case MSG_CHECK_GAME_GIFT: //检查礼包
                checkGameGiftCode();
                break;
            case MSG_REMOVE_COUNTER: //移除计数器
                // The counter key is the decimal string of the order hash carried in arg1,
                // matching the key used in the default branch.
                checkCounter.remove(String.valueOf(msg.arg1));
                removeLocalOrder();
                break;
            case MSG_SAVE_ORDER: //保存
                if (msg.obj != null) {
                    FileIODriver response = new FileIODriver.Builder()
                            .setFileParentPath(BeSdk.getInstance().getApplication().getCacheDir().getPath())
                            .setFileName(ORDR_FILE)
                            .setFileContent((String) msg.obj)
                            .build();
                    FileIOUtils.getInstance().write(context, response);
                }
                break;
            case MSG_REMOVE_ORDER: //删除
                FileIODriver response = new FileIODriver.Builder()
                        .setFileParentPath(BeSdk.getInstance().getApplication().getCacheDir().getPath())
                        .setFileName(ORDR_FILE)
                        .build();
                FileIOUtils.getInstance().delete(context, response);
                break;
            case MSG_CHECK_LOCAL_ORDER: //加载
                FileIODriver response2 = new FileIODriver.Builder()
                        .setFileParentPath(BeSdk.getInstance().getApplication().getCacheDir().getPath())
                        .setFileName(ORDR_FILE)
                        .build();
                String ordersJala = FileIOUtils.getInstance().read(context, response2);
                // An empty or missing file means no order is pending; otherwise the stored JSON
                // becomes the message object and the order's hash becomes the message code.
                if (!TextUtils.isEmpty(ordersJala)) {
                    PayParams params = new PayParams().fromJson(ordersJala);
                    int orderHashCode = params.getOrderID().hashCode();
                    checkOrderResult(orderHashCode, ordersJala, 0);
                }
                break;
            default: //订单查询消息, 计数器
                // A message with no order JSON has nothing to query and is consumed without
                // effect.
                if (msg.obj == null) {
                    return true; //缺省
                }
                msgWhat = String.valueOf(msg.what);
                String orderJSON = msg.obj.toString();
                AtomicInteger integer = checkCounter.get(msgWhat);
                // Counting example: the first message stores 1 and queries; retries raise it to 2,
                // 3, 4 and 5 with a query each; the sixth reaches 6, exceeds the limit of 5 and
                // removes the counter, so at most five queries are sent per order.
                if (integer == null) {
                    checkCounter.put(msgWhat, new AtomicInteger(1));
                    checkOrderResult(orderJSON, 1);
                } else {
                    if (integer.incrementAndGet() > LIMIT_CHECK_ORDER_TIME) {
                        removeCounter(msg.what);
                    } else {
                        checkOrderResult(orderJSON, integer.get());
                    }
                }
                break;
        }
        return true;
    }

    private void checkGameGiftCode() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("gamecode")
                .build()
                .execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
                    @Override
                    protected void onNext(GiftFragmentJBean result) {
                        if (result.getData() != null) {
                            // The list is scanned from the end and stops at the first entry that
                            // is reachable and not yet taken, so at most one notification is
                            // raised per check.
                            for (int i = result.getData().size() - 1; i >= 0; i--) {
                                if (result.getData().get(i).reachable() == 1 &&
                                        result.getData().get(i).getHad() != 1) {
                                    notifyNotification();
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 删除计数器, 认为成功支付
     */
    private void removeCounter(int ordrId) {
        if (worker != null) {
            // Pending query messages for the order are dropped first, so no retry runs after the
            // counter is cleared; clearing it then also deletes the stored order file.
            worker.removeMessages(ordrId);
            Message message = Message.obtain(worker);
            message.what = MSG_REMOVE_COUNTER;
            message.arg1 = ordrId;
            message.sendToTarget();
        }
    }

    @Override
    public synchronized void start() {
        try {
            // The started flag makes repeated start calls do nothing instead of throwing, and any
            // exception from starting is swallowed.
            if (!isStarted()) {
                super.start();
                started = true;
            }
        } catch (Exception ignored) {
        }
    }

    public boolean isStarted() {
        return started;
    }
}
