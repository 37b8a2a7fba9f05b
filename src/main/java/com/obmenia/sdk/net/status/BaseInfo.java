/*
 * Plain public static fields that any SDK class reads or assigns directly, with no getters. Values
 * set during init and login are therefore seen everywhere afterwards.
 */
package com.obmenia.sdk.net.status;

import com.obmenia.sdk.model.LoginReturn;

/**
 * Process-wide SDK state.
 */
public class BaseInfo {
    /** meta-data BUER_GAME_ID */
    public static String gAppId;
    /** meta-data BUER_APP_KEY; its first 16 chars are the AES key */
    public static String gAppKey;
    /** meta-data BUER_CHANNELID (0 becomes "1") */
    public static String gChannelId;
    public static String gOAId;
    /** media_site_id */
    public static String gMSId;
    /** RSA-encrypted emulator info */
    public static String gDes;
    /** last session id returned by a successful reply */
    public static String tempPhpsessid = "";
    /** "WX" or "ZFB" */
    public static String PayType;
    public static String argeement_url;
    public static String ysxy_url;
    public static String zxkf_url;
    /** current login session */
    public static LoginReturn gSessionObj;
    /**
     * Defaults: no account upgrade entry (0), and the floating view shown (true).
     */
    public static int isHaveAccountUpgrade = 0;
    public static boolean isShowFloatView = true;
    /** an ActivityInfo.SCREEN_ORIENTATION_* value */
    public static int screenOrientation;
    /** 1 = show the protocol dialog */
    public static int show_xy;
}
