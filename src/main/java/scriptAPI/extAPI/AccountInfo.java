/*
 * Supplies fixed key names for account fields and a fixed user type of 1. The save and clear
 * methods have empty bodies, so calling them stores or removes nothing.
 */
package scriptAPI.extAPI;

public class AccountInfo
{
	public static String getUidKey()
	{
		return "uid";
	}

	public static String getUsernameKey()
	{
		return "username";
	}

	public static String getRandomAccountKey()
	{
		return "randaccount";
	}

	public static String getRandomPwdKey()
	{
		return "randpwd";
	}

	public static void saveAccount(String username, String password)
	{
	}

	public static void clearAccount()
	{
	}

	public static int getUserType()
	{
		return 1;
	}

	public static void saveAccountPair(String username, String pwd)
	{
	}
}
