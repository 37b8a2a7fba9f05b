/*
 * Carries a phone-binding reply on top of BaseData: an info object holding one bound phone string,
 * and an untyped list, with accessors that only store and return references.
 */
package com.obmenia.sdk.model;

import java.util.List;

public class BindPhoneNumResult extends BaseData{

    private BindPhoneNumResultInfo info;
    private List<?> lists;

    public BindPhoneNumResultInfo getInfo() {
        return info;
    }

    public List<?> getLists() {
        return lists;
    }

    public void setInfo(BindPhoneNumResultInfo info) {
        this.info = info;
    }

    public void setLists(List<?> lists) {
        this.lists = lists;
    }

    /**
     * Static, so it can be created without an enclosing instance.
     */
    public static class BindPhoneNumResultInfo {
        private String bindPhone;

        public String getBindPhone() {
            return bindPhone;
        }

        public void setBindPhone(String bindPhone) {
            this.bindPhone = bindPhone;
        }
    }
}
