// Plain stand-in for the WeChat SDK's BaseResp (billing stand-in, answers unpaid).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public abstract int getType();
}
