/*
 * Drives the UC game SDK through a small request queue held in static fields. The public request
 * methods store their arguments, set actionState and switch the game clock to STATE_SDK.
 * runPendingAction then initialises the SDK on first use and dispatches login, pay or exit.
 * initState moves from -1 to 0 when init is called and to 1 when UcEventReceiver sees event 1; the
 * receiver also writes loginToken and loginStatus.
 */
package scriptAPI.extAPI;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.text.DecimalFormat;

import main.MainMIDlet;

import valneRen.data.Role;
import valneRen.game.ChannelConfig;
import valneRen.game.Recharge;
import valneRen.game.ServerInfo;
import valneRen.game.channel.ChannelBridge;

public class UcSdkHelper
{
	public static String roleNameText = "";
	public static int gameId = -1;
	public static int cpId = -1;
	public static int DEFAULT_CODE_D = -1;
	public static int serverId = -1;
	public static String payTokenText = "";
	public static String accountId = "";
	public static String loginToken = "";
	public static boolean loggedFlag = false;
	/**
	 * -1 means not started, 0 means init has been called, and 1 means the event receiver has
	 * confirmed init. exitSdk acts only at 1.
	 */
	public static byte initState = -1;
	static int loginStatus;

	private static String cachedChannelId = "";
	private static String cachedCallbackInfo = "";
	private static String cachedSign = "";

	/**
	 * Holds the pending request code, or -1 when nothing is pending. ACTION_SPARE_1 to
	 * ACTION_SPARE_3 all share the value 4.
	 */
	static byte actionState = -1;
	private static byte ACTION_LOGIN_NOW = 1;
	private static byte ACTION_PAY = 2;
	static byte ACTION_LOGIN = 3;
	private static byte ACTION_SPARE_1 = 4;
	private static byte ACTION_SPARE_2 = 4;
	private static byte ACTION_SPARE_3 = 4;
	private static byte ACTION_EXIT = 10;

	/**
	 * A single receiver instance, registered in initSdk right after the SDK init call.
	 */
	private static SDKEventReceiver eventReceiver = new UcEventReceiver();

	public static void resetLoginStatus()
	{
		loginStatus = 0;
	}

	public static int getLoginStatus()
	{
		return loginStatus;
	}

	public static String getLoginToken()
	{
		return loginToken;
	}

	public static void setGameAccountId(String id)
	{
		accountId = id;
	}

	/**
	 * An empty channel id selects gameId 41590 and serverId 945; any other id selects 64414 and
	 * 971. cpId is 193 either way. A null id would throw NullPointerException, which initSdk
	 * avoids by substituting the configured channel.
	 */
	public static void setServerInfo(String channelId)
	{
		if (channelId.equals(""))
		{
			roleNameText = "";
			gameId = 41590;
			serverId = 945;
		}
		else
		{
			roleNameText = "";
			gameId = 64414;
			serverId = 971;
		}
		cpId = 193;
		DEFAULT_CODE_D = 2;
		payTokenText = "";
	}

	/**
	 * callSign must hold a whole number, because doPay parses it with Integer.parseInt. tradeSn
	 * becomes the callback info.
	 */
	public static void requestPay(String callSign, String tradeSn)
	{
		cachedSign = callSign;
		cachedCallbackInfo = tradeSn;
		actionState = ACTION_PAY;
		valneRen.Clock.setState(valneRen.Clock.STATE_SDK);
	}

	/**
	 * ACTION_LOGIN matches no branch in runPendingAction. The login starts when event 1 arrives
	 * and UcEventReceiver calls queueLogin.
	 */
	public static void requestLogin(String channelId)
	{
		cachedChannelId = channelId;
		actionState = ACTION_LOGIN;
		valneRen.Clock.setState(valneRen.Clock.STATE_SDK);
	}

	public static void queueLogin()
	{
		actionState = ACTION_LOGIN_NOW;
		valneRen.Clock.setState(valneRen.Clock.STATE_SDK);
	}

	public static void queueExit()
	{
		actionState = ACTION_EXIT;
		valneRen.Clock.setState(valneRen.Clock.STATE_SDK);
	}

	public static void runPendingAction()
	{
		// Init runs at most once from here, because initSdk sets initState to 0 before anything
		// can fail.
		if (initState == -1)
		{
			initSdk();
		}
		if (actionState == ACTION_LOGIN_NOW)
		{
			doLogin();
		}
		else if (actionState == ACTION_PAY)
		{
			doPay();
		}
		else if (actionState == ACTION_SPARE_2)
		{
			// no-op
		}
		else if (actionState == ACTION_EXIT)
		{
			exitSdk();
		}
	}

	public static void doLogin()
	{
		try
		{
			UCGameSdk.defaultSdk().login(MainMIDlet.instance, null);
			// actionState is cleared only after login returns normally. On an SDK exception it
			// stays ACTION_LOGIN_NOW, so the next runPendingAction call tries again.
			actionState = -1;
		}
		catch (AliLackActivityException e)
		{
			e.printStackTrace();
		}
		catch (AliNotInitException e)
		{
			e.printStackTrace();
		}
	}

	public static void doPay()
	{
		String url = Recharge.rubyUrl + "/asset/charge/ucaccsdk.action";
		// For example, a cachedSign of "30" gives an amount of "30.00". The decimal separator
		// follows the default locale's format symbols.
		int amountInt = Integer.parseInt(cachedSign);
		DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance();
		df.applyPattern("0.00");
		String amount = "" + df.format((float)amountInt);
		String callbackInfo = cachedCallbackInfo;
		String sign = scriptAPI.core.HitTester.encodeUrl(url);
		// The check string uses the encoded notify URL, while the SDK params below carry the raw
		// URL. The reply to this string from ChannelBridge.requestSign becomes the sign.
		String checkinfo = "accountId=" + accountId + "amount=" + amount + "callbackInfo=" + callbackInfo + "" + callbackInfo + "notifyUrl=" + sign;
		checkinfo = ChannelBridge.requestSign("/asset/charge/ucordersign.action?dataBySign=" + checkinfo);
		
		SDKParams params = new SDKParams();
		params.put("callbackInfo", cachedCallbackInfo);
		params.put("amount", amount);
		params.put("notifyUrl", url);
		params.put("", cachedCallbackInfo);
		params.put("accountId", accountId);
		params.put("signType", "");
		params.put("sign", checkinfo);
		
		// actionState is cleared before the pay call, so a failed payment is not repeated by the
		// next runPendingAction.
		actionState = -1;
		try
		{
			UCGameSdk.defaultSdk().pay(MainMIDlet.instance, params);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (AliLackActivityException e)
		{
			e.printStackTrace();
		}
		catch (AliNotInitException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void exitSdk()
	{
		// Skips the exit call until event 1 has set initState to 1.
		if (initState == 1)
		{
			try
			{
				UCGameSdk.defaultSdk().exit(MainMIDlet.instance, null);
			}
			catch (AliLackActivityException e)
			{
				e.printStackTrace();
			}
			catch (AliNotInitException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports the current role and zone to the SDK. Any exception is printed and ignored.
	 */
	public static void submitRoleData()
	{
		try
		{
			SDKParams params = new SDKParams();
			params.put("roleId", "" + Role.getId());
			params.put("roleName", Role.getName());
			params.put("roleLevel", Role.getLevel());
			params.put("roleCTime", Role.getCreateTm());
			params.put("zoneId", ServerInfo.zoneId);
			params.put("zoneName", ServerInfo.zoneName);

			UCGameSdk.defaultSdk().submitRoleData(MainMIDlet.instance, params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void initSdk()
	{
		initState = 0;
		// When no channel is cached yet, loads the channel config once and uses its channel id.
		if (cachedChannelId == null || "".equals(cachedChannelId))
		{
			if (!ChannelConfig.loaded)
			{
				ChannelConfig.load();
			}
			cachedChannelId = ChannelConfig.getChannel();
		}
		
		setServerInfo(cachedChannelId);

		ParamInfo info = new ParamInfo();
		info.setCpId(cpId);
		info.setGameId(gameId);
		info.setServerId(serverId);
		info.setOrientation(UCOrientation.LANDSCAPE);
		info.setEnablePayHistory(true);
		info.setEnableUserChange(true);

		SDKParams params = new SDKParams();
		params.put("debugMode", false);
		params.put("gameParams", info);

		try
		{
			UCGameSdk.defaultSdk().initSdk(MainMIDlet.instance, params);
			// The receiver is registered only when initSdk returns without
			// AliLackActivityException.
			UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
		}
		catch (AliLackActivityException e)
		{
			e.printStackTrace();
		}
	}

}
