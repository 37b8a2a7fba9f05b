/*
 * Plain mutable bean of role and server fields, with a getter and setter for each. Nothing is
 * validated or defaulted, so unset strings stay null and unset numbers stay 0.
 */
package com.obmenia;

/**
 * Role data a game fills and submits (BeApi.submitExtendData); dataType 3 also checks for gifts.
 * additionalParameters is a JSON object string.
 */
public class UserExtraData {

    /**
     * Int type code read by whoever submits the data; it is 0 when never set.
     */
    private int dataType;
    /**
     * A free string kept alongside dataType; nothing here links the two.
     */
    private String eventType;
    /**
     * Server and role identifiers are all strings and stay null until set.
     */
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Level and money are strings, so the game formats numbers itself; for example, level 45 is
     * set as "45".
     */
    private String roleLevel;
    private String moneyNum;
    /**
     * Longs that default to 0, so an unset creation time or power reads the same as a real zero.
     */
    private long roleCreateTime;
    private long power;
    private String occupationName;
    private String sex;
    /**
     * Plain int that defaults to 0 when unset.
     */
    private int vip;
    /**
     * Stored as given; nothing here checks that it parses as a JSON object.
     */
    private String additionalParameters;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public String getOccupationName() {
        return occupationName;
    }

    public void setOccupationName(String occupationName) {
        this.occupationName = occupationName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getAdditionalParameters() {
        return additionalParameters;
    }

    public void setAdditionalParameters(String additionalParameters) {
        this.additionalParameters = additionalParameters;
    }
}
