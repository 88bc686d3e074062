/*
 * Offers start, stop, close and logging entry points whose bodies are empty, so nothing is written
 * anywhere.
 */
package scriptAPI.extAPI;

public class StubLogger
{
	public static void noOpStart()
	{
		// nothing
	}

	public static void noOpStop()
	{
		// nothing
	}

	public static void logMessage(String msg)
	{
		// nothing
	}

	public static void logWarning(String msg)
	{
		// nothing
	}

	public static void logBytes(byte[] data)
	{
		// nothing
	}

	public static void noOpClose()
	{
		// nothing
	}
}
