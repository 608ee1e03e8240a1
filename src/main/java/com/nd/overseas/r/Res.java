package com.nd.overseas.r;

import android.content.Context;

/**
 * Resource ids of the SDK, looked up by name at init. Each nested class name must match an Android
 * resource type, and each field name must match a resource name.
 */
public class Res {

	public static void init(Context context) {
		new ResourceInjector(context)
				.injectFields(drawable.class)
				.injectFields(id.class)
				.injectFields(layout.class)
				.injectFields(raw.class)
				.injectFields(string.class)
				.injectFields(style.class)
		;
	}

    public static final class drawable {
    }

    public static final class id {
    }

    public static final class layout {
    }

    public static final class raw {

        public static int third_platform_info;
    }

    public static final class string {
        public static int nd_author_google_api_not_connected;
        public static int nd_author_google_developer_error;
        public static int nd_author_google_service_disabled;
        public static int nd_author_google_internal_error;
        public static int nd_author_google_invalid_account;
        public static int nd_author_google_interrupted;
        public static int nd_author_google_network_error;
        public static int nd_author_google_sign_in_currently_in_progress;
        public static int nd_author_google_sign_in_failed;
        public static int nd_author_google_update_required;
        public static int nd_author_google_timeout;
        public static int nd_error_google_author_failed;
    }

    public static final class style {
    }
}
