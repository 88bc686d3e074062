/*
 * Receives UC game SDK events through @Subscribe methods keyed by event number and feeds them into
 * UcSdkHelper's shared state and the game's UI. Event 1 marks the SDK as initialised and, if a
 * login was requested beforehand, queues that login. Event 4 stores the login token. Event 13
 * resets the start screen and logs in again. Event 15 ends the process.
 */
package scriptAPI.extAPI;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;

import scriptAPI.core.HitTester;
import valneRen.Clock;
import valneRen.game.Painter;
import valneRen.game.StartScreen;
import valneRen.game.channel.ChannelBridge;

final class UcEventReceiver extends SDKEventReceiver
{

	@Subscribe(event = 1)
	private void onInitSuccess()
	{
		System.out.println("初始化成功。。。");
		valneRen.game.Painter.setBusy(false);
		UcSdkHelper.initState = 1;
		// requestLogin leaves ACTION_LOGIN in actionState while init is pending. queueLogin turns
		// it into ACTION_LOGIN_NOW, which runPendingAction dispatches to doLogin.
		if (UcSdkHelper.actionState == UcSdkHelper.ACTION_LOGIN)
		{
			UcSdkHelper.queueLogin();
		}
	}

	@Subscribe(event = 2)
	private void onEventTwo(String msg)
	{
		System.out.println("");
	}

	@Subscribe(event = 4)
	private void onLoginSuccess(String token)
	{
		ChannelBridge.loginDone = true;
		UcSdkHelper.loginToken = token;
		// getLoginStatus reports 1 from here on, until resetLoginStatus sets it back to 0.
		UcSdkHelper.loginStatus = 1;
		ChannelBridge.onLoginSuccess();
	}

	@Subscribe(event = 5)
	private void onEventFive(String msg)
	{
		// nothing
	}

	@Subscribe(event = 7)
	private void onOrderInfo(OrderInfo info)
	{
		if (info != null)
		{
			System.out.println("");
			System.out.println(info.getOrderId());
			System.out.println(info.getOrderAmount());
		}
	}

	@Subscribe(event = 8)
	private void onOrderPaid(OrderInfo info)
	{
		// nothing
	}

	@Subscribe(event = 13)
	private void onLogoutRequested()
	{
		Painter.showTip("取消登录中...请稍候");
		Painter.setTipDuration(80000);
		Clock.setMode(2);
		StartScreen.init();
		// Calls doLogin directly on the event callback instead of queueing it through
		// runPendingAction.
		UcSdkHelper.doLogin();
	}

	@Subscribe(event = 14)
	private void onEventFourteen()
	{
		// nothing
	}

	@Subscribe(event = 15)
	private void onExitRequested(String msg)
	{
		// Releases the HitTester first, because System.exit does not return.
		HitTester.release();
		System.exit(0);
	}

	@Subscribe(event = 16)
	private void onEventSixteen(String msg)
	{
		// nothing
	}
}
