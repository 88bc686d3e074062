/*
 * Three array resource identifiers, kept as compile-time int constants.
 */
package cn.uc.gamesdk;

public final class R$array {
	public static final int cmwap_selectvalue = 2131296257;
	/**
	 * The value is lower than cmwap_selectvalue above it, so field order says nothing about value
	 * order.
	 */
	public static final int cmwap_showvalue = 2131296256;
	public static final int login_user_accounttype = 2131296258;
}
