/*
 * Pairs BaseData with an info object of three int values and an untyped list; accessors only read
 * and store fields.
 */
package com.obmenia.sdk.model;

import java.util.List;

public class FcmData extends BaseData{

    private FcmDataInfo info;
    private List<?> lists;

    public FcmDataInfo getInfo() {
        return info;
    }

    public List<?> getLists() {
        return lists;
    }

    public void setInfo(FcmDataInfo info) {
        this.info = info;
    }

    public void setLists(List<?> lists) {
        this.lists = lists;
    }

    public static class FcmDataInfo {
        /**
         * adult and age have getters but no setters in this class, so through its methods they can
         * only be read; an unset int reads as 0.
         */
        private int adult;
        private int age;
        private int sex;

        public int getAdult() {
            return adult;
        }

        public int getAge() {
            return age;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }
    }
}
