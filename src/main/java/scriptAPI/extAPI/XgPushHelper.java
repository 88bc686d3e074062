/*
 * Connects the main MIDlet instance to the XGPush service. initPush enables debug output and
 * registers the device. Accounts and tags can then be attached.
 */
package scriptAPI.extAPI;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import main.MainMIDlet;

public class XgPushHelper
{
	public static void initPush()
	{
		XGPushConfig.enableDebug(MainMIDlet.instance, true);
		XGPushManager.registerPush(MainMIDlet.instance);
	}

	public static void addAccount(String account)
	{
		XGPushManager.appendAccount(MainMIDlet.instance, account, new XgOperateCallback());
	}

	public static void setTag(String tag)
	{
		XGPushManager.setTag(MainMIDlet.instance, tag);
	}
}
