/*
 * A CommonDialog whose right button closes it and then sends code 34 through BeSdk.onResult.
 */
package com.obmenia.sdk.dialog;

import com.obmenia.BeSdk;

/**
 * Asks before leaving the game; confirming reports exit success (34).
 */
public class ExitDialog extends CommonDialog {

    public ExitDialog() {
        setTitle("退出游戏");
        setContent("确定要退出游戏吗?");
        setRightClickListener(v -> {
            dismissAllowingStateLoss();
            BeSdk.getInstance().onResult(34, "exit success");
        });
    }
}
