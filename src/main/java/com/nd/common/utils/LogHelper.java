package com.nd.common.utils;

/**
 * The same logger as LogUtil, under the name the legacy database code uses.
 */
public class LogHelper extends LogUtil {
}
