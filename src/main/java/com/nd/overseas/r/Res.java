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

        public static int nd_core_network_error;
        public static int nd_core_not_initialized;
        public static int nd_core_bad_answer;
    }

    public static final class style {
    }
}
