/*
 * Follows UcSdkHelper's queued-action scheme with empty actions. Request methods set
 * stubActionState and switch the game clock to STATE_SDK, and runStubAction dispatches on that
 * state. The init, login, pay, submit and exit methods have empty bodies. setStubServerInfo fills
 * the same id fields with the same values as UcSdkHelper.setServerInfo.
 */
package scriptAPI.extAPI;

import org.apache.http.HttpHost;

public class YeepayStub
{
	public static String pendingUrl = "";
	public static int gameId = -1;
	public static int cpId = -1;
	public static int DEFAULT_CODE_D = -1;
	public static int serverId = -1;
	public static String payToken = "";

	public static boolean hasPaid = false;
	public static boolean hasLoggedIn = false;
	public static boolean loggedFlag = Boolean.valueOf(false);
	static int statusCounter;

	private static String STUB_KEY = "";
	private static String cachedChannel = "";
	private static String cachedCallback = "";

	/**
	 * -1 when nothing is queued. ACTION_SPARE_1 to ACTION_SPARE_3 all equal 4, so the
	 * ACTION_SPARE_2 branch matches any of them.
	 */
	private static byte stubActionState = -1;
	private static byte ACTION_LOGIN = 1;
	private static byte ACTION_PAY = 2;
	private static byte ACTION_CHANNEL = 3;
	private static byte ACTION_SPARE_1 = 4;
	private static byte ACTION_SPARE_2 = 4;
	private static byte ACTION_SPARE_3 = 4;
	private static byte ACTION_EXIT = 10;

	private static HttpHost httpProxy = null;

	public static void resetStubCount()
	{
		statusCounter = 0;
	}

	public static int getStubCount()
	{
		return statusCounter;
	}

	private static String emptyString(String value)
	{
		return "";
	}

	public static String getStubToken()
	{
		return "";
	}

	public static String buildStubValue(String first, String second)
	{
		return "";
	}

	public static void setStubCallback(String val)
	{
		cachedCallback = val;
		stubActionState = ACTION_PAY;
		valneRen.Clock.setState(valneRen.Clock.STATE_SDK);
	}

	/**
	 * ACTION_CHANNEL matches no branch of runStubAction, so only the cached value and the clock
	 * change take effect.
	 */
	public static void setStubChannel(String val)
	{
		cachedChannel = val;
		stubActionState = ACTION_CHANNEL;
		valneRen.Clock.setState(valneRen.Clock.STATE_SDK);
	}

	public static void queueStubLogin()
	{
		stubActionState = ACTION_LOGIN;
		valneRen.Clock.setState(valneRen.Clock.STATE_SDK);
		stubAfterLoginQueued();
	}

	/**
	 * Queues ACTION_EXIT, which runStubAction routes to stubExit rather than stubPay.
	 */
	public static void queueStubPay()
	{
		stubActionState = ACTION_EXIT;
		valneRen.Clock.setState(valneRen.Clock.STATE_SDK);
	}

	public static void stubSubmitRoleData()
	{
		// no-op
	}

	public static void stubSubmit()
	{
		// no-op
	}

	public static void stubRelease()
	{
		// no-op
	}

	public static void stubRefresh()
	{
		// no-op
	}

	public static void stubAfterLoginQueued()
	{
		// no-op
	}

	public static void runStubAction()
	{
		// stubInit runs on every call while loggedFlag is false, and nothing in this class sets it
		// to true.
		if (!loggedFlag)
		{
			stubInit();
		}
		if (stubActionState == ACTION_LOGIN)
		{
			stubLogin();
		}
		else if (stubActionState == ACTION_PAY)
		{
			stubPay();
		}
		else if (stubActionState == ACTION_SPARE_2)
		{
			stubSubmit();
		}
		else if (stubActionState == ACTION_EXIT)
		{
			stubExit();
		}
	}

	public static void stubExit()
	{
		// no-op
	}

	public static void setStubServerInfo(String server)
	{
		// An empty server name selects gameId 41590 and serverId 945; anything else selects 64414
		// and 971. cpId is 193 in both cases.
		if (server.equals(""))
		{
			pendingUrl = "";
			gameId = 41590;
			serverId = 945;
		}
		else
		{
			pendingUrl = "";
			gameId = 64414;
			serverId = 971;
		}
		cpId = 193;
		DEFAULT_CODE_D = 2;
		payToken = "";
	}

	public static void stubInit()
	{
		// no-op
	}

	public static void stubLogin()
	{
		// no-op
	}

	public static void stubPay()
	{
		// no-op
	}

	public static void queueStubSubmit()
	{
		stubActionState = ACTION_SPARE_2;
		valneRen.Clock.setState(valneRen.Clock.STATE_SDK);
	}
}
