package org.hcg.IF;

import android.app.Application;

import com.tencent.tmgp.cokqq.R;

public class UtilApplication {
    /**
     * The app's Parse ids, read from its string resources when the application starts.
     */
    public static String parseAppId = "";
    public static String parseAppKey = "";

    public static void onCreate(Application app) {
        parseAppId = app.getString(R.string.parse_app_id);
        parseAppKey = app.getString(R.string.parse_app_key);
    }
}
