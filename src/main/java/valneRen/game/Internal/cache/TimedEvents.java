/*
 * Loads timing settings, a list of events and a list of timers from one script source. load reads
 * the header values in a fixed order, hands one limit to TaskRegistry, then calls loadEvents and
 * loadTimers, which continue from the same source. Events are parsed into temporary arrays and
 * then compacted so that placeholder entries with id -1 are dropped. Timers are stored exactly as
 * read.
 */
package valneRen.game.Internal.cache;

import scriptAPI.core.ScriptReader;
import valneRen.Clock;

public class TimedEvents
{

	public static int timeout;
	public static int delay;
	public static long deadline;

	public static int countA;
	public static int countB;
	public static int countC;

	public static long[] eventIds;
	public static short[] eventKinds;
	public static String[] eventNames;
	public static int[] eventValues;
	public static short[][] eventSlotsA;
	public static short[] eventTiers;
	public static short[][] eventSlotsB;
	public static short[] eventStates;
	public static long[] eventTimes;
	public static String[] eventTitles;
	public static String[] eventTexts;
	public static short[] eventLevels;

	public static long[] timerIds;
	public static String[] timerNames;
	public static String[] timerTexts;
	public static byte[] timerFlags;
	public static short[] timerLevels;

	public static void load(final String source)
	{
		// Taken once so the deadline is anchored to the moment loading started.
		final long now = Clock.currentTime();

		timeout = ScriptReader.readByte(source);
		// read in seconds; a positive value becomes an absolute time
		deadline = ScriptReader.readInt(source) * 1000L;
		if (deadline > 0)
			deadline += now;

		delay = ScriptReader.readInt(source);
		// This value is passed straight on to TaskRegistry and is not stored here.
		TaskRegistry.setLimit(ScriptReader.readInt(source));

		countA = ScriptReader.readByte(source);
		countB = ScriptReader.readByte(source);
		countC = ScriptReader.readByte(source);

		// Must run after the header reads and before loadTimers, because all three read from the
		// same position-dependent source.
		loadEvents(source);
		loadTimers(source);
	}

	/**
	 * Works in two passes. The first fills temporary arrays by source position, and the second
	 * copies only the kept entries into the public arrays. The public arrays are replaced only
	 * after the whole list has parsed.
	 */
	public static void loadEvents(final String source)
	{
		final short count = ScriptReader.readShort(source);

		final long[] ids = new long[count];
		final short[] kinds = new short[count];
		final String[] names = new String[count];
		final int[] values = new int[count];
		final short[][] slotsA = new short[count][];
		final short[] tiers = new short[count];
		final short[][] slotsB = new short[count][];
		final short[] states = new short[count];
		final long[] times = new long[count];
		final String[] titles = new String[count];
		final String[] texts = new String[count];
		final short[] levels = new short[count];

		// entries with id -1 carry no further data and are dropped
		int kept = 0;
		for (int i = 0; i < count; i++)
		{
			final long id = ScriptReader.readLong(source);
			ids[i] = id;
			if (id == -1)
				continue;
			kept += 1;

			// The source order here is time, title, text, name, kind and value, which differs from
			// the declaration order of the arrays. Event times are stored as read and are not
			// offset by now, unlike the deadline.
			times[i] = ScriptReader.readLong(source);
			titles[i] = ScriptReader.readString(source);
			texts[i] = ScriptReader.readString(source);
			names[i] = ScriptReader.readString(source);
			kinds[i] = (short) ScriptReader.readByte(source);
			values[i] = ScriptReader.readShort(source);

			// Each slot list has its own byte length, so it holds at most 127 entries; a length of
			// 0 yields an empty array rather than null.
			final byte aLen = ScriptReader.readByte(source);
			final short[] a = new short[aLen];
			for (int j = 0; j < aLen; j++)
				a[j] = ScriptReader.readShort(source);
			slotsA[i] = a;

			final byte bLen = ScriptReader.readByte(source);
			final short[] b = new short[bLen];
			for (int j = 0; j < bLen; j++)
				b[j] = ScriptReader.readShort(source);
			slotsB[i] = b;

			// The tier comes after both slot lists in each record.
			tiers[i] = ScriptReader.readShort(source);
			states[i] = (short) ScriptReader.readByte(source);
			levels[i] = (short) ScriptReader.readByte(source);
		}

		// For example, 5 entries with two -1 ids give kept = 3. Output positions 0 to 2 then
		// follow source order.
		eventIds = new long[kept];
		eventKinds = new short[kept];
		eventNames = new String[kept];
		eventValues = new int[kept];
		eventSlotsA = new short[kept][];
		eventTiers = new short[kept];
		eventSlotsB = new short[kept][];
		eventStates = new short[kept];
		eventTimes = new long[kept];
		eventTitles = new String[kept];
		eventTexts = new String[kept];
		eventLevels = new short[kept];

		int out = 0;
		for (int i = 0; i < count; i++)
		{
			final long id = ids[i];
			// Relies on ids[i] still holding -1 for skipped entries. Their other temporary slots
			// were never filled and must not be copied.
			if (id == -1)
				continue;
			eventIds[out] = id;
			eventKinds[out] = kinds[i];
			eventNames[out] = names[i];
			eventValues[out] = values[i];
			eventSlotsA[out] = slotsA[i];
			eventTiers[out] = tiers[i];
			eventSlotsB[out] = slotsB[i];
			eventStates[out] = states[i];
			eventTimes[out] = times[i];
			eventTitles[out] = titles[i];
			eventTexts[out] = texts[i];
			eventLevels[out] = levels[i];
			out += 1;
		}
	}

	/**
	 * Timer records have no placeholder id, so every record read is kept.
	 */
	public static void loadTimers(final String source)
	{
		final short count = ScriptReader.readShort(source);

		timerIds = new long[count];
		timerNames = new String[count];
		timerTexts = new String[count];
		timerFlags = new byte[count];
		timerLevels = new short[count];

		for (int i = 0; i < count; i++)
		{
			timerIds[i] = ScriptReader.readLong(source);
			timerNames[i] = ScriptReader.readString(source);
			timerTexts[i] = ScriptReader.readString(source);
			timerFlags[i] = ScriptReader.readByte(source);
			timerLevels[i] = ScriptReader.readShort(source);
		}
	}
}
