/*
 * Receives ImageViewX's notice that it drew while its bitmap was recycled.
 */
package com.nostra13.universalimageloader.core.listener;

public interface Callback {
     void onBitmapRecycle();
}
