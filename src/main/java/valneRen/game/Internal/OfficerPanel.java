/*
 * Runs the officer office screen as a set of static state machines. update() and drawScreen() are
 * called each frame and switch on screenState between the main view, the recruit candidate list, a
 * candidate detail, the salary payout list and network waits; level-up, appointment and dismissal
 * screens are handed to OfficerAppoint. Input handlers note which control a press hit and act on
 * the following release, returning small integer codes that update() turns into state changes.
 * Officer rows are read from TaskRegistry, while recruit candidates live in parallel arrays filled
 * by loadOfficers() and emptied by clearOfficers(). Server requests go through InternalProtocol,
 * and each waiting state polls that class's response time, result and message fields while a
 * loading popup is shown.
 */
package valneRen.game.Internal;

import scriptAPI.core.HitTester;
import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.ScriptReader;
import scriptAPI.core.TextRenderer;
import valneRen.Clock;
import valneRen.data.ItemCatalog;
import valneRen.data.LocalizedText;
import valneRen.game.GameConfig;
import valneRen.game.Painter;
import valneRen.game.Internal.cache.OfficerText;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.game.Internal.protocol.InternalProtocol;
import valneRen.game.comUI.CommandList;
import valneRen.game.comUI.ItemList;
import valneRen.game.comUI.UiButtons;
import valneRen.gameHD.HdBridge;

public class OfficerPanel {
    /**
     * Outer frame of the recruit view as x, y, width, height, set by initUpgradeRects;
     * drawRecruitView pins its footer line to the bottom of this frame.
     */
    private static short[] frameRect;
    /**
     * In button rectangles with five elements, the fifth repeats the style number given to
     * Painter.buttonWidth/buttonHeight and is passed to Painter.drawButton together with x, y and
     * width.
     */
    private static short[] payButtonRect;
    /**
     * Top bar of the main view that holds the three office buttons, fixed at 110 px high;
     * initOfficerList starts the officer list 112 px below the panel top so the two do not
     * overlap.
     */
    private static short[] barRect;
    private static final String commandNameKey = "officeBase_CommandName";
    /**
     * Level-up ready time in seconds, compared with Clock.now() / 1000 because Clock.now() is
     * divided into seconds everywhere it meets this field; initButtons sets it to 0 when no
     * countdown is running.
     */
    private static int cooldownEnd;
    /**
     * Set from TaskRegistry.needsSwitch for the current office in initButtons; drawButtons then
     * adds icon 10691 next to the appoint button.
     */
    private static boolean appointable;
    /**
     * 0 or 1, chosen in the refresh choice dialog and sent with requestOfficeRefresh; the plain
     * confirm path sends whatever value is stored at that moment.
     */
    private static short refreshMode;
    private static int appointState;
    private static final int ACTION_NONE = 0;
    private static final int ACTION_FIRST = 1;
    private static final int ACTION_SECOND = 2;
    private static final int ACTION_THIRD = 3;
    private static short[] itemListRect;
    private static final String itemListKey = "OFFICER_ITEMLIST";
    private static final String commandListKey = "OFFICER_COMMANDLIST";
    private static short[] backButtonRect;
    private static short[] confirmButtonRect;
    /**
     * Pay-all control pressed in the current gesture: 0 none, 1 close, 2 confirm, -1 right after
     * initPayAllView.
     */
    private static int selectedAction;
    private static int selectedIndex;
    /**
     * Set to 1 when a press hits a row detail button, so the release can report which row's button
     * it was.
     */
    private static int commandResult;
    /**
     * Candidate detail sub-state: 1 shows the detail and takes taps, 2 waits for the officer
     * control reply to the appoint request.
     */
    private static int netState;
    private static final int LIST_FIRST = 1;
    private static final int LIST_SECOND = 2;
    private static short[] levelUpButtonRect;
    private static short[] appointButtonRect;
    /**
     * Current view: 1 main, 2 refresh dialog, 3 level-up, 4 appointment list, 5 recruit
     * candidates, 6 candidate detail, 7 officer detail over the main view, 8 salary payout, 10
     * initial load, 11 OfficerAppoint.openOfficer wait.
     */
    private static int screenState;
    private static final int LIST_ONE = 1;
    private static final int LIST_TWO = 2;
    private static final int LIST_THREE = 3;
    private static short[] closeRect;
    private static short[] backRect;
    private static short[] listRect;
    /**
     * One entry per salary row, 1 when that row is checked for payment and 0 otherwise; same order
     * as officerIds.
     */
    private static short[] selectedFlags;
    private static short[] selectAllRect;
    /**
     * Salary view control hit by the current press: 1 close, 2 backRect, 4 list movement or row
     * release, 5 select-all.
     */
    private static int clickedAction;
    /**
     * Raw return of ItemList.handleInput for the salary list, reduced by 10000 when it signals a
     * row release.
     */
    private static int currentValue;
    private static int commandFlag;
    private static final String salaryItemListKey = "salaryProvie_ITEMLIST";
    private static final String salaryCommandListKey = "salaryProvie_COMMANDLIST";
    /**
     * Officer ids from TaskRegistry.getSortedIds() in the order the salary rows are drawn,
     * captured once in initSalaryView.
     */
    private static long[] officerIds;
    /**
     * Recruit candidates: this and the following officer arrays are parallel, each indexed by the
     * same candidate position as read by loadOfficers.
     */
    private static long[] loadedOfficerIds;
    private static String[] officerNames;
    private static int[] officerSlots;
    private static short[] officerLevels;
    private static int[] officerAttrs;
    private static short[][] officerSkills;
    private static short[] officerTitles;
    private static short[][] officerSpecials;
    private static short[] officerRecruited;
    /**
     * Tap boxes for the detail's job entries (one per skillIcons entry), built lazily by
     * drawDetail and dropped by resetRects.
     */
    private static short[][] levelUpButtonRects;
    /**
     * Tap boxes for the detail's skill entries, one per specialIcons entry, built lazily like
     * levelUpButtonRects.
     */
    private static short[][] skillButtonRects;
    private static short[] specialButtonRect;
    /**
     * Detail title button hit by the current press: 1 the button at levelUpButtonRect, 2 the one
     * at appointButtonRect, 0 none.
     */
    private static int clickedButton;
    private static long selectedOfficerId;
    private static short selectedLevel;
    private static String selectedName;
    private static int selectedFlag;
    private static short selectedSpecial;
    /**
     * Copied from officerSlots and printed in the detail's salary row with unitSuffix.
     */
    private static int selectedLoyalty;
    private static short pendingLevel;
    private static short[] skillIcons;
    private static short[] specialIcons;
    private static int pendingCount;
    private static short pageIndex;
    private static int scrollOffset;
    private static int pageStart;
    private static int pageEnd;
    /**
     * Tooltip state: tipText null means no tooltip; the others hold its title, colour, size and
     * top-left corner set by showTooltip.
     */
    private static String tipText;
    private static String tipTitle;
    private static int tipColor;
    private static int tipWidth;
    private static int tipHeight;
    private static int tipX;
    private static int tipY;
    /**
     * Salary flow sub-state: 1 the list, 2 waiting for the server, 3 the payment choice dialog.
     */
    private static int subState;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;
    private static final int ROW_PADDING = 4;
    private static final int MODE_FIVE = 5;
    private static final int MODE_SIX = 6;
    private static final int MODE_SEVEN = 7;
    private static final int MODE_EIGHT = 8;
    private static final int MODE_TEN = 10;
    private static final int MODE_ELEVEN = 11;
    private static short[] screenRect;
    private static short[] panelRect;
    private static short[] dismissRect;
    private static short[] hireButtonRect;
    private static short[] recruitButtonRect;
    private static short[] backRect2;
    /**
     * Main view bottom button hit by the current press: 1 hire, 2 back, 3 dismiss, 4 recruit, 0
     * none, -1 after back or hire fired.
     */
    private static int tabIndex;
    /**
     * 1 while a press on a bar button is pending release; initLayout sets -1.
     */
    private static int listMode;
    private static short[] listRectA;
    private static short[] slotRectA;
    private static short[] slotRectB;
    private static short[] slotRectC;
    /**
     * Recruit view control hit by the current press: 1 to 3 the candidate slots, 5 back, 6 the pay
     * button.
     */
    private static int listChoice;
    /**
     * Frame style used for value boxes in the detail and recruit views; it starts at 11 and
     * drawMainView sets it to 7.
     */
    private static int textColor = 11;
    /**
     * Unit text 2892 appended to salary numbers; empty until initLayout loads it.
     */
    private static String unitSuffix = "";
    /**
     * Refresh dialog phase: 2 the priced choice dialog, 0 the plain yes/no confirm, 1 waiting for
     * the refresh reply.
     */
    private static int refreshPhase = 0;
    /**
     * Select-all box state in the salary view, flipped on press and applied to every row on
     * release.
     */
    private static boolean allSelected = false;

    /**
     * Places the two title-bar buttons of the candidate detail, one 10 px from the panel's left
     * edge and one at the panel's right edge less Painter.buttonWidth(17), and drops the tap boxes
     * for jobs, skills and specialty so the next drawDetail rebuilds them for the new candidate's
     * counts.
     */
    private static void resetRects() {
        int buttonWidth = Painter.buttonWidth(40);
        int buttonHeight = Painter.buttonHeight(40);
        levelUpButtonRect = new short[]{(short) (GameConfig.panelBounds[0] + GameConfig.panelBounds[2] - Painter.buttonWidth(17)),
                (short) GameConfig.titleButtonY, (short) buttonWidth, (short) buttonHeight, (short) 40};
        appointButtonRect = new short[]{(short) (GameConfig.panelBounds[0] + 10), (short) GameConfig.titleButtonY,
                (short) buttonWidth, (short) buttonHeight, (short) 40};
        levelUpButtonRects = null;
        skillButtonRects = null;
        specialButtonRect = null;
    }

    /**
     * Hit-tests the candidate detail. On press it records a title button hit, or opens a tooltip
     * for a tapped job, skill or specialty box and consumes the input; on release it returns 1 or
     * 2 for the recorded title button. Returns 0 when GameConfig.dialogState() is 0 and -1
     * otherwise. The box rectangles come from drawDetail, so boxes are tappable only after one
     * draw.
     */
    private static int handleDetailClick() {
        // When InputState.currentKey() is non-negative the open tooltip is cleared first, so one
        // tap can close the old tip and open another.
        if (tipText != null && InputState.currentKey() >= 0) {
            tipText = null;
        }
        int ret;
        if (GameConfig.dialogState() == 0) {
            ret = 0;
        } else {
            int phase = Painter.touchPhase();
            if (phase == 0) {
                // Reset on each press so a release only acts on a button hit by that same press.
                clickedButton = 0;
                if (InputState.isTouched(1, levelUpButtonRect[0], levelUpButtonRect[1], levelUpButtonRect[2], levelUpButtonRect[3])) {
                    Painter.pressButton(levelUpButtonRect[0], levelUpButtonRect[1], levelUpButtonRect[2], levelUpButtonRect[3]);
                    clickedButton = 1;
                    return -1;
                }
                if (InputState.isTouched(1, appointButtonRect[0], appointButtonRect[1], appointButtonRect[2], appointButtonRect[3])) {
                    Painter.pressButton(appointButtonRect[0], appointButtonRect[1], appointButtonRect[2], appointButtonRect[3]);
                    clickedButton = 2;
                    return -1;
                }
                // Each box here belongs to skillIcons[index]; the length guard avoids reading past
                // skillIcons if it holds fewer entries than boxes.
                if (levelUpButtonRects != null) {
                    int length = levelUpButtonRects.length;
                    for (int index = 0; index < length; index++) {
                        if (InputState.isTouched(1, levelUpButtonRects[index][0], levelUpButtonRects[index][1],
                                levelUpButtonRects[index][2], levelUpButtonRects[index][3])) {
                            Painter.playClick();
                            if (index < (skillIcons == null ? 0 : skillIcons.length)) {
                                short id = skillIcons[index];
                                String title = OfficerText.name(id);
                                String content = OfficerText.description(id);
                                showTooltip(OfficerText.color(id), title, content,
                                        levelUpButtonRects[index][0] + levelUpButtonRects[index][2] / 2,
                                        levelUpButtonRects[index][1] + levelUpButtonRects[index][3] / 2);
                            }
                            InputState.consume();
                            return -1;
                        }
                    }
                }
                // Boxes were sized from specialIcons in drawDetail, so skillButtonRects[index]
                // pairs with specialIcons[index].
                if (skillButtonRects != null) {
                    int length = skillButtonRects.length;
                    for (int index = 0; index < length; index++) {
                        if (InputState.isTouched(1, skillButtonRects[index][0], skillButtonRects[index][1],
                                skillButtonRects[index][2], skillButtonRects[index][3])) {
                            Painter.playClick();
                            short id = specialIcons[index];
                            String title = OfficerText.name(id);
                            String description = OfficerText.description(id);
                            // The skill tooltip body is localized text 2947 followed by the
                            // description; the specialty tooltip uses 2948 the same way, while job
                            // tooltips show the bare description in the job's own colour.
                            String content = LocalizedText.get(2947, "di_\u6280\u80fd\u63cf\u8ff0", (String[][]) null) + description;
                            showTooltip(GameConfig.textColors[2], title, content,
                                    skillButtonRects[index][0] + skillButtonRects[index][2] / 2,
                                    skillButtonRects[index][1] + skillButtonRects[index][3] / 2);
                            InputState.consume();
                            return -1;
                        }
                    }
                }
                // The specialty has one box, built on first draw and anchoring its tooltip at the
                // box centre.
                if (specialButtonRect != null && InputState.isTouched(1, specialButtonRect[0], specialButtonRect[1],
                        specialButtonRect[2], specialButtonRect[3])) {
                    Painter.playClick();
                    short id = selectedSpecial;
                    String title = OfficerText.name(id);
                    String description = OfficerText.description(id);
                    String content = LocalizedText.get(2948, "di_\u7279\u957f\u63cf\u8ff0", (String[][]) null) + description;
                    showTooltip(GameConfig.textColors[2], title, content,
                            specialButtonRect[0] + specialButtonRect[2] / 2,
                            specialButtonRect[1] + specialButtonRect[3] / 2);
                    InputState.consume();
                    return -1;
                }
            } else if (phase == 2) {
                if (clickedButton == 1) {
                    return 1;
                }
                if (clickedButton == 2) {
                    return 2;
                }
            }
            // Any other press or release, including one that hit nothing, keeps the detail open.
            ret = -1;
        }
        return ret;
    }

    /**
     * Paints the candidate detail from the selected* fields and skillIcons/specialIcons, and as a
     * side effect creates the tap rectangles handleDetailClick tests. Rows are 35 px apart with
     * 75x25 boxes placed 80 px apart after a 40 px label; for example the third job box starts at
     * labelX + 40 + 2 * 80 = labelX + 200.
     */
    private static void drawDetail() {
        int fontHeight = GameConfig.fontHeight;
        GameConfig.drawDialog((short) 12278);
        // Title buttons draw pressed while clickedButton matches, that is between press and
        // release.
        Painter.drawButton(levelUpButtonRect[0], levelUpButtonRect[1], levelUpButtonRect[4], levelUpButtonRect[2], 2547, clickedButton == 1);
        Painter.drawButton(appointButtonRect[0], appointButtonRect[1], appointButtonRect[4], appointButtonRect[2], 2589, clickedButton == 2);
        int left = GameConfig.panelBounds[0] + 10;
        int top = GameConfig.panelBounds[4] + 10;
        int width = GameConfig.panelBounds[2] - 20;
        int height = GameConfig.panelBounds[5] - 20;
        // The left column, 80 px wide, holds the head icon and name; the right frame takes what
        // remains after 3 px margins and a 2 px gap.
        Painter.drawFrame(5, left + 3, top + 5, 80, height - 10);
        Painter.drawFrame(5, left + 3 + 80 + 2, top + 5, width - 3 - 80 - 2 - 3, height - 10);
        int color = GameConfig.textColors[2];
        TextRenderer.setColor(color);
        short headIcon = Painter.headIcon(selectedFlag, 0);
        int headWidth = IconRenderer.width(headIcon, 0);
        int headHeight = IconRenderer.height(headIcon, 0);
        // Centres the head icon in the 80 px column: a 64 px wide icon gives headX = left + 5 + 8.
        int headX = left + 5 + (80 - headWidth) / 2;
        int headY = GameConfig.panelBounds[4] + 40;
        IconRenderer.draw(headIcon, headX, headY, 0);
        int nameX = headX + (headWidth - TextRenderer.stringWidth(selectedName)) / 2;
        TextRenderer.drawString(selectedName, nameX, headY + 8 + headHeight, 0);
        int infoX = GameConfig.panelBounds[0] + 120;
        int rowY = GameConfig.panelBounds[4] + 40;
        int labelX = infoX + 5;
        String levelUnit = LocalizedText.get(1586, "di_\u7ea7", (String[][]) null);
        String levelLabel = LocalizedText.get(223, "di_\u7b49\u7ea7", (String[][]) null);
        String jobLabel = LocalizedText.get(1220, "di_\u804c\u4e1a", (String[][]) null);
        String salaryLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
        String levelText = (int) selectedLevel + levelUnit;
        TextRenderer.setColor(13408512);
        // (25 - fontHeight) / 2 centres one text line in a 25 px box; with fontHeight 15 the text
        // starts 5 px below the box top.
        TextRenderer.drawString(levelLabel, labelX, (25 - fontHeight) / 2 + rowY, 0);
        Painter.drawFrame(textColor, labelX + 40, rowY, 75, 25);
        TextRenderer.setColor(color);
        TextRenderer.drawString(levelText, labelX + 40 + (75 - TextRenderer.stringWidth(levelText)) / 2, (25 - fontHeight) / 2 + rowY, 0);
        int jobY = rowY + 35;
        int jobCount;
        if (skillIcons == null) {
            jobCount = 0;
        } else {
            jobCount = skillIcons.length;
        }
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(jobLabel, labelX, (25 - fontHeight) / 2 + jobY, 0);
        // Built once per selection because resetRects nulls it; later frames reuse the same boxes
        // and only fill empty slots.
        if (levelUpButtonRects == null) {
            levelUpButtonRects = new short[jobCount][];
        }
        for (int index = 0; index < jobCount; index++) {
            String jobName = OfficerText.name(skillIcons[index]);
            int boxX = labelX + 40 + index * 80;
            if (levelUpButtonRects[index] == null) {
                levelUpButtonRects[index] = new short[]{(short) boxX, (short) jobY, (short) 75, (short) 25};
            }
            Painter.drawFrame(textColor, boxX, jobY, 75, 25);
            TextRenderer.setColor(OfficerText.color(skillIcons[index]));
            int textX = labelX + 40 + index * 80 + (75 - TextRenderer.stringWidth(jobName)) / 2;
            int textY = (25 - fontHeight) / 2 + jobY;
            TextRenderer.drawString(jobName, textX, textY, 0);
            // underline marks the entry as tappable for its description
            TextRenderer.drawLine(textX, textY + fontHeight, TextRenderer.stringWidth(jobName) + textX, textY + fontHeight);
        }
        // Specialty row, 35 px below the jobs, with a single box whose rectangle is kept in
        // specialButtonRect.
        int specialY = jobY + 35;
        String specialName = OfficerText.name(selectedSpecial);
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(LocalizedText.get(2931, "di_\u7279\u957f", (String[][]) null), labelX, (25 - fontHeight) / 2 + specialY, 0);
        Painter.drawFrame(textColor, labelX + 40, specialY, 75, 25);
        if (specialButtonRect == null) {
            specialButtonRect = new short[]{(short) (labelX + 40), (short) specialY, (short) 75, (short) 25};
        }
        TextRenderer.setColor(color);
        int specialX = labelX + 40 + (75 - TextRenderer.stringWidth(specialName)) / 2;
        int specialTextY = (25 - fontHeight) / 2 + specialY;
        TextRenderer.drawString(specialName, specialX, specialTextY, 0);
        TextRenderer.drawLine(specialX, specialTextY + fontHeight, TextRenderer.stringWidth(specialName) + specialX, specialTextY + fontHeight);
        // Skills row, 35 px below the specialty; names use the common text colour rather than
        // per-entry colours.
        int skillY = specialY + 35;
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(LocalizedText.get(2932, "di_\u6280\u80fd", (String[][]) null), labelX, (25 - fontHeight) / 2 + skillY, 0);
        int skillCount;
        if (specialIcons == null) {
            skillCount = 0;
        } else {
            skillCount = specialIcons.length;
        }
        TextRenderer.setColor(color);
        // Sized from specialIcons so handleDetailClick can index specialIcons with the same
        // position.
        if (skillButtonRects == null) {
            skillButtonRects = new short[skillCount][];
        }
        for (int index = 0; index < skillCount; index++) {
            String skillName = OfficerText.name(specialIcons[index]);
            int boxX = labelX + 40 + index * 80;
            if (skillButtonRects[index] == null) {
                skillButtonRects[index] = new short[]{(short) boxX, (short) skillY, (short) 75, (short) 25};
            }
            Painter.drawFrame(textColor, boxX, skillY, 75, 25);
            int textX = labelX + 40 + index * 80 + (75 - TextRenderer.stringWidth(skillName)) / 2;
            int textY = (25 - fontHeight) / 2 + skillY;
            TextRenderer.drawString(skillName, textX, textY, 0);
            TextRenderer.drawLine(textX, textY + fontHeight, TextRenderer.stringWidth(skillName) + textX, textY + fontHeight);
        }
        // Salary row shows selectedLoyalty plus unitSuffix without a box.
        int salaryY = skillY + 35;
        String salaryText = selectedLoyalty + unitSuffix;
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(salaryLabel, labelX, (25 - fontHeight) / 2 + salaryY, 0);
        TextRenderer.setColor(color);
        TextRenderer.drawString(salaryText, labelX + 40, salaryY + (25 - fontHeight) / 2, 0);
        // The tooltip is drawn last so it covers the rows beneath it; its title bar is fontHeight
        // + 10 high and the wrapped body takes the rest of tipHeight less 8 px.
        if (tipText != null) {
            Painter.drawFrame(30, tipX, tipY, tipWidth, tipHeight);
            int titleWidth = tipWidth - 4;
            int titleHeight = fontHeight + 10;
            int titleX = tipX + 2;
            int titleY = tipY + 2;
            Painter.drawFrame(5, titleX, titleY, titleWidth, titleHeight);
            TextRenderer.setColor(tipColor);
            TextRenderer.drawString(tipTitle, titleX + 5, (titleHeight - fontHeight) / 2 + titleY, 0);
            int textHeight = tipHeight - titleHeight - 8;
            int textX = titleX + 5;
            int textY = titleY + titleHeight + 4;
            TextRenderer.setColor(color);
            TextRenderer.drawWrapped(tipText, textX, textY, textX, textY, titleWidth - 10, textHeight, 2);
        }
    }

    /**
     * Runs the candidate detail by netState. In state 1 a release code of 2 sends
     * requestOfficerControl with operation 0 and the candidate's id and moves to state 2; other
     * codes pass through, so 1 reaches update() as a return to the recruit view. In state 2 a
     * non-negative reply result returns 2 after a toast, and a negative result or a loading popup
     * result of 0 goes back to state 1.
     */
    private static int updateDetailFlow() {
        int ret;
        if (netState == 1) {
            ret = handleDetailClick();
            if (ret == 2) {
                netState = 2;
                Painter.showLoading(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
                Painter.setLoadingCancelable(false);
                Painter.setLoadingModal(false);
                InternalProtocol.requestOfficerControl((short) 0, selectedOfficerId, null, (byte) 0);
                // -1 instead of 2, so update() does not treat the pending request as a finished
                // appointment.
                ret = -1;
            }
        } else {
            if (netState == 2) {
                // A popup result of 0 while waiting returns to the detail without reading any
                // reply.
                if (Painter.popupResult() == 0) {
                    netState = 1;
                } else if (InternalProtocol.officerControlResponseTime > 0L) {
                    if (InternalProtocol.officerControlResult >= 0) {
                        Painter.showToast(InternalProtocol.officerControlMessage, 1);
                        return 2;
                    }
                    Painter.showToast(InternalProtocol.officerControlMessage, 1);
                    netState = 1;
                }
            }
            ret = -1;
        }
        return ret;
    }

    /**
     * Draws the detail in netState 1 and only the loading popup in netState 2.
     */
    private static void drawDetailFlow() {
        if (netState == 1) {
            drawDetail();
        } else if (netState == 2) {
            Painter.drawPopup();
        }
    }

    /**
     * Builds the salary payout view: close button at the title bar's right, backRect at its left,
     * a list inset 10 px that leaves 55 px below for the total line and select-all box, one 60 px
     * row per TaskRegistry officer, and one check area per row in salaryProvie_COMMANDLIST.
     * Selections and the select-all box are cleared, so calling it again after a payout starts
     * fresh.
     */
    private static void initSalaryView() {
        int closeWidth = Painter.buttonWidth(40);
        int closeHeight = Painter.buttonHeight(40);
        int backWidth = Painter.buttonWidth(41);
        int backHeight = Painter.buttonHeight(41);
        closeRect = new short[]{(short) (GameConfig.panelBounds[0] + GameConfig.panelBounds[2] - Painter.buttonWidth(17)),
                (short) GameConfig.titleButtonY, (short) closeWidth, (short) closeHeight, (short) 40};
        backRect = new short[]{GameConfig.panelBounds[0], (short) GameConfig.titleButtonY, (short) backWidth, (short) backHeight, (short) 41};
        short panelX = GameConfig.panelBounds[0];
        short panelY = GameConfig.panelBounds[4];
        short panelWidth = GameConfig.panelBounds[2];
        short panelHeight = GameConfig.panelBounds[5];
        int left = panelX + 10;
        int top = panelY + 10;
        int width = panelWidth - 30;
        int height = panelHeight - 55;
        listRect = new short[]{(short) left, (short) top, (short) width, (short) height};
        clickedAction = 0;
        int count = TaskRegistry.getCount();
        // officerIds fixes row order: row i, selectedFlags[i] and check area "salaryProvie_check"
        // + i all refer to officerIds[i].
        officerIds = TaskRegistry.getSortedIds();
        ItemList.reset("salaryProvie_ITEMLIST");
        // Rows are added only when ItemList.init returns 0.
        if (ItemList.init("salaryProvie_ITEMLIST", listRect) == 0) {
            for (int index = 0; index < count; index++) {
                ItemList.addRow("salaryProvie_ITEMLIST", 60);
            }
        }
        // Each check area takes the size of icon 8552, the same icon drawn as the tick.
        int checkWidth = IconRenderer.width(8552, 0);
        int checkHeight = IconRenderer.height(8552, 0);
        CommandList.create("salaryProvie_COMMANDLIST", true);
        selectedFlags = new short[count];
        for (int index = 0; index < count; index++) {
            UiButtons.createArea("salaryProvie_check" + index, checkWidth, checkHeight);
            selectedFlags[index] = 0;
        }
        // Positions are added only when the command list is empty, so an existing list keeps its
        // entries; drawSalaryView moves each entry to its scrolled row every frame anyway.
        if (CommandList.itemCount("salaryProvie_COMMANDLIST") == 0) {
            int rowTop = GameConfig.panelBounds[4] + 10;
            // Check boxes sit 60 px in from the panel's right edge, 5 px below each row's top plus
            // 10 px inset.
            int checkX = GameConfig.panelBounds[0] + GameConfig.panelBounds[2] - 10 - 50;
            for (int index = 0; index < count; index++) {
                CommandList.add("salaryProvie_COMMANDLIST", "salaryProvie_check" + index, checkX,
                        ItemList.rowOffset("salaryProvie_ITEMLIST", index) + rowTop + 5);
            }
        }
        int allX = left + width - 40;
        int allY = top + height + 10;
        // The select-all box sits under the list, 40 px in from its right end and 10 px below its
        // bottom.
        selectAllRect = new short[]{(short) allX, (short) allY, (short) checkWidth, (short) checkHeight};
        allSelected = false;
    }

    /**
     * Takes a press into clickedAction or commandFlag, then on release returns 0 for close, 1 for
     * backRect and 3 for select-all, or toggles one check box in place after a press on it.
     * Returns 0 when GameConfig.dialogState() is 0 and -1 whenever there is nothing to report.
     */
    private static int handleSalaryInput() {
        int ret = 0;
        if (GameConfig.dialogState() != 0) {
            int phase = Painter.touchPhase();
            boolean listReleased;
            if (phase == 0) {
                clickedAction = 0;
                if (InputState.isTouched(1, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
                    Painter.pressButton(closeRect[0], closeRect[1], closeRect[2], closeRect[3]);
                    clickedAction = 1;
                    return -1;
                }
                if (InputState.isTouched(1, backRect[0], backRect[1], backRect[2], backRect[3])) {
                    Painter.pressButton(backRect[0], backRect[1], backRect[2], backRect[3]);
                    clickedAction = 2;
                    return -1;
                }
                if (InputState.isTouched(1, selectAllRect[0], selectAllRect[1], selectAllRect[2], selectAllRect[3])) {
                    Painter.pressButton(selectAllRect[0], selectAllRect[1], selectAllRect[2], selectAllRect[3]);
                    // The toggle happens on press; the release only reports 3 so updateSalaryFlow
                    // can write the new value into every row.
                    allSelected = !allSelected;
                    clickedAction = 5;
                    return -1;
                }
                // Passes 2 to the list here; 3 is passed only when clickedAction is 3.
                currentValue = ItemList.handleInput("salaryProvie_ITEMLIST", clickedAction == 3 ? 3 : 2);
                if (ItemList.rowCount("salaryProvie_ITEMLIST") > 0) {
                    // values of 10000 and above mean a row was released
                    if (currentValue >= 10000) {
                        currentValue -= 10000;
                        clickedAction = 4;
                        listReleased = true;
                    } else {
                        // Values at or below -100 also mark list movement, which stops the coming
                        // release from toggling a check box.
                        if (currentValue <= -100) {
                            clickedAction = 4;
                        }
                        listReleased = false;
                    }
                } else {
                    listReleased = false;
                }
                commandFlag = 0;
                // A press whose command name ends in "1" hit a check area and is kept for the
                // release; one ending in "2" is consumed.
                String command = CommandList.handleInput("salaryProvie_COMMANDLIST", commandFlag == 1 ? 3 : 2);
                if (command.endsWith("1")) {
                    commandFlag = 1;
                    return -1;
                }
                if (command.endsWith("2")) {
                    InputState.consume();
                }
            } else {
                listReleased = false;
            }
            // A row released during the press phase also enters this branch; clickedAction 4 then
            // lets it fall through to -1.
            if (phase == 2 || listReleased) {
                if (clickedAction == 1) {
                    return ret;
                }
                if (clickedAction == 2) {
                    return 1;
                }
                if (clickedAction == 3) {
                    return 2;
                }
                // Select-all was already toggled on press; code 3 asks updateSalaryFlow to rewrite
                // every flag from allSelected.
                if (clickedAction != 4 && clickedAction == 5) {
                    return 3;
                }
                if (clickedAction != 4 && commandFlag == 1) {
                    byte selected = CommandList.selected("salaryProvie_COMMANDLIST");
                    int flagCount;
                    if (selectedFlags == null) {
                        flagCount = 0;
                    } else {
                        flagCount = selectedFlags.length;
                    }
                    int checkedBefore = 0;
                    for (int index = 0; index < flagCount; index++) {
                        if (selectedFlags[index] == 1) {
                            checkedBefore++;
                        }
                    }
                    // A row changes only if it is inside both selectedFlags and officerIds and its
                    // getSpecial value is 0; rows with 1 are drawn as paid and show no check box.
                    if (selected < flagCount && selected < (officerIds == null ? 0 : officerIds.length)
                            && TaskRegistry.getSpecial(officerIds[selected]) == 0) {
                        // Unchecking is always allowed; checking is refused with toast 3050,
                        // showing maxLoyalty as needNum, once getRank has reached
                        // OfficerText.maxLoyalty, the same rule the select-all path applies.
                        if (selectedFlags[selected] == 1) {
                            selectedFlags[selected] = 0;
                        } else {
                            int maxLoyalty = OfficerText.maxLoyalty;
                            if (TaskRegistry.getRank(officerIds[selected]) >= maxLoyalty) {
                                Painter.showToast(LocalizedText.get(3050, "re_\u6587\u5b98\u5fe0\u8bda\u5ea6\u5df2\u6ee1\u63d0\u793a",
                                        new String[][]{{"needNum", "" + maxLoyalty}}), 1);
                            } else {
                                selectedFlags[selected] = 1;
                            }
                        }
                    }
                    int checkedCount = 0;
                    for (int index = 0; index < flagCount; index++) {
                        if (selectedFlags[index] == 1) {
                            checkedCount++;
                        }
                    }
                    long[] checkedIds = new long[checkedCount];
                    int idCount = officerIds == null ? 0 : officerIds.length;
                    int next = 0;
                    for (int index = 0; index < flagCount; index++) {
                        if (selectedFlags[index] == 1 && index < idCount) {
                            checkedIds[next] = officerIds[index];
                            next++;
                        }
                    }
                }
            }
            ret = -1;
        }
        return ret;
    }

    /**
     * Paints the payout view: the total salary of the checked rows against
     * TaskRegistry.getLimit(), then the scrolled and clipped officer rows each with its check box,
     * and the select-all box below the list.
     */
    private static void drawSalaryView() {
        GameConfig.drawDialog((short) 12277);
        Painter.drawButton(closeRect[0], closeRect[1], closeRect[4], closeRect[2], 2547, clickedAction == 1);
        Painter.drawButton(backRect[0], backRect[1], backRect[4], backRect[2], 12292, clickedAction == 2);
        short left = listRect[0];
        short top = listRect[1];
        short width = listRect[2];
        short height = listRect[3];
        int color = GameConfig.textColors[2];
        TextRenderer.setColor(color);
        int headerX = left + 65;
        int headerY = top - GameConfig.fontHeight - 5;
        TextRenderer.setColor(13408512);
        String needLabel = LocalizedText.get(2994, "di_\u9700\u8981\u4ff8\u7984", (String[][]) null);
        int idCount = officerIds == null ? 0 : officerIds.length;
        int flagCount;
        if (selectedFlags == null) {
            flagCount = 0;
        } else {
            flagCount = selectedFlags.length;
        }
        int needSalary = 0;
        // Sums what the checked officers would cost, prorated the same way as updateSalaryFlow so
        // this figure matches the confirmation text.
        for (int index = 0; index < flagCount; index++) {
            if (selectedFlags[index] == 1 && index < idCount) {
                int salary = TaskRegistry.getPower(officerIds[index]);
                short loyalty = TaskRegistry.getRank(officerIds[index]);
                int gain = OfficerText.loyaltyPerPay;
                int maxLoyalty = OfficerText.maxLoyalty;
                // only the part of the loyalty gain that still fits is paid for
                if (gain + loyalty > maxLoyalty) {
                    // Example: salary 300, loyalty 95, loyaltyPerPay 10, maxLoyalty 100 leaves
                    // room 5 and a charge of 300 * 5 / 10 = 150; a room of 0 or less keeps the
                    // full salary.
                    int room = maxLoyalty - loyalty;
                    if (room > 0) {
                        salary = salary * room / OfficerText.loyaltyPerPay;
                    }
                }
                needSalary = salary + needSalary;
            }
        }
        String unusedText = needLabel + "3/3";
        int textX = left + 10;
        int textY = top + height + 10;
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(needLabel, textX, textY, 0);
        // Within the limit the total prints as need/limit in the normal colour; above it, the need
        // number alone is drawn in colour 16711680 and "/limit" is placed after its measured
        // width.
        if (TaskRegistry.getLimit() >= needSalary) {
            TextRenderer.setColor(color);
            TextRenderer.drawString(needSalary + "/" + TaskRegistry.getLimit(), textX + TextRenderer.stringWidth(needLabel) + 5, textY, 0);
        } else {
            TextRenderer.setColor(16711680);
            TextRenderer.drawString("" + needSalary, TextRenderer.stringWidth(needLabel) + textX + 5, textY, 0);
            TextRenderer.setColor(color);
            TextRenderer.drawString("/" + TaskRegistry.getLimit(),
                    textX + TextRenderer.stringWidth(needLabel) + TextRenderer.stringWidth("" + needSalary) + 5, textY, 0);
        }
        int rowCount = ItemList.rowCount("salaryProvie_ITEMLIST");
        // With no rows, a centred notice replaces the list and the select-all box is not drawn.
        if (rowCount == 0) {
            Painter.drawOutlinedText(LocalizedText.get(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null),
                    GameConfig.panelBounds[0] + 10, GameConfig.panelBounds[4] + 10, 13421772, 0, 0);
        } else {
            TextRenderer.setColor(color);
            short[] view = ItemList.viewport("salaryProvie_ITEMLIST");
            short viewX = view[0];
            short viewY = view[1];
            short viewWidth = view[2];
            short viewHeight = view[3];
            // When drawScrollBar returns false the rows widen by 20 px into the space kept for the
            // bar.
            int rowWidth = viewWidth + (ItemList.drawScrollBar("salaryProvie_ITEMLIST", viewX + viewWidth, viewY + 5, viewHeight - 10) ? 0 : 20);
            int[] clip = TextRenderer.getClip();
            // The clip is saved first and restored after the rows so the buttons and box below are
            // not cut off.
            TextRenderer.setClip(viewX, viewY, rowWidth, viewHeight);
            int idTotal = officerIds == null ? 0 : officerIds.length;
            // listTop shifts the list top up by the scroll amount in view[4], so each row's y is
            // listTop + its rowOffset.
            int listTop = viewY - view[4];
            // Rows stop at the shorter of the list and officerIds, so a list built before ids
            // changed cannot read past the array.
            for (int row = 0; row < rowCount && row < idTotal; row++) {
                long id = officerIds[row];
                int offset = ItemList.rowOffset("salaryProvie_ITEMLIST", row);
                Painter.drawFrame(5, viewX, listTop + offset, rowWidth, 60);
                short headIcon = Painter.headIcon(TaskRegistry.getOrder(id), 0);
                int headWidth = IconRenderer.width(headIcon, 0);
                IconRenderer.draw(headIcon, viewX + 5, (60 - IconRenderer.height(headIcon, 0)) / 2 + (listTop + offset), 0);
                short level = TaskRegistry.getTier(id);
                String title = TaskRegistry.getName(id) + "(" + (int) level + ")";
                short[] jobs = TaskRegistry.getRequiredA(id);
                int jobCount = jobs == null ? 0 : jobs.length;
                short loyalty = TaskRegistry.getRank(id);
                int nameX = viewX + headWidth + 15;
                int nameY = listTop + offset + 8;
                TextRenderer.drawString(title, nameX, nameY, 0);
                int jobY = GameConfig.fontHeight + nameY + 5;
                TextRenderer.setColor(13408512);
                String jobLabel = LocalizedText.get(1220, "di_\u804c\u4e1a", (String[][]) null);
                TextRenderer.drawString(jobLabel, nameX, jobY, 0);
                TextRenderer.setColor(10040013);
                int jobX = TextRenderer.stringWidth(jobLabel) + nameX + 3;
                for (int index = 0; index < jobCount; index++) {
                    if (index > 0) {
                        TextRenderer.setColor(color);
                        TextRenderer.drawString("|", jobX, jobY, 0);
                        jobX += TextRenderer.stringWidth("|");
                    }
                    String jobName = OfficerText.name(jobs[index]);
                    TextRenderer.setColor(OfficerText.color(jobs[index]));
                    TextRenderer.drawString(jobName, jobX, jobY, 0);
                    jobX += TextRenderer.stringWidth(jobName);
                }
                // Loyalty sits 128 px right of the name on the name line, coloured by
                // OfficerText.loyaltyColor for its value.
                int loyaltyX = nameX + 128;
                String loyaltyLabel = LocalizedText.get(2965, "di_\u516d\u90e8\u5fe0\u8bda", (String[][]) null);
                TextRenderer.setColor(13408512);
                TextRenderer.drawString(loyaltyLabel, loyaltyX, nameY, 0);
                TextRenderer.setColor(OfficerText.loyaltyColor((int) loyalty));
                TextRenderer.drawString("" + (int) loyalty, TextRenderer.stringWidth(loyaltyLabel) + loyaltyX + 3, nameY, 0);
                TextRenderer.setColor(color);
                int salaryY = GameConfig.fontHeight + nameY + 5;
                int salary = TaskRegistry.getPower(id);
                short paid = TaskRegistry.getSpecial(id);
                int salaryX = nameX + 128;
                TextRenderer.setColor(13408512);
                String salaryLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
                String salaryText = salary + unitSuffix;
                TextRenderer.drawString(salaryLabel, salaryX, salaryY, 0);
                // A paid row gets text 2944 at its right end, vertically centred in the 60 px row.
                if (paid == 1) {
                    String paidText = LocalizedText.get(2944, "di_\u5df2\u53d1\u653e", (String[][]) null);
                    TextRenderer.setColor(65407);
                    TextRenderer.drawString(paidText, viewX + rowWidth - 35 - TextRenderer.stringWidth(paidText),
                            offset + listTop + (60 - TextRenderer.fontHeight()) / 2, 0);
                }
                TextRenderer.setColor(color);
                TextRenderer.drawString(salaryText, TextRenderer.stringWidth(salaryLabel) + salaryX + 3, salaryY, 0);
                TextRenderer.setColor(color);
                // Each check area is moved to its row's scrolled y + 13 every frame so CommandList
                // hit-tests follow the scroll; the x from initSalaryView is kept.
                String checkName = "salaryProvie_check" + row;
                int checkY = view[1] + ItemList.rowOffset("salaryProvie_ITEMLIST", row)
                        - ItemList.viewport("salaryProvie_ITEMLIST")[4] + 8;
                int checkX = CommandList.buttonX("salaryProvie_COMMANDLIST", checkName);
                CommandList.moveTo("salaryProvie_COMMANDLIST", checkName, checkX, checkY + 5);
                int checkTop = CommandList.buttonY("salaryProvie_COMMANDLIST", checkName);
                // Paid rows draw no box; otherwise icon 8551 is drawn and icon 8552 over it when
                // the row is checked.
                if (paid != 1) {
                    IconRenderer.draw(8551, checkX, checkTop, 0);
                    if (row < flagCount && selectedFlags[row] == 1) {
                        IconRenderer.draw(8552, checkX, checkTop, 0);
                    }
                }
            }
            TextRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
            // The select-all box is drawn after the clip is restored, with its label right-aligned
            // 5 px to its left.
            if (selectAllRect != null) {
                short allX = selectAllRect[0];
                short allY = selectAllRect[1];
                IconRenderer.draw(8551, allX, allY, 0);
                if (allSelected) {
                    IconRenderer.draw(8552, allX, allY, 0);
                }
                String allLabel = LocalizedText.get(3038, "di_\u5168\u9009", (String[][]) null);
                TextRenderer.drawString(allLabel, allX - TextRenderer.stringWidth(allLabel) - 5,
                        allY + (selectAllRect[3] - TextRenderer.fontHeight()) / 2, 0);
            }
        }
    }

    /**
     * Entry used by update() for screenState 8; starts in subState 1 with a freshly built list.
     */
    private static void openSalaryView() {
        subState = 1;
        initSalaryView();
    }

    /**
     * Runs the payout flow by subState: 1 the list, 3 the payment choice dialog, 2 waiting for the
     * server. Returns 0 only when the list reports close, which update() takes as a return to the
     * main view; every other path returns -1.
     */
    private static int updateSalaryFlow() {
        if (subState == 1) {
            int action = handleSalaryInput();
            if (action == 0) {
                return 0;
            }
            if (action == 1) {
                // Totals cover each checked row: salary prorated as in drawSalaryView, and gold as
                // the sum of each officer's salary / salaryPerGold, so fractions are dropped per
                // officer. With salaryPerGold 100, salaries 150 and 250 give totalSalary 400 but
                // totalGold 1 + 2 = 3.
                int flagCount = selectedFlags == null ? 0 : selectedFlags.length;
                int idCount = officerIds == null ? 0 : officerIds.length;
                int checkedCount = 0;
                String name = "";
                int totalSalary = 0;
                int loyaltyGain = 0;
                int totalGold = 0;
                for (int index = 0; index < flagCount; index++) {
                    if (selectedFlags[index] == 1) {
                        if (index < idCount) {
                            checkedCount++;
                        }
                        // name and loyaltyGain end up describing the last checked officer; they
                        // are used only in the single-officer message.
                        long id = officerIds[index];
                        name = TaskRegistry.getName(id);
                        int salary = TaskRegistry.getPower(id);
                        short loyalty = TaskRegistry.getRank(id);
                        int maxLoyalty = OfficerText.maxLoyalty;
                        loyaltyGain = OfficerText.loyaltyPerPay;
                        if (loyalty + loyaltyGain > maxLoyalty) {
                            loyaltyGain = maxLoyalty - loyalty;
                            if (loyaltyGain > 0) {
                                salary = salary * loyaltyGain / OfficerText.loyaltyPerPay;
                            }
                        }
                        totalSalary += salary;
                        totalGold = salary / OfficerText.salaryPerGold + totalGold;
                    }
                }
                // More than one checked officer uses message 3039 with the totals; exactly one
                // uses 3040, which also names the officer and the loyalty gained. The dialog's
                // three options answer 0, 1 and 2 in subState 3.
                if (checkedCount > 0) {
                    subState = 3;
                    Painter.showChoiceDialog(checkedCount > 1
                                    ? LocalizedText.get(3039, "re_\u53d1\u653e\u4ff8\u7984\u63d0\u793a1",
                                    new String[][]{{"officerSalary", "" + totalSalary}, {"gold", "" + totalGold}})
                                    : LocalizedText.get(3040, "re_\u53d1\u653e\u4ff8\u7984\u63d0\u793a2",
                                    new String[][]{{"officerSalary", "" + totalSalary}, {"gold", "" + totalSalary / OfficerText.salaryPerGold},
                                            {"officerName", "" + name}, {"addLoyal", "" + loyaltyGain}}),
                            new String[]{12426 + "", 12401 + "", 2547 + ""}, new short[]{12426, 12401, 2547},
                            new String[]{"", "", ""}, 4);
                } else {
                    // With nothing checked, message 3041 is shown and the flow stays in the list.
                    Painter.showMessage(LocalizedText.get(3041, "di_\u9009\u62e9\u6587\u5b98\u63d0\u793a", (String[][]) null));
                }
            } else if (action == 3) {
                // Select-all writes allSelected into every flag, then clears rows already paid
                // (getSpecial 1) and rows whose loyalty has reached maxLoyalty.
                int flagCount = selectedFlags == null ? 0 : selectedFlags.length;
                for (int index = 0; index < flagCount; index++) {
                    selectedFlags[index] = (short) (allSelected ? 1 : 0);
                    if (TaskRegistry.getSpecial(officerIds[index]) == 1) {
                        selectedFlags[index] = 0;
                    }
                    int maxLoyalty = OfficerText.maxLoyalty;
                    if (TaskRegistry.getRank(officerIds[index]) >= maxLoyalty) {
                        selectedFlags[index] = 0;
                    }
                }
            }
        } else if (subState == 2) {
            // While waiting, a popup result of 0 returns to the list without reading any reply.
            if (Painter.popupResult() == 0) {
                subState = 1;
            } else if (InternalProtocol.officerControlResponseTime > 0L) {
                if (InternalProtocol.officerControlResult >= 0) {
                    Painter.showToast(InternalProtocol.officerControlMessage, 1);
                    // A successful payout rebuilds the view, rereading rows from TaskRegistry and
                    // clearing all checks; a failed one keeps the current checks.
                    initSalaryView();
                } else {
                    Painter.showToast(InternalProtocol.officerControlMessage, 1);
                }
                subState = 1;
            }
        } else if (subState == 3) {
            // Options 0 and 1 both pay, with the chosen index sent as the request's byte argument;
            // option 2 goes back to the list; any other value, such as no answer yet, keeps the
            // dialog.
            int result = Painter.popupResult();
            if (result != 0 && result != 1) {
                if (result == 2) {
                    subState = 1;
                }
            } else {
                subState = 2;
                Painter.showLoading(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
                Painter.setLoadingCancelable(false);
                Painter.setLoadingModal(false);
                int flagCount;
                if (selectedFlags == null) {
                    flagCount = 0;
                } else {
                    flagCount = selectedFlags.length;
                }
                int idCount;
                if (officerIds == null) {
                    idCount = 0;
                } else {
                    idCount = officerIds.length;
                }
                int checkedCount = 0;
                for (int index = 0; index < flagCount; index++) {
                    if (selectedFlags[index] == 1 && index < idCount) {
                        checkedCount++;
                    }
                }
                long[] checkedIds = new long[checkedCount];
                int next = 0;
                for (int index = 0; index < flagCount; index++) {
                    if (selectedFlags[index] == 1) {
                        if (index < idCount) {
                            checkedIds[next] = officerIds[index];
                        }
                        next++;
                    }
                }
                // Sends operation 3 with id -1 and the checked ids; updatePayAllFlow sends the
                // same operation with a null list.
                InternalProtocol.requestOfficerControl((short) 3, -1L, checkedIds, (byte) result);
            }
        }
        return -1;
    }

    /**
     * Draws the list in subState 1 and only the popup while waiting or choosing.
     */
    private static void drawSalaryFlow() {
        if (subState == 1) {
            drawSalaryView();
        } else if (subState == 2) {
            Painter.drawPopup();
        } else if (subState == 3) {
            Painter.drawPopup();
        }
    }

    /**
     * Handles the per-row detail buttons and list scrolling on the main view during a press; the
     * row code itself is produced on the following release.
     */
    private static int handleOfficerMenu(int phase) {
        if (phase == 0) {
            commandResult = -1;
            String command = CommandList.handleInput("OFFICER_COMMANDLIST", commandResult == 0 ? 3 : 2);
            if (command.endsWith("2")) {
                InputState.consume();
            } else if (command.endsWith("1")) {
                commandResult = 1;
                return -1;
            }
            // Scroll input goes to the list only when it has rows.
            if (ItemList.rowCount("OFFICER_ITEMLIST") > 0) {
                ItemList.handleInput("OFFICER_ITEMLIST", 2);
            }
        }
        // Yields the detail-button index plus 100, only on release after a press that hit a
        // command. update() subtracts 100 and bounds-checks the result against
        // TaskRegistry.getSortedIds().
        return phase == 2 && commandResult == 1 ? CommandList.selected("OFFICER_COMMANDLIST") + 100 : -1;
    }

    /**
     * Entry point of the panel. loadedOfficerIds is cleared just before the test, so opening takes
     * the else branch: office base info is requested and screenState 10 waits for the reply.
     */
    public static void openOfficerScreen() {
        loadedOfficerIds = null;
        if (loadedOfficerIds != null && !TaskRegistry.isChanged()) {
            screenState = 1;
            initLayout();
        } else {
            showNetLoading(false);
            screenState = 10;
        }
    }

    /**
     * Opens a tooltip anchored at (x, y), the centre of the tapped box. Width is fixed at 300;
     * height is at least 130 and grows to fit the title row plus the text wrapped at 286 px. A
     * null text leaves any current tooltip as it is.
     */
    private static void showTooltip(int color, String title, String text, int x, int y) {
        if (text != null) {
            tipText = text;
            tipTitle = title;
            tipColor = color;
            tipWidth = 300;
            tipHeight = 130;
            int neededHeight = TextRenderer.fontHeight() + 10 + Painter.wrappedHeight(tipText, tipWidth - 14) + 10;
            if (neededHeight > tipHeight) {
                tipHeight = neededHeight;
            }
            int halfWidth = HitTester.screenWidth() / 2;
            int halfHeight = HitTester.screenHeight() / 2;
            // open towards the screen centre
            if (x <= halfWidth) {
                tipX = x;
            } else {
                // Example on an 800 px wide screen: x = 600 is past 400, so tipX = 600 - 300 = 300
                // and the tip extends leftwards from the anchor.
                tipX = x - tipWidth;
            }
            if (y <= halfHeight) {
                tipY = y;
            } else {
                tipY = y - tipHeight;
            }
        }
    }

    /**
     * Marks a loaded candidate as recruited so drawRecruitView covers its slot and update()
     * refuses to open its detail; ids not among the loaded candidates are ignored.
     */
    public static void markRecruited(long officerId) {
        int idx = indexOfOfficer(officerId);
        if (idx >= 0) {
            officerRecruited[idx] = 1;
        }
    }

    /**
     * Fills the parallel candidate arrays from script file fileName, all indexed by candidate
     * position. Per candidate the read order must match the file: long id, short head value,
     * string name, byte level, byte-counted job shorts, byte-counted skill shorts, short
     * specialty, byte recruited flag, short salary value. Counts are signed bytes, so at most 127,
     * and a negative count makes array creation throw NegativeArraySizeException.
     */
    public static void loadOfficers(String fileName) {
        byte cnt = ScriptReader.readByte(fileName);
        loadedOfficerIds = new long[cnt];
        officerNames = new String[cnt];
        officerAttrs = new int[cnt];
        officerTitles = new short[cnt];
        officerLevels = new short[cnt];
        officerSlots = new int[cnt];
        officerSkills = new short[cnt][];
        officerSpecials = new short[cnt][];
        officerRecruited = new short[cnt];
        for (int i = 0; i < cnt; i++) {
            loadedOfficerIds[i] = ScriptReader.readLong(fileName);
            officerAttrs[i] = ScriptReader.readShort(fileName);
            officerNames[i] = ScriptReader.readString(fileName);
            officerLevels[i] = (short) ScriptReader.readByte(fileName);
            byte skillCnt = ScriptReader.readByte(fileName);
            officerSkills[i] = new short[skillCnt];
            for (int s = 0; s < skillCnt; s++) {
                officerSkills[i][s] = ScriptReader.readShort(fileName);
            }
            byte specialCnt = ScriptReader.readByte(fileName);
            officerSpecials[i] = new short[specialCnt];
            for (int s = 0; s < specialCnt; s++) {
                officerSpecials[i][s] = ScriptReader.readShort(fileName);
            }
            officerTitles[i] = ScriptReader.readShort(fileName);
            officerRecruited[i] = (short) ScriptReader.readByte(fileName);
            short slot = ScriptReader.readShort(fileName);
            officerSlots[i] = slot;
        }
    }

    /**
     * Shows the loading popup and sends requestOfficeBaseInfo; handleDetailWait polls the reply in
     * screenState 10.
     */
    private static void showNetLoading(boolean asyncLoad) {
        Painter.showLoading(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
        Painter.setLoadingCancelable(false);
        Painter.setLoadingModal(false);
        InternalProtocol.requestOfficeBaseInfo();
    }

    /**
     * Per-frame update: advances screenState and returns 0 when the panel should close, which
     * happens on the main view's back button or in screenState 10 when the load fails or its popup
     * reports a result; otherwise -1.
     */
    public static int update() {
        if (screenState == 1) {
            int cmd = handleMainInput();
            if (cmd == 0) {
                return 0;
            }
            if (cmd == 2) {
                // Code 2 hands over to OfficerAppoint.openOfficer(22) and waits in screenState 11
                // until checkLoad() reports 0.
                OfficerAppoint.openOfficer(22);
                screenState = 11;
            } else if (cmd == 3) {
                // Code 3 opens the recruit candidate view with fresh slot rectangles; code 5 opens
                // the salary payout view.
                screenState = 5;
                initUpgradeRects();
            } else if (cmd == 5) {
                screenState = 8;
                openSalaryView();
            } else if (cmd == 11) {
                screenState = 3;
                OfficerAppoint.openLevelUp(OfficerText.currentOffice);
            } else if (cmd == 12) {
                screenState = 4;
                OfficerAppoint.openTypeList(OfficerText.currentOffice);
            } else if (cmd != 13) {
                if (cmd == 14) {
                    initButtons();
                } else if (cmd >= 100) {
                    long[] ids = TaskRegistry.getSortedIds();
                    int idCount = 0;
                    if (ids != null) {
                        idCount = ids.length;
                    }
                    cmd -= 100;
                    if (cmd < idCount) {
                        OfficerAppoint.loadOfficer(ids[cmd]);
                        screenState = 7;
                    }
                }
            }
        } else if (screenState == 2) {
            // Refresh dialog: any result of 0 or more returns to the candidate view, and 1
            // (refresh accepted) also rebuilds its rectangles.
            int result = handleNetRefresh();
            if (result >= 0) {
                screenState = 5;
                if (result == 1) {
                    initUpgradeRects();
                }
            }
        } else if (screenState == 3) {
            // updateLevelUp() 0 returns to the main view unchanged, 1 returns and rebuilds the
            // layout; other values keep the level-up screen.
            int result = OfficerAppoint.updateLevelUp();
            if (result == 0) {
                screenState = 1;
            } else if (result == 1) {
                screenState = 1;
                initLayout();
            }
        } else if (screenState == 4) {
            // The appointment list always rebuilds the main layout when it reports 0, since an
            // appointment can change what the bar shows.
            if (OfficerAppoint.updateAppoint() == 0) {
                screenState = 1;
                initLayout();
            }
        } else if (screenState == 5) {
            // Recruit view codes: 0 back, 1 the pay button opens the refresh dialog, 101 to 103
            // pick candidate slot 0 to 2.
            int choice = handleRefreshInput();
            if (choice == 0) {
                screenState = 1;
            } else if (choice == 1) {
                screenState = 2;
                openRefreshDialog();
            } else if (choice >= 100 && (choice == 101 || choice == 102 || choice == 103)) {
                choice -= 101;
                int loadedCount = 0;
                if (loadedOfficerIds != null) {
                    loadedCount = loadedOfficerIds.length;
                }
                // Only a loaded, not yet recruited candidate opens its detail; other slot taps are
                // ignored.
                if (choice >= 0 && choice < loadedCount && officerRecruited[choice] == 0) {
                    screenState = 6;
                    selectOfficer(choice);
                }
            }
        } else if (screenState == 7) {
            // Officer detail: 0 or more returns to the main view, and 1 also rebuilds the officer
            // list.
            int result = OfficerAppoint.updateDismiss();
            if (result >= 0) {
                screenState = 1;
                if (result == 1) {
                    initOfficerList();
                }
            }
        } else if (screenState == 6) {
            // Detail result 1 returns to the candidate list; 2 means the appoint request
            // succeeded, so the main view's officer list is rebuilt.
            int result = updateDetailFlow();
            if (result == 1) {
                screenState = 5;
            } else if (result == 2) {
                screenState = 1;
                initOfficerList();
            }
        } else {
            if (screenState == 10) {
                // Load result 1 builds the main layout and continues with -1; 0 is returned to the
                // caller to close the panel; -1 keeps waiting.
                int result = handleDetailWait();
                if (result == 1) {
                    screenState = 1;
                    initLayout();
                    result = -1;
                }
                return result;
            }
            if (screenState == 11) {
                if (OfficerAppoint.checkLoad() == 0) {
                    screenState = 1;
                }
            } else if (screenState == 8 && updateSalaryFlow() == 0) {
                screenState = 1;
            }
        }
        return -1;
    }

    /**
     * Handles the three bar buttons in officeBase_CommandName: a press hitting one sets listMode
     * to 1, and the release returns 1, 2 or 3 for selected index 0, 1 or 2. During a press it also
     * returns 4 once a running level-up countdown has passed, after clearing the office's ready
     * time in TaskRegistry.
     */
    private static int handleMenuChoice(int phase) {
        if (phase == 0) {
            listMode = 0;
            String command = CommandList.handleInput("officeBase_CommandName", listMode != 1 ? 2 : 3);
            if (command.endsWith("1")) {
                listMode = 1;
                return -1;
            }
            if (command.endsWith("2")) {
                InputState.consume();
            }
            // the level-up countdown has run out
            if (cooldownEnd > 0 && Clock.now() / 1000L - cooldownEnd > 0L) {
                TaskRegistry.clearReadyAt(OfficerText.currentOffice);
                return 4;
            }
        } else if (phase == 2 && listMode == 1) {
            byte selected = CommandList.selected("officeBase_CommandName");
            if (selected == 0) {
                return 1;
            }
            if (selected == 1) {
                return 2;
            }
            if (selected == 2) {
                return 3;
            }
        }
        return -1;
    }

    /**
     * Linear search of the loaded candidates; returns the first matching position, or -1 when none
     * match or nothing is loaded.
     */
    private static int indexOfOfficer(long officerId) {
        int cnt = loadedOfficerIds == null ? 0 : loadedOfficerIds.length;
        for (int i = 0; i < cnt; i++) {
            if (loadedOfficerIds[i] == officerId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws the view for screenState, layering OfficerAppoint's screens over the main view in
     * states 4 and 7; in state 11 it calls OfficerAppoint.close() each frame while the load is
     * awaited.
     */
    public static void drawScreen() {
        if (screenState == 1) {
            drawMainView();
        } else if (screenState == 2) {
            drawRefreshView();
        } else if (screenState == 3) {
            OfficerAppoint.draw();
        } else if (screenState == 4) {
            drawMainView();
            OfficerAppoint.drawAppoint();
        } else if (screenState == 5) {
            drawRecruitView();
        } else if (screenState == 7) {
            drawMainView();
            OfficerAppoint.renderState();
        } else if (screenState == 6) {
            drawDetailFlow();
        } else if (screenState == 10) {
            drawWait();
        } else if (screenState == 11) {
            OfficerAppoint.close();
        } else if (screenState == 8) {
            drawSalaryFlow();
        }
    }

    /**
     * Copies candidate idx into the selected* fields and copies its job and skill arrays into
     * skillIcons and specialIcons for the detail. netState and the detail rectangles are reset
     * even when idx is out of range, which leaves the previous selection's data in place.
     */
    private static void selectOfficer(int idx) {
        int len = loadedOfficerIds == null ? 0 : loadedOfficerIds.length;
        if (idx >= 0 && idx < len) {
            selectedOfficerId = loadedOfficerIds[idx];
            selectedName = officerNames[idx];
            selectedLoyalty = officerSlots[idx];
            selectedFlag = officerAttrs[idx];
            selectedLevel = officerLevels[idx];
            selectedSpecial = officerTitles[idx];
            int skillLen;
            if (officerSkills[idx] == null) {
                skillLen = 0;
            } else {
                skillLen = officerSkills[idx].length;
            }
            skillIcons = new short[skillLen];
            for (int s = 0; s < skillLen; s++) {
                skillIcons[s] = officerSkills[idx][s];
            }
            int specialLen;
            if (officerSpecials[idx] == null) {
                specialLen = 0;
            } else {
                specialLen = officerSpecials[idx].length;
            }
            specialIcons = new short[specialLen];
            for (int s = 0; s < specialLen; s++) {
                specialIcons[s] = officerSpecials[idx][s];
            }
            pageIndex = 0;
            scrollOffset = 0;
        }
        netState = 1;
        resetRects();
    }

    /**
     * Drops every candidate array, so indexOfOfficer and drawRecruitView see no candidates, and
     * clears TaskRegistry as well.
     */
    public static void clearOfficers() {
        loadedOfficerIds = null;
        officerNames = null;
        officerAttrs = null;
        officerTitles = null;
        officerLevels = null;
        officerSlots = null;
        officerSkills = null;
        officerSpecials = null;
        officerRecruited = null;
        TaskRegistry.clear();
    }

    /**
     * Lays out the main view inside GameConfig.screenFrame() and builds its bar buttons and
     * officer list; the four bottom buttons sit 12 px below the panel with equal gaps. Example:
     * panel width 700, w 100, bw 60 give space (700 - 200 - 120 - 20) / 3 = 120, so dismiss at
     * +10, hire at +190, recruit at +410 and back at +630 from the panel's left.
     */
    private static void initLayout() {
        screenRect = GameConfig.screenFrame();
        panelRect = new short[]{(short) (screenRect[0] + 25), (short) (screenRect[1] + GameConfig.titleHeight + 10),
                (short) (screenRect[2] - 50), (short) (screenRect[3] - GameConfig.titleHeight - 80)};
        int w = Painter.buttonWidth(41);
        int h = Painter.buttonHeight(41);
        int bw = Painter.buttonWidth(40);
        int bh = Painter.buttonHeight(40);
        int space = (panelRect[2] - w * 2 - bw * 2 - 20) / 3;
        hireButtonRect = new short[]{(short) (panelRect[0] + space + 10 + bw), (short) (panelRect[1] + panelRect[3] + 12),
                (short) w, (short) h, (short) 41};
        recruitButtonRect = new short[]{(short) (space * 2 + panelRect[0] + 10 + w + bw), (short) (panelRect[1] + panelRect[3] + 12),
                (short) w, (short) h, (short) 41};
        backRect2 = new short[]{(short) (panelRect[0] + panelRect[2] - bw - 10), (short) (panelRect[1] + panelRect[3] + 12),
                (short) bw, (short) bh, (short) 40};
        dismissRect = new short[]{(short) (panelRect[0] + 10), (short) (panelRect[1] + panelRect[3] + 12),
                (short) bw, (short) bh, (short) 40};
        // -1 so no bar release is pending from an earlier screen.
        listMode = -1;
        initButtons();
        initOfficerList();
        // Loaded last; the officer list drawn afterwards appends it to every salary figure.
        unitSuffix = LocalizedText.get(2892, "di_\u4ff8\u7984_\u682a", (String[][]) null);
    }

    /**
     * Reads the main view's bottom buttons on press and answers on release: back 0, hire 5,
     * dismiss 2, recruit 3. Otherwise bar buttons give 11 to 14 and row detail buttons 100 plus
     * the row. While a popup is shown its result is polled and all other input is ignored.
     */
    private static int handleMainInput() {
        int result = -1;
        // The clock is resynchronised whenever HdBridge.status() is 0, before the countdown checks
        // below read Clock.now().
        if (HdBridge.status() == 0) {
            Clock.sync();
        }
        if (Painter.isPopupShown()) {
            Painter.popupResult();
        } else {
            int action = Painter.touchPhase();
            if (action == 0) {
                tabIndex = 0;
                if (InputState.isTouched(1, hireButtonRect[0], hireButtonRect[1], hireButtonRect[2], hireButtonRect[3])) {
                    Painter.pressButton(hireButtonRect[0], hireButtonRect[1], hireButtonRect[2], hireButtonRect[3]);
                    tabIndex = 1;
                    return result;
                }
                if (InputState.isTouched(1, backRect2[0], backRect2[1], backRect2[2], backRect2[3])) {
                    Painter.pressButton(backRect2[0], backRect2[1], backRect2[2], backRect2[3]);
                    tabIndex = 2;
                    return result;
                }
                if (InputState.isTouched(1, dismissRect[0], dismissRect[1], dismissRect[2], dismissRect[3])) {
                    Painter.pressButton(dismissRect[0], dismissRect[1], dismissRect[2], dismissRect[3]);
                    tabIndex = 3;
                    return result;
                }
                // The recruit button does not return here, so the bar and row handlers below still
                // see this press.
                if (InputState.isTouched(1, recruitButtonRect[0], recruitButtonRect[1], recruitButtonRect[2], recruitButtonRect[3])) {
                    Painter.pressButton(recruitButtonRect[0], recruitButtonRect[1], recruitButtonRect[2], recruitButtonRect[3]);
                    tabIndex = 4;
                }
            } else if (action == 2) {
                // Back and hire clear tabIndex and consume the input; dismiss and recruit leave
                // tabIndex set until the next press resets it.
                if (tabIndex == 2) {
                    tabIndex = -1;
                    InputState.consume();
                    return 0;
                }
                if (tabIndex == 1) {
                    tabIndex = -1;
                    InputState.consume();
                    return 5;
                }
                if (tabIndex == 3) {
                    return 2;
                }
                if (tabIndex == 4) {
                    return 3;
                }
            }
            // Bar codes are shifted by 10 so they cannot clash with the bottom buttons' 0 to 5;
            // row codes start at 100 for the same reason.
            int choice = handleMenuChoice(action);
            if (choice > 0) {
                result = choice + 10;
            } else {
                choice = handleOfficerMenu(action);
                if (choice > 0) {
                    result = choice;
                }
            }
        }
        return result;
    }

    private static void drawMainView() {
        HdBridge.drawBackground(screenRect[0], screenRect[1], screenRect[2], screenRect[3], 12271);
        GameConfig.drawInnerPanel(panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
        TextRenderer.setColor(GameConfig.textColors[2]);
        // Sets the frame style for value boxes; the detail and recruit views drawn later reuse it.
        textColor = 7;
        drawButtons();
        drawOfficerList();
        // A getSecondSlot value of 0 marks the recruit button with icon 10691 at its top-right
        // corner, the same test drawRecruitView applies to its pay button.
        short refreshCost = TaskRegistry.getSecondSlot();
        Painter.drawButton(hireButtonRect[0], hireButtonRect[1], hireButtonRect[4], hireButtonRect[2], 12292, tabIndex == 1);
        Painter.drawButton(recruitButtonRect[0], recruitButtonRect[1], recruitButtonRect[4], recruitButtonRect[2], 12427, tabIndex == 4);
        if (refreshCost == 0) {
            int markWidth = IconRenderer.width(10691, 0);
            IconRenderer.height(10691, 0);
            IconRenderer.draw(10691, recruitButtonRect[0] + recruitButtonRect[2] - markWidth, recruitButtonRect[1], 0);
        }
        Painter.drawButton(backRect2[0], backRect2[1], backRect2[4], backRect2[2], 2547, tabIndex == 2);
        Painter.drawButton(dismissRect[0], dismissRect[1], dismissRect[4], dismissRect[2], 3671, tabIndex == 3);
        // Any open popup is drawn over everything else on the main view.
        if (Painter.isPopupShown()) {
            Painter.drawPopup();
        }
    }

    /**
     * Polls the office base info request for screenState 10: 1 once a reply with result 0 arrives,
     * -1 while none has arrived, and 0 when the reply failed (after a toast) or the loading popup
     * reported a result.
     */
    private static int handleDetailWait() {
        int idx = 0;
        if (Painter.popupResult() < 0) {
            if (InternalProtocol.officeBaseInfoResponseTime > 0L) {
                if (InternalProtocol.officeBaseInfoResult == 0) {
                    idx = 1;
                } else {
                    Painter.showToast(InternalProtocol.officeBaseInfoMessage, 1);
                }
            } else {
                idx = -1;
            }
        }
        return idx;
    }

    private static void drawWait() {
        Painter.drawPopup();
    }

    /**
     * Builds the main view's scrolling officer list below the bar: one 60 px row per TaskRegistry
     * officer and one detail button per row in OFFICER_COMMANDLIST, added only when that list is
     * empty.
     */
    private static void initOfficerList() {
        int x = panelRect[0] + 10;
        int y = panelRect[1] + 10 + 112;
        int w = panelRect[2] - 20;
        int h = panelRect[3] - 112 - 20;
        listRectA = new short[]{(short) x, (short) y, (short) w, (short) h};
        int detailWidth = Painter.buttonWidth(8);
        Painter.buttonHeight(8);
        // The list is 30 px narrower and 35 px shorter than its frame, the height leaving room for
        // the 30 px footer drawn at the frame bottom.
        itemListRect = new short[]{(short) (x + 5), (short) (y + 5), (short) (w - 10 - 20), (short) (h - 5 - 30)};
        int count = TaskRegistry.getCount();
        ItemList.reset("OFFICER_ITEMLIST");
        if (ItemList.init("OFFICER_ITEMLIST", itemListRect) == 0) {
            for (int i = 0; i < count; i++) {
                ItemList.addRow("OFFICER_ITEMLIST", 60);
            }
        }
        CommandList.create("OFFICER_COMMANDLIST", true);
        if (CommandList.itemCount("OFFICER_COMMANDLIST") == 0) {
            int rowTop = itemListRect[1] + 10;
            int detailX = itemListRect[0] + itemListRect[2] - 10 - detailWidth;
            for (int i = 0; i < count; i++) {
                // Buttons are named "detail_command" + row so the selected index maps straight
                // back to TaskRegistry.getSortedIds().
                UiButtons.create("detail_command" + i, 8, 2618, 2618, "", detailWidth);
                CommandList.add("OFFICER_COMMANDLIST", "detail_command" + i, detailX,
                        ItemList.rowOffset("OFFICER_ITEMLIST", i) + rowTop + 5);
            }
        }
        selectedIndex = 0;
    }

    private static void drawOfficerList() {
        int fontHeight = GameConfig.fontHeight;
        short x = listRectA[0];
        short y = listRectA[1];
        short w = listRectA[2];
        short h = listRectA[3];
        Painter.drawFrame(5, x, y, w, h);
        int color = GameConfig.textColors[2];
        // Row count comes from the item list, which may differ from the current id list; rows stop
        // at the shorter of the two.
        int count = ItemList.rowCount("OFFICER_ITEMLIST");
        int locked;
        if (count == 0) {
            Painter.drawFrame(5, itemListRect[0], itemListRect[1], itemListRect[2] + 15, itemListRect[3]);
            String text = LocalizedText.get(2943, "di_\u5f53\u524d\u6ca1\u6709\u6587\u5b98", (String[][]) null);
            Painter.drawOutlinedText(text, itemListRect[0] + (itemListRect[2] + 15 - TextRenderer.stringWidth(text)) / 2,
                    itemListRect[1] + 100, 13421772, 0, 0);
            locked = 0;
        } else {
            short[] view = ItemList.viewport("OFFICER_ITEMLIST");
            short itemX = view[0];
            short itemY = view[1];
            short itemW = view[2];
            short listHeight = view[3];
            // When drawScrollBar returns false the rows widen by 20 px into the space kept for the
            // bar.
            int listWidth = itemW + (ItemList.drawScrollBar("OFFICER_ITEMLIST", itemX + itemW, itemY + 5, listHeight - 10) ? 0 : 20);
            int[] clip = TextRenderer.getClip();
            TextRenderer.setClip(itemX, itemY, listWidth, listHeight);
            long[] ids = TaskRegistry.getSortedIds();
            int len = ids == null ? 0 : ids.length;
            // Scroll offset view[4] is subtracted once so each row's y is listTop + its rowOffset.
            int listTop = itemY - view[4];
            locked = 0;
            for (int j = 0; j < count && j < len; j++) {
                long id = ids[j];
                int offset = ItemList.rowOffset("OFFICER_ITEMLIST", j);
                Painter.drawFrame(5, itemX, listTop + offset, listWidth, 60);
                if (-100 - selectedIndex == j) {
                    Painter.drawFrame(5, itemX, listTop + offset, listWidth, 60);
                }
                short iconId = Painter.headIcon(TaskRegistry.getOrder(id), 0);
                int iconWidth = IconRenderer.width(iconId, 0);
                IconRenderer.draw(iconId, itemX + 5, (60 - IconRenderer.height(iconId, 0)) / 2 + (listTop + offset), 0);
                String name = TaskRegistry.getName(id);
                short level = TaskRegistry.getTier(id);
                short[] skills = TaskRegistry.getRequiredA(id);
                short loyalty = TaskRegistry.getRank(id);
                byte lockFlag = TaskRegistry.isLocked(id);
                int skillCount = skills == null ? 0 : skills.length;
                String levelUnit = LocalizedText.get(1586, "di_\u7ea7", (String[][]) null);
                int nameX = iconWidth + itemX + 20;
                int nameY = offset + listTop + 8;
                TextRenderer.drawString(name + "(" + level + levelUnit + ")", nameX, nameY, 0);
                int jobY = GameConfig.fontHeight + nameY + 5;
                TextRenderer.setColor(13408512);
                String jobLabel = LocalizedText.get(1220, "di_\u804c\u4e1a", (String[][]) null);
                TextRenderer.drawString(jobLabel, nameX, jobY, 0);
                TextRenderer.setColor(10040013);
                int jobX = TextRenderer.stringWidth(jobLabel) + nameX + 3;
                for (int i1 = 0; i1 < skillCount; i1++) {
                    if (i1 > 0) {
                        TextRenderer.setColor(color);
                        TextRenderer.drawString("|", jobX, jobY, 0);
                        jobX += TextRenderer.stringWidth("|");
                    }
                    String label = OfficerText.name(skills[i1]);
                    TextRenderer.setColor(OfficerText.color(skills[i1]));
                    TextRenderer.drawString(label, jobX, jobY, 0);
                    jobX += TextRenderer.stringWidth(label);
                }
                int loyaltyX = nameX + 150;
                String loyaltyLabel = LocalizedText.get(2965, "di_\u516d\u90e8\u5fe0\u8bda", (String[][]) null);
                TextRenderer.setColor(13408512);
                TextRenderer.drawString(loyaltyLabel, loyaltyX, jobY, 0);
                TextRenderer.setColor(OfficerText.loyaltyColor((int) loyalty));
                TextRenderer.drawString("" + (int) loyalty, TextRenderer.stringWidth(loyaltyLabel) + loyaltyX + 3, jobY, 0);
                TextRenderer.setColor(color);
                int salary = TaskRegistry.getPower(id);
                short paid = TaskRegistry.getSpecial(id);
                // salaryY works out equal to nameY, so the salary sits on the name line in the
                // loyalty column.
                int salaryY = jobY - GameConfig.fontHeight - 5;
                TextRenderer.setColor(13408512);
                String salaryLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
                String salaryText = salary + unitSuffix;
                TextRenderer.drawString(salaryLabel, loyaltyX, salaryY, 0);
                // A paid row replaces the salary figure with text 2944 in colour 65407.
                if (paid == 1) {
                    salaryText = LocalizedText.get(2944, "di_\u5df2\u53d1\u653e", (String[][]) null);
                    TextRenderer.setColor(65407);
                } else {
                    TextRenderer.setColor(color);
                }
                TextRenderer.drawString(salaryText, TextRenderer.stringWidth(salaryLabel) + loyaltyX + 3, salaryY, 0);
                int stateX = loyaltyX + 150;
                TextRenderer.setColor(13408512);
                String stateLabel = LocalizedText.get(2576, "di_\u72b6\u6001", (String[][]) null);
                TextRenderer.drawString(stateLabel, stateX, jobY, 0);
                String stateText = TaskRegistry.getStatusText(id);
                TextRenderer.setColor(color);
                TextRenderer.drawString(stateText, TextRenderer.stringWidth(stateLabel) + stateX + 3, jobY, 0);
                // Locked rows get a tag in the state column and are counted for the footer total;
                // icon 10691 is added at the tag's corner when isKnown is true.
                if (lockFlag > 0) {
                    locked++;
                    TextRenderer.setColor(16711680);
                    String lockText = LocalizedText.get(3037, "di_\u88ab\u7b56\u53cd\u4e2d", (String[][]) null);
                    int tagWidth = TextRenderer.stringWidth(lockText) + 25;
                    int tagHeight = GameConfig.fontHeight + 6;
                    int tagY = salaryY - 3;
                    Painter.drawFrame(22, stateX, tagY, tagWidth, tagHeight);
                    TextRenderer.drawString(lockText, (tagWidth - TextRenderer.stringWidth(lockText)) / 2 + stateX, tagY + 3, 0);
                    if (TaskRegistry.isKnown(id)) {
                        int markWidth = IconRenderer.width(10691, 0);
                        int markHeight = IconRenderer.height(10691, 0);
                        IconRenderer.draw(10691, tagWidth + stateX - markWidth / 2, tagY - markHeight / 3, 0);
                    }
                }
                TextRenderer.setColor(color);
            }
            // Detail buttons are repositioned every frame from each row's offset minus the scroll
            // amount, so taps follow the list.
            int commandCount = CommandList.buttonCount("OFFICER_COMMANDLIST");
            int detailWidth = Painter.buttonWidth(8);
            for (int j = 0; j < commandCount; j++) {
                int buttonX = itemListRect[0] + itemListRect[2] - detailWidth - 15;
                int buttonY = itemListRect[1] + ItemList.rowOffset("OFFICER_ITEMLIST", j)
                        - ItemList.viewport("OFFICER_ITEMLIST")[4] + 8;
                // rows scrolled out of view park their button off screen
                if (buttonY < view[1] - Painter.buttonHeight(8) - 20 || buttonY > view[1] + view[3] - Painter.buttonHeight(8) / 2 + 5) {
                    buttonY = -100;
                }
                String buttonName = "detail_command" + j;
                buttonY += 5;
                CommandList.moveTo("OFFICER_COMMANDLIST", buttonName, buttonX, buttonY);
            }
            CommandList.draw("OFFICER_COMMANDLIST", true);
            TextRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // The 30 px footer overlaps the list frame's bottom and shows the payout time text and the
        // officer count against TaskRegistry.getReward().
        int footerY = y + h - 30;
        Painter.drawFrame(5, x, footerY, w, 30);
        TextRenderer.drawString(LocalizedText.get(2941, "re_\u6bcf\u65e5\u53ef\u53d1\u653e\u4ff8\u7984\u65f6\u95f4\u70b9",
                new String[][]{{"\u65f6\u95f4\u70b9", "8:00"}}), x + 20, (30 - fontHeight) / 2 + footerY, 0);
        String mineLabel = LocalizedText.get(2942, "di_\u6211\u7684\u6587\u5b98", (String[][]) null);
        TaskRegistry.getState(OfficerText.currentOffice);
        int total = TaskRegistry.getReward();
        // The count is right-aligned: its x is the frame's right edge less the width of label plus
        // count and 25 px.
        int mineX = x + w - TextRenderer.stringWidth(mineLabel + TaskRegistry.getCount() + "/" + total) - 25;
        int mineY = (30 - fontHeight) / 2 + footerY;
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(mineLabel, mineX, mineY, 0);
        TextRenderer.setColor(color);
        TextRenderer.drawString(TaskRegistry.getCount() + "/" + total, TextRenderer.stringWidth(mineLabel) + mineX + 5, mineY, 0);
        // The total of locked officers gets a centred tag over the footer, raised 3 px.
        if (locked > 0) {
            TextRenderer.setColor(16711680);
            String lockText = LocalizedText.get(3037, "di_\u88ab\u7b56\u53cd\u4e2d", (String[][]) null) + " " + locked;
            int textWidth = TextRenderer.stringWidth(lockText);
            int tagWidth = textWidth + 20;
            int tagX = (w - tagWidth) / 2 + x;
            footerY -= 3;
            Painter.drawFrame(5, tagX, footerY, tagWidth, fontHeight + 6);
            TextRenderer.drawString(lockText, (tagWidth - textWidth) / 2 + tagX, footerY + 3, 0);
        }
    }

    /**
     * Lays out the recruit view: a frame inset 2 px, three candidate slots of height (frameHeight
     * - 60) / 3, and back and pay buttons in the title bar. Example: frameHeight 400 gives slots
     * of 113 px at y + 10, y + 128 and y + 246, leaving 41 px under the last slot for the footer.
     */
    private static void initUpgradeRects() {
        int w = Painter.buttonWidth(40);
        int h = Painter.buttonHeight(40);
        int bw = Painter.buttonWidth(41);
        int bh = Painter.buttonHeight(41);
        int x = GameConfig.panelBounds[0] + 2;
        int y = GameConfig.panelBounds[4] + 2;
        int frameWidth = GameConfig.panelBounds[2] - 4;
        int frameHeight = GameConfig.panelBounds[5] - 4;
        frameRect = new short[]{(short) x, (short) y, (short) frameWidth, (short) frameHeight};
        int slotX = x + 10;
        int slotY = y + 10;
        int slotHeight = (frameHeight - 20 - 10 - 30) / 3;
        int slotWidth = frameWidth - 20;
        slotRectA = new short[]{(short) slotX, (short) slotY, (short) slotWidth, (short) slotHeight};
        slotRectB = new short[]{(short) slotX, (short) (5 + (slotY + slotHeight)), (short) slotWidth, (short) slotHeight};
        slotRectC = new short[]{(short) slotX, (short) (slotY + slotHeight * 2 + 10), (short) slotWidth, (short) slotHeight};
        backButtonRect = new short[]{(short) (GameConfig.panelBounds[0] + GameConfig.panelBounds[2] - Painter.buttonWidth(17)),
                (short) GameConfig.titleButtonY, (short) w, (short) h, (short) 40};
        payButtonRect = new short[]{(short) (GameConfig.panelBounds[0] + 5), (short) GameConfig.titleButtonY, (short) bw, (short) bh, (short) 41};
    }

    /**
     * Records a press on back, pay or a candidate slot and answers on release: 101 to 103 for
     * slots, 0 for back, 1 for pay. Returns 0 when GameConfig.dialogState() is 0 and -1 otherwise.
     */
    private static int handleRefreshInput() {
        int ret = 0;
        if (GameConfig.dialogState() != 0) {
            int phase = Painter.touchPhase();
            if (phase == 0) {
                listChoice = 0;
                if (InputState.isTouched(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3])) {
                    Painter.pressButton(backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3]);
                    listChoice = 5;
                    return -1;
                }
                if (InputState.isTouched(1, payButtonRect[0], payButtonRect[1], payButtonRect[2], payButtonRect[3])) {
                    Painter.pressButton(payButtonRect[0], payButtonRect[1], payButtonRect[2], payButtonRect[3]);
                    listChoice = 6;
                    return -1;
                }
                // Slot presses only play a click; the slot is opened by update() after the
                // release.
                if (InputState.isTouched(1, slotRectA[0], slotRectA[1], slotRectA[2], slotRectA[3])) {
                    Painter.playClick();
                    listChoice = 1;
                    return -1;
                }
                if (InputState.isTouched(1, slotRectB[0], slotRectB[1], slotRectB[2], slotRectB[3])) {
                    Painter.playClick();
                    listChoice = 2;
                    return -1;
                }
                if (InputState.isTouched(1, slotRectC[0], slotRectC[1], slotRectC[2], slotRectC[3])) {
                    Painter.playClick();
                    listChoice = 3;
                    return -1;
                }
            } else if (phase == 2) {
                if (listChoice == 1) {
                    return 101;
                }
                if (listChoice == 2) {
                    return 102;
                }
                if (listChoice == 3) {
                    return 103;
                }
                if (listChoice == 5) {
                    return ret;
                }
                if (listChoice == 6) {
                    return 1;
                }
            }
            ret = -1;
        }
        return ret;
    }

    /**
     * Paints the three candidate slots from the loaded arrays, the pay button and the footer with
     * TaskRegistry.getDefaultSlot() filled into text 2934.
     */
    private static void drawRecruitView() {
        GameConfig.drawDialog((short) 12428);
        Painter.drawButton(backButtonRect[0], backButtonRect[1], backButtonRect[4], backButtonRect[2], 2547, listChoice == 5);
        short refreshCost = TaskRegistry.getSecondSlot();
        // The pay button shows image 12359 when getSecondSlot is 0 and 12290 otherwise, plus icon
        // 10691 in the 0 case.
        int refreshImage = refreshCost == 0 ? 12359 : 12290;
        Painter.drawButton(payButtonRect[0], payButtonRect[1], payButtonRect[4], payButtonRect[2], refreshImage, listChoice == 6);
        if (refreshCost == 0) {
            int markWidth = IconRenderer.width(10691, 0);
            IconRenderer.height(10691, 0);
            IconRenderer.draw(10691, payButtonRect[0] + payButtonRect[2] - markWidth, payButtonRect[1], 0);
        }
        int fontHeight = GameConfig.fontHeight;
        short left = frameRect[0];
        short top = frameRect[1];
        short width = frameRect[2];
        short height = frameRect[3];
        int color = GameConfig.textColors[2];
        short[][] slots = new short[][]{slotRectA, slotRectB, slotRectC};
        int slotCount = slots.length;
        int loadedCount;
        if (officerNames == null) {
            loadedCount = 0;
        } else {
            loadedCount = officerNames.length;
        }
        for (int slot = 0; slot < slotCount; slot++) {
            short[] rect = slots[slot];
            short slotX = rect[0];
            short slotY = rect[1];
            short slotWidth = rect[2];
            short slotHeight = rect[3];
            // Slots are drawn only when at least one candidate is loaded; slots past the loaded
            // count show text 2930 and head 2126 with empty rows.
            if (loadedCount != 0) {
                short special = -1;
                short[] skills = new short[0];
                short[] jobs = new short[0];
                short recruited = 0;
                String name = LocalizedText.get(2930, "di_\u672a\u5237\u65b0", (String[][]) null);
                short headIcon = 2126;
                if (slot < loadedCount) {
                    name = officerNames[slot];
                    jobs = officerSkills[slot];
                    skills = officerSpecials[slot];
                    special = officerTitles[slot];
                    recruited = officerRecruited[slot];
                    headIcon = Painter.headIcon(officerAttrs[slot], 0);
                }
                Painter.drawFrame(16, slotX + 2, slotY + 2, slotWidth - 4, slotHeight);
                // The pressed slot gets an inner highlight frame until the next press resets
                // listChoice.
                if (listChoice == slot + 1) {
                    Painter.drawFrame(5, slotX + 4, slotY + 4, slotWidth - 8, slotHeight - 4);
                }
                int headWidth = IconRenderer.width(headIcon, 0);
                IconRenderer.height(headIcon, 0);
                int headX = slotX + 10;
                Painter.drawFrame(5, slotX + 4, slotY + 4, headWidth + 14, slotHeight - 4);
                IconRenderer.draw(headIcon, headX, slotY + 10, 0);
                TextRenderer.drawString(name, headX + headWidth + 14, slotY + 7, 0);
                String jobLabel = LocalizedText.get(1220, "di_\u804c\u4e1a", (String[][]) null);
                String specialLabel = LocalizedText.get(2931, "di_\u7279\u957f", (String[][]) null);
                String skillLabel = LocalizedText.get(2932, "di_\u6280\u80fd", (String[][]) null);
                // The job label's width plus 4 px sets where the boxes start in every row, so all
                // three rows align.
                int labelWidth = TextRenderer.stringWidth(jobLabel) + 4;
                int infoX = headX + headWidth + 10 + 5;
                int jobY = 2 + (slotY + 30);
                int jobCount;
                if (jobs == null) {
                    jobCount = 0;
                } else {
                    jobCount = jobs.length;
                }
                TextRenderer.setColor(13408512);
                TextRenderer.drawString(jobLabel, infoX, jobY + 1, 0);
                // The joined job text is measured first so the separately coloured names can be
                // centred as one string in the 80 px box.
                String jobText = "";
                for (int index = 0; index < jobCount; index++) {
                    if (index > 0) {
                        jobText = jobText + "|";
                    }
                    jobText = jobText + OfficerText.name(jobs[index]);
                }
                Painter.drawFrame(textColor, infoX + labelWidth, jobY, 80, 25);
                int jobX = (80 - TextRenderer.stringWidth(jobText)) / 2 + (infoX + labelWidth);
                int jobTextY = jobY + (25 - GameConfig.fontHeight) / 2;
                for (int index = 0; index < jobCount; index++) {
                    if (index > 0) {
                        TextRenderer.setColor(color);
                        TextRenderer.drawString("|", jobX, jobTextY, 0);
                        jobX += TextRenderer.stringWidth("|");
                    }
                    String jobName = OfficerText.name(jobs[index]);
                    TextRenderer.setColor(OfficerText.color(jobs[index]));
                    TextRenderer.drawString(jobName, jobX, jobTextY, 0);
                    jobX += TextRenderer.stringWidth(jobName);
                }
                // No jobs shows text 2274 centred in the box instead.
                if (jobCount <= 0) {
                    String noneText = LocalizedText.get(2274, "di_\u65e0", (String[][]) null);
                    int noneX = infoX + labelWidth + (80 - TextRenderer.stringWidth(noneText)) / 2;
                    TextRenderer.setColor(color);
                    TextRenderer.drawString(noneText, noneX, jobTextY, 0);
                }
                String specialName = OfficerText.name(special);
                TextRenderer.setColor(13408512);
                TextRenderer.drawString(specialLabel, infoX + 150, jobY + 1, 0);
                Painter.drawFrame(textColor, infoX + labelWidth + 150, jobY, 80, 25);
                TextRenderer.setColor(color);
                TextRenderer.drawString(specialName, 150 + (infoX + labelWidth) + (80 - TextRenderer.stringWidth(specialName)) / 2,
                        (25 - GameConfig.fontHeight) / 2 + jobY, 0);
                int skillY = jobY + 27;
                TextRenderer.setColor(13408512);
                TextRenderer.drawString(skillLabel, infoX, skillY + 1, 0);
                int skillCount = skills == null ? 0 : skills.length;
                TextRenderer.setColor(color);
                for (int index = 0; index < skillCount; index++) {
                    String skillName = OfficerText.name(skills[index]);
                    // Skill boxes are 80 px wide and 85 px apart.
                    int boxOffset = index * 85;
                    Painter.drawFrame(textColor, infoX + labelWidth + boxOffset, skillY, 80, 25);
                    TextRenderer.drawString(skillName, boxOffset + (infoX + labelWidth) + (80 - TextRenderer.stringWidth(skillName)) / 2,
                            (25 - GameConfig.fontHeight) / 2 + skillY, 0);
                }
                // A recruited slot is covered by frame style 22 with text 2933 at its top-right.
                if (recruited == 1) {
                    Painter.drawFrame(22, slotX + 2, slotY + 2, slotWidth - 4, slotHeight);
                    String recruitedText = LocalizedText.get(2933, "di_\u5df2\u62db\u52df", (String[][]) null);
                    Painter.drawOutlinedText(recruitedText, slotX + slotWidth - TextRenderer.stringWidth(recruitedText) - 8, slotY + 8, 16711680, 0, 0);
                    TextRenderer.setColor(color);
                }
            }
        }
        String refreshTip = LocalizedText.get(2934, "re_\u6bcf\u65e5\u6587\u5b98\u5237\u65b0\u65f6\u95f4\u70b9",
                new String[][]{{"\u65f6\u95f4", "" + (int) TaskRegistry.getDefaultSlot()}});
        int footerHeight = GameConfig.fontHeight + 8;
        int footerY = top + height - footerHeight;
        Painter.drawFrame(5, left, footerY, width, footerHeight);
        TextRenderer.drawString(refreshTip, (width - TextRenderer.stringWidth(refreshTip)) / 2 + left, (footerHeight - fontHeight) / 2 + footerY, 0);
    }

    /**
     * Builds the bar's three CommandList entries (level-up, appoint and a width-1 area) and reads
     * the office's level-up ready time. Entries are placed only when the list is empty, so later
     * calls replace the buttons' images but keep their positions.
     */
    private static void initButtons() {
        int left = panelRect[0] + 10;
        int top = panelRect[1] + 10;
        int width = panelRect[2] - 20;
        barRect = new short[]{(short) left, (short) top, (short) width, (short) 110};
        int buttonWidth = Painter.buttonWidth(3);
        int buttonHeight = Painter.buttonHeight(3);
        String[] labels = {LocalizedText.get(807, "di_\u5347\u7ea7", (String[][]) null),
                LocalizedText.get(2935, "di_\u4efb\u547d", (String[][]) null),
                LocalizedText.get(2936, "di_\u67e5\u770b", (String[][]) null)};
        CommandList.create("officeBase_CommandName", true);
        cooldownEnd = TaskRegistry.getReadyAt(OfficerText.currentOffice);
        long now = Clock.now();
        // a running level-up shows the disabled button
        if (cooldownEnd > 0 && now / 1000L - cooldownEnd < 0L) {
            UiButtons.create("officeDetart_levelUpBtn", 3, 2618, 2618, labels[0], buttonWidth);
        } else {
            // With no countdown running, cooldownEnd is zeroed so handleMenuChoice and drawButtons
            // skip it.
            cooldownEnd = 0;
            UiButtons.create("officeDetart_levelUpBtn", 3, 2573, 2573, labels[0], buttonWidth);
        }
        UiButtons.create("officeDetart_appointBtn", 3, 12288, 12288, labels[1], buttonWidth);
        UiButtons.createArea("officeDetart_checkLookBtn", 1, buttonHeight);
        if (CommandList.itemCount("officeBase_CommandName") == 0) {
            // Two buttons split the 110 px bar into three equal gaps: with button height 30, gap =
            // 16, the first at top + 16 and the second at top + 62.
            int gap = (110 - buttonHeight * 2) / 3;
            int buttonX = width / 2 + left + 5;
            CommandList.add("officeBase_CommandName", "officeDetart_levelUpBtn", buttonX, top + gap);
            int secondY = top + gap + buttonHeight + gap;
            CommandList.add("officeBase_CommandName", "officeDetart_appointBtn", buttonX, secondY);
            // The third area shares the second button's y, placed at the bar's right edge less
            // buttonWidth and 15 px.
            CommandList.add("officeBase_CommandName", "officeDetart_checkLookBtn", left + width - buttonWidth - 15, secondY);
        }
        appointable = TaskRegistry.needsSwitch(OfficerText.currentOffice);
    }

    /**
     * Draws the bar, its buttons and a label with an 80x25 value box to the left of each button:
     * office level, appointed minister or text 2890, and the salary limit.
     */
    private static void drawButtons() {
        short left = barRect[0];
        short top = barRect[1];
        short width = barRect[2];
        short height = barRect[3];
        Painter.drawFrame(5, left, top, width, height);
        int color = GameConfig.textColors[2];
        TextRenderer.setColor(color);
        CommandList.draw("officeBase_CommandName", true);
        int emblemWidth = IconRenderer.width(12341, 0);
        int emblemHeight = IconRenderer.height(12341, 0);
        int emblemX = left + 20;
        int emblemY = top + (height - emblemHeight) / 2;
        Painter.drawFrame(4, emblemX - 2, emblemY - 2, emblemWidth + 4, emblemHeight + 4);
        IconRenderer.draw(12341, emblemX, emblemY, 0);
        if (appointable) {
            int appointX = CommandList.buttonX("officeBase_CommandName", "officeDetart_appointBtn");
            int appointY = CommandList.buttonY("officeBase_CommandName", "officeDetart_appointBtn");
            int markWidth = IconRenderer.width(10691, 0);
            int markHeight = IconRenderer.height(10691, 0);
            IconRenderer.draw(10691, appointX + Painter.buttonWidth(8) - markWidth / 2 - 1, appointY - markHeight / 2 + 3, 0);
        }
        String[] buttonNames = {"officeDetart_levelUpBtn", "officeDetart_appointBtn", "officeDetart_checkLookBtn"};
        String levelLabel = LocalizedText.get(223, "di_\u7b49\u7ea7", (String[][]) null);
        String ministerLabel = LocalizedText.get(2889, "di_\u90ce\u4e2d", (String[][]) null);
        String salaryLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
        String unappointed = LocalizedText.get(2890, "di_\u672a\u4efb\u547d", (String[][]) null);
        String[] labels = {levelLabel, ministerLabel, salaryLabel};
        String ministerName = TaskRegistry.getName(TaskRegistry.getTarget(OfficerText.currentOffice));
        // An empty or null name from TaskRegistry falls back to text 2890.
        String ministerText = ministerName != null && !ministerName.equals("") ? ministerName : unappointed;
        String[] values = {(int) TaskRegistry.getState(OfficerText.currentOffice) + LocalizedText.get(1586, "di_\u7ea7", (String[][]) null),
                ministerText,
                TaskRegistry.getLimit() + LocalizedText.get(2892, "di_\u4ff8\u7984_\u682a", (String[][]) null)};
        int buttonCount = buttonNames.length;
        for (int index = 0; index < buttonCount; index++) {
            String buttonName = buttonNames[index];
            int buttonX = CommandList.buttonX("officeBase_CommandName", buttonName);
            int buttonY = CommandList.buttonY("officeBase_CommandName", buttonName);
            // Value boxes are 25 px high and centred on the button's height.
            int margin = (UiButtons.height(buttonName) - 25) / 2;
            int labelWidth = TextRenderer.stringWidth(labels[index]) + 5;
            // The label is placed 10 px plus the 80 px box to the left of the button.
            int labelX = buttonX - 10 - 80 - labelWidth;
            int boxY = buttonY + margin;
            int textOffset = (25 - GameConfig.fontHeight) / 2;
            TextRenderer.setColor(13408512);
            Painter.drawOutlinedText(labels[index], labelX, margin / 2 + boxY, 13408512, 0, 0);
            Painter.drawFrame(7, labelX + labelWidth, boxY, 80, 25);
            TextRenderer.setColor(color);
            TextRenderer.drawString(values[index], labelX + labelWidth + (80 - TextRenderer.stringWidth(values[index])) / 2, boxY + textOffset, 0);
            if (index == 0) {
                long now = Clock.now();
                // Countdown after the level value: remaining = cooldownEnd - now / 1000 seconds,
                // so cooldownEnd 1000 at 995000 ms shows 5.
                if (cooldownEnd > 0 && now / 1000L - cooldownEnd < 0L) {
                    TextRenderer.setColor(13421772);
                    long remaining = cooldownEnd - now / 1000L;
                    int digitHeight = Painter.digitHeight(6);
                    int rowY = margin / 2 + boxY;
                    Painter.drawCountdown(remaining, 6, buttonX + 80, (GameConfig.fontHeight - digitHeight) / 2 + rowY);
                }
            }
        }
    }

    /**
     * Opens the refresh dialog. With getMainSlot() above 0 it shows the priced three-option choice
     * and sets refreshPhase 2; otherwise a centred 350x160 yes/no popup with phase 0.
     */
    private static void openRefreshDialog() {
        short dialogX = (short) ((HitTester.screenWidth() - 350) / 2);
        short dialogY = (short) ((HitTester.screenHeight() - 160) / 2);
        String question = LocalizedText.get(2938, "di_\u662f\u5426\u5237\u65b0\u6587\u5b98\u5217\u8868", (String[][]) null);
        short refreshTimes = TaskRegistry.getMainSlot();
        if (refreshTimes > 0) {
            String[] buttons = {12400 + "", 12401 + "", 2547 + ""};
            Painter.buttonWidth(40);
            Painter.buttonWidth(8);
            ItemCatalog.find((long) 399);
            short cost = TaskRegistry.getSecondSlot();
            short secondCost = TaskRegistry.getThirdSlot();
            Painter.showChoiceDialog(LocalizedText.get(2940, "re_\u5237\u65b0\u6587\u5b98\u5217\u8868\u7389\u77f3\u5145\u8db3",
                            new String[][]{{"\u6b21\u6570", "" + (int) refreshTimes}, {"\u4ef7\u683c", "" + (int) cost},
                                    {"\u4ef7\u683c1", "" + (int) secondCost}}),
                    buttons, new short[]{12400, 12401, 2547}, new String[]{"", "", ""}, 4);
            refreshPhase = 2;
        } else {
            String[] buttons = {1729 + "", 1723 + ""};
            int buttonWidth = IconRenderer.width(1729, 0) + 40;
            UiButtons.create(buttons[0], 0, 1729, 1729, null, buttonWidth);
            UiButtons.create(buttons[1], 0, 1723, 1724, null, buttonWidth);
            Painter.openPopup(dialogX, dialogY, 350, 160, buttons, 0, 0, 0);
            Painter.showConfirm(question, 0);
            refreshPhase = 0;
        }
    }

    /**
     * Polls the refresh dialog for screenState 2. Returns 1 after a successful refresh, 0 on
     * cancel, a dismissed loading popup or a failed reply, and -1 while still waiting.
     */
    private static int handleNetRefresh() {
        int result = Painter.popupResult();
        if (refreshPhase == 2) {
            // Options 0 and 1 each send a refresh with refreshMode set to their index; option 2
            // cancels.
            if (result != 0 && result != 1) {
                if (result == 2) {
                    return 0;
                }
            } else {
                if (result == 0) {
                    refreshMode = 0;
                } else {
                    refreshMode = 1;
                }
                Painter.showLoading(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
                Painter.setLoadingCancelable(false);
                Painter.setLoadingModal(false);
                InternalProtocol.requestOfficeRefresh(refreshMode);
                refreshPhase = 1;
            }
        } else if (refreshPhase == 1) {
            if (result == 0) {
                return 0;
            }
            // Both outcomes toast the server message; only result 0 reports success.
            if (InternalProtocol.officeRefreshResponseTime > 0L) {
                if (InternalProtocol.officeRefreshResult == 0) {
                    Painter.showToast(InternalProtocol.officeRefreshMessage, 1);
                    return 1;
                }
                Painter.showToast(InternalProtocol.officeRefreshMessage, 1);
                return 0;
            }
        }
        // Yes/no confirm: 0 sends the refresh with the stored refreshMode, 1 cancels.
        if (refreshPhase == 0) {
            if (result == 0) {
                Painter.showLoading(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
                Painter.setLoadingCancelable(false);
                Painter.setLoadingModal(false);
                InternalProtocol.requestOfficeRefresh(refreshMode);
                refreshPhase = 1;
            } else if (result == 1) {
                return 0;
            }
        }
        return -1;
    }

    private static void drawRefreshView() {
        Painter.drawPopup();
    }

    /**
     * Builds the pay-all list in OFFICER_ITEMLIST and OFFICER_COMMANDLIST with 80 px rows, a close
     * button at the title bar's right and a confirm button centred in it. It reuses the main
     * list's names, so whichever of this and initOfficerList ran last defines those lists.
     */
    private static void initPayAllView() {
        int closeWidth = Painter.buttonWidth(40);
        int closeHeight = Painter.buttonHeight(40);
        int payWidth = Painter.buttonWidth(41);
        int payHeight = Painter.buttonHeight(41);
        int detailWidth = Painter.buttonWidth(8);
        Painter.buttonHeight(8);
        backButtonRect = new short[]{(short) (GameConfig.panelBounds[0] + GameConfig.panelBounds[2] - Painter.buttonWidth(17)),
                (short) GameConfig.titleButtonY, (short) closeWidth, (short) closeHeight, (short) 40};
        confirmButtonRect = new short[]{(short) (GameConfig.panelBounds[0] + GameConfig.panelBounds[2] / 2 - payWidth / 2 - 10),
                (short) GameConfig.titleButtonY, (short) payWidth, (short) payHeight, (short) 41};
        selectedAction = -1;
        int count = TaskRegistry.getCount();
        itemListRect = new short[]{(short) (GameConfig.panelBounds[0] + 8), (short) (GameConfig.panelBounds[4] + 35),
                (short) (GameConfig.panelBounds[2] - 33), (short) (GameConfig.panelBounds[5] - 40)};
        ItemList.reset("OFFICER_ITEMLIST");
        if (ItemList.init("OFFICER_ITEMLIST", itemListRect) == 0) {
            for (int i = 0; i < count; i++) {
                ItemList.addRow("OFFICER_ITEMLIST", 80);
            }
        }
        CommandList.create("OFFICER_COMMANDLIST", true);
        if (CommandList.itemCount("OFFICER_COMMANDLIST") == 0) {
            int rowTop = GameConfig.panelBounds[4] + 10;
            int detailX = GameConfig.panelBounds[0] + GameConfig.panelBounds[2] - 10 - detailWidth;
            for (int i = 0; i < count; i++) {
                UiButtons.create("detail_command" + i, 8, 2618, 2618, "", detailWidth);
                CommandList.add("OFFICER_COMMANDLIST", "detail_command" + i, detailX,
                        ItemList.rowOffset("OFFICER_ITEMLIST", i) + rowTop + 5);
            }
        }
        selectedIndex = 0;
    }

    /**
     * Records a press on close, confirm or a row detail button and answers on release: 1 close, 2
     * confirm, 10 plus the row for a detail button. Returns 0 when GameConfig.dialogState() is 0
     * and -1 otherwise.
     */
    private static int handlePayAllInput() {
        int ret = 2;
        if (GameConfig.dialogState() == 0) {
            ret = 0;
        } else {
            int phase = Painter.touchPhase();
            if (phase == 0) {
                selectedAction = 0;
                if (InputState.isTouched(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3])) {
                    Painter.pressButton(backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3]);
                    selectedAction = 1;
                    return -1;
                }
                if (InputState.isTouched(1, confirmButtonRect[0], confirmButtonRect[1], confirmButtonRect[2], confirmButtonRect[3])) {
                    Painter.pressButton(confirmButtonRect[0], confirmButtonRect[1], confirmButtonRect[2], confirmButtonRect[3]);
                    selectedAction = 2;
                    return -1;
                }
                // Reset before each press so only a press that hits a detail button sets 1 for the
                // release.
                commandResult = -1;
                String command = CommandList.handleInput("OFFICER_COMMANDLIST", commandResult == 0 ? 3 : 2);
                if (command.endsWith("2")) {
                    InputState.consume();
                } else if (command.endsWith("1")) {
                    commandResult = 1;
                    return -1;
                }
                if (ItemList.rowCount("OFFICER_ITEMLIST") > 0) {
                    ItemList.handleInput("OFFICER_ITEMLIST", 2);
                }
            }
            if (phase == 2) {
                if (selectedAction == 1) {
                    return 1;
                }
                if (selectedAction == 2) {
                    return ret;
                }
                if (selectedAction == 3) {
                    return ItemList.selectedRow("OFFICER_ITEMLIST") + 10;
                }
                if (commandResult == 1) {
                    return CommandList.selected("OFFICER_COMMANDLIST") + 10;
                }
            }
            ret = -1;
        }
        return ret;
    }

    /**
     * Paints the pay-all view: payout time and officer count above the list, then 80 px rows with
     * name, jobs, loyalty, status and salary, and the repositioned detail buttons.
     */
    private static void drawPayAllView() {
        GameConfig.drawDialog((short) 12277);
        Painter.drawButton(backButtonRect[0], backButtonRect[1], backButtonRect[4], backButtonRect[2], 2547, selectedAction == 1);
        Painter.drawButton(confirmButtonRect[0], confirmButtonRect[1], confirmButtonRect[4], confirmButtonRect[2], 12291, selectedAction == 2);
        String timeTip = LocalizedText.get(2941, "re_\u6bcf\u65e5\u53ef\u53d1\u653e\u4ff8\u7984\u65f6\u95f4\u70b9",
                new String[][]{{"\u65f6\u95f4\u70b9", "8:00"}});
        int color = GameConfig.textColors[2];
        int headerX = itemListRect[0] + 5;
        int headerY = itemListRect[1] - GameConfig.fontHeight - 5;
        TextRenderer.setColor(color);
        TextRenderer.drawString(timeTip, headerX, headerY, 0);
        String mineLabel = LocalizedText.get(2942, "di_\u6211\u7684\u6587\u5b98", (String[][]) null);
        TaskRegistry.getState(OfficerText.currentOffice);
        int capacity = TaskRegistry.getReward();
        String countText = TaskRegistry.getCount() + "/" + capacity;
        int mineX = itemListRect[0] + itemListRect[2] - TextRenderer.stringWidth(mineLabel + countText) - 20;
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(mineLabel, mineX, headerY, 0);
        TextRenderer.setColor(color);
        TextRenderer.drawString(countText, TextRenderer.stringWidth(mineLabel) + mineX + 10, headerY, 0);
        int rowCount = ItemList.rowCount("OFFICER_ITEMLIST");
        if (rowCount == 0) {
            Painter.drawFrame(5, itemListRect[0], itemListRect[1], itemListRect[2] + 15, itemListRect[3]);
            String emptyText = LocalizedText.get(2943, "di_\u5f53\u524d\u6ca1\u6709\u6587\u5b98", (String[][]) null);
            Painter.drawOutlinedText(emptyText, itemListRect[0] + (itemListRect[2] + 15 - TextRenderer.stringWidth(emptyText)) / 2,
                    itemListRect[1] + 100, 13421772, 0, 0);
        } else {
            short[] view = ItemList.viewport("OFFICER_ITEMLIST");
            short viewX = view[0];
            short viewY = view[1];
            short viewWidth = view[2];
            short viewHeight = view[3];
            int rowWidth = viewWidth + (ItemList.drawScrollBar("OFFICER_ITEMLIST", viewX + viewWidth, viewY + 5, viewHeight - 10) ? 0 : 20);
            int[] clip = TextRenderer.getClip();
            TextRenderer.setClip(viewX, viewY, rowWidth, viewHeight);
            long[] ids = TaskRegistry.getSortedIds();
            int idCount = ids == null ? 0 : ids.length;
            int listTop = viewY - view[4];
            for (int row = 0; row < rowCount && row < idCount; row++) {
                long id = ids[row];
                int offset = ItemList.rowOffset("OFFICER_ITEMLIST", row);
                Painter.drawFrame(5, viewX, listTop + offset, rowWidth, 80);
                if (-100 - selectedIndex == row) {
                    Painter.drawFrame(5, viewX, listTop + offset, rowWidth, 80);
                }
                short headIcon = Painter.headIcon(TaskRegistry.getOrder(id), 0);
                int headWidth = IconRenderer.width(headIcon, 0);
                IconRenderer.draw(headIcon, viewX + 5, (80 - IconRenderer.height(headIcon, 0)) / 2 + (listTop + offset), 0);
                String name = TaskRegistry.getName(id);
                short level = TaskRegistry.getTier(id);
                short[] jobs = TaskRegistry.getRequiredA(id);
                short loyalty = TaskRegistry.getRank(id);
                int jobCount = jobs == null ? 0 : jobs.length;
                String levelUnit = LocalizedText.get(1586, "di_\u7ea7", (String[][]) null);
                int nameX = headWidth + viewX + 20;
                int nameY = offset + listTop + 5;
                TextRenderer.drawString(name + "(" + level + levelUnit + ")", nameX, nameY, 0);
                int jobY = GameConfig.fontHeight + nameY + 5;
                TextRenderer.setColor(13408512);
                String jobLabel = LocalizedText.get(1220, "di_\u804c\u4e1a", (String[][]) null);
                TextRenderer.drawString(jobLabel, nameX, jobY, 0);
                TextRenderer.setColor(10040013);
                int jobX = TextRenderer.stringWidth(jobLabel) + nameX + 3;
                for (int index = 0; index < jobCount; index++) {
                    if (index > 0) {
                        TextRenderer.setColor(color);
                        TextRenderer.drawString("|", jobX, jobY, 0);
                        jobX += TextRenderer.stringWidth("|");
                    }
                    String jobName = OfficerText.name(jobs[index]);
                    TextRenderer.setColor(OfficerText.color(jobs[index]));
                    TextRenderer.drawString(jobName, jobX, jobY, 0);
                    jobX += TextRenderer.stringWidth(jobName);
                }
                int loyaltyX = nameX + 128;
                String loyaltyLabel = LocalizedText.get(2965, "di_\u516d\u90e8\u5fe0\u8bda", (String[][]) null);
                TextRenderer.setColor(13408512);
                TextRenderer.drawString(loyaltyLabel, loyaltyX, jobY, 0);
                TextRenderer.setColor(OfficerText.loyaltyColor((int) loyalty));
                TextRenderer.drawString("" + (int) loyalty, TextRenderer.stringWidth(loyaltyLabel) + loyaltyX + 3, jobY, 0);
                TextRenderer.setColor(color);
                int statusY = GameConfig.fontHeight + jobY + 5;
                TextRenderer.setColor(13408512);
                String statusLabel = LocalizedText.get(2576, "di_\u72b6\u6001", (String[][]) null);
                TextRenderer.drawString(statusLabel, nameX, statusY, 0);
                String status = TaskRegistry.getStatusText(id);
                TextRenderer.setColor(color);
                TextRenderer.drawString(status, TextRenderer.stringWidth(statusLabel) + nameX + 3, statusY, 0);
                int salary = TaskRegistry.getPower(id);
                short paid = TaskRegistry.getSpecial(id);
                int salaryX = nameX + 128;
                TextRenderer.setColor(13408512);
                String salaryLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
                String salaryText = salary + unitSuffix;
                TextRenderer.drawString(salaryLabel, salaryX, statusY, 0);
                // Paid rows replace the salary figure with text 2944 in colour 65407.
                if (paid == 1) {
                    salaryText = LocalizedText.get(2944, "di_\u5df2\u53d1\u653e", (String[][]) null);
                    TextRenderer.setColor(65407);
                } else {
                    TextRenderer.setColor(color);
                }
                TextRenderer.drawString(salaryText, TextRenderer.stringWidth(salaryLabel) + salaryX + 3, statusY, 0);
                TextRenderer.setColor(color);
            }
            int buttonCount = CommandList.buttonCount("OFFICER_COMMANDLIST");
            int detailWidth = Painter.buttonWidth(8);
            for (int index = 0; index < buttonCount; index++) {
                int buttonX = GameConfig.panelBounds[0] + GameConfig.panelBounds[2] - 30 - detailWidth;
                // Buttons sit 18 px into each 80 px row, then 5 px more, and are parked off screen
                // when scrolled out of view as in drawOfficerList.
                int buttonY = itemListRect[1] + ItemList.rowOffset("OFFICER_ITEMLIST", index)
                        - ItemList.viewport("OFFICER_ITEMLIST")[4] + 18;
                if (buttonY < view[1] - Painter.buttonHeight(8) - 20 || buttonY > view[1] + view[3] - Painter.buttonHeight(8) / 2 + 5) {
                    buttonY = -100;
                }
                String buttonName = "detail_command" + index;
                buttonY += 5;
                CommandList.moveTo("OFFICER_COMMANDLIST", buttonName, buttonX, buttonY);
            }
            CommandList.draw("OFFICER_COMMANDLIST", true);
            TextRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * Opens a 200x120 yes/no popup centred horizontally 50 px from the top, asking with text 2945;
     * updatePayAllFlow reads its answer.
     */
    private static void openPayAllConfirm() {
        short dialogX = (short) ((HitTester.screenWidth() - 200) / 2);
        String[] buttons = {1729 + "", 1723 + ""};
        int buttonWidth = IconRenderer.width(1729, 0) + 40;
        UiButtons.create(buttons[0], 0, 1729, 1729, null, buttonWidth);
        UiButtons.create(buttons[1], 0, 1723, 1724, null, buttonWidth);
        Painter.openPopup(dialogX, 50, 200, 120, buttons, 0, 0, 0);
        Painter.showConfirm(LocalizedText.get(2945,
                "di_\u786e\u5b9a\u8981\u6309\u7b49\u7ea7\u4e00\u952e\u53d1\u653e\u4ff8\u7984\u7ed9\u6240\u6709\u4eca\u65e5\u672a\u53d1\u4ff8\u7984\u7684\u6587\u5b98\u5417",
                (String[][]) null), 0);
    }

    /**
     * Starts the pay-all flow at its list with fresh rows.
     */
    private static void openPayAll() {
        appointState = 0;
        initPayAllView();
    }

    /**
     * appointState 0 is the list, 1 the yes/no confirm, 2 waiting for the server and 3 an officer
     * detail opened from the list. Returns OfficerAppoint.updateDismiss()'s non-negative result,
     * other than 1, when the detail closes. Otherwise it returns -1.
     */
    private static int updatePayAllFlow() {
        int ret;
        if (appointState == 0) {
            ret = handlePayAllInput();
            // Confirm opens the yes/no popup; a detail button opens that officer in OfficerAppoint
            // if the row is still inside TaskRegistry's id list.
            if (ret == 2) {
                openPayAllConfirm();
                appointState = 1;
            } else if (ret >= 10) {
                long[] ids = TaskRegistry.getSortedIds();
                long idCount = ids == null ? 0L : ids.length;
                int index = ret - 10;
                if (index >= 0 && index < idCount) {
                    appointState = 3;
                    OfficerAppoint.loadOfficer(ids[index]);
                }
            }
        } else if (appointState == 1) {
            int result = Painter.popupResult();
            if (result >= 0) {
                appointState = 0;
                // Only answer 0 sends the pay-all request; any other answer returns to the list.
                if (result == 0) {
                    appointState = 2;
                    Painter.showLoading(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
                    Painter.setLoadingCancelable(false);
                    Painter.setLoadingModal(false);
                    InternalProtocol.requestOfficerControl((short) 3, -1L, null, (byte) 0);
                }
            }
            ret = -1;
        } else {
            if (appointState == 2) {
                // While waiting, a popup result of 0 returns to the list without reading any
                // reply.
                if (Painter.popupResult() == 0) {
                    appointState = 0;
                } else if (InternalProtocol.officerControlResponseTime > 0L) {
                    if (InternalProtocol.officerControlResult >= 0) {
                        Painter.showToast(InternalProtocol.officerControlMessage, 1);
                        // A successful reply rebuilds the list so paid states are reread from
                        // TaskRegistry.
                        initPayAllView();
                    } else {
                        Painter.showToast(InternalProtocol.officerControlMessage, 1);
                    }
                    appointState = 0;
                }
            } else if (appointState == 3) {
                ret = OfficerAppoint.updateDismiss();
                if (ret >= 0) {
                    appointState = 0;
                    // Result 1 rebuilds the list and is swallowed as -1; other non-negative
                    // results are passed on.
                    if (ret == 1) {
                        initPayAllView();
                        ret = -1;
                    }
                    return ret;
                }
            }
            ret = -1;
        }
        return ret;
    }

    /**
     * Draws the list, the popup while confirming or waiting, or OfficerAppoint's screen for an
     * opened officer.
     */
    private static void drawPayAllFlow() {
        if (appointState == 0) {
            drawPayAllView();
        } else if (appointState == 1) {
            Painter.drawPopup();
        } else if (appointState == 2) {
            Painter.drawPopup();
        } else if (appointState == 3) {
            OfficerAppoint.renderState();
        }
    }
}
