/*
 * Loads a sprite table from a script source into static parallel arrays that share one index per
 * entry. A short count sizes every array, then each record is read field by field in declaration
 * order. The last field is a group id; its flag is derived through ItemNames rather than read.
 */
package valneRen.game.Internal.cache;

import scriptAPI.core.ScriptReader;
import valneRen.data.ItemNames;

public class SpriteTable
{

	public static short[] ids;
	public static String[] names;

	public static byte[] kinds;
	public static short[] levels;
	public static int[] values;

	public static byte[] typeA;
	public static byte[] typeB;
	public static short[] widths;
	public static short[] heights;

	public static short[] groups;
	public static short[] groupFlags;

	public static void load(final String source)
	{
		// A negative count makes the array allocation throw, and this method has no catch, unlike
		// the page loader.
		final short count = ScriptReader.readShort(source);

		ids = new short[count];
		names = new String[count];

		kinds = new byte[count];
		levels = new short[count];
		values = new int[count];

		typeA = new byte[count];
		typeB = new byte[count];
		widths = new short[count];
		heights = new short[count];

		groups = new short[count];
		groupFlags = new short[count];

		for (int i = 0; i < count; i++)
		{
			ids[i] = ScriptReader.readShort(source);
			names[i] = ScriptReader.readString(source);

			kinds[i] = ScriptReader.readByte(source);
			levels[i] = ScriptReader.readShort(source);
			values[i] = ScriptReader.readInt(source);

			typeA[i] = ScriptReader.readByte(source);
			typeB[i] = ScriptReader.readByte(source);
			widths[i] = ScriptReader.readShort(source);
			heights[i] = ScriptReader.readShort(source);

			// The group id is kept as read. Its flag comes from ItemNames.resolveId, the same
			// derivation the object table uses for kinds.
			final short g = ScriptReader.readShort(source);
			groups[i] = g;
			groupFlags[i] = ItemNames.resolveId(g);
		}
	}
}
