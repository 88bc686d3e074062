/*
 * View identifiers for 117 fields, each a public static final int. Layouts and the code that looks
 * up their views meet on these values, for example through Activity.findViewById. Names sort with
 * uppercase first (AlipayTitle through UserTypeLayout) and lowercase after, but the values follow
 * no such order. Like every compile-time constant, each value is inlined into the classes that use
 * it, so those classes must be recompiled after a change. findViewById returns null when the
 * current layout has no view with the given id, so a wrong or stale value shows up as a
 * NullPointerException later, not as a compile error.
 */
package cn.uc.gamesdk;

public final class R$id {
	public static final int AlipayTitle = 2131230721;
	public static final int AlipayTitleIcon = 2131230722;
	public static final int AlipayTitleItemName = 2131230723;
	public static final int DetailInfoItemCanvas = 2131230729;
	public static final int ProductListView = 2131230734;
	public static final int PwdrLayout = 2131230805;
	public static final int UcgameTitle = 2131230800;
	public static final int UcgameTitleImage = 2131230815;
	public static final int UserLayout = 2131230803;
	public static final int UserTypeLayout = 2131230801;
	public static final int agreementBtnLinearLayout = 2131230832;
	public static final int agreementCheckBox = 2131230827;
	public static final int agreementDetailTextView = 2131230828;
	public static final int agreementLayout = 2131230829;
	public static final int agreementTextLinearLayout = 2131230830;
	/**
	 * Names such as body, text, icon and price are generic, so check the prefix. R$id.icon is
	 * 2131230730, while R$drawable.icon is 2130837514. Passing the wrong one compiles but finds
	 * nothing.
	 */
	public static final int body = 2131230733;
	public static final int btn1 = 2131230756;
	public static final int btn2 = 2131230757;
	public static final int btnClose = 2131230736;
	public static final int btnContinueCharge = 2131230786;
	public static final int btnGetTimeline = 2131230751;
	public static final int btnLayout = 2131230811;
	public static final int btnLogin = 2131230727;
	public static final int btnReturn = 2131230787;
	public static final int btnSend = 2131230737;
	public static final int buttonAgree = 2131230833;
	public static final int buttonBack1 = 2131230792;
	public static final int buttonCancel1 = 2131230790;
	public static final int buttonCharge = 2131230767;
	public static final int buttonDisagree = 2131230834;
	public static final int buttonLogin = 2131230813;
	public static final int buttonRegister = 2131230812;
	public static final int buttonReturn = 2131230825;
	public static final int cancle = 2131230750;
	public static final int channelChargeListBtn = 2131230796;
	public static final int chargeChannelClickArea = 2131230795;
	public static final int chargeChannelRelativeLayout = 2131230776;
	public static final int chargeFailRelativeLayout = 2131230782;
	public static final int chargeHistoryTextView = 2131230761;
	public static final int chargeHistoryTextViewFail = 2131230783;
	public static final int chargeMoreActionLayout = 2131230785;
	public static final int chargeSuccessRelativeLayout = 2131230778;
	public static final int checkBoxAutoLogin = 2131230809;
	public static final int checkBoxRememberPwd = 2131230816;
	public static final int cmwaphintresulttext = 2131230779;
	public static final int dec = 2131230746;
	/**
	 * This is the smallest value in the class, 2131230720. The largest is toast_layout_root at
	 * 2131230836.
	 */
	public static final int delbtnevent = 2131230720;
	public static final int detailCardNoEditText = 2131230772;
	public static final int detailCardPwdEditText = 2131230773;
	public static final int detailEditText = 2131230794;
	public static final int detailFootHintTextView = 2131230775;
	public static final int detailHeadHintTextView = 2131230770;
	public static final int detailSpinner = 2131230766;
	public static final int detailSpinnerTextView = 2131230771;
	public static final int detailTextView = 2131230793;
	public static final int etEdit = 2131230745;
	public static final int flPic = 2131230742;
	public static final int forgetPwdLayout = 2131230817;
	public static final int hinttext = 2131230818;
	/**
	 * This is a view id. It is not the drawable of the same name, and an ImageView lookup must use
	 * R$drawable.icon for the image itself.
	 */
	public static final int icon = 2131230730;
	public static final int imageDelView1 = 2131230798;
	public static final int imageView1 = 2131230814;
	public static final int introtext = 2131230755;
	public static final int ivDelPic = 2131230744;
	public static final int ivImage = 2131230743;
	public static final int iv_icon = 2131230725;
	public static final int lLayoutCustomBuild = 2131230765;
	public static final int lLayoutRoot = 2131230768;
	public static final int licenceLinearLayout = 2131230826;
	public static final int linearlayout1 = 2131230748;
	public static final int llImage = 2131230738;
	public static final int ll_content = 2131230724;
	public static final int ll_text_limit_unit = 2131230740;
	public static final int loadingimage = 2131230819;
	public static final int nickEditText = 2131230822;
	public static final int nickLinearLayout = 2131230821;
	public static final int price = 2131230732;
	public static final int pwdEditText = 2131230824;
	public static final int pwdLinearLayout = 2131230823;
	public static final int registerLayout = 2131230820;
	public static final int registerOkLayout = 2131230835;
	public static final int relativeViewTop = 2131230799;
	public static final int rlTitle = 2131230735;
	public static final int rlTotal = 2131230739;
	public static final int stateLayout = 2131230808;
	public static final int subject = 2131230731;
	public static final int subtopnav1 = 2131230789;
	public static final int sure = 2131230749;
	/**
	 * This shares its name with R$layout.text, whose value is 2130903046. This one, 2131230747,
	 * only identifies a view and cannot be inflated.
	 */
	public static final int text = 2131230747;
	public static final int textTitle = 2131230791;
	public static final int textView1 = 2131230797;
	public static final int textView2 = 2131230806;
	public static final int textViewErrorDesc = 2131230784;
	public static final int textViewGame = 2131230763;
	public static final int textViewGameAmount = 2131230780;
	public static final int textViewGameChannel = 2131230781;
	public static final int textViewLostPWD = 2131230810;
	public static final int textViewUid = 2131230762;
	public static final int titleRelativeLayout = 2131230764;
	public static final int titleicon = 2131230753;
	public static final int titletext = 2131230754;
	public static final int toCardChargeBtn = 2131230777;
	/**
	 * This holds the largest id value, 2131230836. The root of the inflated toast layout is found
	 * through it.
	 */
	public static final int toast_layout_root = 2131230836;
	public static final int topnav = 2131230788;
	public static final int topnavlayout = 2131230758;
	public static final int tvTimeline = 2131230752;
	public static final int tvToken = 2131230728;
	public static final int tv_text = 2131230726;
	public static final int tv_text_limit = 2131230741;
	public static final int txtViewFootHint = 2131230774;
	public static final int txtViewHeadHint = 2131230769;
	public static final int typeSpinner = 2131230802;
	public static final int userLoginText = 2131230804;
	public static final int userPwdText = 2131230807;
	public static final int userdetailLinearLayout = 2131230760;
	public static final int userdetailRelativeLayout = 2131230759;
	public static final int webViewAgreement = 2131230831;
}
