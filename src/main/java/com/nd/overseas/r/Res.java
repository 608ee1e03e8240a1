/*
 * Keeps the SDK's resource ids in static int fields that init fills at runtime, so SDK code can
 * write Res.layout.x much as it would use a generated R class. init passes each nested class to
 * one ResourceInjector in a chain, and each injectFields call returns the injector for the next
 * call. Until init has run, every field holds Java's default of 0, so init must come before any
 * view is built or any text is read through these fields.
 */
package com.nd.overseas.r;

import android.content.Context;

/**
 * Resource ids of the SDK, looked up by name at init. Each nested class name must match an Android
 * resource type, and each field name must match a resource name.
 */
public class Res {

	/**
	 * Needs a Context to reach the app's resources. A nested class that is not passed to
	 * injectFields in this chain is never filled, so a new resource type needs both its nested
	 * class and a call here.
	 */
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

    /**
     * The nine platform names each appear twice, once with the nd_icon_login_ prefix and once with
     * nd_icon_uc_. All fields are public static and not final, because a final static int could
     * not be assigned after the class is loaded; the same choice lets any code overwrite them.
     */
    public static final class drawable {

        public static int nd_icon_login_facebook;

        public static int nd_icon_login_google_game;

        public static int nd_icon_login_googleplay;

        public static int nd_icon_login_guest;

        public static int nd_icon_login_instagram;

        public static int nd_icon_login_line;

        public static int nd_icon_login_vk;

        public static int nd_icon_login_vtc;

        public static int nd_icon_login_wechat;

        public static int nd_icon_uc_facebook;

        public static int nd_icon_uc_google_game;

        public static int nd_icon_uc_googleplay;

        public static int nd_icon_uc_guest;

        public static int nd_icon_uc_instagram;

        public static int nd_icon_uc_line;

        public static int nd_icon_uc_vk;

        public static int nd_icon_uc_vtc;

        public static int nd_icon_uc_wechat;
    }

    /**
     * View ids for the SDK's dialogs and list rows. A field and its id in the layout XML are
     * joined only by name, so renaming one means renaming the other.
     */
    public static final class id {

        public static int nd_btn_close;

        public static int nd_btn_get_fb_profile;

        public static int nd_tv_confirm_btn_cancel;

        public static int nd_tv_confirm_btn_confirm;

        public static int nd_tv_confirm_content;

        public static int nd_tv_confirm_title;

        public static int nd_web_view;
        public static int nd_btn_account_login;

        public static int nd_btn_back;

        public static int nd_btn_bind_email;

        public static int nd_btn_delete;

        public static int nd_btn_find_guest_account;

        public static int nd_btn_forget_password;

        public static int nd_btn_guest_login;

        public static int nd_btn_login;

        public static int nd_btn_login_history;

        public static int nd_btn_other_account;

        public static int nd_btn_register;

        public static int nd_btn_send_code;

        public static int nd_btn_switch_account;

        public static int nd_btn_third_login;

        public static int nd_btn_unbind;

        public static int nd_btn_verify;

        public static int nd_et_account;

        public static int nd_et_password;

        public static int nd_et_verify_code;

        public static int nd_iv_password_eye;

        public static int nd_iv_platform_icon;

        public static int nd_lv_login_history;

        public static int nd_lv_third_login;

        public static int nd_lv_third_platform;

        public static int nd_tv_account;

        public static int nd_tv_account_name;

        public static int nd_tv_email;

        public static int nd_tv_error;

        public static int nd_tv_guest_account;

        public static int nd_tv_login_time;

        public static int nd_tv_message;

        public static int nd_tv_platform_name;

        public static int nd_tv_title;

    }

    /**
     * Dialog layouts, plus nd_platform_list_item, which is the only row layout here.
     */
    public static final class layout {

        public static int nd_dialog_profile_photo_method;

        public static int nd_dialog_web;
        public static int nd_dialog_bind_email;

        public static int nd_dialog_bind_third_platform_list;

        public static int nd_dialog_fast_login_list;

        public static int nd_dialog_third_bind_info;

        public static int nd_dialog_third_party_bind;

        public static int nd_platform_list_item;

    }

    public static final class raw {

        /**
         * The resource whose entries LoginPlatform and SharePlatform describe.
         */
        public static int third_platform_info;
    }

    /**
     * Text ids. These ints are found by name at runtime, so a text missing from the app's
     * resources is not caught at build time.
     */
    public static final class string {

        public static int nd_alert_bind_mail_cancel_tip;

        public static int nd_alert_bind_mail_confirm_tip;

        public static int nd_alert_bind_mail_content;

        public static int nd_alert_guest_logout_cancel;

        public static int nd_alert_guest_logout_confirm;

        public static int nd_alert_guest_logout_content;

        public static int nd_alert_pay_content;

        public static int nd_author_google_api_not_connected;

        public static int nd_author_google_developer_error;

        public static int nd_author_google_internal_error;

        public static int nd_author_google_interrupted;

        public static int nd_author_google_invalid_account;

        public static int nd_author_google_network_error;

        public static int nd_author_google_service_disabled;

        public static int nd_author_google_sign_in_currently_in_progress;

        public static int nd_author_google_sign_in_failed;

        public static int nd_author_google_timeout;

        public static int nd_author_google_update_required;

        public static int nd_bind_faild;

        public static int nd_customer_post_profile_closed;

        public static int nd_error_cancel;

        public static int nd_error_common;

        public static int nd_error_google_author_failed;

        public static int nd_error_pay_with_guest;

        public static int nd_error_pay_without_login;

        public static int nd_get_fb_profile_exception;

        public static int nd_guest_register;

        public static int nd_link_account;

        public static int nd_login_timestamp_format_day;

        public static int nd_login_timestamp_format_hour;

        public static int nd_login_timestamp_format_minuter;

        public static int nd_login_timestamp_just_now;

        public static int nd_login_timestamp_month_ago;

        public static int nd_login_timestamp_unknown;

        public static int nd_net_error;

        public static int nd_no_bind_facebook;

        public static int nd_pay_bind;

        public static int nd_pay_continue;

        public static int nd_pay_later_bind;

        public static int nd_verify_faild;
        public static int nd_core_network_error;
        public static int nd_core_not_initialized;
        public static int nd_core_bad_answer;
        public static int nd_bind_third_title;

        public static int nd_code_sent;

        public static int nd_error_account_format;

        public static int nd_error_password_empty;

        public static int nd_error_verify_code_format;

        public static int nd_platform_bound;

    }

    /**
     * The only style looked up. A style added to the XML needs a field here before code can reach
     * it through Res.
     */
    public static final class style {

        public static int nd_bottom_dialog;
    }
}
