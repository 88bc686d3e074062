/*
 * Tracks one pending or completed payment in shared static fields and reports the device's local
 * IPv4 address. The two payment setters switch the game clock into its charge state and then
 * record the amount and order id. resetPendingState clears them afterwards. getLocalIpAddress
 * picks its address source by the active network type: interface enumeration for mobile data, and
 * the connection info for Wi-Fi.
 */
package scriptAPI.extAPI;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkInfoHelper
{
	public static int pendingAmount;
	public static String pendingOrderId;
	public static String localIp = "";

	/**
	 * -1 means no payment is recorded. STATE_PENDING is set by setPendingPayment and STATE_DONE by
	 * setCompletedPayment.
	 */
	public static byte pendingState = -1;
	public static byte STATE_PENDING = 1;
	public static byte STATE_DONE = 2;

	private static Context appContext;

	public static boolean isNetworkDisabled()
	{
		return false;
	}

	/**
	 * Reads the octets from the lowest byte up, which matches the little-endian int that WifiInfo
	 * returns. For example, 0x0100A8C0 yields 192, 168, 0, 1 in that order. Masking with 0xff
	 * removes the sign bits that >> carries in.
	 */
	public static String ipIntToString(int ip)
	{
		return "" + (ip & 0xff) + "" + (ip >> 8 & 0xff) + "" + (ip >> 16 & 0xff) + "" + (ip >> 24 & 0xff);
	}

	/**
	 * Clears the amount and order id only when a payment is recorded. With state -1 the fields are
	 * left as they are.
	 */
	public static void resetPendingState()
	{
		if (pendingState == STATE_PENDING)
		{
			pendingState = -1;
			pendingAmount = 0;
			pendingOrderId = "";
		}
		else if (pendingState == STATE_DONE)
		{
			pendingState = -1;
			pendingAmount = 0;
			pendingOrderId = "";
		}
	}

	public static void setPendingPayment(int amount, String orderId)
	{
		valneRen.Clock.setState(valneRen.Clock.STATE_CHARGE);
		// The amount is stored scaled by ten, so an amount of 6 is kept as 60. completed payments
		// use the same scaling.
		pendingAmount = amount * 10;
		pendingOrderId = orderId;
		pendingState = STATE_PENDING;
	}

	public static void setAppContext(Context ctx)
	{
		appContext = ctx;
	}

	public static void parseRouteInfo(String raw)
	{
		String[] fields = StringUtil.split(raw, "");
		if (fields[0].equals("") && fields.length >= 7)
		{
		}
	}

	public static String getLocalIpAddress(Context ctx)
	{
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService("");
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns null when no network is active and connected, for types other than mobile and
		// Wi-Fi, when no address is found, or after a SocketException.
		if (ni != null && ni.isConnected())
		{
			if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				try
				{
					Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
					while (en.hasMoreElements())
					{
						NetworkInterface intf = en.nextElement();
						Enumeration<InetAddress> enumIp = intf.getInetAddresses();
						while (enumIp.hasMoreElements())
						{
							InetAddress inetAddress = enumIp.nextElement();
							// The first non-loopback IPv4 address in enumeration order wins. IPv6
							// addresses are skipped.
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
							{
								return inetAddress.getHostAddress();
							}
						}
					}
				}
				catch (SocketException ex)
				{
					ex.printStackTrace();
				}
			}
			else if (ni.getType() == ConnectivityManager.TYPE_WIFI)
			{
				WifiManager wifiManager = (WifiManager)ctx.getSystemService("");
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int ipAddress = wifiInfo.getIpAddress();
				return ipIntToString(ipAddress);
			}
		}
		return null;
	}

	public static void setCompletedPayment(int amount, String orderId)
	{
		valneRen.Clock.setState(valneRen.Clock.STATE_CHARGE);
		pendingAmount = amount * 10;
		pendingOrderId = orderId;
		pendingState = STATE_DONE;
	}

}
