/*
 * Forwards every candidate point that the ZXing decoder reports during a scan to the viewfinder
 * view, which stores it for drawing; the callback itself keeps no other state.
 */
package cn.garmevio.qrcode.customview;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class MyViewfinderResultPointCallback implements ResultPointCallback {

    private final MyViewfinderView viewfinderView;

    public MyViewfinderResultPointCallback(MyViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
