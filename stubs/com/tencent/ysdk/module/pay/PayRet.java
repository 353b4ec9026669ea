package com.tencent.ysdk.module.pay;

/**
 * Stand-in for YSDK, Tencent's sign-in, pay, anti-addiction, share and crash SDK, which can't be had here.
 * The result of a recharge: ret 0 is a completed call, whose payState tells whether it was paid.
 */
public class PayRet {
    public int ret = 0;
    public int flag = 0;
    public int payState = 0;
    public String msg = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", msg=" + msg + "}";
    }
}
