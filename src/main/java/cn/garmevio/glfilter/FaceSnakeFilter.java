/*
 * Renders through a GL program built from the default vertex shader and the snakeface fragment
 * shader, passing a fixed strength, the record size and 25 landmark positions. getGLSLValues
 * caches the four uniform locations, and bindGLSLValues sets them on each bind. Unlike the other
 * filters shown, this one does not override bindTexture, so texture binding comes from
 * DefaultFilter. Points come from the StickersManager singleton's face with y flipped; setPosition
 * picks and averages pairs into pts, which is zeroed when no face exists.
 */
package cn.garmevio.glfilter;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import cn.garmevio.face.PocoFace;
import cn.garmevio.facechat.R;
import cn.garmevio.sticker.StickersManager;

import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 *大小蛇
 */
public class FaceSnakeFilter extends DefaultFilter
{
    /**
     * These are filled by getGLSLValues and used by bindGLSLValues, so the lookup must have run
     * for mProgramHandle first. Unknown names give -1, and writes to -1 are ignored.
     */
    private int mPositionLocation;
    private int mStrengthLocation;
    private int mWidthLocation;
    private int mHeightLocation;

    /**
     * Holds the 25 x,y pairs for the position array. All 50 slots are rewritten or zeroed on every
     * bind.
     */
    private float [] pts = new float[50];

    public FaceSnakeFilter(Context context){
        super(context);
    }

    @Override
    protected int createProgram(Context context)
    {
        return GlUtil.createProgram(context, R.raw.vertex_default, R.raw.fragment_snakeface);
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
    protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride)
    {
       super.bindGLSLValues(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride);

        GLES20.glUniform1f(mStrengthLocation, 0.7f);

        GLES20.glUniform1f(mWidthLocation, mRecordWidth);
        GLES20.glUniform1f(mHeightLocation, mRecordHeight);

        PocoFace pocoFace = StickersManager.getInstance().mOriPocoFace;
        if (pocoFace != null && pocoFace.points_count > 0) {
            // facedata[2j] is x and facedata[2j+1] is 1 - y of landmark j. setPosition reads as
            // high as index 211, so points_count must reach 106.
            float[] facedata = new float[pocoFace.points_count * 2];
            for (int j = 0; j < pocoFace.points_count; j++) {
                facedata[j * 2] = pocoFace.points_array[j].x;
                facedata[j * 2 + 1] = 1.0f-pocoFace.points_array[j].y;
            }
            setPosition(facedata);
        } else {
            Arrays.fill(pts, 0f);
        }
        // Logs the first pair on every bind; it shows 0,0 when no face is found.
        Log.d("openglTest","points_x:"+pts[0]+",points_y:"+pts[1]);
        // With no face, pts is cleared to zeros, the same as before any face was seen.
        GLES20.glUniform2fv(mPositionLocation, pts.length/2, FloatBuffer.wrap(pts));
    }

    /**
     * Index 2k holds x and 2k+1 holds y of landmark k. Slots 12 and 13 take landmark 84
     * (points[168]) and slots 14 and 15 take landmark 90 (points[180]), and all 50 slots still end
     * up written.
     */
    public void setPosition(float [] points) {

        // SD
        this.pts[0] = points[210];
        this.pts[1] = points[211];
        this.pts[2] = points[208];
        this.pts[3] = points[209];
        // This pair is the midpoint of landmarks 40 and 70, so x values 0.40 and 0.60 give 0.50.
        this.pts[4] = (points[80]+points[140])/2.0f;
        this.pts[5] = (points[81]+points[141])/2.0f;
        this.pts[6] = points[70];
        this.pts[7] = points[71];
        this.pts[8] = points[92];
        this.pts[9] = points[93];
        this.pts[10] = points[98];
        this.pts[11] = points[99];
        this.pts[14] = points[180];
        this.pts[15] = points[181];
        this.pts[12] = points[168];
        this.pts[13] = points[169];
        this.pts[16] = points[174];
        this.pts[17] = points[175];
        this.pts[18] = points[186];
        this.pts[19] = points[187];

        //基准点
        this.pts[20] = points[32];
        this.pts[21] = points[33];
        this.pts[22] = points[2];
        this.pts[23] = points[3];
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
