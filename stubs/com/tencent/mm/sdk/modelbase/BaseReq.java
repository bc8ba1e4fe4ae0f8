// Plain stand-in for the WeChat SDK's BaseReq (billing stand-in, answers unpaid).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
