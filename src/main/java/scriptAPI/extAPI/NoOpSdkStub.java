package scriptAPI.extAPI;

/**
 * Answers SDK-style queries with fixed values and ignores all inputs: zero, -1, an empty string,
 * true or false. getEmptyTable returns null rather than an empty array, so callers must check that
 * result for null.
 */
public class NoOpSdkStub
{
	public static int getZeroValue()
	{
		return 0;
	}

	public static String getEmptyString()
	{
		return "";
	}

	public static void noOpInit()
	{
	}

	public static boolean isAlwaysEnabled()
	{
		return true;
	}

	public static int getMinusOne()
	{
		return -1;
	}

	public static void noOpNotify(String msg)
	{
		// nothing
	}

	public static void noOpSetCode(int code)
	{
		// nothing
	}

	public static void noOpSetPair(String first, String second)
	{
		// nothing
	}

	public static int getZeroCount()
	{
		return 0;
	}

	public static void noOpReset()
	{
		// nothing
	}

	public static void noOpFlush()
	{
		// nothing
	}

	public static boolean noOpCheck(String msg)
	{
		return false;
	}

	public static String[][] getEmptyTable()
	{
		return null;
	}

	public static int queryStatusCode(String first, String second, int code)
	{
		return -1;
	}
}
