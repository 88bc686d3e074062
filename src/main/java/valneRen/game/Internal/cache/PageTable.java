/*
 * Loads page data from a script source into static arrays: a main table of ids, names and group
 * ids, then several id-to-name tables, start/end range pairs, six byte settings and a title. Each
 * section is preceded by its own count, and sections are read strictly in sequence. The indexOf
 * lookups map an id back to its position, and that position indexes the paired names or ends
 * array. Any exception during load is swallowed, so callers get no signal that loading stopped
 * early.
 */
package valneRen.game.Internal.cache;

import scriptAPI.core.ScriptReader;

class PageTable
{
	public static short[] ids;
	public static String[] names;
	public static short[] groupIds;
	public static short[][] subIds;
	public static short[] groupSizes;
	public static short[] linkIds;
	public static String[] linkNames;
	public static short[] altIds;
	public static short[] altSubIds;
	public static short[] extraIds;
	public static String[] extraNames;
	public static short[] tagIds;
	public static String[] tagNames;
	public static short[] slotIds;
	public static String[] slotNames;
	public static short[] rangeStarts;
	public static short[] rangeEnds;

	/**
	 * These defaults stay in force until a load reaches the settings at its end; a load that fails
	 * earlier leaves them untouched.
	 */
	public static byte flagA = 2;
	public static byte flagB = 20;
	public static byte flagC = 2;
	public static byte flagD = 20;
	public static byte flagE = 10;
	public static byte flagF = 10;
	public static String title = "";

	/**
	 * Linear scan that returns the first matching position, or -1 if there is none; a null array
	 * counts as empty, so lookups before any load return -1. The other lookups below follow the
	 * same pattern.
	 */
	public static int indexOfId(final short id)
	{
		final int len = (ids == null) ? 0 : ids.length;
		for (int i = 0; i < len; i++)
		{
			if (ids[i] == id)
				return i;
		}
		return -1;
	}

	/**
	 * Takes an int but compares it against short entries, so a value outside the short range, such
	 * as 70000, can never match.
	 */
	public static int indexOfLinkId(final int link)
	{
		final int len = (linkIds == null) ? 0 : linkIds.length;
		for (int i = 0; i < len; i++)
		{
			if (linkIds[i] == link)
				return i;
		}
		return -1;
	}

	public static int indexOfAltId(final int alt)
	{
		final int len = (altIds == null) ? 0 : altIds.length;
		for (int i = 0; i < len; i++)
		{
			if (altIds[i] == alt)
				return i;
		}
		return -1;
	}

	public static int indexOfExtraId(final short extra)
	{
		final int len = (extraIds == null) ? 0 : extraIds.length;
		for (int i = 0; i < len; i++)
		{
			if (extraIds[i] == extra)
				return i;
		}
		return -1;
	}

	public static int indexOfTagId(final short tag)
	{
		final int len = (tagIds == null) ? 0 : tagIds.length;
		for (int i = 0; i < len; i++)
		{
			if (tagIds[i] == tag)
				return i;
		}
		return -1;
	}

	public static int indexOfSlotId(final short id)
	{
		final int len = (slotIds == null) ? 0 : slotIds.length;
		for (int i = 0; i < len; i++)
		{
			if (slotIds[i] == id)
				return i;
		}
		return -1;
	}

	public static int indexOfRangeStart(final short start)
	{
		final int len = (rangeStarts == null) ? 0 : rangeStarts.length;
		for (int i = 0; i < len; i++)
		{
			if (rangeStarts[i] == start)
				return i;
		}
		return -1;
	}

	public static void load(final String source)
	{
		// A failure anywhere stops the load. Arrays assigned before the failure keep their new
		// contents, while later ones keep their previous values. For example, if the link section
		// fails, ids and names are new but linkIds is still the old array.
		try
		{
			final short count = ScriptReader.readShort(source);
			ids = new short[count];
			names = new String[count];
			groupIds = new short[count];
			subIds = new short[count][];
			groupSizes = new short[count];
			for (int index = 0; index < count; index++)
			{
				ids[index] = ScriptReader.readShort(source);
				names[index] = ScriptReader.readString(source);
				// Group ids are stored as a single byte in the source and widened, so their range
				// is -128 to 127.
				groupIds[index] = (short) ScriptReader.readByte(source);
			}

			// Every section count after the first is a single signed byte, so a section holds at
			// most 127 entries. A negative count throws when the array is allocated, and the catch
			// below ends the load at that point.
			final byte linkCount = ScriptReader.readByte(source);
			linkIds = new short[linkCount];
			linkNames = new String[linkCount];
			for (int i = 0; i < linkCount; i++)
			{
				linkIds[i] = ScriptReader.readShort(source);
				linkNames[i] = ScriptReader.readString(source);
			}

			final byte extraCount = ScriptReader.readByte(source);
			extraIds = new short[extraCount];
			extraNames = new String[extraCount];
			for (int i = 0; i < extraCount; i++)
			{
				extraIds[i] = (short) ScriptReader.readByte(source);
				extraNames[i] = ScriptReader.readString(source);
			}

			final byte tagCount = ScriptReader.readByte(source);
			tagIds = new short[tagCount];
			tagNames = new String[tagCount];
			for (int i = 0; i < tagCount; i++)
			{
				tagIds[i] = (short) ScriptReader.readByte(source);
				tagNames[i] = ScriptReader.readString(source);
			}

			final byte slotCount = ScriptReader.readByte(source);
			slotIds = new short[slotCount];
			slotNames = new String[slotCount];
			for (int i = 0; i < slotCount; i++)
			{
				slotIds[i] = (short) ScriptReader.readByte(source);
				slotNames[i] = ScriptReader.readString(source);
			}

			final byte rangeCount = ScriptReader.readByte(source);
			rangeStarts = new short[rangeCount];
			rangeEnds = new short[rangeCount];
			for (int i = 0; i < rangeCount; i++)
			{
				// Each pair is read start first, then end. The index that indexOfRangeStart finds
				// for a start also gives the matching end in rangeEnds.
				final short start = (short) ScriptReader.readByte(source);
				final short end = (short) ScriptReader.readByte(source);
				rangeStarts[i] = start;
				rangeEnds[i] = end;
			}

			// These settings come after all the tables, so they are only replaced when every
			// section before them parsed without error.
			flagA = ScriptReader.readByte(source);
			flagB = ScriptReader.readByte(source);
			flagC = ScriptReader.readByte(source);
			flagD = ScriptReader.readByte(source);
			flagE = ScriptReader.readByte(source);
			flagF = ScriptReader.readByte(source);
			title = ScriptReader.readString(source);
		}
		catch (final Exception ignored)
		{
		}
	}
}
