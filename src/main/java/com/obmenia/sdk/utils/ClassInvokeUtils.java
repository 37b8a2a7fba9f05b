/*
 * Uses reflection to set a framework flag on the current ActivityThread and to call resume methods
 * on game engine views held in an activity's fields. Each helper swallows every Throwable, so a
 * missing class, field or method turns the call into a no-op. The two engine helpers share
 * invokeOnField, which walks the activity's class hierarchy looking for a named field.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective calls into the framework and game engines; all silent when a class or member is absent.
 */
public class ClassInvokeUtils {

    /** Hides the Android P "hidden API" warning dialog. */
    public static void closeAndroidPDialog() {
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method current = cls.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            // currentActivityThread is static, so invoke takes a null receiver.
            Object activityThread = current.invoke(null);
            Field shown = cls.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(activityThread, true);
        } catch (Throwable e) {
        }
    }

    /** Calls resume() on the activity's mUnityPlayer when Unity is present. */
    public static void resumeUnityPlayer(Activity activity) {
        invokeOnField(activity, "com.unity3d.player.UnityPlayer", "mUnityPlayer", "resume");
    }

    /** Calls onResume() on the activity's mGLSurfaceView when Cocos2d-x is present. */
    public static void resumeCocos2dx(Activity activity) {
        invokeOnField(activity, "org.cocos2dx.lib.Cocos2dxGLSurfaceView", "mGLSurfaceView", "onResume");
    }

    /**
     * The engine class is looked up first, so apps without that engine stop at Class.forName; the
     * field is then searched from the concrete class up through its superclasses, because
     * getDeclaredField only sees one class's own fields.
     */
    private static void invokeOnField(Object owner, String engineClass, String fieldName, String methodName) {
        try {
            Class<?> engine = Class.forName(engineClass);
            for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(fieldName);
                    f.setAccessible(true);
                    Object target = f.get(owner);
                    // isInstance is also false for a null field value, so an unset field is
                    // skipped without error.
                    if (engine.isInstance(target)) {
                        engine.getMethod(methodName).invoke(target);
                    }
                    // Stops at the first class that declares the field, even when its value was
                    // not an engine instance; superclasses are not searched further.
                    return;
                } catch (NoSuchFieldException e) {
                }
            }
        } catch (Throwable e) {
        }
    }
}
