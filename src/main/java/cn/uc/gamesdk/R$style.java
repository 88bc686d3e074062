/*
 * Style identifiers, as compile-time int constants. The name transparent also appears in R$color
 * with a different value.
 */
package cn.uc.gamesdk;

public final class R$style {

	public static final int ContentOverlay = 2131361792;
	public static final int Theme_Translucent = 2131361794;
	public static final int transparent = 2131361793;
}
