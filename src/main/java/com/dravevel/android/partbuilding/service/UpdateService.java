/*
 * Downloads an installer package from the URL in the updatepath extra and hands the finished file
 * to the system installer. The file is named from the app_name extra and saved in the app's
 * external files directory, so the same name overwrites an older download. xUtils runs the request
 * and its callbacks, and onFinished stops the service after success, error or cancel alike.
 */
package com.dravevel.android.partbuilding.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/** 下载新版本安装包并交给系统安装 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File file = new File(getExternalFilesDir(null), intent.getStringExtra("app_name") + ".apk");
        RequestParams params = new RequestParams(intent.getStringExtra("updatepath"));
        // The save path makes xUtils stream the body into this file and pass that File to
        // onSuccess.
        params.setSaveFilePath(file.getPath());
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                // Needed because the installer is started from a Service, which has no task of its
                // own.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download only toasts; the service still stops in onFinished.
                Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                stopSelf();
            }
        });
        // Not restarted if the system kills it mid-download, so an interrupted update must be
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
