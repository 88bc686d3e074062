/*
 * Accepts an activity and string arguments and ignores them. Both string methods return an empty
 * string whatever they are given.
 */
package scriptAPI.extAPI;

import android.app.Activity;

public class SdkUtils
{
	public static void attachActivity(Activity activity)
	{
		// no-op
	}

	public static String getEmptyPair(String first, String second)
	{
		return "";
	}

	public static String getEmptyText(String text)
	{
		return "";
	}

	public static void recordFiveFields(String first, String second, String third, String fourth, String fifth)
	{
		// no-op
	}
}
