/*
 * Refreshes the SDK's server domain lists and related settings through an "update" request, and
 * moves a service to its next domain on demand. check saves each successful response both to a
 * file and to a preference string. On failure it loads that saved copy back, merges its domain
 * lists into BaseService's lists, and retries against the next face domain. CNT counts these
 * retries and is shared by every call. compareAndSet is a separate entry point that advances one
 * service's current domain, using compareAndGet for the wrap-around step.
 */
package com.obmenia;

import android.content.Context;
import android.text.TextUtils;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.CacheUrls;
import com.obmenia.sdk.model.Initialation;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.FileIODriver;
import com.obmenia.sdk.utils.FileIOUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.utils.SPUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DoMain {
    /**
     * Counts consecutive failed update attempts and is shared by all calls. It goes back to 0
     * after reaching the number of face domains, and on success.
     */
    private static int CNT = 0;
    /**
     * Receives the outcome of check: true when a response arrives, false when the request fails.
     * Retries started from a failure pass no callback, so a caller only hears about its own first
     * attempt.
     */
    public interface IDomainCallback{
        void onFinish(boolean isSuc);
    }
    public static void check(Context context){
        check(context,null);
    }
    public static void check(final Context context, final IDomainCallback iDomainCallback) {
        // Posts the "update" action to the base URL; the response is parsed into an Initialation
        // and delivered to onError or onNext.
        HttpUtils.getInstance().postBASE_URL()
                .isCanUsePhoneState(false)
                .addDo("update")
                .build()
                .execute(new CallBackAdapter<Initialation>(Initialation.class) {
                    @Override
                    protected void onError(int code, String msg, String requestId) {
                        Log.i("domain backip fail :--------------------------------------\n------------------\n---------------");
                        // The file copy written by onNext is read first; the preference JSON is
                        // parsed only when no object comes back from the file.
                        FileIODriver FIODriver = new FileIODriver.Builder()
                                .setFileName("domain.ini")
                                .build();
                        Initialation.InfoBean info = (Initialation.InfoBean) FileIOUtils.getInstance().readObject(context, FIODriver);
                        String json = (String) SPUtils.get(context, "DOMAIN_BACKUP", "");
                        Log.i("domain backip get :" + json);
                        if (info == null) {
                            info = (Initialation.InfoBean) JsonUtils.fromJson(json, Initialation.InfoBean.class);
                        }
                        // With no saved copy at all, the live lists stay as they are and only the
                        // dedup and retry steps below run.
                        if (info != null) {
                            // Each saved list is appended to the live list in BaseService, so a
                            // domain already present is added again and only removed in the dedup
                            // step.
                            if (info.getWhole_domain_list() != null) {
                                putList(BaseService.getDOMAIN_FACES(), info.getWhole_domain_list().getFace());
                                putList(BaseService.getDOMAIN_ADNOTIFYS(), info.getWhole_domain_list().getAdnotify());
                                putList(BaseService.getDOMAIN_BDLOGSS(), info.getWhole_domain_list().getBloc());
                                putList(BaseService.getDOMAIN_IMAGES(), info.getWhole_domain_list().getImage());
                                putList(BaseService.getDOMAIN_POSTERS(), info.getWhole_domain_list().getPoster());
                            }
                            if(!TextUtils.isEmpty(info.getAgreement_url())){
                                BaseInfo.argeement_url = info.getAgreement_url();
                            }
                            Map<String, Object> map = new HashMap<>();
                            map.put("heart_time", info.getHeart_time());
                            map.put("use_heart", info.getUse_heart());
                            LogReportUtils.getDefault().setData(map);
                        }
                        // removeDuplications rewrites each BaseService list in place, so the face
                        // count used below as the retry limit is taken after duplicates are gone.
                        CacheUrls cacheUrls = new CacheUrls();
                        cacheUrls.setCacheFaces(removeDuplications(BaseService.getDOMAIN_FACES()));
                        cacheUrls.setCacheAdnotifys(removeDuplications(BaseService.getDOMAIN_ADNOTIFYS()));
                        cacheUrls.setCacheBdlogss(removeDuplications(BaseService.getDOMAIN_BDLOGSS()));
                        cacheUrls.setCacheImages(removeDuplications(BaseService.getDOMAIN_IMAGES()));
                        cacheUrls.setCachePosters(removeDuplications(BaseService.getDOMAIN_POSTERS()));


                        // The caller hears of the failure whether or not domains are cached.
                        if (iDomainCallback != null) {
                            iDomainCallback.onFinish(false);
                        }
                        Log.e( msg + "\nrequestId :" + requestId);
                        // Retry trace with three face domains: the first two failures move CNT to
                        // 1 and 2, each time switching to that face domain and calling check
                        // again. The third failure gives CNT 3, which is not below 3, so CNT
                        // returns to 0 and no further request is sent.
                        CNT++;
                        if (CNT < BaseService.getDOMAIN_FACES().size()) {
                            Log.i("重复第： " + CNT + " -次请求");
                            BaseService.resetDoMain(CNT);//重设URL数据
                            Log.i("新域名: " + BaseService.getURL_ADDRESSES());
                            // The retry starts from inside this error handler and passes no
                            // callback, so its outcome only changes shared state and never reaches
                            // the original caller.
                            check(context,null);
                        } else {
                            CNT = 0;
                        }
                    }

                    @Override
                    protected void onNext(Initialation initialation) {
                        // Clearing the count on success means a later failure starts its retries
                        // again at index 1.
                        CNT = 0;
                        if (initialation.getInfo() != null) {
                            // The info is saved in two forms, a file object and preference JSON,
                            // matching the two sources onError tries in that order.
                            FileIODriver FIODriver = new FileIODriver.Builder()
                                    .setObject(initialation.getInfo())
                                    .setFileName("domain.ini")
                                    .build();
                            FileIOUtils.getInstance().write(context, FIODriver);

                            String json = JsonUtils.toJson(initialation.getInfo());
                            Log.e("domain backip put :" + json);
                            SPUtils.put(context, "DOMAIN_BACKUP", json);
                        }
                        if (iDomainCallback != null) {
                            iDomainCallback.onFinish(true);
                        }
                        // These global BaseInfo values change only after the callback has
                        // returned, so a callback that reads them still sees the previous values.
                        if (initialation.getInfo() != null) {
                            // 初始化的数据
                            Log.e( "是否弹窗：" + initialation.getInfo().getTc_state());
                            BaseInfo.show_xy = initialation.getInfo().getTc_state();
                            if (!TextUtils.isEmpty(initialation.getInfo().getAgreement_url())){
                                BaseInfo.argeement_url = initialation.getInfo().getAgreement_url();
                                Log.i("账号协议："+BaseInfo.argeement_url);
                            }
                            if (!TextUtils.isEmpty(initialation.getInfo().getTc_url())) {
                                Log.i("弹窗协议：" + BaseInfo.ysxy_url);
                                BaseInfo.ysxy_url = initialation.getInfo().getTc_url();
                            }
                            if(!TextUtils.isEmpty(initialation.getInfo().getKf_info().getContactURL())){
                                BaseInfo.zxkf_url = initialation.getInfo().getKf_info().getContactURL();
                            }
                            Map<String, Object> map = new HashMap<>();
                            map.put("heart_time", initialation.getInfo().getHeart_time());
                            map.put("use_heart", initialation.getInfo().getUse_heart());
                            LogReportUtils.getDefault().reSetUrl();
                            LogReportUtils.getDefault().setData(map);
                        }
                    }
                });
    }
    /**
     * Returns the entry after value in list, wrapping to the first entry after the last one; a
     * value not in the list comes back unchanged. Example: with [a, b, c], b gives c, c gives a,
     * and d gives d.
     */
    private static String compareAndGet(List<String> list, String value) {
        int size = list.size();
        int index = list.indexOf(value);
        if(index == -1){
            return value;
        }
        if (size == 0) {
            return value;
        } else if (index == size - 1) {
            return list.get(0);
        } else {
            return list.get(index + 1);
        }
    }
    /**
     * Advances a service to its next domain when that service's current domain string contains
     * target. The checks run in the order face, poster, adnotify, bdlogs, and only the first match
     * is changed. The method is synchronized, so concurrent calls take turns instead of both
     * reading the same current value.
     */
    public static synchronized void compareAndSet(final String target) {
        if (BaseService.COMMON_DOMAIN_FACE.contains(target)) {

            BaseService.COMMON_DOMAIN_FACE = compareAndGet(BaseService.getDOMAIN_FACES(), BaseService.COMMON_DOMAIN_FACE);
        } else if (BaseService.COMMON_DOMAIN_POSTER.contains(target)) {

            BaseService.COMMON_DOMAIN_POSTER = compareAndGet(BaseService.getDOMAIN_POSTERS(), BaseService.COMMON_DOMAIN_POSTER);

        } else if (BaseService.COMMON_DOMAIN_ADNOTIFY.contains(target)) {

            BaseService.COMMON_DOMAIN_ADNOTIFY = compareAndGet(BaseService.getDOMAIN_ADNOTIFYS(), BaseService.COMMON_DOMAIN_ADNOTIFY);

        } else if (BaseService.COMMON_DOMAIN_BDLOGS.contains(target)) {

            BaseService.COMMON_DOMAIN_BDLOGS = compareAndGet(BaseService.getDOMAIN_BDLOGSS(), BaseService.COMMON_DOMAIN_BDLOGS);
            // Only the bdlogs branch also resets the log reporter's URL after the change.
            LogReportUtils.getDefault().reSetUrl();

        }
    }

    /**
     * Appends added to domains in place. A null or empty added leaves domains as it was, and
     * duplicates stay until removeDuplications runs.
     */
    private static void putList(List<String> domains, List<String> added) {
        Log.i("start---------------------------------start");
        for (int i=0;added != null && i<added.size();i++){
            Log.i("添加域名："+added.get(i));
        }
        if (added != null && added.size() > 0) {
            domains.addAll(added);
        }
        Log.i("添加完之后本组域名：");
        for (int i=0;i<domains.size();i++){
            Log.i("第"+(i+1)+"条："+domains.get(i));
        }
    }

    // 新名单去重
    private  static synchronized List<String> removeDuplications(List<String> list){
        //Set有去重功能
        Set<String> set = new LinkedHashSet<>(list);//LinkedHashSet将有序性引入HashSet，其他方法都调用了HashSet的方法
        // The list passed in is cleared and refilled rather than replaced, so BaseService's own
        // list object holds the result, and the returned reference is that same list. Example: [a,
        // b, a, c] becomes [a, b, c].
        list.clear();
        list.addAll(set);
        Log.e("去重后");
        for (int i=0;i<list.size();i++){
            Log.e(""+list.get(i));
        }
        Log.i("end---------------------------------end\n");
        return list;
    }
}
