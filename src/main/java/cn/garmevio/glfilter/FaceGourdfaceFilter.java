/*
 * Renders through a GL program built from the default vertex shader and the gourdface fragment
 * shader, and feeds it a fixed strength, the record size and 25 landmark positions. getGLSLValues
 * stores four uniform locations, which bindGLSLValues uses each time it binds values.
 * bindGLSLValues reads the face held by the StickersManager singleton, packs its points as x,y
 * pairs with y flipped, and lets setPosition pick pairs into pts. With no face, pts is zeroed, so
 * the uniform array is always full.
 */
package cn.garmevio.glfilter;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.face.PocoFace;
import cn.garmevio.facechat.R;
import cn.garmevio.sticker.StickersManager;

import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 *葫芦脸
 */
public class FaceGourdfaceFilter extends DefaultFilter
{
    /**
     * These locations are set in getGLSLValues and used in bindGLSLValues, so they depend on
     * getGLSLValues having run for mProgramHandle. A name the shader lacks yields -1, and uniform
     * writes to -1 are ignored.
     */
    private int mPositionLocation;
    private int mStrengthLocation;
    private int mWidthLocation;
    private int mHeightLocation;

    /**
     * Holds 25 x,y pairs sent as the position array. Every frame either fills all 50 slots through
     * setPosition or zeroes them, so no earlier face leaks into the uniform.
     */
    private float [] pts = new float[50];

    public FaceGourdfaceFilter(Context context){
        super(context);
    }

    @Override
    protected int createProgram(Context context)
    {
        return GlUtil.createProgram(context, R.raw.vertex_default, R.raw.fragment_gourdface);
    }

    @Override
    protected void getGLSLValues()
    {
        super.getGLSLValues();
        mPositionLocation = GLES20.glGetUniformLocation(mProgramHandle, "position");
        mStrengthLocation = GLES20.glGetUniformLocation(mProgramHandle, "strength");
        mWidthLocation = GLES20.glGetUniformLocation(mProgramHandle, "mwidth");
        mHeightLocation = GLES20.glGetUniformLocation(mProgramHandle, "mheight");
    }

    @Override
    protected void bindTexture(int texture){
        // The active unit and the value 12 given to the sampler must match for the shader to read
        // this texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE12);
        GLES20.glBindTexture(getTextureTarget(), texture);
        GLES20.glUniform1i(muTextureLoc, 12);
    }

    @Override
    protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride)
    {
        super.bindGLSLValues(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride);

        GLES20.glUniform1f(mStrengthLocation, 0.7f);

        GLES20.glUniform1f(mWidthLocation, mRecordWidth);
        GLES20.glUniform1f(mHeightLocation, mRecordHeight);

        PocoFace pocoFace = StickersManager.getInstance().mOriPocoFace;
        if (pocoFace != null && pocoFace.points_count > 0) {
            // Landmark j lands at facedata[2j] and facedata[2j+1] with y mirrored as 1 - y, for
            // example 0.1 becomes 0.9. The highest index setPosition reads is 205, so points_count
            // must be at least 103.
            float[] facedata = new float[pocoFace.points_count * 2];
            for (int j = 0; j < pocoFace.points_count; j++) {
                facedata[j * 2] = pocoFace.points_array[j].x;
                facedata[j * 2 + 1] = 1.0f-pocoFace.points_array[j].y;
            }
            setPosition(facedata);
        }
        else{
            Arrays.fill(pts,0);
        }
        // 50 floats / 2 = 25 vec2 elements go to the position array.
        GLES20.glUniform2fv(mPositionLocation, pts.length/2, FloatBuffer.wrap(pts));
    }

    /**
     * Index 2k is the x and 2k+1 the y of landmark k, so points[196] and points[197] are landmark
     * 98. All 50 slots of pts are written in pairs, x before y.
     */
    public void setPosition(float [] points) {

        // SD
        this.pts[0] = points[52];
        this.pts[1] = points[53];
        this.pts[2] = points[12];
        this.pts[3] = points[13];
        this.pts[4] = points[196];
        this.pts[5] = points[197];
        this.pts[6] = points[204];
        this.pts[7] = points[205];
        this.pts[8] = points[148];
        this.pts[9] = points[149];
        this.pts[10] = points[154];
        this.pts[11] = points[155];
        this.pts[12] = points[164];
        this.pts[13] = points[165];
        this.pts[14] = points[166];
        this.pts[15] = points[167];
        this.pts[16] = points[98];
        this.pts[17] = points[99];
        this.pts[18] = points[168];
        this.pts[19] = points[169];

        //基准点

        this.pts[20] = points[180];
        this.pts[21] = points[181];
        this.pts[22] = points[92];
        this.pts[23] = points[93];
        this.pts[24] = points[62];
        this.pts[25] = points[63];
        this.pts[26] = points[6];
        this.pts[27] = points[7];
        this.pts[28] = points[58];
        this.pts[29] = points[59];
        this.pts[30] = points[14];
        this.pts[31] = points[15];
        this.pts[32] = points[50];
        this.pts[33] = points[51];
        this.pts[34] = points[20];
        this.pts[35] = points[21];
        this.pts[36] = points[44];
        this.pts[37] = points[45];
        this.pts[38] = points[24];
        this.pts[39] = points[25];
        this.pts[40] = points[40];
        this.pts[41] = points[41];
        this.pts[42] = points[28];
        this.pts[43] = points[29];
        this.pts[44] = points[36];
        this.pts[45] = points[37];
        this.pts[46] = points[30];
        this.pts[47] = points[31];
        this.pts[48] = points[34];
        this.pts[49] = points[35];
    }
}
