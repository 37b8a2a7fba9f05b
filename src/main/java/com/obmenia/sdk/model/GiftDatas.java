/*
 * Serializable record of one gift entry: identifiers, text fields, a code, start and end dates
 * kept as raw strings, counters, a float, a long and an image string. Accessors store and return
 * values as given, with no parsing, range checks or link between total, num and remain_pre.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;

public class GiftDatas implements Serializable {

    private String game_id;
    private int id;
    private String name;
    private String content;
    private String usage;
    private String code;
    /**
     * Both dates stay strings; comparing or ordering them is left to callers, and nothing here
     * checks that s_date precedes e_date.
     */
    private String s_date;
    private String e_date;
    private int total;
    private int num;
    /**
     * Stored as a float independent of total and num; setting those does not update it.
     */
    private float remain_pre;
    private long hd;
    private int had;
    private int reachable;
    private String img;

    public String getGame_id() {
        return game_id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getUsage() {
        return usage;
    }

    public String getCode() {
        return code;
    }

    public String getS_date() {
        return s_date;
    }

    public String getE_date() {
        return e_date;
    }

    public int getTotal() {
        return total;
    }

    public int getNum() {
        return num;
    }

    public float getRemain_pre() {
        return remain_pre;
    }

    public long getHd() {
        return hd;
    }

    public int getHad() {
        return had;
    }

    /**
     * Read through reachable() rather than a get-prefixed name, and the class has no setter for
     * this field, so bean introspection does not report it as a property.
     */
    public int reachable() {
        return reachable;
    }

    public String getImg() {
        return img;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setS_date(String s_date) {
        this.s_date = s_date;
    }

    public void setE_date(String e_date) {
        this.e_date = e_date;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setRemain_pre(float remain_pre) {
        this.remain_pre = remain_pre;
    }

    public void setHd(long hd) {
        this.hd = hd;
    }

    public void setHad(int had) {
        this.had = had;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
