/*
 * Drives the internal-affairs officer screens: a department level-up panel, a per-post officer
 * appointment list, one officer's detail page with salary, reward, dismiss and rename actions, and
 * a text view opened by openOfficer. Each screen is a pair of methods. The update method is polled
 * every frame and mostly returns -1 while busy, 0 to close, or another code to report an action;
 * the draw method switches on the same state field. All state is held in static fields shared by
 * every method, so openLevelUp, openTypeList, loadOfficer or openOfficer must run before the
 * matching update and draw pair. Each server round trip shows a wait dialog and sends an
 * InternalProtocol request. It then watches that request's response-time field turn positive and
 * reads its result and message.
 */
package valneRen.game.Internal;

import scriptAPI.core.Device;
import scriptAPI.core.HitTester;
import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.Clock;
import valneRen.data.LocalizedText;
import valneRen.data.Role;
import valneRen.game.Commands;
import valneRen.game.GameConfig;
import valneRen.game.Messages;
import valneRen.game.Painter;
import valneRen.game.Internal.cache.OfficerText;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.game.Internal.protocol.InternalProtocol;
import valneRen.game.comUI.CommandList;
import valneRen.game.comUI.ItemList;
import valneRen.game.comUI.UiButtons;

/**
 * 内务界面集合
 */
public class OfficerAppoint {

    /* 任命 */
    private static short[] appointListRect;
    /**
     * Key under which the officer list is registered with ItemList; a row index in that list is
     * also the index into itemIds.
     */
    private static final String id = "OFFICERAPPOINT_ITEMLIST";
    /**
     * Key of the command list that owns the per-row buttons named "appoint_command" plus the row
     * index.
     */
    private static final String COMMAND_ID = "OFFICERAPPOINT_COMMAND";
    private static short[] closeButtonRect;
    /**
     * Set to 1 when a poll-0 pass hits the list's close button; the next poll-2 pass then makes
     * updateAppointList return 0. Every poll-0 pass clears it again.
     */
    private static int popupState;
    private static int selectedIndex;
    private static int pendingIndex;
    /**
     * Where the current touch began in the list: 0 nowhere special, 1 a row command button
     * (pendingIndex is read on release), 2 an activated row (opens that officer's page).
     */
    private static int referState;
    private static short typeIdx;
    /**
     * Officer ids in display order as returned by sortByScore; ItemList row i, the button
     * "appoint_command"+i and isAppointed[i] all describe itemIds[i].
     */
    private static long[] itemIds;
    /**
     * Per-row flag built by loadAppointList. It starts true and turns false once the officer has a
     * required-A entry whose OfficerText type equals typeIdx. Rows left true get a 1×1 button, are
     * overdrawn with extra frames, and cannot be opened from updateAppoint.
     */
    private static boolean[] isAppointed;
    /**
     * Sub-state of the officer page run by updateDismiss; STEP_ONE is the plain page, and every
     * other step is a dialog, a pending request or the rename editor.
     */
    private static int appointState;
    private static final int STEP_ONE = 1;
    private static final int STEP_TWO = 2;
    private static final int STEP_THREE = 3;
    private static final int STEP_FOUR = 4;
    private static final int STEP_FIVE = 5;
    private static final int STEP_SIX = 6;
    private static final int STEP_SEVEN = 7;
    private static final int STEP_EIGHT = 8;

    /* 主页面 */
    private static short[] levelButtonRect;
    private static short[] appointButtonRect;
    private static short[] dismissButtonRect;
    private static int popupX;
    private static int popupY;
    private static short[] rewardButtonRect;
    private static short[] skillButtonRect;
    private static short[][] skillRects;
    private static short[][] specialRects;
    private static short[] loyaltyRect;
    /**
     * Control recorded by updateMain during a poll-0 pass (1 level/salary, 2 appoint button, 4
     * dismiss, 5 reward, 6 rename) and acted on in the following poll-2 pass; drawMain also uses
     * it to draw that button pressed.
     */
    private static int chosenAction;
    private static int unusedCounter;
    private static long officerId;
    private static short officerLevel;
    private static String officerName;
    private static int officerPortrait;
    private static short officerJob;
    private static int officerSalary;
    private static short isFree;
    private static short[] officerSkills;
    private static short[] officerSpecials;
    private static int loyalty;
    private static short onDuty;
    private static int taskLeft;
    private static int currentExp;
    private static int maxExp;
    private static String tipText;
    private static String tipTitle;
    private static int tipColor;
    private static int popupWidth;
    private static int popupHeight;
    /**
     * Focused region of the rename dialog: 0 the text field, 1 the confirm button, 2 the cancel
     * button.
     */
    static int dialogResult;

    /**
     * 名字加载
     */
    private static int fromName;
    /**
     * Input-field key shared by InputState.getInput, readInput and openInput for the rename text.
     */
    static final String CHANGE_NAME_ID = "changename";
    /**
     * Rename dialog regions indexed as [region][0][axis]: region 0 is the text field, 1 the
     * confirm button, 2 the cancel button. nameSizes holds the matching widths and heights, and
     * nameIcons the two button icons.
     */
    static short[][][] nameRects;
    static short[][][] nameSizes;
    static short[][] nameIcons;

    static String changedName = "";
    /**
     * Officer being renamed and the name shown as its former name, both set by initFor.
     */
    static long appointId = 0L;
    static String originalName = "";
    /**
     * Level-up screen state: LEVEL_IDLE shows the panel, LEVEL_DONE waits on the cost confirmation
     * dialog, and LEVEL_WAIT waits for the server reply.
     */
    private static short levelState;
    private static short[] levelRect;
    private static short[] detailRect;
    /**
     * Set to -1 by prepareLevelUp, and set to 1 once the command list reports an id ending in "1"
     * during a poll-0 pass. checkLevelUpState acts on a poll-2 button press only while it is 1.
     */
    private static int emicroState;
    private static short currentOfficer;
    /**
     * Time at which the department can level up again. It is compared with Clock.now()/1000, so it
     * is in seconds; a value of 0 or less means no cooldown.
     */
    private static int cooldownEnd;
    private static boolean inCooldown = false;
    private static boolean maxedLevel = false;
    /**
     * Currency chosen for the level-up cost: 2 pays with the item labelled gold, anything else
     * with the jade item.
     */
    private static int appointType;
    /**
     * Appointment screen phase: PHASE_IDLE shows the list, PHASE_LIST waits on the confirm dialog,
     * PHASE_CONFIRM waits for the appoint or release reply, PHASE_RESULT waits for the officer
     * list, and PHASE_DONE shows one officer's page.
     */
    private static int appointPhase;
    private static final int PHASE_IDLE = 0;
    private static final int PHASE_LIST = 1;
    private static final int PHASE_CONFIRM = 2;
    private static final int PHASE_RESULT = 3;
    private static final int PHASE_DONE = 4;
    private static short LEVEL_IDLE = 0;
    private static short LEVEL_WAIT = 1;
    private static short LEVEL_DONE = 2;
    /**
     * Frame style passed to Painter.drawFrame for the 75×25 value boxes on the officer page.
     */
    private static int frameImage = 11;

    /**
     * Per-frame update of the department level-up screen. It returns 0 to close, 1 once the server
     * reports success, and -1 while the screen stays open. From LEVEL_IDLE, a jade (1) or gold (2)
     * choice opens the cost dialog and moves to LEVEL_DONE. A result of 4 means the cooldown just
     * ended, so the panel is rebuilt with its level-up buttons.
     */
    public static int updateLevelUp() {
        int result = 1;
        if (levelState == LEVEL_IDLE) {
            int state = checkLevelUpState();
            if (state == 0) {
                return 0;
            }
            // State 1 comes from the jade button and 2 from the gold button; showCostDialog stores
            // it in appointType for the request sent from LEVEL_DONE.
            if (state == 1 || state == 2) {
                showCostDialog(state);
                levelState = LEVEL_DONE;
            } else if (state == 2) {
                return 0;
            } else if (state == 4) {
                prepareLevelUp();
            }
        } else if (levelState == LEVEL_WAIT) {
            // A dialog result of 0 while waiting means the wait dialog was closed, and that closes
            // the screen.
            if (Painter.dialogResult() == 0) {
                return 0;
            }
            // The response time becomes positive once the reply has arrived. Result 0 is success
            // and returns 1 to the caller; any other result shows the server message and goes back
            // to the panel.
            if (InternalProtocol.internalLevelUpResponseTime > 0L) {
                if (InternalProtocol.internalLevelUpResult == 0) {
                    Painter.showMessage(InternalProtocol.internalLevelUpMessage, 1);
                    return result;
                }
                Painter.showMessage(InternalProtocol.internalLevelUpMessage, 1);
                levelState = LEVEL_IDLE;
            }
        } else if (levelState == LEVEL_DONE) {
            // Cost dialog answer: 0 is confirm, which shows a wait dialog with its close control
            // disabled and sends the request; 1 is cancel and returns to the panel.
            int dialogState = Painter.dialogResult();
            if (dialogState == 0) {
                levelState = LEVEL_WAIT;
                Painter.showWait(LocalizedText.text(53, "di_联网数据请求", null));
                Painter.setInputBlocked(false);
                Painter.setCloseEnabled(false);
                // Currency code sent to the server: appointType 1 (jade) becomes 2, and
                // appointType 2 (gold) becomes 1.
                int type = appointType == 1 ? 2 : 1;
                InternalProtocol.requestInternalLevelUp(currentOfficer, (short) type);
            } else if (dialogState == 1) {
                levelState = LEVEL_IDLE;
            }
        }
        return -1;
    }

    /**
     * Shows a yes/no dialog with the given message, 200 px wide at y 50 and centred horizontally.
     * For a 480 px wide screen, x is (480-200)/2 = 140. It returns -1 so callers can pass it on as
     * their busy code.
     */
    private static int showNotice(String message) {
        short x = (short) ((HitTester.getWidth() - 200) / 2);
        String[] buttons = {1729 + "", 1723 + ""};
        int cmdHeight = IconRenderer.iconWidth(1729, 0) + 40;
        UiButtons.addButton(buttons[0], 0, 1729, 1729, null, cmdHeight);
        UiButtons.addButton(buttons[1], 0, 1723, 1724, null, cmdHeight);
        Painter.showDialog(x, 50, 200, 120, buttons, 0, 0, 0);
        Painter.showPrompt(message, 0);
        return -1;
    }

    /**
     * Index into GameConfig.appointKeys chosen by openOfficer and reused by checkLoad once the
     * server has answered.
     */
    private static int fromGift;

    /**
     * Opens the text view for entry name of GameConfig.appointKeys. If the keys or that entry are
     * missing, it shows a wait dialog, requests them and sets fromName to 0, so checkLoad opens
     * the text once GameConfig.pendingTime turns positive. Otherwise the text opens at once and
     * fromName becomes 1. name must be a valid index whenever appointKeys is not null.
     */
    public static void openOfficer(int name) {
        fromGift = name;
        String key = null;
        String[] keys = GameConfig.appointKeys;
        if (keys != null) {
            key = keys[fromGift];
        }
        if (key == null) {
            Painter.showWait(LocalizedText.text(2808, "di_联网数据载入中", null));
            Painter.setInputBlocked(false);
            Painter.setCloseEnabled(false);
            GameConfig.requestAppoint((byte) fromGift);
            fromName = 0;
        } else {
            Messages.openText(key);
            fromName = 1;
        }
    }

    /**
     * Sets up the tooltip that drawMain draws: 300 px wide and at least 130 px tall, grown to fit
     * the title row plus the wrapped text plus padding. With a 20 px line and 120 px of wrapped
     * text, the height is 20+10+120+10 = 160. The box opens from the touch point toward the screen
     * centre, so x 350 on a 480 px screen gives popupX 50. A null text leaves the current tooltip
     * unchanged.
     */
    private static void showTooltip(int color, String title, String text, int x, int y) {
        if (text == null) {
            return;
        }
        OfficerAppoint.tipText = text;
        OfficerAppoint.tipTitle = title;
        OfficerAppoint.tipColor = color;
        popupWidth = 300;
        popupHeight = 130;
        int lineH = TextRenderer.getLineHeight();
        int textH = lineH + 10;
        textH += Painter.wrappedHeight(tipText, popupWidth - 14);
        textH += 10;
        if (textH > popupHeight) {
            popupHeight = textH;
        }
        int screenW2 = HitTester.getWidth() / 2;
        int screenH2 = HitTester.getHeight() / 2;
        if (x <= screenW2) {
            popupX = x;
        } else {
            popupX = x - popupWidth;
        }
        if (y <= screenH2) {
            popupY = y;
        } else {
            popupY = y - popupHeight;
        }
    }

    /**
     * Copies one officer's data from TaskRegistry into the page fields and resets the page to
     * STEP_ONE. Both required lists are copied element by element into new arrays, with null
     * treated as empty. initRects then drops the cached hit boxes, so drawMain rebuilds them for
     * the new counts. updateDismiss calls this again after server-confirmed salary, reward and
     * rename changes.
     */
    public static void loadOfficer(long officer) {
        officerId = officer;
        officerName = TaskRegistry.getName(officer);
        officerSalary = TaskRegistry.getPower(officer);
        isFree = TaskRegistry.getSpecial(officer);
        officerPortrait = TaskRegistry.getOrder(officer);
        officerLevel = TaskRegistry.getTier(officer);
        officerJob = TaskRegistry.getRarity(officer);
        int count = 0;
        short[] list = TaskRegistry.getRequiredA(officer);
        if (list != null) {
            count = list.length;
        }
        officerSkills = new short[count];
        for (int j = 0; j < count; j++) {
            officerSkills[j] = list[j];
        }
        count = 0;
        list = TaskRegistry.getRequiredB(officer);
        if (list != null) {
            count = list.length;
        }
        officerSpecials = new short[count];
        for (int j = 0; j < count; j++) {
            officerSpecials[j] = list[j];
        }
        loyalty = TaskRegistry.getRank(officer);
        currentExp = TaskRegistry.getProgress(officer);
        maxExp = TaskRegistry.getMaxProgress(officer);
        onDuty = TaskRegistry.getTaskKind(officer);
        taskLeft = TaskRegistry.getAssigned(officer);
        appointState = STEP_ONE;
        initRects();
    }

    /**
     * Prepares the rename dialog for one officer. The text field starts right of the new-name
     * label and spans 5/8 of the panel width. The confirm button (icon 2570) sits at the panel's
     * bottom-left and the cancel button (icon 2547) at its bottom-right, 15 px above the bottom
     * edge. With panelRect[0] 20, panel width 440 and an 80 px button, the cancel button's x is
     * 20+440-80 = 380. Focus starts on the text field.
     */
    public static void initFor(long appointId, String originalName) {
        OfficerAppoint.appointId = appointId;
        OfficerAppoint.originalName = originalName;
        int iconW = Painter.buttonWidth(40);
        int iconH = Painter.buttonHeight(40);
        nameRects = new short[3][1][2];
        nameSizes = new short[3][1][2];
        nameIcons = new short[3][1];
        String label = LocalizedText.text(1797, "di_标题新名字", null);
        nameRects[0][0][0] = (short) (GameConfig.panelRect[0] + 15 + TextRenderer.measure(label));
        nameRects[0][0][1] = (short) ((HitTester.getHeight() - TextRenderer.getLineHeight() * 4) / 2 + TextRenderer.getLineHeight());
        nameSizes[0][0][0] = (short) (GameConfig.panelRect[2] * 5 / 8);
        nameSizes[0][0][1] = (short) Painter.buttonHeight(40);
        nameRects[1][0][0] = GameConfig.panelRect[0];
        nameRects[1][0][1] = (short) (GameConfig.panelRect[1] + GameConfig.panelRect[3] - 15 - iconH);
        nameIcons[1][0] = 2570;
        nameSizes[1][0][0] = (short) iconW;
        nameSizes[1][0][1] = (short) iconH;
        nameRects[2][0][0] = (short) (GameConfig.panelRect[0] + GameConfig.panelRect[2] - iconW);
        nameRects[2][0][1] = (short) (GameConfig.panelRect[1] + GameConfig.panelRect[3] - 15 - iconH);
        nameIcons[2][0] = 2547;
        nameSizes[2][0][0] = (short) iconW;
        nameSizes[2][0][1] = (short) iconH;
        dialogResult = 0;
    }

    /**
     * 文官升级初始化
     */
    public static void openLevelUp(short officer) {
        // Entry point of the level-up screen. The id stored in currentOfficer is used for every
        // TaskRegistry and OfficerText lookup while the screen is open.
        currentOfficer = officer;
        levelState = LEVEL_IDLE;
        prepareLevelUp();
    }

    /**
     * Stores the chosen currency and shows the yes/no cost prompt. The amount comes from the
     * current level: getCostB for gold (2) and getCost for jade, so it matches the figures
     * drawLevelUpDetail lists for the same level. The department name fills the third placeholder.
     */
    private static int showCostDialog(int stateUpgrade) {
        appointType = stateUpgrade;
        short x = (short) ((HitTester.getWidth() - 200) / 2);
        String[] buttons = {1729 + "", 1723 + ""};
        int cmdHeight = IconRenderer.iconWidth(1729, 0) + 40;
        UiButtons.addButton(buttons[0], 0, 1729, 1729, null, cmdHeight);
        UiButtons.addButton(buttons[1], 0, 1723, 1724, null, cmdHeight);
        Painter.showDialog(x, 50, 200, 120, buttons, 0, 0, 0);
        short state = TaskRegistry.getState(currentOfficer);
        short spc = OfficerText.getCost(currentOfficer, state);
        short number = OfficerText.getCostB(currentOfficer, state);
        String itemName = LocalizedText.text(2964, "di_玉石", null);
        if (appointType == 2) {
            itemName = LocalizedText.text(2350, "di_黄金", null);
        } else {
            number = spc;
        }
        String message = LocalizedText.text(2955, "re_是否消耗黄金或玉石升级部门", new String[][]{{"数量", number + ""},
                {"玉石或黄金", itemName}, {"部门", OfficerText.getDeptName(currentOfficer)}});
        Painter.showPrompt(message, 0);
        return -1;
    }

    /**
     * Draw counterpart of updateLevelUp. The panel is drawn only in LEVEL_IDLE; both dialog states
     * leave drawing to Painter.idle.
     */
    public static void draw() {
        if (levelState == LEVEL_IDLE) {
            drawLevelUpButtons();
        } else if (levelState == LEVEL_WAIT) {
            Painter.idle();
        } else if (levelState == LEVEL_DONE) {
            Painter.idle();
        }
    }

    /**
     * 文官任命
     */
    private static short currentType;

    /**
     * Opens the appointment list for one post type, kept in currentType. If TaskRegistry holds no
     * task ids yet, the officer list is requested first and PHASE_RESULT waits for it; otherwise
     * the list is built at once.
     */
    public static void openTypeList(short type) {
        currentType = type;
        if (TaskRegistry.getTaskIds() == null) {
            appointPhase = PHASE_RESULT;
            Painter.showWait(LocalizedText.text(2808, "di_联网数据载入中", null));
            Painter.setInputBlocked(false);
            Painter.setCloseEnabled(false);
            InternalProtocol.requestOfficerList();
        } else {
            appointPhase = PHASE_IDLE;
            loadAppointList();
        }
    }

    /**
     * Per-frame update of the appointment screen. In PHASE_IDLE the list's own result is returned
     * to the caller, so 0 closes the screen; result 2 opens the confirm dialog and 3 opens the
     * selected officer's page. The two wait phases return Painter.dialogResult(), which is 0 when
     * the wait dialog is closed, and both then go back to the list.
     */
    public static int updateAppoint() {
        int result;
        if (appointPhase == PHASE_IDLE) {
            result = updateAppointList();
            if (result == 2) {
                // confirmAppoint returns 0 without a dialog for an officer whose kind is negative,
                // and the screen then stays on the list.
                if (confirmAppoint() == -1) {
                    appointPhase = PHASE_LIST;
                }
            } else if (result == 3) {
                int count = itemIds == null ? 0 : itemIds.length;
                if (selectedIndex >= 0 && selectedIndex < count) {
                    int assigned = TaskRegistry.getAssigned(itemIds[selectedIndex]);
                    short kind = TaskRegistry.getTaskKind(itemIds[selectedIndex]);
                    // Only idle officers open: no assigned task, not flagged in isAppointed, and a
                    // kind of zero or less or equal to currentType.
                    if (assigned <= 0 && !isAppointed[selectedIndex] && (kind <= 0 || kind == currentType)) {
                        loadOfficer(itemIds[selectedIndex]);
                        appointPhase = PHASE_DONE;
                    }
                }
            }
        } else if (appointPhase == PHASE_LIST) {
            // Confirm dialog answer: any answer returns to the list. Answer 0 (confirm) with a
            // pendingIndex below TaskRegistry.getCount() also sends the request.
            int dialogState = Painter.dialogResult();
            if (dialogState >= 0) {
                appointPhase = PHASE_IDLE;
                if (dialogState == 0) {
                    int count = TaskRegistry.getCount();
                    if (pendingIndex >= 0 && pendingIndex < count) {
                        appointPhase = PHASE_CONFIRM;
                        Painter.showWait(LocalizedText.text(53, "di_联网数据请求", null));
                        Painter.setInputBlocked(false);
                        Painter.setCloseEnabled(false);
                        long id = itemIds[pendingIndex];
                        short kind = TaskRegistry.getTaskKind(id);
                        int state;
                        // Mode 2 asks to release an officer who already holds this post. Every
                        // other kind, including 0 and negative values, asks for mode 1, an
                        // appointment; this matches the prompt chosen by confirmAppoint.
                        if (kind > 0) {
                            if (kind == currentType) {
                                state = 2;
                            } else {
                                state = 1;
                            }
                        } else if (kind == 0) {
                            state = 1;
                        } else {
                            state = 1;
                        }
                        InternalProtocol.requestOfficeDetail(currentType, (short) state, id);
                    }
                }
            }
            result = -1;
        } else if (appointPhase == PHASE_CONFIRM) {
            result = Painter.dialogResult();
            if (result == 0) {
                appointPhase = PHASE_IDLE;
            } else if (InternalProtocol.officeDetailResponseTime > 0L) {
                if (InternalProtocol.officeDetailResult == 0) {
                    Painter.showMessage(InternalProtocol.officeDetailMessage, 1);
                    loadAppointList();
                } else {
                    Painter.showMessage(InternalProtocol.officeDetailMessage, 1);
                }
                appointPhase = PHASE_IDLE;
            }
        } else if (appointPhase == PHASE_RESULT) {
            result = Painter.dialogResult();
            if (result == 0) {
                appointPhase = PHASE_IDLE;
            } else if (InternalProtocol.officerListResponseTime > 0L) {
                if (InternalProtocol.officerListResult == 0) {
                    loadAppointList();
                } else {
                    Painter.showMessage(InternalProtocol.officerListMessage, 1);
                }
                appointPhase = PHASE_IDLE;
            }
        } else if (appointPhase == PHASE_DONE) {
            // Officer page: -1 keeps it open. Any other value returns to the list; 1 (officer
            // dismissed) rebuilds the list first, and other codes are passed on to the caller.
            result = updateDismiss();
            if (result < 0) {
                return -1;
            }
            appointPhase = PHASE_IDLE;
            if (result == 1) {
                loadAppointList();
                result = -1;
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Draw counterpart of updateAppoint; PHASE_DONE draws the officer page through renderState.
     */
    public static void drawAppoint() {
        if (appointPhase == PHASE_IDLE) {
            drawAppointList();
        } else if (appointPhase == PHASE_LIST) {
            Painter.idle();
        } else if (appointPhase == PHASE_CONFIRM) {
            Painter.idle();
        } else if (appointPhase == PHASE_RESULT) {
            Painter.idle();
        } else if (appointPhase == PHASE_DONE) {
            renderState();
        }
    }

    /**
     * 文官展示
     */
    public static int checkLoad() {
        // Per-frame update of the text view opened by openOfficer, returning 0 to close and -1
        // otherwise. While fromName is 0, closing the wait dialog returns 0. A positive
        // GameConfig.pendingTime opens the entry's text (an empty key if it is still null) and
        // switches to fromName 1. After that, the screen closes when Messages.getTextState()
        // reports 0.
        if (fromName == 0) {
            if (Painter.dialogResult() >= 0) {
                return 0;
            }
            if (GameConfig.pendingTime > 0L) {
                String text = "";
                String[] keys = GameConfig.appointKeys;
                if (keys != null) {
                    text = keys[fromGift];
                }
                Messages.openText(text == null ? "" : text);
                fromName = 1;
            }
        } else if (fromName == 1 && Messages.getTextState() == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Draw counterpart of checkLoad: idle while the key is being fetched, then the message view
     * opened with the value 8313.
     */
    public static void close() {
        if (fromName == 0) {
            Painter.idle();
        } else if (fromName == 1) {
            Messages.openMessage(null, (short) 8313);
        }
    }

    /**
     * Per-frame update of one officer's page, returning -1 while it stays open. From STEP_ONE,
     * updateMain's codes start the salary (1), dismiss (4), reward (5) and rename (6) flows, while
     * 0 and 2 are passed straight back. A dismissal confirmed by the server returns 1, and closing
     * the rename wait dialog returns 0.
     */
    public static int updateDismiss() {
        int result = 0;
        if (appointState == STEP_ONE) {
            result = updateMain();
            if (result == 4) {
                showNotice(LocalizedText.text(2952, "di_确定要解雇", null) + officerName + "?");
                appointState = STEP_TWO;
                result = -1;
            } else if (result == 1) {
                // Salary raises loyalty by loyaltyPerPay but not past maxLoyalty, and when it
                // would overshoot, the loyalty gain and the salary shown shrink together. With a
                // max of 100, loyalty 95, 10 per pay and a salary of 500: diff is 5, addLoyal
                // becomes 5, and num is 500*5/10 = 250. The gold figure is num divided by
                // salaryPerGold.
                int loyaltyMax = OfficerText.maxLoyalty;
                if (loyalty < loyaltyMax) {
                    int num = officerSalary;
                    int addLoyal = OfficerText.loyaltyPerPay;
                    int diff = loyalty + addLoyal - loyaltyMax;
                    if (diff > 0) {
                        addLoyal = loyaltyMax - loyalty;
                        if (addLoyal > 0) {
                            num = officerSalary * addLoyal / OfficerText.loyaltyPerPay;
                        }
                    }

                    String message = LocalizedText.text(3040, "re_发放俸禄提示2", new String[][]{
                            {"officerSalary", num + ""},
                            {"gold", (num / OfficerText.salaryPerGold) + ""},
                            {"officerName", officerName + ""},
                            {"addLoyal", addLoyal + ""}
                    });
                    // Three options: indexes 0 and 1 are sent as the byte argument of
                    // requestOfficerControl, and index 2 (icon 2547) cancels.
                    String[] buttons = {12426 + "", 12401 + "", 2547 + ""};
                    short[] icons = {12426, 12401, 2547};
                    String[] hints = new String[]{"", "", ""};
                    Painter.showOptions(message, buttons, icons, hints, 4);
                    appointState = STEP_FOUR;
                    result = -1;
                } else {
                    Painter.showMessage(LocalizedText.text(3050, "re_文官忠诚度已满提示", new String[][]{
                            {"needNum", loyaltyMax + ""}
                    }), 1);
                    result = -1;
                }
            } else if (result == 5) {
                // The reward picker receives 100 minus loyalty, so loyalty 70 passes 30.
                TaskRegistry.setSlotCount(100 - loyalty);
                Commands.openCommand(OfficerText.getRewardTitle(), 25351);
                appointState = STEP_FIVE;
                result = -1;
            } else if (result == 6) {
                appointState = STEP_SEVEN;
                initFor(officerId, officerName);
                result = -1;
            }
            return result;
        } else if (appointState == STEP_TWO) {
            // Dismiss confirmation: 0 sends control mode 1 for this officer, and 1 returns to the
            // page.
            int dialog = Painter.dialogResult();
            if (dialog == 0) {
                Painter.showWait(LocalizedText.text(53, "di_联网数据请求", null));
                Painter.setInputBlocked(false);
                Painter.setCloseEnabled(false);
                InternalProtocol.requestOfficerControl((short) 1, officerId, null, (byte) 0);
                appointState = STEP_THREE;
            } else if (dialog == 1) {
                appointState = STEP_ONE;
            }
        } else if (appointState == STEP_FOUR) {
            int dialog = Painter.dialogResult();
            if (dialog == 0 || dialog == 1) {
                Painter.showWait(LocalizedText.text(53, "di_联网数据请求", null));
                Painter.setInputBlocked(false);
                Painter.setCloseEnabled(false);
                InternalProtocol.requestOfficerControl((short) 2, officerId, null, (byte) dialog);
                appointState = STEP_THREE;
            } else if (dialog == 2) {
                appointState = STEP_ONE;
            }
        } else if (appointState == STEP_THREE) {
            if (Painter.dialogResult() == 0) {
                appointState = STEP_ONE;
            } else if (InternalProtocol.officerControlResponseTime > 0L) {
                if (InternalProtocol.officerControlResult >= 0) {
                    Painter.showMessage(InternalProtocol.officerControlMessage, 1);
                    if (InternalProtocol.officerControlCode == 1) {
                        return 1;
                    }
                    if (InternalProtocol.officerControlCode == 2) {
                        loadOfficer(officerId);
                    }
                } else {
                    Painter.showMessage(InternalProtocol.officerControlMessage, 1);
                }
                appointState = STEP_ONE;
            }
        } else if (appointState == STEP_FIVE) {
            result = Commands.getCommandResult();
            if (result == 0) {
                appointState = STEP_ONE;
                loadOfficer(officerId);
            } else if (result == 1) {
                Painter.showWait(LocalizedText.text(2954, "di_赏赐文官中", null));
                Painter.setInputBlocked(false);
                Painter.setCloseEnabled(false);
                InternalProtocol.requestUseItem(Commands.getSelectedType(), Commands.getSelectedId(), Role.getId(), officerId, 0);
                appointState = STEP_SIX;
            } else {
                return result;
            }
        } else if (appointState == STEP_SIX) {
            if (Painter.dialogResult() == 0) {
                appointState = STEP_FIVE;
            } else if (InternalProtocol.useItemResponseTime > 0L) {
                if (InternalProtocol.useItemResult == 0) {
                    Painter.showMessage(InternalProtocol.useItemMessage, 1);
                    loadOfficer(officerId);
                    TaskRegistry.setSlotCount(100 - loyalty);
                    appointState = STEP_FIVE;
                    Commands.openCommand(OfficerText.getRewardTitle(), 25351);
                } else {
                    Painter.showMessage(InternalProtocol.useItemMessage, 1);
                    appointState = STEP_FIVE;
                }
            }
        } else if (appointState == STEP_SEVEN) {
            int dialog = handleNameInput();
            if (dialog == 2) {
                appointState = STEP_ONE;
            } else if (dialog == 1) {
                appointState = STEP_EIGHT;
                InternalProtocol.requestOfficerRename(officerId, changedName);
                Painter.showWait(LocalizedText.text(53, "di_联网数据请求", null));
                Painter.setInputBlocked(false);
                Painter.setCloseEnabled(false);
            }
        } else if (appointState == STEP_EIGHT) {
            if (Painter.dialogResult() == 0) {
                return result;
            }
            if (InternalProtocol.officerRenameResponseTime > 0L) {
                if (InternalProtocol.officerRenameResult == 0) {
                    appointState = STEP_ONE;
                    loadOfficer(officerId);
                } else {
                    appointState = STEP_ONE;
                    Painter.showError(InternalProtocol.officerRenameMessage);
                }
            }
        }
        return -1;
    }

    /**
     * Draws the officer page every frame, then the overlay for the current step; STEP_SEVEN adds
     * the rename dialog on top.
     */
    public static void renderState() {
        drawMain();
        if (appointState == STEP_TWO) {
            Painter.idle();
        } else if (appointState == STEP_THREE) {
            Painter.idle();
        } else if (appointState == STEP_FOUR) {
            Painter.idle();
        } else if (appointState == STEP_FIVE) {
            Commands.closeCommand();
        } else if (appointState == STEP_SIX) {
            Painter.idle();
        } else if (appointState == STEP_SEVEN) {
            drawNameDialog();
        } else if (appointState == STEP_EIGHT) {
            Painter.idle();
        }
    }

    /**
     * Per-frame input of the rename dialog. It returns 0 when the panel has closed, 1 with a valid
     * changedName, 2 on cancel, and -1 otherwise. Touching a button only moves focus and returns
     * -1; actions happen when Painter.selectRegion returns the focused index plus 100. A value of
     * -100 or less is a focus move encoded as -(index+100), so -101 focuses the confirm button.
     */
    public static int handleNameInput() {
        int changeAction;
        if (GameConfig.getPanelState() == 0) {
            changeAction = 0;
        } else {
            // Two key masks move focus straight to confirm (1) or cancel (2) and consume the key.
            if (InputState.isPressed(131072)) {
                Painter.clearPress();
                dialogResult = 1;
                InputState.consumeInput();
            } else if (InputState.isPressed(262144)) {
                Painter.clearPress();
                dialogResult = 2;
                InputState.consumeInput();
            }
            if (InputState.isHit(1, nameRects[1][0][0], nameRects[1][0][1], nameSizes[1][0][0], nameSizes[1][0][1])) {
                Painter.clickRect(nameRects[1][0][0], nameRects[1][0][1], nameSizes[1][0][0], nameSizes[1][0][1]);
                dialogResult = 1;
                changeAction = -1;
            } else if (InputState.isHit(1, nameRects[2][0][0], nameRects[2][0][1], nameSizes[2][0][0], nameSizes[2][0][1])) {
                Painter.clickRect(nameRects[2][0][0], nameRects[2][0][1], nameSizes[2][0][0], nameSizes[2][0][1]);
                dialogResult = 2;
                changeAction = -1;
            } else {
                dialogResult = Painter.selectRegion(dialogResult, nameRects, nameSizes, 0, 0, 3);
                changedName = InputState.getInput(CHANGE_NAME_ID);
                // On device type 3 the text is read back and the editor reopened every frame, so
                // changedName follows the editor.
                if (Device.getDeviceType() == 3) {
                    changedName = InputState.readInput(CHANGE_NAME_ID, changedName);
                    InputState.openInput(1, CHANGE_NAME_ID, LocalizedText.text(1797, "di_标题新名字", null), changedName, 0, 1, 4, 0, false);
                }
                if (dialogResult >= 100) {
                    dialogResult -= 100;
                    if (dialogResult == 0) {
                        String title = LocalizedText.text(1797, "di_标题新名字", null);
                        InputState.openInput(
                                Device.getDeviceType() == 3 ? 1 : 0, CHANGE_NAME_ID, title, changedName, 0, 1, 4, 0, false);
                    } else if (dialogResult == 1) {
                        // A name must be non-empty and at most 4 characters long; 5 or more shows
                        // the length tip and keeps the dialog open.
                        if (changedName == null || changedName.equals("")) {
                            Painter.showTip(LocalizedText.text(715, "di_提示名字不为空", null));
                        } else if (changedName.length() <= 4) {
                            return 1;
                        } else {
                            Painter.showTip(LocalizedText.text(1287, "di_将名字长", null));
                        }
                    } else if (dialogResult == 2) {
                        return 2;
                    }
                } else if (dialogResult <= -100) {
                    dialogResult = -dialogResult - 100;
                }
                changeAction = -1;
            }
        }
        return changeAction;
    }

    /**
     * Draws the rename dialog inside the panel: the former name above, the label and input box in
     * the middle, and the confirm and cancel buttons at the bottom, each highlighted when focused.
     * On device type 3 the input box is always drawn focused.
     */
    public static void drawNameDialog() {
        GameConfig.setTitleId((short) 12475);
        int y = (HitTester.getHeight() - TextRenderer.getLineHeight() * 4) / 2;
        Painter.drawFrame(5, GameConfig.panelRect[0] + 5, GameConfig.panelRect[4] + 5, GameConfig.panelRect[2] - 10, GameConfig.panelRect[5] - 10);
        String label = LocalizedText.text(1797, "di_标题新名字", null) + "：";
        Painter.drawText(LocalizedText.text(719, "di_原名字", null) + originalName, GameConfig.panelRect[0] + 15, y - 20, 0, GameConfig.textColors[2]);
        Painter.drawText(label, GameConfig.panelRect[0] + 15, (TextRenderer.getLineHeight() + y + (Painter.buttonHeight(11) - GameConfig.lineHeight) / 2), 0, GameConfig.textColors[2]);
        Painter.drawInput(GameConfig.panelRect[0] + 15 + TextRenderer.measure(label), y + TextRenderer.getLineHeight(), GameConfig.panelRect[2] * 5 / 8,
                TextRenderer.getLineHeight(), changedName, Device.getDeviceType() == 3 ? true : dialogResult == 0);
        Painter.drawButton(nameRects[1][0][0], nameRects[1][0][1], 40, nameSizes[1][0][0], nameIcons[1][0], dialogResult == 1);
        Painter.drawButton(nameRects[2][0][0], nameRects[2][0][1], 40, nameSizes[2][0][0], nameIcons[2][0], dialogResult == 2);
    }

    /**
     * Rebuilds the level-up panel for currentOfficer. inCooldown holds while now in seconds is
     * below cooldownEnd: with cooldownEnd 1000 and Clock.now() 995000 the difference is -5, so the
     * panel is cooling. maxedLevel is found by comparing the next level's text with the localized
     * max-level text. When the buttons are placed, the two level-up buttons are added only if
     * neither flag holds, and the third (2547) in every case.
     */
    private static void prepareLevelUp() {
        cooldownEnd = TaskRegistry.getReadyAt(currentOfficer);
        inCooldown = false;
        maxedLevel = false;
        long now = Clock.now();
        if (cooldownEnd > 0 && (now / 1000L - cooldownEnd) < 0L) {
            inCooldown = true;
        }
        short state = TaskRegistry.getState(currentOfficer);
        String nextText = OfficerText.getLevelText(currentOfficer, state + 1);
        if (nextText.equals(LocalizedText.text(802, "di_提示已满级", null))) {
            maxedLevel = true;
        }
        CommandList.setActive("OfficerLevelUpCMD", true);
        if (CommandList.getSelectedIndex("OfficerLevelUpCMD") == 0) {
            if (!inCooldown && !maxedLevel) {
                UiButtons.addButton("OfficerLevelUpCMD" + 0, 41, 12357, 12357, "", 60);
                UiButtons.addButton("OfficerLevelUpCMD" + 1, 41, 12358, 12358, "", 60);
                CommandList.placeCommand("OfficerLevelUpCMD", "OfficerLevelUpCMD" + 0, GameConfig.panelRect[0] + 10, GameConfig.rowTop);
                CommandList.placeCommand("OfficerLevelUpCMD", "OfficerLevelUpCMD" + 1, GameConfig.panelRect[0] + (GameConfig.panelRect[2] - Painter.buttonWidth(41)) / 2, GameConfig.rowTop);
            }
            UiButtons.addButton("OfficerLevelUpCMD" + 2, 41, 2547, 2547, "", 60);
            CommandList.placeCommand("OfficerLevelUpCMD", "OfficerLevelUpCMD" + 2, GameConfig.panelRect[0] + GameConfig.panelRect[2] - Painter.buttonWidth(41) - 10, GameConfig.rowTop);
        }
        short panelX = GameConfig.panelRect[0];
        short panelY = GameConfig.panelRect[4];
        short panelW = GameConfig.panelRect[2];
        short panelH = GameConfig.panelRect[5];
        // detailRect starts 2 px below the 110 px header and takes the remaining height: for
        // panelRect[5] of 400 it is 400-110-20-2 = 268.
        levelRect = new short[]{(short) (panelX + 10), (short) (panelY + 10), (short) (panelW - 20), (short) 110};
        detailRect = new short[]{(short) (panelX + 10), (short) (panelY + 10 + 110 + 2), (short) (panelW - 20), (short) (panelH - 110 - 20 - 2)};
        emicroState = -1;
    }

    /**
     * Polls the level-up panel: 0 closes, 1 and 2 choose jade or gold, 4 reports that the cooldown
     * has passed, and -1 means nothing yet. Presses are acted on in a poll-2 pass, and only after
     * emicroState has been latched to 1 in a poll-0 pass. A jade press while cooling or at max
     * level returns 0.
     */
    private static int checkLevelUpState() {
        int result = 2;
        if (GameConfig.getPanelState() == 0) {
            result = 0;
        } else {
            int state = Painter.pollEvent();
            if (state == 0) {
                if (emicroState == 1) {
                    result = 3;
                }
                if (CommandList.getCommandId("OfficerLevelUpCMD", result).endsWith("1")) {
                    emicroState = 1;
                }
                // The cooldown has ended while the panel is open. Clearing it and returning 4
                // makes updateLevelUp rebuild the panel with the level-up buttons.
                if (cooldownEnd > 0 && (Clock.now() / 1000L - cooldownEnd) > 0L) {
                    TaskRegistry.clearReadyAt(currentOfficer);
                    return 4;
                }
            } else if (state == 2 && emicroState == 1) {
                byte pressed = CommandList.getPressedIndex("OfficerLevelUpCMD");
                if (pressed == 0) {
                    if (!inCooldown && !maxedLevel) {
                        return 1;
                    }
                    return 0;
                } else if (pressed == 1) {
                    return result;
                } else if (pressed == 2) {
                    return 0;
                }
            }
            result = -1;
        }
        return result;
    }

    /**
     * Draws the header and detail frames, their contents and the command buttons.
     */
    private static void drawLevelUpButtons() {
        GameConfig.setTitleId((short) 12275);
        Painter.drawFrame(5, levelRect[0], levelRect[1], levelRect[2], levelRect[3]);
        Painter.drawFrame(5, detailRect[0], detailRect[1], detailRect[2], detailRect[3]);
        drawLevelUpDetail();
        CommandList.setVisible("OfficerLevelUpCMD", true);
    }

    /**
     * Draws the department header (icon, name with level, current level text). Below it comes
     * either the centred max-level text or three label/value rows for next-level effect, cost and
     * cooldown. While the department is cooling, the remaining time is drawn 25 px below the
     * detail frame.
     */
    private static void drawLevelUpDetail() {
        short x = levelRect[0];
        short y = levelRect[1];
        short w = levelRect[2];
        short h = levelRect[3];
        int color = GameConfig.textColors[2];
        TextRenderer.setColor(color);
        int portraitId = OfficerText.getIconId(currentOfficer);
        int portraitW = IconRenderer.iconWidth(portraitId, 0);
        int portraitH = IconRenderer.iconHeight(portraitId, 0);
        int drawX = x + 10;
        int drawY = y + (h - portraitH) / 2;
        Painter.drawFrame(4, drawX - 2, drawY - 2, portraitW + 4, portraitH + 4);
        IconRenderer.drawIcon(portraitId, drawX, drawY, 0);
        short level = TaskRegistry.getState(currentOfficer);
        int infoX = drawX + portraitW + 10;
        int infoY = drawY + 2;
        String dept = OfficerText.getDeptName(currentOfficer);
        String levelStr = "(" + level + LocalizedText.text(1586, "di_级", null) + ")";
        TextRenderer.drawText(dept + levelStr, infoX, infoY, 0);
        String levelText = OfficerText.getLevelText(currentOfficer, level);
        infoY += GameConfig.lineHeight + 5;
        TextRenderer.drawWrapped(levelText, infoX, infoY, infoX, infoY,
                w - portraitW - 25, 60);
        String effectLabel = LocalizedText.text(2929, "di_下级效果", null);
        String costLabel = LocalizedText.text(2957, "di_升级消耗", null);
        String cooldownLabel = LocalizedText.text(2958, "di_升级冷却", null);
        String afterLabel = LocalizedText.text(2956, "di_后可升级", null);
        String maxedText = LocalizedText.text(802, "di_提示已满级", null);
        int labelW = TextRenderer.measure(effectLabel);
        int descX = detailRect[0] + 10;
        int descY = detailRect[1] + 10;
        int nextLevel = level + 1;
        long now = Clock.now();
        if (inCooldown) {
            // cooldownEnd is in seconds, so now is divided by 1000; cooldownEnd 1000 at a now of
            // 940000 leaves 60 seconds.
            long remaining = cooldownEnd - now / 1000L;
            short cdX = detailRect[0];
            int cdY = detailRect[1] + detailRect[3] + 25;
            String timeText = Painter.formatTime(remaining);
            int timeW = TextRenderer.measure(timeText);
            Painter.drawOutlinedText(timeText, cdX, cdY, 16777215, 0, 0);
            Painter.drawOutlinedText(afterLabel, cdX + timeW + 5, cdY, 13408512, 0, 0);
        }
        // 绘制等级名称和描述
        String nextText = OfficerText.getLevelText(currentOfficer, nextLevel);
        if (nextText.equals(maxedText)) {
            TextRenderer.drawText(nextText, detailRect[0] + (detailRect[2] - TextRenderer.measure(nextText)) / 2,
                    detailRect[1] + (detailRect[3] - GameConfig.lineHeight) / 2, 0);
        } else {
            short cost1 = OfficerText.getCost(currentOfficer, level);
            short cost2 = OfficerText.getCostB(currentOfficer, level);
            short cd = OfficerText.getCostC(currentOfficer, level);
            String costRe = LocalizedText.text(2959, "re_部门升级消耗的物品提示", new String[][]{
                    {"数量", cost1 + ""},
                    {"数量1", cost2 + ""}
            });

            String[] labels = {effectLabel, costLabel, cooldownLabel};
            // The cooldown is multiplied by 60 because formatTime takes seconds here, as in the
            // remaining-time text above; a cd of 90 becomes 5400 seconds.
            String[] values = {nextText, costRe, Painter.formatTime((long) (cd * 60))};
            int count = labels.length;
            int valueMaxW = w - labelW - 30;
            int drawPosX;
            int drawPosY;
            for (int idx = 0; idx < count; idx++) {
                TextRenderer.setColor(13408512);
                TextRenderer.drawText(labels[idx], descX, descY + 5, 0);
                TextRenderer.setColor(color);
                drawPosX = descX + labelW + 10;
                drawPosY = descY + 5;
                // The effect text may wrap, so the next row starts 5 px below where wrapping
                // ended; the single-line rows advance by one line plus 10 px.
                if (idx == 0) {
                    int[] wrappedResult = TextRenderer.drawWrappedAnchored(values[idx],
                            drawPosX, drawPosY, drawPosX, drawPosY, valueMaxW, 50, 0);
                    descY = wrappedResult[1] + 5;
                } else {
                    TextRenderer.drawText(values[idx], descX + labelW + 10, descY + 5, 0);
                    descY += GameConfig.lineHeight + 10;
                }
            }
        }
    }

    /**
     * Builds the appointment list for currentType. It maps the type to typeIdx 1..6 (1 when no
     * constant matches) and takes the officers in sortByScore order. It then decides which command
     * button each row shows and registers one 60 px row per officer with ItemList. selectedIndex
     * goes back to 0.
     */
    private static void loadAppointList() {
        int iconW = Painter.buttonWidth(40);
        int iconH = Painter.buttonHeight(40);
        closeButtonRect = new short[]{(short) (GameConfig.panelRect[0] + GameConfig.panelRect[2] - Painter.buttonWidth(17)), (short) GameConfig.rowTop,
                (short) iconW, (short) iconH, (short) 40};
        popupState = -1;
        typeIdx = 1;
        if (currentType == OfficerText.TYPE_2) {
            typeIdx = 2;
        } else if (currentType == OfficerText.TYPE_1) {
            typeIdx = 1;
        } else if (currentType == OfficerText.TYPE_3) {
            typeIdx = 3;
        } else if (currentType == OfficerText.TYPE_4) {
            typeIdx = 4;
        } else if (currentType == OfficerText.TYPE_5) {
            typeIdx = 5;
        } else if (currentType == OfficerText.TYPE_6) {
            typeIdx = 6;
        }
        itemIds = TaskRegistry.sortByScore(typeIdx, currentType);
        int count = itemIds == null ? 0 : itemIds.length;
        isAppointed = new boolean[count];
        for (int j = 0; j < count; j++) {
            isAppointed[j] = true;
        }
        short[] panelRect = GameConfig.panelRect;
        appointListRect = new short[]{(short) (panelRect[0] + 3 + 10), (short) (panelRect[4] + 35), (short) (panelRect[2] - 6 - 35), (short) (panelRect[5] - 45)};
        ItemList.reset(id);
        // Rows are added only when setArea returns 0.
        if (ItemList.setArea(id, appointListRect) == 0) {
            for (int index = 0; index < count; index++) {
                ItemList.addItem(id, 60);
            }
        }
        selectedIndex = 0;
        int buttonW = Painter.buttonWidth(8);
        CommandList.setActive(COMMAND_ID, true);
        for (int index = 0; index < count; index++) {
            short kind = TaskRegistry.getTaskKind(itemIds[index]);
            // Button per row: 12289 for an officer already holding this post, 12288 for one
            // without a post, and none (-1) for one holding another post. A negative kind keeps
            // 12288, with button state 4 instead of 8.
            int cmdIcon = 12288;
            int state = 8;
            if (kind > 0) {
                if (kind == currentType) {
                    cmdIcon = 12289;
                } else {
                    cmdIcon = -1;
                }
            } else if (kind == 0) {
                cmdIcon = 12288;
            } else {
                state = 4;
            }
            int assigned = 0;
            if (index < count) {
                assigned = TaskRegistry.getAssigned(itemIds[index]);
                short[] aReq = TaskRegistry.getRequiredA(itemIds[index]);
                int aCount = aReq == null ? 0 : aReq.length;
                for (int j = 0; j < aCount; j++) {
                    if (OfficerText.getType(aReq[j]) == typeIdx) {
                        isAppointed[index] = false;
                        break;
                    }
                }
            }
            // Busy, flagged and other-post rows still get a button id, shrunk to 1×1, so command
            // indexes keep matching row indexes; pendingIndex relies on that to index itemIds.
            if (assigned > 0 || isAppointed[index] || cmdIcon == -1) {
                UiButtons.setButtonSize("appoint_command" + index, 1, 1);
            } else
                UiButtons.addButton("appoint_command" + index, state, cmdIcon, cmdIcon, "", buttonW);
        }
        // Buttons are placed 10 px in from the panel's right edge beside each row; drawAppointList
        // moves them every frame to stay with their rows.
        if (CommandList.getSelectedIndex(COMMAND_ID) == 0) {
            int posX = panelRect[4] + 10;
            int posY = panelRect[0] + panelRect[2] - 10 - buttonW;
            for (int index = 0; index < count; index++) {
                CommandList.placeCommand(COMMAND_ID, "appoint_command" + index, posY,
                        ItemList.getItemY(id, index) + posX + 5);
            }
        }
    }

    /**
     * Polls the list: 0 closes, 2 means a row button was released (pendingIndex holds its index),
     * 3 means a row was activated (selectedIndex holds it), and -1 otherwise. ItemList.getHit
     * reports a plain selection as index+10000 and an activation as -(index+100), so -103
     * activates row 3.
     */
    private static int updateAppointList() {
        int result = 2;
        if (GameConfig.getPanelState() == 0) {
            result = 0;
        } else {
            int state = Painter.pollEvent();
            if (state == 0) {
                popupState = 0;
                referState = 0;
                if (InputState.isHit(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3])) {
                    Painter.clickRect(closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3]);
                    popupState = 1;
                    return -1;
                }
                // referState was just reset, so the query always passes 3. An id ending in "2"
                // only swallows the input; one ending in "1" marks a row button press.
                String cmd = CommandList.getCommandId(COMMAND_ID, referState == 0 ? 3 : 2);
                if (cmd.endsWith("2")) {
                    InputState.consumeInput();
                } else if (cmd.endsWith("1")) {
                    referState = 1;
                    return -1;
                }
                selectedIndex = ItemList.getHit(id, 3);
                if (ItemList.getCount(id) > 0) {
                    if (selectedIndex >= 10000) {
                        selectedIndex -= 10000;
                    } else if (selectedIndex <= -100) {
                        referState = 2;
                        selectedIndex = -selectedIndex - 100;
                    }
                }
            } else if (state == 2) {
                if (popupState == 1) {
                    return 0;
                } else if (referState == 1) {
                    pendingIndex = CommandList.getPressedIndex(COMMAND_ID);
                    return result;
                } else if (referState == 2) {
                    return 3;
                }
            }
            result = -1;
        }
        return result;
    }

    /**
     * Draws the list screen: the holder of the current post (or the not-appointed text when the
     * name is empty), the count/limit text at the right, and a countdown while an appointment
     * cooldown runs. The rows are drawn inside a clip rectangle.
     */
    private static void drawAppointList() {
        int lineW = GameConfig.lineHeight;
        GameConfig.setTitleId((short) 12274);
        Painter.drawButton(closeButtonRect[0], closeButtonRect[1], closeButtonRect[4], closeButtonRect[2], 2547, popupState == 1);
        String label = LocalizedText.text(2960, "re_当前部门郎中", new String[][]{{"部门", "" + OfficerText.getDeptName(currentType)}});
        String owner = TaskRegistry.getName(TaskRegistry.getTarget(currentType));
        if (owner.equals("")) {
            owner = LocalizedText.text(2890, "di_未任命", null);
        }
        int color = GameConfig.textColors[2];
        int labelX = appointListRect[0] + 5;
        int labelY = appointListRect[1] - GameConfig.lineHeight - 4;
        TextRenderer.setColor(13408512);
        TextRenderer.drawText(label, labelX, labelY, 0);
        TextRenderer.setColor(color);
        TextRenderer.drawText(owner, labelX + TextRenderer.measure(label) + 5, labelY, 0);
        String mine = LocalizedText.text(2942, "di_我的文官", null);
        TaskRegistry.getState(OfficerText.TYPE_1);
        int maxOfficers = TaskRegistry.getReward();
        int refreshCount = TaskRegistry.getCount();
        String countText = refreshCount + "/" + maxOfficers;
        int infoX = appointListRect[0] + appointListRect[2] - TextRenderer.measure(mine + countText) - 5;
        TextRenderer.setColor(13408512);
        TextRenderer.drawText(mine, infoX, labelY, 0);
        TextRenderer.setColor(color);
        TextRenderer.drawText(countText, infoX + TextRenderer.measure(mine) + 5, labelY, 0);
        int targetCount = TaskRegistry.getDuration(currentType);
        // getDuration is treated as a start time in seconds, and the countdown shows only while 0
        // < elapsed < cooldownSeconds. With cooldownSeconds 7200 and an elapsed time of 1800, 5400
        // seconds remain.
        if (targetCount > 0) {
            long elapsed = Clock.now() / 1000L - targetCount;
            if (elapsed > 0L && OfficerText.cooldownSeconds > elapsed) {
                long remaining = OfficerText.cooldownSeconds - elapsed;
                String afterText = LocalizedText.text(2961, "di_后可任命", null);
                int iconH = Painter.heightOf(6);
                int iconW = Painter.widthOf(6);
                int timeY = appointListRect[1] + appointListRect[3] + 30;
                int timeX = appointListRect[0] + (appointListRect[2] - iconW * 8 - TextRenderer.measure(afterText)) / 2;
                Painter.drawTime(remaining, 6, timeX, timeY + (GameConfig.lineHeight - iconH) / 2);
                Painter.drawOutlinedText(afterText, timeX + iconW * 8 + 5, timeY - 1, 1125928, 10452794, 0);
            }
        }
        TextRenderer.setColor(color);
        int itemCount = ItemList.getCount(id);
        // An empty list shows a frame 15 px wider than the list area, with the empty text centred
        // 100 px below its top.
        if (itemCount == 0) {
            Painter.drawFrame(5, appointListRect[0], appointListRect[1], appointListRect[2] + 15, appointListRect[3]);
            String emptyText = LocalizedText.text(2943, "di_当前没有文官", null);
            Painter.drawOutlinedText(emptyText, appointListRect[0] + (appointListRect[2] + 15 - TextRenderer.measure(emptyText)) / 2,
                    appointListRect[1] + 100, 13421772, 0, 0);
        } else {
            short[] listRect = ItemList.getArea(id);
            short viewX = listRect[0];
            short viewY = listRect[1];
            short viewW = listRect[2];
            short viewH = listRect[3];
            // When fitItem returns false, rows and the clip are drawn 20 px wider.
            int clipExtra = ItemList.fitItem(id, viewX + viewW, viewY + 5, viewH - 10) ? 0 : 20;
            int actualW = viewW + clipExtra;
            int[] oldClip = TextRenderer.getClip();
            TextRenderer.setClip(viewX, viewY, actualW, viewH);
            int dataCount = itemIds == null ? 0 : itemIds.length;
            // listRect[4] is subtracted from every row's y and from every button's y alike, which
            // keeps each row and its button aligned.
            int baseY = viewY - listRect[4];
            for (int idx = 0; idx < itemCount && idx < dataCount; idx++) {
                long dataId = itemIds[idx];
                int itemY = ItemList.getItemY(id, idx);
                Painter.drawFrame(5, viewX, baseY + itemY, actualW, 60);
                int officerIconType = TaskRegistry.getOrder(dataId);
                int iconId = Painter.iconFor(officerIconType, 0);
                int iconW = IconRenderer.iconWidth(iconId, 0);
                int iconH = IconRenderer.iconHeight(iconId, 0);
                IconRenderer.drawIcon(iconId, viewX + 5,
                        (60 - iconH) / 2 + baseY + itemY, 0);
                String itemName = TaskRegistry.getName(dataId);
                short officerLvl = TaskRegistry.getTier(dataId);
                short[] officerJobReq = TaskRegistry.getRequiredA(dataId);
                short loyaltyVal = TaskRegistry.getRank(dataId);
                int skillCount = officerJobReq == null ? 0 : officerJobReq.length;
                int textStartX = viewX + iconW + 15;
                int nameMaxY = baseY + itemY + (60 - lineW * 2 - 3) / 2;
                TextRenderer.drawText(itemName, textStartX, nameMaxY, 0);
                int secondRowY = nameMaxY + GameConfig.lineHeight + 3;
                String levelText = (int) officerLvl + LocalizedText.text(1586, "di_级", null);
                String jobLabel = LocalizedText.text(1220, "di_职业", null);
                String loyalLabel = LocalizedText.text(2965, "di_六部忠诚", null);
                TextRenderer.drawText(levelText, textStartX, secondRowY, 0);
                int columnX = textStartX + 70;
                TextRenderer.setColor(13408512);
                TextRenderer.drawText(jobLabel, columnX, nameMaxY, 0);
                int drawX = columnX + TextRenderer.measure(jobLabel) + 5;
                for (int k = 0; k < skillCount; k++) {
                    if (k > 0) {
                        TextRenderer.setColor(color);
                        TextRenderer.drawText("|", drawX, nameMaxY, 0);
                        drawX += TextRenderer.measure("|");
                    }
                    String skillText = OfficerText.getAttrName(officerJobReq[k]);
                    TextRenderer.setColor(OfficerText.getIconColor(officerJobReq[k]));
                    TextRenderer.drawText(skillText, drawX, nameMaxY, 0);
                    drawX += TextRenderer.measure(skillText);
                }
                int loyalY = nameMaxY + GameConfig.lineHeight + 3;
                TextRenderer.setColor(13408512);
                TextRenderer.drawText(loyalLabel, columnX, loyalY, 0);
                TextRenderer.setColor(OfficerText.getAttrColor(loyaltyVal));
                TextRenderer.drawText("" + (int) loyaltyVal, columnX + TextRenderer.measure(loyalLabel) + 5, loyalY, 0);
                TextRenderer.setColor(color);
                TextRenderer.drawText(TaskRegistry.getStatusText(dataId),
                        columnX + 95, baseY + itemY + (60 - GameConfig.lineHeight) / 2, 0);
                // Rows of officers who hold another post, are busy, or are flagged in isAppointed
                // are overdrawn with extra frames.
                short assignType = TaskRegistry.getTaskKind(dataId);
                if (assignType > 0 && currentType != assignType) {
                    Painter.drawFrame(5, viewX, baseY + itemY, actualW, 60);
                    Painter.drawFrame(5, viewX, baseY + itemY, actualW, 60);
                }
                if (idx < dataCount) {
                    if (TaskRegistry.getAssigned(itemIds[idx]) > 0 || isAppointed[idx]) {
                        Painter.drawFrame(5, viewX, baseY + itemY, actualW, 60);
                        Painter.drawFrame(5, viewX, baseY + itemY, actualW, 60);
                    }
                }
            }
            int cmdCount = CommandList.getCommandCount(COMMAND_ID);
            int listSurfaceW = Painter.buttonWidth(8);
            // Buttons follow their rows each frame: y is the list top plus the row offset minus
            // listRect[4], plus 13 px in total.
            for (int idx = 0; idx < cmdCount; idx++) {
                int cmdX = GameConfig.panelRect[0] + GameConfig.panelRect[2] - 30 - listSurfaceW;
                int cmdY = appointListRect[1] + ItemList.getItemY(id, idx) - ItemList.getArea(id)[4] + 10 - 2;
                CommandList.moveCommand(COMMAND_ID, "appoint_command" + idx, cmdX, cmdY + 5);
            }
            CommandList.setVisible(COMMAND_ID, true);
            // The earlier clip is restored so later drawing is not cut to the list area.
            TextRenderer.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    /**
     * Shows the yes/no prompt for the officer at pendingIndex. It uses the release prompt when the
     * officer holds currentType, and otherwise the appoint prompt with the cooldown in whole hours
     * (7200 seconds gives 2). A negative kind returns 0 with no dialog, and an out-of-range
     * pendingIndex shows the dialog with an empty message.
     */
    private static int confirmAppoint() {
        short x = (short) ((HitTester.getWidth() - 200) / 2);
        String[] buttons = {1729 + "", 1723 + ""};
        int cmdHeight = IconRenderer.iconWidth(1729, 0) + 40;
        UiButtons.addButton(buttons[0], 0, 1729, 1729, null, cmdHeight);
        UiButtons.addButton(buttons[1], 0, 1723, 1724, null, cmdHeight);
        int count = TaskRegistry.getCount();
        String message = "";
        if (pendingIndex >= 0 && pendingIndex < count) {
            long id = itemIds[pendingIndex];
            String name = TaskRegistry.getName(id);
            short kind = TaskRegistry.getTaskKind(id);
            if (kind > 0) {
                if (kind == currentType) {
                    message = LocalizedText.text(2962, "re_是否解除文官职位提示", new String[][]{
                            {"文官", name},
                            {"职位", OfficerText.getTitle(currentType)}
                    });
                } else {
                    message = LocalizedText.text(2963, "re_是否任命文官职位提示", new String[][]{
                            {"文官", name},
                            {"职位", OfficerText.getTitle(currentType)},
                            {"时间", OfficerText.cooldownSeconds / 3600 + ""}
                    });
                }
            } else {
                if (kind != 0) {
                    return 0;
                }
                message = LocalizedText.text(2963, "re_是否任命文官职位提示", new String[][]{
                        {"文官", name},
                        {"职位", OfficerText.getTitle(currentType)},
                        {"时间", OfficerText.cooldownSeconds / 3600 + ""}
                });
            }
        }
        Painter.showDialog(x, 50, 200, 120, buttons, 0, 0, 0);
        Painter.showPrompt(message, 0);
        return -1;
    }

    /**
     * Lays out the officer page's bottom row: the level button (skillW wide) at the left edge, the
     * appoint button at the right edge, and reward and dismiss spread evenly between them. With a
     * panel width of 440, skillW 100 and 80 px buttons, spacing is (440-100-240)/3 = 33, which
     * puts reward at x0+133 and dismiss at x0+246. Index 4 of each rect holds the button type,
     * also given to Painter.buttonWidth.
     */
    private static void initRects() {
        int iconW = Painter.buttonWidth(40);
        int iconH = Painter.buttonHeight(40);
        int skillW = Painter.buttonWidth(41);
        int skillH = Painter.buttonHeight(41);
        int spacing = (GameConfig.panelRect[2] - skillW - iconW * 3) / 3;
        rewardButtonRect = new short[]{(short) (GameConfig.panelRect[0] + skillW + spacing), (short) GameConfig.rowTop, (short) iconW, (short) iconH, (short) 40};
        dismissButtonRect = new short[]{(short) (spacing * 2 + (GameConfig.panelRect[0] + skillW + iconW)), (short) GameConfig.rowTop, (short) iconW, (short) iconH, (short) 40};
        levelButtonRect = new short[]{GameConfig.panelRect[0], (short) GameConfig.rowTop, (short) skillW, (short) skillH, (short) 41};
        appointButtonRect = new short[]{(short) (GameConfig.panelRect[0] + GameConfig.panelRect[2] - iconW), (short) GameConfig.rowTop, (short) iconW, (short) iconH, (short) 40};
        skillButtonRect = new short[]{(short) (GameConfig.panelRect[0] + 20), (short) (GameConfig.panelRect[1] + 180), (short) Painter.buttonWidth(8), (short) Painter.buttonHeight(8)};
        // The hit boxes are cleared so drawMain recreates them on its next frame with this
        // officer's counts, and any open tooltip is dropped.
        skillRects = null;
        specialRects = null;
        loyaltyRect = null;
        tipText = null;
    }

    /**
     * Input of the officer page. Any touch while a tooltip shows clears it. A poll-0 pass records
     * the first control hit, in the order level, appoint, dismiss, reward, rename, and returns -1;
     * touching a job, special or skill box opens its tooltip at the box centre. The poll-2 pass
     * returns the recorded code. Salary is refused with a message when isFree is 1, and dismissal
     * when onDuty is positive or taskLeft is positive.
     */
    private static int updateMain() {
        int result = 0;
        if (tipText != null && InputState.getTouchIndex() >= 0) {
            tipText = null;
        }
        if (GameConfig.getPanelState() == 0) {
            return 0;
        }
        int state = Painter.pollEvent();
        if (state == 0) {
            chosenAction = 0;
            if (InputState.isHit(1, levelButtonRect[0], levelButtonRect[1],
                    levelButtonRect[2], levelButtonRect[3])) {
                Painter.clickRect(levelButtonRect[0], levelButtonRect[1],
                        levelButtonRect[2], levelButtonRect[3]);
                chosenAction = 1;
                return -1;
            }
            if (InputState.isHit(1, appointButtonRect[0], appointButtonRect[1],
                    appointButtonRect[2], appointButtonRect[3])) {
                Painter.clickRect(appointButtonRect[0], appointButtonRect[1],
                        appointButtonRect[2], appointButtonRect[3]);
                chosenAction = 2;
                return -1;
            }
            if (InputState.isHit(1, dismissButtonRect[0], dismissButtonRect[1],
                    dismissButtonRect[2], dismissButtonRect[3])) {
                Painter.clickRect(dismissButtonRect[0], dismissButtonRect[1],
                        dismissButtonRect[2], dismissButtonRect[3]);
                chosenAction = 4;
                return -1;
            }
            if (InputState.isHit(1, rewardButtonRect[0], rewardButtonRect[1],
                    rewardButtonRect[2], rewardButtonRect[3])) {
                Painter.clickRect(rewardButtonRect[0], rewardButtonRect[1],
                        rewardButtonRect[2], rewardButtonRect[3]);
                chosenAction = 5;
                return -1;
            }
            if (InputState.isHit(1, skillButtonRect[0], skillButtonRect[1],
                    skillButtonRect[2], skillButtonRect[3])) {
                Painter.clickRect(skillButtonRect[0], skillButtonRect[1],
                        skillButtonRect[2], skillButtonRect[3]);
                chosenAction = 6;
                return -1;
            }
            if (skillRects != null) {
                int len = skillRects.length;
                for (int j = 0; j < len; j++) {
                    if (InputState.isHit(1, skillRects[j][0], skillRects[j][1],
                            skillRects[j][2], skillRects[j][3])) {
                        Painter.clearPress();
                        short skillId = 0;
                        // A box beyond the end of officerSkills still consumes the touch but shows
                        // no tooltip.
                        if (j < (officerSkills == null ? 0 : officerSkills.length)) {
                            skillId = officerSkills[j];
                            String name = OfficerText.getAttrName(skillId);
                            String desc = OfficerText.getDesc(skillId);
                            int posX = skillRects[j][0] + skillRects[j][2] / 2;
                            int posY = skillRects[j][1] + skillRects[j][3] / 2;
                            showTooltip(OfficerText.getIconColor(skillId), name, desc, posX, posY);
                        }
                        InputState.consumeInput();
                        return -1;
                    }
                }
            }
            if (specialRects != null) {
                int len = specialRects.length;
                for (int k = 0; k < len; k++) {
                    if (InputState.isHit(1, specialRects[k][0], specialRects[k][1],
                            specialRects[k][2], specialRects[k][3])) {
                        Painter.clearPress();
                        short specialId = officerSpecials[k];
                        String name = OfficerText.getAttrName(specialId);
                        String desc = OfficerText.getDesc(specialId);
                        int posX = specialRects[k][0] + specialRects[k][2] / 2;
                        int posY = specialRects[k][1] + specialRects[k][3] / 2;
                        showTooltip(GameConfig.textColors[2], name, desc, posX, posY);
                        InputState.consumeInput();
                        return -1;
                    }
                }
            }
            if (loyaltyRect != null) {
                if (InputState.isHit(1, loyaltyRect[0], loyaltyRect[1],
                        loyaltyRect[2], loyaltyRect[3])) {
                    Painter.clearPress();
                    // loyaltyRect is the box drawMain draws for officerJob, so its tooltip
                    // describes officerJob.
                    short specialId = officerJob;
                    String name = OfficerText.getAttrName(specialId);
                    String desc = OfficerText.getDesc(specialId);
                    int posX = loyaltyRect[0] + loyaltyRect[2] / 2;
                    int posY = loyaltyRect[1] + loyaltyRect[3] / 2;
                    showTooltip(GameConfig.textColors[2], name, desc, posX, posY);
                    InputState.consumeInput();
                    return -1;
                }
            }
        } else if (state == 2) {
            if (chosenAction == 1) {
                if (isFree == 1) {
                    Painter.showMessage(LocalizedText.text(2949, "di_今日已发放", null), 1);
                } else {
                    return 1;
                }
            } else if (chosenAction == 2) {
                return 2;
            } else if (chosenAction == 4) {
                if (onDuty > 0) {
                    Painter.showMessage(LocalizedText.text(2950, "di_该文官当前非空闲中任命郎中不能解雇", null), 1);
                } else if (taskLeft <= 0) {
                    return 4;
                } else {
                    Painter.showMessage(LocalizedText.text(2951, "di_该文官当前非空闲中执行任务不能解雇", null), 1);
                }
            } else if (chosenAction == 5) {
                return 5;
            } else if (chosenAction == 6) {
                return 6;
            }
        }
        result = -1;
        return result;
    }

    /**
     * Draws the officer page: the bottom buttons, a left column with background, portrait and
     * name, then a right column of rows 35 px apart. The rows show level and experience,
     * officerSkills, officerJob, officerSpecials, salary and loyalty, followed by the tooltip if
     * one is set. Hit boxes for the value boxes are created here on the first frame after
     * initRects, so updateMain cannot hit them before the page has been drawn once.
     */
    private static void drawMain() {
        int lineW = GameConfig.lineHeight;
        GameConfig.setTitleId((short) 12278);
        // isFree 1 adds a small box with icon 12294 just above the level button.
        if (isFree == 1) {
            Painter.drawButton(levelButtonRect[0], levelButtonRect[1],
                    levelButtonRect[4], levelButtonRect[2],
                    12292, chosenAction == 1);
            short totalW = levelButtonRect[2];
            short boxX = levelButtonRect[0];
            int boxY = levelButtonRect[1] - 26 - 1;
            Painter.drawFrame(2, levelButtonRect[0], boxY, totalW, 26);
            int iconX = (totalW - IconRenderer.iconWidth(12294, 0)) / 2 + boxX;
            int iconY = (26 - IconRenderer.iconHeight(12294, 0)) / 2 + boxY;
            IconRenderer.drawIcon(12294, iconX, iconY, 0);
        } else {
            Painter.drawButton(levelButtonRect[0], levelButtonRect[1],
                    levelButtonRect[4], levelButtonRect[2],
                    12292, chosenAction == 1);
        }
        Painter.drawButton(appointButtonRect[0], appointButtonRect[1],
                appointButtonRect[4], appointButtonRect[2],
                2547, chosenAction == 2);
        Painter.drawButton(dismissButtonRect[0], dismissButtonRect[1],
                dismissButtonRect[4], dismissButtonRect[2],
                12293, chosenAction == 4);
        Painter.drawButton(rewardButtonRect[0], rewardButtonRect[1],
                rewardButtonRect[4], rewardButtonRect[2],
                12360, chosenAction == 5);
        int frameX = GameConfig.panelRect[0] + 10;
        int frameY = GameConfig.panelRect[4] + 10;
        int frameR = GameConfig.panelRect[2] - 20;
        int frameBottom = GameConfig.panelRect[5] - 20;
        int imageW = 80;
        int imageH = frameBottom - 10;
        Painter.drawFrame(5, frameX + 3, frameY + 5, imageW, imageH);
        int infoX = frameX + 3 + imageW + 2;
        int infoY = frameY + 5;
        int infoWidth = frameR - 3 - imageW - 2 - 3;
        int infoHeight = frameBottom - 10;
        Painter.drawFrame(5, infoX, infoY, infoWidth, infoHeight);
        int color = GameConfig.textColors[2];
        TextRenderer.setColor(color);
        int bgIconId = 9005;
        int bgW = IconRenderer.iconWidth(bgIconId, 0);
        int bgH = IconRenderer.iconHeight(bgIconId, 0);
        int bgX = frameX + 5 + (imageW - bgW) / 2;
        int bgY = GameConfig.panelRect[4] + 40;
        IconRenderer.drawIcon(bgIconId, bgX, bgY, 0);
        // 绘制头像
        int portraitIconId = Painter.iconFor(officerPortrait, 0);
        int avatarW = IconRenderer.iconWidth(portraitIconId, 0);
        int avatarH = IconRenderer.iconHeight(portraitIconId, 0);
        int avatarX = bgX + (bgW - avatarW) / 2;
        int avatarY = bgY + (bgH - avatarH) / 2;
        IconRenderer.drawIcon(portraitIconId, avatarX, avatarY, 0);
        int nameX = avatarX + (avatarW - TextRenderer.measure(officerName)) / 2;
        TextRenderer.drawText(officerName, nameX, avatarY + 5 + bgH, 0);
        int detailX = GameConfig.panelRect[0] + 120;
        int detailY = GameConfig.panelRect[4] + 40;
        int labelX = detailX + 5;

        String levelLabel = LocalizedText.text(1586, "di_级", null);
        String levelLabel2 = LocalizedText.text(223, "di_等级", null);
        String jobLabel = LocalizedText.text(1220, "di_职业", null);
        String salaryLabel = LocalizedText.text(2891, "di_六部俸禄", null);
        String loyalLabel = LocalizedText.text(2966, "di_六部忠诚度", null);
        String specialLabel = LocalizedText.text(2931, "di_特长", null);
        String skillLabel = LocalizedText.text(2932, "di_技能", null);

        String levelText = officerLevel + levelLabel;
        TextRenderer.setColor(13408512);
        TextRenderer.drawText(levelLabel2, labelX, detailY + 3, 0);
        Painter.drawFrame(frameImage, labelX + 40, detailY, 75, 25);

        Painter.drawButton(skillButtonRect[0], skillButtonRect[1], 8,
                skillButtonRect[2], 2582, chosenAction == 6);
        TextRenderer.setColor(color);
        TextRenderer.drawText(levelText, labelX + 40 + (75 - TextRenderer.measure(levelText)) / 2,
                detailY + (25 - GameConfig.lineHeight) / 2, 0);
        // Experience is read from TaskRegistry each frame, not from the fields loadOfficer copied.
        // The bar fill is a percentage, so 30 of 120 gives 25, and the maxExp check keeps the
        // division from dividing by zero.
        int experience = TaskRegistry.getProgress(officerId);
        int maxExp = TaskRegistry.getMaxProgress(officerId);
        if (maxExp > 0) {
            String expText = experience + "/" + maxExp;
            int barY = labelX + 40 + 75 + 15;
            int barX = detailY + 18;
            TextRenderer.drawText(expText, barY + 140 - TextRenderer.measure(expText),
                    barX - GameConfig.lineHeight, 0);
            Painter.drawBar(barY, barX, 140, experience * 100 / maxExp, 1);
        }
        detailY = detailY + 35;
        int skillCount = officerSkills == null ? 0 : officerSkills.length;
        TextRenderer.setColor(13408512);
        TextRenderer.drawText(jobLabel, labelX, detailY + 3, 0);
        if (skillRects == null) {
            skillRects = new short[skillCount][];
        }
        // Boxes are 75×25 on an 80 px stride, starting 40 px right of the row label.
        for (int j = 0; j < skillCount; j++) {
            String skillName = OfficerText.getAttrName(officerSkills[j]);

            int skillBoxX = labelX + 40 + j * 80;
            if (skillRects[j] == null) {
                skillRects[j] = new short[]{(short) skillBoxX, (short) detailY, (short) 75, (short) 25};
            }
            Painter.drawFrame(frameImage, skillBoxX, detailY, 75, 25);
            TextRenderer.setColor(OfficerText.getIconColor(officerSkills[j]));
            int skillTextX = labelX + 40 + j * 80 + (75 - TextRenderer.measure(skillName)) / 2;
            int skillTextY = detailY + (25 - GameConfig.lineHeight) / 2;
            int skillTextW = TextRenderer.measure(skillName);
            TextRenderer.drawText(skillName, skillTextX, skillTextY, 0);
            TextRenderer.drawLine(skillTextX - 3, skillTextY + lineW, skillTextX + skillTextW, skillTextY + lineW);
        }
        detailY = detailY + 35;
        String specialName = OfficerText.getAttrName(officerJob);

        TextRenderer.setColor(13408512);
        TextRenderer.drawText(specialLabel, labelX, detailY + 3, 0);
        Painter.drawFrame(frameImage, labelX + 40, detailY, 75, 25);
        if (loyaltyRect == null) {
            loyaltyRect = new short[]{(short) (labelX + 40), (short) detailY, (short) 75, (short) 25};
        }
        TextRenderer.setColor(color);

        int specialTextX = labelX + 40 + (75 - TextRenderer.measure(specialName)) / 2;
        int specialTextY = detailY + (25 - GameConfig.lineHeight) / 2;
        int specialTextW = TextRenderer.measure(specialName);
        TextRenderer.drawText(specialName, specialTextX, specialTextY, 0);
        TextRenderer.drawLine(specialTextX - 3, specialTextY + lineW,
                specialTextX + specialTextW, specialTextY + lineW);
        detailY = detailY + 35;
        TextRenderer.setColor(13408512);
        TextRenderer.drawText(skillLabel, labelX, detailY + 3, 0);
        int specialCount = officerSpecials == null ? 0 : officerSpecials.length;
        TextRenderer.setColor(color);
        if (specialRects == null) {
            specialRects = new short[specialCount][];
        }
        for (int k = 0; k < specialCount; k++) {
            String specialLabelText = OfficerText.getAttrName(officerSpecials[k]);
            int specialBoxX = labelX + 40 + k * 80;
            if (specialRects[k] == null) {
                specialRects[k] = new short[]{(short) specialBoxX, (short) detailY, (short) 75, (short) 25};
            }
            Painter.drawFrame(frameImage, specialBoxX, detailY, 75, 25);
            int specialLabelX = labelX + 40 + k * 80 + (75 - TextRenderer.measure(specialLabelText)) / 2;
            int specialLabelY = detailY + (25 - GameConfig.lineHeight) / 2;
            int specialLabelW = TextRenderer.measure(specialLabelText);
            TextRenderer.drawText(specialLabelText, specialLabelX, specialLabelY, 0);
            TextRenderer.drawLine(specialLabelX - 3, specialLabelY + lineW,
                    specialLabelX + specialLabelW, specialLabelY + lineW);
        }
        detailY = detailY + 35;
        String salaryText = officerSalary + LocalizedText.text(2892, "di_俸禄_株", null);
        TextRenderer.setColor(13408512);
        TextRenderer.drawText(salaryLabel, labelX, detailY + 3, 0);
        TextRenderer.setColor(color);
        TextRenderer.drawText(salaryText, labelX + 40 + 5, detailY + (25 - GameConfig.lineHeight) / 2, 0);
        detailY = detailY + 35;
        String loyalText = "" + loyalty;
        TextRenderer.setColor(13408512);
        // The loyalty label is right-aligned to the end of the salary label above it.
        TextRenderer.drawText(loyalLabel,
                labelX + TextRenderer.measure(salaryLabel) - TextRenderer.measure(loyalLabel),
                detailY + 3, 0);
        TextRenderer.setColor(OfficerText.getAttrColor(loyalty));
        TextRenderer.drawText(loyalText, labelX + 40 + 5, detailY + (25 - GameConfig.lineHeight) / 2, 0);
        TextRenderer.setColor(color);
        // 点击后显示的提示框
        if (tipText != null) {
            Painter.drawFrame(30, popupX, popupY, popupWidth, popupHeight);
            int boxW = popupWidth - 4;
            int boxH = lineW + 10;
            int boxX = popupX + 2;
            int boxY = popupY + 2;
            Painter.drawFrame(5, boxX, boxY, boxW, boxH);
            TextRenderer.setColor(tipColor);
            TextRenderer.drawText(tipTitle, boxX + 5, boxY + (boxH - lineW) / 2, 0);
            int tooltipHeight = popupHeight - boxH - 8;
            int tooltipX = boxX + 5;
            int tooltipY = boxY + boxH + 4;
            TextRenderer.setColor(color);

            TextRenderer.drawWrappedAnchored(tipText, tooltipX, tooltipY, tooltipX, tooltipY, boxW - 10, tooltipHeight, 2);
        }
    }
}
