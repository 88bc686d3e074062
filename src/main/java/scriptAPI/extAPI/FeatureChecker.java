/*
 * Probes at run time, through reflection, whether the platform's feature check reports support for
 * flag 0x20, and turns the answer into a level: 0 when unsupported, 0x1e when supported. Any
 * failure during the probe, including a null context, counts as unsupported.
 */
package scriptAPI.extAPI;

import android.content.Context;

import java.lang.reflect.Method;

public class FeatureChecker
{
	public static final int FEATURE_FLAG_TYPE = 0x8;
	public static final int FEATURE_FLAG_SUPPORT = 0x20;
	
	public static boolean isFeatureSupported(Context con)
	{
		try
		{
			try
			{
				ClassLoader cl = con.getClassLoader();
				Class<?> ftFeature = cl.loadClass("android.util.FtFeature");
				Method method = ftFeature.getMethod("isFeatureSupport", int.class);
				// The target method is static, so the receiver argument is ignored. A null result
				// fails unboxing with NullPointerException, which the catch below turns into
				// false.
				return (boolean)method.invoke(ftFeature, FEATURE_FLAG_SUPPORT);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Throwable e)
		{
			// any error while probing counts as unsupported
		}
		return false;
	}

	public static int getFeatureLevel(Context con)
	{
		if (!isFeatureSupported(con))
		{
			return 0;
		}
		return 0x1e;
	}
}
