/*
 * Draws remote I420 video frames through a three-texture shader, optionally cropped to a centred
 * square and masked to a circle. A frame arrives through updatePreviewFrame, which records the
 * source size, works out the drawn width and height and allocates one ByteBuffer per Y, U and V
 * plane. onDraw then, under the same monitor, runs updateBuffer to crop or pass through the latest
 * array and copy its planes. It uploads each plane as a new luminance texture, draws a triangle
 * strip and deletes the textures again. The shape flag, aspect ratio and edge colour go to the
 * shader as uniforms on every draw, and getGLSLValues must run on the program before the first
 * draw.
 */
package cn.garmevio.live;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import cn.garmevio.facechat.R;
import cn.garmevio.glfilter.AbstractFilter;
import cn.garmevio.glfilter.GlUtil;
import cn.garmevio.video.PocoVideo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * 远程的图像
 */
public class RemoteYuvFilterV2 extends AbstractFilter
{
    private static final String TAG = RemoteYuvFilterV2.class.getSimpleName();
    /**
     * True while setShape has selected the circle; it makes updatePreviewFrame derive a square
     * width and makes updateBuffer crop each frame with cutI420.
     */
    private boolean mCut2Square = false;

    public RemoteYuvFilterV2(Context context)
    {
        super(context);
    }

    @Override
    public int getTextureTarget()
    {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected int createProgram(Context context)
    {
        // Both shaders are read from raw resources; every uniform name looked up in getGLSLValues
        // has to exist in them.
        return GlUtil.createProgram(context, R.raw.vertex_remote_yuv_i420, R.raw.fragment_remote_yuv_i420);
    }

    protected int muMVPMatrixLoc;
    protected int muTexMatrixLoc;
    private int mYHandle, mUHandle, mVHandle;
    private ByteBuffer mYByteBuffer;
    private ByteBuffer mUByteBuffer;
    private ByteBuffer mVByteBuffer;
    private int mDataWidth, mDataHeight;
    private int mIsCircleHandle;
    private int mRatioHandle;
    private int mEdgeBgColorHandle;
    /**
     * Caches uniform locations after the superclass has set up its own; under the GL API a name
     * the linked program lacks yields -1, and glUniform calls on -1 are ignored.
     */
    protected void getGLSLValues()
    {
        super.getGLSLValues();
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
        mYHandle = GLES20.glGetUniformLocation(mProgramHandle, "uTexture_y");
        mUHandle = GLES20.glGetUniformLocation(mProgramHandle, "uTexture_u");
        mVHandle = GLES20.glGetUniformLocation(mProgramHandle, "uTexture_v");
        mIsCircleHandle = GLES20.glGetUniformLocation(mProgramHandle, "isCircle");
        mRatioHandle = GLES20.glGetUniformLocation(mProgramHandle, "whRatio");
        mEdgeBgColorHandle = GLES20.glGetUniformLocation(mProgramHandle, "edgeBgColor");
    }

    @Override
    public void setDrawType(boolean isRecord)
    {

    }

    @Override
    public void resetFilterData()
    {

    }

    /**
     * Cleared by setShape and by frames without a positive size; onDraw does nothing while it is
     * false.
     */
    private boolean mCanDraw = true;
    private float mIsCircle = 0; // 圆形
    /**
     * Width over height, sent to the shader as whRatio; it starts at 4:3 and is recomputed from
     * the drawn size, so 480 by 480 gives 1.0.
     */
    private float mWHRatio = 1.3333334f;
    private float[] mEdgeBgColor = new float[]{0, 0, 0, 0};
    /**
     * 设置显示效果
     * 此处会重置mDataOriginWidth,mDataOriginHeight
     * @param circle 0 - 正常，1 - 圆形
     */
    public void setShape(int circle)
    {
        //暂停绘制，等待新的帧数据
        mCanDraw = false;

        if(circle == 1)//圆形
        {
            mIsCircle = 1;
            mCut2Square = true;
        }
        else//正常
        {
            mIsCircle = 0;
            mCut2Square = false;
        }

        // Zeroing the recorded source size lets the next frame with a positive size pass the
        // change test and recompute width, ratio and buffers for the new shape.
        mDataOriginWidth = 0;
        mDataOriginHeight = 0;
    }
    /**
     * 设置边缘背景颜色
     */
    public void setShapeEdgeColor(float r, float g, float b, float a)
    {
        // Each channel is clamped to 0..1 by checkBound, so 1.5 is stored as 1 and -0.2 as 0.
        if(mEdgeBgColor == null) mEdgeBgColor = new float[4];
        mEdgeBgColor[0] = checkBound(r);
        mEdgeBgColor[1] = checkBound(g);
        mEdgeBgColor[2] = checkBound(b);
        mEdgeBgColor[3] = checkBound(a);
    }
    private float checkBound(float c)
    {
        if(c < 0) c = 0;
        else if(c > 1) c = 1;
        return c;
    }

    private int mDataOriginWidth, mDataOriginHeight;
    /**
     * Latest array handed in and not yet consumed by updateBuffer; previewDataCache2 holds the
     * array actually uploaded, either that same array or its square crop, and is kept so later
     * draws reuse the last frame.
     */
    private byte[] previewDataCache;
    private byte[] previewDataCache2;
    private int previewDataLen;
    public void updatePreviewFrame(byte[] data, int w, int h, int f)
    {
        previewDataCache = data;

        if(previewDataCache != null) // 当切换不同的接口，数据长度有可能不一样
        {
            // A new array length resets the recorded size and drops the uploaded copy, so the
            // buffers are rebuilt for the next sized frame.
            if(previewDataLen != previewDataCache.length)
            {
                previewDataLen = previewDataCache.length;
                mDataOriginWidth = 0;
                mDataOriginHeight = 0;
                previewDataCache2 = null;
            }
        }

        if(w > 0 && h > 0 )
        {
            // An update needs both width and height to differ from the recorded size, or the shape
            // flag to differ from the one last applied.
            boolean isUpdate = w != mDataOriginWidth && h != mDataOriginHeight;
            if(mIsCircle != mLastCircle)
            {
                mLastCircle = mIsCircle;
                isUpdate = true;
            }

            if(isUpdate)
            {
                // Same lock as the draw thread's uploads, so sizes and planes are replaced
                // together and never used while being replaced.
                synchronized(this)
                {
                    mDataOriginWidth = w;
                    mDataOriginHeight = h;

                    // In square mode the width is h when h/4 is even, otherwise h - 4, which gives
                    // an even quarter for any h that is a multiple of 4: h = 480 keeps 480, h =
                    // 484 (h/4 = 121) gives 480. Otherwise the full width is kept.
                    if((h / 4) % 2 == 0) {
                        mDataWidth = mCut2Square ? h : w;
                    } else {
                        mDataWidth = mCut2Square ? h - 4 : w;
                    }
                    mDataHeight = h;
                    mWHRatio = (mDataWidth * 1.0f) / mDataHeight;

                    // Planes are sized from the full source size, so 640 by 480 gives 307200 bytes
                    // of Y and 76800 each of U and V; a square crop fits inside these.
                    int yLen = w * h;
                    int uLen = yLen / 4;
                    int vLen = yLen / 4;
                    mYByteBuffer = ByteBuffer.allocate(yLen);
                    mUByteBuffer = ByteBuffer.allocate(uLen);
                    mVByteBuffer = ByteBuffer.allocate(vLen);
                }
            }

            // Drawing resumes on any frame with a positive size, even when nothing was
            // reallocated.
            mCanDraw = true;
        }
        else
        {
            mCanDraw = false;
            // A -1 in either size also forgets the recorded size and the uploaded copy, so the
            // next valid frame reallocates; other non-positive sizes only pause drawing.
            if(w == -1 || h == -1)
            {
                mDataOriginWidth = 0;
                mDataOriginHeight = 0;
                previewDataCache2 = null;
            }
        }
    }

    /**
     * Starts at -1, a value mIsCircle never takes, so the first frame with a positive size always
     * counts as an update.
     */
    private float mLastCircle = -1;

    /**
     * Runs from onDraw under its lock. A pending array is consumed once, cropped or passed through
     * into previewDataCache2 and then cleared, so a draw without a new frame uploads the previous
     * planes again.
     */
    public void updateBuffer()
    {
        if(previewDataCache != null && previewDataCache.length > 0)
        {
            if(mCut2Square)
            {
                // Cropping needs the source size; after setShape or a length change it is zero
                // until the next sized frame, and the pending array then waits for a later draw.
                if(mDataOriginHeight == 0 || mDataOriginWidth == 0) return;

                // The crop target holds an I420 frame of the drawn size, width times height times
                // 3/2 bytes; 480 by 480 gives 345600.
                previewDataCache2 = new byte[(mDataWidth * mDataHeight * 3 / 2)];
                PocoVideo.cutI420(previewDataCache, previewDataCache2, mDataOriginWidth, mDataOriginHeight, mDataWidth, mDataHeight);
            }
            else
            {
                previewDataCache2 = previewDataCache;
            }

            previewDataCache = null;
        }

        if(previewDataCache2 != null && previewDataCache2.length > 0)
        {
            // Splits by I420 proportions, 4/6 luma and 1/6 for each chroma plane: a 640 by 480
            // frame of 460800 bytes gives 307200, 76800 and 76800.
            int yLen = previewDataCache2.length / 6 * 4;
            int uLen = previewDataCache2.length / 6;
            int vLen = previewDataCache2.length / 6;
            // Java monitors are re-entrant, so this nested lock does not block against the one
            // taken in onDraw, and the copy still stays apart from reallocation in
            // updatePreviewFrame.
            synchronized(this)
            {
                mYByteBuffer.clear();
                mUByteBuffer.clear();
                mVByteBuffer.clear();
                mYByteBuffer.put(previewDataCache2, 0, yLen);
                mUByteBuffer.put(previewDataCache2, yLen, uLen);
                mVByteBuffer.put(previewDataCache2, yLen + uLen, vLen);
            }
        }
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride)
    {
        if(!mCanDraw) return;
        if(mYByteBuffer != null)
        {
            // Copy and upload share the monitor with updatePreviewFrame, so the buffers and the
            // sizes used for the textures are always replaced together.
            synchronized(this)
            {
                updateBuffer();
                GlUtil.checkGlError("draw start");
                useProgram();
                loadTexture();
            }
            // This override binds the three plane textures and ignores textureId.
            bindTexture(textureId);
            bindGLSLValues(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride);
            drawArrays(firstVertex, vertexCount);
            unbindGLSLValues();
            // unbindTexture deletes the textures made by loadTexture, so each draw creates and
            // frees its own set of three.
            unbindTexture();
            disuseProgram();
        }
    }

    public void loadTexture()
    {
        // Rewinding the positions left behind by put makes each upload read its plane from the
        // first byte.
        mYByteBuffer.position(0);
        mUByteBuffer.position(0);
        mVByteBuffer.position(0);

        mYTextureId = createTexture(mDataWidth, mDataHeight, GLES20.GL_LUMINANCE, mYByteBuffer);
        // Chroma planes are half size in both directions, e.g. 320 by 240 for a 640 by 480 frame.
        mUTextureId = createTexture(mDataWidth / 2, mDataHeight / 2, GLES20.GL_LUMINANCE, mUByteBuffer);
        mVTextureId = createTexture(mDataWidth / 2, mDataHeight / 2, GLES20.GL_LUMINANCE, mVByteBuffer);

    }

    private int mYTextureId, mUTextureId, mVTextureId;

    private int createTexture(int width, int height, int format, Buffer buffer)
    {
        return GlUtil.createIndexTexture(width, height, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, format, buffer);
    }



    @Override
    public void loadNextTexture(boolean isMixingthumb)
    {

    }

    @Override
    protected void bindTexture(int textureId)
    {
        {
            // Y, U and V go to units 0, 1 and 2, and each sampler uniform is set to the matching
            // unit number.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mYTextureId);
            GLES20.glUniform1i(mYHandle, 0);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mUTextureId);
            GLES20.glUniform1i(mUHandle, 1);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mVTextureId);
            GLES20.glUniform1i(mVHandle, 2);
        }
    }

    @Override
    protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride)
    {
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);

        // These are sent on every draw, so setShape and setShapeEdgeColor take effect on the next
        // one.
        GLES20.glUniform1f(mIsCircleHandle, mIsCircle);
        GLES20.glUniform1f(mRatioHandle, mWHRatio);
        GLES20.glUniform4fv(mEdgeBgColorHandle, 1, mEdgeBgColor, 0);

        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
    }

    protected void drawArrays(int firstVertex, int vertexCount)
    {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
    }

    protected void unbindTexture()
    {
        GLES20.glDeleteTextures(3, new int[]{mYTextureId, mUTextureId, mVTextureId}, 0);
    }

    protected void unbindGLSLValues()
    {
        super.unbindGLSLValues();
    }

    public void releaseProgram()
    {
        super.releaseProgram();
        // The program is deleted and its handle set to -1, and both cached frame arrays are
        // dropped.
        GLES20.glDeleteProgram(mProgramHandle);
        mProgramHandle = -1;

        previewDataCache = null;
        previewDataCache2 = null;
    }
}
