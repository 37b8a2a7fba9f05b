// Stand-in for the Xiaomi game-center channel SDK (purchase request).
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {

    /**
     * The values are dropped here; Xiaomi's MiBuyInfo keeps them.
     */
    public void setCpOrderId(String cpOrderId) {
    }

    public void setCpUserInfo(String cpUserInfo) {
    }

    public void setAmount(int amount) {
    }
}
