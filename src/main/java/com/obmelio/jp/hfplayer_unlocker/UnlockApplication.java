/*
 * Runs a Google Play licensing check for the whole app process and passes each result to
 * registered listeners. onCreate builds the policy and checker once, an activity then calls
 * startLicenseCheck with its own context, and the library answers through the inner callback.
 * Retry answers are re-checked up to a fixed count before the policy's last response is reported.
 * Any other refusal also shows a dialog on the UI thread if an activity context was given.
 */
package com.obmelio.jp.hfplayer_unlocker;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.ArrayList;
import java.util.Iterator;

public class UnlockApplication extends Application {
    static final String TAG = "UnlockApplication";
    
    // ライセンスチェックのリトライカウント
    private final int mLvlCheckRetryCount = 3;
    // ライセンスチェックのリトライ間隔（チェック毎）
    private final int mLvlCheckRetrySleep = 3000;
    
    /**
     * Checker, callback and policy are created together in initLicenseChecker and reused for every
     * check and retry.
     */
    private LicenseChecker mLicenseChecker = null;
    private LicenseCheckerCallback mLicenseCheckerCallback = null;
    private ServerManagedPolicy mServerManagedPolicy = null;
    
    /**
     * Only used to build the refusal dialog; it stays null until startLicenseCheck(Context) is
     * called, and in that case no dialog is shown.
     */
    private Context mActivityContext = null;
    
    // UI スレッドのメッセージキュー
    private Handler mHandler = new Handler();
    
    /**
     * Handed to LicenseChecker, which uses it to verify the signature of each server response.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    
    // 独自のソルト値に置き換えること
    private static final byte[] SALT = new byte[] {
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };
    
    //Client for check license results.
    private ArrayList<IAppLicenceCheckCallback> mClients = new ArrayList<IAppLicenceCheckCallback>();
    
    /**
     * Constructor.
     */
    public UnlockApplication() {
        super();
    }
    
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        super.onCreate();
        
        // Runs before any activity exists, so the checker and policy are ready by the time
        // startLicenseCheck is called.
        initLicenseChecker();
        
        // フォント管理マネージャを生成
        new FontManager(this);
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    
    /**
     * ライセンスのチェックを始める
     * 
     * @param aActivityContext ライセンスチェックでエラーが発生した場合のダイアログ表示用
     */
    public void startLicenseCheck(Context aActivityContext) {
        
        // Kept in a field because the dialog is shown later from the callback, after this call has
        // returned.
        this.mActivityContext = aActivityContext;
        
        // ライセンスチェック
        startLicenseCheck();
    }
    
    /**
     * 最新のライセンス結果を取得する
     */
    public int getLastResponse()
    {
        // The policy's most recent server response code; after retries run out this is what
        // clients are sent.
        return mServerManagedPolicy.getLastResponse();
    }
    
    public void registerAppLicenceCheckCallback(IAppLicenceCheckCallback callback)
    {
        if(callback == null)
        {
            Log.d(TAG, "cannot register callback.(Argument(callback) is null)");
            return;
        }
        
        // Registering the same listener twice has no effect, so each listener is notified once per
        // result.
        if(!mClients.contains(callback))
        {
            mClients.add(callback);
        }
    }
    
    public void unregisterAppLicenceCheckCallback(IAppLicenceCheckCallback callback)
    {
        if(callback == null)
        {
            Log.d(TAG, "cannot unregister callback.(Argument(callback) is null)");
            return;
        }
        
        boolean hasRegisterd = mClients.contains(callback);
        
        if(hasRegisterd)
        {
            boolean result = mClients.remove(callback);
            
            if(!result)
            {
                Log.w(TAG, "cannot removed callback(" + callback.hashCode() + ").");
            }
        }
    }
    
    //Initialize License Checker.
    private void initLicenseChecker()
    {
        String deviceId = Settings.Secure.getString( getContentResolver(),Settings.Secure.ANDROID_ID );
        
        mLicenseCheckerCallback = new AppLicenseCheckerCallback();
        mServerManagedPolicy = new ServerManagedPolicy(
                                        getApplicationContext(), 
                                        new AESObfuscator(SALT, getPackageName(), deviceId));
        
        String base64PublicKey = BASE64_PUBLIC_KEY;
        
        mLicenseChecker = new LicenseChecker(
                                    getApplicationContext(),
                                    mServerManagedPolicy, 
                                    base64PublicKey);
    }
    
    /**
     * ライセンスチェックの実行を行う
     */
    private void startLicenseCheck() {
        ServerManagedPolicy policy = mServerManagedPolicy;
        
        // リトライ回数を設定
        if( policy != null ) {
            // Resetting the count gives each new check its full set of retries, whereas
            // retryLicenseCheck leaves the count as it is.
            policy.setRetryCount(0l);
            policy.setMaxRetries(mLvlCheckRetryCount);
        }
        else {
            Log.e(TAG, "Policy has not created.");
        }
        
        //check license.
        if(mLicenseChecker != null) {
            mLicenseChecker.checkAccess(mLicenseCheckerCallback);
        }
        else {
            Log.e(TAG, "LicenseChecker has not created");
        }
    }
    
    private void retryLicenseCheck() {
        if(mLicenseChecker != null) {
            // Same call as the first check but without resetting the policy's retry count, so the
            // retry limit still applies.
            mLicenseChecker.checkAccess(mLicenseCheckerCallback);
        }
        else {
            Log.e(TAG, "LicenseChecker has not created");
        }
    }
    
    private void notifyLicenseResult(int aReason)
    {
        // Listeners are called in the order they registered, on whatever thread the licensing
        // callback runs on.
        Iterator<IAppLicenceCheckCallback> itr = mClients.iterator();
        
        while(itr.hasNext())
        {
            IAppLicenceCheckCallback client = itr.next();
            client.onReciveLicenseResult(aReason);
        }
    }
    
    private void notifyVerificationError(int aReason)
    {
        Iterator<IAppLicenceCheckCallback> itr = mClients.iterator();
        
        while(itr.hasNext())
        {
            IAppLicenceCheckCallback client = itr.next();
            client.onReciveVerificationError(aReason);
        }
    }
    
    //
    // ライセンスチェックNG処理
    //
    private void execLvlCheckNG()
    {   
        // A dialog needs an activity context; the application context cannot show one.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityContext);
        builder.setTitle(getString(R.string.ONKStringLvlNotLicenseDialogTitle));
        builder.setMessage(getString(R.string.ONKStringLvlNotLicenseDialogMessage));
        
        builder.setPositiveButton(R.string.ONKStringLvlNotLicenseDialogButtonOK,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface aDialog, int aWhich) {
                    
                }
            }
        );
        
        AlertDialog dialogalert = builder.create();
        dialogalert.show();
    }
    
    private class AppLicenseCheckerCallback implements LicenseCheckerCallback {
        //ライセンスチェックのOK
        public void allow(int aReason) {
            
            Log.i(TAG, "License check ok: (code=" + aReason +")");
            
            // Listeners always receive Policy.LICENSED here, not the library's reason code.
            notifyLicenseResult(Policy.LICENSED);
        }

        //ライセンスチェックのNG
        public void dontAllow(int aReason) {
            
            //MARKETへの接続エラーの場合にはリトライ
            if(aReason == Policy.RETRY)
            {
                // ServerManagedPolicy counts retry answers itself, and the library updates the
                // policy before calling back, so this count already includes the current answer.
                long retry = mServerManagedPolicy.getMaxRetries();
                long retryCnt = mServerManagedPolicy.getRetryCount();
                Log.i(TAG, "License check retry: (retry count=" + retryCnt +")"); 
                
                // With max 3: the first answer makes the count 1, so it retries; the second makes
                // it 2, so it retries; the third makes it 3, so it stops, giving three checks in
                // total.
                if(retryCnt < retry)
                {
                    try {
                        // Blocks the callback thread for three seconds between attempts so the
                        // retries are spaced out.
                        Thread.sleep(mLvlCheckRetrySleep);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    
                    retryLicenseCheck();
                }
                else
                {
                    // Once retries run out, the last response (the retry code) is passed on so
                    // listeners can tell this case from an outright refusal.
                    notifyLicenseResult(getLastResponse());
                }
            }
            //MARKETへの接続エラー以外
            else
            {
                Log.i(TAG, "License check ng: (code=" + aReason +")");
                
                if (mActivityContext != null) {
                    // The licensing callback does not run on the UI thread, so the dialog is
                    // posted to the handler created with this object.
                    mHandler.post(
                        new Runnable() {
                            public void run() {  
                                execLvlCheckNG();
                            }
                        }
                    );
                }
                
                // Listeners are told right away, without waiting for the dialog to be dismissed.
                notifyLicenseResult(aReason);
            }
        }

        public void applicationError(int errorCode) {
            //エラーコードを登録済みクライアントに通知する
            Log.w(TAG, "License check error: (code=" + errorCode +")");
            
            // Setup or request errors go through the separate error method, so listeners can tell
            // them apart from licence results.
            notifyVerificationError(errorCode);
        }
    }
    
    /**
     * Implemented by components that want licence results; they must register and unregister
     * through the application object.
     */
    public interface IAppLicenceCheckCallback
    {
        void onReciveLicenseResult(int aReason);
        
        void onReciveVerificationError(int aReason);
    }
}
