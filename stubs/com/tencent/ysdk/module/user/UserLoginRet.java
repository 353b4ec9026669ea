package com.tencent.ysdk.module.user;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for YSDK, Tencent's sign-in, pay, anti-addiction, share and crash SDK, which can't be had here.
 * A login record: flag 0 is logged in; platform is an ePlatform value.
 */
public class UserLoginRet {
    public int ret = 0;
    public int flag = 0;
    public int platform = 0;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public List<UserToken> token = new ArrayList<>();

    /**
     * Never null: a type that the record lacks gives an empty token that expired long ago.
     */
    public UserToken getTokenByType(int type) {
        for (UserToken t : token) {
            if (t.type == type) {
                return t;
            }
        }
        return new UserToken(type, "", 0);
    }

    public String getAccessToken() {
        return getTokenByType(UserToken.ACCESS).value;
    }

    public String getPayToken() {
        return getTokenByType(UserToken.PAY).value;
    }
}
