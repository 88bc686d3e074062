/*
 * Drawable resource identifiers, one public static final int per drawable name, listed
 * alphabetically. Each is a compile-time constant, so javac copies the number into every class
 * that reads it, and a changed value only reaches those classes after they are rebuilt. The
 * numbers must match the resource table packaged with the app. A value with no matching entry
 * still compiles, but the Android resource lookup fails at run time with
 * Resources.NotFoundException.
 */
package cn.uc.gamesdk;

public final class R$drawable {

	/**
	 * From here through uc_toast_welcome_bg, each value is one more than the field before it, with
	 * one exception: translucent_background.
	 */
	public static final int bg_btn = 2130837504;
	public static final int bg_content = 2130837505;
	public static final int bg_delwords = 2130837506;
	public static final int bg_delwords_nor = 2130837507;
	public static final int bg_delwords_sel = 2130837508;
	public static final int bg_loading_view = 2130837509;
	public static final int bg_title = 2130837510;
	public static final int del_pic = 2130837511;
	public static final int dota = 2130837512;
	public static final int ic_launcher = 2130837513;
	public static final int icon = 2130837514;
	public static final int icon_delwords = 2130837515;
	public static final int image_background = 2130837516;
	public static final int info = 2130837517;
	public static final int infoicon = 2130837518;
	public static final int line = 2130837519;
	public static final int line3 = 2130837520;
	public static final int sdk_init_loading = 2130837521;
	public static final int title_bg = 2130837522;
	public static final int title_logo = 2130837523;
	/**
	 * This is the largest value in the class, 2130837572, one past uc_toast_welcome_bg at
	 * 2130837571, even though its name sorts earlier. Always use the field itself and never work
	 * out a value from its position.
	 */
	public static final int translucent_background = 2130837572;
	public static final int uc_arrowbottom = 2130837524;
	public static final int uc_back_btn = 2130837525;
	public static final int uc_btnexitselector = 2130837526;
	public static final int uc_btnnormal = 2130837527;
	public static final int uc_btnselected = 2130837528;
	public static final int uc_btnselector = 2130837529;
	public static final int uc_charge_bg = 2130837530;
	public static final int uc_charge_button = 2130837531;
	public static final int uc_charge_button_green = 2130837532;
	public static final int uc_charge_button_selected = 2130837533;
	public static final int uc_charge_dotline = 2130837534;
	public static final int uc_charge_exit = 2130837535;
	public static final int uc_chargearea_bg = 2130837536;
	public static final int uc_chargebtnbg1 = 2130837537;
	public static final int uc_chargeitembg = 2130837538;
	public static final int uc_chargeitembgselected = 2130837539;
	public static final int uc_chargespinnerbg = 2130837540;
	public static final int uc_chargespinnerbglayer = 2130837541;
	public static final int uc_chargespinnerbgselected = 2130837542;
	public static final int uc_chargespinnerbgselectedlayer = 2130837543;
	public static final int uc_chargespinnerdropdownbg = 2130837544;
	public static final int uc_chargetitle = 2130837545;
	public static final int uc_delete = 2130837546;
	public static final int uc_edittextchargeitemselector = 2130837547;
	public static final int uc_edittextselector = 2130837548;
	public static final int uc_inputbg = 2130837549;
	public static final int uc_inputbgon = 2130837550;
	/**
	 * The nine uc_loading frames happen to have consecutive values, 2130837551 through 2130837559.
	 * Code that adds an offset to uc_loading1 instead of naming each frame would silently pick the
	 * wrong drawable if the numbering changed.
	 */
	public static final int uc_loading1 = 2130837551;
	public static final int uc_loading2 = 2130837552;
	public static final int uc_loading3 = 2130837553;
	public static final int uc_loading4 = 2130837554;
	public static final int uc_loading5 = 2130837555;
	public static final int uc_loading6 = 2130837556;
	public static final int uc_loading7 = 2130837557;
	public static final int uc_loading8 = 2130837558;
	public static final int uc_loading9 = 2130837559;
	public static final int uc_login_bg = 2130837560;
	public static final int uc_loginusertypebglayer = 2130837561;
	public static final int uc_logo = 2130837562;
	public static final int uc_more = 2130837563;
	public static final int uc_notification = 2130837564;
	public static final int uc_progressdialogbg = 2130837565;
	public static final int uc_progressdialogbgbtnpress = 2130837566;
	public static final int uc_progressdialogbtnbg = 2130837567;
	public static final int uc_spinnerchargeselector = 2130837568;
	public static final int uc_spinnerdown = 2130837569;
	public static final int uc_titleicon = 2130837570;
	public static final int uc_toast_welcome_bg = 2130837571;
}
