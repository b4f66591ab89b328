/*
 * Debounces clicks with one static timestamp shared across the app: isDoubleClick returns true
 * within diff milliseconds of the last accepted click, and only a false result moves the timestamp
 * forward.
 */
package cn.garmevio.contacts.utils;

public class OnClickUtils {
    private static long lastClickTime = 0;
    private static long DIFF = 1000; //选择时间的阀值

    /**
     * 判断是否快速重复点击
     *
     * @param diff 选择时间的阀值
     */
    public static boolean isDoubleClick(long diff) {
        long currentTime = System.currentTimeMillis();
        boolean flag;
        long timeD = currentTime - lastClickTime;
        // lastClickTime starts at 0, so the first call always returns false.
        if (lastClickTime > 0 && (timeD) < diff) {
            flag = true;
        } else {
            lastClickTime = currentTime;
            flag = false;
        }
        return flag;
    }
}
