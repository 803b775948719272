/*
 * Reports whether any of a set of runtime permissions is denied. The check used depends on the
 * app's target SDK, read once from the package manager and cached.
 */
package com.zenrotix.n3d;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

/**
 * Android 6.0以上权限检测类
 */
public class PermissionsChecker {
        private final Context mContext;
        private int targetSdkVersion;

        public PermissionsChecker(Context context) {
            // Holding the application context keeps no Activity alive through this object.
            mContext = context.getApplicationContext();
    }

    // 判断权限集合
    public boolean lacksPermissions(String... permissions) {
        // Returns true at the first denied permission. An empty argument list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        boolean lackPermission = false;
        // Below Android 6.0 this always reports no lack, since permissions there are granted at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 表示6.0及以上
            if (getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                lackPermission = ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
            } else {
                // targetSdkVersion < 23 时使用PermissionChecker检查
                lackPermission = PermissionChecker.checkSelfPermission(mContext, permission)== PackageManager.PERMISSION_DENIED;
            }
        }
        return lackPermission;
    }

    private int getTargetSdkVersion() {
        // 0 means not yet loaded. A failed lookup leaves it 0, so the next call queries again.
        if (targetSdkVersion > 0) {
            return targetSdkVersion;
        }
        try {
            final PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(),0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }
}
