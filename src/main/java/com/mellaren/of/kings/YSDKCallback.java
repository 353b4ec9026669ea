/*
 * Receives YSDK login, payment and anti-addiction results and turns them into actions on the COK
 * activity held in a static field. A login notification either hands a non-visitor user to COK and
 * closes the login screen, or shows a message, logs out and restarts login. Payment results show
 * messages, and a success also starts COK's timer. Anti-addiction notices are shown one at a time,
 * guarded by a static flag that is cleared when a dialog button is pressed or when the opened URL
 * page returns.
 */
package com.mellaren.of.kings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.cocos2dx.ext.Native;

public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener {
	private static String TAG = "COK_Tencent";
	/**
	 * Request code used with startActivityForResult for anti-addiction URLs. Both this class and
	 * GameLoginActivity compare incoming results against it to clear the notice flag.
	 */
	public static final int RC_TYPE_OPEN_URL = 149250300;

	/**
	 * Set by the constructor. The activity passed in must be a COK, or the cast throws
	 * ClassCastException. The login, switch-account and dialog paths dereference this field.
	 */
	public static COK mainActivity = null;

	/**
	 * Stays true while a type 1, 2 or 3 notice is showing or its page is open. Any new notice of
	 * those types is dropped until the flag is cleared.
	 */
	public static boolean mAntiAddictExecuteState = false;

	public YSDKCallback(Activity activity){
		mainActivity = (COK) activity;
	}
	
	// 登录状态变化回调
	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		Log.d(TAG, "OnLoginNotify(): ret=" + ret.ret + ", flag=" + ret.flag + ", platform=" + ret.platform + ", isCustomer=" + YSDKApi.isVisitorState());
		// Flag 0 means success. COK is told about the user only outside visitor state, but the
		// login screen is closed in either case, and the restart below is skipped.
		switch (ret.flag) {
		case 0:
			if (!YSDKApi.isVisitorState()){
				mainActivity.setWaitForRealNameCert(false);
				mainActivity.onUserLogin();
			}
			GameLoginActivity.closeActivity();
			return;
		case 1001:
		case 2002:
		case 2004:
			COK.showMsg("您取消了登录");
			break;
		case 1003:
			COK.showMsg("您的网络状态不是很好，请检查后重试");
			YSDKApi.logout();
			break;
		case 1004:
			COK.showMsg("请安装QQ后重试");
			YSDKApi.logout();
			break;
		case 1005:
			COK.showMsg("请更新QQ版本后重试");
			YSDKApi.logout();
			break;
		case 2000:
			COK.showMsg("请安装微信后重试");
			break;
		case 2001:
			COK.showMsg("请更新微信版本后重试");
			YSDKApi.logout();
			break;
		case 2003:
			COK.showMsg("您拒绝了微信授权，请在允许后重试");
			YSDKApi.logout();
			break;
		case 3100:
			YSDKApi.logout();
			break;
		case 3103:			//用户没有进行实名认证
			COK.showMsg("您的账号没有进行实名认证，请实名认证后重试");
			YSDKApi.logout();
			// Returning here skips the restart below, so the game waits with the real-name flag
			// set instead of going straight back into login.
			mainActivity.setWaitForRealNameCert(true);
			return;
		case 3105:
			YSDKApi.logout();
			// COK switches account after the logout, and the restart below still runs outside
			// visitor state.
			mainActivity.doSwitchAccount();
			break;
		case 1002:
		case 3000:
			YSDKApi.logout();
			// falls through
		default:
			YSDKApi.logout();
			COK.showMsg("登录失败，请重试");
			break;
		}
		// every failure except the real-name case restarts the login flow
		if (!YSDKApi.isVisitorState())
		{
			COK.mLoginProccess = 0;
			COK.doLogin();
		}
	}

	//支付回调
	@Override
	public void OnPayNotify(PayRet ret)
	{
		Log.d(TAG, "OnPayNotify" + ret.toString());
		if (ret.ret == 0)
		{
			switch (ret.payState)
			{
				case -1:
				case 0:
					COK.showMsg("充值成功，请等待处理...");
					COK.startTimer();
					break;
				case 2:
					COK.showMsg("支付异常 " + ret.toString());
					break;
				default:
					break;
			}
		}
		else
		{
			// On failure, flag 3100 asks the player to log in again, 4001 shows nothing, and every
			// other flag shows the raw result text.
			switch (ret.flag)
			{
				case 3100:
					COK.showMsg("充值失败，登录标记失效，请重登游戏后尝试");
					break;
				case 4001:
					break;
				default:
					COK.showMsg("支付异常 " + ret.toString());
					break;
			}
		}
	}

	@Override
	public void onLoginLimitNotify(AntiAddictRet ret)
	{
        // Every result with ret 0 reaches handleAntiAddictNotice whatever its rule family. Results
        // with any other ret value are ignored.
        if(ret.ret == 0)
        {
            switch(ret.ruleFamily)
            {
                case "xg_alltime_noplaytime":
                case "xg_holiday_noplay":
                    break;
                case "xg_work_noplay":
                    break;
                case "xg_guset":
                case "xg_holiday_tip":
                case "xg_work_tip":
                    break;
            }
            handleAntiAddictNotice(ret);
        }
	}

	@Override
	public void onTimeLimitNotify(AntiAddictRet ret)
	{
        // Time-limit results follow the same path as onLoginLimitNotify.
        if(ret.ret == 0)
        {
            switch(ret.ruleFamily)
            {
                case "xg_alltime_noplaytime":
                case "xg_holiday_noplay":
                    break;
                case "xg_work_noplay":
                    break;
                case "xg_guset":
                case "xg_holiday_tip":
                case "xg_work_tip":
                    break;
            }
            handleAntiAddictNotice(ret);
        }
	}

    /**
     * Fields that are missing fall back to the text "null" for both logging and display. A
     * non-empty content wins over msg, so if msg is "A" and content is "B", the dialog shows "B".
     */
    private void handleAntiAddictNotice(final AntiAddictRet ret)
    {
    	String strTitle = "null";
    	if(ret.title != null)
    	{
    		strTitle = ret.title;
    	}

		String strContent = "null";
    	if(!TextUtils.isEmpty(ret.msg))
    	{
    		strContent = ret.msg;
    	}
    	if(!TextUtils.isEmpty(ret.content))
    	{
    		strContent = ret.content;
    	}
        
        String strUrl = "null";
        if(ret.url != null)
        {
            strUrl = ret.url;
        }
        
        Log.d(TAG, "handleAntiAddictNotice: state/type/title/msg/url = " + mAntiAddictExecuteState + "/" + ret.type + "/" + strTitle + "/" + strContent + "/" + strUrl);

        // Type 0 leaves the flag unchanged and reports nothing to YSDK.
        if (ret.type == 0) // 通过
        {
            return;
        }
        
        if(1 == ret.type)
        {
        	if (mAntiAddictExecuteState)
        		return;
    		mAntiAddictExecuteState = true;
        	// This dialog button only clears the flag. The execution is reported to YSDK with the
        	// current time in milliseconds as soon as the dialog is shown, not when it closes.
        	OnClickListener onclick = new OnClickListener()
        	{  
				public void onClick(DialogInterface dialog, int which)
				{
					 changeNoticeState(false);  
				}
			};  
			mainActivity.showDialogWithListener(strTitle, strContent, onclick, null);
			
    		YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
        }
        else if(2 == ret.type)
        {
     		if (mAntiAddictExecuteState)
        		return;
    		mAntiAddictExecuteState = true;
    		OnClickListener onclick = new OnClickListener()
        	{
				// In order, the button clears the flag, tells YSDK the game session has ended, and
				// then quits the game through the native bridge.
				public void onClick(DialogInterface dialog, int which)
				{
					changeNoticeState(false);
            	    YSDKApi.setAntiAddictGameEnd();
        			Native.quitGame();
				}
			};
			mainActivity.showDialogWithListener(strTitle, strContent, onclick, null);
    		YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
        }
        else if(3 == ret.type)
        {
        	if (mAntiAddictExecuteState)
        		return;
    		mAntiAddictExecuteState = true;
        	// A null or unopenable URL throws here. The exception is logged, the flag is cleared
        	// because no result will come to clear it, and the execution is still reported below.
        	try 
            {  
        		Uri uri = Uri.parse(ret.url); 
        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        	
    			// The flag stays set until a result with this request code reaches
    			// onActivityResult, either here or in GameLoginActivity.
    			mainActivity.startActivityForResult(intent, RC_TYPE_OPEN_URL);
            } 
        	catch (Exception e)
            {  
                e.printStackTrace();  
                changeNoticeState(false);
            }
    		YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Results with any other request code leave the flag untouched.
    	if (RC_TYPE_OPEN_URL == requestCode)
    	{
    		changeNoticeState(false);
    	}
    }
    
    public static void changeNoticeState(boolean isRun)
    {
        mAntiAddictExecuteState = isRun;
    }

	@Override
	public void OnRelationNotify(UserRelationRet ret) {
	}

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
	}
	
	/**
	 * No extra crash data is supplied: the byte payload is null and the message is empty.
	 */
	@Override
	public byte[] OnCrashExtDataNotify() {
		return null;
	}

	@Override
	public String OnCrashExtMessageNotify() {
		return "";
	}
}
