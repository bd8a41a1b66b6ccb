/*
 * Process-wide application object that starts shared services and holds app-wide state. onCreate
 * publishes the instance for getAppContext, initialises xUtils and SpFile, and installs ErrorLog
 * for uncaught exceptions on the main thread. It then starts NetService and registers the WeChat
 * API used by the sharing code. The class also keeps the latest created activity and two Uri
 * slots.
 */
package com.dravevel.android.partbuilding.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dravevel.android.partbuilding.common.Constant;
import com.dravevel.android.partbuilding.common.ErrorLog;
import com.dravevel.android.partbuilding.common.SpFile;
import com.dravevel.android.partbuilding.service.NetService;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

/**
 * 每一个应用都有一个Application实例，通过Application的getAppContext方法，可以取到该实例
 */
public class IApplication extends Application {
    private static IApplication mInstance;
    public IWXAPI api;
    public static boolean isDebug = false;
    public static Activity activity;
    public static String APP_ID = "YOUR_WX_APP_ID";
    public static String APP_SECRET = "";
    /**
     * Both Uris stay null until their setters are called, so readers must handle null.
     */
    private Uri videoUri = null;
    private Uri imageUri = null;

    public static IApplication getAppContext() {
        // Returns null until onCreate has run.
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Forced to true at startup regardless of the declared initial value.
        isDebug = true;
        mInstance = this;
        x.Ext.init(this);
        Thread.currentThread().setUncaughtExceptionHandler(new ErrorLog());
        SpFile.initSpFile(this, Constant.SpFileName);
        Intent intent = new Intent(this, NetService.class);
        startService(intent);

        // Set once here; ListAdapter reaches it through getAppContext().api.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public static Activity getActivity() {
        return activity;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }
}
