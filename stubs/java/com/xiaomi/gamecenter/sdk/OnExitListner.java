// Stand-in for the Xiaomi game-center channel SDK (exit callback; the name is spelled as the caller spells it).
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
