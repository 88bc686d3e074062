/*
 * Keeps a static, in-memory registry of tasks, stored as parallel arrays that share one position
 * per task, plus a smaller table of key slots holding state, target, timer and flag data. The load
 * methods read fields in a fixed order from a script data string through ScriptReader and replace
 * those arrays. Lookups find a position by linear search and return a sentinel when the id or key
 * is absent. tick adds progress to the tasks that slots target, levels them up when they pass
 * their cap, and lowers ranks over time. loadTasks or initDefaults must run before per-task calls,
 * and loadStates or initDefaults before slot calls, since they allocate the arrays these methods
 * index.
 */
package valneRen.game.Internal.cache;

import scriptAPI.core.ArrayUtil;
import scriptAPI.core.ScriptReader;
import valneRen.Clock;
import valneRen.data.LocalizedText;

/**
 * All state is static, so the whole program shares one registry; every per-task array must keep
 * the length of taskIds, and every slot array the length of taskKeys.
 */
public class TaskRegistry {
	   /**
	    * Slot key the task is bound to, 0 when unbound; setTaskTimer writes it, and refreshStatus
	    * shows the idle text for 0.
	    */
	   private static short[] taskKinds;
	   /**
	    * Read from the stream as a short in loadTasks and widened to int.
	    */
	   private static int[] power;
	   /**
	    * One byte per task, replaced by applyUpdate types 2 and 3.
	    */
	   private static short[] specials;
	   /**任务对应的经验**/
	   private static int[] progress;
	   /**任务总经验**/
	   private static int[] maxProgress;
	   /**上一次经验刷新的时间**/
	   private static int[] lastUpdate;
	   /**谁在执行任务**/
	   private static int[] assigned;
	   /**
	    * Seconds timestamp of the last rank decay in tick, compared against RANK_INTERVAL.
	    */
	   private static int[] lastTick;
	   /**
	    * A value of 1 gives the task score 10000 in sortIds, which puts it ahead of every
	    * tier-based score.
	    */
	   private static byte[] locked;
	   /**
	    * A separate id list filled by loadKnownIds and searched by isKnown; it is not tied to
	    * taskIds, and clear leaves it as it is.
	    */
	   private static long[] knownIds;
	   /**上一次任务检查的时间**/
	   private static long lastCheck;
	   /**是否变化标记**/
	   private static boolean changed;
	   /**上一次加载的时间**/
	   private static long loadedAt;
	   /**
	    * Key of each slot; its position indexes taskStates, taskLevels, taskTargets,
	    * taskDurations, taskFlags and taskReadyAt.
	    */
	   private static short[] taskKeys;
	   /**
	    * A state of 0 or below marks a chain slot that applyTaskStatus may still unlock.
	    */
	   private static short[] taskStates;
	   private static short[] taskLevels;
	   /**
	    * Id of the task a slot works on, 0 when cleared; tick adds progress only to tasks named
	    * here.
	    */
	   private static long[] taskTargets;
	   private static int[] taskDurations;
	   private static byte[] taskFlags;
	   /**
	    * Absolute time in seconds, built from a relative delay; 0 means no wait.
	    */
	   private static int[] taskReadyAt;
	   /**
	    * mainSlot, secondSlot and thirdSlot are read as three shorts by loadSettings.
	    */
	   private static short mainSlot;
	   private static short secondSlot;
	   private static short thirdSlot;
	   /**
	    * Replaced by loadSettings and by applyUpdate types 2 and 3.
	    */
	   private static int limit;
	   /**
	    * Only changed through setSlotCount.
	    */
	   private static int slotCount;
	   /**
	    * Written by loadStates, by applyTaskStatus for the main key and by setTaskTimer for the
	    * main key.
	    */
	   private static int reward;
	   /**任务id**/
	   private static long[] taskIds;
	   /**
	    * Rebuilt by sortIds at the end of each loadTasks; initDefaults does not rebuild it, and
	    * clear sets it to null.
	    */
	   private static long[] sortedIds;
	   /**任务等级**/
	   private static short[] taskTiers;
	   /**任务名称**/
	   private static String[] taskNames;
	   private static int[] taskOrders;
	   /**
	    * Per-task codes that OfficerText maps to a category and points; sortByScore and
	    * needsSwitch rank tasks by them.
	    */
	   private static short[][] requiredA;
	   /**
	    * Per-task codes whose OfficerText weights are summed into each progress gain in tick.
	    */
	   private static short[][] requiredB;
	   private static short[] rarity;
	   private static short[] ranks;
	   /**显示的状态文字**/
	   private static String[] statusTexts;
	   /**
	    * Starts at 8 and is replaced only when loadSettings runs with mode 0; updateFlag sets the
	    * main slot flag to 1 only while this is 0.
	    */
	   private static short defaultSlot = 8;
	   /**
	    * Linear scan that stops at the first match; a null list counts as empty, so the result is
	    * false.
	    */
	   public static boolean isKnown(long id) {
	      boolean known = false;
	      int count = knownIds == null ? 0 : knownIds.length;

	      for (int index = 0; index < count; index++) {
	         if (id == knownIds[index]) {
	            known = true;
	            break;
	         }
	      }
	      return known;
	   }
	   public static void loadKnownIds(String data) {
	      // Format is one count byte followed by that many longs; the previous list is replaced,
	      // not merged.
	      int count = ScriptReader.readByte(data);
	      knownIds = new long[count];

	      for (int index = 0; index < count; index++) {
	         long id = ScriptReader.readLong(data);
	         knownIds[index] = id;
	      }
	   }
	   public static void loadAssignments(String data) {
	      // Format is the assignee int, a count byte, then pairs of a long id and a rank byte.
	      int assignee = ScriptReader.readInt(data);
	      byte count = ScriptReader.readByte(data);

	      for (int n = 0; n < count; n++) {
	         long id = ScriptReader.readLong(data);
	         short rank = (short)ScriptReader.readByte(data);
	         // Ids that are not in the registry are still read and skipped, so the reader stays in
	         // step with the data.
	         int index = indexOf(id);
	         if (index >= 0) {
	            assigned[index] = assignee;
	            ranks[index] = rank;
	            refreshStatus(index);
	         }
	      }
	   }
	   /**
	    * Replaces every per-task array with new ones sized by a leading count byte. Fields are
	    * untagged, so the reads below must follow the producer's order exactly.
	    */
	   public static void loadTasks(String data, int mode) {
	      byte count = ScriptReader.readByte(data);
	      taskIds = new long[count];
	      taskNames = new String[count];
	      taskTiers = new short[count];
	      taskOrders = new int[count];
	      requiredA = new short[count][];
	      requiredB = new short[count][];
	      rarity = new short[count];
	      ranks = new short[count];
	      statusTexts = new String[count];
	      taskKinds = new short[count];
	      power = new int[count];
	      specials = new short[count];
	      progress = new int[count];
	      lastUpdate = new int[count];
	      lastTick = new int[count];
	      maxProgress = new int[count];
	      assigned = new int[count];
	      locked = new byte[count];

	      for (int index = 0; index < count; index++) {
	         taskIds[index] = ScriptReader.readLong(data);
	         taskOrders[index] = ScriptReader.readShort(data);
	         taskNames[index] = ScriptReader.readString(data);
	         taskTiers[index] = (short)ScriptReader.readByte(data);
	         ranks[index] = (short)ScriptReader.readByte(data);
	         progress[index] = ScriptReader.readInt(data);
	         lastUpdate[index] = ScriptReader.readInt(data);
	         lastTick[index] = ScriptReader.readInt(data);
	         // Each of the two code lists is preceded by its own count byte; a count of 0 gives an
	         // empty array.
	         byte requiredCount = ScriptReader.readByte(data);
	         requiredA[index] = new short[requiredCount];

	         for (int n = 0; n < requiredCount; n++) {
	            requiredA[index][n] = ScriptReader.readShort(data);
	         }

	         requiredCount = ScriptReader.readByte(data);
	         requiredB[index] = new short[requiredCount];

	         for (int n = 0; n < requiredCount; n++) {
	            requiredB[index][n] = ScriptReader.readShort(data);
	         }

	         rarity[index] = ScriptReader.readShort(data);
	         short kind = ScriptReader.readShort(data);
	         taskKinds[index] = kind;
	         assigned[index] = ScriptReader.readInt(data);
	         specials[index] = (short)ScriptReader.readByte(data);
	         // power is read before locked, so swapping the two reads would misalign them even
	         // though the stores are in another order.
	         short taskPower = ScriptReader.readShort(data);
	         locked[index] = ScriptReader.readByte(data);
	         power[index] = taskPower;
	         // The cap is derived from the tier through levelCap and is not part of the stream.
	         maxProgress[index] = OfficerText.levelCap(taskTiers[index]);
	         // Runs after assigned and taskKinds are filled, because the status text depends on
	         // both.
	         refreshStatus(index);
	      }

	      // Rebuilds the display order, clears the changed mark set by tick level-ups, and stamps
	      // the load time.
	      sortIds();
	      changed = false;
	      loadedAt = Clock.now();
	   }
	   /**
	    * The mode-0 stream carries an extra leading byte for defaultSlot; any other mode starts
	    * directly with the three slot shorts.
	    */
	   public static void loadSettings(int mode, String data) {
	      if (mode == 0) {
	         defaultSlot = (short)ScriptReader.readByte(data);
	      }

	      mainSlot = ScriptReader.readShort(data);
	      secondSlot = ScriptReader.readShort(data);
	      thirdSlot = ScriptReader.readShort(data);
	      limit = ScriptReader.readInt(data);
	      // Recomputes the main slot flag from the new defaultSlot; without slot data, indexOfKey
	      // returns -1 and nothing changes.
	      updateFlag(OfficerText.MAIN_ID);
	   }
	   /**
	    * Rebuilds the slot table from a count byte and fixed-order records, followed by a trailing
	    * reward short.
	    */
	   public static void loadStates(String data) {
	      byte count = ScriptReader.readByte(data);
	      taskStates = new short[count];
	      taskLevels = new short[count];
	      taskTargets = new long[count];
	      taskKeys = new short[count];
	      taskDurations = new int[count];
	      taskFlags = new byte[count];
	      taskReadyAt = new int[count];

	      int duration;
	      for (int index = 0; index < count; index++) {
	         taskKeys[index] = (short)ScriptReader.readByte(data);
	         // This string is read and discarded only to keep the reader aligned.
	         ScriptReader.readString(data);
	         taskLevels[index] = (short)ScriptReader.readByte(data);
	         taskStates[index] = (short)ScriptReader.readByte(data);
	         taskTargets[index] = ScriptReader.readLong(data);
	         taskFlags[index] = ScriptReader.readByte(data);
	         int readyIn = ScriptReader.readInt(data);
	         duration = ScriptReader.readInt(data);
	         // Turns a relative delay into an absolute second: with Clock.now() at 5,000,000 ms
	         // and readyIn 30, the result is 5000 + 30 = 5030.
	         if (readyIn > 0) {
	            taskReadyAt[index] = (int)(Clock.now() / 1000L + readyIn);
	         } else {
	            taskReadyAt[index] = 0;
	         }

	         // Durations of 0 or below are stored as 0.
	         if (duration > 0) {
	            taskDurations[index] = duration;
	         } else {
	            taskDurations[index] = 0;
	         }
	      }

	      short rewardValue = ScriptReader.readShort(data);
	      reward = rewardValue;
	   }
	   /**
	    * Nulls most arrays so getters fall back to their sentinels; lastUpdate, lastTick, locked
	    * and knownIds are left as they are.
	    */
	   public static void clear() {
	      taskKeys = null;
	      taskStates = null;
	      taskTargets = null;
	      taskDurations = null;
	      taskLevels = null;
	      taskFlags = null;
	      taskReadyAt = null;
	      sortedIds = null;
	      taskIds = null;
	      taskNames = null;
	      taskTiers = null;
	      taskOrders = null;
	      requiredA = null;
	      requiredB = null;
	      ranks = null;
	      rarity = null;
	      statusTexts = null;
	      taskKinds = null;
	      power = null;
	      specials = null;
	      progress = null;
	      maxProgress = null;
	      assigned = null;
	   }
	   /**
	    * Fills ten placeholder tasks with ids 0 to 9, their timing starting now, and three key
	    * slots.
	    */
	   public static void initDefaults() {
	      taskIds = new long[10];
	      taskNames = new String[10];
	      taskTiers = new short[10];
	      taskOrders = new int[10];
	      requiredA = new short[10][];
	      requiredB = new short[10][];
	      ranks = new short[10];
	      rarity = new short[10];
	      statusTexts = new String[10];
	      taskKinds = new short[10];
	      power = new int[10];
	      specials = new short[10];
	      progress = new int[10];
	      maxProgress = new int[10];
	      assigned = new int[10];
	      lastUpdate = new int[10];
	      lastTick = new int[10];
	      locked = new byte[10];

	      int index;
	      for (index = 0; index < 10; index++) {
	         taskIds[index] = index;
	         taskNames[index] = "名称" + index;
	         taskTiers[index] = (short)index;
	         taskOrders[index] = index + 1;
	         requiredA[index] = new short[]{(short)(54 + index), (short)(56 + index % 2)};
	         requiredB[index] = new short[]{65};
	         rarity[index] = (short)(3 + index);
	         ranks[index] = (short)(index * 10);
	         statusTexts[index] = index % 2 == 0 ? "空闲" : "执行任务";
	         power[index] = (index + 1) * 1000;
	         specials[index] = (short)(index % 3 == 0 ? 1 : 0);
	         // The value passes through a short, which holds index * 1000 for every index up to 9.
	         progress[index] = (short)(index * 1000);
	         maxProgress[index] = 10000;
	         lastUpdate[index] = (int)(Clock.now() / 1000L);
	         lastTick[index] = lastUpdate[index];
	      }

	      // The three slots all have state 1 and target tasks 5, 1 and 8, so tick advances those
	      // three tasks right away.
	      taskStates = new short[]{1, 1, 1};
	      taskTargets = new long[]{5L, 1L, 8L};
	      taskReadyAt = new int[]{0, 0, 0};
	      taskKeys = new short[]{1, 2, 3};
	      taskLevels = new short[3];
	      taskDurations = new int[3];
	      taskFlags = new byte[3];
	   }
	   /**
	    * Returns the first position whose id matches, or -1 when the id is absent or no tasks are
	    * loaded; each id-based getter calls it, so each lookup costs one scan.
	    */
	   public static int indexOf(long id) {
	      int index = 0;

	      for (int count = taskIds == null ? 0 : taskIds.length; index < count; index++) {
	         if (taskIds[index] == id) {
	            return index;
	         }
	      }

	      return -1;
	   }

	   /**
	    * The slot counterpart of indexOf, searching taskKeys and returning -1 when the key is
	    * absent.
	    */
	   public static int indexOfKey(short key) {
	      int index = 0;

	      for (int count = taskKeys == null ? 0 : taskKeys.length; index < count; index++) {
	         if (taskKeys[index] == key) {
	            return index;
	         }
	      }

	      return -1;
	   }

	   public static int getCount() {
	      return taskIds == null ? 0 : taskIds.length;
	   }

	   /**
	    * Returns the internal array itself, so writes into it change the registry.
	    */
	   public static long[] getTaskIds() {
	      return taskIds;
	   }

	   public static long[] getSortedIds() {
	      return sortedIds;
	   }

	   /**
	    * Sentinels for missing ids differ by getter: "" here, 1 for tier, "未知" for status text,
	    * and -1 for most others.
	    */
	   public static String getName(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? taskNames[index] : "";
	   }

	   public static short getTier(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? taskTiers[index] : 1;
	   }

	   public static int getOrder(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? taskOrders[index] : -1;
	   }

	   public static short[] getRequiredA(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? requiredA[index] : new short[0];
	   }

	   public static short[] getRequiredB(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? requiredB[index] : new short[0];
	   }

	   public static short getRarity(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? rarity[index] : -1;
	   }

	   public static short getRank(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? ranks[index] : -1;
	   }

	   public static String getStatusText(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? statusTexts[index] : "未知";
	   }

	   public static int getPower(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? power[index] : -1;
	   }

	   public static short getSpecial(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? specials[index] : -1;
	   }

	   public static int getProgress(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? progress[index] : -1;
	   }

	   public static int getMaxProgress(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? maxProgress[index] : -1;
	   }

	   public static int getAssigned(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? assigned[index] : -1;
	   }

	   /**
	    * Returns the stored byte, or -1 when the id is missing.
	    */
	   public static byte isLocked(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? locked[index] : -1;
	   }

	   public static int getLastUpdate(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? lastUpdate[index] : -1;
	   }

	   public static long getTarget(short key) {
	      int index = indexOfKey(key);
	      return index >= 0 ? taskTargets[index] : -1L;
	   }

	   public static int getDuration(short key) {
	      int index = indexOfKey(key);
	      return index >= 0 ? taskDurations[index] : -1;
	   }

	   /**
	    * A missing key gives 0, the same value as a slot with no wait.
	    */
	   public static int getReadyAt(short key) {
	      int index = indexOfKey(key);
	      return index >= 0 ? taskReadyAt[index] : 0;
	   }

	   public static byte getFlag(short key) {
	      int index = indexOfKey(key);
	      return index >= 0 ? taskFlags[index] : 0;
	   }

	   public static short getTaskLevel(short key) {
	      int index = indexOfKey(key);
	      return index >= 0 ? taskLevels[index] : 0;
	   }

	   public static short getState(short key) {
	      int index = indexOfKey(key);
	      return index >= 0 ? taskStates[index] : 0;
	   }

	   public static short getTaskKind(long id) {
	      int index = indexOf(id);
	      return index >= 0 ? taskKinds[index] : -1;
	   }

	   public static int getReward() {
	      return reward;
	   }

	   public static short getMainSlot() {
	      return mainSlot;
	   }

	   public static short getSecondSlot() {
	      return secondSlot;
	   }

	   public static short getThirdSlot() {
	      return thirdSlot;
	   }

	   public static int getLimit() {
	      return limit;
	   }

	   public static int getSlotCount() {
	      return slotCount;
	   }

	   public static short getDefaultSlot() {
	      return defaultSlot;
	   }

	   public static short[] getKeys() {
	      return taskKeys;
	   }

	   public static boolean isChanged() {
	      return changed;
	   }

	   /**
	    * Takes a position, not an id; positions outside the loaded range are ignored.
	    */
	   public static void setName(int index, String name) {
	      int count = taskIds == null ? 0 : taskIds.length;
	      if (index >= 0 && index < count) {
	         taskNames[index] = name;
	      }
	   }

	   public static void setFlag(short key, byte flag) {
	      int index = indexOfKey(key);
	      if (index >= 0) {
	         taskFlags[index] = flag;
	      }
	   }

	   public static void setRank(long id, short rank) {
	      int index = indexOf(id);
	      if (index >= 0) {
	         ranks[index] = rank;
	      }
	   }

	   public static void setLimit(int value) {
	      limit = value;
	   }

	   public static void setSlotCount(int value) {
	      slotCount = value;
	   }

	   /**
	    * Action 1 binds task id to slot key with the given duration; action 2 clears the slot's
	    * target and duration. The reward changes only for the main key. The task half runs even
	    * when the key is unknown: the task gets kind key or 0 and its status is refreshed for any
	    * action.
	    */
	   public static void setTaskTimer(short key, short action, long id, int duration, int rewardValue) {
	      int keyIndex = indexOfKey(key);
	      if (keyIndex >= 0) {
	         if (action == 1) {
	            taskTargets[keyIndex] = id;
	            taskDurations[keyIndex] = duration;
	            if (key == OfficerText.MAIN_ID) {
	               reward = rewardValue;
	            }
	         } else if (action == 2) {
	            taskTargets[keyIndex] = 0L;
	            taskDurations[keyIndex] = 0;
	            if (key == OfficerText.MAIN_ID) {
	               reward = rewardValue;
	            }
	         }
	      }

	      int index = indexOf(id);
	      if (index >= 0) {
	         if (action == 1) {
	            taskKinds[index] = key;
	         } else if (action == 2) {
	            taskKinds[index] = 0;
	         }

	         refreshStatus(index);
	      }
	   }

	   /**
	    * Only the main key gets a new flag, 1 when defaultSlot is 0 and 0 otherwise; other keys
	    * write their current flag back unchanged.
	    */
	   public static void updateFlag(short key) {
	      int index = indexOfKey(key);
	      if (index >= 0) {
	         byte flag = taskFlags[index];
	         if (key == OfficerText.MAIN_ID) {
	            flag = (byte)(defaultSlot == 0 ? 1 : 0);
	         } else if (key != OfficerText.SPECIAL_ID && key == OfficerText.CHAIN_ID_A) {
	         }

	         taskFlags[index] = flag;
	      }
	   }

	   /**
	    * The assigned check runs after the kind check, so a task with assigned above 0 shows the
	    * busy text even when it is bound to a slot.
	    */
	   private static void refreshStatus(int index) {
	      if (index < getCount()) {
	         if (index >= 0) {
	            if (taskKinds[index] == 0) {
	               statusTexts[index] = LocalizedText.localize(732, "di_空闲中", (String[][]) null);
	            } else {
	               statusTexts[index] = OfficerText.nameOf(taskKinds[index]);
	            }

	            if (assigned[index] > 0) {
	               statusTexts[index] = LocalizedText.localize(2967, "di_执行任务", (String[][]) null);
	            }
	         }
	      }
	   }

	   /**按等级降序排序，标记为1的排在最前**/
	   private static void sortIds() {
	      // Bubble sort that swaps only on a strictly lower score, so equal scores keep load
	      // order. Example: tiers 3 and 5 with the first locked give scores 10000 and 5, so the
	      // first stays ahead.
	      int count = taskIds == null ? 0 : taskIds.length;
	      sortedIds = new long[count];
	      int[] scores = new int[count];

	      for (int index = 0; index < count; index++) {
	         sortedIds[index] = taskIds[index];
	         scores[index] = taskTiers[index];
	         if (locked[index] == 1) {
	            scores[index] = 10000;
	         }
	      }

	      for (int pass = 0; pass < count - 1; pass++) {
	         for (int n = 0; n < count - 1 - pass; n++) {
	            if (scores[n] < scores[n + 1]) {
	               int score = scores[n];
	               scores[n] = scores[n + 1];
	               scores[n + 1] = score;
	               long id = sortedIds[n];
	               sortedIds[n] = sortedIds[n + 1];
	               sortedIds[n + 1] = id;
	            }
	         }
	      }
	   }

	   /**
	    * Types 0 and 1 reload the full task list; type 2 updates one task; type 3 updates a batch.
	    * Each starts with a new limit, and any other type reads nothing.
	    */
	   public static void applyUpdate(short type, long id, String data) {
	      if (type != 0 && type != 1) {
	         if (type == 2) {
	            limit = ScriptReader.readInt(data);
	            int index = indexOf(id);
	            // Rank and special are read before the index check, so data for an unknown id is
	            // still consumed.
	            short rank = (short)ScriptReader.readByte(data);
	            short special = (short)ScriptReader.readByte(data);
	            if (index >= 0) {
	               ranks[index] = rank;
	               specials[index] = special;
	            }
	         } else if (type == 3) {
	            limit = ScriptReader.readInt(data);
	            byte count = ScriptReader.readByte(data);

	            for (int n = 0; n < count; n++) {
	               int index = indexOf(ScriptReader.readLong(data));
	               short rank = (short)ScriptReader.readByte(data);
	               short special = (short)ScriptReader.readByte(data);
	               if (index >= 0) {
	                  ranks[index] = rank;
	                  specials[index] = special;
	               }
	            }
	         }
	      } else {
	         loadTasks(data, 1);
	      }
	   }

	   /**
	    * Each task's score is the highest category among its requiredA codes, or 10000 when any
	    * code matches category. A task bound to a kind other than kind scores 0, and an assigned
	    * task scores -1. Results are ordered by score, then by points for category, then by tier,
	    * all descending.
	    */
	   public static long[] sortByScore(int category, short kind) {
	      int count = taskIds == null ? 0 : taskIds.length;
	      long[] ids = new long[count];
	      int[] tiers = new int[count];
	      int[] scores = new int[count];
	      int[] points = new int[count];

	      int index;
	      for (index = 0; index < count; index++) {
	         ids[index] = taskIds[index];
	         tiers[index] = taskTiers[index];
	         int requiredCategory = 0;
	         int requiredCount = requiredA[index] == null ? 0 : requiredA[index].length;
	         int best = 0;

	         for (int n = 0; n < requiredCount; n++) {
	            requiredCategory = OfficerText.categoryOf(requiredA[index][n]);
	            best = ArrayUtil.max(requiredCategory, best);
	            if (category == requiredCategory) {
	               // When several codes match the category, the last one sets the points.
	               points[index] = OfficerText.pointsOf(requiredA[index][n]);
	            }

	            if (requiredCategory == category) {
	               best = 10000;
	            }
	         }

	         short taskKind = getTaskKind(ids[index]);
	         int score = -1;
	         // A task bound to the requested kind keeps its best score, the same as an unbound
	         // task.
	         if (taskKind > 0 && kind != taskKind) {
	            score = 0;
	         } else {
	            score = best;
	         }

	         if (getAssigned(ids[index]) > 0) {
	            score = -1;
	         }

	         scores[index] = score;
	      }

	      // The four arrays swap together so each id keeps its own score, points and tier.
	      // Example: two scores of 10000 with points 3 and 7 swap, putting the 7 first.
	      for (index = 0; index < count - 1; index++) {
	         for (int n = 0; n < count - 1 - index; n++) {
	            int swap = 0;
	            long swapId = 0L;
	            if (scores[n] < scores[n + 1]) {
	               swap = tiers[n];
	               tiers[n] = tiers[n + 1];
	               tiers[n + 1] = swap;
	               swap = scores[n];
	               scores[n] = scores[n + 1];
	               scores[n + 1] = swap;
	               swap = points[n];
	               points[n] = points[n + 1];
	               points[n + 1] = swap;
	               swapId = ids[n];
	               ids[n] = ids[n + 1];
	               ids[n + 1] = swapId;
	            } else if (scores[n] == scores[n + 1]) {
	               if (points[n] < points[n + 1]) {
	                  swap = tiers[n];
	                  tiers[n] = tiers[n + 1];
	                  tiers[n + 1] = swap;
	                  swap = scores[n];
	                  scores[n] = scores[n + 1];
	                  scores[n + 1] = swap;
	                  swap = points[n];
	                  points[n] = points[n + 1];
	                  points[n + 1] = swap;
	                  swapId = ids[n];
	                  ids[n] = ids[n + 1];
	                  ids[n + 1] = swapId;
	               } else if (points[n] == points[n + 1] && tiers[n] < tiers[n + 1]) {
	                  swap = tiers[n];
	                  tiers[n] = tiers[n + 1];
	                  tiers[n + 1] = swap;
	                  swap = scores[n];
	                  scores[n] = scores[n + 1];
	                  scores[n + 1] = swap;
	                  swap = points[n];
	                  points[n] = points[n + 1];
	                  points[n + 1] = swap;
	                  swapId = ids[n];
	                  ids[n] = ids[n + 1];
	                  ids[n + 1] = swapId;
	               }
	            }
	         }
	      }

	      return ids;
	   }

	   /**
	    * Two passes: the first counts matches to size the result, and the second fills it with the
	    * ids whose assigned value equals assignee.
	    */
	   public static long[] getIdsByTier(short assignee) {
	      int count = assigned == null ? 0 : assigned.length;
	      int matches = 0;

	      for (int index = 0; index < count; index++) {
	         if (assigned[index] == assignee) {
	            matches++;
	         }
	      }

	      long[] ids = new long[matches];
	      matches = 0;

	      for (int index = 0; index < count; index++) {
	         if (assigned[index] == assignee) {
	            ids[matches++] = taskIds[index];
	         }
	      }

	      return ids;
	   }

	   /**
	    * Reads a key byte, then a state byte and a delay int for a known key, then extra fields
	    * that depend on the key; for an unknown key nothing more is read.
	    */
	   public static void applyTaskStatus(String data) {
	      short key = (short)ScriptReader.readByte(data);
	      int index = indexOfKey(key);
	      if (index >= 0) {
	         taskStates[index] = (short)ScriptReader.readByte(data);
	         int readyIn = ScriptReader.readInt(data);
	         if (readyIn > 0) {
	            taskReadyAt[index] = (int)(Clock.now() / 1000L + readyIn);
	         } else {
	            taskReadyAt[index] = 0;
	         }

	         // For the main key a reward short follows. Each chain slot still at state 0 or below
	         // is unlocked when the main state reaches its level: with main state 4, a chain at
	         // level 3 gets state 1, while one at level 5 stays locked.
	         if (key == OfficerText.MAIN_ID) {
	            reward = ScriptReader.readShort(data);
	            short mainState = taskStates[index];
	            short[] chainKeys = new short[]{
	               OfficerText.CHAIN_ID_A,
	               OfficerText.CHAIN_ID_B,
	               OfficerText.CHAIN_ID_C,
	               OfficerText.CHAIN_ID_D
	            };

	            // 主线进度达到要求时解锁其余任务
	            for (short chainKey : chainKeys) {
	               short requiredLevel = getTaskLevel(chainKey);
	               if (getState(chainKey) <= 0 && mainState >= requiredLevel) {
	                  int chainIndex = indexOfKey(chainKey);
	                  if (chainIndex >= 0) {
	                     taskStates[chainIndex] = 1;
	                     // Only chain A also gets its flag set when unlocked.
	                     if (chainKey == OfficerText.CHAIN_ID_A) {
	                        taskFlags[chainIndex] = 1;
	                     }
	                  }
	               }
	            }
	         } else if (key == OfficerText.CHAIN_ID_B) {
	            // The rest of the data goes to StockTable.load for chain B; chain D reads one more
	            // byte into TimedEvents.countB.
	            StockTable.load(data);
	         } else if (key == OfficerText.CHAIN_ID_D) {
	            TimedEvents.countB = ScriptReader.readByte(data);
	         }
	      }
	   }

	   public static void clearReadyAt(short key) {
	      int index = indexOfKey(key);
	      if (index >= 0) {
	         taskReadyAt[index] = 0;
	      }
	   }

	   public static void updateFromScript(long id, String data) {
	      // Read order is tier, progress, update time, rank and tick time; everything is read
	      // before the lookup, so an unknown id still consumes its fields.
	      short tier = (short)ScriptReader.readByte(data);
	      int progressValue = ScriptReader.readInt(data);
	      int updateTime = ScriptReader.readInt(data);
	      short rank = (short)ScriptReader.readByte(data);
	      int tickTime = ScriptReader.readInt(data);
	      int index = indexOf(id);
	      if (index >= 0) {
	         taskTiers[index] = tier;
	         progress[index] = progressValue;
	         lastUpdate[index] = updateTime;
	         // The cap is recomputed from the new tier so it matches the progress that was just
	         // written.
	         maxProgress[index] = OfficerText.levelCap(tier);
	         ranks[index] = rank;
	         lastTick[index] = tickTime;
	      }
	   }

	   /**
	    * Unassigns every task held by assignee and refreshes each one's status, so the busy text
	    * is dropped.
	    */
	   public static void clearAssignment(int assignee) {
	      int count = assigned == null ? 0 : assigned.length;

	      for (int index = 0; index < count; index++) {
	         if (assigned[index] == assignee) {
	            assigned[index] = 0;
	            refreshStatus(index);
	         }
	      }
	   }

	   /**
	    * Slot targets that are not in the registry, including cleared targets of 0 when no task
	    * has id 0, are skipped.
	    */
	   public static void tick() {
	      byte noFlag = 0;
	      int count = taskTargets == null ? 0 : taskTargets.length;
	      long now = Clock.now();

	      for (int n = 0; n < count; n++) {
	         int index = indexOf(taskTargets[n]);
	         if (index >= 0) {
	            int seconds = (int)(now / 1000L);
	            // Gain happens only when more than TICK_STEP seconds have passed since the last
	            // gain.
	            int elapsed = seconds - lastUpdate[index];
	            if (elapsed > OfficerText.TICK_STEP) {
	               // The stamp moves to now, so the part of elapsed beyond whole TICK_STEP units
	               // is not carried into the next gain.
	               lastUpdate[index] = seconds;
	               int weight = 0;
	               int weightCount = requiredB[index] == null ? 0 : requiredB[index].length;

	               for (int m = 0; m < weightCount; m++) {
	                  weight += OfficerText.weightOf(requiredB[index][m]);
	               }

	               // The gain is ((rank * weight) / 100 + 100) * GAIN_RATE / 100 per whole step.
	               // Example with GAIN_RATE 100: rank 50 and weight 20 give 1000 / 100 + 100 =
	               // 110, and 2.5 steps count as 2, giving 220.
	               int gained = ranks[index] * weight;
	               gained /= 100;
	               gained += 100;
	               gained = OfficerText.GAIN_RATE * gained / 100;
	               gained *= elapsed / OfficerText.TICK_STEP;
	               gained += progress[index];
	               // Above the cap, the excess becomes the new progress and the tier goes up one,
	               // even if the excess passes the next cap. Example: cap 10000 and total 10300
	               // give progress 300. Exactly reaching the cap does not level up.
	               int overflow = gained - maxProgress[index];
	               if (overflow > 0) {
	                  progress[index] = overflow;
	                  taskTiers[index]++;
	                  maxProgress[index] = OfficerText.levelCap(taskTiers[index]);
	                  changed = true;
	               } else {
	                  progress[index] = gained;
	               }
	            }

	            // Rank decay is timed separately from gain, with at most one RANK_DECAY per call.
	            if (seconds - lastTick[index] > OfficerText.RANK_INTERVAL) {
	               lastTick[index] = seconds;
	               ranks[index] -= OfficerText.RANK_DECAY;
	            }
	         }
	      }

	      // The special slot flag is refreshed from MissionTable.hasExpired at most once every
	      // 5000 ms.
	      if (now - lastCheck > 5000L) {
	         lastCheck = now;
	         int specialIndex = indexOfKey(OfficerText.SPECIAL_ID);
	         if (specialIndex >= 0) {
	            taskFlags[specialIndex] = (byte)(MissionTable.hasExpired() ? 1 : noFlag);
	         }
	      }
	   }

	   public static boolean needsSwitch(short key) {
	      // 任务类型对应的分类编号
	      int category = 1;
	      // Keys that match none of these keep category 1, the same as the main key.
	      if (key == OfficerText.SPECIAL_ID) {
	         category = 2;
	      } else if (key == OfficerText.MAIN_ID) {
	         category = 1;
	      } else if (key == OfficerText.CHAIN_ID_A) {
	         category = 3;
	      } else if (key == OfficerText.CHAIN_ID_B) {
	         category = 4;
	      } else if (key == OfficerText.CHAIN_ID_C) {
	         category = 5;
	      } else if (key == OfficerText.CHAIN_ID_D) {
	         category = 6;
	      }

	      long bestId = -1L;
	      long target = getTarget(key);
	      boolean result;
	      // A slot that already has a target never needs a switch.
	      if (target > 0L) {
	         result = false;
	      } else {
	         short targetPoints = 0;
	         if (target > 0L) {
	            int targetAssigned = getAssigned(target);
	            short targetKind = getTaskKind(target);
	            short[] targetRequired = getRequiredA(target);
	            if (targetAssigned <= 0 && (targetKind <= 0 || target == target)) {
	               int requiredCount = targetRequired == null ? 0 : targetRequired.length;

	               for (int n = 0; n < requiredCount; n++) {
	                  if (category == OfficerText.categoryOf(targetRequired[n])) {
	                     targetPoints = OfficerText.pointsOf(targetRequired[n]);
	                  }
	               }
	            }
	         }

	         int bestPoints = 0;
	         // sortedIds must have been built by loadTasks; when it is null the loop does nothing
	         // and the result is false.
	         int count = sortedIds == null ? 0 : sortedIds.length;

	         for (int n = 0; n < count; n++) {
	            long id = sortedIds[n];
	            int idAssigned = getAssigned(id);
	            short idKind = getTaskKind(id);
	            short[] required = getRequiredA(id);
	            // Only tasks that are not assigned and are either unbound or already this slot's
	            // target are candidates.
	            if (idAssigned <= 0 && (idKind <= 0 || target == id)) {
	               int requiredCount = required == null ? 0 : required.length;

	               for (int m = 0; m < requiredCount; m++) {
	                  if (category == OfficerText.categoryOf(required[m])) {
	                     short points = OfficerText.pointsOf(required[m]);
	                     bestPoints = ArrayUtil.max(bestPoints, points);
	                     // After the max, an equal score also replaces bestId, so among tied
	                     // points the candidate later in sortedIds wins.
	                     if (bestPoints == points) {
	                        bestId = id;
	                     }
	                  }
	               }
	            }
	         }

	         // Here target is 0 or below, so the result is true exactly when a candidate with an
	         // id above 0 was found.
	         result = bestId > 0L ? target != bestId && (target <= 0L || targetPoints < bestPoints) : false;
	      }

	      return result;
	   }

	   /**
	    * Empty; calling it changes nothing.
	    */
	   public static void clearHook() {
	   }
	}
