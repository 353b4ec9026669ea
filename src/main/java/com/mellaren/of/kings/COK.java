/*
 * Gates start-up behind a privacy prompt, then sets up Parse and the YSDK login, share and pay
 * listeners once the user agrees. Login state lives in static fields. getCurrentAccount reads the
 * YSDK login record and, while a token is unexpired, copies the open id, token and pf values that
 * getBaseParam sends with every pay-server request. Payment runs doPay, then refreshGold or
 * doCharge, then doCreateOrder, each server call made by getUrlData on its own thread. Paid orders
 * collect in m_toBeConsumed and are reported to native code until consumePurchase drops them,
 * while mLoginProccess, firstLogin and waitForRealNameCert decide whether doLogin opens the login
 * panel.
 */
package com.mellaren.of.kings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.mellaren.of.publish.PublishImpl;
import com.mellaren.of.util.Purchase;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.model.LiveDataBus;
import com.dalrolio.privacy.interfaces.IPrivacyParamter;
import com.dalrolio.privacy.utils.PrivacyUtil;
import com.dalrolio.privacy.views.PrivacyModel;
import com.dalrolio.privacy.views.PrivacyUrlModel;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseUser;
import com.tencent.tmgp.cokqq.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.ext.Native;
import org.hcg.IF.IF;
import org.hcg.IF.UtilApplication;
import org.hcg.IF.permission.PermissionSupervisor;
import org.hcg.stac.empire.common.activity.CommonActivity;
import org.hcg.stac.empire.pay.PayItemData;
import org.hcg.stac.empire.publish.IPublishChannel;
import org.hcg.util.GameContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class COK extends CommonActivity {
    public static final String TAG = "COK_Tencent";
    public static final String TENCENT_RELOGIN_STATUS = "TENCENT_RELOGIN_STATUS";
    /**
     * Set to the newest instance in onCreate; the privacy cancel path finishes it.
     */
    public static Activity act = null;
    /**
     * Stays true until onUserLogin succeeds. It picks the panel delay in showLoginPanel and sends
     * doLogin down its full login branch.
     */
    private static boolean firstLogin = true;
    /**
     * 0 means no login round is open. showLoginPanel and setWaitForRealNameCert(true) set it to 1,
     * and onUserLogin, resetLoginAndYsdkStatus and doLogin's relogin branch set it back to 0.
     */
    public static int mLoginProccess = 0;
    /**
     * Item being bought. doPay sets it; onUserLogin and a parsed create reply clear it;
     * doCreateOrder drops calls while it is null.
     */
    private static PayItemData payItemData = null;
    /**
     * The ePlatform value of the last valid login record, mapped back by getPlatform only while an
     * account is still valid.
     */
    private static int platform = ePlatform.None.val();
    /**
     * Replaced by a fresh record on each getCurrentAccount call.
     */
    private static UserLoginRet ret = null;
    /**
     * Balance-poll executor; startTimer does nothing while it is non-null, and stopTimer nulls it.
     */
    private static ScheduledExecutorService timer = null;
    public static boolean waitForRealNameCert = false;
    /**
     * One object serves as the user, crash-report and anti-addiction listener and as the recharge
     * callback; it stays null until initSdk runs.
     */
    private static YSDKCallback ysdkcallback;
    /**
     * userId through pfKey are refreshed by each successful getCurrentAccount and sent to the pay
     * server by getBaseParam; a failed lookup leaves the old values.
     */
    private static String userId = "";
    private static String userKey = "";
    private static String sessionId = "";
    private static String sessionType = "";
    /**
     * Zone passed to YSDKApi.recharge.
     */
    private static String zoneId = "1";
    private static String pf = "";
    private static String pfKey = "";
    // The system property cok.serverUrl points it elsewhere, such as at the pay-server stand-in.
    private static String serverUrl = System.getProperty("cok.serverUrl", "https://pay.game.example/tenpayysdk");
    /**
     * Keyed by bill number, so a bill the server returns again is not added twice. The concurrent
     * map lets addPurchases on worker threads and consumePurchase change it without further
     * locking.
     */
    private static Map<String, Purchase> m_toBeConsumed = new ConcurrentHashMap<>();
    /**
     * Volatile so the flag written by the order worker's finally block is seen by later
     * doCreateOrder calls on other threads.
     */
    private static volatile boolean paymentProcessing = false;
    /**
     * Records the platform of the last login request, "weixin" or "qq".
     */
    private static String currentPf = "qq";
    /**
     * Price of the pending item in pay-server units, derived in doPay; 0 means nothing is waiting
     * to be bought.
     */
    private static int need_balance = 0;
    /**
     * balance, gen_balance and save_amt mirror the latest balance.php reply.
     */
    private static int balance = 0;
    private static int gen_balance = 0;
    private static int save_amt = 0;
    /**
     * Counts successful balance replies. startTimer resets it to 0, and the seventh reply, with i
     * equal to 6, stops the poll; refreshGold calls from onUserLogin and doPay count too.
     */
    private static int timers = 0;

    @Override
    public void onCreate(Bundle icicle) {
        // Both flags are set before super.onCreate, so they are already false while it runs.
        facebookEnabled = false;
        googleplayEnabled = false;
        super.onCreate(icicle);
        act = this;
        // SDK set-up waits for this prompt; initSdk runs only from onAgree.
        showPrivacyDialog(this);
    }

    private void showPrivacyDialog(final Activity act2) {
        PrivacyUtil.getInstance().requestPrivacyPermission(getIPrivacyParamter(act2), new PrivacyUtil.PrivacyListener() {
            @Override
            public void onAgree() {
                try {
                    // Parse failures are caught here, so the privacy result still reaches native
                    // code and initSdk still runs.
                    Parse.initialize(new Parse.Configuration.Builder(COK.this.getApplication()).applicationId(UtilApplication.parseAppId).clientKey(UtilApplication.parseAppKey).server("https://api.parse.com").build());
                    ParseUser.enableAutomaticUser();
                    // New objects get an empty ACL plus access for the current user, the true
                    // argument.
                    ParseACL.setDefaultACL(new ParseACL(), true);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                // Native code and LiveDataBus observers of "onPrivacyAgreed" get the same
                // decision.
                JniController.getInstance().excuteJNIMethod("onPrivacyAccept", new Object[]{true});
                LiveDataBus.get().with("onPrivacyAgreed", Boolean.class).postValue(true);
                COK.this.initSdk();
            }

            @Override
            public void onCancel() {
                JniController.getInstance().excuteJNIMethod("onPrivacyAccept", new Object[]{false});
                LiveDataBus.get().with("onPrivacyAgreed", Boolean.class).postValue(false);
                // Refusing ends the app, and the stored activity is finished as well.
                COKApplication.exitApp();
                if (COK.act != null) {
                    COK.act.finish();
                }
            }
        });
    }

    /**
     * Builds the dialog text from string resources. It adds two links keyed by their key resource
     * ids, and canShow returns false once agreement is recorded, so the prompt is skipped after
     * acceptance.
     */
    private static IPrivacyParamter getIPrivacyParamter(final Activity act2) {
        return new IPrivacyParamter() {
            @Override
            public Activity getActivity() {
                return act2;
            }

            @Override
            public PrivacyModel urlModel() {
                PrivacyModel privacyModel = new PrivacyModel();
                privacyModel.title = act2.getString(R.string.privacy_title);
                privacyModel.btn_cancel = act2.getString(R.string.privacy_btn_cancel);
                privacyModel.btn_ok = act2.getString(R.string.privacy_btn_agree);
                privacyModel.content = act2.getString(R.string.sdk_privacy_content);
                PrivacyUrlModel privacyUrlModel = new PrivacyUrlModel();
                privacyUrlModel.key = act2.getString(R.string.privacy_key);
                privacyUrlModel.url = act2.getString(R.string.privacy_url);
                // Only the privacy link sets an action mode; the agreement link keeps the model's
                // default.
                privacyUrlModel.action_mode = PrivacyUrlModel.ACTION_MODE_DEFAULT;
                privacyModel.privacyUrlModelMap.put(R.string.privacy_key, privacyUrlModel);
                PrivacyUrlModel privacyUrlModel2 = new PrivacyUrlModel();
                privacyUrlModel2.key = act2.getString(R.string.user_agreement_key);
                privacyUrlModel2.url = act2.getString(R.string.user_agreement_url);
                privacyModel.privacyUrlModelMap.put(R.string.user_agreement_key, privacyUrlModel2);
                return privacyModel;
            }

            @Override
            public boolean canShow() {
                return !PrivacyUtil.getInstance().hasPrivacyAgreed(act2);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The flags are cleared again before each super.onResume.
        facebookEnabled = false;
        googleplayEnabled = false;
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IPublishChannel getPublishImpl() {
        // Each call returns a new PublishImpl.
        return new PublishImpl();
    }

    private void initSdk() {
        // YSDKApi.init runs before any listener is registered.
        YSDKApi.init(true);
        YSDKCallback ySDKCallback = new YSDKCallback(this);
        ysdkcallback = ySDKCallback;
        YSDKApi.setUserListener(ySDKCallback);
        YSDKApi.setBuglyListener(ysdkcallback);
        YSDKApi.setAntiAddictListener(ysdkcallback);
        // Captures the window content below the status bar
        YSDKApi.setScreenCapturer(() -> {
            View v = getWindow().getDecorView();
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            Rect frame = new Rect();
            v.getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            WindowManager vm = getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            vm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Example: a status bar 72 px tall on a 1080×1920 display gives a 1080×1848 bitmap
            // taken from row 72 down.
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache(), 0, statusBarHeight, width, height - statusBarHeight);
            // The drawing cache is torn down once the region is cut out, so later captures rebuild
            // it.
            v.destroyDrawingCache();
            v.setDrawingCacheEnabled(false);
            return bitmap;
        });
        ShareApi instance = ShareApi.getInstance();
        // Share results are only logged, tagged by share type and the extra info passed through.
        instance.regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet shareRet) {
                Log.d("Share", "分享成功！  分享路径：" + shareRet.shareType.name() + " 透传信息：" + shareRet.extInfo);
            }

            @Override
            public void onError(ShareRet shareRet) {
                Log.d("Share", "分享失败  分享路径：" + shareRet.shareType.name() + " 错误码：" + shareRet.retCode + " 错误信息：" + shareRet.retMsg + " 透传信息：" + shareRet.extInfo);
            }

            @Override
            public void onCancel(ShareRet shareRet) {
                Log.d("Share", "分享用户取消！  分享路径：" + shareRet.shareType.name() + " 透传信息：" + shareRet.extInfo);
            }
        });
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        // A null Intent is logged as "null" instead of calling toString on it.
        Log.d(TAG, "requestCode/resultCode/data = " + req + "/" + res + "/" + (data == null ? "null" : data.toString()));
        // Results go to PrivacyUtil, the base class, YSDK and then the callback. Before the
        // privacy prompt is accepted, the callback is still null and is skipped.
        PrivacyUtil.getInstance().onActivityResult(req, res, data);
        super.onActivityResult(req, res, data);
        YSDKApi.onActivityResult(req, res, data);
        YSDKCallback ySDKCallback = ysdkcallback;
        if (ySDKCallback != null) {
            ySDKCallback.onActivityResult(req, res, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    public static void showMsg(String msg) {
        IF.getInstance().showToast(msg);
    }

    /**
     * With a valid account, it pushes the token and uid to native code, clears the payment state
     * and refreshes the balance; otherwise it shows a failure toast. Either way mLoginProccess
     * returns to 0, so the panel can open again.
     */
    public void onUserLogin() {
        Log.d(TAG, "onUserLogin() begin");
        if (getCurrentAccount() == null) {
            Log.d(TAG, "onUserLogin() | account is null!");
            showMsg("登录失败，请重试。");
        } else {
            Log.d(TAG, "onUserLogin() | done!");
            // The native setters run on the GL thread and read userKey and userId when the
            // runnable executes, not when it is posted.
            IF.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Native.nativeEnableQueryHistoryPurchase();
                    Native.nativeSetPlatformToken(COK.userKey, "");
                    Native.nativeSetPlatformUID(COK.userId);
                    Native.nativeSetConfig("E100083", "0");
                }
            });
            firstLogin = false;
            payItemData = null;
            need_balance = 0;
            balance = 0;
            gen_balance = 0;
            save_amt = 0;
            refreshGold();
            waitForRealNameCert = false;
        }
        mLoginProccess = 0;
    }

    /**
     * Opens GameLoginActivity only when no login round is open, and marks one open.
     */
    public void showLoginPanel() {
        Log.d(TAG, "showLoginPanel() begin");
        if (mLoginProccess == 0) {
            int i = mLoginProccess + 1;
            mLoginProccess = i;
            // A first login waits 1000 ms and any later one 2000 ms before the activity starts.
            int delayMillis = firstLogin ? 1000 : 2000;
            ScheduledExecutorService panelTimer = Executors.newSingleThreadScheduledExecutor();
            panelTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(IF.getInstance(), GameLoginActivity.class);
                    COK.this.startActivity(intent);
                    Log.d(COK.TAG, "showLoginPanel() intent GameLoginActivity");
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
            // The delayed start still runs; the thread ends after it.
            panelTimer.shutdown();
        }
    }

    /**
     * Returns None whenever the stored record has no valid token, even if platform still holds an
     * older value.
     */
    public ePlatform getPlatform() {
        if (getCurrentAccount() == null) {
            return ePlatform.None;
        }
        return ePlatform.getEnum(platform);
    }

    /**
     * Called with a login round open, it reopens the panel only while waiting for real-name
     * certification and the native relogin status reads "TRUE". Otherwise, a first login or
     * missing user id checks the account, and any other case just pushes the uid again.
     */
    public static void doLogin() {
        Log.d(TAG, "doLogin() begin: mLoginProccess=" + mLoginProccess + ", firstLogin=" + firstLogin + ", waitForRealNameCert=" + waitForRealNameCert);
        if (mLoginProccess != 0) {
            if (waitForRealNameCert && Native.nativeGetConfig(TENCENT_RELOGIN_STATUS).equals("TRUE")) {
                mLoginProccess = 0;
                firstLogin = true;
                Log.d(TAG, "doLogin() | Trigger Once");
                ((COK) GameContext.getGameInstance()).showLoginPanel();
            }
        } else if (firstLogin || userId == null || userId.equals("")) {
            String bindStatus = Native.nativeGetConfig("E100083");
            Log.d(TAG, "doLogin() | E100083=" + bindStatus);
            // The panel opens when no valid account exists or config E100083 is "1"; otherwise the
            // stored login is reused through onUserLogin.
            if (getCurrentAccount() == null || bindStatus.equals("1")) {
                ((COK) GameContext.getGameInstance()).showLoginPanel();
            } else {
                ((COK) GameContext.getGameInstance()).onUserLogin();
            }
        } else {
            IF.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Native.nativeSetPlatformUID(COK.userId);
                    Native.nativeSetConfig("E100083", "0");
                }
            });
        }
    }

    /**
     * Does nothing unless the read-phone-state permission check passes.
     */
    public static void login(String platformString) {
        if (PermissionSupervisor.getInstance().checkReadPhoneStatePermissions(IF.getInstance(), null)) {
            // WX is chosen when platformString occurs inside the lower-cased name of ePlatform.WX.
            // An empty string occurs in every string, so it also picks WX, and any other text
            // falls back to QQ.
            if (ePlatform.WX.toString().toLowerCase(Locale.ENGLISH).contains(platformString)) {
                YSDKApi.login(ePlatform.WX);
                currentPf = "weixin";
                return;
            }
            YSDKApi.login(ePlatform.QQ);
            currentPf = "qq";
        }
    }

    /**
     * Returns the record only if flag is 0, platform is 1 or 2, and either token type 1 or 3 is
     * unexpired. As a side effect, it rewrites the session fields used by getBaseParam.
     */
    private static UserLoginRet getCurrentAccount() {
        ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Log.d(TAG, "getCurrentAccount() | flag=" + ret.flag + ", platform=" + ret.platform);
        if (ret.flag != 0 || (ret.platform != 1 && ret.platform != 2)) {
            return null;
        }
        long expire1 = ret.getTokenByType(1).expiration;
        long expire2 = ret.getTokenByType(3).expiration;
        // The account counts as logged in while at least one token is still valid
        if (expire1 * 1000 >= System.currentTimeMillis() || expire2 * 1000 >= System.currentTimeMillis()) {
            platform = ret.platform;
            // Platform 1 sends the pay token with session names "openid"/"kp_actoken"; platform 2
            // sends the access token with "hy_gameid"/"wc_actoken".
            if (ret.platform == 1) {
                userId = ret.open_id;
                userKey = ret.getPayToken();
                pf = ret.pf;
                pfKey = ret.pf_key;
                sessionId = "openid";
                sessionType = "kp_actoken";
            } else if (ret.platform == 2) {
                userId = ret.open_id;
                userKey = ret.getAccessToken();
                pf = ret.pf;
                pfKey = ret.pf_key;
                sessionId = "hy_gameid";
                sessionType = "wc_actoken";
            }
            return ret;
        }
        Log.d(TAG, "getCurrentAccount() | expired.");
        return null;
    }

    public static void doPay(PayItemData payItem) {
        Log.d("COK", "cok pay clicked");
        // An expired login shows a toast and logs out instead of charging.
        if (getCurrentAccount() == null) {
            showMsg("登录已失效，请重新登录");
            YSDKApi.logout();
            return;
        }
        payItemData = payItem;
        // Cents are divided by 10, so 600 cents gives 60; any price under 10 cents gives 0, and
        // the method returns quietly.
        need_balance = payItem.getPaidAmountInCents(PayItemData.Currency.CNY) / 10;
        if (need_balance == 0) {
            return;
        }
        // refreshGold is asynchronous, so the check below uses the balance from before this
        // refresh. If that refresh finds enough balance, it calls doCreateOrder itself.
        refreshGold();
        if (need_balance > balance) {
            // Example: need 60 with balance 25 recharges 35.
            doCharge(need_balance - balance);
        } else {
            try {
                doCreateOrder();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the gold drawable as PNG bytes with the amount as a string; the result arrives at
     * ysdkcallback. PNG is lossless, so the quality value 100 has no effect.
     */
    public static void doCharge(int amt) {
        Resources r = IF.getInstance().getResources();
        Bitmap bitmap2 = BitmapFactory.decodeResource(r, R.drawable.gold);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap2.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bitmap = baos.toByteArray();
        YSDKApi.recharge(zoneId, String.valueOf(amt), false, bitmap, "ysdkExt", ysdkcallback);
    }

    private static HashMap<String, String> getBaseParam() {
        // A new map on each call, so callers can add keys without touching other requests.
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", userId);
        params.put("openkey", userKey);
        params.put("pf", pf);
        params.put("pfkey", pfKey);
        params.put("sessionId", sessionId);
        params.put("sessionType", sessionType);
        return params;
    }

    /**
     * A call made while a request is running, or once the item is cleared, is dropped with a log
     * line. payItemData and need_balance are cleared after any parsed reply, whatever "ret" says.
     */
    public static synchronized void doCreateOrder() {
        // The synchronized lock covers only this check and the flag set; the request itself runs
        // on a separate thread.
        if (getCurrentAccount() == null) {
            return;
        }
        if (paymentProcessing || payItemData == null) {
            Log.d(TAG, "doCreateOrder fail when paymentProcessing");
        } else {
            // Set before the worker starts, so a second call arriving meanwhile is dropped.
            COK.paymentProcessing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String CmdUrl = COK.serverUrl + "/create.php";
                        HashMap<String, String> params = COK.getBaseParam();
                        // New-style payments send the transaction id as itemId; others send the
                        // item id.
                        if (COK.payItemData.isNewPayment()) {
                            params.put("itemId", COK.payItemData.getTranId());
                        } else {
                            params.put("itemId", COK.payItemData.getItemId());
                        }
                        params.put("amt", String.valueOf(COK.need_balance));
                        JSONObject retObject = COK.getUrlData(CmdUrl, params);
                        // Only a ret of "0" adds the returned bills; any other value shows a retry
                        // toast.
                        if ("0".equals(retObject.getString("ret"))) {
                            COK.addPurchases(retObject);
                        } else {
                            COK.showMsg("充值失败，请重新发起支付");
                        }
                        COK.payItemData = null;
                        COK.need_balance = 0;
                        // used_gen_amt is subtracted from the cached gen_balance, and balance is
                        // replaced. If either field is missing, the JSONException skips the rest,
                        // and the item is already cleared.
                        COK.gen_balance -= Integer.parseInt(retObject.getString("used_gen_amt"));
                        COK.balance = Integer.parseInt(retObject.getString("balance"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The flag is cleared even when a failed request returned an empty object.
                        // In that case getString("ret") throws, and payItemData stays set for
                        // another try.
                        COK.paymentProcessing = false;
                    }
                }
            }).start();
        }
    }

    /**
     * Asks the server for outstanding bills and reports them, leaving the balance fields
     * untouched.
     */
    public static void queryHistoryPurchase() {
        if (getCurrentAccount() == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String CmdUrl = COK.serverUrl + "/query.php";
                    HashMap<String, String> params = COK.getBaseParam();
                    JSONObject retObject = COK.getUrlData(CmdUrl, params);
                    if ("0".equals(retObject.getString("ret"))) {
                        COK.addPurchases(retObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads billno, openid and itemId from each entry of "data", keeping only bills not already
     * pending.
     */
    private static void addPurchases(JSONObject retObject) throws JSONException {
        JSONArray data = retObject.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            String billNo = data.getJSONObject(i).getString("billno");
            String openId = data.getJSONObject(i).getString("openid");
            String itemId = data.getJSONObject(i).getString("itemId");
            if (!m_toBeConsumed.containsKey(billNo)) {
                Purchase purchase = new Purchase(billNo, openId, itemId);
                m_toBeConsumed.put(billNo, purchase);
            }
        }
        // Report every purchase that has not been consumed yet
        for (String orderId : m_toBeConsumed.keySet()) {
            Purchase purchase = m_toBeConsumed.get(orderId);
            Native.nativeTencentPaymentSuccess(purchase.getOrderId(), purchase.getOpenid(), purchase.getItemId());
        }
    }

    public static void consumePurchase(String orderId) {
        // An id that is not pending is ignored.
        if (m_toBeConsumed.containsKey(orderId)) {
            m_toBeConsumed.remove(orderId);
        }
    }

    private static void refreshGold() {
        // Losing the account also stops the balance poll.
        if (getCurrentAccount() == null) {
            stopTimer();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String CmdUrl = COK.serverUrl + "/balance.php";
                    JSONObject retObject = COK.getUrlData(CmdUrl, COK.getBaseParam());
                    if ("0".equals(retObject.getString("ret"))) {
                        COK.balance = Integer.parseInt(retObject.getString("balance"));
                        COK.gen_balance = Integer.parseInt(retObject.getString("gen_balance"));
                        COK.save_amt = Integer.parseInt(retObject.getString("save_amt"));
                        int i = COK.timers;
                        COK.timers = i + 1;
                        if (i > 5) {
                            COK.stopTimer();
                        }
                        // Example: balance 60, need 60 and an item set; the refresh goes on to
                        // create the order without a second tap.
                        if (COK.balance >= COK.need_balance && COK.need_balance > 0 && COK.payItemData != null) {
                            COK.doCreateOrder();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The first refresh comes after 500 ms, then 10 s after each one ends, since the delay is
     * fixed.
     */
    public static void startTimer() {
        if (timer != null) {
            return;
        }
        timers = 0;
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                COK.refreshGold();
            }
        }, 500L, 10000L, TimeUnit.MILLISECONDS);
    }

    private static void stopTimer() {
        // With no timer, shutdown throws NullPointerException, which is swallowed, so the call
        // then does nothing.
        try {
            timer.shutdown();
            timer = null;
        } catch (NullPointerException e) {
        }
    }

    /**
     * Sends params as a GET query with 10 s connect and read timeouts and parses the body as JSON.
     * A non-200 status, an I/O error or a body that isn't JSON all give an empty JSONObject, on
     * which callers' getString("ret") throws JSONException.
     */
    private static JSONObject getUrlData(String urlHead, HashMap<String, String> params) throws JSONException {
        HttpURLConnection conn = null;
        try {
            StringBuffer sb = new StringBuffer();
            // HashMap order is unspecified, so parameters may appear in any order, for example
            // openid=abc&pf=qq.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey());
                sb.append("=");
                String value = entry.getValue();
                // Values are UTF-8 URL-encoded but keys are not; a null value is appended as the
                // text "null".
                sb.append(value == null ? null : URLEncoder.encode(value, "UTF-8"));
            }
            String Url = urlHead + "?" + sb.toString();
            conn = (HttpURLConnection) new URL(Url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sBuffer = new StringBuffer();
                while (true) {
                    String tempStr = reader.readLine();
                    if (tempStr == null) {
                        break;
                    }
                    // Lines are joined without separators before parsing.
                    sBuffer.append(tempStr);
                }
                reader.close();
                String data = sBuffer.toString();
                return new JSONObject(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return new JSONObject();
    }

    public void doSwitchAccount() {
        // YSDK state is reset before the native side is told to switch accounts.
        resetLoginAndYsdkStatus();
        Native.postNotification("SWITCH_PLATFORM_ACCOUNT");
    }

    public void resetLoginAndYsdkStatus() {
        YSDKApi.logout();
        mLoginProccess = 0;
        firstLogin = true;
        // Null ids make doLogin's next call take the full login branch.
        userId = null;
        userKey = null;
        waitForRealNameCert = false;
    }

    /**
     * true marks a login round open, so doLogin acts only when the relogin status reads "TRUE". It
     * also writes "TRIGGER" to that status; false only clears the flag.
     */
    public void setWaitForRealNameCert(boolean wait) {
        waitForRealNameCert = wait;
        if (wait) {
            mLoginProccess = 1;
            firstLogin = false;
            userId = null;
            userKey = null;
            Native.nativeSetConfig(TENCENT_RELOGIN_STATUS, "TRIGGER");
        }
    }
}
