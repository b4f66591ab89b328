package cn.garmevio.message.customView;

import android.net.Uri;

/**
 * The receiver gets the screenshot's uri plus an extra string.
 */
public interface OnScreenshotTakenListener {
    /**
     * Called when a screenshot has been taken.
     * @param imageUri The uri of the screenshot that was just taken.
     */
    public void onScreenshotTaken(Uri imageUri, String data);
}
