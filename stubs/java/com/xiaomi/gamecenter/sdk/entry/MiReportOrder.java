// Stand-in for the Xiaomi game-center channel SDK (delivery report); getters are for tests.
package com.xiaomi.gamecenter.sdk.entry;

public class MiReportOrder {
    private String cpOrderId;
    private boolean delivery;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    /**
     * The message is dropped here; Xiaomi's MiReportOrder keeps it.
     */
    public void setErrMsg(String errMsg) {
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public boolean isDelivery() {
        return delivery;
    }
}
