/*
 * Holds resource ids grouped into nested classes named after Android resource types. Every field
 * reads 0 until init fills them through ResourceInjector, which takes each nested class name as
 * the type to look up.
 */
package com.nd.overseas.r;

import android.content.Context;

public class ThemeRes {

	/**
	 * Set before injection runs, so any later init call, even one with another prefix, returns
	 * without resolving again.
	 */
	private static boolean initialized;

	public static void init(Context context, String prefix) {
		if (!initialized) {
			initialized = true;

			// Injects every holder with one injector. The empty holders have no declared fields,
			// so injectFields leaves them untouched.
			new ResourceInjector(context, prefix)
					.injectFields(anim.class)
					.injectFields(color.class)
					.injectFields(dimen.class)
					.injectFields(drawable.class)
					.injectFields(id.class)
					.injectFields(integer.class)
					.injectFields(layout.class)
					.injectFields(raw.class)
					.injectFields(string.class)
					.injectFields(style.class)
			;
		}
	}

    /**
     * Each field name here must match a drawable in the app package, with or without the prefix,
     * or the field stays 0.
     */
    public static final class drawable {
        
        public static int nd_icon_eye;
        
        public static int nd_icon_eye_on;
        
        public static int nd_input_base_line;
        
        public static int nd_input_base_line_error;
    }

    public static final class dimen {
        
        public static int nd_account_login_history_item_height;
    }

    public static final class color {
        
        public static int nd_login_item_normal;
        
        public static int nd_login_item_selected;
    }

    public static final class anim {
    }

    public static final class integer {
    }

    public static final class layout {
        
        public static int nd_dialog_account_login;
        
        public static int nd_dialog_account_third_login_lite;
        
        public static int nd_dialog_account_user_center_lite;
        
        public static int nd_dialog_alert;
        
        public static int nd_dialog_confirm;
        
        public static int nd_dialog_guest_with_account_lite;
        
        public static int nd_dialog_register;
        
        public static int nd_dialog_screenshot_user_info;
        
        public static int nd_login_history_list_item;
    }

    public static final class raw {
    }

    public static final class string {
    }

    public static final class style {
    }

    public static final class id {
    }

}
