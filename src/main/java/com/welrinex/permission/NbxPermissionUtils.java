/*
 * Runs a permission request flow for one activity through a singleton that holds the current
 * activity, the filtered permission list, the style and the completion callback as shared state.
 * requestPermission always calls init first. init reads permission entries from a JSON assets
 * file, renames the phone-state entry on Android 10 and above, and keeps only entries not yet
 * granted or recorded in shared preferences. Custom styles then show one dialog per entry through
 * NbxViewControl, and userAgreePermission moves through the list one entry at a time. Otherwise a
 * headless NbxPermissionFragment is added to start the system request. The completion callback
 * fires when the custom walk ends, or at once when nothing needs asking, and registered listeners
 * receive each custom-dialog outcome.
 */
package com.welrinex.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请权限 工具类
 */
public class NbxPermissionUtils implements NbxPermissionAgreeCallback {

    /**
     * Top-level JSON key whose array holds the permission entries parsed in init.
     */
    private static final String KEY_PERMISSIONS = "permissions";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile NbxPermissionUtils instance = null;
    private Activity mActivity;
    /**
     * Set on every requestPermission call and read by NbxViewControl.showPermissionView to pick
     * the dialog; it is null until the first call.
     */
    public static NbxStyle nbxStyle = null;
    /**
     * Rebuilt by each init in config order; userAgreePermission relies on that order to find the
     * next entry.
     */
    private java.util.List<NbxPermissionBean> permissionBeanList;
    private FragmentManager fragmentManager;
    private Fragment permissionFragment;
    private RequestPermissionCallback requestPermissionCallback;


    /**
     * Created lazily by the first add, so it stays null until then, which
     * onRequestPermissionsResult checks for.
     */
    public List<NbxPermissionUtils.OnRequestPermissionsResultListener> onRequestPermissionsResultListenerList;

    public void addOnRequestPermissionsResultListener(
            OnRequestPermissionsResultListener onRequestPermissionsResultListener) {
        if(onRequestPermissionsResultListenerList==null){
            onRequestPermissionsResultListenerList=new ArrayList<>();
        }
        // Null listeners are skipped but duplicates are not, so a listener added twice is called
        // twice per result.
        if (onRequestPermissionsResultListener != null) {
            onRequestPermissionsResultListenerList.add(onRequestPermissionsResultListener);
        }
    }

    public interface OnRequestPermissionsResultListener {
        public void onRequestPermissionsResult(int requestCode,
                                               String[] permissions,
                                               int[] grantResults);
    }



    @Keep
    public static NbxPermissionUtils getInstance() {
        if (instance == null) {
            synchronized (NbxPermissionUtils.class) {
                if (instance == null) {
                    instance = new NbxPermissionUtils();
                }
            }
        }
        return instance;
    }

    private NbxPermissionUtils() {
    }

    /**
     *
     * @param activity
     * @param configFile
     * 从配置文件里 取出 list<NbxPermissionBean> 保存在实例变量 permissionBeanList
     * 从SharedPreferences 取出授权或拒绝列表，过滤掉list
     */
    private void init(Activity activity, String configFile) {
        // A missing file or a missing "permissions" key leaves this empty, and then nothing is
        // requested. A JSONException partway keeps the entries parsed before it.
        List<NbxPermissionBean> configPermissionList  = new ArrayList<>();
        if (NbxUtils.isFileExistInAssets(activity, configFile)) {
            String contentStr = NbxUtils.readFromAssets(activity, configFile);
            try {
                JSONObject jsonObject = new JSONObject(contentStr);
                JSONArray permissionArr = jsonObject.getJSONArray(KEY_PERMISSIONS);
                for (int i = 0; i < permissionArr.length(); i++) {
                    // Each array element must be a JSON object; any other element throws
                    // ClassCastException, which the catch below does not cover.
                    JSONObject permissionItem = (JSONObject) permissionArr.get(i);
                    configPermissionList.add(new NbxPermissionBean(permissionItem));
                }
                Log.i("nbx","read permission config from assets");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // On API 29 and above, any entry whose permission string contains READ_PHONE_STATE gets
        // the "nbx_" prefix and becomes optional. The filter below then treats it as a custom
        // entry, and the system request path skips it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (NbxPermissionBean permissionBean :
                    configPermissionList) {
                if(permissionBean.getPermission().contains(Manifest.permission.READ_PHONE_STATE)){
                    permissionBean.setPermission("nbx_"+ Manifest.permission.READ_PHONE_STATE);
                    permissionBean.setRequire(false);
                    Log.i("nbx","dont request READ_PHONE_STATE permission on system which > 29");
                }
            }
        }
        // "nbx_" entries stay unless preferences under "nbx_permission" hold true for the key or
        // for key+"_noask". Real permissions stay only when ungranted and not marked true. For
        // example, a granted CAMERA entry is dropped, and a denied one with no stored flag is
        // kept.
        permissionBeanList = new ArrayList();
        for (NbxPermissionBean permissionBean :
                configPermissionList) {
            String permission = permissionBean.getPermission();
            if (permission.startsWith("nbx_")) {
                if (!NbxSharedPreferencesUtils.getBool(activity, "nbx_permission",permission)
                        && !NbxSharedPreferencesUtils.getBool(activity, "nbx_permission",permission+"_noask")) {
                    permissionBeanList.add(permissionBean);
                }
            } else {
                if (ActivityCompat.checkSelfPermission(activity, permission) !=
                        PackageManager.PERMISSION_GRANTED && !NbxSharedPreferencesUtils.getBool(activity, "nbx_permission",permission)) {
                    permissionBeanList.add(permissionBean);
                }
            }
        }
        // Captured here for the fragment transaction in requestPermission, so init must run before
        // that transaction.
        fragmentManager = activity.getFragmentManager();

    }

    /**
     *
     * @param activity
     * @param configFile
     * @param systemRequestPermission
     * 为 false 时不申请权限，直接回调
     * @param style
     * 权限申请时样式 style
     * @param requestPermissionCallback
     * 权限申请流程结束后回调
     */
    @Keep
    public void requestPermission(Activity activity, String configFile, boolean systemRequestPermission, NbxStyle style, final RequestPermissionCallback requestPermissionCallback ){
                // Both are stored before anything is shown, because NbxViewControl reads nbxStyle
                // and userAgreePermission uses mActivity later.
                nbxStyle = style;
                mActivity = activity;

                init(activity, configFile);
                setRequestPermissionCallback(requestPermissionCallback);

                // The callback parameter is called directly on several paths, so it must be
                // non-null. On this early return init has still refreshed the list.
                if(!systemRequestPermission){
                    requestPermissionCallback.onRequestPermissionCallback();
                    return;
                }else {
                    for (NbxPermissionBean permissionBean: permissionBeanList) {
                        Log.e("nbx","request permission:"+ permissionBean.toString());
                    }
                }

                // Styles are compared by declaration order: any constant declared after NoDesc
                // selects the custom dialogs, and the rest use the system dialog. nbxStyle must be
                // non-null here.
                if (nbxStyle.ordinal() > NbxStyle.NoDesc.ordinal()) {
                    Log.e("buer","1");
                    // 使用自定义页面 来提示获取权限
                    if (permissionBeanList.size() > 0) {
                        // 单个权限申请
                        NbxPermissionBean permissionBean = permissionBeanList.get(0);
                        // Only the first entry is shown now; userAgreePermission chains the
                        // remaining ones.
                        NbxViewControl.getInstance().showPermissionView(activity, permissionBean);
                    } else{
                        requestPermissionCallback.onRequestPermissionCallback();
                    }
                    // 只是完成第一个权限授权，其他需要回调处理
                } else {
                    // 使用系统提供的页面 提示获取权限
                    Log.e("buer","2");
                   // 应用内用户拒绝 授权过一次后，不再请求授权
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M
                            && !NbxSharedPreferencesUtils.getBool(activity, "nbx_permission","nbx_deny_permission")) {
                        Log.e("buer","3");
                        // Reached only on Android 6.0 and above when the "nbx_deny_permission"
                        // preference is not true; every other case goes straight to the callback.
                        List<String> permissionList = new ArrayList<>() ;

                        boolean needToRequest = false;

                        for (NbxPermissionBean permissionBean :
                                permissionBeanList) {
                            // "nbx_" entries are not system permissions, so they are left out of
                            // the system request.
                            if (!permissionBean.getPermission().startsWith("nbx_")) {
                                permissionList.add(permissionBean.getPermission());
                            }
                        }

                        // One ungranted permission is enough to request the whole list. If every
                        // entry was "nbx_", the list is empty and the callback fires instead.
                        for (int i=0;i< permissionList.size();i++) {
                            if (ActivityCompat.checkSelfPermission(activity, permissionList.get(i)) !=
                                    PackageManager.PERMISSION_GRANTED ) {
                                needToRequest = true;
                                break;
                            }
                        }

                        if(needToRequest){
                            String[] allPermParam = permissionList.toArray(new String[0]);
                            // The fragment is added with no container, only under FRAGMENT_TAG, so
                            // it shows no view of its own.
                            permissionFragment = NbxPermissionFragment.newInstance(false,allPermParam);
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.add(permissionFragment, NbxPermissionFragment.FRAGMENT_TAG);
                            // API 24 and above commit synchronously. Older versions commit and
                            // then force the pending transaction at once. Allowing state loss
                            // avoids an exception after the activity has saved its state.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Log.e("buer", "4");
                                fragmentTransaction.commitNowAllowingStateLoss();
                            } else {
                                Log.e("buer", "5");
                                fragmentTransaction.commitAllowingStateLoss();
                                fragmentManager.executePendingTransactions();
                            }
                        }else{
                            requestPermissionCallback.onRequestPermissionCallback();
                        }

                    }else {
                        requestPermissionCallback.onRequestPermissionCallback();
                    }
                }
    }

    private void setRequestPermissionCallback(RequestPermissionCallback callback) {
        requestPermissionCallback = callback;
    }

    public RequestPermissionCallback getAllPermissionAgreeCallback() {
        return requestPermissionCallback;
    }

    @Override
    public void userAgreePermission(String permission, boolean userAgree) {
        Log.i("nbx", permission + " result:" +userAgree);
        NbxPretendAction.handlePermissionResult(mActivity, permission, userAgree);
        // 获取下一个权限
        int index = -1;
        for (int i = 0; i < permissionBeanList.size(); i++) {
            if (permission.equals(permissionBeanList.get(i).getPermission())) {
                index = i + 1;
            }
        }
        // 如果权限列表 未全部授权完，则继续显示UI 单个权限申请页面
        if (index < permissionBeanList.size()) {
            NbxViewControl.getInstance().showPermissionView(mActivity, permissionBeanList.get(index));
        }
        // 最后一个权限申请完成后回调
        else {
            // Checked here because this method can run without the requestPermission parameter in
            // hand.
            if(requestPermissionCallback!=null) {
                requestPermissionCallback.onRequestPermissionCallback();
            }
        }

        // The request code matches the "permission_tag" that NbxViewControl puts in the bundle.
        // Listeners run after the next dialog or the final callback.
        onRequestPermissionsResult(NbxPermissionFragment.REQUEST_CODE, new String[]{permission}, new int[]{userAgree?PackageManager.PERMISSION_GRANTED:PackageManager.PERMISSION_DENIED});

    }

    /**
     * Forwards one result to every non-null listener in the order they were added, and does
     * nothing when none are registered.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (onRequestPermissionsResultListenerList == null) {
            return;
        }
        for ( NbxPermissionUtils.OnRequestPermissionsResultListener permissionsResultListener:  onRequestPermissionsResultListenerList) {
            if(permissionsResultListener!=null){
                permissionsResultListener.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        }
    }

    @Keep
    public interface RequestPermissionCallback {
        public @Keep void onRequestPermissionCallback();
    }


    public @Keep
    interface OnProtectedUserListener extends Serializable {
        public void onProtected();
    }

    public @Keep
    void showProtectView(Activity activity, String title, String content, String url1, String url2, OnProtectedUserListener onProtectedUserListener){
        // Passes straight to NbxViewControl, which builds the dialog and attaches the listener.
        NbxViewControl.getInstance().showProtectView(activity, title, content, url1, url2, onProtectedUserListener);
    }

}
