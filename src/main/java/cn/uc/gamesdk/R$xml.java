/*
 * Identifiers for two XML resources, kept as compile-time int constants.
 */
package cn.uc.gamesdk;

public final class R$xml {
	public static final int network_security_config = 2131034112;
	public static final int sdk_file_paths = 2131034113;
}
