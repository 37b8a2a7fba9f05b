/*
 * Models an initialization reply as a tree of nested data holders: the outer class adds an
 * InfoBean and an untyped list to BaseData, and InfoBean in turn owns three nested beans for
 * domain lists, contact entries and configuration flags, plus a flat list of domain strings.
 * Nothing computes or validates; callers reach values by walking getInfo(), then
 * getWhole_domain_list(), getKf_info() or getConfig(), each of which returns null if never set.
 * All inner classes are static and Serializable, and getters hand back the stored lists themselves
 * rather than copies.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * Does not itself declare Serializable, unlike its nested classes; serializing an InfoBean on its
 * own does not involve this outer type.
 */
public class Initialation extends BaseData {

    private InfoBean info;
    /**
     * Element type is a wildcard, so callers read elements only as Object and cannot add typed
     * values through this reference.
     */
    private List<?> lists;

    public InfoBean getInfo() {
        return info;
    }

    public List<?> getLists() {
        return lists;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public void setLists(List<?> lists) {
        this.lists = lists;
    }

    /**
     * Being static, InfoBean holds no reference to an Initialation instance, so it can be built by
     * its implicit no-arg constructor alone and serialized without the outer object.
     */
    public static class InfoBean implements Serializable {

        private String url;
        /**
         * use_heart and heart_time are separate ints; nothing here ties one to the other or bounds
         * heart_time, and unset values read as 0.
         */
        private int use_heart;
        private String tc_url;
        private String agreement_url;
        private int heart_time;
        /**
         * domain_status, tc_state and flag are raw ints with no constants or checks here, so any
         * value, including 0 when unset, is accepted.
         */
        private int domain_status;
        private int tc_state;
        private int flag;
        /**
         * Serializing an InfoBean writes these three nested beans and both lists too; Java
         * serialization throws NotSerializableException at write time if any object it reaches,
         * such as a list implementation or element, is not serializable.
         */
        private WholeDomainListBean whole_domain_list;
        private KfInfoBean kf_info;
        private ConfigBean config;
        /**
         * Kept apart from the per-category lists in whole_domain_list; the two are independent and
         * nothing merges or deduplicates them.
         */
        private List<String> domain_list;

        public String getUrl() {
            return url;
        }

        public int getUse_heart() {
            return use_heart;
        }

        public String getTc_url() {
            return tc_url;
        }

        public String getAgreement_url() {
            return agreement_url;
        }

        public int getHeart_time() {
            return heart_time;
        }

        public int getDomain_status() {
            return domain_status;
        }

        public int getTc_state() {
            return tc_state;
        }

        public int getFlag() {
            return flag;
        }

        public WholeDomainListBean getWhole_domain_list() {
            return whole_domain_list;
        }

        public KfInfoBean getKf_info() {
            return kf_info;
        }

        public ConfigBean getConfig() {
            return config;
        }

        /**
         * Returns the stored list itself, so changes a caller makes to it show up in this bean.
         */
        public List<String> getDomain_list() {
            return domain_list;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUse_heart(int use_heart) {
            this.use_heart = use_heart;
        }

        public void setTc_url(String tc_url) {
            this.tc_url = tc_url;
        }

        public void setAgreement_url(String agreement_url) {
            this.agreement_url = agreement_url;
        }

        public void setHeart_time(int heart_time) {
            this.heart_time = heart_time;
        }

        public void setDomain_status(int domain_status) {
            this.domain_status = domain_status;
        }

        public void setTc_state(int tc_state) {
            this.tc_state = tc_state;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setWhole_domain_list(WholeDomainListBean whole_domain_list) {
            this.whole_domain_list = whole_domain_list;
        }

        public void setKf_info(KfInfoBean kf_info) {
            this.kf_info = kf_info;
        }

        public void setConfig(ConfigBean config) {
            this.config = config;
        }

        /**
         * Keeps the caller's list reference instead of copying it, so later changes to that list
         * are seen here.
         */
        public void setDomain_list(List<String> domain_list) {
            this.domain_list = domain_list;
        }

        /**
         * Groups five string lists by category key; each is null until set, and an empty list and
         * a null one stay distinct.
         */
        public static class WholeDomainListBean implements Serializable {
            private List<String> adnotify;
            private List<String> poster;
            private List<String> face;
            private List<String> bloc;
            private List<String> image;

            public List<String> getAdnotify() {
                return adnotify;
            }

            public List<String> getPoster() {
                return poster;
            }

            public List<String> getFace() {
                return face;
            }

            public List<String> getBloc() {
                return bloc;
            }

            public List<String> getImage() {
                return image;
            }

            public void setAdnotify(List<String> adnotify) {
                this.adnotify = adnotify;
            }

            public void setPoster(List<String> poster) {
                this.poster = poster;
            }

            public void setFace(List<String> face) {
                this.face = face;
            }

            public void setBloc(List<String> bloc) {
                this.bloc = bloc;
            }

            public void setImage(List<String> image) {
                this.image = image;
            }
        }

        /**
         * Five independent strings; contactURL, kfq_url and pyq_url are stored without any URL
         * format check.
         */
        public static class KfInfoBean implements Serializable {

            private String contactURL;
            private String kfq_url;
            private String kfq;
            private String pyq_url;
            private String kft;

            public String getContactURL() {
                return contactURL;
            }

            public String getKfq_url() {
                return kfq_url;
            }

            public String getKfq() {
                return kfq;
            }

            public String getPyq_url() {
                return pyq_url;
            }

            public String getKft() {
                return kft;
            }

            public void setContactURL(String contactURL) {
                this.contactURL = contactURL;
            }

            public void setKfq_url(String kfq_url) {
                this.kfq_url = kfq_url;
            }

            public void setKfq(String kfq) {
                this.kfq = kfq;
            }

            public void setPyq_url(String pyq_url) {
                this.pyq_url = pyq_url;
            }

            public void setKft(String kft) {
                this.kft = kft;
            }
        }

        /**
         * Flat set of int switches plus one untyped list; every int defaults to 0 when unset, so 0
         * cannot be told apart from a value never supplied.
         */
        public static class ConfigBean implements Serializable {

            private int game_env;
            /**
             * Accessors are getSCus/setSCus; standard bean introspection names this property SCus,
             * not sCus, because its first two letters are uppercase, so tools matching by field
             * name and those matching by accessor see different names. The same holds for sRec and
             * sPac.
             */
            private int sCus;
            private int sRec;
            private int sPac;
            private int float_window_icon;
            /**
             * UIType and UIForce keep a capitalised field name, which matches the property name
             * introspection derives from getUIType and getUIForce.
             */
            private int UIType;
            private int game_type;
            private int pptype;
            private int welcome_img;
            private int right_in;
            private int UIForce;
            private int window_top_bg;
            /**
             * Wildcard element type with no Serializable bound, so its contents decide whether
             * serializing the enclosing InfoBean succeeds.
             */
            private List<?> localPushArr;
            private int webLeiXing;

            public int getGame_env() {
                return game_env;
            }

            public int getSCus() {
                return sCus;
            }

            public int getSRec() {
                return sRec;
            }

            public int getSPac() {
                return sPac;
            }

            public int getFloat_window_icon() {
                return float_window_icon;
            }

            public int getUIType() {
                return UIType;
            }

            public int getGame_type() {
                return game_type;
            }

            public int getPptype() {
                return pptype;
            }

            public int getWelcome_img() {
                return welcome_img;
            }

            public int getRight_in() {
                return right_in;
            }

            public int getUIForce() {
                return UIForce;
            }

            public int getWindow_top_bg() {
                return window_top_bg;
            }

            public List<?> getLocalPushArr() {
                return localPushArr;
            }

            public int getWebLeiXing() {
                return webLeiXing;
            }

            public void setGame_env(int game_env) {
                this.game_env = game_env;
            }

            public void setSCus(int sCus) {
                this.sCus = sCus;
            }

            public void setSRec(int sRec) {
                this.sRec = sRec;
            }

            public void setSPac(int sPac) {
                this.sPac = sPac;
            }

            public void setFloat_window_icon(int float_window_icon) {
                this.float_window_icon = float_window_icon;
            }

            public void setUIType(int UIType) {
                this.UIType = UIType;
            }

            public void setGame_type(int game_type) {
                this.game_type = game_type;
            }

            public void setPptype(int pptype) {
                this.pptype = pptype;
            }

            public void setWelcome_img(int welcome_img) {
                this.welcome_img = welcome_img;
            }

            public void setRight_in(int right_in) {
                this.right_in = right_in;
            }

            public void setUIForce(int UIForce) {
                this.UIForce = UIForce;
            }

            public void setWindow_top_bg(int window_top_bg) {
                this.window_top_bg = window_top_bg;
            }

            public void setLocalPushArr(List<?> localPushArr) {
                this.localPushArr = localPushArr;
            }

            public void setWebLeiXing(int webLeiXing) {
                this.webLeiXing = webLeiXing;
            }
        }
    }
}
