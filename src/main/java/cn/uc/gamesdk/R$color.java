/*
 * Color resource identifiers, each a public static final int. javac inlines such constants into
 * the classes that read them, so an edited value only reaches those classes once they are
 * recompiled.
 */
package cn.uc.gamesdk;

public final class R$color {
	public static final int AppBackgroundColor = 2131099650;
	/**
	 * 背景
	 */
	public static final int BgColor = 2131099656;

	public static final int TextColorBlack = 2131099651;

	public static final int TextColorBlue = 2131099653;
	public static final int TextColorGray = 2131099654;
	public static final int TextColorRed = 2131099655;
	public static final int TextColorWhite = 2131099652;
	public static final int dialogbg = 2131099657;
	public static final int loginbg = 2131099659;
	public static final int text_num_gray = 2131099649;
	/**
	 * 透明
	 */
	public static final int transcolor = 2131099658;
	/**
	 * This is the lowest value in the class even though it comes last.
	 */
	public static final int transparent = 2131099648;
}
