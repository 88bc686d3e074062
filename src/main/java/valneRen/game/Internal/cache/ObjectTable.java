/*
 * Loads a table of objects from a script source into static parallel arrays, where index i of
 * every array describes the same entry. A short count comes first and sizes all arrays. Each
 * record is then read in a fixed field order, so the reads must stay in step with the source
 * layout. Two fields, the tag and the score, are not read but derived per entry.
 */
package valneRen.game.Internal.cache;

import scriptAPI.core.ArrayUtil;
import scriptAPI.core.ScriptReader;
import valneRen.data.ItemNames;

public class ObjectTable
{

	public static short[] ids;
	public static String[] names;
	public static int[] xs;
	public static int[] ys;
	public static int[] zs;
	public static short[] kinds;
	public static short[] scores;
	public static short[] tags;
	public static byte[] states;

	public static void load(final String source)
	{
		final short count = ScriptReader.readShort(source);

		ids = new short[count];
		names = new String[count];
		xs = new int[count];
		ys = new int[count];
		zs = new int[count];
		kinds = new short[count];
		scores = new short[count];
		tags = new short[count];
		states = new byte[count];

		// Fetched once before the loop; the two arrays are paired by index, so scoreValues[k] is
		// the score for scoreIds[k].
		short[] scoreValues = OfficerText.getScoreValues();
		short[] scoreIds = OfficerText.getScoreIds();

		for (int i = 0; i < count; i++)
		{
			final short id = ScriptReader.readShort(source);
			ids[i] = id;
			names[i] = ScriptReader.readString(source);
			xs[i] = ScriptReader.readInt(source);
			ys[i] = ScriptReader.readInt(source);
			zs[i] = ScriptReader.readInt(source);
			final short kind = ScriptReader.readShort(source);
			kinds[i] = kind;
			// Derived from the kind through ItemNames, not read from the source, so it adds
			// nothing to the record layout.
			tags[i] = ItemNames.resolveId(kind);

			// ids without an entry in the score table default to 1
			final int scoreIndex = ArrayUtil.indexOf(id, scoreIds);
			// For example, an id at position 3 of scoreIds gets scoreValues[3]; an id absent from
			// scoreIds gets a negative index and the score 1.
			final short score = scoreIndex >= 0 ? scoreValues[scoreIndex] : 1;
			scores[i] = score;

			// The state byte is the last field of each record, so the next iteration starts at the
			// following id.
			states[i] = ScriptReader.readByte(source);
		}
	}
}
