package com.tencent.ysdk.module.pay;

/**
 * Stand-in for YSDK, Tencent's sign-in, pay, anti-addiction, share and crash SDK, which can't be had here.
 */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
