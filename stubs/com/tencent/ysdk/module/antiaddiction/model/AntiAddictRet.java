package com.tencent.ysdk.module.antiaddiction.model;

/**
 * Stand-in for YSDK, Tencent's sign-in, pay, anti-addiction, share and crash SDK, which can't be had here.
 * An anti-addiction notice: type 0 passes, 1 is a tip, 2 ends the game, 3 opens url.
 */
public class AntiAddictRet {
    public int ret = 0;
    public int type = 0;
    public String ruleFamily = "";
    public String title;
    public String msg;
    public String content;
    public String url;
}
