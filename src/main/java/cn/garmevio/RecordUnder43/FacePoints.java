/*
 * Converts a detected face's box and landmarks from frame fractions into pixel coordinates and
 * derives pose values from them. The constructor scales the box and points by the frame size,
 * copies the landmarks into a larger array with three derived points appended, and then computes
 * the NoseTop offset from the box centre, tilt angles from that offset, and an in-plane rotation
 * from the eye centres. Getters expose these values and measure landmark distances through the
 * static helpers getDistance, midPoint and rotate. Fields stay null or zero when the face, its box
 * or its points are missing.
 */
package cn.garmevio.RecordUnder43;

import android.graphics.PointF;
import android.graphics.Rect;

import cn.garmevio.face.PocoFace;
import cn.garmevio.face.Sslandmarks;

public class FacePoints
{
    private static final String TAG = FacePoints.class.getName();

    /**
     * Landmarks followed by the three derived points, filled only when the face has a points
     * array.
     */
    private PointF[] points;
    /**
     * Holds pocoFace.points_array itself, scaled in place, so its non-null entries are the same
     * PointF objects as the first entries of points and a change to one shows in the other.
     */
    private PointF[] oriPoints;
    private Rect faceRect;      //人脸框
    private float zoom;
    private float skewX;
    private float skewY;
    private float rotate;   //旋转角度
    private float dx;       //正值偏右
    private float dy;       //正值偏下

    /**
     * Equals the number of source landmarks, so getEyeWidth and getEye_CenterH, which read
     * extStartIndex + 1, need points to have been built.
     */
    private int extStartIndex;  //扩展点的起始下标

    /**
     * Sized from points_count, while toFacePoint fills by points_array.length, so points_count
     * must be at least the array length or the copy runs past the end.
     */
    private int pointSize;//现在只是为了打印显示
    private final int extPointSize = 3;

    /**
     * Box edges and points are multiplied by w and h, so they arrive as fractions of the frame: a
     * left edge of 0.25 with w = 640 becomes 160.
     */
    public FacePoints(PocoFace pocoFace, int w, int h)
    {
        if(pocoFace != null && pocoFace.rect != null)
        {
            faceRect = new Rect();
            faceRect.left = (int)(pocoFace.rect.left * w);
            faceRect.right = (int)(pocoFace.rect.right * w);
            faceRect.top = (int)(pocoFace.rect.top * h);
            faceRect.bottom = (int)(pocoFace.rect.bottom * h);
            if(pocoFace.points_array != null)
            {
                pointSize = pocoFace.points_count + extPointSize;
                oriPoints = pocoFace.points_array;
                // Must run before toFacePoint so that the copied landmarks and the derived points
                // built from them are already in pixels.
                toRealPoint(oriPoints, w, h);
                points = new PointF[pointSize];
                toFacePoint(pocoFace, extPointSize);

                //计算缩放和旋转
                zoom = (int)(getHeadWidth() / 4f);
                zoom = 0;

                //初始化矫正框
                int halfWidth = (faceRect.right - faceRect.left) / 2;
                int halfHeight = (faceRect.bottom - faceRect.top) / 2;
                // Offset of point NoseTop (the centre returned by getCenterX/Y) from the box centre.
                // Positive means right or down.
                dx = (int)points[Sslandmarks.NoseTop].x - (faceRect.left + faceRect.right) / 2;
                //正值偏下
                dy = (int)points[Sslandmarks.NoseTop].y - (faceRect.top + faceRect.bottom) / 2;

                // Offsets of ten pixels or less count as centred, so dx = 8 becomes 0.
                dx = (Math.abs(dx) <= 10) ? 0 : dx;
                dy = (Math.abs(dy) <= 10) ? 0 : dy;

                // The remaining fraction of the half height gives an angle through acos:
                // halfHeight 100 and |dy| 50 give 0.5, which is 60 degrees.
                float tmp1 = (halfHeight - Math.abs(dy)) / halfHeight;
                double tmpSkewX = Math.toDegrees(Math.acos(tmp1));

                float tmp2 = (halfWidth - Math.abs(dx)) / halfWidth;
                double tmpSkewY = Math.toDegrees(Math.acos(tmp2));

                // The sign is opposite to dy and the angle is quartered, so dy = 50 with the 60
                // degrees above gives round(-60 / 4) = -15.
                skewX = Math.round(tmpSkewX * (-dy / Math.abs(dy)) / 4.0);
                // The sign follows dx, the angle is divided by 1.5 and rounded to two decimals:
                // halfWidth 100 and dx = 50 give 60 degrees and a skewY of 40.0.
                skewY = Math.round(tmpSkewY * (dx / Math.abs(dx)) / 1.5 * 100.0) / 100f;

                //计算旋转角度
                rotate = 90 - Math.abs(rotate(points[Sslandmarks.lEyeCenter], points[Sslandmarks.rEyeCenter]));
            }
        }
    }

    /**
     * Scales every non-null point in place and returns the same array; nulls are skipped, and
     * calling it twice scales twice.
     */
    public PointF[] toRealPoint(PointF[] pointFs, int w, int h)
    {
        if(pointFs != null)
        {
            for(PointF pointF : pointFs)
            {
                if(pointF == null)
                {
                    continue;
                }
                pointF.x *= w;
                pointF.y *= h;
            }
        }
        return pointFs;
    }

    /**
     * Null landmarks become fresh (0,0) points in points but stay null in oriPoints; the extras
     * are the inner-eyebrow midpoint, a point 30% of the way from it to NoseTop, and the midpoint
     * of that point and NoseTop.
     */
    private void toFacePoint(PocoFace pocoFace, int extPointSize)
    {
        PointF[] pointFs = pocoFace.points_array;
        if(pointFs != null)
        {
            for(int i = 0; i < pointFs.length; i++)
            {
                PointF pointF = pointFs[i];
                if(pointF == null)
                {
                    points[i] = getDefaultPointF();
                }
                else
                {
                    points[i] = pointF;
                }
            }
            if(extPointSize > 0)
            {
                //1、眉心
                extStartIndex = pointFs.length;
                // For example, with the midpoint of lEyebrowInner and rEyebrowInner at (100,100) and NoseTop at
                // (100,200), the next two extras are (100,130) and (100,165).
                points[extStartIndex] = midPoint(points[Sslandmarks.lEyebrowInner], points[Sslandmarks.rEyebrowInner]);
                //2、眉间距中心点
                points[extStartIndex + 1] = new PointF(points[extStartIndex].x + (points[Sslandmarks.NoseTop].x - points[extStartIndex].x) * 0.3f,
                        points[extStartIndex].y + (points[Sslandmarks.NoseTop].y - points[extStartIndex].y) * 0.3f);
                //3、人脸中心与眉间中心的中间点
                points[extStartIndex + 2] = midPoint(points[extStartIndex + 1], points[Sslandmarks.NoseTop]);
            }
        }
    }

    private PointF getDefaultPointF()
    {
        return new PointF(0, 0);
    }

    public Rect getRect()
    {
        return faceRect;
    }

    public PointF[] getOriPoints()
    {
        return oriPoints;
    }

    public PointF[] getPoints()
    {
        return points;
    }

    public float getZoom()
    {
        return zoom;
    }

    public float getSkewX()
    {
        return skewX;
    }

    public float getSkewY()
    {
        return skewY;
    }

    public float getRotate()
    {
        return rotate;
    }

    public float getDx()
    {
        return dx;
    }

    public float getDy()
    {
        return dy;
    }

    /**
     * The face centre used here and in the constructor's offset is the NoseTop landmark.
     */
    public float getCenterX()
    {
        return points[Sslandmarks.NoseTop].x;
    }

    public float getCenterY()
    {
        return points[Sslandmarks.NoseTop].y;
    }

    /**
     * 获取缩放宽度
     *
     * @return headWidth
     */
    public float getHeadWidth()
    {
        // Shoulder width is derived from this forehead width.
        return getDistance(points[Sslandmarks.lForeHead], points[Sslandmarks.rForeHead]);
    }

    /**
     * @return 人脸中心距脸顶 距离
     */
    public float getHead_CenterH()
    {
        return getDistance(points[Sslandmarks.NoseTop], points[Sslandmarks.mForeHead]);
    }

    /**
     * @return EyeWidth
     */
    public float getEyeWidth()
    {
        // Measures the straight-line distance between the outer eye corners through the
        // three-argument getDistance.
        return getDistance(points[Sslandmarks.lEyeOuter], points[extStartIndex + 1], points[Sslandmarks.rEyeOuter]);
    }

    /**
     * @return 眉间中心 距 眼睛中心 距离
     */
    public float getEye_CenterH()
    {
        return getDistance(points[Sslandmarks.NoseTop], points[extStartIndex + 1]);
    }

    /**
     * @return NoseWidth
     */
    public float getNoseWidth()
    {
        return getDistance(points[Sslandmarks.NoseLeft], points[Sslandmarks.NoseTop], points[Sslandmarks.NoseRight]);
    }

    /**
     * @return 鼻头中心 距 鼻尖 距离
     */
    public float getNose_CenterH()
    {
        return getDistance(points[Sslandmarks.NoseTop], points[Sslandmarks.NoseTop]);
    }

    /**
     * @return MouthWidth
     */
    public float getMouthWidth()
    {
        return getDistance(points[Sslandmarks.lMouthCorner], points[Sslandmarks.MouthCenter], points[Sslandmarks.rMouthCorner]);
    }

    /**
     * @return 嘴巴中心 距 嘴角 距离
     */
    public float getMouth_CenterH()
    {
        return getDistance(points[Sslandmarks.NoseTop], points[Sslandmarks.MouthCenter]);
    }

    /**
     * @return ShoulderWidth
     */
    public float getShoulderWidth()
    {
        return getHeadWidth() * 1.8f;
    }

    /**
     * @return ShoulderHeight
     */
    public float getShoulder_CenterH()
    {
        // Centre y plus 1.7 times the NoseTop-to-forehead distance: centre y 300 and distance 100
        // give 470.
        return getCenterY() + getHead_CenterH() * 1.7f;
    }



    /********************************************************/
    public static float getDistance(PointF pointF1, PointF pointF2)
    {
        // A null point is measured as the origin instead of throwing.
        if(pointF1 == null)
        {
            pointF1 = new PointF(0, 0);
        }
        if(pointF2 == null)
        {
            pointF2 = new PointF(0, 0);
        }
        float dx = pointF1.x - pointF2.x;
        float dy = pointF1.y - pointF2.y;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    public static float getDistance(PointF pointF1, PointF pointF2, PointF pointF3)
    {
        return getDistance(pointF1, pointF3);
    }

    /**
     * 返回中间点
     *
     * @param p1
     * @param p2
     * @return PointF
     */
    public static PointF midPoint(PointF p1, PointF p2)
    {
        float middleX = (p1.x + p2.x) / 2;
        float middleY = (p1.y + p2.y) / 2;
        return new PointF(middleX, middleY);
    }

    /**
     * 参照X轴旋转角度
     *
     * @return 角度
     */
    public static float rotate(PointF p1, PointF p2)
    {
        // atan2 gives the angle of the line from p1 to p2 in degrees between -180 and 180;
        // subtracting 90 makes a line pointing right come out as -90.
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        double radian = Math.atan2(dy, dx);
        return (float)Math.toDegrees(radian) - 90;
    }


    /********************************************************/
    @Override
    public String toString()
    {
        return "FacePoints{" +
                "dy=" + dy +
                ", dx=" + dx +
                ", pointSize=" + pointSize +
                ", rotate=" + rotate +
                ", skewX=" + skewX +
                ", skewY=" + skewY +
                ", zoom=" + zoom +
                ", " + (faceRect == null ? "" : faceRect.toString()) +
                ", points(" + printPoints(points) + ")" +
                '}';
    }

    /**
     * Prints only the first five entries, so the array needs at least five non-null points;
     * toString calls it with points.
     */
    private String printPoints(PointF[] pointFs)
    {
        String result = "";
        if(pointFs != null)
        {
            StringBuffer buffer = new StringBuffer();
            for(int i = 0; i < 5; i++)
            {
                PointF pointF = pointFs[i];
                buffer.append("[").append(pointF.x).append(", ").append(pointF.y).append("]");
            }
            result = buffer.toString();
        }
        return result;
    }
}
