/*
 * Starts SDK initialisation only while UcSdkHelper.initState is -1, and sets the painter busy
 * first.
 */
package scriptAPI.extAPI;

import valneRen.game.Painter;

/**
 * Starts the channel SDK once; its init-success event clears the busy mark set here.
 */
public class ChannelSdk
{
	public static void init()
	{
		if (UcSdkHelper.initState == -1)
		{
			Painter.setBusy(true);
			UcSdkHelper.initSdk();
		}
	}
}
