/*
 * Holds small app-wide helpers: toasts through the application context, null-or-empty checks, and
 * a package lookup by visible app label.
 */
package com.dravevel.android.partbuilding.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.dravevel.android.partbuilding.base.IApplication;

import java.io.File;

/**
 * 公共方法
 */
public class Common {

    public static void showToast(String text) {
        Toast.makeText(IApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Overload choice follows the static type: a String argument lands here, so an empty string
     * counts as null, while the same value typed as Object only needs to be non-null.
     */
    public static boolean isNotNull(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNotNull(Object o) {
        return o != null;
    }

    /** 文件存在 */
    public static boolean isNotNull(File file) {
        return file != null && file.exists();
    }

    /** 按应用名称查找已安装应用的包名，没有时返回 null */
    public static String getPackagerName(String appName) {
        // Loads the label of every installed package until the first exact match, so the cost
        // grows with the number of installed apps, and a null appName throws.
        PackageManager pm = IApplication.getAppContext().getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo != null && appName.equals(info.applicationInfo.loadLabel(pm).toString())) {
                return info.packageName;
            }
        }
        return null;
    }
}
