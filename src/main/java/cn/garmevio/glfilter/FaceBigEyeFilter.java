/*
 * Renders the input texture through a fragment shader that is given face landmark data. Each frame
 * it reads the latest face from the sticker manager, flips its y coordinates, picks 25 of its
 * landmarks into a fixed array, and uploads them with a fixed strength and the recording size.
 * Uniform locations are looked up once in getGLSLValues and must be set before bindGLSLValues
 * runs. When no face is present, all 25 points are sent as zero.
 */
package cn.garmevio.glfilter;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.face.PocoFace;
import cn.garmevio.facechat.R;
import cn.garmevio.sticker.StickersManager;

import java.nio.FloatBuffer;
import java.util.Arrays;

public class FaceBigEyeFilter extends DefaultFilter {

    private int mPositionLocation;
    private int mStrengthLocation;
    private int mWidthLocation;
    private int mHeightLocation;

    /**
     * Holds 25 x,y pairs in the order setPosition writes them. The array is reused every frame and
     * fully overwritten whenever a face is found.
     */
    private float[] pts = new float[25 * 2];//一共25个点

    public FaceBigEyeFilter(Context context) {
        super(context);
    }

    @Override
    protected int createProgram(Context context) {
        return GlUtil.createProgram(context, R.raw.vertex_default, R.raw.fragment_bigeye);
    }

    @Override
    protected void getGLSLValues() {
        super.getGLSLValues();
        mPositionLocation = GLES20.glGetUniformLocation(mProgramHandle, "position");
        mStrengthLocation = GLES20.glGetUniformLocation(mProgramHandle, "strength");
        mWidthLocation = GLES20.glGetUniformLocation(mProgramHandle, "mwidth");
        mHeightLocation = GLES20.glGetUniformLocation(mProgramHandle, "mheight");
    }

    @Override
    protected void bindTexture(int textureId) {
        // The texture goes on unit 12, and the sampler uniform is set to the same number. Changing
        // one without the other makes the shader sample the wrong unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE12);
        GLES20.glBindTexture(getTextureTarget(), textureId);
        GLES20.glUniform1i(muTextureLoc, 12);
    }

    @Override
    protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer,
                                  int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride) {
        super.bindGLSLValues(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix,
                texBuffer, texStride);
        // Strength is fixed at 0.7 on every frame.
        GLES20.glUniform1f(mStrengthLocation, 0.7f);
        GLES20.glUniform1f(mWidthLocation, mRecordWidth);
        GLES20.glUniform1f(mHeightLocation, mRecordHeight);
        PocoFace pocoFace = StickersManager.getInstance().mOriPocoFace;
        if (pocoFace != null && pocoFace.points_count > 0) {
            // A flat x,y buffer. Each y is flipped, so a landmark at y 0.25 is sent as 0.75.
            float[] facedata = new float[pocoFace.points_count * 2];
            for (int i = 0; i < pocoFace.points_count; i++) {
                facedata[i * 2] = pocoFace.points_array[i].x;
                facedata[i * 2 + 1] = 1.0f - pocoFace.points_array[i].y;
            }
            setPosition(facedata);
        } else {
            // Clears points left from an earlier frame, so a lost face leaves no stale positions
            // in the shader.
            Arrays.fill(pts, 0f);
        }
        // The count is pts.length / 2 = 25 vec2 values.
        GLES20.glUniform2fv(mPositionLocation, pts.length / 2, FloatBuffer.wrap(pts));
    }

    /**
     * 设置脸型点
     */
    public void setPosition(float[] points) {

        // Landmark k sits at points[2k] and points[2k+1], so pts[0] and pts[1] take landmark 105
        // from points[210] and points[211]. The largest index read is 105, so the input needs at
        // least 106 landmarks (212 floats), or an ArrayIndexOutOfBoundsException is thrown.
        pts[0] = points[2 * 105];
        pts[1] = points[2 * 105 + 1];

        pts[2] = points[2 * 104];
        pts[3] = points[2 * 104 + 1];

        pts[4] = points[2 * 40];
        pts[5] = points[2 * 40 + 1];

        pts[6] = points[2 * 35];
        pts[7] = points[2 * 35 + 1];

        pts[8] = points[2 * 46];
        pts[9] = points[2 * 46 + 1];

        pts[10] = points[2 * 45];
        pts[11] = points[2 * 45 + 1];

        pts[12] = points[2 * 90];
        pts[13] = points[2 * 90 + 1];

        pts[14] = points[2 * 84];
        pts[15] = points[2 * 84 + 1];

        pts[16] = points[2 * 87];
        pts[17] = points[2 * 87 + 1];

        pts[18] = points[2 * 93];
        pts[19] = points[2 * 93 + 1];

        // From pts[20] on, the pairs come from landmark indices between 2 and 30.
        pts[20] = points[2 * 16];
        pts[21] = points[2 * 16 + 1];

        pts[22] = points[2 * 2];
        pts[23] = points[2 * 2 + 1];

        pts[24] = points[2 * 30];
        pts[25] = points[2 * 30 + 1];

        pts[26] = points[2 * 4];
        pts[27] = points[2 * 4 + 1];

        pts[28] = points[2 * 28];
        pts[29] = points[2 * 28 + 1];

        pts[30] = points[2 * 6];
        pts[31] = points[2 * 6 + 1];

        pts[32] = points[2 * 26];
        pts[33] = points[2 * 26 + 1];

        pts[34] = points[2 * 10];
        pts[35] = points[2 * 10 + 1];

        pts[36] = points[2 * 22];
        pts[37] = points[2 * 22 + 1];

        pts[38] = points[2 * 11];
        pts[39] = points[2 * 11 + 1];

        pts[40] = points[2 * 21];
        pts[41] = points[2 * 21 + 1];

        pts[42] = points[2 * 12];
        pts[43] = points[2 * 12 + 1];

        pts[44] = points[2 * 20];
        pts[45] = points[2 * 20 + 1];

        pts[46] = points[2 * 14];
        pts[47] = points[2 * 14 + 1];

        // The last pair fills pts[48] and pts[49], so each call writes all 50 entries.
        pts[48] = points[2 * 18];
        pts[49] = points[2 * 18 + 1];
    }
}
