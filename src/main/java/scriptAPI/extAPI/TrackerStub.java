/*
 * Ignores tracked events and flushes, and reports an empty tracker id.
 */
package scriptAPI.extAPI;

public class TrackerStub
{
	public static void trackEvent(int eventId, String data) {
		// no-op
	}

	public static String getEmptyTrackerId() {
		return "";
	}

	public static void noOpTrackerFlush() {
		// no-op
	}
}
