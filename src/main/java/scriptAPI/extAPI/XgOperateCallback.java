package scriptAPI.extAPI;

import com.tencent.android.tpush.XGIOperateCallback;

final class XgOperateCallback implements XGIOperateCallback
{

	@Override
	public void onSuccess(Object p1, int p2)
	{
		// nothing
	}

	@Override
	public void onFail(Object p1, int p2, String p3)
	{
		// nothing
	}

}
