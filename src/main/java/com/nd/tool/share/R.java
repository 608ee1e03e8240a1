package com.nd.tool.share;

public final class R {
    private R() {}

    public static final class raw {
        private raw() {}
        public static final int share_platforms = 2131427328;
    }
}
