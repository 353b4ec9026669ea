package com.dalrolio.chatservice.controller;

import android.util.Log;

import org.cocos2dx.ext.Native;

import java.lang.reflect.Method;

/**
 * Calls into the game engine by method name.
 */
public class JniController {
    private static final String TAG = "JniController";
    private static final JniController instance = new JniController();

    public static JniController getInstance() {
        return instance;
    }

    /**
     * Calls the engine's method of that name that takes as many arguments as given, and returns
     * its result; null when there is no such method or the call fails.
     */
    public Object excuteJNIMethod(String methodName, Object[] args) {
        for (Method method : Native.class.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(null, args);
                } catch (Exception e) {
                    Log.e(TAG, "excuteJNIMethod " + methodName + " failed", e);
                    return null;
                }
            }
        }
        Log.e(TAG, "excuteJNIMethod: no engine method " + methodName + " for " + args.length + " arguments");
        return null;
    }
}
