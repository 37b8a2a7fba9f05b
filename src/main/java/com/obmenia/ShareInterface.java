/*
 * Contract for a share plugin: share takes ShareParams, and isSupportMethod reports which optional
 * methods are supported.
 */
package com.obmenia;

/**
 * Share plugin.
 */
public interface ShareInterface {

    void share(ShareParams shareParams);

    boolean isSupportMethod(String methodName);
}
