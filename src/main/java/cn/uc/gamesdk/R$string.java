/*
 * String resource identifiers, each a compile-time int. Callers pass them to methods such as
 * Context.getString, and a value with no matching entry throws Resources.NotFoundException there.
 */
package cn.uc.gamesdk;

public final class R$string {
	/**
	 * Java names are case-sensitive, so Cancel (2131165211) and cancel (2131165189) are separate
	 * fields pointing at separate strings. Ensure and ok are likewise distinct from each other.
	 */
	public static final int Cancel = 2131165211;
	public static final int Ensure = 2131165210;
	public static final int activity_remote_service_binding = 2131165197;
	public static final int app_name = 2131165185;
	public static final int attention = 2131165186;
	public static final int bodyHint = 2131165203;
	public static final int cancel = 2131165189;
	public static final int charsetHint = 2131165206;
	public static final int check_sign_failed = 2131165212;
	public static final int close = 2131165191;
	public static final int confirm_install = 2131165209;
	public static final int confirm_install_hint = 2131165208;
	public static final int del_pic = 2131165196;
	public static final int delete_all = 2131165187;
	public static final int hello = 2131165184;
	public static final int loginemptyuseredittexthint = 2131165213;
	public static final int notify_urlHint = 2131165205;
	public static final int ok = 2131165188;
	public static final int out_trade_noHint = 2131165201;
	public static final int partnerHint = 2131165199;
	public static final int please_login = 2131165193;
	public static final int remote_call_failed = 2131165198;
	public static final int sellerHint = 2131165200;
	public static final int send = 2131165190;
	public static final int send_failed = 2131165195;
	public static final int send_sucess = 2131165194;
	public static final int share_dialog_title = 2131165192;
	public static final int signTypeHint = 2131165207;
	public static final int spinnerpromt = 2131165214;
	public static final int subjectHint = 2131165202;
	public static final int total_feeHint = 2131165204;
}
