/*
 * Static helpers about the app's own package: its PackageInfo, its label, and ending its process.
 */
package com.evsara.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

public class AppUtils {

    /**
     * Null when the package cannot be found.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package details only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The application label.
     */
    public static String getAppName(Context context) {
        // loadLabel yields a CharSequence, hence toString.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Ends the app's own process.
     */
    public static void killTheApp() {
        // Kills the process by its own pid.
        Process.killProcess(Process.myPid());
    }
}
