/*
 * Drives the treasure screens as frame-by-frame state machines over static fields: a paged main
 * list of treasures, searches that spend one of two items, a free-treasure list, a find panel that
 * sends troops, and an action panel listing the player's armies aimed at one treasure. Each
 * request method zeroes a response time and sends a packet, and the matching parse method, once
 * called with response data, fills pending fields and stamps that time, which the tick methods
 * poll each frame. refreshTreasureList copies a pending list into the displayed arrays and
 * remembers its time, so a later stamp marks newer data. Tick methods return 0 to close their
 * screen and -1 to stay, and each has a draw method that branches on the same state field.
 */
package valneRen.game;

import scriptAPI.core.ArrayUtil;
import scriptAPI.core.ImageRes;
import scriptAPI.core.Input;
import scriptAPI.core.Message;
import scriptAPI.core.Platform;
import scriptAPI.core.Sys;
import scriptAPI.core.TextRenderer;
import valneRen.GameMain;
import valneRen.data.ArmyData;
import valneRen.data.Bag;
import valneRen.data.GeneralInfo;
import valneRen.data.ItemTable;
import valneRen.data.Lang;
import valneRen.data.PresetData;
import valneRen.data.Role;
import valneRen.game.comUI.PopupMenu;
import valneRen.game.comUI.ScrollList;
import valneRen.gameHD.HDFrame;
import valneRen.net.Connection;
import valneRen.packet.PacketBuilder;

public class TreasureHuntPanel {
   private static final int KIND_1 = 1;
   private static final int KIND_2 = 2;
   private static final int KIND_3 = 3;
   private static final int KIND_4 = 4;
   private static final int KIND_5 = 5;
   private static final int KIND_6 = 6;
   private static final int KIND_7 = 7;
   private static final int KIND_8 = 8;
   private static final int KIND_9 = 9;
   /**
    * Item ids of the two search items, taken from the last applied info response; treasureIdB
    * backs the rightmost top-bar button and item-use kind 1, treasureIdA the button left of it and
    * kind 0.
    */
   private static int treasureIdA;
   private static int treasureIdB;
   /**
    * Response time of the list that refreshTreasureList last applied; an infoTime above it means a
    * newer list is waiting in the pending fields.
    */
   private static long savedInfoTime;
   private static int ownedCount;
   private static int ownedMax;
   private static long refreshEndTime;
   /**
    * 0 or 1, sent as the mode of the info request; the myRect icon flips it and draws its second
    * image only when it is 1.
    */
   private static int viewMode;
   /**
    * Page shown and the highest page, both from the server; paging asks for currentIndex - 1 only
    * when that is above 0, and for currentIndex + 1 only up to maxIndex.
    */
   private static int currentIndex;
   private static int maxIndex;
   /**
    * Displayed treasure list as parallel arrays indexed by scroll-list row; all sixteen list
    * arrays are rebuilt together with the length of the pendingIds they are copied from.
    */
   private static long[] listIds;
   private static short[] listTypes;
   private static String[] listNames;
   private static short[] listIcons;
   private static long[] listEndTimes;
   private static String[] listCities;
   private static long[] listCityIds;
   /**
    * 0 while the first info response is awaited, 1 once the main panel has been laid out.
    */
   private static int treasureState;
   private static short[] freeGetRect;
   private static short[] freeCloseRect;
   /**
    * Phase of tick(): 0 waits for the detail response behind the loading dialog, 2 runs the action
    * panel.
    */
   private static int detailState;
   /**
    * Overlay on the action panel: 0 none, 1 find panel, 2 army popup, 3 march detail, 4 speed-up,
    * 5 expedition, 6 alert detail, 7 garrison detail, 8 give-up dialog; tickActionPanel and
    * drawActionPanel branch on the same values.
    */
   private static int actionState;
   private static final int PHASE_0 = 0;
   private static final int PHASE_1 = 1;
   private static final int PHASE_2 = 2;
   private static final int PHASE_3 = 3;
   private static final int PHASE_4 = 4;
   private static final int PHASE_5 = 5;
   private static final int PHASE_6 = 6;
   private static final int PHASE_7 = 7;
   private static final int PHASE_8 = 8;
   private static final int MODE_0 = 0;
   private static final int MODE_1 = 1;
   private static final int MODE_2 = 2;
   private static final int MODE_3 = 3;
   /**
    * Button rects hold x, y, width, height and, at index 4, the style passed to Ui.drawButton;
    * detailRect holds only the first four.
    */
   private static short[] detailRect;
   private static short[] exploreRect;
   private static short[] seizeRect;
   private static short[] giveUpRect;
   private static short[] backRect;
   /**
    * Scroll-list key shared by buildActionList, tickActionPanel and drawActionPanel; its rows line
    * up one to one with actionTypes and actionIds.
    */
   private static final String ARMY_ACTION_LIST = "detail_armyAction_list";
   private static long[] listOwnerIds;
   private static String[] listOwnerNames;
   private static String[] listOwnerTags;
   private static int[] listStorage;
   private static String[] listStorageInfo;
   private static String[] listYields;
   private static int[] listOutputs;
   private static long[] listExtraA;
   private static long[] listExtraB;
   /**
    * Server time at which the found treasure began blinking; read together with highlightId in
    * drawMainPanel.
    */
   private static long highlightStart;
   /**
    * itemUseState is 0 while the item-use response is awaited, 1 while its result dialog shows and
    * 2 while the item shop runs; itemUseArg keeps the kind so a purchase can retry the same
    * search.
    */
   private static int itemUseState;
   private static int itemUseArg;
   /**
    * 0 while the free list loads, 1 once it is laid out and running.
    */
   private static int freeSearchState;
   private static final int POP_0 = 0;
   private static final int POP_1 = 1;
   private static int freeCount;
   private static long freeTotal;
   /**
    * Server-time deadline counted down beside the free get button; it replaces refreshEndTime when
    * the free screen closes.
    */
   private static long freeEnd;
   private static long[] freeIds;
   private static String[] freeNames;
   private static String[] freeCities;
   private static long[] freeCityIds;
   /**
    * 0 free list, 1 action panel for a chosen row, 2 reloading after the get button.
    */
   private static int freeState;
   private static short[] freePanelRect;
   private static short[] freeListRect;
   private static final int FLAG_0 = 0;
   /**
    * Target and display values for the find panel, set by openTreasurePanel; treasureId and
    * titleText are what Expedition.start receives.
    */
   private static long treasureId;
   private static String cityName;
   private static int titleIcon;
   private static long ownerId;
   private static String ownerName;
   private static String ownerTag;
   private static int storage;
   private static String output;
   private static short[] confirmRect;
   private static short[] cancelRect;
   /**
    * 0 while the confirmation dialog is up, 1 while the give-up response is awaited.
    */
   private static int giveUpState;
   private static final int SAVE_0 = 0;
   private static final int SAVE_1 = 1;
   private static long giveUpId;
   /**
    * Troop ids and counts from the last info or detail response, handed to Expedition.setTroops
    * when the find panel opens.
    */
   private static short[] armyIds;
   private static int[] armyCounts;
   /**
    * Values parsed from responses and held here until refreshTreasureList copies them into the
    * displayed fields.
    */
   private static int pendingTreasureIdA;
   private static int pendingTreasureIdB;
   private static int pendingOwnedCount;
   private static int pendingOwnedMax;
   private static long pendingRefreshEnd;
   private static int pendingViewMode;
   private static int pendingCurrentIndex;
   private static int pendingMaxIndex;
   private static long[] pendingIds;
   /**
    * Armies aimed at the selected treasure: type 1 march, 2 alert, 3 garrison, each with the id
    * used to look it up again through ArmyData, since indexes can shift between frames.
    */
   private static short[] actionTypes;
   private static long[] actionIds;
   /**
    * When true the action panel prints dashes for owner, storage, yield and time.
    */
   private static boolean noInfo;
   /**
    * Treasure shown in the action panel, set by openActionDetail and partly refreshed from a new
    * list after a give-up.
    */
   private static long selectedId;
   private static String selectedName;
   private static long selectedCityId;
   private static String selectedCity;
   private static int selectedIcon;
   private static int selectedStorage;
   private static String selectedStorageInfo;
   private static String selectedOutput;
   private static long selectedOwnerId;
   private static String selectedOwnerName;
   private static String selectedOwnerTag;
   private static long selectedEndTime;
   /**
    * Army type and id the popup was opened for; readActionPopup returns them with the chosen key.
    */
   private static int actionKind;
   private static long actionArg;
   /**
    * 0 while a Lang message dialog refuses the speed-up, 1 while the item-use screen runs.
    */
   private static int speedupState;
   private static final int DETAIL_0 = 0;
   private static final int DETAIL_1 = 1;
   /**
    * 0 troop selection, 1 expedition running.
    */
   private static int findState;
   private static short[] panelRect;
   private static short[] panelInnerRect;
   /**
    * Width of the right column of the find panel; the left frame takes the inner width minus this
    * and 5 more.
    */
   private static int cellWidth;
   /**
    * 1 for the exploreRect path, sending expedition mode 18; 0 for the seizeRect path, mode 19.
    */
   private static int treasureKind;
   private static String titleText;
   private static final int FLAG_1 = 1;
   private static String pendingStorageInfoUnusedGuard;
   private static String detailStorageInfo;
   private static String detailOutput;
   private static long detailOwnerId;
   private static String detailOwnerName;
   private static String detailOwnerTag;
   private static long detailEndTime;
   /**
    * itemUseTime stays zero until parseItemUseResult runs, which is what tickGetTreasure polls;
    * code and message decide the result dialog.
    */
   private static long itemUseStart;
   private static long itemUseTime;
   private static int itemUseCode;
   private static String itemUseMessage;
   /**
    * Id the last item use found, negative for none; foundName and foundCity come from the list
    * sent with it and stay empty when the id is not in that list.
    */
   private static long foundId;
   private static String foundName;
   private static String foundCity;
   private static long giveUpStart;
   private static long giveUpTime;
   private static int giveUpCode;
   private static String giveUpMessage;
   /**
    * recordTime is zeroed by requestRecordInfo and stamped by parseRecordInfo; recordText is
    * cached and reused by later presses of the record button.
    */
   private static long recordRequestTime;
   private static long recordTime;
   private static String recordText;
   /**
    * Free-list response values; refreshFreeList assigns them to the free fields by reference.
    */
   private static long pendingFreeTotal;
   private static int pendingFreeCount;
   private static long pendingFreeEnd;
   private static long[] pendingFreeIds;
   private static String[] pendingFreeNames;
   private static String[] pendingFreeCities;
   private static long[] pendingFreeCityIds;
   private static short[] pendingTypes;
   private static String[] pendingNames;
   private static short[] pendingIcons;
   private static long[] pendingEndTimes;
   private static String[] pendingCities;
   private static long[] pendingCityIds;
   private static long[] pendingOwnerIds;
   private static String[] pendingOwnerNames;
   private static String[] pendingOwnerTags;
   private static int[] pendingStorage;
   private static String[] pendingStorageInfo;
   private static String[] pendingYields;
   private static int[] pendingOutputs;
   private static long[] pendingExtraA;
   private static long[] pendingExtraB;
   /**
    * infoTime is zeroed by requestTreasureInfo and refreshTreasureList and stamped by every parse
    * that delivers a list, so a value above zero means a list is waiting in the pending fields.
    */
   private static long infoRequestTime;
   private static long infoTime;
   /**
    * Last detail response, read by tick() once detailTime is stamped.
    */
   private static long detailRequestTime;
   private static long detailTime;
   private static long detailId;
   private static String detailName;
   private static int detailType;
   private static long detailCityId;
   private static String detailCity;
   private static int detailIcon;
   private static int detailStorage;
   private static int cellUnused;
   /**
    * freeListTime stays zero until parseFreeTreasureList runs; a freeListResult below zero makes
    * checkFreeList show freeListMessage as an error.
    */
   private static long freeListReqTime;
   private static long freeListTime;
   private static int freeListResult;
   private static String freeListMessage;
   private static final int CHOICE_0 = 0;
   private static final int CHOICE_1 = 1;
   private static final int CHOICE_2 = 2;
   private static final int CHOICE_3 = 3;
   private static final int CHOICE_4 = 4;
   private static final int CHOICE_5 = 5;
   private static final int CHOICE_6 = 6;
   private static final int CHOICE_7 = 7;
   /**
    * Overlay on the main panel: 0 none, 1 item use, 2 action panel, 3 info reload, 4 back to 0 on
    * the next tick, 5 record loading, 6 record view, 7 free treasure.
    */
   private static byte mainState;
   /**
    * Main panel layout built once by initLayout; myRect also carries its two images at indices 4
    * and 5.
    */
   private static short[] mainRect;
   private static short[] mainInnerRect;
   private static short[] topBarRect;
   private static short[] myRect;
   private static short[] randomRect;
   private static short[] treasureARect;
   private static short[] treasureBRect;
   private static short[] recordRect;
   private static short[] refreshRect;
   private static short[] closeRect;
   private static short[] leftRect;
   private static short[] rightRect;
   private static short[] indicatorRect;
   private static String treasureListKey = "treasureList";
   /**
    * Control picked on the main panel: 1 and 2 the two item buttons, 3 close, 4 and 5 the page
    * arrows, 6 record, 7 refresh, 8 the myRect toggle, 9 randomRect, and 10 plus the row index for
    * a list row; -1 is none.
    */
   private static int mainChoice = -1;
   /**
    * -1, or the id of a found treasure whose row blinks for about a second after the search.
    */
   private static long highlightId = -1L;
   /**
    * -1 none, 1 close, 2 get, or 10 plus the index of a free-list row.
    */
   private static int freeChoice = -1;
   private static String freeListKey = "randomTreasureMainList";
   /**
    * 0 exploreRect, 1 seizeRect, 2 backRect, 3 giveUpRect, 10 plus the index of an army row, -1
    * none.
    */
   private static int actionChoice = -1;
   /**
    * 0 confirm, 1 cancel, -1 none.
    */
   private static int findChoice = -1;

   /**
    * Dims the whole screen with fillAlphaRect before the text viewer draws, so the main panel
    * shows faintly behind the record.
    */
   private static void drawTreasureRecord() {
      TextRenderer.fillAlphaRect(0, 0, Sys.getScreenWidth(), Sys.getScreenHeight(), 0, 70);
      TextViewer.draw(null, (short)8313);
   }

   /**
    * Rebuilds actionTypes, actionIds and the army scroll list for selectedId in two passes over
    * ArmyData.getEntries: the first counts matches to size the arrays, the second fills them. Both
    * passes, and the counting loops in drawMainPanel and drawFreeTreasurePanel, use the same
    * filter; if the fill test ever accepted an entry the count test rejected, pos would run past
    * the arrays.
    */
   private static void buildActionList() {
      long id = selectedId;
      short[][] entries = ArmyData.getEntries();
      int count;
      if(entries != null) {
         count = 0;
         for(int i = 0; i < entries.length; ++i) {
            short[] entry = entries[i];
            short type = entry[0];
            short index = entry[1];
            // A march matches when its march type is 14 or its kind is 6, and its target is the
            // selected id.
            if(type == 1) {
               int marchType = ArmyData.getMarchType(index);
               byte marchKind = ArmyData.getMarchKind(index);
               if((marchType == 14 || marchKind == 6) && ArmyData.getMarchTargetId(index) == id) {
                  ++count;
               }
            } else if(type == 2) {
               // An alert matches with alert type 14 and a garrison with garrison type 6, each
               // aimed at the same id.
               if(ArmyData.getAlertType(index) == 14 && ArmyData.getAlertTargetId(index) == id) {
                  ++count;
               }
            } else if(type == 3 && ArmyData.getGarrisonType(index) == 6 && ArmyData.getGarrisonTargetId(index) == id) {
               ++count;
            }
         }

         actionTypes = new short[count];
         actionIds = new long[count];
         // March ids come from an array indexed by the entry's index, while alerts and garrisons
         // have per-index getters.
         long[] marchIds = ArmyData.getMarchIds();
         int pos = 0;

         for(int i = 0; i < entries.length; ++i) {
            short[] entry = entries[i];
            short type = entry[0];
            short index = entry[1];
            if(type == 1) {
               int marchType = ArmyData.getMarchType(index);
               byte marchKind = ArmyData.getMarchKind(index);
               if((marchType == 14 || marchKind == 6) && ArmyData.getMarchTargetId(index) == id) {
                  actionTypes[pos] = type;
                  actionIds[pos] = marchIds[index];
                  ++pos;
               }
            } else if(type == 2) {
               if(ArmyData.getAlertType(index) == 14 && ArmyData.getAlertTargetId(index) == id) {
                  actionTypes[pos] = type;
                  actionIds[pos] = ArmyData.getAlertId(index);
                  ++pos;
               }
            } else if(type == 3 && ArmyData.getGarrisonType(index) == 6 && ArmyData.getGarrisonTargetId(index) == id) {
               actionTypes[pos] = type;
               actionIds[pos] = ArmyData.getGarrisonId(index);
               ++pos;
            }
         }
      } else {
         // With no entries the scroll list ends up empty; the arrays keep their previous contents,
         // but drawing reads only as many as the list has rows.
         count = 0;
      }

      if(ARMY_ACTION_LIST != null) {
         ScrollList.clear(ARMY_ACTION_LIST);

         for(int i = 0; i < count; ++i) {
            // Each army row is 60 pixels high; drawActionPanel derives its box height from the
            // list's total.
            ScrollList.addItem(ARMY_ACTION_LIST, 60);
         }
      }

      // Scrolling to the top keeps the view in range after the row count changes.
      ScrollList.scrollTo(ARMY_ACTION_LIST, 0);
   }

   // true when an army in the list no longer exists
   private static boolean hasMissingAction() {
      // Called every frame in the list state; a true result makes tickActionPanel rebuild the list
      // so stale rows are dropped before they are touched or drawn.
      if(actionTypes != null) {
         int length = actionTypes.length;

         for(int i = 0; i < length; ++i) {
            short type = actionTypes[i];
            long id = actionIds[i];
            if(type == 1 ? ArmyData.indexOfMarch(id) < 0
                  : type == 2 ? ArmyData.indexOfAlert(id) < 0 : type == 3 && ArmyData.indexOfGarrison(id) < 0) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Advances the action panel one frame, returning 0 to close it or -1 to stay. State 0 handles
    * the panel's own buttons and rows; states 1 to 8 forward to a sub-screen and fall back to 0
    * when it returns 0. Two cases close the whole panel instead: an expedition result of -100, and
    * a give-up after which the treasure is missing from the new list.
    */
   private static int tickActionPanel() {
      if(actionState == 0) {
         // A back request from PanelUi closes the panel at once, before any other input is read.
         if(PanelUi.checkBack() == 0) {
            return 0;
         }

         // While a dialog is up, such as the version message from a row touch, it takes all input.
         if(Ui.isDialogShown()) {
            Ui.tickDialog();
            return -1;
         }

         if(hasMissingAction()) {
            buildActionList();
         }

         // Touch state 0 is the pass that tests the pointer and marks a pressed control; state 2
         // acts on what was marked.
         int touch = Ui.getTouchState();
         if(touch == 0) {
            if(Input.isPointerIn(1, exploreRect[0], exploreRect[1], exploreRect[2], exploreRect[3])) {
               Ui.setPressed(exploreRect[0], exploreRect[1], exploreRect[2], exploreRect[3]);
               actionChoice = 0;
            } else if(selectedOwnerId != Role.getId() && Input.isPointerIn(1, seizeRect[0], seizeRect[1], seizeRect[2], seizeRect[3])) {
               Ui.setPressed(seizeRect[0], seizeRect[1], seizeRect[2], seizeRect[3]);
               actionChoice = 1;
            } else if(Input.isPointerIn(1, backRect[0], backRect[1], backRect[2], backRect[3])) {
               Ui.setPressed(backRect[0], backRect[1], backRect[2], backRect[3]);
               actionChoice = 2;
            } else if(selectedOwnerId == Role.getId() && Input.isPointerIn(1, giveUpRect[0], giveUpRect[1], giveUpRect[2], giveUpRect[3])) {
               Ui.setPressed(giveUpRect[0], giveUpRect[1], giveUpRect[2], giveUpRect[3]);
               actionChoice = 3;
            } else {
               actionChoice = -1;
            }

            // A row hit overrides any button choice; handleTouch reports row n as -100 - n, so a
            // result of -103 selects row 3 and sets actionChoice to 13.
            if(ScrollList.size(ARMY_ACTION_LIST) > 0) {
               if(actionChoice >= 10) {
                  actionChoice = -1;
               }

               int result = ScrollList.handleTouch(ARMY_ACTION_LIST, 2);
               if(result <= -100) {
                  int index = -result - 100;
                  actionChoice = index + 10;
                  short type = actionTypes[index];
                  long id = actionIds[index];
                  if(type == 1) {
                     int marchIndex = ArmyData.indexOfMarch(id);
                     if(marchIndex >= 0) {
                        // A march in state 1 goes straight to the battle view instead of the
                        // popup, unless the client version level is 3, which gets a Lang message.
                        if(ArmyData.getMarchState(marchIndex) == 1) {
                           if(ClientInfo.getVersionLevel() == 3) {
                              Ui.showMessage(Lang.get(20, "di_\u63d0\u793a\u7248\u672c\u8fc7\u4f4e", (String[][])null));
                           } else {
                              BattleView.setBattle(id, 0);
                              BattleView.open(1);
                              Input.reset();
                              Ui.clearPressed();
                              if(Platform.getType() == 3 || Platform.getType() == 3) {
                                 GameMain.setFrameRate(60);
                              }
                           }
                        } else {
                           // Other march states open the popup; actionKind and actionArg remember
                           // this army for readActionPopup, and state 2 waits for the choice.
                           showActionPopup(type, id);
                           Input.reset();
                           Ui.clearPressed();
                           actionState = 2;
                        }
                     }
                  } else if(type == 2) {
                     if(ArmyData.indexOfAlert(id) >= 0) {
                        showActionPopup(type, id);
                        actionState = 2;
                     }
                  } else if(type == 3 && ArmyData.indexOfGarrison(id) >= 0) {
                     showActionPopup(type, id);
                     actionState = 2;
                  }
               }
            }
         } else if(touch == 2) {
            // The choice is cleared before acting, so the pressed highlight drops even on the
            // paths that return.
            int choice = actionChoice;
            actionChoice = -1;
            Input.reset();
            if(choice == 0) {
               // exploreRect opens the find panel with kind 1 and seizeRect with kind 0; both pass
               // selectedCityId, which becomes treasureId and is sent by Expedition.start.
               openTreasurePanel(1, selectedCityId, selectedName, selectedCity, selectedIcon, selectedStorage, selectedOutput, selectedOwnerId, selectedOwnerName, selectedOwnerTag);
               actionState = 1;
            } else if(choice == 1) {
               openTreasurePanel(0, selectedCityId, selectedName, selectedCity, selectedIcon, selectedStorage, selectedOutput, selectedOwnerId, selectedOwnerName, selectedOwnerTag);
               actionState = 1;
            } else {
               if(choice == 2) {
                  return 0;
               }

               if(choice == 3) {
                  // giveUpRect asks for confirmation; state 8 runs tickGiveUp until it returns 0.
                  showGiveUp(selectedId);
                  actionState = 8;
               }
            }
         }
      } else if(actionState == 1) {
         // After the find panel closes a new expedition may target this treasure, so the army list
         // is rebuilt.
         if(tickFindPanel() == 0) {
            buildActionList();
            actionState = 0;
         }
      } else if(actionState == 2) {
         // readActionPopup returns null until a popup entry is chosen, so this state waits across
         // frames.
         String[] popup = readActionPopup();
         if(popup != null) {
            String key = popup[0];
            int kind = Sys.parseInt(popup[1]);
            long id = Sys.parseLong(popup[2]);
            // Each key first checks that the army still exists, since it may have ended since the
            // popup opened, and falls back to the list when it has gone.
            if(key.equals("actionpop_speedup")) {
               if(ArmyData.indexOfMarch(id) >= 0) {
                  checkSpeedup(kind, id);
                  actionState = 4;
               } else {
                  actionState = 0;
               }
            } else if(key.equals("actionpop_expcheck")) {
               int marchIndex = ArmyData.indexOfMarch(id);
               if(marchIndex >= 0) {
                  ArmyDetail.armyId = id;
                  ArmyDetail.armyIndex = (short)marchIndex;
                  ArmyDetail.openMarch();
                  Input.reset();
                  Ui.clearPressed();
                  actionState = 3;
               } else {
                  actionState = 0;
               }
            } else if(!key.equals("actionpop_infoBattle") && !key.equals("actionpop_infoBattle")) {
               if(key.equals("actionpop_attack")) {
                  int alertIndex = ArmyData.indexOfAlert(id);
                  if(alertIndex >= 0) {
                     // Attack starts an expedition of mode 4 against the alert's id and name;
                     // state 5 ticks it.
                     Expedition.start(null, 4, id, ArmyData.getAlertName(alertIndex));
                     actionState = 5;
                  } else {
                     actionState = 0;
                  }
               } else if(key.equals("actionpop_warncheck")) {
                  int marchIndex = ArmyData.indexOfAlert(id);
                  if(marchIndex >= 0) {
                     ArmyDetail.armyId = id;
                     ArmyDetail.armyIndex = (short)marchIndex;
                     ArmyDetail.openAlert();
                     Input.reset();
                     Ui.clearPressed();
                     actionState = 6;
                  } else {
                     actionState = 0;
                  }
               } else if(key.equals("actionpop_garcheck")) {
                  int garrisonIndex = ArmyData.indexOfGarrison(id);
                  if(garrisonIndex >= 0) {
                     ArmyDetail.armyId = id;
                     ArmyDetail.armyIndex = (short)garrisonIndex;
                     ArmyDetail.openGarrison();
                     Input.reset();
                     Ui.clearPressed();
                     actionState = 7;
                  } else {
                     actionState = 0;
                  }
               }
            } else if(ClientInfo.getVersionLevel() == 3) {
               Ui.showMessage(Lang.get(20, "di_\u63d0\u793a\u7248\u672c\u8fc7\u4f4e", (String[][])null));
            } else {
               BattleView.setBattle(id, 0);
               BattleView.open(1);
               Input.reset();
               if(Platform.getType() == 3 || Platform.getType() == 3) {
                  GameMain.setFrameRate(60);
               }
            }

            // This is checked after the branches above. The return and call-back keys match none
            // of them and only go back to the list.
            if(key.equals("actionpop_return") || key.equals("actionpop_infoBattle") || key.equals("actionpop_callback")) {
               actionState = 0;
            }
         }
      } else if(actionState == 3) {
         if(ArmyDetail.tickMarch() == 0) {
            actionState = 0;
         }
      } else if(actionState == 4) {
         if(tickSpeedup() == 0) {
            actionState = 0;
         }
      } else if(actionState == 5) {
         // -100 from the expedition closes the whole action panel, as it does in tickFindPanel.
         int result = Expedition.tick();
         if(result == 0) {
            actionState = 0;
         } else if(result == -100) {
            return 0;
         }
      } else if(actionState == 6) {
         if(ArmyDetail.tickAlert() == 0) {
            actionState = 0;
         }
      } else if(actionState == 7) {
         if(ArmyDetail.tickGarrison() == 0) {
            actionState = 0;
         }
      } else if(actionState == 8 && tickGiveUp() == 0) {
         if(infoTime > 0L && pendingIds != null) {
            int index = ArrayUtil.indexOf(selectedId, pendingIds);
            if(index < 0) {
               return 0;
            }

            selectedName = pendingNames[index];
            selectedCity = pendingCities[index];
            selectedIcon = pendingIcons[index];
            selectedStorage = pendingStorage[index];
            selectedStorageInfo = pendingStorageInfo[index];
            selectedOutput = pendingYields[index];
            selectedOwnerId = pendingOwnerIds[index];
            selectedOwnerName = pendingOwnerNames[index];
            selectedOwnerTag = pendingOwnerTags[index];
            selectedEndTime = pendingEndTimes[index];
         }

         actionState = 0;
      }

      return -1;
   }

   /**
    * Draws the action panel: a detail box for the selected treasure, the buttons tickActionPanel
    * responds to, the armies aimed at the treasure, then the sub-screen for actionState on top.
    */
   private static void drawActionPanel() {
      TextRenderer.fillAlphaRect(0, 0, Sys.getScreenWidth(), Sys.getScreenHeight(), 0, 70);
      PanelUi.drawBackground((short)12085);
      int fontHeight = TextRenderer.getFontHeight();
      short rectX = detailRect[0];
      short rectY = detailRect[1];
      short rectW = detailRect[2];
      short rectH = detailRect[3];
      Ui.drawBox(5, rectX, rectY, rectW, rectH);
      boolean unknown = noInfo;
      String name = selectedName;
      int icon = selectedIcon;
      long owner = selectedOwnerId;
      String ownerNameText = selectedOwnerName;
      String ownerTagText = selectedOwnerTag;
      String city = selectedCity;
      int storageValue = selectedStorage;
      String storageInfo = selectedStorageInfo;
      String outputText = selectedOutput;
      int iconW = ImageRes.getWidth(icon, 0);
      int iconH = ImageRes.getHeight(icon, 0);
      int iconX = rectX + 5;
      int iconY = rectY + (rectH - iconH) / 2;
      ImageRes.draw(icon, iconX, iconY, 0);
      int textX = iconX + iconW + 10;
      // Four text lines with three 2-pixel gaps are centred on the icon; a 64-pixel icon and a
      // 12-pixel font give (64 - 48 - 6) / 2 = 5 pixels below the icon top.
      int textY = iconY + (iconH - fontHeight * 4 - 6) / 2;
      TextRenderer.setColor(8321219);
      TextRenderer.drawString(name, textX, textY, 0);
      int cityY = textY + fontHeight + 2;
      TextRenderer.drawString(Lang.get(148, "di_\u57ce\u6c60", (String[][])null) + "\uff1a" + city, textX, cityY, 0);
      if(owner == Role.getId()) {
         TextRenderer.setColor(16776960);
      } else {
         TextRenderer.setColor(8321219);
      }

      int ownerY = cityY + fontHeight + 2;
      String ownerLabel = Lang.get(2092, "di_\u5f52\u5c5e", (String[][])null);
      String unowned = Lang.get(2274, "di_\u65e0", (String[][])null);
      // An owner id of -1 shows the unowned text, otherwise the tag in brackets before the name;
      // with noInfo the whole line becomes dashes.
      String ownerDisplay = ownerLabel + "\uff1a" + (owner != -1L ? "\u3010" + ownerTagText + "\u3011" + ownerNameText : unowned);
      TextRenderer.drawString(unknown ? ownerLabel + "\uff1a--" : ownerDisplay, textX, ownerY, 0);
      TextRenderer.setColor(8321219);
      // The second column starts 125 pixels right of the first and holds storage and yield.
      int col2X = textX + 125;
      String storageLabel = Lang.get(1787, "di_\u6807\u9898\u50a8\u91cf", (String[][])null);
      String storageDisplay = storageLabel + "\uff1a" + storageValue + "\uff08" + storageInfo + "\uff09";
      TextRenderer.drawString(unknown ? storageLabel + "\uff1a--" : storageDisplay, col2X, textY, 0);
      String yieldLabel = Lang.get(613, "di_\u4ea7\u91cf", (String[][])null);
      String yieldDisplay = yieldLabel + outputText;
      TextRenderer.drawString(unknown ? yieldLabel + "--" : yieldDisplay, col2X, textY + fontHeight + 2, 0);
      int timeY = ownerY + fontHeight + 2;
      long now = GameMain.getServerTime();
      // Remaining time is whole seconds to selectedEndTime, clamped at 0; 3725 seconds splits into
      // 1 hour, 2 minutes and 5 seconds and prints as 01:02:05. Hours are not capped, so 100 hours
      // prints as 100.
      long remainSec = (selectedEndTime - now) / 1000L;
      if(remainSec < 0L) {
         remainSec = 0L;
      }

      int hours = (int)(remainSec / 3600L);
      int mins = (int)(remainSec % 3600L) / 60;
      int secs = (int)(remainSec % 3600L) % 60;
      TextRenderer.setColor(3328089);
      String refreshLabel = Lang.get(1810, "di_\u6807\u9898\u5237\u65b0", (String[][])null);
      String refreshPrefix = refreshLabel + "\uff1a";
      // An owner id of 0 or above picks the Lang 1805 label, a negative one refreshPrefix.
      String timeLabel = owner >= 0L ? Lang.get(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", (String[][])null) : refreshPrefix;
      String timeText = timeLabel + "" + (hours < 10 ? "0" : "") + hours + ":" + (mins < 10 ? "0" : "") + mins + ":" + (secs < 10 ? "0" : "") + secs;
      TextRenderer.drawString(unknown ? refreshLabel + "\uff1a--" : timeText, textX, timeY, 0);
      // Only one of seizeRect and giveUpRect is drawn for a given owner, the same rule the touch
      // code applies.
      Ui.drawButton(exploreRect[0], exploreRect[1], exploreRect[4], exploreRect[2], 2321, actionChoice == 0);
      if(owner != Role.getId()) {
         Ui.drawButton(seizeRect[0], seizeRect[1], seizeRect[4], seizeRect[2], 2632, actionChoice == 1);
      }

      if(owner == Role.getId()) {
         Ui.drawButton(giveUpRect[0], giveUpRect[1], giveUpRect[4], giveUpRect[2], 2651, actionChoice == 3);
      }

      Ui.drawButton(backRect[0], backRect[1], backRect[4], backRect[2], 2547, actionChoice == 2);
      int armyCount = ScrollList.size(ARMY_ACTION_LIST);
      if(armyCount > 0) {
         short[] area = ScrollList.getArea(ARMY_ACTION_LIST);
         short listX = area[0];
         short listY = area[1];
         short listW = area[2];
         short listH = area[3];
         // When drawScrollBar draws no bar, rows widen by 20 pixels into its space.
         int width = listW + (ScrollList.drawScrollBar(ARMY_ACTION_LIST, listX + listW, listY + 5, listH - 10) ? 0 : 20);
         short scroll = area[4];
         // Box height is area[5] divided by the row count, less 3 for a gap; three 60-pixel rows
         // with an area[5] of 180 give 57-pixel boxes.
         int itemH = area[5] / armyCount - 3;
         // The clip is saved and restored around the rows so they cannot spill past the list area.
         int[] clipRect = TextRenderer.getClip();
         TextRenderer.setClip(listX, listY, width, listH);

         for(int i = 0; i < armyCount; ++i) {
            int offset = ScrollList.getItemOffset(ARMY_ACTION_LIST, i) - scroll;
            // Only rows that overlap the visible band between 0 and listH after scrolling are
            // drawn.
            if(offset < listH && offset + itemH > 0) {
               Ui.drawBox(5, listX, listY + offset, width - 5, itemH);
               short type = actionTypes[i];
               long actionId = actionIds[i];
               String armyName = "";
               String durationText = "";
               String commandText = "";
               String stateText = "";
               // Text for each army: march rows show a state and either a remaining time or a
               // command hint, alert rows a remaining time until it reaches zero and then a hint,
               // garrison rows how long they have stood or, in state 1, a hint.
               if(type == 1) {
                  int marchIndex = ArmyData.indexOfMarch(actionId);
                  if(marchIndex >= 0) {
                     int marchType = ArmyData.getMarchType(marchIndex);
                     int state = ArmyData.getMarchState(marchIndex);
                     stateText = Lang.get(1978, "di_\u6807\u9898\u72b6\u6001", (String[][])null) + ":" + ArmyData.getMarchStateName(state);
                     if(state == 1) {
                        if(marchType == 2) {
                           stateText = Lang.get(7, "di_\u72b6\u6001\u9a7b\u9632", (String[][])null);
                           commandText = "";
                        } else if(marchType == 0) {
                           stateText = Lang.get(8, "di_\u72b6\u6001\u5230\u8fbe", (String[][])null);
                           commandText = "";
                        } else if(marchType == 7) {
                           commandText = Lang.get(13, "di_\u4fa6\u67e5\u7ed3\u679c", (String[][])null);
                           stateText = Lang.get(9, "di_\u4fa6\u67e5\u7ed3\u675f", (String[][])null);
                        } else {
                           commandText = Lang.get(10, "di_\u6307\u6325\u6218\u6597", (String[][])null);
                        }
                     } else if(state == 3) {
                        durationText = "";
                        commandText = "";
                     } else {
                        durationText = Lang.get(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", (String[][])null) + ":" + Ui.formatTime((long)((int)ArmyData.getMarchRemainTime(marchIndex) / 1000));
                        commandText = "";
                     }

                     // March type 7 rows leave the army name blank.
                     if(marchType != 7) {
                        armyName = GeneralInfo.lookup(0, GeneralInfo.lookup(0, ArmyData.getMarchGenerals(marchIndex)[0]));
                     }
                  } else {
                     stateText = "";
                  }
               } else if(type == 2) {
                  int alertIndex = ArmyData.indexOfAlert(actionId);
                  if(alertIndex >= 0) {
                     armyName = ArmyData.getAlertName(alertIndex);
                     long remain = ArmyData.getAlertRemainTime(alertIndex);
                     if(remain <= 0L) {
                        commandText = Lang.get(10, "di_\u6307\u6325\u6218\u6597", (String[][])null);
                     } else {
                        durationText = Lang.get(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", (String[][])null) + ":" + Ui.formatTime((long)(int)(remain / 1000L));
                     }
                  }
               } else if(type == 3) {
                  int garrisonIndex = ArmyData.indexOfGarrison(actionId);
                  if(garrisonIndex >= 0) {
                     armyName = GeneralInfo.lookup(0, GeneralInfo.lookup(0, ArmyData.getGarrisonGenerals(garrisonIndex)[0]));
                     // Garrison duration counts up from its start time in server time and is shown
                     // in whole seconds.
                     long duration = GameMain.getServerTime() - ArmyData.getGarrisonStartTime(garrisonIndex);
                     durationText = Lang.get(12, "di_\u6301\u7eed\u65f6\u95f4", (String[][])null) + Ui.formatTime(duration / 1000L);
                     if(ArmyData.getGarrisonState(garrisonIndex) == 1) {
                        stateText = Lang.get(11, "di_\u72b6\u6001\u6218\u6597", (String[][])null);
                        commandText = Lang.get(10, "di_\u6307\u6325\u6218\u6597", (String[][])null);
                        durationText = "";
                     } else {
                        stateText = Lang.get(50, "di_\u9a7b\u9632\u4e2d", (String[][])null);
                     }
                  }
               }

               int itemY = listY + offset;
               // Two text lines with a 2-pixel gap are centred in the box.
               int lineY = (itemH - (fontHeight * 2 + 2)) / 2 + itemY;
               TextRenderer.setColor(8321219);
               String armyLabel = Lang.get(2822, "di_\u90e8\u961f", (String[][])null);
               TextRenderer.drawString(armyLabel + ":" + armyName, listX + 10, lineY, 0);
               TextRenderer.setColor(3328089);
               TextRenderer.drawString(stateText, listX + 10, lineY + fontHeight + 2, 0);
               TextRenderer.setColor(16711680);
               // commandText and durationText share the right edge of the second line, 20 pixels
               // in; the branches above fill at most one of them, so they do not overlap.
               TextRenderer.drawString(commandText, listX + width - 20 - TextRenderer.stringWidth(commandText), lineY + fontHeight + 2, 0);
               TextRenderer.setColor(8321219);
               TextRenderer.drawString(durationText, listX + width - 20 - TextRenderer.stringWidth(durationText), lineY + fontHeight + 2, 0);
               if(actionChoice >= 10 && actionChoice - 10 == i) {
                  Ui.drawBox(3, listX, listY + offset, width, itemH);
               }
            }
         }

         TextRenderer.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
      }

      // The sub-screen for the current actionState is drawn last so it covers the panel.
      if(actionState == 1) {
         drawFindPanel();
      } else if(actionState == 2) {
         drawActionPopup();
      } else if(actionState == 3) {
         ArmyDetail.drawMarch();
      } else if(actionState == 4) {
         drawSpeedup();
      } else if(actionState == 5) {
         Expedition.draw();
      } else if(actionState == 6) {
         ArmyDetail.drawAlert();
      } else if(actionState == 7) {
         ArmyDetail.drawGarrison();
      } else if(actionState == 8) {
         drawGiveUp();
      }

   }

   // popup keys end with "2" once an entry was chosen
   private static String[] readActionPopup() {
      // Strips the trailing 2 and pairs the key with actionKind and actionArg as strings, which
      // tickActionPanel parses back; a result of "actionpop_attack2" yields "actionpop_attack".
      // Any other result gives null and the popup keeps waiting.
      String actionKey = PanelUi.getPopupResult();
      return actionKey.endsWith("2") ? new String[]{actionKey.substring(0, actionKey.length() - 1), "" + actionKind, "" + actionArg} : null;
   }

   private static void drawActionPopup() {
      PanelUi.drawPopup();
   }

   /**
    * Returns -1 while the message dialog's tickDialog is negative or, in state 1, while
    * ItemShop.tickItemUse is non-zero, and 0 once either finishes.
    */
   private static int tickSpeedup() {
      return (speedupState == 0 ? Ui.tickDialog() < 0 : speedupState != 1 || ItemShop.tickItemUse() != 0) ? -1 : 0;
   }

   /**
    * In state 0 the dialog result 0 sends the request behind a non-cancellable loading dialog and
    * result 1 leaves. In state 1 the screen ends when the dialog closes or when parseGiveUpInfo
    * stamps giveUpTime, which also shows the server's message as a notice.
    */
   private static int tickGiveUp() {
      if(giveUpState == 0) {
         int result = Ui.tickDialog();
         if(result == 0) {
            Ui.showLoading(Lang.get(2824, "di_\u5b9d\u85cf\u653e\u5f03\u4e2d", (String[][])null));
            Ui.setCancelable(false);
            Ui.setButtonsVisible(false);
            requestGiveUp(giveUpId);
            giveUpState = 1;
         } else if(result == 1) {
            return 0;
         }
      } else if(giveUpState == 1) {
         if(Ui.tickDialog() >= 0) {
            return 0;
         }

         if(giveUpTime > 0L) {
            Ui.showNotice(giveUpMessage, 1);
            return 0;
         }
      }

      return -1;
   }

   /**
    * Both states draw the current Ui dialog: the confirmation first, then the loading one.
    */
   private static void drawGiveUp() {
      if(giveUpState == 0) {
         Ui.drawDialog();
      } else if(giveUpState == 1) {
         Ui.drawDialog();
      }

   }

   /**
    * Drops the pending list after refreshTreasureList has copied it, so the give-up check in
    * tickActionPanel sees pendingIds as null until another list arrives.
    */
   private static void clearPending() {
      pendingIds = null;
      pendingTypes = null;
      pendingNames = null;
      pendingIcons = null;
      pendingEndTimes = null;
      pendingCities = null;
      pendingCityIds = null;
      pendingOwnerIds = null;
      pendingOwnerNames = null;
      pendingOwnerTags = null;
      pendingStorage = null;
      pendingStorageInfo = null;
      pendingYields = null;
      pendingOutputs = null;
      pendingExtraA = null;
      pendingExtraB = null;
   }

   /**
    * Zeroes recordTime so mainState 5 waits for parseRecordInfo, then sends a single zero byte
    * without the Message builder.
    */
   private static void requestRecordInfo() {
      recordRequestTime = Sys.currentTime();
      recordTime = 0L;
      Connection.send(PacketBuilder.OP_627C, new byte[]{0});
   }

   /**
    * Entry tick for the whole screen: waits for the first info response, lays out the main panel
    * once it arrives, then runs it. It returns 0 when the loading dialog is closed before data
    * comes or when the close button is released.
    */
   public static int tickTreasureState() {
      if(treasureState == 0) {
         int state = checkInfoState();
         if(state == 1) {
            treasureState = 1;
            initLayout();
         } else if(state == 0) {
            return 0;
         }
      } else if(treasureState == 1 && tickMainPanel() == 0) {
         return 0;
      }

      return -1;
   }

   /**
    * Starts the screen in the given mode on page 0; tickTreasureState and drawTreasureState take
    * over from here.
    */
   public static void open(int mode) {
      treasureState = 0;
      showLoadingThenRequest(mode, 0);
   }

   /**
    * Zeroes infoTime so checkInfoState waits for this response, then sends mode and page as two
    * shorts.
    */
   public static void requestTreasureInfo(int mode, int index) {
      infoRequestTime = Sys.currentTime();
      infoTime = 0L;
      Message.begin("REQ_XUNBAO_INFO");
      Message.writeShort("REQ_XUNBAO_INFO", (short)mode);
      Message.writeShort("REQ_XUNBAO_INFO", (short)index);
      // The bytes are fetched before Message.end is called for the same name.
      byte[] bytes = Message.getBytes("REQ_XUNBAO_INFO");
      Message.end("REQ_XUNBAO_INFO");
      Connection.send(PacketBuilder.OP_627A, bytes);
   }

   /**
    * Picks a popup layout from the army's type and state. March state 1 gives infoBattle for types
    * other than 0 and 2 and garcheck for those two, state 3 gives expcheck, other states speedup
    * and expcheck. Alerts give infoBattle once their remaining time is up, otherwise attack and
    * warncheck; garrisons in state 1 get infoBattle, callback and garcheck, others garcheck. Every
    * layout ends with return, and an unknown kind gets only return. Callers check that the army
    * exists first.
    */
   private static void showActionPopup(int kind, long id) {
      actionKind = kind;
      actionArg = id;
      int popupType = -1;
      if(kind == 1) {
         int marchIndex = ArmyData.indexOfMarch(id);
         int state = ArmyData.getMarchState(marchIndex);
         int marchType = ArmyData.getMarchType(marchIndex);
         if(state == 1) {
            if(marchType != 2 && marchType != 0) {
               popupType = 4;
            } else {
               popupType = 2;
            }
         } else if(state == 3) {
            popupType = 9;
         } else {
            popupType = 0;
         }
      } else if(kind == 2) {
         if(ArmyData.getAlertRemainTime(ArmyData.indexOfAlert(id)) <= 0L) {
            popupType = 8;
         } else {
            popupType = 1;
         }
      } else if(kind == 3) {
         if(ArmyData.getGarrisonState(ArmyData.indexOfGarrison(id)) == 1) {
            popupType = 6;
         } else {
            popupType = 2;
         }
      }

      Ui.getButtonWidth(7);
      int height = (Ui.getButtonHeight(7) + 15) * 3;
      PopupMenu.init("actionpop", true);
      String[] labels;
      short[] icons;
      String[] actionTags;
      if(popupType == 0) {
         actionTags = new String[]{"actionpop_speedup", "actionpop_expcheck", "actionpop_return"};
         // Labels are empty strings, so entries differ only by their icons.
         labels = new String[]{"", "", ""};
         icons = new short[]{2945, 2933, 2938};
      } else if(popupType == 9) {
         actionTags = new String[]{"actionpop_expcheck", "actionpop_return"};
         labels = new String[]{"", ""};
         icons = new short[]{2933, 2938};
      } else if(popupType == 1) {
         actionTags = new String[]{"actionpop_attack", "actionpop_warncheck", "actionpop_return"};
         labels = new String[]{"", "", ""};
         icons = new short[]{2954, 2933, 2938};
      } else if(popupType == 2) {
         actionTags = new String[]{"actionpop_garcheck", "actionpop_return"};
         labels = new String[]{"", ""};
         icons = new short[]{2933, 2938};
      } else if(popupType != 4 && popupType != 8) {
         if(popupType == 6) {
            actionTags = new String[]{"actionpop_infoBattle", "actionpop_callback", "actionpop_garcheck", "actionpop_return"};
            labels = new String[]{"", "", "", ""};
            icons = new short[]{3292, 2953, 2933, 2938};
         } else {
            actionTags = new String[]{"actionpop_return"};
            labels = new String[]{""};
            icons = new short[]{2938};
         }
      } else {
         actionTags = new String[]{"actionpop_infoBattle", "actionpop_return"};
         labels = new String[]{"", ""};
         icons = new short[]{3292, 2938};
      }

      PanelUi.openPopup(icons, actionTags, labels, 0);
      Input.reset();
      Ui.clearPressed();
   }

   /**
    * Prepares the find panel where troops are chosen: stores the display values, loads armyIds and
    * armyCounts as the selectable troops with autoFill off, and lays the panel out. Kind 1 sets
    * expedition mode 18 and any other kind 19. With a 600-pixel panel, cellWidth is (600 - 50 -
    * 10) / 2 = 270.
    */
   public static void openTreasurePanel(int kind, long targetId, String title, String city, int icon, int storageValue, String outputText, long owner, String ownerNameText, String ownerTagText) {
      findState = 0;
      treasureKind = kind;
      titleText = title;
      treasureId = targetId;
      cityName = city;
      titleIcon = icon;
      storage = storageValue;
      output = outputText;
      ownerId = owner;
      ownerName = ownerNameText;
      ownerTag = ownerTagText;
      Expedition.setMode(treasureKind == 1 ? 18 : 19, -1);
      Expedition.setTroops(armyIds, armyCounts);
      Expedition.autoFill = false;
      int btnH = Ui.getButtonHeight(40);
      panelRect = PanelUi.getPanelRect();
      // The inner area sits 25 pixels in from each side and below the title, and leaves the button
      // height plus 25 pixels free at the bottom.
      panelInnerRect = new short[]{(short)(panelRect[0] + 25), (short)(panelRect[1] + PanelUi.titleHeight), (short)(panelRect[2] - 50), (short)(panelRect[3] - PanelUi.titleHeight - (btnH + 25))};
      cellWidth = (panelRect[2] - 50 - 10) / 2;
      int btnW = Ui.getButtonWidth(40);
      int btnHeight = Ui.getButtonHeight(40);
      // Confirm sits at the bottom left and cancel at the bottom right, both 15 pixels above the
      // panel's bottom edge.
      confirmRect = new short[]{(short)(panelRect[0] + 25), (short)(panelRect[1] + panelRect[3] - 15 - btnHeight), (short)btnW, (short)btnHeight, (short)40};
      cancelRect = new short[]{(short)(panelRect[0] + panelRect[2] - 25 - btnW), (short)(panelRect[1] + panelRect[3] - 15 - btnHeight), (short)btnW, (short)btnHeight, (short)40};
      findChoice = -1;
   }

   /**
    * Opens the action panel for a treasure known only by id: shows a loading dialog and requests
    * the detail, after which tick() and drawTreasureDetail run the rest.
    */
   public static void showTreasureDetail(long id) {
      Ui.showLoading(Lang.get(2819, "di_\u5bfb\u5b9d\u4e2d", (String[][])null));
      Ui.setCancelable(false);
      Ui.setButtonsVisible(false);
      requestTreasureDetail(id);
      detailState = 0;
   }

   /**
    * Reads an info response in wire order: the troop block, the two search item ids, the list
    * block, then the deadline used for the randomRect countdown. Everything goes to pending
    * fields, and infoTime marks them as waiting for refreshTreasureList.
    */
   public static void parseTreasureInfo(String data) {
      infoTime = Sys.currentTime();
      parseArmyIds(data);
      pendingTreasureIdA = Message.readShort(data);
      pendingTreasureIdB = Message.readShort(data);
      parseTreasureList(data);
      pendingRefreshEnd = Message.readLong(data);
   }

   /**
    * Fills the selected fields, resets the panel to its list state and lays it out in
    * PanelUi.contentRect, using index 4 as the content top and index 5 as its height. The detail
    * box is four text lines plus 10 pixels high, the buttons sit 8 pixels below the content, and
    * the army list fills the space under the detail box before being rebuilt for the new treasure.
    */
   private static void openActionDetail(boolean unknown, long id, String name, long cityId, String city, int icon, int storageValue, String storageInfo, String outputText, long owner, String ownerNameText, String ownerTagText, long endTime) {
      noInfo = unknown;
      selectedId = id;
      selectedName = name;
      selectedCityId = cityId;
      selectedCity = city;
      selectedIcon = icon;
      selectedStorage = storageValue;
      selectedStorageInfo = storageInfo;
      selectedOutput = outputText;
      selectedOwnerId = owner;
      selectedOwnerName = ownerNameText;
      selectedOwnerTag = ownerTagText;
      selectedEndTime = endTime;
      actionState = 0;
      actionChoice = -1;
      short[] area = PanelUi.contentRect;
      int left = area[0] + 5;
      int top = area[4] + 5;
      int detailW = area[2] - 10;
      int detailH = TextRenderer.getFontHeight() * 4 + 10;
      detailRect = new short[]{(short)left, (short)top, (short)detailW, (short)detailH};
      int exploreW = Ui.getButtonWidth(40);
      int exploreH = Ui.getButtonHeight(40);
      exploreRect = new short[]{(short)(area[0] + 10), (short)(area[4] + area[5] + 8), (short)exploreW, (short)exploreH, (short)40};
      int seizeW = Ui.getButtonWidth(40);
      int seizeH = Ui.getButtonHeight(40);
      seizeRect = new short[]{(short)(exploreW + exploreRect[0] + 20), (short)(area[4] + area[5] + 8), (short)seizeW, (short)seizeH, (short)40};
      int giveUpW = Ui.getButtonWidth(40);
      int giveUpH = Ui.getButtonHeight(40);
      // giveUpRect is centred while seizeRect sits right of exploreRect; only one of the two is
      // active for a given owner.
      giveUpRect = new short[]{(short)(area[0] + (area[2] - giveUpW) / 2), (short)(area[4] + area[5] + 8), (short)giveUpW, (short)giveUpH, (short)40};
      int backW = Ui.getButtonWidth(40);
      int backH = Ui.getButtonHeight(40);
      backRect = new short[]{(short)(area[0] + area[2] - backW - 10), (short)(area[4] + area[5] + 8), (short)backW, (short)backH, (short)40};
      // The list is 25 pixels narrower than the detail box, leaving room for its scroll bar.
      short[] listRect = new short[]{(short)(left + 5), (short)(top + detailH + 5), (short)(detailW - 25), (short)(area[5] - detailH - 10)};
      ScrollList.create(ARMY_ACTION_LIST);
      ScrollList.setArea(ARMY_ACTION_LIST, listRect);
      buildActionList();
   }

   /**
    * Draws the loading dialog until the first response, then the main panel with its overlays.
    */
   public static void drawTreasureState() {
      if(treasureState == 0) {
         drawLoading();
      } else if(treasureState == 1) {
         drawMainPanel();
      }

   }

   /**
    * Zeroes freeListTime so checkFreeList waits, then sends the kind as one byte: 0 when the free
    * screen opens, 1 from its get button.
    */
   public static void requestFreeTreasureList(int kind) {
      freeListReqTime = Sys.currentTime();
      freeListTime = 0L;
      Message.begin("REQ_XUNBAO_FREE_TREASURE_CITY_LIST");
      Message.writeByte("REQ_XUNBAO_FREE_TREASURE_CITY_LIST", (byte)kind);
      byte[] bytes = Message.getBytes("REQ_XUNBAO_FREE_TREASURE_CITY_LIST");
      Message.end("REQ_XUNBAO_FREE_TREASURE_CITY_LIST");
      Connection.send(PacketBuilder.OP_6312, bytes);
   }

   /**
    * Shows a non-cancellable loading dialog and requests a page; checkInfoState ticks that dialog
    * while waiting.
    */
   private static void showLoadingThenRequest(int mode, int index) {
      Ui.showLoading(Lang.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][])null));
      Ui.setCancelable(false);
      Ui.setButtonsVisible(false);
      requestTreasureInfo(mode, index);
   }

   /**
    * Decides whether a march can be sped up. Types 8, 9 and 10 get a Lang message. Types 0, 1, 3
    * and 6, type 2 unless its kind is 6, and type 4 with flag 0 use item-use mode 12 only while
    * more than 1,200,000 ms (20 minutes) remain, and get a message otherwise. Every other march
    * uses mode 13 at any time. The caller has already checked that the march exists.
    */
   private static void checkSpeedup(int kind, long armyId) {
      int marchIndex = ArmyData.indexOfMarch(armyId);
      Expedition.armyId = ArmyData.getMarchIds()[marchIndex];
      int marchType = ArmyData.getMarchType(marchIndex);
      byte marchKind = ArmyData.getMarchKind(marchIndex);
      if(marchType != 8 && marchType != 9 && marchType != 10) {
         if(marchType != 3 && (marchType != 2 || marchKind == 6) && marchType != 1 && marchType != 0 && (marchType != 4 || ArmyData.getMarchFlag(marchIndex) != 0) && marchType != 6) {
            ItemShop.openItemUse(13, 5412);
            speedupState = 1;
         } else if(ArmyData.getMarchRemainTime(marchIndex) <= 1200000L) {
            Ui.showMessage(Lang.get(16, "di_\u63d0\u793a\u4e0d\u80fd\u52a0\u901f1", (String[][])null));
            Ui.setButtonsVisible(false);
            speedupState = 0;
         } else {
            ItemShop.openItemUse(12, 5412);
            speedupState = 1;
         }
      } else {
         Ui.showMessage(Lang.get(15, "di_\u63d0\u793a\u4e0d\u80fd\u52a0\u901f", (String[][])null));
         Ui.setButtonsVisible(false);
         speedupState = 0;
      }

   }

   /**
    * Remembers the treasure id and shows the confirmation; tickGiveUp reads its result.
    */
   private static void showGiveUp(long id) {
      giveUpId = id;
      Ui.showDialog(Lang.get(2823, "di_\u653e\u5f03\u5b9d\u85cf\u63d0\u793a", (String[][])null), 0);
      Ui.setButtonsVisible(false);
      giveUpState = 0;
   }

   /**
    * Reads a detail response: the troop block, treasure id, city and city id, then the full record
    * only when the id is 0 or above.
    */
   public static void parseTreasureDetail(String data) {
      detailTime = Sys.currentTime();
      parseArmyIds(data);
      detailId = Message.readLong(data);
      detailCity = Message.readString(data);
      detailCityId = Message.readLong(data);
      if(detailId >= 0L) {
         detailType = Message.readShort(data);
         detailName = Message.readString(data);
         detailIcon = Message.readShort(data);
         detailEndTime = Message.readLong(data);
         detailOwnerId = Message.readLong(data);
         detailOwnerName = Message.readString(data);
         detailOwnerTag = Message.readString(data);
         detailStorage = Message.readInt(data);
         detailStorageInfo = Message.readString(data);
         detailOutput = Message.readString(data);
      } else {
         // A negative id gets fixed unknown values: storage -1 and a null output, which
         // drawFindPanel prints as dashes, owner -1, and icon 12542, the icon the free list draws
         // for every row.
         detailType = -1;
         detailName = Lang.get(2825, "di_\u672a\u77e5\u5b9d\u85cf", (String[][])null);
         detailIcon = 12542;
         detailStorage = -1;
         detailStorageInfo = "";
         detailOutput = null;
         detailOwnerId = -1L;
         detailOwnerName = Lang.get(185, "di_\u672a\u77e5", (String[][])null);
         detailOwnerTag = "";
         detailEndTime = -1L;
      }

   }

   /**
    * Runs a detail opened by showTreasureDetail: waits for the response unless the loading dialog
    * is closed, then opens the action panel and hands over to tickActionPanel. It passes true for
    * unknown, so the panel prints dashes for owner, storage, yield and time whatever the detail
    * held.
    */
   public static int tick() {
      if(detailState == 0) {
         if(Ui.tickDialog() >= 0) {
            return 0;
         }

         if(detailTime > 0L) {
            openActionDetail(true, detailId, detailName, detailCityId, detailCity, detailIcon, detailStorage, detailStorageInfo, detailOutput, detailOwnerId, detailOwnerName, detailOwnerTag, detailEndTime);
            detailState = 2;
         }
      } else if(detailState == 1) {
         if(Ui.tickDialog() >= 0) {
            return 0;
         }
      } else if(detailState == 2 && tickActionPanel() == 0) {
         return 0;
      }

      return -1;
   }

   /**
    * Starts a search with one of the two items: kind 1 uses treasureIdB, any other kind
    * treasureIdA. With at least one in the bag it sends the request behind a loading dialog; with
    * none it opens the item shop to buy that item, and tickGetTreasure sends the request after a
    * purchase.
    */
   private static void startItemUse(int kind) {
      itemUseArg = kind;
      int itemId = treasureIdA;
      if(kind == 1) {
         itemId = treasureIdB;
      }

      if(Bag.getCount(itemId) > 0) {
         Ui.showLoading(Lang.get(2819, "di_\u5bfb\u5b9d\u4e2d", (String[][])null));
         Ui.setCancelable(false);
         Ui.setButtonsVisible(false);
         requestItemUse(kind);
         itemUseState = 0;
      } else {
         itemUseState = 2;
         ItemShop.openBuy(new short[]{(short)itemId}, 25211);
         ItemShop.returnState = 101;
      }

   }

   /**
    * Zeroes detailTime so tick() waits for parseTreasureDetail, then sends the id as a long.
    */
   private static void requestTreasureDetail(long id) {
      detailRequestTime = Sys.currentTime();
      detailTime = 0L;
      Message.begin("REQ_XUNBAO_DETAIL");
      Message.writeLong("REQ_XUNBAO_DETAIL", id);
      byte[] bytes = Message.getBytes("REQ_XUNBAO_DETAIL");
      Message.end("REQ_XUNBAO_DETAIL");
      Connection.send(PacketBuilder.OP_627E, bytes);
   }

   /**
    * Reads an item-use response: code and message, the found id, one bag slot's new count, further
    * bag data and a full list block. It stamps infoTime too, so the main panel applies the list
    * when tickGetTreasure ends. Name and city are looked up in the new list and stay empty when
    * the id is negative or absent, which makes the result dialog use the Lang 2821 message.
    */
   public static void parseItemUseResult(String data) {
      itemUseTime = Sys.currentTime();
      infoTime = Sys.currentTime();
      itemUseCode = Message.readInt(data);
      itemUseMessage = Message.readString(data);
      foundId = Message.readLong(data);
      Bag.setCount(Message.readShort(data), Message.readInt(data));
      Bag.read(data);
      parseTreasureList(data);
      foundName = "";
      foundCity = "";
      if(foundId >= 0L) {
         int index = ArrayUtil.indexOf(foundId, pendingIds);
         if(index >= 0) {
            foundName = pendingNames[index];
            foundCity = pendingCities[index];
         }
      }

   }

   /**
    * Pairs with tick(): the loading dialog first, then the action panel.
    */
   public static void drawTreasureDetail() {
      if(detailState == 0) {
         Ui.drawDialog();
      } else if(detailState == 1) {
         Ui.drawDialog();
      } else if(detailState == 2) {
         drawActionPanel();
      }

   }

   /**
    * Same as showLoadingThenRequest, for the free list.
    */
   private static void showLoadingThenFree(int kind) {
      Ui.showLoading(Lang.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][])null));
      Ui.setCancelable(false);
      Ui.setButtonsVisible(false);
      requestFreeTreasureList(kind);
   }

   /**
    * Clears the last outcome so tickGiveUp waits for parseGiveUpInfo, then sends the id as a long.
    */
   private static void requestGiveUp(long id) {
      giveUpStart = Sys.currentTime();
      giveUpTime = 0L;
      giveUpCode = 0;
      giveUpMessage = null;
      Message.begin("REQ_XUNBAO_GIVEUP");
      Message.writeLong("REQ_XUNBAO_GIVEUP", id);
      byte[] bytes = Message.getBytes("REQ_XUNBAO_GIVEUP");
      Message.end("REQ_XUNBAO_GIVEUP");
      Connection.send(PacketBuilder.OP_627D, bytes);
   }

   /**
    * Reads a give-up response: code, message and a fresh list block. infoTime is stamped so
    * tickActionPanel can check the treasure against the new list and the main panel can apply it.
    */
   public static void parseGiveUpInfo(String data) {
      giveUpTime = Sys.currentTime();
      infoTime = Sys.currentTime();
      giveUpCode = Message.readInt(data);
      giveUpMessage = Message.readString(data);
      parseTreasureList(data);
   }

   /**
    * Pairs with tickSpeedup: the message dialog in state 0, the item-use screen in state 1.
    */
   public static void drawSpeedup() {
      if(speedupState == 0) {
         Ui.drawDialog();
      } else if(speedupState == 1) {
         ItemShop.drawItemUse();
      }

   }

   /**
    * Zeroes itemUseTime and clears the last result so tickGetTreasure waits for
    * parseItemUseResult, then sends the kind as one byte.
    */
   private static void requestItemUse(int kind) {
      itemUseStart = Sys.currentTime();
      itemUseTime = 0L;
      itemUseCode = 0;
      itemUseMessage = null;
      Message.begin("REQ_XUNBAO_ITEMUSE");
      Message.writeByte("REQ_XUNBAO_ITEMUSE", (byte)kind);
      byte[] bytes = Message.getBytes("REQ_XUNBAO_ITEMUSE");
      Message.end("REQ_XUNBAO_ITEMUSE");
      Connection.send(PacketBuilder.OP_627B, bytes);
   }

   /**
    * Stores the record text; mainState 5 opens the viewer once recordTime is stamped.
    */
   public static void parseRecordInfo(String data) {
      recordTime = Sys.currentTime();
      recordText = Message.readString(data);
   }

   /**
    * Runs the find panel: troop selection with confirm and cancel, then the expedition confirm
    * starts. Returns 0 on cancel or when the expedition reports -100; an expedition result of 0
    * goes back to selection.
    */
   public static int tickFindPanel() {
      if(findState == 0) {
         if(HDFrame.getState() == 0) {
            GameMain.updateBackground();
         }

         Expedition.tickSelect();
         int touch = Ui.getTouchState();
         if(touch == 0) {
            findChoice = -1;
            if(Input.isPointerIn(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3])) {
               Ui.setPressed(confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3]);
               findChoice = 0;
            } else if(Input.isPointerIn(1, cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3])) {
               Ui.setPressed(cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3]);
               findChoice = 1;
            }
         } else if(touch == 2) {
            if(findChoice == 0) {
               // Confirm needs at least one selected troop; otherwise a notice is shown and the
               // panel stays.
               if(Expedition.getSelectedCount() <= 0) {
                  Ui.showNotice(Lang.get(617, "di_\u63d0\u793a\u9009\u4e2d\u5c06\u9886", (String[][])null), 1);
               } else {
                  // Preset 0 supplies the formation, and also the general when none is selected
                  // (-1).
                  ArmySetup.formation = PresetData.get(0);
                  if(Expedition.selectedGeneral == -1) {
                     Expedition.selectGeneral(PresetData.get(0));
                  }

                  int mode = treasureKind == 1 ? 18 : 19;
                  Expedition.start(Expedition.getSelection(), mode, treasureId, titleText);
                  findState = 1;
               }
            } else if(findChoice == 1) {
               return 0;
            }

            findChoice = -1;
            Input.reset();
         }
      } else if(findState == 1) {
         int result = Expedition.tick();
         if(result == 0) {
            findState = 0;
         } else if(result == -100) {
            return 0;
         }
      } else if(findState == 2 && Ui.tickDialog() >= 0) {
         return 0;
      }

      return -1;
   }

   /**
    * Reads a free-list response: code and message, a count byte, a total, an end time stored as
    * the read value plus that total, then entries counted by a signed byte, so at most 127. A read
    * value of 5,000 with a total of 3,600,000 gives an end of 3,605,000. Everything stays pending
    * until refreshFreeList shows it.
    */
   public static void parseFreeTreasureList(String data) {
      freeListTime = Sys.currentTime();
      freeListResult = Message.readInt(data);
      freeListMessage = Message.readString(data);
      pendingFreeCount = Message.readByte(data);
      pendingFreeTotal = Message.readLong(data);
      pendingFreeEnd = Message.readLong(data) + pendingFreeTotal;
      byte count = Message.readByte(data);
      pendingFreeIds = new long[count];
      pendingFreeNames = new String[count];
      pendingFreeCities = new String[count];
      pendingFreeCityIds = new long[count];

      for(int i = 0; i < count; ++i) {
         pendingFreeIds[i] = Message.readLong(data);
         pendingFreeNames[i] = Message.readString(data);
         pendingFreeCities[i] = Message.readString(data);
         pendingFreeCityIds[i] = Message.readLong(data);
      }

   }

   /**
    * Draws the find panel in state 0: the header image across the right column, the treasure's
    * icon and details on the left, confirm and cancel, then Expedition's troop selection. State 1
    * draws only the expedition.
    */
   public static void drawFindPanel() {
      if(findState == 0) {
         int frameId = treasureKind == 1 ? 8325 : 9230;
         HDFrame.drawWindow(panelRect[0], panelRect[1], panelRect[2], panelRect[3], frameId);
         PanelUi.drawFrame(panelInnerRect[0], panelInnerRect[1], panelInnerRect[2] - cellWidth - 5, panelInnerRect[3]);
         int contentX = panelInnerRect[0] + 5;
         int contentY = panelInnerRect[1] + Ui.getButtonHeight(1);
         int contentW = panelInnerRect[2] - cellWidth - 15;
         int contentH = panelInnerRect[3] - Ui.getButtonHeight(1);
         int[] clipRect = TextRenderer.getClip();
         int headerH = ImageRes.getHeight(10454, 0);
         // The header image is drawn twice, each copy clipped to half of cellWidth + 5, the second
         // with transform 2 from the right edge.
         TextRenderer.setClip(panelInnerRect[0], panelInnerRect[1] + 2, (cellWidth + 5) / 2, headerH);
         ImageRes.draw(10454, panelInnerRect[0] + 2, panelInnerRect[1] + 2, 0);
         TextRenderer.setClip(panelInnerRect[0] + (cellWidth + 5) / 2, panelInnerRect[1] + 2, (cellWidth + 5) / 2, headerH);
         ImageRes.draw(10454, panelInnerRect[0] + (cellWidth + 5) - ImageRes.getWidth(10454, 0) - 2, panelInnerRect[1] + 2, 2);
         TextRenderer.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
         int headerX = panelInnerRect[0] + (cellWidth + 5 - ImageRes.getWidth(10481, 0)) / 2;
         short headerY = panelInnerRect[1];
         ImageRes.draw(3275, headerX, (headerH - ImageRes.getHeight(10481, 0)) / 2 + headerY + 2, 0);
         String title = titleText;
         String city = cityName;
         int icon = titleIcon;
         int storageValue = storage;
         String outputValue = output;
         int fontHeight = TextRenderer.getFontHeight();
         ImageRes.getWidth(icon, 0);
         int iconH = ImageRes.getHeight(icon, 0);
         int iconX = contentX + 5;
         int iconY = contentY + 10;
         ImageRes.draw(icon, iconX, iconY, 0);
         int textX = iconX + 2;
         int textY = iconY + iconH + 10;
         TextRenderer.setColor(8321219);
         TextRenderer.drawString(title, textX, textY, 0);
         int cityY = fontHeight + 8 + textY;
         TextRenderer.drawString(Lang.get(148, "di_\u57ce\u6c60", (String[][])null) + "\uff1a" + city, textX, cityY, 0);
         int storageY = cityY + (fontHeight + 8);
         String storageLabel = Lang.get(1787, "di_\u6807\u9898\u50a8\u91cf", (String[][])null);
         // Negative storage, as in unknown details, prints as dashes, as does a null output below.
         TextRenderer.drawString(storageLabel + "\uff1a" + (storageValue >= 0 ? "" + storageValue : "--"), textX, storageY, 0);
         int outputY = storageY + (fontHeight + 8);
         String outputLabel = Lang.get(613, "di_\u4ea7\u91cf", (String[][])null);
         TextRenderer.drawString(outputLabel + (outputValue != null ? "" + outputValue : "--"), textX, outputY, 0);
         int ownerY = outputY + (fontHeight + 8);
         String ownerLabel = Lang.get(2092, "di_\u5f52\u5c5e", (String[][])null);
         String ownerText = ownerLabel + ": --";
         // A null or empty owner name keeps the dashes; a non-empty one shows the tag in brackets
         // before the name.
         if(ownerName == null) {
            ownerText = ownerLabel + ": --";
         } else if(ownerName != null && !ownerName.equals("")) {
            ownerText = ownerLabel + ": \u3010" + ownerTag + "\u3011" + ownerName;
         }

         TextRenderer.drawString(ownerText, textX, ownerY, 0);
         Ui.drawButton(confirmRect[0], confirmRect[1], confirmRect[4], confirmRect[2], 2546, findChoice == 0);
         Ui.drawButton(cancelRect[0], cancelRect[1], cancelRect[4], cancelRect[2], 2547, findChoice == 1);
         Expedition.drawSelect();
      } else if(findState == 1) {
         Expedition.draw();
      } else if(findState == 2) {
         Ui.drawDialog();
      }

   }

   /**
    * Reads a short count, then that many troop id and count pairs; info and detail responses both
    * start with this block.
    */
   private static void parseArmyIds(String data) {
      short count = Message.readShort(data);
      armyIds = new short[count];
      armyCounts = new int[count];

      for(int i = 0; i < count; ++i) {
         armyIds[i] = Message.readShort(data);
         armyCounts[i] = Message.readInt(data);
      }

   }

   /**
    * Returns 0 when the loading dialog was closed, 1 when a list is waiting (infoTime above zero),
    * otherwise -1. The dialog is tested first, so a closed dialog wins even if data arrived in the
    * same frame.
    */
   private static int checkInfoState() {
      return Ui.tickDialog() >= 0 ? 0 : infoTime > 0L ? 1 : -1;
   }

   /**
    * Reads the list block shared by info, item-use and give-up responses: owned count and limit,
    * view mode, page and last page, then a short count of treasures with sixteen fields each, into
    * fresh pending arrays. The read order has to match the server's layout exactly, since each
    * read starts where the previous one ended.
    */
   private static void parseTreasureList(String data) {
      pendingOwnedCount = Message.readShort(data);
      pendingOwnedMax = Message.readShort(data);
      pendingViewMode = Message.readShort(data);
      pendingCurrentIndex = Message.readShort(data);
      pendingMaxIndex = Message.readShort(data);
      short size = Message.readShort(data);
      pendingIds = new long[size];
      pendingTypes = new short[size];
      pendingNames = new String[size];
      pendingIcons = new short[size];
      pendingEndTimes = new long[size];
      pendingCities = new String[size];
      pendingCityIds = new long[size];
      pendingOwnerIds = new long[size];
      pendingOwnerNames = new String[size];
      pendingOwnerTags = new String[size];
      pendingStorage = new int[size];
      pendingStorageInfo = new String[size];
      pendingYields = new String[size];
      pendingOutputs = new int[size];
      pendingExtraA = new long[size];
      pendingExtraB = new long[size];

      for(int i = 0; i < size; ++i) {
         pendingIds[i] = Message.readLong(data);
         pendingTypes[i] = Message.readShort(data);
         pendingNames[i] = Message.readString(data);
         pendingIcons[i] = Message.readShort(data);
         pendingEndTimes[i] = Message.readLong(data);
         pendingCities[i] = Message.readString(data);
         pendingCityIds[i] = Message.readLong(data);
         pendingOwnerIds[i] = Message.readLong(data);
         pendingOwnerNames[i] = Message.readString(data);
         pendingOwnerTags[i] = Message.readString(data);
         pendingStorage[i] = Message.readInt(data);
         pendingStorageInfo[i] = Message.readString(data);
         pendingYields[i] = Message.readString(data);
         pendingOutputs[i] = Message.readInt(data);
         pendingExtraA[i] = Message.readLong(data);
         pendingExtraB[i] = Message.readLong(data);
      }

   }

   /**
    * Shows the current Ui dialog, which is the loading dialog while a response is awaited.
    */
   private static void drawLoading() {
      Ui.drawDialog();
   }

   /**
    * Lays out the main panel: the inner area loses 25 pixels a side, the title and 70 pixels for
    * the bottom row. A 60-pixel bar at the top holds, right to left, the treasureBRect button,
    * treasureARect 200 pixels left of it and randomRect 200 further; myRect sits at the bottom
    * left of the inner area, and the record, refresh and close buttons and the page arrows sit
    * below it. The list is then filled from the response that ended loading.
    */
   private static void initLayout() {
      mainState = 0;
      mainChoice = -1;
      // viewMode is reset here, but refreshTreasureList then takes the server's value.
      viewMode = 0;
      mainRect = PanelUi.getPanelRect();
      mainInnerRect = new short[]{(short)(mainRect[0] + 25), (short)(mainRect[1] + PanelUi.titleHeight), (short)(mainRect[2] - 50), (short)(mainRect[3] - PanelUi.titleHeight - 70)};
      int barX = mainInnerRect[0] + 5;
      int barY = mainInnerRect[1] + 5;
      int barW = mainInnerRect[2] - 10;
      topBarRect = new short[]{(short)barX, (short)barY, (short)barW, (short)60};
      int myImgWidth = ImageRes.getWidth(1656, 0);
      int myImgHeight = ImageRes.getHeight(1656, 0);
      myRect = new short[]{(short)(barX + 10), (short)(mainInnerRect[1] + mainInnerRect[3] - myImgHeight - 10), (short)myImgWidth, (short)myImgHeight, (short)1656, 1657};
      int btnWB = Ui.getButtonWidth(40);
      int btnHB = Ui.getButtonHeight(40);
      int btnXB = barX + barW - btnWB - 10;
      treasureBRect = new short[]{(short)btnXB, (short)((60 - btnHB) / 2 + barY), (short)btnWB, (short)btnHB, (short)40};
      int btnWA = Ui.getButtonWidth(40);
      int btnHA = Ui.getButtonHeight(40);
      int btnXA = btnXB - 200;
      treasureARect = new short[]{(short)btnXA, (short)((60 - btnHA) / 2 + barY), (short)btnWA, (short)btnHA, (short)40};
      int btnWR = Ui.getButtonWidth(40);
      int btnHR = Ui.getButtonHeight(40);
      randomRect = new short[]{(short)(btnXA - 200), (short)((60 - btnHR) / 2 + barY), (short)btnWR, (short)btnHR, (short)40};
      int btnW = Ui.getButtonWidth(40);
      int btnH = Ui.getButtonHeight(40);
      recordRect = new short[]{(short)(mainInnerRect[0] + 10), (short)(mainInnerRect[1] + mainInnerRect[3] + 12), (short)btnW, (short)btnH, (short)40};
      btnW = Ui.getButtonWidth(40);
      btnH = Ui.getButtonHeight(40);
      refreshRect = new short[]{(short)(mainInnerRect[0] + 100), (short)(mainInnerRect[1] + mainInnerRect[3] + 12), (short)btnW, (short)btnH, (short)40};
      btnW = Ui.getButtonWidth(40);
      btnH = Ui.getButtonHeight(40);
      closeRect = new short[]{(short)(mainInnerRect[0] + mainInnerRect[2] - btnW - 10), (short)(mainInnerRect[1] + mainInnerRect[3] + 12), (short)btnW, (short)btnH, (short)40};
      short indicatorW = (short)PanelUi.getIndicatorWidth();
      short indicatorH = (short)PanelUi.getIndicatorHeight();
      int indicatorX = mainInnerRect[0] + (mainInnerRect[2] - indicatorW) / 2;
      int indicatorY = mainInnerRect[1] + mainInnerRect[3] + 17;
      indicatorRect = new short[]{(short)indicatorX, (short)indicatorY, indicatorW, indicatorH};
      int arrowW = ImageRes.getWidth(10250, 0);
      int arrowH = ImageRes.getHeight(10250, 0);
      leftRect = new short[]{(short)(indicatorX - 10 - arrowW), (short)((indicatorH - arrowH) / 2 + indicatorY), (short)arrowW, (short)arrowH};
      rightRect = new short[]{(short)(indicatorW + indicatorX + 10), (short)((indicatorH - arrowH) / 2 + indicatorY), (short)arrowW, (short)arrowH};
      // The list starts 5 pixels under the bar and is 110 pixels shorter than the inner area,
      // leaving room for the myRect row.
      short[] listRect = new short[]{(short)(barX + 5), (short)(barY + 60 + 5), (short)(barW - 25), (short)(mainInnerRect[3] - 60 - 50)};
      ScrollList.create(treasureListKey);
      ScrollList.setArea(treasureListKey, listRect);
      refreshTreasureList();
   }

   // moves the last received treasure list into the displayed one
   private static void refreshTreasureList() {
      // Rows hold three text lines plus 8 pixels, so a 16-pixel font gives 56-pixel rows.
      int itemH = TextRenderer.getFontHeight() * 3 + 8;
      if(treasureListKey != null) {
         // The list is cleared before the null check, so without pending data it ends with no
         // rows; every caller reaches this only after a response has stamped infoTime.
         ScrollList.clear(treasureListKey);
         if(pendingIds != null) {
            viewMode = pendingViewMode;
            // savedInfoTime keeps the applied response time; infoTime is zeroed and the pending
            // arrays cleared below, so only a later parse can lift infoTime above it again.
            savedInfoTime = infoTime;
            treasureIdA = pendingTreasureIdA;
            treasureIdB = pendingTreasureIdB;
            ownedCount = pendingOwnedCount;
            ownedMax = pendingOwnedMax;
            refreshEndTime = pendingRefreshEnd;
            currentIndex = pendingCurrentIndex;
            maxIndex = pendingMaxIndex;
            int counts = pendingIds.length;
            listIds = new long[counts];
            listTypes = new short[counts];
            listNames = new String[counts];
            listIcons = new short[counts];
            listEndTimes = new long[counts];
            listCities = new String[counts];
            listCityIds = new long[counts];
            listOwnerIds = new long[counts];
            listOwnerNames = new String[counts];
            listOwnerTags = new String[counts];
            listStorage = new int[counts];
            listStorageInfo = new String[counts];
            listYields = new String[counts];
            listOutputs = new int[counts];
            listExtraA = new long[counts];
            listExtraB = new long[counts];

            for(int i = 0; i < counts; ++i) {
               listIds[i] = pendingIds[i];
               listTypes[i] = pendingTypes[i];
               listNames[i] = pendingNames[i];
               listIcons[i] = pendingIcons[i];
               listEndTimes[i] = pendingEndTimes[i];
               listCities[i] = pendingCities[i];
               listCityIds[i] = pendingCityIds[i];
               listOwnerIds[i] = pendingOwnerIds[i];
               listOwnerNames[i] = pendingOwnerNames[i];
               listOwnerTags[i] = pendingOwnerTags[i];
               listStorage[i] = pendingStorage[i];
               listStorageInfo[i] = pendingStorageInfo[i];
               listYields[i] = pendingYields[i];
               listOutputs[i] = pendingOutputs[i];
               listExtraA[i] = pendingExtraA[i];
               listExtraB[i] = pendingExtraB[i];
            }

            for(int i = 0; i < listIds.length; ++i) {
               ScrollList.addItem(treasureListKey, itemH);
            }

            infoTime = 0L;
            clearPending();
         }
      }

      ScrollList.scrollTo(treasureListKey, 0);
   }

   /**
    * Runs the main panel each frame and returns 0 only when close is released. State 0 handles
    * input; other states run an overlay and return to 0 when it ends, applying a newer list when
    * infoTime has passed savedInfoTime.
    */
   private static int tickMainPanel() {
      if(mainState == 0) {
         if(HDFrame.getState() == 0) {
            GameMain.updateBackground();
         }

         if(Ui.isDialogShown()) {
            Ui.tickDialog();
            return -1;
         }

         int touch = Ui.getTouchState();
         if(touch == 0) {
            if(Input.isPointerIn(1, myRect[0], myRect[1], myRect[2], myRect[3])) {
               Ui.setPressed(myRect[0], myRect[1], myRect[2], myRect[3]);
               mainChoice = 8;
            } else if(Input.isPointerIn(1, treasureBRect[0], treasureBRect[1], treasureBRect[2], treasureBRect[3])) {
               Ui.setPressed(treasureBRect[0], treasureBRect[1], treasureBRect[2], treasureBRect[3]);
               mainChoice = 1;
            } else if(Input.isPointerIn(1, treasureARect[0], treasureARect[1], treasureARect[2], treasureARect[3])) {
               Ui.setPressed(treasureARect[0], treasureARect[1], treasureARect[2], treasureARect[3]);
               mainChoice = 2;
            } else if(Input.isPointerIn(1, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
               Ui.setPressed(closeRect[0], closeRect[1], closeRect[2], closeRect[3]);
               mainChoice = 3;
            } else if(Input.isPointerIn(1, leftRect[0], leftRect[1], leftRect[2], leftRect[3])) {
               Ui.setPressed(leftRect[0], leftRect[1], leftRect[2], leftRect[3]);
               mainChoice = 4;
            } else if(Input.isPointerIn(1, rightRect[0], rightRect[1], rightRect[2], rightRect[3])) {
               Ui.setPressed(rightRect[0], rightRect[1], rightRect[2], rightRect[3]);
               mainChoice = 5;
            } else if(Input.isPointerIn(1, recordRect[0], recordRect[1], recordRect[2], recordRect[3])) {
               Ui.setPressed(recordRect[0], recordRect[1], recordRect[2], recordRect[3]);
               mainChoice = 6;
            } else if(Input.isPointerIn(1, refreshRect[0], refreshRect[1], refreshRect[2], refreshRect[3])) {
               Ui.setPressed(refreshRect[0], refreshRect[1], refreshRect[2], refreshRect[3]);
               mainChoice = 7;
            } else if(Input.isPointerIn(1, randomRect[0], randomRect[1], randomRect[2], randomRect[3])) {
               Ui.setPressed(randomRect[0], randomRect[1], randomRect[2], randomRect[3]);
               mainChoice = 9;
            } else {
               mainChoice = -1;
            }

            if(ScrollList.size(treasureListKey) > 0) {
               if(mainChoice >= 10) {
                  mainChoice = -1;
               }

               // Unlike the buttons, a list row opens the action panel on the first touch pass
               // rather than on release; ids of 0 or below open it with the unknown flag set.
               int result = ScrollList.handleTouch(treasureListKey, 2);
               if(result <= -100) {
                  int index = -result - 100;
                  if(listIds != null && index < listIds.length) {
                     mainChoice = index + 10;
                     openActionDetail(listIds[index] <= 0L, listIds[index], listNames[index], listCityIds[index], listCities[index], listIcons[index], listStorage[index], listStorageInfo[index], listYields[index], listOwnerIds[index], listOwnerNames[index], listOwnerTags[index], listEndTimes[index]);
                     mainState = 2;
                  }
               }
            }
         } else if(touch == 2) {
            if(mainChoice == 8) {
               // The toggle flips viewMode and reloads the current page in the new mode.
               if(viewMode == 0) {
                  viewMode = 1;
               } else {
                  viewMode = 0;
               }

               showLoadingThenRequest(viewMode, currentIndex);
               mainState = 3;
            } else if(mainChoice == 1) {
               startItemUse(1);
               mainState = 1;
            } else if(mainChoice == 2) {
               startItemUse(0);
               mainState = 1;
            } else {
               if(mainChoice == 3) {
                  Input.reset();
                  return 0;
               }

               if(mainChoice == 4) {
                  // Page 0 is never requested, so on page 1 the left arrow does nothing; the right
                  // arrow stops at maxIndex.
                  int page = currentIndex - 1;
                  if(page > 0) {
                     showLoadingThenRequest(viewMode, page);
                     mainState = 3;
                  }
               } else if(mainChoice == 5) {
                  int page = currentIndex + 1;
                  if(page <= maxIndex) {
                     showLoadingThenRequest(viewMode, page);
                     mainState = 3;
                  }
               } else if(mainChoice == 6) {
                  // The record is fetched the first time only; later presses reopen the cached
                  // text.
                  if(recordText == null) {
                     Ui.showLoading(Lang.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][])null));
                     Ui.setCancelable(false);
                     Ui.setButtonsVisible(false);
                     requestRecordInfo();
                     mainState = 5;
                  } else {
                     showTreasureRecord();
                     mainState = 6;
                  }
               } else if(mainChoice == 7) {
                  showLoadingThenRequest(viewMode, currentIndex);
                  mainState = 3;
               } else if(mainChoice == 9) {
                  startFreeTreasureSearch();
                  mainState = 7;
               }
            }

            mainChoice = -1;
            Input.reset();
         }
      } else if(mainState == 1) {
         if(tickGetTreasure() == 0) {
            // A list sent with the item-use result is applied here, and a positive foundId starts
            // the blink timer for that row.
            if(infoTime > savedInfoTime) {
               refreshTreasureList();
               if(foundId > 0L) {
                  highlightId = foundId;
                  highlightStart = GameMain.getServerTime();
               }
            }

            mainState = 0;
         }
      } else if(mainState == 2) {
         if(tickActionPanel() == 0) {
            if(infoTime > savedInfoTime) {
               refreshTreasureList();
            }

            mainState = 0;
         }
      } else if(mainState == 3) {
         // A closed loading dialog returns to the idle state and keeps the old list.
         int state = checkInfoState();
         if(state == 1) {
            refreshTreasureList();
            mainState = 0;
         } else if(state == 0) {
            mainState = 0;
         }
      } else if(mainState == 4) {
         mainState = 0;
      } else if(mainState == 5) {
         // Closing the loading dialog abandons the record; otherwise the viewer opens once
         // parseRecordInfo stamps recordTime.
         if(Ui.tickDialog() >= 0) {
            mainState = 0;
         } else if(recordTime > 0L) {
            showTreasureRecord();
            mainState = 6;
         }
      } else if(mainState == 6) {
         if(checkTreasureRecord() == 0) {
            mainState = 0;
         }
      } else if(mainState == 7 && tickFreeTreasure() == 0) {
         refreshEndTime = freeEnd;
         mainState = 0;
      }

      return -1;
   }

   /**
    * Draws the main panel: the top bar with the two item buttons and the randomRect countdown, the
    * myRect toggle with the owned count, the list rows or, with none, a hint naming both items,
    * the bottom buttons, then the overlay for mainState.
    */
   private static void drawMainPanel() {
      long now = GameMain.getServerTime();
      HDFrame.drawWindow(mainRect[0], mainRect[1], mainRect[2], mainRect[3], 12085);
      PanelUi.drawFrame(mainInnerRect[0], mainInnerRect[1], mainInnerRect[2], mainInnerRect[3]);
      int fontHeight = TextRenderer.getFontHeight();
      short barX = topBarRect[0];
      short barY = topBarRect[1];
      short barW = topBarRect[2];
      short barH = topBarRect[3];
      Ui.drawBox(5, barX, barY, barW, barH);
      short btnXB = treasureBRect[0];
      short btnYB = treasureBRect[1];
      short btnWB = treasureBRect[2];
      short btnHB = treasureBRect[3];
      int itemB = treasureIdB;
      int countB = Bag.getCount(itemB);
      String nameB = ItemTable.getName(itemB);
      // A built-in name is used when the item table has none.
      if(nameB == null || nameB.equals("")) {
         nameB = "\u5b8c\u6574\u85cf\u5b9d\u56fe";
      }

      String unit = Lang.get(858, "di_\u4e2a", (String[][])null);
      String countTextB = countB + unit;
      int nameWB = TextRenderer.stringWidth(nameB);
      int countWB = TextRenderer.stringWidth(countTextB);
      // Name and count are right-aligned 5 pixels left of the button, the count centred under the
      // name.
      int textXB = btnXB - 5 - nameWB;
      int textYB = (btnHB - fontHeight * 2) / 2 + btnYB;
      Ui.drawText(nameB, textXB, textYB, 3381657, 0, 0);
      Ui.drawText(countTextB, (nameWB - countWB) / 2 + textXB, textYB + fontHeight, 3381657, 0, 0);
      // The button image changes when the bag holds none, the case in which startItemUse opens the
      // shop.
      Ui.drawButton(btnXB, btnYB, treasureBRect[4], btnWB, countB > 0 ? 2899 : 2560, mainChoice == 1);
      short btnXA = treasureARect[0];
      short btnYA = treasureARect[1];
      short btnWA = treasureARect[2];
      short btnHA = treasureARect[3];
      int itemA = treasureIdA;
      int countA = Bag.getCount(itemA);
      String nameA = ItemTable.getName(itemA);
      if(nameA == null || nameA.equals("")) {
         nameA = "\u6b8b\u7f3a\u85cf\u5b9d\u56fe";
      }

      String countTextA = countA + unit;
      int nameWA = TextRenderer.stringWidth(nameA);
      int countWA = TextRenderer.stringWidth(countTextA);
      int textXA = btnXA - 5 - nameWA;
      int textYA = (btnHA - fontHeight * 2) / 2 + btnYA;
      Ui.drawText(nameA, textXA, textYA, 3381657, 0, 0);
      Ui.drawText(countTextA, textXA + (nameWA - countWA) / 2, textYA + fontHeight, 3381657, 0, 0);
      Ui.drawButton(btnXA, btnYA, treasureBRect[4], btnWA, countA > 0 ? 2899 : 2560, mainChoice == 2);
      short randomX = randomRect[0];
      short randomY = randomRect[1];
      short randomW = randomRect[2];
      short randomH = randomRect[3];
      // The countdown to refreshEndTime is clamped at 0 and split into hours, minutes and seconds
      // as in drawActionPanel.
      long remainSec = (refreshEndTime - GameMain.getServerTime()) / 1000L;
      if(remainSec < 0L) {
         remainSec = 0L;
      }

      int hours = (int)(remainSec / 3600L);
      int mins = (int)(remainSec % 3600L) / 60;
      int secs = (int)(remainSec % 3600L) % 60;
      String timeText = (hours < 10 ? "0" : "") + hours + ":" + (mins < 10 ? "0" : "") + mins + ":" + (secs < 10 ? "0" : "") + secs;
      int labelW = TextRenderer.stringWidth("\u968f\u673a\u5bfb\u5b9d");
      int timeW = TextRenderer.stringWidth(timeText);
      int textXR = randomX - 5 - labelW;
      int textYR = (randomH - fontHeight * 2) / 2 + randomY;
      Ui.drawText("\u968f\u673a\u5bfb\u5b9d", textXR, textYR, 3381657, 0, 0);
      Ui.drawText(timeText, textXR + (labelW - timeW) / 2, textYR + fontHeight, 3381657, 0, 0);
      Ui.drawButton(randomX, randomY, randomRect[4], randomW, 12084, mainChoice == 9);
      short myX = myRect[0];
      short myY = myRect[1];
      short myW = myRect[2];
      short myH = myRect[3];
      short offIcon = myRect[4];
      short onIcon = myRect[5];
      ImageRes.draw(offIcon, myX, myY, 0);
      // The second image covers the first only in view mode 1.
      if(viewMode == 1) {
         ImageRes.draw(onIcon, myX + 1, (myH - ImageRes.getHeight(onIcon, 0)) / 2 + myY, 0);
      }

      // Owned count and limit follow the label, so 3 of 5 prints as 3/5.
      Ui.drawText(Lang.get(2815, "di_\u6211\u7684\u5b9d\u85cf", (String[][])null) + ownedCount + "/" + ownedMax, myX + myW + 3, myY + (myH - fontHeight) / 2, 3381657, 0, 0);
      int listSize = ScrollList.size(treasureListKey);
      if(listIds != null && listSize > 0) {
         short[] area = ScrollList.getArea(treasureListKey);
         short listX = area[0];
         short listY = area[1];
         short listW = area[2];
         short listH = area[3];
         short scroll = area[4];
         int[] clipRect = TextRenderer.getClip();
         // The clip widens by 20 pixels when drawScrollBar draws no bar.
         TextRenderer.setClip(listX, listY, (ScrollList.drawScrollBar(treasureListKey, listX + listW, listY + 5, listH - 10) ? 0 : 20) + listW, listH);
         // Box height is the list's total area over the row count, less 3 for a gap.
         int rowH = area[5] / ScrollList.size(treasureListKey) - 3;
         int length = listIds.length;

         for(int i = 0; i < listSize && i < length; ++i) {
            int offset = ScrollList.getItemOffset(treasureListKey, i) - scroll;
            if(offset < listH && offset + rowH > 0) {
               int rowY = listY + offset;
               Ui.drawBox(5, listX, listY + offset, listW, rowH);
               // blink the treasure that was just found
               if(highlightId > 0L && listIds[i] == highlightId) {
                  // Blinks for just over a second: at 450 ms, 450 % 400 = 50 is under 200, so the
                  // extra boxes draw; at 250 ms they do not; past 1000 ms the highlight is
                  // cleared.
                  long elapsed = now - highlightStart;
                  if(elapsed > 1000L) {
                     highlightId = -1L;
                     highlightStart = 0L;
                  } else if(elapsed % 400L < 200L) {
                     Ui.drawBox(5, listX, listY + offset, listW, rowH);
                     Ui.drawBox(5, listX, listY + offset, listW, rowH);
                  }
               }

               String name = listNames[i];
               short icon = listIcons[i];
               long owner = listOwnerIds[i];
               String ownerNameText = listOwnerNames[i];
               String ownerTagText = listOwnerTags[i];
               String city = listCities[i];
               int storageValue = listStorage[i];
               String storageInfo = listStorageInfo[i];
               String yield = listYields[i];
               int iconW = ImageRes.getWidth(icon, 0);
               int iconH = ImageRes.getHeight(icon, 0);
               int iconX = listX + 5;
               int iconY = (rowH - iconH) / 2 + rowY;
               ImageRes.draw(icon, iconX, iconY, 0);
               int textX = iconX + iconW + 10;
               // Three text lines with 2-pixel gaps are centred on the icon.
               int textY = (iconH - fontHeight * 3 - 4) / 2 + iconY;
               TextRenderer.setColor(8321219);
               TextRenderer.drawString(name, textX, textY, 0);
               int cityY = textY + fontHeight + 2;
               String cityLabel = Lang.get(148, "di_\u57ce\u6c60", (String[][])null);
               TextRenderer.drawString(cityLabel + "\uff1a" + city, textX, cityY, 0);
               if(owner == Role.getId()) {
                  TextRenderer.setColor(16776960);
               } else {
                  TextRenderer.setColor(8321219);
               }

               int ownerY = cityY + fontHeight + 2;
               String ownerLabel = Lang.get(2092, "di_\u5f52\u5c5e", (String[][])null);
               String ownerText = Lang.get(2274, "di_\u65e0", (String[][])null);
               StringBuilder builder = new StringBuilder().append(ownerLabel).append("\uff1a");
               if(owner != -1L) {
                  ownerText = "\u3010" + ownerTagText + "\u3011" + ownerNameText;
               }

               TextRenderer.drawString(builder.append(ownerText).toString(), textX, ownerY, 0);
               TextRenderer.setColor(8321219);
               textX += 125;
               TextRenderer.drawString(Lang.get(1787, "di_\u6807\u9898\u50a8\u91cf", (String[][])null) + "\uff1a" + storageValue + "\uff08" + storageInfo + "\uff09", textX, textY, 0);
               TextRenderer.drawString(Lang.get(613, "di_\u4ea7\u91cf", (String[][])null) + yield, textX, textY + fontHeight + 2, 0);
               long rowRemain = (listEndTimes[i] - now) / 1000L;
               if(rowRemain < 0L) {
                  rowRemain = 0L;
               }

               // The time column sits 390 pixels into the row, each line centred in an 80-pixel
               // slot.
               int timeX = listX + 390;
               int timeY = (rowH - fontHeight * 2 - 2) / 2 + rowY;
               int rowHours = (int)(rowRemain / 3600L);
               int rowMins = (int)(rowRemain % 3600L) / 60;
               int rowSecs = (int)(rowRemain % 3600L) % 60;
               TextRenderer.setColor(3328089);
               String timeLabel = Lang.get(1810, "di_\u6807\u9898\u5237\u65b0", (String[][])null);
               // Owned rows (owner 0 or above) use the Lang 1805 label, unowned ones the refresh
               // label.
               if(owner >= 0L) {
                  timeLabel = Lang.get(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", (String[][])null);
               }

               TextRenderer.drawString(timeLabel, (80 - TextRenderer.stringWidth(timeLabel)) / 2 + timeX, timeY, 0);
               int clockY = timeY + (fontHeight + 2);
               String clock = "" + (rowHours < 10 ? "0" : "") + rowHours + ":" + (rowMins < 10 ? "0" : "") + rowMins + ":" + (rowSecs < 10 ? "0" : "") + rowSecs;
               TextRenderer.drawString(clock, (80 - TextRenderer.stringWidth(clock)) / 2 + timeX, clockY, 0);
               // Counts the armies aimed at this row with the same filter as buildActionList, for
               // one tag line per non-zero count.
               int marchCount = 0;
               short[][] entries = ArmyData.getEntries();
               if(entries != null) {
                  long id = listIds[i];
                  int garrisonCount = 0;
                  int alertCount = 0;

                  for(int j = 0; j < entries.length; ++j) {
                     short[] entry = entries[j];
                     short type = entry[0];
                     short index = entry[1];
                     if(type == 1) {
                        int marchType = ArmyData.getMarchType(index);
                        byte marchKind = ArmyData.getMarchKind(index);
                        if((marchType == 14 || marchKind == 6) && ArmyData.getMarchTargetId(index) == id) {
                           ++marchCount;
                        }
                     } else if(type == 2) {
                        if(ArmyData.getAlertType(index) == 14 && ArmyData.getAlertTargetId(index) == id) {
                           ++alertCount;
                        }
                     } else if(type == 3 && ArmyData.getGarrisonType(index) == 6 && ArmyData.getGarrisonTargetId(index) == id) {
                        ++garrisonCount;
                     }
                  }

                  // Tag lines are centred vertically: a 50-pixel row, a 14-pixel font and two
                  // lines leave a space of 22, so the first line sits (22 - 2) / 2 = 10 pixels
                  // down.
                  int lines = (garrisonCount > 0 ? 1 : 0) + ((marchCount > 0 ? 1 : 0) + (alertCount > 0 ? 1 : 0));
                  if(lines > 0) {
                     int tagX = listX + listW - 100;
                     int space = rowH - lines * fontHeight;
                     --lines;
                     int tagY = rowY + (space - lines * 2) / 2;
                     if(marchCount > 0) {
                        Ui.drawText(Lang.get(621, "di_\u8054\u7f51\u51fa\u5f81", (String[][])null) + "\uff08" + marchCount + "\uff09", tagX, tagY, 3328089, 0, 0);
                        tagY += fontHeight + 2;
                     }

                     if(alertCount > 0) {
                        Ui.drawText(Lang.get(2816, "di_\u8b66\u60c5", (String[][])null) + "\uff08" + alertCount + "\uff09", tagX, tagY, 3328089, 0, 0);
                        tagY += fontHeight + 2;
                     }

                     if(garrisonCount > 0) {
                        Ui.drawText(Lang.get(195, "di_\u9a7b\u9632", (String[][])null) + "\uff08" + garrisonCount + "\uff09", tagX, tagY, 3328089, 0, 0);
                     }
                  }
               }

               if(mainChoice >= 10 && mainChoice - 10 == i) {
                  Ui.drawBox(3, listX, listY + offset, listW, rowH);
               }
            }
         }

         TextRenderer.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
         // Arrows and page indicator appear only when maxIndex is above 0.
         if(maxIndex > 0) {
            ImageRes.draw(mainChoice == 4 ? 10251 : 10250, leftRect[0], leftRect[1], 2);
            ImageRes.draw(mainChoice == 5 ? 10251 : 10250, rightRect[0], rightRect[1], 0);
            PanelUi.drawPageIndicator(indicatorRect[0] + indicatorRect[2] / 2, indicatorRect[1], currentIndex, maxIndex);
         }
      } else {
         // With no rows the panel shows a three-line hint naming both items, centred in the
         // content area below the bar; only the first name has a built-in fallback.
         String playerChoose = Lang.get(2817, "di_\u4e3b\u516c\u53ef\u4f7f\u7528", (String[][])null);
         String firstName = ItemTable.getName(treasureIdA);
         if(firstName == null || firstName.equals("")) {
            firstName = "\u6307\u5357\u9488";
         }

         String secondName = ItemTable.getName(treasureIdB);
         String itemNames = "\u3010" + firstName + "\u3011\u6216\u3010" + secondName + "\u3011";
         String findText = Lang.get(2818, "di_\u5bfb\u627e\u5b9d\u85cf\u6240\u5728", (String[][])null);
         short[] area = PanelUi.contentRect;
         short areaX = area[0];
         int lineY = barY + barH + (area[5] - barH - (fontHeight + 5) * 3) / 2;
         TextRenderer.setColor(8321219);
         TextRenderer.drawString(playerChoose, (area[2] - TextRenderer.stringWidth(playerChoose)) / 2 + areaX, lineY, 0);
         int secondY = fontHeight + 5 + lineY;
         TextRenderer.drawString(itemNames, (area[2] - TextRenderer.stringWidth(itemNames)) / 2 + areaX, secondY, 0);
         TextRenderer.drawString(findText, (area[2] - TextRenderer.stringWidth(findText)) / 2 + areaX, secondY + (fontHeight + 5), 0);
      }

      Ui.drawButton(recordRect[0], recordRect[1], recordRect[4], recordRect[2], 3671, mainChoice == 6);
      Ui.drawButton(refreshRect[0], refreshRect[1], refreshRect[4], refreshRect[2], 2574, mainChoice == 7);
      Ui.drawButton(closeRect[0], closeRect[1], closeRect[4], closeRect[2], 2547, mainChoice == 3);
      // The overlay for mainState is drawn last so it covers the panel.
      if(mainState == 1) {
         drawGetTreasure();
      } else if(mainState == 2) {
         drawActionPanel();
      } else if(mainState == 3) {
         drawLoading();
      } else if(mainState != 4) {
         if(mainState == 5) {
            Ui.drawDialog();
         } else if(mainState == 6) {
            drawTreasureRecord();
         } else if(mainState == 7) {
            drawFreeTreasure();
         }
      }

   }

   /**
    * Runs an item-use search: waits for parseItemUseResult, leaving if the loading dialog is
    * closed, then shows a result dialog and returns 0 once it closes. State 2 waits in the item
    * shop: a result of 0, or 1 with the item still missing, ends the search, while 1 with the item
    * now in the bag sends the request.
    */
   private static int tickGetTreasure() {
      if(itemUseState == 0) {
         if(Ui.tickDialog() >= 0) {
            return 0;
         }

         if(itemUseTime > 0L) {
            // Code 0 with a found name shows the Lang 2820 message filled with name and city, code
            // 0 without one the Lang 2821 message, and any other code the server's own message.
            Ui.showDialog(itemUseCode == 0
                  ? foundName != null && !foundName.equals("")
                  ? Lang.get(2820, "re_\u5bfb\u5f97\u5b9d\u85cf\u63d0\u793a",
                  new String[][]{{"\u5b9d\u85cf\u540d\u79f0", foundName + "\u3010" + foundCity + "\u3011\u3002"}})
                  : Lang.get(2821, "di_\u672a\u5bfb\u5f97\u5b9d\u85cf\u63d0\u793a", (String[][])null)
                  : itemUseMessage, 1);
            Ui.setButtonsVisible(false);
            itemUseState = 1;
         }
      } else if(itemUseState == 1) {
         if(Ui.tickDialog() >= 0) {
            return 0;
         }
      } else if(itemUseState == 2) {
         int result = ItemShop.tickItemUse();
         if(result == 0) {
            return 0;
         }

         if(result == 1) {
            // The retry uses the kind stored by startItemUse, so it checks and spends the same
            // item that was bought.
            if(Bag.getCount(itemUseArg == 1 ? treasureIdB : treasureIdA) <= 0) {
               return 0;
            }

            Ui.showLoading(Lang.get(2819, "di_\u5bfb\u5b9d\u4e2d", (String[][])null));
            Ui.setCancelable(false);
            Ui.setButtonsVisible(false);
            requestItemUse(itemUseArg);
            itemUseState = 0;
         }
      }

      return -1;
   }

   /**
    * Pairs with tickGetTreasure: dialogs in states 0 and 1, the item shop in state 2.
    */
   private static void drawGetTreasure() {
      if(itemUseState == 0) {
         Ui.drawDialog();
      } else if(itemUseState == 1) {
         Ui.drawDialog();
      } else if(itemUseState == 2) {
         ItemShop.drawItemUse();
      }

   }

   /**
    * Opens the free screen by requesting its list with kind 0.
    */
   private static void startFreeTreasureSearch() {
      showLoadingThenFree(0);
      freeSearchState = 0;
   }

   /**
    * Waits for the free list, then lays it out and runs it; 0 means the loading dialog or the list
    * was closed.
    */
   private static int tickFreeTreasure() {
      if(freeSearchState == 0) {
         int state = checkFreeList();
         if(state == 0) {
            return 0;
         }

         if(state == 1) {
            initFreeLayout();
            freeSearchState = 1;
         }
      } else if(freeSearchState == 1 && tickFreeList() == 0) {
         return 0;
      }

      return -1;
   }

   private static void drawFreeTreasure() {
      if(freeSearchState == 0) {
         drawFreeLoading();
      } else if(freeSearchState == 1) {
         drawFreeTreasurePanel();
      }

   }

   /**
    * Polls like checkInfoState for the free list, except that a negative code shows the server's
    * error while still returning 1, so the list opens with whatever arrived.
    */
   private static int checkFreeList() {
      int result;
      if(Ui.tickDialog() >= 0) {
         result = 0;
      } else if(freeListTime > 0L) {
         if(freeListResult < 0) {
            Ui.showError(freeListMessage);
         }

         result = 1;
      } else {
         result = -1;
      }

      return result;
   }

   private static void drawFreeLoading() {
      Ui.drawDialog();
   }

   /**
    * Lays out the free screen in PanelUi.contentRect, kept by reference as freePanelRect. The list
    * starts 9 pixels below the content top and is 45 pixels shorter, leaving a 36-pixel strip for
    * the hint; the scroll area is inset 10 pixels and 35 narrower. The buttons sit 8 pixels below
    * a frame rect used only for placement.
    */
   private static void initFreeLayout() {
      freeState = 0;
      short[] area = PanelUi.contentRect;
      freePanelRect = area;
      short[] frameRect = new short[]{(short)(area[0] + 5), (short)(area[1] + 30), (short)(area[2] - 10), (short)(area[3] - PanelUi.titleHeight - 35)};
      int listX = area[0] + 5;
      int listY = area[4] + 9;
      int listW = area[2] - 10;
      int listH = area[5] - 45;
      freeListRect = new short[]{(short)listX, (short)listY, (short)listW, (short)listH};
      short[] scrollRect = new short[]{(short)(listX + 10), (short)listY, (short)(listW - 35), (short)listH};
      ScrollList.create(freeListKey);
      ScrollList.setArea(freeListKey, scrollRect);
      refreshFreeList();
      int btnW = Ui.getButtonWidth(40);
      int btnH = Ui.getButtonHeight(40);
      freeGetRect = new short[]{(short)(frameRect[0] + 10), (short)(frameRect[1] + frameRect[3] + 8), (short)btnW, (short)btnH, (short)40};
      int closeW = Ui.getButtonWidth(40);
      int closeH = Ui.getButtonHeight(40);
      freeCloseRect = new short[]{(short)(frameRect[0] + frameRect[2] - closeW - 10), (short)(frameRect[3] + frameRect[1] + 8), (short)closeW, (short)closeH, (short)40};
   }

   /**
    * Shows the last free-list response: the free fields take the pending arrays by reference, and
    * one row of three text lines plus 8 pixels is added per entry. With nothing received, the
    * scroll list is left as it was.
    */
   private static void refreshFreeList() {
      if(pendingFreeIds != null) {
         freeCount = pendingFreeCount;
         freeTotal = pendingFreeTotal;
         freeEnd = pendingFreeEnd;
         freeIds = pendingFreeIds;
         freeNames = pendingFreeNames;
         freeCities = pendingFreeCities;
         freeCityIds = pendingFreeCityIds;
         ScrollList.clear(freeListKey);
         int entryH = TextRenderer.getFontHeight() * 3 + 8;

         for(int i = 0; i < freeIds.length; ++i) {
            ScrollList.addItem(freeListKey, entryH);
         }
      }

      ScrollList.scrollTo(freeListKey, 0);
   }

   /**
    * Runs the free list: back or close leaves, get reloads with kind 1 behind a loading dialog,
    * and a released row opens the action panel for it. A reload whose dialog is closed returns to
    * the list unchanged.
    */
   private static int tickFreeList() {
      if(freeState == 0) {
         if(PanelUi.checkBack() == 0) {
            return 0;
         }

         if(Ui.isDialogShown()) {
            Ui.tickDialog();
            return -1;
         }

         int touch = Ui.getTouchState();
         if(touch == 0) {
            if(Input.isPointerIn(1, freeCloseRect[0], freeCloseRect[1], freeCloseRect[2], freeCloseRect[3])) {
               Ui.setPressed(freeCloseRect[0], freeCloseRect[1], freeCloseRect[2], freeCloseRect[3]);
               freeChoice = 1;
            } else if(Input.isPointerIn(1, freeGetRect[0], freeGetRect[1], freeGetRect[2], freeGetRect[3])) {
               Ui.setPressed(freeGetRect[0], freeGetRect[1], freeGetRect[2], freeGetRect[3]);
               freeChoice = 2;
            } else {
               freeChoice = -1;
            }

            if(ScrollList.size(freeListKey) > 0) {
               int result = ScrollList.handleTouch(freeListKey, 2);
               if(result <= -100) {
                  freeChoice = -result - 100 + 10;
               }
            }
         } else if(touch == 2) {
            if(freeChoice == 1) {
               return 0;
            }

            if(freeChoice == 2) {
               showLoadingThenFree(1);
               freeState = 2;
            } else if(freeChoice > 1) {
               int index = freeChoice - 10;
               // Free rows carry only id, name and city, so the panel gets the unknown flag, icon
               // 12542, storage -1, no output and owner -1, the values parseTreasureDetail uses
               // for an unknown treasure.
               openActionDetail(true, freeIds[index], freeNames[index], freeCityIds[index], freeCities[index], 12542, -1, "", null, -1L, Lang.get(185, "di_\u672a\u77e5", (String[][])null), "", -1L);
               freeState = 1;
            }
         }
      } else if(freeState == 1) {
         if(tickActionPanel() == 0) {
            freeState = 0;
         }
      } else if(freeState == 2) {
         int result = checkFreeList();
         if(result == 1) {
            refreshFreeList();
            freeState = 0;
         } else if(result == 0) {
            freeState = 0;
         }
      }

      return -1;
   }

   /**
    * Draws the free list in states 0 and 2, with the loading dialog over it in state 2, and only
    * the action panel in state 1.
    */
   private static void drawFreeTreasurePanel() {
      if(freeState != 0 && freeState != 2) {
         if(freeState == 1) {
            drawActionPanel();
         }
      } else {
         TextRenderer.fillAlphaRect(0, 0, Sys.getScreenWidth(), Sys.getScreenHeight(), 0, 70);
         long now = GameMain.getServerTime();
         short[] panel = freePanelRect;
         short[] listRect = freeListRect;
         PanelUi.drawBackground((short)12085);
         int lineHeight = PanelUi.lineHeight;
         // The hint takes the total in whole hours and the count: a total of 7,200,000 passes 2.
         String freeHint = Lang.get(3065, "re_\u514d\u8d39\u5b9d\u85cf\u63d0\u793a\u8bf4\u660e",
               new String[][]{{"time", "" + pendingFreeTotal / 3600000L}, {"num", "" + pendingFreeCount}});
         short panelW = panel[2];
         // The info strip fills the gap between the list bottom and the content bottom; with
         // initFreeLayout's offsets that is 45 - 9 = 36 pixels.
         int infoH = panel[4] + panel[5] - (listRect[1] + listRect[3]);
         short panelX = panel[0];
         int infoY = listRect[1] + listRect[3];
         Ui.drawBox(5, panelX, infoY, panelW, infoH);
         Ui.drawText(freeHint, panelX + (panelW - TextRenderer.stringWidth(freeHint)) / 2, (infoH - lineHeight) / 2 + infoY, 15790320, 0, 0);
         int totalCount = ScrollList.size(freeListKey);
         if(freeIds != null && totalCount > 0) {
            String unknownName = Lang.get(2825, "di_\u672a\u77e5\u5b9d\u85cf", (String[][])null);
            String cityLabel = Lang.get(148, "di_\u57ce\u6c60", (String[][])null);
            short[] area = ScrollList.getArea(freeListKey);
            short listX = area[0];
            short listY = area[1];
            short listW = area[2];
            short listH = area[3];
            short scroll = area[4];
            int[] clipRect = TextRenderer.getClip();
            int barSpace = ScrollList.drawScrollBar(freeListKey, listX + listW, listY, listH) ? 0 : 20;
            int rowW = listW - 2;
            TextRenderer.setClip(listX, listY, barSpace + listW, listH);
            int rowH = area[5] / ScrollList.size(freeListKey) - 2;
            int length = freeIds.length;

            for(int i = 0; i < totalCount && i < length; ++i) {
               int offset = ScrollList.getItemOffset(freeListKey, i) - scroll;
               if(offset < listH && offset + rowH > 0) {
                  int rowY = listY + offset;
                  Ui.drawBox(5, listX, rowY, rowW, rowH);
                  if(freeChoice == i + 10) {
                     Ui.drawBox(5, listX, rowY, rowW, rowH);
                  }

                  long id = freeIds[i];
                  String name = freeNames[i];
                  String city = freeCities[i];
                  int iconW = ImageRes.getWidth(12542, 0);
                  int iconH = ImageRes.getHeight(12542, 0);
                  int iconX = listX + 5;
                  int iconY = (rowH - iconH) / 2 + rowY;
                  ImageRes.draw(12542, iconX, iconY, 0);
                  int textX = iconW + iconX + 10;
                  int textY = (iconH - lineHeight * 2 - 2) / 2 + iconY;
                  TextRenderer.setColor(8321219);
                  // Names other than the unknownName text get a different colour.
                  if(!name.equals(unknownName)) {
                     TextRenderer.setColor(16776960);
                  }

                  TextRenderer.drawString(name, textX, textY, 0);
                  TextRenderer.setColor(8321219);
                  TextRenderer.drawString(cityLabel + "\uff1a" + city, textX, textY + lineHeight + 2, 0);
                  // Counts armies per row with the same filter as buildActionList and lays out tag
                  // lines as drawMainPanel does.
                  int marchCount = 0;
                  short[][] entries = ArmyData.getEntries();
                  if(entries != null) {
                     int garrisonCount = 0;
                     int alertCount = 0;

                     for(int j = 0; j < entries.length; ++j) {
                        short[] entry = entries[j];
                        short type = entry[0];
                        short index = entry[1];
                        if(type == 1) {
                           int marchType = ArmyData.getMarchType(index);
                           byte marchKind = ArmyData.getMarchKind(index);
                           if((marchType == 14 || marchKind == 6) && ArmyData.getMarchTargetId(index) == id) {
                              ++marchCount;
                           }
                        } else if(type == 2) {
                           if(ArmyData.getAlertType(index) == 14 && ArmyData.getAlertTargetId(index) == id) {
                              ++alertCount;
                           }
                        } else if(type == 3 && ArmyData.getGarrisonType(index) == 6 && ArmyData.getGarrisonTargetId(index) == id) {
                           ++garrisonCount;
                        }
                     }

                     int lines = (garrisonCount > 0 ? 1 : 0) + ((marchCount > 0 ? 1 : 0) + (alertCount > 0 ? 1 : 0));
                     if(lines > 0) {
                        int tagX = listX + rowW - 100;
                        int space = rowH - lines * lineHeight;
                        --lines;
                        int tagY = rowY + (space - lines * 2) / 2;
                        if(marchCount > 0) {
                           Ui.drawText(Lang.get(621, "di_\u8054\u7f51\u51fa\u5f81", (String[][])null) + "\uff08" + marchCount + "\uff09", tagX, tagY, 3328089, 0, 0);
                           tagY += lineHeight + 2;
                        }

                        if(alertCount > 0) {
                           Ui.drawText(Lang.get(2816, "di_\u8b66\u60c5", (String[][])null) + "\uff08" + alertCount + "\uff09", tagX, tagY, 3328089, 0, 0);
                           tagY += lineHeight + 2;
                        }

                        if(garrisonCount > 0) {
                           Ui.drawText(Lang.get(195, "di_\u9a7b\u9632", (String[][])null) + "\uff08" + garrisonCount + "\uff09", tagX, tagY, 3328089, 0, 0);
                        }
                     }
                  }

                  if(freeChoice >= 10 && freeChoice - 10 == i) {
                     Ui.drawBox(3, listX, listY + offset, rowW, rowH);
                  }
               }
            }

            TextRenderer.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
         } else {
            // With no rows, a Lang 3074 message is shown 100 pixels below the list top.
            String doneText = Lang.get(3074, "di_\u514d\u8d39\u5b9d\u85cf\u63a2\u5bfb\u5b8c\u6210\u63d0\u793a", (String[][])null);
            int textW = TextRenderer.stringWidth(doneText);
            short listX = listRect[0];
            int textX = (listRect[2] - textW) / 2 + listX;
            int textY = listRect[1] + 100;
            TextRenderer.setColor(8421504);
            TextRenderer.drawString(doneText, textX, textY, 0);
         }

         Ui.drawButton(freeGetRect[0], freeGetRect[1], freeGetRect[4], freeGetRect[2], 2574, freeChoice == 2);
         // Countdown to freeEnd in whole seconds, drawn only while it is not negative.
         long remain = freeEnd - now;
         if(remain >= 0L) {
            Ui.drawNumber(remain / 1000L, 5, freeGetRect[0] + freeGetRect[2] + 10, freeGetRect[1] + (freeGetRect[3] - Ui.getNumberHeight(5)) / 2);
         }

         Ui.drawButton(freeCloseRect[0], freeCloseRect[1], freeCloseRect[4], freeCloseRect[2], 2547, freeChoice == 1);
         if(freeState == 2) {
            drawFreeLoading();
         }
      }

   }

   /**
    * Opens the text viewer on the cached record; checkTreasureRecord ticks it.
    */
   private static void showTreasureRecord() {
      TextViewer.open(recordText);
   }

   /**
    * Maps the viewer's 0 to closing the record and anything else to staying.
    */
   private static int checkTreasureRecord() {
      return TextViewer.tick() == 0 ? 0 : -1;
   }
}
