/*
 * Holds the details of one purchase order, with a field-by-field copy and reflection-based
 * conversion to and from JSON keyed by field name. fromJson and toJson walk the class's declared
 * fields, so adding, renaming or removing a field changes the JSON keys they read and write with
 * no further code.
 */
package com.obmenia;

import com.obmenia.sdk.log.Log;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayParams {
    private String productId;
    private String productName;
    private String productDesc;
    private float price;
    private int ratio;
    private int buyNum;
    private int coinNum;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String vip;
    private String orderID;
    private String extension;
    private String storeProductId;
    private String payNotifyUrl;

    /**
     * Copies all seventeen fields into a new object; strings are immutable, so sharing their
     * references keeps the copy independent. A new field needs its own line here, unlike the JSON
     * methods.
     */
    public PayParams copy() {
        PayParams p = new PayParams();
        p.setProductId(this.getProductId());
        p.setProductName(this.getProductName());
        p.setProductDesc(this.getProductDesc());
        p.setPrice(this.getPrice());
        p.setRatio(this.getRatio());
        p.setBuyNum(this.getBuyNum());
        p.setCoinNum(this.getCoinNum());
        p.setServerId(this.getServerId());
        p.setServerName(this.getServerName());
        p.setRoleId(this.getRoleId());
        p.setRoleName(this.getRoleName());
        p.setRoleLevel(this.getRoleLevel());
        p.setStoreProductId(this.getStoreProductId());
        p.setVip(this.getVip());
        p.setOrderID(this.getOrderID());
        p.setExtension(this.getExtension());
        p.setPayNotifyUrl(this.getPayNotifyUrl());
        return p;
    }

    /**
     * Fills this object from a JSON string and returns this for chaining. Each declared field is
     * looked up under its own name and handled by its type; fields of any other type are left
     * unchanged.
     */
    public PayParams fromJson(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            Field[] fields = getClass().getDeclaredFields();
            for (Field f : fields) {
                String key = f.getName();
                if (f.getType() == String.class) {
                    // optString gives an empty string for a missing key, and an empty value is
                    // skipped, so a String field keeps its earlier value when the key is absent or
                    // blank.
                    String value = jsonObject.optString(key);
                    if (!value.equals("")) {
                        f.set(this, value);
                    }
                } else if (f.getType() == int.class) {
                    // Numeric fields are always written, so a missing key sets an int to 0 and
                    // overwrites any earlier value, unlike the String case.
                    f.set(this, jsonObject.optInt(key));
                } else if (f.getType() == long.class) {
                    f.set(this, jsonObject.optLong(key));
                } else if (f.getType() == double.class) {
                    f.set(this, jsonObject.optDouble(key));
                } else if (f.getType() == float.class) {
                    // Like the other numbers, a missing key gives 0.
                    f.set(this, (float) jsonObject.optDouble(key, 0));
                } else if (f.getType() == boolean.class) {
                    f.set(this, jsonObject.optBoolean(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PayParams.fromJson " + e.getMessage());
        }
        return this;
    }

    /**
     * Converts through the string form so both overloads share one parser; a null argument throws
     * here, outside the try block.
     */
    public PayParams fromJson(JSONObject jsonObject) {
        return fromJson(jsonObject.toString());
    }

    public int getBuyNum() {
        return buyNum;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public String getExtension() {
        return extension;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public float getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getRatio() {
        return ratio;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getStoreProductId() {
        return storeProductId;
    }

    public String getVip() {
        return vip;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setPrice(float price) {
        this.price = price;
    }
    /**
     * Accepts whole-number prices and widens them to float: setPrice(6) stores 6.0.
     */
    public void setPrice(int price) {
        this.price = price;
    }
    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setStoreProductId(String storeProductId) {
        this.storeProductId = storeProductId;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String toJson() {
        return toJson(null);
    }

    /**
     * Builds a JSON string from customParams followed by the non-null fields, and returns null
     * when JSON or reflection fails.
     */
    public String toJson(Map<String, Object> customParams) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (customParams != null) {
                for (Map.Entry<String, Object> entry : customParams.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            // Fields are put after the custom entries, so a custom key with the same name as a
            // field is replaced by the field's value. Primitive fields box to non-null values and
            // are always written, while null String fields are left out.
            Field[] fields = getClass().getDeclaredFields();
            Object value;
            for (Field f : fields) {
                value = f.get(this);
                if(value != null) {
                    jsonObject.put(f.getName(), value);
                }
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
