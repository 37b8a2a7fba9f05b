/*
 * Asks for one permission named in the fragment arguments and reports the outcome to
 * NbxPermissionUtils as userAgreePermission(permission, granted). The request starts as soon as
 * the view is built. Outcomes are stored in the "nbx_permission" preferences under the permission
 * name. A "_noask" key marks that the system prompt is not tried again and the app settings screen
 * opens instead. Names starting with "nbx_" are app-level notices, not Android permissions, and
 * are granted without a system request.
 */
package com.welrinex.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class NbxPermissionDialog extends NbxBaseDialog implements View.OnClickListener{
    private TextView tvPermissionContent;
    /**
     * Request code for both the permission request and the settings screen; results with any other
     * code are ignored.
     */
    private int tag;
    private String permission;
    private String permissionNotice;
    /**
     * Read with getBoolean, so it is false when the argument is missing.
     */
    private Boolean permissionNecessity;

    private NbxPermissionAgreeCallback permissionAgreeCallback;

    public static final String PERMISSION_TITLE = "permission_title";
    public static final String PERMISSION_CONTENT = "permission_content";
    public static final String PERMISSION = "permission";
    public static final String PERMISSION_TAG = "permission_tag";
    public static final String PERMISSION_NOTICE = "permission_notice";
    public static final String PERMISSION_NECESSITY = "permission_necessity";    //权限必要性

    @Override
    protected String getLayoutId() {
        return "nbx_dialog_permission";
    }

    @Override
    protected void initDialog(View view) {
        getArguments().getString(PERMISSION_TITLE);
        String permissionContent = getArguments().getString(PERMISSION_CONTENT);
        permission = getArguments().getString(PERMISSION);
        tag = getArguments().getInt(PERMISSION_TAG);
        permissionNotice = getArguments().getString(PERMISSION_NOTICE);
        permissionNecessity = getArguments().getBoolean(PERMISSION_NECESSITY);

        tvPermissionContent = view.findViewById(NbxUtils.addRInfo(mContext, "id", "nbx_permission_content"));
        tvPermissionContent.setText("\t"+permissionContent);

        permissionAgreeCallback = NbxPermissionUtils.getInstance();

        reqPermission();

    }

    private void reqPermission(){
        Log.e("buer","开始申请权限4");
        // Three paths: "nbx_" names are stored as granted and never asked again; Android M and
        // later go to the system prompt or, once flagged "_noask", to the app's settings screen;
        // older versions report granted at once, since permissions are granted at install there.
        if(permission.startsWith("nbx_")){//非安卓权限，通知即可，但要实现此代码，不然一直弹
            NbxSharedPreferencesUtils.setParam(mContext, "nbx_permission", permission, true);
            NbxSharedPreferencesUtils.setParam(mContext, "nbx_permission", permission+"_noask", true);
            dismiss();
            permissionAgreeCallback.userAgreePermission(permission,true);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//安卓权限

           // Answers come back with tag as the request code: from the settings screen in
           // onActivityResult, from the system prompt in onRequestPermissionsResult.
           if(NbxSharedPreferencesUtils.getBool(mContext, "nbx_permission", permission + "_noask")){
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, tag);
            }else {
                requestPermissions(new String[]{permission}, tag);
            }

        }else{//低于23的版本无需动态申请权限
            dismiss();
            permissionAgreeCallback.userAgreePermission(permission,true);

        }
    }

    @Override
    public void onClick(View v) {

    Log.i("nbx","permissionNecessity:"+permissionNecessity);


    }

    private void unGrantPermission(){

        dismiss();
        // A refused required "nbx_" notice closes the host activity, which assumes the context is
        // an Activity; a refused required Android permission is recorded and reported as refused.
        if(permissionNecessity){//是否是必要权限，即显示拒绝提示
            if(permission.startsWith("nbx_")){//非安卓权限
                ((Activity)mContext).finish();
            }else{
                showAlertNotice();//权限
            }

        }else{//不是必要权限，即可以拒绝进行拒绝提示展示
            // An optional "nbx_" notice without notice text is stored as refused and flagged
            // "_noask"; any other optional case goes through showAlertNotice.
            if(permission.startsWith("nbx_")&&TextUtils.isEmpty(permissionNotice)){//非安卓权限
                NbxSharedPreferencesUtils.setParam(mContext, "nbx_permission", permission, false);
                NbxSharedPreferencesUtils.setParam(mContext, "nbx_permission", permission+"_noask", true);
                permissionAgreeCallback.userAgreePermission(permission,false);
                dismiss();

            }else{//权限
                showAlertNotice();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode ==tag){
            // Only the first result is read, because each dialog requests a single permission. An
            // interrupted request delivers no result and counts as a refusal, not as "never ask".
            if(grantResults.length == 0 || grantResults[0]!= PackageManager.PERMISSION_GRANTED){
                //判断系统该权限是不是彻底禁止回调
                if(grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale((Activity)mContext,permission)){

                    // A refusal with the rationale check false means the system will no longer
                    // show its prompt, so "_noask" sends the next request to the settings screen.
                    NbxSharedPreferencesUtils.setParam(mContext, "nbx_permission", permission+"_noask", true);

                }

                unGrantPermission();
            }else{
                dismiss(); //用户授权后需关闭弹框
                // Stores the grant so later reads of the preference see it.
                NbxSharedPreferencesUtils.setParam(mContext, "nbx_permission", permission, true);
                permissionAgreeCallback.userAgreePermission(permission,true);
            }
        }

    }

    private void showAlertNotice(){
        // Both callers dismiss the dialog before this runs. It stores the permission as not granted
        // and reports refusal to the callback.
        NbxSharedPreferencesUtils.setParam(mContext, "nbx_permission", permission, false);
        permissionAgreeCallback.userAgreePermission(permission,false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("nbx","tag:"+tag+",requestCode:"+requestCode+",resultCode:"+resultCode);

        Log.i("nbx","checkSelfPermission:"+ActivityCompat.checkSelfPermission(mContext, permission));
        if(requestCode==tag){
            // resultCode is only logged; the current permission state decides the outcome.
            if(ActivityCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED){
                dismiss();
                permissionAgreeCallback.userAgreePermission(permission,true);
            }else{
                dismiss();
                showAlertNotice();
            }
        }
    }
}
