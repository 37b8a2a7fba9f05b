/*
 * Contract the user plugin fulfils for account actions: login variants, logout, account centre,
 * role data, exit, gift codes, real-name and anti-addiction queries, and game centre.
 * isSupportMethod lets callers probe the optional ones first.
 */
package com.obmenia;

/**
 * User plugin (com.obmenia.third.UserAdapter, made by name with an Activity).
 */
public interface UserInterface {

    boolean showAccountCenter();

    void switchLogin();

    void login();

    void loginCustom(String customParam);

    void logout();

    void submitExtraData(UserExtraData extraData);

    void exit();

    void postGiftCode(String code);

    void realNameRegister();

    void queryAntiAddiction();

    void startGameCenter(String customParam);

    boolean isSupportMethod(String methodName);
}
