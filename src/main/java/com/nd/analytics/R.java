package com.nd.analytics;

/**
 * 内部资源引用类
 *
 */
public final class R {
    private R() {
        // Empty constructor for utility class.
    }

    /**
     * 特定字符串资源
     *
     */
    public static final class string {
        private string() {
            // Empty constructor for utility class.
        }

        /**
         * App Name
         */
        public static final int app_name = 0x7f0c0028;
    }
}
