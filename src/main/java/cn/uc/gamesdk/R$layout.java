/*
 * Layout resource identifiers, one per layout file name, for calls such as setContentView or
 * LayoutInflater.inflate. The values are compile-time constants and are inlined into callers.
 */
package cn.uc.gamesdk;

public final class R$layout {

	public static final int alipay_title_320_480 = 2130903040;

	public static final int loading_view = 2130903041;
	public static final int main = 2130903042;
	public static final int product_item = 2130903043;
	public static final int remote_service_binding = 2130903044;
	public static final int share_mblog_view = 2130903045;
	/**
	 * This is 2130903046, a layout. The view id R$id.text is a different number, and passing one
	 * where the other is expected compiles but fails at run time.
	 */
	public static final int text = 2130903046;
	public static final int timeline = 2130903047;
	public static final int uc_alertdialoglayout = 2130903048;
	public static final int uc_charegechannellist = 2130903049;
	public static final int uc_charge_cmwapitem = 2130903050;
	public static final int uc_chargeitem = 2130903051;
	public static final int uc_chargemenu = 2130903052;
	public static final int uc_chargeresult = 2130903053;
	public static final int uc_chargetitle = 2130903054;
	public static final int uc_detail_edittext = 2130903055;
	public static final int uc_detail_spinner = 2130903056;
	public static final int uc_detail_textview = 2130903057;
	public static final int uc_listview_chargechannel = 2130903058;
	public static final int uc_listview_username = 2130903059;
	public static final int uc_login = 2130903060;
	public static final int uc_progresslayout = 2130903061;
	public static final int uc_register = 2130903062;
	public static final int uc_spinner_dropdown_item = 2130903063;
	public static final int uc_spinner_item = 2130903064;
	public static final int uc_spinner_usertype_item = 2130903065;
	public static final int uc_toast_welcome = 2130903066;
}
