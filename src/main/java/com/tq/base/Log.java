/*
 * Offers logcat-style static methods whose bodies are empty, so every call through this class
 * produces no output; no method here reads DEBUG.
 */
package com.tq.base;

/**
 * Log封装类
 *
 * 参照LogCat规范风格的接口，不输出任何内容
 *
 */
public class Log {
    public static final boolean DEBUG = true;

    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Exception e) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }
    public static void e(String tag, String msg,Exception e) {
    }
}
