/*
 * Login screen that offers QQ or Weixin sign-in through YSDK, but only after the terms box is
 * ticked and the phone-state permission check passes. Tapping the terms text opens TermActivity.
 * The back key asks for confirmation, then resets COK's login step and finishes both the IF
 * instance and this screen. A static weak reference to the newest instance lets closeActivity
 * finish this screen from elsewhere, as YSDKCallback does after a successful login.
 */
package com.mellaren.of.kings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.tmgp.cokqq.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import java.lang.ref.WeakReference;

import org.hcg.IF.IF;
import org.hcg.IF.permission.PermissionSupervisor;

public class GameLoginActivity extends Activity implements View.OnClickListener {
	private String TAG = "COK_Tencent";
	private ImageButton mBtnQQ;
	private ImageButton mBtnWeixin;
	private CheckBox cbTerm;
	private TextView tvTerm;
	/**
	 * The reference is weak so this static field does not keep a finished screen alive. Each
	 * onCreate overwrites it, so it always points at the most recently created instance.
	 */
	private static WeakReference<GameLoginActivity> wkGameLoginActivity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "GameLoginActivity onCreate()");
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.game_login);
	    
	    // 初始化界面
	    mBtnQQ = (ImageButton) findViewById(R.id.btn_qq);
	    mBtnQQ.setOnClickListener(this);
	    mBtnWeixin = (ImageButton) findViewById(R.id.btn_weixin);
	    mBtnWeixin.setOnClickListener(this);
	    cbTerm = (CheckBox) findViewById(R.id.cb_term);
	    tvTerm = (TextView) findViewById(R.id.tv_term);
	    wkGameLoginActivity = new WeakReference<GameLoginActivity>(this);
	    tvTerm.setOnClickListener(new View.OnClickListener(){    
            @Override
            public void onClick(View v) {    
                Intent intent = new Intent(GameLoginActivity.this, TermActivity.class);  
                startActivity(intent);    
            }    
        });    
	    
	    // 初始化YSDK
	    YSDKApi.init();
	}
	
	@Override
    protected void onResume() {
	    Log.d(TAG, "GameLoginActivity onResume()");
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "GameLoginActivity onNewIntent()");
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause() {
	    Log.d(TAG, "GameLoginActivity onPause()");
		super.onPause();
	}

	@Override
	protected void onStart() {
	    Log.d(TAG, "GameLoginActivity onStart()");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
	    Log.d(TAG, "GameLoginActivity onStop()");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
	    Log.d(TAG, "GameLoginActivity onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
	    Log.d(TAG, "GameLoginActivity onRestart()");
		super.onRestart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// onKeyDown returns true for every key, so back and every other key are consumed and the
		// default back behaviour never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() 
			{  
				public void onClick(DialogInterface dialog, int which)
				{  
					switch(which)
					{  
					// Confirming sets COK.mLoginProccess to 0, then finishes IF's activity and
					// this screen in that order.
					case DialogInterface.BUTTON_POSITIVE:
						COK.mLoginProccess = 0;
						IF.getInstance().finish();
						GameLoginActivity.this.finish();
						break;

					case DialogInterface.BUTTON_NEGATIVE:  
	
						break;
						
					default:  
	
						break;  
					}  
				}
			};
			
			//new Builder()返回一个Builder object对象，在此对象上进行操作，setMessage为要显示的内容  
			new AlertDialog.Builder(this).setMessage("确定退出吗？").setPositiveButton("确认",listener).setNegativeButton("取消",listener).show();
		}
		return true;  
	}

	public void onClick(View v) {
	    // Both login buttons share this handler, so the terms box gates every attempt. When the
	    // box is unchecked, a toast is shown and nothing else happens.
	    if(!cbTerm.isChecked())
	    {
	        IF.getInstance().showToast(getString(R.string.yyb_please_check));
	        return;
	    }
		// A false result ends the click without logging in, and nothing here retries later, so the
		// user has to tap again.
		boolean result = PermissionSupervisor.getInstance().checkReadPhoneStatePermissions(this,null);
		Log.d(TAG, "check permission before="+result);
		if(!result){
			return;
		}
		Log.d(TAG, "check permission after="+result);

	     int id = v.getId();
	     // btn_qq maps to ePlatform.QQ and btn_weixin to ePlatform.WX. Nothing in this method
	     // waits for or reads the login result.
	     if (id == R.id.btn_qq) {
	    	 Log.d(TAG, "call login qq");
	    	 YSDKApi.login(ePlatform.QQ);
	     } else if (id == R.id.btn_weixin) {
	    	 Log.d(TAG, "call login weixin");
	    	 YSDKApi.login(ePlatform.WX);
	     } else {
	    	 Log.d(TAG, "call login nothing");
	     }
	}
	
	/**
	 * Does nothing unless the reference is set, still holds an object, and isDestory reports false
	 * for it.
	 */
	public static void closeActivity(){
		if(wkGameLoginActivity != null && wkGameLoginActivity.get()!=null && !isDestory(wkGameLoginActivity.get())){
			wkGameLoginActivity.get().finish();
		}
	}

	/**
	 * Null counts as destroyed. On API 16 an activity that is not finishing returns false, because
	 * isDestroyed is only consulted from API 17.
	 */
	public static boolean isDestory(Activity activity){
		return
		activity==null || activity.isFinishing() || (Build.VERSION.SDK_INT<17? false:activity.isDestroyed());
	}

	/**
	 * YSDK sees every result first. A result carrying RC_TYPE_OPEN_URL clears the anti-addiction
	 * notice flag so that later notices can show.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		YSDKApi.onActivityResult(requestCode, resultCode, data);
		if (YSDKCallback.RC_TYPE_OPEN_URL == requestCode)
		{
			YSDKCallback.changeNoticeState(false);
		}
	}
}
