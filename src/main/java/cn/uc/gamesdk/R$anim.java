/*
 * Holds one animation resource identifier as a compile-time int constant.
 */
package cn.uc.gamesdk;

public final class R$anim {

	public static final int uc_progressani = 2130968576;
}
