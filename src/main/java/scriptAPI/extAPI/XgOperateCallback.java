/*
 * Acts as the completion callback for push account binding. Both the success and the failure
 * result are ignored.
 */
package scriptAPI.extAPI;

import com.tencent.android.tpush.XGIOperateCallback;

final class XgOperateCallback implements XGIOperateCallback
{

	@Override
	public void onSuccess(Object data, int flag)
	{
		// nothing
	}

	@Override
	public void onFail(Object data, int errCode, String msg)
	{
		// nothing
	}

}
