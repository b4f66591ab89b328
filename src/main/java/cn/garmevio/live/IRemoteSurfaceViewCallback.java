/*
 * Adds, on top of surface lifecycle callbacks, a tap notice carrying the view's preview mode and
 * frame format.
 */
package cn.garmevio.live;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public interface IRemoteSurfaceViewCallback extends SurfaceHolder.Callback {
	void onClickChangeMode(SurfaceView view, int mode, RemoteBaseSurfaceView.FrameDataType frameDataType);
}
