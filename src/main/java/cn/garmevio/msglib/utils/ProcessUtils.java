/*
 * Answers what is running on the device by asking the ActivityManager for its current process or
 * service list on each call and scanning it for a name. The two process checks share getProcesses;
 * the service check reads the running-service list itself. Each check answers false when the
 * system service or its list is unavailable, so false can also mean the answer could not be found.
 */
package cn.garmevio.msglib.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    /**
     * True when a process of that name (the package name for the app's main process) is alive.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        List<ActivityManager.RunningAppProcessInfo> processes = getProcesses(context);
        // A null processName gives false without scanning.
        if (processes != null && processName != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (processName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the app's main process is the one the user sees.
     */
    public static boolean isAppForeground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = getProcesses(context);
        if (processes != null) {
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process named exactly after the package counts, and the first such
                // entry decides.
                if (packageName.equals(info.processName)) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * className is the service's full class name, as Class.getCanonicalName() gives it.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || className == null) {
            return false;
        }
        // Integer.MAX_VALUE puts no cap on how many services are listed.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<ActivityManager.RunningAppProcessInfo> getProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can itself return null, which both callers treat as no match.
        return am == null ? null : am.getRunningAppProcesses();
    }
}
