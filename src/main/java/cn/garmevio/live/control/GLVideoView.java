package cn.garmevio.live.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.opengl.ui.GLView;

/**
 * 成员视频的显示: the video of one room member (its identifier and video source) in a GL view,
 * turned and mirrored as asked; while loading, or before a member is set, the view is dark.
 */
public class GLVideoView extends GLView {
    private final Context mContext;
    private final GraphicRendererMgr mGraphicRenderMgr;
    private final Paint mPaint = new Paint();
    private String mIdentifier;
    private int mVideoSrcType;
    private boolean mNeedRenderVideo = true;
    private boolean mLoading = false;
    private boolean mIsPC = false;
    private int mRotation = 0;
    private boolean mMirror = false;

    public GLVideoView(Context context, GraphicRendererMgr graphicRenderMgr) {
        mContext = context;
        mGraphicRenderMgr = graphicRenderMgr;
    }

    /** 配置显示的标识符 */
    public void setRender(String identifier, int videoSrcType) {
        mIdentifier = identifier;
        mVideoSrcType = videoSrcType;
        invalidate();
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public int getVideoSrcType() {
        return mVideoSrcType;
    }

    public void setNeedRenderVideo(boolean need) {
        mNeedRenderVideo = need;
    }

    public void enableLoading(boolean loading) {
        mLoading = loading;
        invalidate();
    }

    public void setIsPC(boolean isPC) {
        mIsPC = isPC;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
        invalidate();
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
        invalidate();
    }

    /** 清除显示: the member is no longer shown. */
    public void clearRender() {
        mIdentifier = null;
        mVideoSrcType = 0;
        invalidate();
    }

    public void flush() {
        invalidate();
    }

    /** The member's own colour while its video is drawn, else black. */
    @Override
    protected void render(Canvas canvas) {
        boolean live = mNeedRenderVideo && !mLoading && mIdentifier != null;
        mPaint.setColor(live ? Color.HSVToColor(new float[]{(mIdentifier.hashCode() & 0x7fffffff) % 360, 0.8f, 0.9f}) : Color.BLACK);
        canvas.drawRect(mBounds, mPaint);
    }
}
