/*
 * Splits a string on a literal separator into an array, collecting the pieces in a Vector first.
 */
package scriptAPI.extAPI;

import java.util.Vector;

public class StringUtil
{
	/**
	 * Splits at each occurrence of the literal separator, keeping empty fields. Without the
	 * separator (or with an empty one) the result is the whole string as one element.
	 */
	public static String[] split(String text, String separator)
	{
		Vector parts = new Vector();
		int from = 0;
		if (separator.length() > 0)
		{
			// Example: "a,,b" split on "," gives "a", "" and "b"; each search resumes just past
			// the separator it found.
			for (int at; (at = text.indexOf(separator, from)) >= 0; from = at + separator.length())
			{
				parts.addElement(text.substring(from, at));
			}
		}
		// The tail after the last separator is always added, so "a," yields "a" and "".
		parts.addElement(text.substring(from));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
