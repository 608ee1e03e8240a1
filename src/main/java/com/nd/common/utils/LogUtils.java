package com.nd.common.utils;

/**
 * The same logger as LogUtil, under the name the analytics core and storage use.
 */
public class LogUtils extends LogUtil {
}
