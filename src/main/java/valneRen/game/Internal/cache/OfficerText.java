/*
 * Parses the sections of the internal-script reply into static parallel arrays and answers lookups
 * on them by id. Each read method consumes one section of the reply string in a fixed field order
 * and replaces its tables whole. Lookups find the id's position with ArrayUtil.indexOf and read
 * the matching entry of the sibling arrays. The rites task getters read PageTable's fields the
 * same way. Several methods and constants are plain aliases with identical results.
 */
package valneRen.game.Internal.cache;

import scriptAPI.core.ArrayUtil;
import scriptAPI.core.ScriptReader;
import valneRen.data.ItemNames;
import valneRen.data.LocalizedText;

/**
 * Text and constant tables of internal affairs, filled by the internal-script reply: the
 * departments (names, post titles, icons, level effects and costs), the officer attributes (jobs,
 * skills and specialties), the officer levels and salary rules, the reward items, the farm and
 * house level tables and the rites task texts and bonuses. Lookups of ids that were never loaded
 * give "" or 0.
 */
public class OfficerText {
    /** Department keys, as the server sends them in the department states. */
    public static final short MAIN_ID = 1;
    public static final short SPECIAL_ID = 2;
    public static final short CHAIN_ID_A = 3;
    public static final short CHAIN_ID_B = 4;
    public static final short CHAIN_ID_C = 5;
    public static final short CHAIN_ID_D = 6;
    /**
     * TYPE_n and the named constants below only reuse the six keys, so ritesDepartment, DEPT_RITES
     * and TYPE_3 all select the same department.
     */
    public static final short TYPE_1 = MAIN_ID;
    public static final short TYPE_2 = SPECIAL_ID;
    public static final short TYPE_3 = CHAIN_ID_A;
    public static final short TYPE_4 = CHAIN_ID_B;
    public static final short TYPE_5 = CHAIN_ID_C;
    public static final short TYPE_6 = CHAIN_ID_D;
    public static final short officeDepartment = MAIN_ID;
    public static final short currentOffice = MAIN_ID;
    public static final short ritesDepartment = CHAIN_ID_A;
    public static final short DEPT_RITES = CHAIN_ID_A;
    public static final short stockDepartment = CHAIN_ID_B;
    public static final short soldierDepartment = CHAIN_ID_B;
    public static final short listingDepartment = CHAIN_ID_C;
    public static final short worksPost = CHAIN_ID_C;

    /**
     * The id arrays start empty while their sibling tables start null. Every lookup runs find on
     * the id array first, so a lookup before loading returns its default without touching a null
     * table.
     */
    private static short[] deptKeys = new short[0];
    private static String[] deptNames;
    private static String[] deptTitles;
    private static short[] deptIcons;
    /** Per department, per level: entry i is level i + 1 and the price and wait to reach it. */
    private static String[][] levelTexts;
    private static short[][] levelJade;
    private static short[][] levelGold;
    private static short[][] levelMinutes;
    private static short[][] levelBonuses;
    /** Seconds a department waits after an appointment before the next one. */
    public static int cooldownSeconds;

    private static short[] attrIds = new short[0];
    private static String[] attrNames;
    private static String[] attrDescs;
    private static int[] attrColors;
    private static byte[] attrCategories;
    private static short[] attrPoints;
    private static short[] attrWeights;
    private static short[] attrTraitTypes;
    private static short[][] attrTraitBonuses;

    /**
     * Loyalty steps pair with loyaltyColors by index; the scalars below are taken as read from the
     * reply.
     */
    private static int[] levelCaps = new int[0];
    private static short[] loyaltySteps = new short[0];
    private static int[] loyaltyColors;
    public static int maxLoyalty;
    public static int loyaltyPerPay;
    public static int salaryPerGold;
    public static int TICK_STEP;
    public static int GAIN_RATE;
    public static int RANK_INTERVAL;
    public static int RANK_DECAY;
    /**
     * Item ids only; their names and icons are registered in ItemNames while reading.
     */
    private static short[] rewardItems = new short[0];
    private static short[] punishItems = new short[0];
    private static short[] plotIds = new short[0];
    private static short[] plotLevels = new short[0];
    private static short[] seedIds = new short[0];
    private static short[] seedLevels = new short[0];
    /**
     * House slot codes, indexed by slot number minus 1 in codeOf.
     */
    private static byte[] slotCodes = new byte[0];

    private static short[] gradeIds = new short[0];
    private static String[] gradeNames;
    private static int[] gradeColors;

    /** Scalars that close the internal-script reply. */
    public static int refreshCost;
    public static short refreshLimit;
    public static int levelUpCost;
    public static short levelUpLimit;
    public static int renameCost;
    public static int dispatchCost;
    public static int speedUpCost;
    public static int speedUpUnit;
    public static byte scriptFlag;

    /**
     * byte n, then per department: byte key, string name, string post title, short icon, byte m,
     * then per level: string effect, short jade, short gold, short wait in minutes, short rites
     * bonus. Then int appointment cooldown in seconds.
     */
    public static void readOfficeNames(String in) {
        // Every table is reallocated to the new count, so a later reply replaces the departments
        // rather than adding to them.
        int count = ScriptReader.readByte(in);
        deptKeys = new short[count];
        deptNames = new String[count];
        deptTitles = new String[count];
        deptIcons = new short[count];
        levelTexts = new String[count][];
        levelJade = new short[count][];
        levelGold = new short[count][];
        levelMinutes = new short[count][];
        levelBonuses = new short[count][];
        for (int i = 0; i < count; i++) {
            // The key is sent as a byte and widened to short to match the department constants.
            deptKeys[i] = ScriptReader.readByte(in);
            deptNames[i] = ScriptReader.readString(in);
            deptTitles[i] = ScriptReader.readString(in);
            deptIcons[i] = ScriptReader.readShort(in);
            int levels = ScriptReader.readByte(in);
            levelTexts[i] = new String[levels];
            levelJade[i] = new short[levels];
            levelGold[i] = new short[levels];
            levelMinutes[i] = new short[levels];
            levelBonuses[i] = new short[levels];
            for (int j = 0; j < levels; j++) {
                levelTexts[i][j] = ScriptReader.readString(in);
                levelJade[i][j] = ScriptReader.readShort(in);
                levelGold[i][j] = ScriptReader.readShort(in);
                levelMinutes[i][j] = ScriptReader.readShort(in);
                levelBonuses[i][j] = ScriptReader.readShort(in);
            }
        }
        // The cooldown follows the last department's last level, so every field before it must be
        // read in exactly this order.
        cooldownSeconds = ScriptReader.readInt(in);
    }

    /**
     * short n, then per attribute: short id, string name, string description, int colour, byte
     * department category, short points in that category, short exp weight, short trait type,
     * byte m + m x short trait bonus by level.
     */
    public static void readOfficerNames(String in) {
        // The attribute count is a short, unlike the byte counts of the other sections.
        int count = ScriptReader.readShort(in);
        attrIds = new short[count];
        attrNames = new String[count];
        attrDescs = new String[count];
        attrColors = new int[count];
        attrCategories = new byte[count];
        attrPoints = new short[count];
        attrWeights = new short[count];
        attrTraitTypes = new short[count];
        attrTraitBonuses = new short[count][];
        for (int i = 0; i < count; i++) {
            attrIds[i] = ScriptReader.readShort(in);
            attrNames[i] = ScriptReader.readString(in);
            attrDescs[i] = ScriptReader.readString(in);
            attrColors[i] = ScriptReader.readInt(in);
            attrCategories[i] = ScriptReader.readByte(in);
            attrPoints[i] = ScriptReader.readShort(in);
            attrWeights[i] = ScriptReader.readShort(in);
            attrTraitTypes[i] = ScriptReader.readShort(in);
            // Trait bonuses are a byte-counted short list, looked up later with byStep by level.
            attrTraitBonuses[i] = readShorts(in);
        }
    }

    /**
     * byte n + n x int exp cap (level 1 first); byte n + n x (short lowest loyalty, int colour);
     * short max loyalty, short loyalty per salary, short salary per gold, int exp tick seconds,
     * short exp gain percent, int loyalty decay seconds, short loyalty decay; byte n + n x (short
     * reward item, string name, short icon); byte n + n x (short plot id, short level); byte n + n
     * x (short seed id, short level); byte n + n x byte house slot code; byte n + n x (short
     * inciting item, string name, short icon).
     */
    public static void readRankTitles(String in) {
        // The sections are read back to back in this order; a field read out of order shifts every
        // later value.
        int count = ScriptReader.readByte(in);
        levelCaps = new int[count];
        for (int i = 0; i < count; i++) {
            levelCaps[i] = ScriptReader.readInt(in);
        }
        count = ScriptReader.readByte(in);
        loyaltySteps = new short[count];
        loyaltyColors = new int[count];
        for (int i = 0; i < count; i++) {
            loyaltySteps[i] = ScriptReader.readShort(in);
            loyaltyColors[i] = ScriptReader.readInt(in);
        }
        maxLoyalty = ScriptReader.readShort(in);
        loyaltyPerPay = ScriptReader.readShort(in);
        salaryPerGold = ScriptReader.readShort(in);
        TICK_STEP = ScriptReader.readInt(in);
        GAIN_RATE = ScriptReader.readShort(in);
        RANK_INTERVAL = ScriptReader.readInt(in);
        RANK_DECAY = ScriptReader.readShort(in);
        // Reward items go through readItems, which also stores their names and icons in ItemNames.
        rewardItems = readItems(in);
        count = ScriptReader.readByte(in);
        plotIds = new short[count];
        plotLevels = new short[count];
        for (int i = 0; i < count; i++) {
            plotIds[i] = ScriptReader.readShort(in);
            plotLevels[i] = ScriptReader.readShort(in);
        }
        count = ScriptReader.readByte(in);
        seedIds = new short[count];
        seedLevels = new short[count];
        for (int i = 0; i < count; i++) {
            seedIds[i] = ScriptReader.readShort(in);
            seedLevels[i] = ScriptReader.readShort(in);
        }
        count = ScriptReader.readByte(in);
        slotCodes = new byte[count];
        for (int i = 0; i < count; i++) {
            slotCodes[i] = ScriptReader.readByte(in);
        }
        // The inciting items close the section, in the same record form as the reward items.
        punishItems = readItems(in);
    }

    /** byte n + n x (short item, string name, short icon); names and icons go to ItemNames. */
    private static short[] readItems(String in) {
        short[] ids = new short[ScriptReader.readByte(in)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ScriptReader.readShort(in);
            String name = ScriptReader.readString(in);
            // The name is read before the icon, matching the record order id, name, icon.
            ItemNames.put(ids[i], name, ScriptReader.readShort(in));
        }
        return ids;
    }

    /**
     * The rites task texts: byte n + n x (short grade, string name, int colour), then the rites
     * task table (PageTable): task codes with their category, category names, terrains, targets
     * and conditions, the bonus per matched condition by condition count, the level and match
     * bonuses and the list title.
     */
    public static void readTips(String in) {
        int count = ScriptReader.readByte(in);
        gradeIds = new short[count];
        gradeNames = new String[count];
        gradeColors = new int[count];
        for (int i = 0; i < count; i++) {
            gradeIds[i] = ScriptReader.readShort(in);
            gradeNames[i] = ScriptReader.readString(in);
            gradeColors[i] = ScriptReader.readInt(in);
        }
        // PageTable.load is handed the same reply string, so the task table follows the grades in
        // the stream.
        PageTable.load(in);
    }

    private static short[] readShorts(String in) {
        short[] values = new short[ScriptReader.readByte(in)];
        for (int i = 0; i < values.length; i++) {
            values[i] = ScriptReader.readShort(in);
        }
        return values;
    }

    /**
     * Returns -1 when the id is absent, which every getter turns into its default.
     */
    private static int find(short[] ids, int id) {
        return ArrayUtil.indexOf(id, ids);
    }

    /** The value for n counted from 1, the last value past the end, 0 below 1 or when empty. */
    private static int byStep(short[] values, int n) {
        if (values == null || values.length == 0 || n < 1) {
            return 0;
        }
        // With values 5, 8 and 12, n of 2 gives 8, and n of 5 is clamped to 3 and gives 12.
        return values[Math.min(n, values.length) - 1];
    }

    public static String getDeptName(short key) {
        int i = find(deptKeys, key);
        return i >= 0 ? deptNames[i] : "";
    }

    /** The post title of a department's head, also the status of an officer holding that post. */
    public static String getTitle(short key) {
        int i = find(deptKeys, key);
        return i >= 0 ? deptTitles[i] : "";
    }

    /**
     * Alias of getTitle; the other one-line wrappers below are aliases in the same way.
     */
    public static String nameOf(short key) {
        return getTitle(key);
    }

    public static int getIconId(short key) {
        int i = find(deptKeys, key);
        // Unknown keys give -1 here rather than 0.
        return i >= 0 ? deptIcons[i] : -1;
    }

    /** The effect of a department level; past the last level, the "max level" text. */
    public static String getLevelText(short key, int level) {
        int i = find(deptKeys, key);
        if (i < 0 || level < 1) {
            return "";
        }
        // Levels 1 up to the table length return that level's text. With three levels, level 4
        // gets the max-level text, and level 0 gets an empty string.
        if (level > levelTexts[i].length) {
            return LocalizedText.text(802, "di_\u63d0\u793a\u5df2\u6ee1\u7ea7", null);
        }
        return levelTexts[i][level - 1];
    }

    /** Jade price of the level-up from level to level + 1. */
    public static short getCost(short key, int level) {
        return levelValue(levelJade, key, level);
    }

    /** Gold price of the level-up from level to level + 1. */
    public static short getCostB(short key, int level) {
        return levelValue(levelGold, key, level);
    }

    /** Minutes the level-up from level to level + 1 takes before the next one. */
    public static short getCostC(short key, int level) {
        return levelValue(levelMinutes, key, level);
    }

    /**
     * Unlike getLevelText, the level indexes the table directly: entry level holds the cost of
     * reaching level + 1. With three entries, levels 0 to 2 have a price and level 3, the top,
     * gives 0.
     */
    private static short levelValue(short[][] table, short key, int level) {
        int i = find(deptKeys, key);
        return i >= 0 && level >= 0 && level < table[i].length ? table[i][level] : 0;
    }

    /** Rites task success bonus of the rites department at a level. */
    public static int getDepartmentBonus(int level) {
        // Only the rites department's level bonuses are read here; levels past the table reuse the
        // last bonus.
        int i = find(deptKeys, DEPT_RITES);
        return i >= 0 ? byStep(levelBonuses[i], level) : 0;
    }

    public static String getAttrName(short id) {
        int i = find(attrIds, id);
        return i >= 0 ? attrNames[i] : "";
    }

    public static String name(short id) {
        return getAttrName(id);
    }

    public static String getDesc(short id) {
        int i = find(attrIds, id);
        return i >= 0 ? attrDescs[i] : "";
    }

    public static String description(short id) {
        return getDesc(id);
    }

    public static int getIconColor(short id) {
        int i = find(attrIds, id);
        // Unknown attributes draw in white, not 0.
        return i >= 0 ? attrColors[i] : 0xFFFFFF;
    }

    public static int color(short id) {
        return getIconColor(id);
    }

    /** The department category (1 to 6) an attribute belongs to, 0 for none. */
    public static int categoryOf(short id) {
        int i = find(attrIds, id);
        // Stored as a byte and widened; 0 for an unknown id.
        return i >= 0 ? attrCategories[i] : 0;
    }

    public static int getType(short id) {
        return categoryOf(id);
    }

    public static short pointsOf(short id) {
        int i = find(attrIds, id);
        return i >= 0 ? attrPoints[i] : 0;
    }

    public static int weightOf(short id) {
        int i = find(attrIds, id);
        return i >= 0 ? attrWeights[i] : 0;
    }

    public static short getTraitType(short id) {
        int i = find(attrIds, id);
        // Unknown ids give -1, unlike the 0 default of most numeric getters here.
        return i >= 0 ? attrTraitTypes[i] : -1;
    }

    /** The rites bonus of an attribute at a level or task grade (counted from 1). */
    public static int getTraitBonus(short id, int level) {
        int i = find(attrIds, id);
        // With bonuses 2, 4 and 6, grade 5 gives 6 and grade 0 gives 0.
        return i >= 0 ? byStep(attrTraitBonuses[i], level) : 0;
    }

    /** Exp needed to pass an officer level. */
    public static int levelCap(short level) {
        if (levelCaps.length == 0 || level < 1) {
            return 0;
        }
        // Same clamping as byStep over the int caps: with caps 100, 250 and 600, level 3 and level
        // 9 both give 600.
        return levelCaps[Math.min(level, levelCaps.length) - 1];
    }

    /** Colour of a loyalty value: the colour of the highest step it reaches. */
    public static int getAttrColor(int loyalty) {
        int color = 0xFFFFFF;
        // Steps are scanned in table order and each one reached overwrites the colour, so the last
        // one reached wins. With steps 0, 50 and 80, loyalty 60 takes the colour of 50, and a
        // value below every step stays white.
        for (int i = 0; i < loyaltySteps.length; i++) {
            if (loyalty >= loyaltySteps[i]) {
                color = loyaltyColors[i];
            }
        }
        return color;
    }

    public static int loyaltyColor(int loyalty) {
        return getAttrColor(loyalty);
    }

    /** Items an officer can be rewarded with. */
    public static short[] getRewardTitle() {
        // The stored array itself is returned, so a caller's changes alter the table until the
        // next reply.
        return rewardItems;
    }

    /** Items that can be used on another player's officer to incite it. */
    public static short[] getPunishItems() {
        return punishItems;
    }

    /**
     * Plot ids and seed ids are parallel to their level arrays: index i of getIds pairs with index
     * i of getLevels, and likewise getScoreIds with getScoreValues.
     */
    public static short[] getIds() {
        return plotIds;
    }

    public static short[] getLevels() {
        return plotLevels;
    }

    public static short[] getScoreIds() {
        return seedIds;
    }

    public static short[] getScoreValues() {
        return seedLevels;
    }

    /** The code of a house slot counted from 1; a slot past the table keeps its number. */
    public static int codeOf(int slot) {
        // With three codes, slot 2 gives the second code, while slots 0 and 5 come back unchanged.
        return slot >= 1 && slot <= slotCodes.length ? slotCodes[slot - 1] : slot;
    }

    public static String getTaskListTitle() {
        return PageTable.title;
    }

    public static short getCategory(short code) {
        // Rites task lookups search PageTable's own id arrays and give 0 or an empty string when
        // the id is absent.
        int i = PageTable.indexOfId(code);
        return i >= 0 ? PageTable.groupIds[i] : 0;
    }

    public static String getCategoryName(short category) {
        int i = PageTable.indexOfLinkId(category);
        return i >= 0 ? PageTable.linkNames[i] : "";
    }

    public static String getGradeName(short grade) {
        int i = find(gradeIds, grade);
        return i >= 0 ? gradeNames[i] : "";
    }

    public static int getGradeColor(short grade) {
        int i = find(gradeIds, grade);
        return i >= 0 ? gradeColors[i] : 0xFFFFFF;
    }

    public static String getTerrainName(short id) {
        int i = PageTable.indexOfExtraId(id);
        return i >= 0 ? PageTable.extraNames[i] : "";
    }

    public static String getTargetName(short id) {
        int i = PageTable.indexOfTagId(id);
        return i >= 0 ? PageTable.tagNames[i] : "";
    }

    public static String getConditionName(short id) {
        int i = PageTable.indexOfSlotId(id);
        return i >= 0 ? PageTable.slotNames[i] : "";
    }

    /** Bonus for each matched condition of a task with this many conditions. */
    public static short getConditionMatchBonus(short conditionCount) {
        // The condition count is looked up among PageTable's range starts, and the paired range
        // end is the bonus; a count with no entry gives 0.
        int i = PageTable.indexOfRangeStart(conditionCount);
        return i >= 0 ? PageTable.rangeEnds[i] : 0;
    }

    /**
     * The remaining bonuses are single values kept in PageTable's flag fields and returned
     * unchanged.
     */
    public static short getTerrainMatchBonus() {
        return PageTable.flagE;
    }

    public static short getTargetMatchBonus() {
        return PageTable.flagF;
    }

    public static short getLevelBonusStep() {
        return PageTable.flagA;
    }

    public static short getLevelPenaltyStep() {
        return PageTable.flagC;
    }

    public static short getMaxLevelBonus() {
        return PageTable.flagB;
    }

    public static short getMaxLevelPenalty() {
        return PageTable.flagD;
    }
}
