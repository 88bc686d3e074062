/*
 * Runs a full-screen officer panel as a frame-driven state machine: the caller invokes open()
 * once, then update() and draw() each frame until update() returns 0. open() shows a waiting
 * dialog and sends one or two network requests. state 1 polls those replies, and state 2 shows the
 * main page built from the arrays cached in TimedEvents and TaskRegistry. Buttons on the main page
 * set the overlay byte, which selects the sub-page whose own update and draw run on top. Each
 * sub-page has its own small state field: punishState, rosterState or logState. All fields are
 * static and shared, so the layout rectangles must be built by the matching init or set method
 * before any draw method reads them.
 */
package valneRen.game.Internal;

import valneRen.Clock;
import valneRen.data.LocalizedText;
import valneRen.game.Commands;
import valneRen.game.GameConfig;
import valneRen.game.Painter;
import valneRen.game.Internal.cache.OfficerText;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.game.Internal.cache.TimedEvents;
import valneRen.game.Internal.protocol.InternalProtocol;
import valneRen.game.Internal.protocol.XingbuProtocol;
import valneRen.game.comUI.ItemList;
import valneRen.gameHD.HdBridge;

public class OfficerPanel2 {
	/**
	 * Copied from TimedEvents.timeout by loadOfficerData and shown in the level box beside the
	 * first header button.
	 */
	private static int level;

	/**
	 * Absolute time in milliseconds, compared with Clock.now(); while it is still in the future,
	 * the header shows the remaining seconds as a countdown.
	 */
	private static long countdownEnd;

	private static String appointmentTitle;

	/**
	 * The officer arrays from here down to inciteCounts are parallel and indexed by list row.
	 * loadOfficerData fills them all together, so any row index valid for officerIds must be valid
	 * for the others.
	 */
	private static long[] officerIds;

	private static short[] officerLevels;

	private static String[] officerNames;

	private static int[] officerIcons;

	private static short[][] officerSkills;

	private static short[] officerFlags;

	private static short[][] officerExtras;

	private static short[] officerLoyalty;

	/**
	 * Per-row id taken from TimedEvents.eventTimes. It is sent as the second request value of the
	 * detail page, and loadRosterList matches it against roster ids to count how many listed
	 * officers each roster holds.
	 */
	private static long[] punishedIds;

	private static String[] officerBelongs;

	private static String[] officerTitles;

	private static short[] inciteCounts;

	/**
	 * When set, drawPunishPage draws an extra marker icon on the corner of the second header
	 * button.
	 */
	private static boolean hasMark;

	/**
	 * Sub-state of the officer detail overlay: 0 is idle input, 1 is the item picker, 2 waits on
	 * the item request, 3 is the confirm dialog and 4 waits on the confirmed request.
	 */
	private static int punishState;

	/**
	 * Top-level state: 1 while the opening requests are pending, 2 once the main page is laid out.
	 * Any other value makes update() return -1 and draw() draw nothing.
	 */
	private static int state;

	private static final int OPTION_ZERO = 0;

	private static final int OPTION_ONE = 1;

	private static final int OPTION_TWO = 2;

	private static final int OPTION_THREE = 3;

	private static final int OPTION_FOUR = 4;

	private static short[] panelRect;

	private static short[] menuRect;

	/**
	 * Button arrays hold x, y, width, height and the button style id. The style id is index 4 and
	 * is the value passed to Painter.getButtonWidth/getButtonHeight to size the button.
	 */
	private static short[] dismissButton;

	private static short[] punishButton;

	private static short[] cancelButton;

	/**
	 * Hit rectangles for the detail page's job cells. drawOfficerDetail creates them lazily, and
	 * setDetail nulls them so they are rebuilt for the next officer. Until the first draw they
	 * stay null, and the input code then skips them.
	 */
	private static short[][] officerRects;

	private static short[] belongRect;

	private static short[][] titleRects;

	/**
	 * Two ids copied from the selected row by setDetail. Both are sent with every item request,
	 * with requestTimeB passed before requestTimeA.
	 */
	private static long requestTimeA;

	private static long requestTimeB;

	private static String detailBelong;

	private static int detailIcon;

	private static String detailName;

	private static int detailRank;

	private static short[] detailOfficerIds;

	private static short detailRankCode;

	private static short[] detailSkillIds;

	private static int detailLoyalty;

	private static int detailInciteNum;

	private static int tipX = 0;

	private static int tipY = 0;

	private static int tipWidth = 0;

	private static int tipHeight = 0;

	/**
	 * Body of the detail page's pop-up tip, not a log entry. The tip is visible while this is
	 * non-null, and any touch in updateDismissState clears it.
	 */
	private static String logText;

	private static int logTextColor;

	private static String logTextTitle;

	private static int logPageState;

	private static final int LOG_STATE_IDLE = 0;

	private static short[] logRect;

	/**
	 * Roster sub-page state: 0 takes input on the list, 1 waits for the reply to a roster request.
	 */
	private static int rosterState;

	private static final int ROSTER_STATE_LIST = 0;

	private static final int ROSTER_STATE_REQUEST = 1;

	private static final int STEP_ACTIVE = 1;

	private static final int STEP_DONE = 2;

	private static short[] rosterRect;

	private static short[] rosterButton;

	private static final String ROSTER_LIST_KEY = "officerRosterList";

	private static long[] rosterIds;

	private static String[] rosterNames;

	private static String[] rosterBelongs;

	/**
	 * Per-roster capacity from TimedEvents.timerFlags, shown as the denominator of the officer
	 * count.
	 */
	private static byte[] rosterBelongCounts;

	/**
	 * Per-roster count of entries in TimedEvents.eventTimes equal to that roster's id, rebuilt by
	 * each loadRosterList call.
	 */
	private static byte[] rosterSelectedCounts;

	private static short[] rosterLevels;

	/**
	 * Set once any roster request gets a reply. Closing the roster page then reports 1 instead of
	 * 0, so the main page reloads its officer list.
	 */
	private static boolean rosterChanged;

	private static int logState;

	private static short[] logListRect;

	private static short[] logDetailRect;

	private static short[] logCloseButton;

	private static byte[] logTypes;

	private static String[] logTexts;

	private static String[] logSubjects;

	private static long[] logTimes;

	/**
	 * Which sub-page covers the main page: 0 none, 1 level-up, 2 appointment, 3 officer screen, 4
	 * officer detail, 5 roster page, 6 log. Both updatePunishPage and drawPunishPage dispatch on
	 * it.
	 */
	private static byte overlay;

	private static final int PAGE_PUNISH = 0;

	private static final int PAGE_ROSTER = 1;

	private static final int PAGE_LOG = 2;

	private static final int PAGE_DETAIL = 3;

	private static final int PAGE_SPY = 4;

	private static final int PAGE_REWARD = 5;

	private static final int PAGE_ASSIGN = 6;

	private static short[] punishRect;

	private static short[] punishLayoutRect;

	private static short[] punishHeaderRect;

	private static short[] punishFooterRect;

	private static short[] spyButtonRect;

	private static short[] spyOrderRect;

	private static short[] dismissRect;

	private static short[] rewardRect;

	private static short[] assignRect;

	private static short[] officerCardRect;

	/**
	 * Tracks which opening reply checkNetwork is waiting for: 0 the officer list reply, 1 the info
	 * reply. -1 only before the first open().
	 */
	private static int loadStep = -1;

	private static String PUNISH_LIST_KEY = "punishList";

	/**
	 * Point where the current touch began, or -1 when nothing is touching. Row buttons react only
	 * if both this start point and the current touch lie inside them, so a drag that starts
	 * elsewhere to scroll the list does not press a row.
	 */
	private static int lastTouchX = -1;

	private static int lastTouchY = -1;

	/**
	 * Target highlighted during the current touch. On the next phase 2 frame, updatePunishPage
	 * acts on it.
	 */
	private static int hoverButton = -1;
	
	private static String LOG_LIST_KEY = "logMainList";

	/**
	 * Detail page target code: 1 cancel, 2 first button, 3 second button, 10+ job cell, 20 special
	 * cell, 30+ skill cell.
	 */
	private static int selectedOption = -1;

	private static int rosterTouchX = -1;

	private static int rosterTouchY = -1;

	private static int rosterSelection = -1;

	private static int logSelection = -1;

	/**
	 * The loading dialog and requests must be started before state 1, because checkNetwork polls
	 * their replies.
	 */
	public static void open() {
		initLoading();
		state = 1;
	}

	/**
	 * Sizes and places the tip box but draws nothing; drawOfficerDetail paints it while logText is
	 * non-null. With null text the previous tip is left unchanged.
	 */
	private static void showTip(int textColor, String title, String text, int anchorX, int anchorY) {
		if (text != null) {
			logText = text;
			logTextTitle = title;
			logTextColor = textColor;
			tipWidth = 300;
			tipHeight = 130;
			// The height needed is a title line plus 10, the wrapped body plus 10. The box is at
			// least 130 high. For example, font height 20 and a 120-pixel body need 160, so the
			// box grows to 160.
			int textHeight = scriptAPI.core.TextRenderer.getFontHeight() + 10 + Painter.getWrappedHeight(logText, tipWidth - 14) + 10;
			if (textHeight > tipHeight) {
				tipHeight = textHeight;
			}
			int halfWidth = scriptAPI.core.HitTester.getScreenWidth() / 2;
			int halfHeight = scriptAPI.core.HitTester.getScreenHeight() / 2;
			// The box opens toward the screen centre from the anchor. With an 800-wide screen and
			// anchorX 500, the anchor is past the midpoint 400, so tipX = 500 - 300 = 200 and the
			// box ends at the anchor.
			if (anchorX <= halfWidth) {
				tipX = anchorX;
			} else {
				tipX = anchorX - tipWidth;
			}
			if (anchorY <= halfHeight) {
				tipY = anchorY;
			} else {
				tipY = anchorY - tipHeight;
			}
		}
	}

	/**
	 * Stores the chosen officer's values for drawOfficerDetail and the item requests. It also lays
	 * out the detail page's three bottom buttons from GameConfig.dialogRect, whose indices 4 and 5
	 * give the content area's y and height.
	 */
	private static void setDetail(long requestTimeA, long requestTimeB, String belong, int icon, String name,
			int rank, short[] officerIds, short rankCode, short[] skillIds, int loyalty, int inciteNum) {
		OfficerPanel2.requestTimeA = requestTimeA;
		OfficerPanel2.requestTimeB = requestTimeB;
		detailBelong = belong;
		detailIcon = icon;
		detailName = name;
		detailRank = rank;
		detailOfficerIds = officerIds;
		detailRankCode = rankCode;
		detailSkillIds = skillIds;
		detailLoyalty = loyalty;
		detailInciteNum = inciteNum;
		short[] screen = GameConfig.dialogRect;
		panelRect = screen;
		// Inner panel inset 5 at the sides and 30 at the top. It is only used to place the buttons
		// 8 pixels below its bottom edge.
		short[] panel = { (short) (screen[0] + 5), (short) (screen[1] + 30), (short) (screen[2] - 10),
				(short) (screen[3] - GameConfig.bottomBarHeight - 35) };
		menuRect = new short[] { (short) (screen[0] + 5), (short) (screen[4] + 5), (short) (screen[2] - 10),
				(short) (screen[5] - 5) };
		int dismissWidth = Painter.getButtonWidth(40);
		int dismissHeight = Painter.getButtonHeight(40);
		dismissButton = new short[] { (short) (panel[0] + 10), (short) (panel[1] + panel[3] + 8), (short) dismissWidth,
				(short) dismissHeight, (short) 40 };
		int punishWidth = Painter.getButtonWidth(40);
		int punishHeight = Painter.getButtonHeight(40);
		punishButton = new short[] { (short) (panel[0] + (panel[2] - punishWidth) / 2), (short) (panel[1] + panel[3] + 8),
				(short) punishWidth, (short) punishHeight, (short) 40 };
		int cancelWidth = Painter.getButtonWidth(40);
		int cancelHeight = Painter.getButtonHeight(40);
		short[] cancel = new short[5];
		// Right-aligned 10 pixels from the panel edge. For example, dialogRect x 0 and width 800
		// give panel x 5 and width 790; a 100-wide button then sits at 5 + 790 - 100 - 10 = 685.
		cancel[0] = (short) (panel[0] + panel[2] - cancelWidth - 10);
		short panelY = panel[1];
		cancel[1] = (short) (panel[3] + panelY + 8);
		cancel[2] = (short) cancelWidth;
		cancel[3] = (short) cancelHeight;
		cancel[4] = 40;
		cancelButton = cancel;
		// Dropping the old hit rectangles makes the next drawOfficerDetail build new ones sized to
		// this officer's job and skill counts. Resetting punishState returns the page to idle
		// input.
		officerRects = (short[][]) null;
		belongRect = null;
		titleRects = (short[][]) null;
		punishState = 0;
	}

	/**
	 * Keeps the log rows fetched by updateLogRequest and builds the log list with one row per
	 * entry. It also places the close button, using the same inset rule as the other pages.
	 */
	private static void setLog(byte[] logTypes, String[] logTexts, String[] logSubjects, long[] logTimes) {
		OfficerPanel2.logTypes = logTypes;
		OfficerPanel2.logTexts = logTexts;
		OfficerPanel2.logSubjects = logSubjects;
		OfficerPanel2.logTimes = logTimes;
		logSelection = -1;
		short[] screen = GameConfig.dialogRect;
		logListRect = screen;
		short[] panel = { (short) (screen[0] + 5), (short) (screen[1] + 30), (short) (screen[2] - 10),
				(short) (screen[3] - GameConfig.bottomBarHeight - 35) };
		int listX = screen[0] + 5;
		int listY = screen[4] + 5;
		int listRight = screen[2] - 10;
		int listBottom = screen[5] - 5;
		logDetailRect = new short[] { (short) listX, (short) listY, (short) listRight, (short) listBottom };
		// The list is inset 10 on the left and 35 narrower than the content area, which leaves
		// space for the scroll bar.
		short[] listBounds = { (short) (listX + 10), (short) listY, (short) (listRight - 35), (short) listBottom };
		ItemList.create(LOG_LIST_KEY);
		ItemList.setBounds(LOG_LIST_KEY, listBounds);
		// Rows are three text lines plus 8, matching the height drawLogPanel uses. For example,
		// font height 20 gives 68. When logTypes is null the list is not cleared here;
		// drawLogPanel checks logTypes itself and shows the empty hint.
		if (logTypes != null) {
			int rowHeight = scriptAPI.core.TextRenderer.getFontHeight() * 3 + 8;
			ItemList.clearItems(LOG_LIST_KEY);
			for (int row = 0; row < logTypes.length; row++) {
				ItemList.addItem(LOG_LIST_KEY, rowHeight);
			}
		}
		ItemList.scrollTo(LOG_LIST_KEY, 0);
		int buttonWidth = Painter.getButtonWidth(40);
		int buttonHeight = Painter.getButtonHeight(40);
		short[] buttonBounds = new short[5];
		buttonBounds[0] = (short) (panel[0] + panel[2] - buttonWidth - 10);
		short panelY = panel[1];
		buttonBounds[1] = (short) (panel[3] + panelY + 8);
		buttonBounds[2] = (short) buttonWidth;
		buttonBounds[3] = (short) buttonHeight;
		buttonBounds[4] = 40;
		logCloseButton = buttonBounds;
	}

	/**
	 * Returns 0 when the panel should close and -1 while it stays open. Reaching the main page's
	 * layout happens inside this call, so the following draw() already paints state 2.
	 */
	public static int update() {
		int result = 0;
		if (state == 1) {
			// checkNetwork gives 10 when both replies succeeded, 0 when loading ended with an
			// error or a closed dialog, and -1 while still waiting.
			int checkResult = checkNetwork();
			if (checkResult == 10) {
				initPunishLayout();
				state = 2;
			} else if (checkResult == 0) {
				return result;
			}
		} else if (state == 2) {
			int punishResult = updatePunishPage();
			if (punishResult == 0) {
				return result;
			}
			if (punishResult == 1) {
				Clock.refresh();
			}
		}
		return -1;
	}

	/**
	 * Draws only the current top-level state; while loading, only the waiting dialog is shown.
	 */
	public static void draw() {
		if (state == 1) {
			flushFrame();
		} else if (state == 2) {
			drawPunishPage();
		}
	}

	/**
	 * The dialog can't be cancelled or closed, so it stays until checkNetwork reads a reply. If
	 * TaskRegistry has no task ids yet, the officer list is fetched first and the info request
	 * follows in checkNetwork; otherwise the info request is sent at once.
	 */
	private static void initLoading() {
		Painter.showWaiting(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
		Painter.setCancelable(false);
		Painter.setShowCloseButton(false);
		if (TaskRegistry.getTaskIds() == null) {
			InternalProtocol.requestOfficerList();
			loadStep = 0;
		} else {
			XingbuProtocol.requestXingbuInfo();
			loadStep = 1;
		}
	}

	/**
	 * Polls the replies in loadStep order, using a positive response time as the sign that a reply
	 * has arrived.
	 */
	private static int checkNetwork() {
		int result = 0;
		// While the dialog reports a negative value it is still running. Any other value leaves
		// result at 0, which update() treats as closing the panel.
		if (Painter.updateDialog() < 0) {
			if (loadStep == 0) {
				if (InternalProtocol.officerListResponseTime > 0L) {
					if (InternalProtocol.officerListResult == 0) {
						XingbuProtocol.requestXingbuInfo();
						loadStep = 1;
					} else {
						Painter.showMessage(InternalProtocol.officerListMessage, 1);
						return result;
					}
				}
			} else if (XingbuProtocol.xingbuInfoResponseTime > 0L) {
				if (XingbuProtocol.xingbuInfoResult == 0) {
					return 10;
				}
				Painter.showMessage(XingbuProtocol.xingbuInfoMessage, 1);
				return result;
			}
			// Reached while a reply is still pending, or right after the officer list succeeded
			// and the info request was sent.
			result = -1;
		}
		return result;
	}

	private static void flushFrame() {
		Painter.drawDialog();
	}

	/**
	 * Takes the current arrays from TimedEvents by reference, plus the appointment name and marker
	 * flag for the chain in OfficerText.CHAIN_ID_D. After TimedEvents fields are replaced, this
	 * must run again before drawing, or the page shows stale arrays.
	 */
	private static void loadOfficerData() {
		level = TimedEvents.timeout;
		countdownEnd = TimedEvents.deadline;
		appointmentTitle = TaskRegistry.getName(TaskRegistry.getTarget(OfficerText.CHAIN_ID_D));
		officerIds = TimedEvents.eventIds;
		officerLevels = TimedEvents.eventKinds;
		officerNames = TimedEvents.eventNames;
		officerIcons = TimedEvents.eventValues;
		officerSkills = TimedEvents.eventSlotsA;
		officerFlags = TimedEvents.eventTiers;
		officerExtras = TimedEvents.eventSlotsB;
		officerLoyalty = TimedEvents.eventStates;
		punishedIds = TimedEvents.eventTimes;
		officerBelongs = TimedEvents.eventTitles;
		officerTitles = TimedEvents.eventTexts;
		inciteCounts = TimedEvents.eventLevels;
		hasMark = TaskRegistry.needsSwitch(OfficerText.CHAIN_ID_D);
	}

	/**
	 * Adds one 60-pixel item per officer. When officerIds is null the list stays empty and the
	 * scroll position is left alone.
	 */
	private static void fillOfficerList() {
		ItemList.clearItems(PUNISH_LIST_KEY);
		if (officerIds != null) {
			for (int row = 0; row < officerIds.length; row++) {
				ItemList.addItem(PUNISH_LIST_KEY, 60);
			}
			ItemList.scrollTo(PUNISH_LIST_KEY, 0);
		}
	}

	/**
	 * Computes every rectangle of the main page from GameConfig.getMainRect(), then loads the data
	 * and fills the list.
	 */
	private static void initPunishLayout() {
		overlay = 0;
		punishRect = GameConfig.getMainRect();
		hoverButton = -1;
		// For example, a main rect of {0,0,800,480} with a bottom bar of 40 gives a frame of {25,
		// 50, 750, 360}. That puts the content at x 35, y 60 with width 730.
		punishLayoutRect = new short[] { (short) (punishRect[0] + 25),
				(short) (punishRect[1] + GameConfig.bottomBarHeight + 10), (short) (punishRect[2] - 50),
				(short) (punishRect[3] - GameConfig.bottomBarHeight - 80) };
		int contentX = punishLayoutRect[0] + 10;
		int contentY = punishLayoutRect[1] + 10;
		int contentWidth = punishLayoutRect[2] - 20;
		punishHeaderRect = new short[] { (short) contentX, (short) contentY, (short) contentWidth, (short) 110 };
		// The footer starts 2 pixels below the 110-high header. With the 360-high frame above,
		// footerY = 60 + 112 = 172 and footerHeight = 360 - 130 = 230.
		int footerY = contentY + 110 + 2;
		int footerHeight = punishLayoutRect[3] - 110 - 20;
		punishFooterRect = new short[] { (short) contentX, (short) footerY, (short) contentWidth, (short) footerHeight };
		spyButtonRect = new short[] { (short) (contentX + 320), (short) (contentY + 15), (short) Painter.getButtonWidth(18),
				(short) Painter.getButtonHeight(18), (short) 18 };
		int spyWidth = Painter.getButtonWidth(18);
		int spyHeight = Painter.getButtonHeight(18);
		spyOrderRect = new short[] { (short) (contentX + 320), (short) (contentY + (95 - spyHeight)), (short) spyWidth,
				(short) spyHeight, (short) 18 };
		int dismissWidth = Painter.getButtonWidth(40);
		int dismissHeight = Painter.getButtonHeight(40);
		dismissRect = new short[] { (short) (punishLayoutRect[0] + 10), (short) (punishLayoutRect[1] + punishLayoutRect[3] + 12),
				(short) dismissWidth, (short) dismissHeight, (short) 40 };
		int rewardWidth = Painter.getButtonWidth(41);
		int rewardHeight = Painter.getButtonHeight(41);
		rewardRect = new short[] { (short) (punishLayoutRect[0] + 185), (short) (punishLayoutRect[1] + punishLayoutRect[3] + 12),
				(short) rewardWidth, (short) rewardHeight, (short) 41 };
		int assignWidth = Painter.getButtonWidth(41);
		int assignHeight = Painter.getButtonHeight(41);
		assignRect = new short[] { (short) (punishLayoutRect[0] + punishLayoutRect[2] - 185 - assignWidth),
				(short) (punishLayoutRect[1] + punishLayoutRect[3] + 12), (short) assignWidth, (short) assignHeight,
				(short) 41 };
		int cardWidth = Painter.getButtonWidth(40);
		int cardHeight = Painter.getButtonHeight(40);
		officerCardRect = new short[] { (short) (punishLayoutRect[0] + punishLayoutRect[2] - cardWidth - 10),
				(short) (punishLayoutRect[1] + punishLayoutRect[3] + 12), (short) cardWidth, (short) cardHeight,
				(short) 40 };
		// The list sits inside the footer and leaves its bottom 30 pixels free for the daily
		// summary strip that drawPunishPage paints there. With the example footer, the list bounds
		// are {40, 174, 695, 196}.
		short[] punishListBounds = { (short) (contentX + 5), (short) (footerY + 2), (short) (contentWidth - 35),
				(short) (footerHeight - 30 - 4) };
		// The data must load before fillOfficerList, which sizes the list from officerIds.
		// ItemList.create must come before setBounds and the item calls on that key.
		loadOfficerData();
		ItemList.create(PUNISH_LIST_KEY);
		ItemList.setBounds(PUNISH_LIST_KEY, punishListBounds);
		fillOfficerList();
		lastTouchX = -1;
		lastTouchY = -1;
	}

	/**
	 * Returns 0 only when the fourth footer button is pressed, which closes the panel; every other
	 * path returns -1. While an overlay is set, only that sub-page gets input.
	 */
	private static int updatePunishPage() {
		if (overlay == 0) {
			// Refreshes the clock only while HdBridge.status() reports 0.
			if (HdBridge.status() == 0) {
				Clock.refresh();
			}
			// An open dialog takes all input until it closes.
			if (Painter.isDialogOpen()) {
				Painter.updateDialog();
				return -1;
			}
			int eventType = Painter.getTouchPhase();
			if (eventType == 0) {
				int mouseX = scriptAPI.core.InputState.getTouchX();
				int mouseY = scriptAPI.core.InputState.getTouchY();
				// No touch clears the start point. Otherwise the first frame of a touch records it
				// and later frames leave it unchanged.
				if (mouseX == -1) {
					lastTouchX = -1;
					lastTouchY = -1;
				} else if (lastTouchX == -1) {
					lastTouchX = mouseX;
					lastTouchY = mouseY;
				}
				// hover codes: 1-6 are the panel buttons, 10 and up the row buttons of the list
				hoverButton = 0;
				// The buttons are tested in a fixed order and the first hit wins. A row button
				// found below can still replace this code.
				if (scriptAPI.core.InputState.isTouched(1, spyButtonRect[0], spyButtonRect[1], spyButtonRect[2], spyButtonRect[3])) {
					Painter.markPressed(spyButtonRect[0], spyButtonRect[1], spyButtonRect[2], spyButtonRect[3]);
					hoverButton = 1;
				} else if (scriptAPI.core.InputState.isTouched(1, spyOrderRect[0], spyOrderRect[1], spyOrderRect[2], spyOrderRect[3])) {
					Painter.markPressed(spyOrderRect[0], spyOrderRect[1], spyOrderRect[2], spyOrderRect[3]);
					hoverButton = 2;
				} else if (scriptAPI.core.InputState.isTouched(1, dismissRect[0], dismissRect[1], dismissRect[2], dismissRect[3])) {
					Painter.markPressed(dismissRect[0], dismissRect[1], dismissRect[2], dismissRect[3]);
					hoverButton = 3;
				} else if (scriptAPI.core.InputState.isTouched(1, officerCardRect[0], officerCardRect[1], officerCardRect[2], officerCardRect[3])) {
					Painter.markPressed(officerCardRect[0], officerCardRect[1], officerCardRect[2], officerCardRect[3]);
					hoverButton = 4;
				} else if (scriptAPI.core.InputState.isTouched(1, rewardRect[0], rewardRect[1], rewardRect[2], rewardRect[3])) {
					Painter.markPressed(rewardRect[0], rewardRect[1], rewardRect[2], rewardRect[3]);
					hoverButton = 5;
				} else if (scriptAPI.core.InputState.isTouched(1, assignRect[0], assignRect[1], assignRect[2], assignRect[3])) {
					Painter.markPressed(assignRect[0], assignRect[1], assignRect[2], assignRect[3]);
					hoverButton = 6;
				}
				int itemCount;
				itemCount = ItemList.getItemCount(PUNISH_LIST_KEY);
				if (itemCount > 0 && itemCount > 0 && officerIds != null) {
					short[] listBounds = ItemList.getBounds(PUNISH_LIST_KEY);
					short lx = listBounds[0];
					short ly = listBounds[1];
					short lw = listBounds[2];
					short lh = listBounds[3];
					// Row buttons are tested only while the touch is inside the list viewport, so
					// rows scrolled out of view can't be pressed.
					if (scriptAPI.core.InputState.isTouched(1, lx, ly, lw, lh)) {
						short scrollY = listBounds[4];
						// Bound index 4 is the scroll offset and index 5 is divided across the
						// items to get a row height, less a 2-pixel gap. For example, 300 over 5
						// items gives 58.
						int rowHeight = listBounds[5] / itemCount - 2;
						int count = officerIds.length;
						for (int index = 0; index < itemCount && index < count; index++) {
							int itemOffset = ItemList.getItemOffset(PUNISH_LIST_KEY, index) - scrollY;
							// Rows lying entirely below or above the viewport are skipped, which
							// matches the rows that drawPunishPage leaves out.
							if (itemOffset >= lh || itemOffset + rowHeight <= 0) {
								continue;
							}
							int rowY = ly + itemOffset;
							int bw = Painter.getButtonWidth(8);
							int bh = Painter.getButtonHeight(8);
							int scrollbarWidth;
							// When bound 5 exceeds the view height, the scroll bar takes space and
							// the button stays inside lw. Otherwise the row widens by 20, the same
							// rule drawPunishPage applies through drawScrollBar.
							if (listBounds[3] < listBounds[5]) {
								scrollbarWidth = 0;
							} else {
								scrollbarWidth = 20;
							}
							// Right-aligned 15 pixels inside the row. For example, lx 40, lw 695,
							// no scroll bar (adds 20) and a 60-wide button give 40 + 695 + 20 - 60
							// - 15 = 680.
							int bx = lx + lw + scrollbarWidth - bw - 15;
							int by = rowY + (rowHeight - bh) / 2;
							// Both the touch's start point and its current point must be inside
							// the button; see lastTouchX.
							if (scriptAPI.core.HitTester.contains(lastTouchX, lastTouchY, bx, by, bw, bh) && scriptAPI.core.InputState.isTouched(1, bx, by, bw, bh)) {
								Painter.markPressed(bx, by, bw, bh);
								hoverButton = 10 + index;
								break;
							}
						}
					}
				}
				// Scrolling is fed every phase 0 frame, whether or not a button was hit.
				ItemList.updateScroll(PUNISH_LIST_KEY, 2);
			} else if (eventType == 2) {
				if (hoverButton == 1) {
					OfficerAppoint.openLevelUp(OfficerText.CHAIN_ID_D);
					overlay = 1;
				} else if (hoverButton == 2) {
					OfficerAppoint.openTypeList(OfficerText.CHAIN_ID_D);
					overlay = 2;
				} else if (hoverButton == 3) {
					OfficerAppoint.openOfficer(27);
					overlay = 3;
				} else if (hoverButton == 4) {
					return 0;
				} else if (hoverButton == 5) {
					openLogPage();
					overlay = 5;
				} else if (hoverButton == 6) {
					requestLogData();
					overlay = 6;
				} else if (hoverButton >= 10) {
					int index = hoverButton - 10;
					long reqA = officerIds[index];
					long reqB = punishedIds[index];
					String belong = officerBelongs[index] + "(" + officerTitles[index] + ")";
					setDetail(reqA, reqB, belong, officerIcons[index], officerNames[index], officerLevels[index], officerSkills[index], officerFlags[index], officerExtras[index], officerLoyalty[index], inciteCounts[index]);
					overlay = 4;
				}
			}
		} else if (overlay == 1) {
			// Results 0 and 1 both copy the chain's new state and ready time back into
			// TimedEvents. Result 1 also rebuilds the whole page layout and reloads the list.
			int choice = OfficerAppoint.updateLevelUp();
			if (choice == 0 || choice == 1) {
				short taskState = TaskRegistry.getState(OfficerText.CHAIN_ID_D);
				long readyAt = TaskRegistry.getReadyAt(OfficerText.CHAIN_ID_D);
				TimedEvents.timeout = taskState;
				// The ready time is in seconds and is scaled to milliseconds, the unit
				// drawPunishPage compares with Clock.now().
				TimedEvents.deadline = readyAt * 1000l;
				int previousLevel = level;
				level = TimedEvents.timeout;
				countdownEnd = TimedEvents.deadline;
				if (choice == 0) {
					overlay = 0;
				} else {
					initPunishLayout();
					overlay = 0;
				}
			}
		} else if (overlay == 2) {
			// On close, the data and appointment name are reloaded because the appointment may
			// have changed.
			if (OfficerAppoint.updateAppoint() == 0) {
				loadOfficerData();
				appointmentTitle = TaskRegistry.getName(TaskRegistry.getTarget(OfficerText.CHAIN_ID_D));
				overlay = 0;
			}
		} else if (overlay == 3) {
			if (OfficerAppoint.checkLoad() == 0) {
				overlay = 0;
			}
		} else if (overlay == 4) {
			// Result 0 means the detail page was closed, so only the data is reloaded. Results 1
			// and 2 come after a successful item request or confirmation, so the list is rebuilt
			// because the officer count may have changed.
			int dismissResult = updateDismissState();
			if (dismissResult == 0) {
				loadOfficerData();
				overlay = 0;
			} else {
				if (dismissResult == 1) {
					loadOfficerData();
					fillOfficerList();
					overlay = 0;
				} else if (dismissResult == 2) {
					loadOfficerData();
					fillOfficerList();
					overlay = 0;
				}
			}
		} else if (overlay == 5) {
			// Result 1 means a roster was used, so the officer list is rebuilt. Result 0 just
			// returns to the main page.
			int logResult = updateLogPage();
			if (logResult == 0) {
				overlay = 0;
			} else if (logResult == 1) {
				loadOfficerData();
				fillOfficerList();
				overlay = 0;
			}
		} else if (overlay == 6 && updateLogRequest() == 0) {
			overlay = 0;
		}
		return -1;
	}

	/**
	 * Paints the background, header, officer list, daily summary and footer buttons, then the
	 * active overlay last so it appears on top. Button highlight comes from hoverButton, so the
	 * press feedback matches the targets found in updatePunishPage.
	 */
	private static void drawPunishPage() {
		int lineHeight = GameConfig.fontHeight;
		long now = Clock.now();
		int textColor = GameConfig.textColors[2];
		HdBridge.drawBackground(punishRect[0], punishRect[1], punishRect[2], punishRect[3], 12416);
		GameConfig.drawFrame(punishLayoutRect[0], punishLayoutRect[1], punishLayoutRect[2], punishLayoutRect[3]);
		short headerX = punishHeaderRect[0];
		short headerY = punishHeaderRect[1];
		short headerWidth = punishHeaderRect[2];
		short headerHeight = punishHeaderRect[3];
		Painter.drawBox(5, headerX, headerY, headerWidth, headerHeight);
		scriptAPI.core.IconRenderer.getWidth(12342, 0);
		scriptAPI.core.IconRenderer.getHeight(12342, 0);
		int titleX = headerX + 20;
		int titleY = headerY + (headerHeight - 80) / 2;
		Painter.drawBox(25, titleX - 2, titleY - 2, 164, 84);
		scriptAPI.core.IconRenderer.draw(12342, titleX, titleY, 0);
		int spyX = spyButtonRect[0];
		short spyY = spyButtonRect[1];
		short spyWidth = spyButtonRect[2];
		short spyHeight = spyButtonRect[3];
		int spyFrameColor = 2573;
		// While the deadline is ahead, remaining milliseconds are shown as whole seconds to the
		// right of the button, and the button's frame changes.
		if (countdownEnd > 0L) {
			long remaining = countdownEnd - now;
			if (remaining > 0L) {
				int textHeight = Painter.getDigitHeight(6);
				Painter.drawCountdown(remaining / 1000L, 6, spyX + spyWidth + 10, (spyHeight - textHeight) / 2 + spyY);
				spyFrameColor = 2618;
			}
		}
		Painter.drawButton(spyX, spyY, spyButtonRect[4], spyWidth, spyFrameColor, hoverButton == 1);
		String levelLabel = LocalizedText.get(223, "di_\u7b49\u7ea7", (String[][]) null);
		int levelLabelWidth = scriptAPI.core.TextRenderer.getWidth(levelLabel);
		// Moves the reference 10 pixels left of the button; the 80-wide level box is placed 80
		// pixels further left, with its caption right-aligned before it.
		spyX -= 10;
		int levelBoxX = spyX - 80;
		int levelBoxY = spyY + (spyHeight - 24) / 2;
		Painter.drawText(levelLabel, levelBoxX - 5 - levelLabelWidth, spyY + (spyHeight - lineHeight) / 2, 13408512, 0, 0);
		Painter.drawBox(7, levelBoxX, levelBoxY, 80, 24);
		String levelText = level + LocalizedText.get(1586, "di_\u7ea7", (String[][]) null);
		scriptAPI.core.TextRenderer.setColor(13421772);
		scriptAPI.core.TextRenderer.drawString(levelText, (80 - scriptAPI.core.TextRenderer.getWidth(levelText)) / 2 + levelBoxX, (24 - lineHeight) / 2 + levelBoxY, 0);
		short orderX = spyOrderRect[0];
		short orderY = spyOrderRect[1];
		short orderWidth = spyOrderRect[2];
		short orderHeight = spyOrderRect[3];
		Painter.drawButton(orderX, orderY, spyOrderRect[4], orderWidth, 12288, hoverButton == 2);
		// The marker icon is centred on the button's upper right corner.
		if (hasMark) {
			int iconWidth = scriptAPI.core.IconRenderer.getWidth(10691, 0);
			int iconHeight = scriptAPI.core.IconRenderer.getHeight(10691, 0);
			scriptAPI.core.IconRenderer.draw(10691, orderX + orderWidth - iconWidth / 2 - 1, orderY - iconHeight / 2 + 3, 0);
		}
		String orderLabel = LocalizedText.get(2889, "di_\u90ce\u4e2d", (String[][]) null);
		int orderLabelWidth = scriptAPI.core.TextRenderer.getWidth(orderLabel);
		int orderBoxX = orderX - 10 - 80;
		int orderBoxY = orderY + (orderHeight - 24) / 2;
		Painter.drawText(orderLabel, orderBoxX - 5 - orderLabelWidth, (orderHeight - lineHeight) / 2 + orderY, 13408512, 0, 0);
		Painter.drawBox(7, orderBoxX, orderBoxY, 80, 24);
		String taskText = appointmentTitle;
		// A missing or empty appointment name is replaced by a localized placeholder.
		if (taskText == null || taskText.equals("")) {
			taskText = LocalizedText.get(2890, "di_\u672a\u4efb\u547d", (String[][]) null);
		}
		scriptAPI.core.TextRenderer.setColor(13421772);
		scriptAPI.core.TextRenderer.drawString(taskText, (80 - scriptAPI.core.TextRenderer.getWidth(taskText)) / 2 + orderBoxX, (24 - lineHeight) / 2 + orderBoxY, 0);
		String loyaltyLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
		int loyaltyLabelWidth = scriptAPI.core.TextRenderer.getWidth(loyaltyLabel);
		int loyaltyBoxX = orderX + 140;
		int loyaltyBoxY = orderY + (orderHeight - 24) / 2;
		Painter.drawText(loyaltyLabel, loyaltyBoxX - 5 - loyaltyLabelWidth, loyaltyBoxY + (24 - lineHeight) / 2, 13408512, 0, 0);
		Painter.drawBox(7, loyaltyBoxX, loyaltyBoxY, 80, 24);
		String loyaltyText = TaskRegistry.getLimit() + LocalizedText.get(2892, "di_\u4ff8\u7984_\u682a", (String[][]) null);
		scriptAPI.core.TextRenderer.setColor(13421772);
		scriptAPI.core.TextRenderer.drawString(loyaltyText, (80 - scriptAPI.core.TextRenderer.getWidth(loyaltyText)) / 2 + loyaltyBoxX, (24 - lineHeight) / 2 + loyaltyBoxY, 0);
		short footerX = punishFooterRect[0];
		short footerY = punishFooterRect[1];
		short footerWidth = punishFooterRect[2];
		short footerHeight = punishFooterRect[3];
		Painter.drawBox(5, footerX, footerY, footerWidth, footerHeight);
		int itemCount = ItemList.getItemCount(PUNISH_LIST_KEY);
		// With no rows, two centred hint lines are drawn instead of the list.
		if (itemCount <= 0 || officerIds == null) {
			String emptyHint1 = LocalizedText.get(3022, "di_\u5f53\u524d\u65e0\u6587\u5b98\u63d0\u793a1", (String[][]) null);
			String emptyHint2 = LocalizedText.get(3023, "di_\u5f53\u524d\u65e0\u6587\u5b98\u63d0\u793a2", (String[][]) null);
			scriptAPI.core.TextRenderer.setColor(8421504);
			int hintY = footerHeight / 2 + footerY - lineHeight - 30;
			scriptAPI.core.TextRenderer.drawString(emptyHint1, (footerWidth - scriptAPI.core.TextRenderer.getWidth(emptyHint1)) / 2 + footerX, hintY, 0);
			scriptAPI.core.TextRenderer.drawString(emptyHint2, (footerWidth - scriptAPI.core.TextRenderer.getWidth(emptyHint2)) / 2 + footerX, hintY + lineHeight + 2, 0);
		} else {
			String levelCaption = LocalizedText.get(1586, "di_\u7ea7", (String[][]) null);
			String jobCaption = LocalizedText.get(1220, "di_\u804c\u4e1a", (String[][]) null);
			String loyaltyCaption = LocalizedText.get(2965, "di_\u516d\u90e8\u5fe0\u8bda", (String[][]) null);
			String belongCaption = LocalizedText.get(2092, "di_\u5f52\u5c5e", (String[][]) null);
			short[] listBounds = ItemList.getBounds(PUNISH_LIST_KEY);
			short lx = listBounds[0];
			short ly = listBounds[1];
			short lw = listBounds[2];
			short lh = listBounds[3];
			short scrollY = listBounds[4];
			// The clip is saved and restored around the rows so partly visible rows are cut at the
			// list edges without affecting later drawing.
			int[] savedClip = scriptAPI.core.TextRenderer.getClip();
			int scrollbarWidth;
			// When drawScrollBar returns true the scroll bar is shown and the rows keep width lw;
			// otherwise they widen by 20. The row buttons then line up with the hit areas in
			// updatePunishPage.
			if (ItemList.drawScrollBar(PUNISH_LIST_KEY, lx + lw, ly, lh)) {
				scrollbarWidth = 0;
			} else {
				scrollbarWidth = 20;
			}
			int rowWidth = lw + scrollbarWidth;
			int innerWidth = lw - 2;
			scriptAPI.core.TextRenderer.setClip(lx, ly, rowWidth, lh);
			// Row height uses the same formula as the input code, so the drawn rows and the
			// pressable rows match.
			int rowHeight = listBounds[5] / ItemList.getItemCount(PUNISH_LIST_KEY) - 2;
			int count = officerIds.length;
			for (int index = 0; index < itemCount && index < count; index++) {
				int itemOffset = ItemList.getItemOffset(PUNISH_LIST_KEY, index) - scrollY;
				if (itemOffset >= lh || itemOffset + rowHeight <= 0) {
					continue;
				}
				int rowY = ly + itemOffset;
				Painter.drawBox(5, lx, rowY, rowWidth, rowHeight);
				short iconId = Painter.getIconId(officerIcons[index], 0);
				int iconW = scriptAPI.core.IconRenderer.getWidth(iconId, 0);
				int iconH = scriptAPI.core.IconRenderer.getHeight(iconId, 0);
				int iconX = lx + 15;
				scriptAPI.core.IconRenderer.draw(iconId, iconX, (rowHeight - iconH) / 2 + rowY, 0);
				String officerName = officerNames[index];
				short officerLevel = officerLevels[index];
				int nameX = iconW + iconX + 5;
				int textY;
				// The two text lines are centred together in the row, with a 2-pixel gap between
				// them.
				int nameY = textY = (rowHeight - lineHeight * 2 - 2) / 2 + rowY;
				scriptAPI.core.TextRenderer.drawString(officerName + "(" + officerLevel + levelCaption + ")", nameX, textY, 0);
				String belongText = officerBelongs[index] + "(" + officerTitles[index] + ")";
				int belongX = nameX + 150;
				scriptAPI.core.TextRenderer.setColor(13408512);
				scriptAPI.core.TextRenderer.drawString(belongCaption, belongX, nameY, 0);
				scriptAPI.core.TextRenderer.setColor(13421772);
				scriptAPI.core.TextRenderer.drawString(belongText, belongX + scriptAPI.core.TextRenderer.getWidth(belongCaption) + 5, nameY, 0);
				short[] skills = officerSkills[index];
				int skillCount;
				if (skills == null) {
					skillCount = 0;
				} else {
					skillCount = skills.length;
				}
				int jobY = nameY + lineHeight + 2;
				scriptAPI.core.TextRenderer.setColor(13408512);
				scriptAPI.core.TextRenderer.drawString(jobCaption, nameX, jobY, 0);
				int skillX = scriptAPI.core.TextRenderer.getWidth(jobCaption) + nameX + 5;
				// Skill names are joined by a "|" separator; each name is drawn in the colour
				// OfficerText gives for that skill id.
				for (int skill = 0; skill < skillCount; skill++) {
					if (skill > 0) {
						scriptAPI.core.TextRenderer.setColor(textColor);
						scriptAPI.core.TextRenderer.drawString("|", skillX, jobY, 0);
						skillX += scriptAPI.core.TextRenderer.getWidth("|");
					}
					String skillName = OfficerText.getAttrName(skills[skill]);
					scriptAPI.core.TextRenderer.setColor(OfficerText.getIconColor(skills[skill]));
					scriptAPI.core.TextRenderer.drawString(skillName, skillX, jobY, 0);
					skillX += scriptAPI.core.TextRenderer.getWidth(skillName);
				}
				short loyaltyValue = officerLoyalty[index];
				int loyaltyX = nameX + 150;
				scriptAPI.core.TextRenderer.setColor(13408512);
				scriptAPI.core.TextRenderer.drawString(loyaltyCaption, loyaltyX, jobY, 0);
				scriptAPI.core.TextRenderer.setColor(OfficerText.getAttrColor(loyaltyValue));
				scriptAPI.core.TextRenderer.drawString(loyaltyValue + "", loyaltyX + scriptAPI.core.TextRenderer.getWidth(loyaltyCaption) + 5, jobY, 0);
				short inciteCount = inciteCounts[index];
				int inciteMax = TimedEvents.countC;
				// Per-officer count against the shared maximum TimedEvents.countC, drawn in a box
				// sized to fit the text.
				String inciteText = LocalizedText.get(3021, "re_\u5df2\u7b56\u53cd\u6b21\u6570", new String[][] { { "inciteNum", inciteCount + "" }, { "inciteNumMax", inciteMax + "" } });
				int inciteW = scriptAPI.core.TextRenderer.getWidth(inciteText) + 10;
				int inciteH = lineHeight + 2;
				int inciteX = nameX + 280;
				int inciteY = jobY - 1;
				Painter.drawBox(17, inciteX, inciteY, inciteW, inciteH);
				scriptAPI.core.TextRenderer.setColor(13421772);
				scriptAPI.core.TextRenderer.drawString(inciteText, (inciteW - scriptAPI.core.TextRenderer.getWidth(inciteText)) / 2 + inciteX, (inciteH - lineHeight) / 2 + inciteY, 0);
				int buttonW = Painter.getButtonWidth(8);
				// The button is drawn 15 pixels inside the row's right edge and highlighted when
				// its row code equals hoverButton.
				Painter.drawButton(lx + rowWidth - buttonW - 15, (rowHeight - Painter.getButtonHeight(8)) / 2 + rowY, 8, buttonW, 2618, hoverButton == 10 + index);
			}
			scriptAPI.core.TextRenderer.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
		}
		// The expression reduces to footerX, so the summary strip spans the full footer width
		// along its bottom 30 pixels.
		int summaryX = (footerWidth - footerWidth) / 2 + footerX;
		int summaryY = footerY + footerHeight - 30;
		Painter.drawBox(5, summaryX, summaryY, footerWidth, 30);
		String todayText = LocalizedText.get(3024, "re_\u4eca\u65e5\u5df2\u7b56\u53cd\u6b21\u6570", new String[][] { { "inciteNum", "" + TimedEvents.countA }, { "inciteNumMax", "" + TimedEvents.countB } });
		scriptAPI.core.TextRenderer.setColor(13421772);
		scriptAPI.core.TextRenderer.drawString(todayText, summaryX + (footerWidth - scriptAPI.core.TextRenderer.getWidth(todayText)) / 2, (30 - lineHeight) / 2 + summaryY, 0);
		Painter.drawButton(dismissRect[0], dismissRect[1], dismissRect[4], dismissRect[2], 3671, hoverButton == 3);
		Painter.drawButton(rewardRect[0], rewardRect[1], rewardRect[4], rewardRect[2], 12422, hoverButton == 5);
		Painter.drawButton(assignRect[0], assignRect[1], assignRect[4], assignRect[2], 12295, hoverButton == 6);
		Painter.drawButton(officerCardRect[0], officerCardRect[1], officerCardRect[4], officerCardRect[2], 2547, hoverButton == 4);
		// Only one overlay draws per frame; overlay 3 makes this call every frame while it is
		// open.
		if (overlay == 1) {
			OfficerAppoint.draw();
		} else if (overlay == 2) {
			OfficerAppoint.drawAppoint();
		} else if (overlay == 3) {
			OfficerAppoint.close();
		} else if (overlay == 4) {
			drawOfficerDetail();
		} else if (overlay == 5) {
			drawLogPage();
		} else if (overlay == 6) {
			drawLogRequest();
		}
	}

	/**
	 * Drives the detail overlay. Returns 0 when it closes, 1 after a successful item request, 2
	 * after a successful confirmed request, and -1 otherwise.
	 */
	private static int updateDismissState() {
		int result = 0;
		if (punishState == 0) {
			// Any touch while a tip is showing hides it before the touch is processed.
			if (logText != null && scriptAPI.core.InputState.getTouchX() >= 0) {
				logText = null;
			}
			// The panel's own close control ends the overlay at once.
			if (GameConfig.updatePanel() == 0) {
				return result;
			}
			if (Painter.isDialogOpen()) {
				Painter.updateDialog();
				return -1;
			}
			int eventType = Painter.getTouchPhase();
			if (eventType == 0) {
				selectedOption = -1;
				// The three buttons are tested first. Only when none is hit are the cells tested,
				// where a later hit replaces an earlier one, so a skill cell beats the special
				// cell, which beats a job cell.
				if (scriptAPI.core.InputState.isTouched(1, cancelButton[0], cancelButton[1], cancelButton[2], cancelButton[3])) {
					Painter.markPressed(cancelButton[0], cancelButton[1], cancelButton[2], cancelButton[3]);
					selectedOption = 1;
				} else if (scriptAPI.core.InputState.isTouched(1, dismissButton[0], dismissButton[1], dismissButton[2], dismissButton[3])) {
					Painter.markPressed(dismissButton[0], dismissButton[1], dismissButton[2], dismissButton[3]);
					selectedOption = 2;
				} else if (scriptAPI.core.InputState.isTouched(1, punishButton[0], punishButton[1], punishButton[2], punishButton[3])) {
					Painter.markPressed(punishButton[0], punishButton[1], punishButton[2], punishButton[3]);
					selectedOption = 3;
				} else {
					// The cell rectangles only exist after drawOfficerDetail has run once for this
					// officer.
					if (officerRects != null) {
						for (int index = 0; index < officerRects.length; index++) {
							short[] rect = officerRects[index];
							if (scriptAPI.core.InputState.isTouched(1, rect[0], rect[1], rect[2], rect[3])) {
								Painter.markPressed(rect[0], rect[1], rect[2], rect[3]);
								selectedOption = 10 + index;
								break;
							}
						}
					}
					if (scriptAPI.core.InputState.isTouched(1, belongRect[0], belongRect[1], belongRect[2], belongRect[3])) {
						Painter.markPressed(belongRect[0], belongRect[1], belongRect[2], belongRect[3]);
						selectedOption = 20;
					}
					if (titleRects != null) {
						for (int i = 0; i < titleRects.length; i++) {
							short[] rect = titleRects[i];
							if (scriptAPI.core.InputState.isTouched(1, rect[0], rect[1], rect[2], rect[3])) {
								Painter.markPressed(rect[0], rect[1], rect[2], rect[3]);
								selectedOption = 30 + i;
								break;
							}
						}
					}
				}
				int itemCount = ItemList.getItemCount(LOG_LIST_KEY);
				// the scroll result is not acted on here
				if (itemCount > 0 && ItemList.updateScroll(LOG_LIST_KEY, 2) <= -100) {
				}
			} else if (eventType == 2) {
				if (selectedOption == 1) {
					return result;
				}
				// The first button opens the item picker with the item set
				// OfficerText.getPunishItems() returns, and waits for the choice in state 1.
				if (selectedOption == 2) {
					Commands.openCommand(OfficerText.getPunishItems(), 25351);
					punishState = 1;
				} else if (selectedOption == 3) {
					// The second button asks for confirmation, naming the officer and group, and
					// waits in state 3.
					Painter.showConfirm(LocalizedText.get(3025, "re_\u653e\u5f03\u7b56\u53cd\u63d0\u793a", new String[][] { { "officerDetail_belong", "" + detailBelong }, { "officerDetail_name", "" + detailName } }), 0);
					Painter.setShowCloseButton(false);
					punishState = 3;
				} else if (selectedOption == 20) {
					// The special cell's tip is anchored at the cell's centre, so showTip opens it
					// toward the screen centre.
					short rankCode = detailRankCode;
					String titleText = OfficerText.getAttrName(rankCode);
					String bodyText = OfficerText.getDesc(rankCode);
					showTip(GameConfig.textColors[2], titleText, bodyText, belongRect[0] + belongRect[2] / 2, belongRect[1] + belongRect[3] / 2);
				} else if (selectedOption >= 30) {
					// The 30+ codes must be tested before the 10+ ones, because every skill code
					// also satisfies the job cell test.
					int index = selectedOption - 30;
					short skillId = detailSkillIds[index];
					String skillTitle = OfficerText.getAttrName(skillId);
					String skillBody = OfficerText.getDesc(skillId);
					int skillColor = GameConfig.textColors[2];
					int anchorX = titleRects[index][0] + titleRects[index][2] / 2;
					short anchorY = titleRects[index][1];
					showTip(skillColor, skillTitle, skillBody, anchorX, titleRects[index][3] / 2 + anchorY);
				} else if (selectedOption >= 10) {
					int index = selectedOption - 10;
					short detailId = detailOfficerIds[index];
					String detailTitle = OfficerText.getAttrName(detailId);
					String detailBody = OfficerText.getDesc(detailId);
					int detailColor = OfficerText.getIconColor(detailId);
					int anchorX = officerRects[index][0] + officerRects[index][2] / 2;
					short anchorY = officerRects[index][1];
					showTip(detailColor, detailTitle, detailBody, anchorX, officerRects[index][3] / 2 + anchorY);
				}
				selectedOption = -1;
			}
		} else if (punishState == 1) {
			// Picker result 0 goes back to idle. Result 1 sends the chosen item's type and id, and
			// the request uses flag 0.
			int commandResult = Commands.getCommandResult();
			if (commandResult == 0) {
				punishState = 0;
			} else if (commandResult == 1) {
				Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
				Painter.setCancelable(false);
				Painter.setShowCloseButton(false);
				InternalProtocol.requestUseItem(Commands.getSelectedType(), Commands.getSelectedId(), requestTimeB, requestTimeA, 0);
				punishState = 2;
			}
		} else if (punishState == 2) {
			// If the waiting dialog ends before a reply, the page returns to idle without a
			// result.
			if (Painter.updateDialog() == 0) {
				punishState = 0;
			} else if (InternalProtocol.useItemResponseTime > 0L) {
				// A reply of type 1 ends the overlay with 1 so the caller reloads the list; any
				// other reply shows its message and stays on the page.
				if (InternalProtocol.useItemType == 1) {
					Painter.showMessage(InternalProtocol.useItemMessage, 1);
					return 1;
				}
				Painter.showMessage(InternalProtocol.useItemMessage, 1);
				punishState = 0;
			}
		} else if (punishState == 3) {
			// Dialog result 0 sends the confirmed request, which has fixed type 0, id 1 and flag
			// 1. Result 1 goes back to idle.
			int punishResult = Painter.updateDialog();
			if (punishResult == 0) {
				Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
				Painter.setCancelable(false);
				Painter.setShowCloseButton(false);
				InternalProtocol.requestUseItem((short) 0, (short) 1, requestTimeB, requestTimeA, 1);
				punishState = 4;
			} else if (punishResult == 1) {
				punishState = 0;
			}
		} else if (punishState == 4) {
			if (Painter.updateDialog() == 0) {
				punishState = 0;
			} else if (InternalProtocol.useItemResponseTime > 0L) {
				// The same reply handling as state 2, except that success is reported as 2.
				if (InternalProtocol.useItemType == 1) {
					Painter.showMessage(InternalProtocol.useItemMessage, 1);
					return 2;
				}
				Painter.showMessage(InternalProtocol.useItemMessage, 1);
				punishState = 0;
			}
		}
		return -1;
	}

	/**
	 * Draws the officer detail overlay from the values stored by setDetail, and builds the cell
	 * hit rectangles on first draw. It finishes with the tip and any picker or dialog, in that
	 * order, so they cover the page.
	 */
	private static void drawOfficerDetail() {
		int lineHeight = GameConfig.fontHeight;
		Clock.now();
		int textColor = GameConfig.textColors[2];
		GameConfig.drawPanel((short) 12278);
		short[] panel = panelRect;
		short[] menu = menuRect;
		short menuX = menu[0];
		short menuY = menu[1];
		short menuWidth = menu[2];
		short menuHeight = menu[3];
		// The left 80-wide column holds the portrait and name; the right box holds the caption
		// rows. Both leave 36 pixels at the bottom for the summary strip.
		Painter.drawBox(5, menuX + 3, menuY + 5, 80, menuHeight - 36);
		Painter.drawBox(5, menuX + 3 + 80 + 2, menuY + 5, menuWidth - 3 - 80 - 2 - 3, menuHeight - 36);
		int headWidth = scriptAPI.core.IconRenderer.getWidth(9005, 0);
		int headHeight = scriptAPI.core.IconRenderer.getHeight(9005, 0);
		int headX = menuX + 5 + (80 - headWidth) / 2;
		int headY = GameConfig.dialogRect[4] + 40;
		scriptAPI.core.IconRenderer.draw(9005, headX, headY, 0);
		short portrait = Painter.getIconId(detailIcon, 0);
		int portraitW = scriptAPI.core.IconRenderer.getWidth(portrait, 0);
		int portraitH = scriptAPI.core.IconRenderer.getHeight(portrait, 0);
		int portraitX = (headWidth - portraitW) / 2 + headX;
		int portraitY = (headHeight - portraitH) / 2 + headY;
		scriptAPI.core.IconRenderer.draw(portrait, portraitX, portraitY, 0);
		int nameX = (portraitW - scriptAPI.core.TextRenderer.getWidth(detailName)) / 2 + portraitX;
		scriptAPI.core.TextRenderer.setColor(textColor);
		scriptAPI.core.TextRenderer.drawString(detailName, nameX, portraitY + 5 + headHeight, 0);
		String levelSuffix = LocalizedText.get(1586, "di_\u7ea7", (String[][]) null);
		String belongCaption = LocalizedText.get(2092, "di_\u5f52\u5c5e", (String[][]) null);
		String levelCaption = LocalizedText.get(223, "di_\u7b49\u7ea7", (String[][]) null);
		String jobCaption = LocalizedText.get(1220, "di_\u804c\u4e1a", (String[][]) null);
		String loyaltyCaption = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
		String loyaltyDegreeCaption = LocalizedText.get(2966, "di_\u516d\u90e8\u5fe0\u8bda\u5ea6", (String[][]) null);
		String specialCaption = LocalizedText.get(2931, "di_\u7279\u957f", (String[][]) null);
		String skillCaption = LocalizedText.get(2932, "di_\u6280\u80fd", (String[][]) null);
		// Caption rows start 35 pixels below the top and are spaced 35 apart; the 25-high cells in
		// each row are centred using textOffset.
		int belongY = menuY + 35;
		int textOffset = (25 - lineHeight) / 2;
		int belongLabelWidth = scriptAPI.core.TextRenderer.getWidth(belongCaption) + 3;
		// Every value column starts after the width of the group caption plus 3, so the values
		// line up under one another.
		int valueX = menuX + 80 + 40 + 5;
		String belongValue = detailBelong;
		scriptAPI.core.TextRenderer.setColor(13408512);
		scriptAPI.core.TextRenderer.drawString(belongCaption, valueX, belongY + textOffset, 0);
		scriptAPI.core.TextRenderer.setColor(textColor);
		scriptAPI.core.TextRenderer.drawString(belongValue, valueX + belongLabelWidth, belongY + textOffset, 0);
		int levelY = belongY + 35;
		String rankText = detailRank + levelSuffix;
		scriptAPI.core.TextRenderer.setColor(13408512);
		scriptAPI.core.TextRenderer.drawString(levelCaption, valueX, levelY + textOffset, 0);
		Painter.drawBox(11, valueX + belongLabelWidth, levelY, 84, 25);
		scriptAPI.core.TextRenderer.setColor(textColor);
		scriptAPI.core.TextRenderer.drawString(rankText, valueX + belongLabelWidth + (84 - scriptAPI.core.TextRenderer.getWidth(rankText)) / 2, (25 - lineHeight) / 2 + levelY, 0);
		int jobY = levelY + 35;
		int officerCount;
		if (detailOfficerIds == null) {
			officerCount = 0;
		} else {
			officerCount = detailOfficerIds.length;
		}
		scriptAPI.core.TextRenderer.setColor(13408512);
		scriptAPI.core.TextRenderer.drawString(jobCaption, valueX, jobY + textOffset, 0);
		// Cells are 84 wide and spaced every 89 pixels; for example, cell 2 starts 178 pixels
		// right of the value column. Each rectangle is stored only the first time, so later frames
		// reuse the same hit areas.
		if (officerRects == null) {
			officerRects = new short[officerCount][];
		}
		for (int index = 0; index < officerCount; index++) {
			String officerLabel = OfficerText.getAttrName(detailOfficerIds[index]);
			int cellX = valueX + belongLabelWidth + index * 89;
			if (officerRects[index] == null) {
				officerRects[index] = new short[] { (short) cellX, (short) jobY, (short) 84, (short) 25 };
			}
			Painter.drawBox(11, cellX, jobY, 84, 25);
			scriptAPI.core.TextRenderer.setColor(OfficerText.getIconColor(detailOfficerIds[index]));
			int labelWidth = scriptAPI.core.TextRenderer.getWidth(officerLabel);
			int labelX = valueX + belongLabelWidth + index * 89 + (84 - labelWidth) / 2;
			int labelY = (25 - GameConfig.fontHeight) / 2 + jobY;
			scriptAPI.core.TextRenderer.drawString(officerLabel, labelX, labelY, 0);
			scriptAPI.core.TextRenderer.drawLine(labelX - 3, labelY + lineHeight, labelWidth + labelX, labelY + lineHeight);
		}
		int specialY = jobY + 35;
		String specialLabel = OfficerText.getAttrName(detailRankCode);
		scriptAPI.core.TextRenderer.setColor(13408512);
		scriptAPI.core.TextRenderer.drawString(specialCaption, valueX, specialY + textOffset, 0);
		Painter.drawBox(11, valueX + belongLabelWidth, specialY, 84, 25);
		// The special cell's hit rectangle is created once, like the cell rectangles above, and is
		// tested by updateDismissState as code 20.
		if (belongRect == null) {
			belongRect = new short[] { (short) (valueX + belongLabelWidth), (short) specialY, (short) 84, (short) 25 };
		}
		scriptAPI.core.TextRenderer.setColor(textColor);
		int specialLabelWidth = scriptAPI.core.TextRenderer.getWidth(specialLabel);
		int specialLabelX = valueX + belongLabelWidth + (84 - specialLabelWidth) / 2;
		int specialLabelY = (25 - GameConfig.fontHeight) / 2 + specialY;
		scriptAPI.core.TextRenderer.drawString(specialLabel, specialLabelX, specialLabelY, 0);
		scriptAPI.core.TextRenderer.drawLine(specialLabelX - 3, specialLabelY + lineHeight, specialLabelWidth + specialLabelX, specialLabelY + lineHeight);
		int skillY = specialY + 35;
		scriptAPI.core.TextRenderer.setColor(13408512);
		scriptAPI.core.TextRenderer.drawString(skillCaption, valueX, skillY + textOffset, 0);
		int skillCount;
		if (detailSkillIds == null) {
			skillCount = 0;
		} else {
			skillCount = detailSkillIds.length;
		}
		scriptAPI.core.TextRenderer.setColor(textColor);
		// Skill cells use the same 89-pixel spacing, and their rectangles serve as the 30+ targets
		// in updateDismissState.
		if (titleRects == null) {
			titleRects = new short[skillCount][];
		}
		for (int index = 0; index < skillCount; index++) {
			String skillLabel = OfficerText.getAttrName(detailSkillIds[index]);
			int skillX = valueX + belongLabelWidth + index * 89;
			if (titleRects[index] == null) {
				titleRects[index] = new short[] { (short) skillX, (short) skillY, (short) 84, (short) 25 };
			}
			Painter.drawBox(11, skillX, skillY, 84, 25);
			int skillLabelWidth = scriptAPI.core.TextRenderer.getWidth(skillLabel);
			int skillLabelX = valueX + belongLabelWidth + index * 89 + (84 - skillLabelWidth) / 2;
			int skillLabelY = (25 - GameConfig.fontHeight) / 2 + skillY;
			scriptAPI.core.TextRenderer.drawString(skillLabel, skillLabelX, skillLabelY, 0);
			scriptAPI.core.TextRenderer.drawLine(skillLabelX - 3, skillLabelY + lineHeight, skillLabelWidth + skillLabelX, skillLabelY + lineHeight);
		}
		int loyaltyY = skillY + 35;
		String loyaltyValueText = "" + detailLoyalty;
		scriptAPI.core.TextRenderer.setColor(13408512);
		// This caption is right-aligned to the end of another caption's width, measured from the
		// value column's start.
		scriptAPI.core.TextRenderer.drawString(loyaltyDegreeCaption, scriptAPI.core.TextRenderer.getWidth(loyaltyCaption) + valueX - scriptAPI.core.TextRenderer.getWidth(loyaltyDegreeCaption), loyaltyY + textOffset, 0);
		scriptAPI.core.TextRenderer.setColor(OfficerText.getAttrColor(detailLoyalty));
		scriptAPI.core.TextRenderer.drawString(loyaltyValueText, valueX + belongLabelWidth + 5, loyaltyY + (25 - GameConfig.fontHeight) / 2, 0);
		scriptAPI.core.TextRenderer.setColor(textColor);
		int summaryW = menuWidth - 3 - 3;
		int summaryX = menuX + (menuWidth - summaryW) / 2;
		int summaryY = menuY + menuHeight - 30;
		Painter.drawBox(5, summaryX, summaryY, summaryW, 30);
		String inciteText = LocalizedText.get(3021, "re_\u5df2\u7b56\u53cd\u6b21\u6570", new String[][] { { "inciteNum", "" + detailInciteNum }, { "inciteNumMax", "" + TimedEvents.countC } });
		scriptAPI.core.TextRenderer.setColor(13421772);
		scriptAPI.core.TextRenderer.drawString(inciteText, (summaryW - scriptAPI.core.TextRenderer.getWidth(inciteText)) / 2 + summaryX, (30 - lineHeight) / 2 + summaryY, 0);
		Painter.drawButton(dismissButton[0], dismissButton[1], dismissButton[4], dismissButton[2], 12423, selectedOption == 2);
		Painter.drawButton(punishButton[0], punishButton[1], punishButton[4], punishButton[2], 2651, selectedOption == 3);
		Painter.drawButton(cancelButton[0], cancelButton[1], cancelButton[4], cancelButton[2], 2547, selectedOption == 1);
		// The tip has a title strip one line plus 10 high; the body fills the rest, less 4 pixels
		// of margin above and below, with 5 pixels of side padding.
		if (logText != null) {
			Painter.drawBox(30, tipX, tipY, tipWidth, tipHeight);
			int tipInnerW = tipWidth - 2 - 2;
			int tipTitleH = lineHeight + 10;
			int tipInnerX = tipX + 2;
			int tipInnerY = tipY + 2;
			Painter.drawBox(5, tipInnerX, tipInnerY, tipInnerW, tipTitleH);
			scriptAPI.core.TextRenderer.setColor(logTextColor);
			scriptAPI.core.TextRenderer.drawString(logTextTitle, tipInnerX + 5, (tipTitleH - lineHeight) / 2 + tipInnerY, 0);
			int tipTextH = tipHeight - tipTitleH - 4 - 4;
			int textX = tipInnerX + 5;
			int textY = tipInnerY + tipTitleH + 4;
			scriptAPI.core.TextRenderer.setColor(textColor);
			scriptAPI.core.TextRenderer.drawTextBox(logText, textX, textY, textX, textY, tipInnerW - 5 - 5, tipTextH, 2);
		}
		// State 1 makes the closeCommand call every frame; states 2 to 4 draw the pending dialog.
		if (punishState == 1) {
			Commands.closeCommand();
		} else if (punishState == 2) {
			Painter.drawDialog();
		} else if (punishState == 3) {
			Painter.drawDialog();
		} else if (punishState == 4) {
			Painter.drawDialog();
		}
	}

	/**
	 * The fifth footer button opens the roster page through this entry point.
	 */
	private static void openLogPage() {
		initLogLayout();
		logPageState = 0;
	}

	/**
	 * Returns 0 when the roster page closed without change, 1 when a roster was used, and -1 while
	 * it stays open.
	 */
	private static int updateLogPage() {
		int result = 1;
		if (logPageState == 0) {
			int rosterResult = updateRosterPage();
			if (rosterResult == 0) {
				return 0;
			}
			if (rosterResult == 1) {
				return result;
			}
		}
		return -1;
	}

	private static void drawLogPage() {
		if (logPageState == 0) {
			drawRosterPage();
		}
	}

	/**
	 * Lays out the roster page from GameConfig.dialogRect, builds its list, and resets its touch
	 * and change tracking. This must run before drawRosterPage uses rosterRect or rosterButton.
	 */
	private static void initLogLayout() {
		short[] screen = GameConfig.dialogRect;
		logRect = screen;
		short[] panel = { (short) (screen[0] + 5), (short) (screen[1] + 30), (short) (screen[2] - 10),
				(short) (screen[3] - GameConfig.bottomBarHeight - 35) };
		int rosterX = screen[0] + 2;
		int rosterY = screen[4] + 2;
		int rosterWidth = screen[2] - 4;
		int rosterHeight = screen[5] - 4;
		// The roster area is the dialog content inset 2 on each side.
		rosterRect = new short[] { (short) rosterX, (short) rosterY, (short) rosterWidth, (short) rosterHeight };
		int buttonWidth = Painter.getButtonWidth(40);
		int buttonHeight = Painter.getButtonHeight(40);
		short[] buttonBounds = new short[5];
		buttonBounds[0] = (short) (panel[0] + panel[2] - buttonWidth - 10);
		short panelY = panel[1];
		buttonBounds[1] = (short) (panel[3] + panelY + 8);
		buttonBounds[2] = (short) buttonWidth;
		buttonBounds[3] = (short) buttonHeight;
		buttonBounds[4] = 40;
		rosterButton = buttonBounds;
		// The list is inset 5 on the left and 35 narrower, which leaves space for the scroll bar.
		short[] rosterListBounds = { (short) (rosterX + 5), (short) (rosterY + 2), (short) (rosterWidth - 35),
				(short) (rosterHeight - 4) };
		ItemList.create(ROSTER_LIST_KEY);
		ItemList.setBounds(ROSTER_LIST_KEY, rosterListBounds);
		loadRosterList();
		rosterTouchX = -1;
		rosterTouchY = -1;
		rosterChanged = false;
		rosterState = 0;
	}

	/**
	 * Reloads the roster arrays from TimedEvents and recomputes the per-roster officer counts. It
	 * keeps the scroll position unless the roster count changed.
	 */
	private static void loadRosterList() {
		int previousCount;
		if (rosterIds != null) {
			previousCount = rosterIds.length;
		} else {
			previousCount = 0;
		}
		rosterIds = TimedEvents.timerIds;
		rosterNames = TimedEvents.timerNames;
		rosterBelongs = TimedEvents.timerTexts;
		rosterBelongCounts = TimedEvents.timerFlags;
		rosterLevels = TimedEvents.timerLevels;
		int rosterCount;
		if (rosterIds != null) {
			rosterCount = rosterIds.length;
		} else {
			rosterCount = 0;
		}
		// The counts array is always sized to the roster count, so drawRosterPage can index it
		// alongside rosterIds.
		rosterSelectedCounts = new byte[rosterCount];
		long[] belongList = TimedEvents.eventTimes;
		if (belongList != null) {
			int belongCount = belongList.length;
			// count the listed officers that belong to each roster
			for (int index = 0; index < rosterCount; index++) {
				// Counts matching entries by linear scan. For example, roster ids {7, 9} and event
				// ids {9, 9, 3} give counts {0, 2}.
				long rosterId = rosterIds[index];
				int matches = 0;
				for (int j = 0; j < belongCount; j++) {
					if (rosterId == belongList[j]) {
						matches++;
					}
				}
				rosterSelectedCounts[index] = (byte) matches;
			}
		}
		ItemList.clearItems(ROSTER_LIST_KEY);
		if (rosterIds != null) {
			for (int index = 0; index < rosterIds.length; index++) {
				ItemList.addItem(ROSTER_LIST_KEY, 60);
			}
		}
		// Keeping the scroll when the count is unchanged lets the list stay where it was after a
		// roster request reloads it.
		if (previousCount != rosterCount) {
			ItemList.scrollTo(ROSTER_LIST_KEY, 0);
		}
	}

	/**
	 * Returns 0 or 1 when the page closes (1 if any roster was used), and -1 otherwise. It uses
	 * the same touch start rule as the main list for both the close button and the row buttons.
	 */
	private static int updateRosterPage() {
		if (rosterState == 0) {
			if (GameConfig.updatePanel() == 0) {
				return 0;
			}
			if (Painter.isDialogOpen()) {
				Painter.updateDialog();
				return -1;
			}
			int eventType = Painter.getTouchPhase();
			if (eventType == 0) {
				int mouseX = scriptAPI.core.InputState.getTouchX();
				int mouseY = scriptAPI.core.InputState.getTouchY();
				if (mouseX == -1) {
					rosterTouchX = -1;
					rosterTouchY = -1;
				} else if (rosterTouchX == -1) {
					rosterTouchX = mouseX;
					rosterTouchY = mouseY;
				}
				short[] button = rosterButton;
				// The close button reacts only when the touch began inside it.
				if (scriptAPI.core.HitTester.contains(rosterTouchX, rosterTouchY, button[0], button[1], button[2], button[3]) && scriptAPI.core.InputState.isTouched(1, button[0], button[1], button[2], button[3])) {
					Painter.markPressed(button[0], button[1], button[2], button[3]);
					rosterSelection = 1;
				} else {
					rosterSelection = -1;
				}
				int itemCount = ItemList.getItemCount(ROSTER_LIST_KEY);
				if (itemCount > 0) {
					long[] rosterIdList = rosterIds;
					if (itemCount > 0 && rosterIdList != null) {
						short[] listBounds = ItemList.getBounds(ROSTER_LIST_KEY);
						short lx = listBounds[0];
						short ly = listBounds[1];
						short lw = listBounds[2];
						short lh = listBounds[3];
						if (scriptAPI.core.InputState.isTouched(1, lx, ly, lw, lh)) {
							short scrollY = listBounds[4];
							int rowHeight = listBounds[5] / itemCount - 2;
							int count = rosterIdList.length;
							for (int index = 0; index < itemCount && index < count; index++) {
								int itemOffset = ItemList.getItemOffset(ROSTER_LIST_KEY, index) - scrollY;
								if (itemOffset >= lh || itemOffset + rowHeight <= 0) {
									continue;
								}
								int rowY = ly + itemOffset;
								int buttonWidth = Painter.getButtonWidth(8);
								int buttonHeight = Painter.getButtonHeight(8);
								int scrollbarWidth;
								// The same scroll bar width rule as the main list, so the row
								// buttons match drawRosterPage.
								if (listBounds[3] < listBounds[5]) {
									scrollbarWidth = 0;
								} else {
									scrollbarWidth = 20;
								}
								int buttonX = lx + lw + scrollbarWidth - buttonWidth - 15;
								int buttonY = rowY + (rowHeight - buttonHeight) / 2;
								if (scriptAPI.core.HitTester.contains(rosterTouchX, rosterTouchY, buttonX, buttonY, buttonWidth, buttonHeight) && scriptAPI.core.InputState.isTouched(1, buttonX, buttonY, buttonWidth, buttonHeight)) {
									Painter.markPressed(buttonX, buttonY, buttonWidth, buttonHeight);
									rosterSelection = 10 + index;
									break;
								}
							}
						}
					}
					ItemList.updateScroll(ROSTER_LIST_KEY, 2);
				}
			} else if (eventType == 2) {
				// Closing reports whether any roster request got a reply during this visit.
				if (rosterSelection == 1) {
					return rosterChanged ? 1 : 0;
				}
				if (rosterSelection >= 10) {
					int index = rosterSelection - 10;
					Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
					Painter.setCancelable(false);
					Painter.setShowCloseButton(false);
					// Sends the row's roster id and waits in state 1 behind a dialog that can't be
					// cancelled.
					XingbuProtocol.requestXingbuUseRoster(rosterIds[index]);
					rosterState = 1;
				}
				rosterSelection = -1;
			}
		} else if (rosterState == 1) {
			// A dialog that ends before the reply returns to the list without reloading.
			if (Painter.updateDialog() == 0) {
				rosterState = 0;
			} else if (XingbuProtocol.useRosterResponseTime > 0L) {
				Painter.showMessage(XingbuProtocol.useRosterMessage, 1);
				loadRosterList();
				rosterChanged = true;
				// Every reply reloads the list and marks a change. Result 0 closes the page at
				// once with 1; any other result shows its message and stays on the list.
				if (XingbuProtocol.useRosterResult == 0) {
					return 1;
				}
				rosterState = 0;
			}
		}
		return -1;
	}

	/**
	 * Draws the roster list or its empty hint, then the close button, with the waiting dialog on
	 * top in state 1.
	 */
	private static void drawRosterPage() {
		int lineHeight = GameConfig.fontHeight;
		GameConfig.drawPanel((short) 12421);
		int itemCount = ItemList.getItemCount(ROSTER_LIST_KEY);
		long[] rosterIdList = rosterIds;
		// With no rows, two centred hint lines are shown in place of the list.
		if (itemCount <= 0 || rosterIdList == null) {
			short rosterX = rosterRect[0];
			short rosterY = rosterRect[1];
			short rosterWidth = rosterRect[2];
			short rosterHeight = rosterRect[3];
			String emptyHint1 = LocalizedText.get(3027, "di_\u65e0\u6587\u5b98\u540d\u518c\u63d0\u793a1", (String[][]) null);
			String emptyHint2 = LocalizedText.get(3028, "di_\u65e0\u6587\u5b98\u540d\u518c\u63d0\u793a2", (String[][]) null);
			scriptAPI.core.TextRenderer.setColor(8421504);
			int hintY = rosterY + rosterHeight / 2 - lineHeight - 30;
			scriptAPI.core.TextRenderer.drawString(emptyHint1, (rosterWidth - scriptAPI.core.TextRenderer.getWidth(emptyHint1)) / 2 + rosterX, hintY, 0);
			scriptAPI.core.TextRenderer.drawString(emptyHint2, rosterX + (rosterWidth - scriptAPI.core.TextRenderer.getWidth(emptyHint2)) / 2, hintY + lineHeight + 2, 0);
		} else {
			String officerCaption = LocalizedText.get(2937, "di_\u6587\u5b98", (String[][]) null);
			String registeredCaption = LocalizedText.get(3026, "di_\u5df2\u6709\u540d\u518c", (String[][]) null);
			short[] listBounds = ItemList.getBounds(ROSTER_LIST_KEY);
			short lx = listBounds[0];
			short ly = listBounds[1];
			short lw = listBounds[2];
			short lh = listBounds[3];
			short scrollY = listBounds[4];
			int[] savedClip = scriptAPI.core.TextRenderer.getClip();
			int scrollbarWidth;
			if (ItemList.drawScrollBar(ROSTER_LIST_KEY, lx + lw, ly, lh)) {
				scrollbarWidth = 0;
			} else {
				scrollbarWidth = 20;
			}
			int rowWidth = lw + scrollbarWidth;
			int innerWidth = lw - 2;
			scriptAPI.core.TextRenderer.setClip(lx, ly, rowWidth, lh);
			int rowHeight = listBounds[5] / ItemList.getItemCount(ROSTER_LIST_KEY) - 2;
			int count = rosterIdList.length;
			for (int index = 0; index < itemCount && index < count; index++) {
				int itemOffset = ItemList.getItemOffset(ROSTER_LIST_KEY, index) - scrollY;
				if (itemOffset >= lh || itemOffset + rowHeight <= 0) {
					continue;
				}
				int rowY = ly + itemOffset;
				Painter.drawBox(5, lx, rowY, rowWidth, rowHeight);
				short iconId = Painter.getIconId(12413, 0);
				int iconW = scriptAPI.core.IconRenderer.getWidth(iconId, 0);
				scriptAPI.core.IconRenderer.draw(iconId, lx + 10, (rowHeight - scriptAPI.core.IconRenderer.getHeight(iconId, 0)) / 2 + rowY, 0);
				String rosterLabel = rosterNames[index] + "(" + rosterBelongs[index] + ")";
				byte belongCount = rosterBelongCounts[index];
				byte selectedCount = rosterSelectedCounts[index];
				short rosterLevel = rosterLevels[index];
				int nameX = iconW + lx + 15;
				int textY;
				int nameY = textY = (rowHeight - lineHeight * 2 - 2) / 2 + rowY;
				scriptAPI.core.TextRenderer.drawString(rosterLabel, nameX, textY, 0);
				int infoY = nameY + lineHeight + 2;
				scriptAPI.core.TextRenderer.setColor(13408512);
				scriptAPI.core.TextRenderer.drawString(officerCaption, nameX, infoY, 0);
				int countX = scriptAPI.core.TextRenderer.getWidth(officerCaption) + nameX + 5;
				scriptAPI.core.TextRenderer.setColor(13421772);
				// Shows capacity minus matched officers over capacity; for example, a capacity of
				// 5 with 2 matches draws "3/5".
				scriptAPI.core.TextRenderer.drawString((belongCount - selectedCount) + "/" + belongCount, countX, infoY, 0);
				int levelX = nameX + 100;
				scriptAPI.core.TextRenderer.setColor(13408512);
				scriptAPI.core.TextRenderer.drawString(registeredCaption, levelX, infoY, 0);
				scriptAPI.core.TextRenderer.setColor(13421772);
				scriptAPI.core.TextRenderer.drawString("" + rosterLevel, levelX + scriptAPI.core.TextRenderer.getWidth(registeredCaption) + 5, infoY, 0);
				int buttonW = Painter.getButtonWidth(8);
				Painter.drawButton(lx + rowWidth - buttonW - 15, rowY + (rowHeight - Painter.getButtonHeight(8)) / 2, 8, buttonW, 2899, rosterSelection == 10 + index);
			}
			scriptAPI.core.TextRenderer.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
		}
		Painter.drawButton(rosterButton[0], rosterButton[1], rosterButton[4], rosterButton[2], 2547, rosterSelection == 1);
		if (rosterState == 1) {
			Painter.drawDialog();
		}
	}

	/**
	 * Starts the log fetch behind a dialog that can't be cancelled; updateLogRequest then waits
	 * for the reply in logState 0.
	 */
	private static void requestLogData() {
		Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
		Painter.setCancelable(false);
		Painter.setShowCloseButton(false);
		XingbuProtocol.requestXingbuLog();
		logState = 0;
	}

	/**
	 * Returns 0 when the log view should close, either because the waiting dialog ended or because
	 * the log panel closed, and -1 otherwise.
	 */
	private static int updateLogRequest() {
		int result = 0;
		if (logState == 0) {
			if (Painter.updateDialog() != 0) {
				if (XingbuProtocol.xingbuLogResponseTime > 0L) {
					// Log levels become the type array, the second reply array becomes the
					// coloured row titles and the third becomes the row subjects.
					setLog(XingbuProtocol.xingbuLogLevels, XingbuProtocol.xingbuLogSubjects, XingbuProtocol.xingbuLogDetails, XingbuProtocol.xingbuLogTimes);
					logState = 1;
				}
				result = -1;
			}
		} else if (logState != 1 || updateLogPanel() != 0) {
			// updateLogPanel runs only in logState 1, because the || stops evaluating once
			// logState is anything else.
			result = -1;
		}
		return result;
	}

	private static void drawLogRequest() {
		if (logState == 0) {
			Painter.drawDialog();
		} else if (logState == 1) {
			drawLogPanel();
		}
	}

	/**
	 * Returns 0 when the panel's own close control or the close button ends the log view, and -1
	 * otherwise.
	 */
	private static int updateLogPanel() {
		int result = 0;
		if (GameConfig.updatePanel() != 0) {
			if (Painter.isDialogOpen()) {
				Painter.updateDialog();
				result = -1;
			} else {
				int eventType = Painter.getTouchPhase();
				if (eventType == 0) {
					if (scriptAPI.core.InputState.isTouched(1, logCloseButton[0], logCloseButton[1], logCloseButton[2], logCloseButton[3])) {
						Painter.markPressed(logCloseButton[0], logCloseButton[1], logCloseButton[2], logCloseButton[3]);
						logSelection = 1;
					} else {
						logSelection = -1;
					}
					int itemCount = ItemList.getItemCount(LOG_LIST_KEY);
					// the scroll result is not acted on here
					if (itemCount > 0 && ItemList.updateScroll(LOG_LIST_KEY, 2) <= -100) {
					}
				} else if (eventType == 2) {
					// The button ends the view only if the touch's last phase 0 frame was inside
					// it.
					if (logSelection == 1) {
						return result;
					}
					logSelection = -1;
				}
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Draws each visible log row: a box titled and coloured by type, then a bracketed date and
	 * subject. When there are no entries, a centred hint replaces the list.
	 */
	private static void drawLogPanel() {
		Clock.now();
		short[] listRect = logListRect;
		short[] detailRect = logDetailRect;
		GameConfig.drawPanel((short) 12282);
		int lineHeight = scriptAPI.core.TextRenderer.getFontHeight();
		int itemCount = ItemList.getItemCount(LOG_LIST_KEY);
		if (logTypes == null || itemCount <= 0) {
			String emptyLogHint = LocalizedText.get(2923, "di_\u5f53\u524d\u65e0\u53ef\u67e5\u770b\u65e5\u5fd7", (String[][]) null);
			Painter.drawText(emptyLogHint, detailRect[0] + (detailRect[2] - scriptAPI.core.TextRenderer.getWidth(emptyLogHint)) / 2, detailRect[1] + 100, 13421772, 0, 0);
		} else {
			short[] listBounds = ItemList.getBounds(LOG_LIST_KEY);
			short lx = listBounds[0];
			short ly = listBounds[1];
			short lw = listBounds[2];
			short lh = listBounds[3];
			short scrollY = listBounds[4];
			int[] savedClip = scriptAPI.core.TextRenderer.getClip();
			int scrollbarWidth;
			if (ItemList.drawScrollBar(LOG_LIST_KEY, lx + lw, ly, lh)) {
				scrollbarWidth = 0;
			} else {
				scrollbarWidth = 20;
			}
			int rowWidth = lw + scrollbarWidth;
			int innerWidth = lw - 2;
			scriptAPI.core.TextRenderer.setClip(lx, ly, rowWidth, lh);
			// Row height comes from the font, matching the item height setLog used, rather than
			// from the list bounds.
			int rowHeight = lineHeight * 3 + 8;
			int count = logTypes.length;
			for (int index = 0; index < itemCount && index < count; index++) {
				int itemOffset = ItemList.getItemOffset(LOG_LIST_KEY, index) - scrollY;
				if (itemOffset >= lh || itemOffset + rowHeight <= 0) {
					continue;
				}
				int rowY = ly + itemOffset;
				Painter.drawBox(5, lx, rowY, innerWidth, rowHeight);
				byte logType = logTypes[index];
				String logTitle = logTexts[index];
				String logHeader = "\u3010" + Painter.formatDate(logTimes[index]) + "\u3011" + logSubjects[index];
				int innerHeight = rowHeight - 4;
				int textX = lx + 2;
				int textY = rowY + (rowHeight - innerHeight) / 2;
				Painter.drawBox(5, textX, textY, 80, innerHeight);
				int color = 8421504;
				// Type 0 and type 1 each get their own title colour; every other type keeps the
				// default.
				if (logType == 0) {
					color = 65280;
				} else if (logType == 1) {
					color = 16711680;
				}
				Painter.drawText(logTitle, (80 - scriptAPI.core.TextRenderer.getWidth(logTitle)) / 2 + textX, (innerHeight - lineHeight) / 2 + textY, color, 0, 0);
				int bodyX = textX + 80 + 6;
				int bodyWidth = lx + innerWidth - 6 - bodyX;
				int bodyInnerHeight = rowHeight - 4;
				int bodyY = (rowHeight - bodyInnerHeight) / 2 + rowY;
				int headerWidth = scriptAPI.core.TextRenderer.getWidth(logHeader);
				scriptAPI.core.TextRenderer.setColor(13421772);
				// A header that fits is drawn on one centred line; a longer one goes through
				// drawTextBox in an area three lines plus 4 high.
				if (headerWidth < bodyWidth) {
					scriptAPI.core.TextRenderer.drawString(logHeader, bodyX, (bodyInnerHeight - lineHeight) / 2 + bodyY, 0);
				} else {
					// long entries scroll inside the row, clamped to the visible list area
					int scrollHeight = lineHeight * 3 + 4;
					int scrollTop = rowY + (rowHeight - scrollHeight) / 2;
					int clampY;
					// For example, ly 100 and scrollTop 90 with height 64 shrink the height to 54
					// and move its top to 100; an area running past the bottom is cut at ly + lh
					// instead.
					if (scrollTop < ly) {
						scrollHeight -= ly - scrollTop;
						clampY = ly;
					} else if (scrollTop + scrollHeight > ly + lh) {
						scrollHeight = ly + lh - scrollTop;
						clampY = scrollTop;
					} else {
						clampY = scrollTop;
					}
					scriptAPI.core.TextRenderer.drawTextBox(logHeader, bodyX, scrollTop, bodyX, clampY, bodyWidth, scrollHeight, 2);
				}
			}
			scriptAPI.core.TextRenderer.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
		}
		Painter.drawButton(logCloseButton[0], logCloseButton[1], logCloseButton[4], logCloseButton[2], 2547, logSelection == 1);
	}
}
