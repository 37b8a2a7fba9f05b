/*
 * Order creation response model. The nested info extends AuthenMsg, so one block carries either
 * the new order data or a real-name prompt. DiscountBean describes any price reduction shown at
 * payment.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;

/**
 * get_oi reply: the order id, notify url and discount; on error info may carry a real-name prompt.
 */
public class PayOrderResult extends BaseData {

    private PayOrderResultInfo info;

    public PayOrderResultInfo getInfo() {
        return info;
    }

    /**
     * Order fields and prompt fields share this one object, so check the envelope's ret first to
     * know which set is meaningful.
     */
    public static class PayOrderResultInfo extends AuthenMsg {
        private String oi;
        private String ntfUrl;
        private DiscountBean discount;

        public String getOi() {
            return oi;
        }

        public String getNtfUrl() {
            return ntfUrl;
        }

        public DiscountBean getDiscount() {
            return discount;
        }
    }

    /**
     * Passed to PayDialog in a Bundle.
     */
    public static class DiscountBean implements Serializable {
        /**
         * A discount flag plus a label and an after-discount amount; the label and the amount are
         * kept as strings, exactly as the reply sends them.
         */
        private int has_discount;
        private String discount_label;
        private String after_discount_money;

        public int getHas_discount() {
            return has_discount;
        }

        public String getDiscount_label() {
            return discount_label;
        }

        public String getAfter_discount_money() {
            return after_discount_money;
        }
    }
}
