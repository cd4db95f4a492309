/*
 * Holds every user-facing SDK message as a mutable static string, so any class can read them
 * directly without a Context. The fields are null until the controller's resource loading fills
 * them, so they must not be read before that step; after it, each holds its resource text or the
 * fallback. The prefixes group them loosely: network_ for request outcomes, pay_ for order checks,
 * and the rest for input checks and account state.
 */
package com.garnetix.utils;

/**
 * SDK texts. GarnetixController.loadStringResources fills every field from the string resource
 * R.string.garnetix_&lt;field name&gt; ("Unknown" when it is missing).
 */
public final class GarnetixString {
	/**
	 * The field names are resource keys: renaming a field changes which R.string.garnetix_ entry
	 * fills it, and a name with no matching resource gets the fallback.
	 */
	public static String account_dispear;
	public static String account_f_n_legal;
	public static String account_vertify_error;
	public static String alreay_upgrade;
	public static String bind_muchaccount;
	public static String bound_email_already;
	public static String canot_regist;
	public static String client_error;
	public static String client_request_appid_error;
	public static String email_blank;
	public static String email_format_incorrect;
	public static String email_hint;
	public static String email_not_registered;
	public static String forbidden_login;
	public static String forbidden_regist;
	public static String interfece_unauthorized_access;
	public static String network_email_has_been_bound;
	public static String network_loading_loading;
	public static String network_loading_login;
	public static String network_loading_pay;
	public static String network_login_password_incorrect;
	public static String network_not_available;
	public static String network_register_username_exists;
	public static String network_timed_out;
	public static String network_unknown_error;
	public static String notset_twitter_conf;
	public static String pass_f_n_legal;
	public static String password_blank;
	public static String password_format_incorrect;
	public static String password_hint;
	public static String pay_orderid_not_exists;
	public static String pay_timed_out;
	public static String pay_verify_order_failed;
	public static String pay_verify_order_timed_out;
	public static String please_accept_agreement;
	public static String reigst_error;
	public static String request_notrecognized;
	public static String request_parameter_error;
	public static String token_invalid;
	public static String tp_number_already_bind;
	public static String tp_token_invalid;
	public static String unauthorized_access;
	public static String upgrade_success;
	public static String username_blank;
	public static String username_format_incorrect;
	public static String username_hint;
	public static String vertify_thiredplatform_error;
}
