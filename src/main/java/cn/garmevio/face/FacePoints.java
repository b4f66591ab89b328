/*
 * Turns one detected face into pixel coordinates and head-pose values. The constructor scales the
 * face rect and landmark points by the frame width and height, copies the landmarks into points
 * with three derived points appended, then takes the nose offset from the rect center and derives
 * skew angles and an eye-line tilt from it. The getters measure feature sizes as distances between
 * named landmarks, so they need a face whose points were set.
 */
package cn.garmevio.face;

import android.graphics.PointF;
import android.graphics.Rect;

public class FacePoints {
    private static final String TAG = FacePoints.class.getName();
    private Rect faceRect;
    private int pointSize;
    /**
     * Index in points of the first derived point, equal to the number of copied landmarks;
     * getEyeWidth and getEye_CenterH read the next index.
     */
    private int extStartIndex;
    private final int extPointSize = 3;//定义延展点3个点
    private float dx;
    private float dy;
    private float skewX;    //偏移量X
    private float skewY;    //偏移量Y
    private float rotate;   //旋转角度，角度差
    private float zoom;     //缩放比例；影响depth

    private PointF[] oriPoints;
    private PointF[] points;

    public FacePoints(PocoFace face, int width, int height) {
        // With no face or rect, every field keeps its default and points stays null.
        if (face == null || face.rect == null) {
            return;
        }
        faceRect = new Rect();
        faceRect.left = (int) (face.rect.left * width);
        faceRect.right = (int) (face.rect.right * width);
        faceRect.top = (int) (face.rect.top * height);
        faceRect.bottom = (int) (face.rect.bottom * height);

        // Here only faceRect has been set; points stays null.
        if (face.points_array == null) {
            return;
        }
        // The copy below writes points_array.length landmarks and then three more, so points_count
        // must be at least that length.
        pointSize = face.points_count + extPointSize;
        oriPoints = face.points_array;
        // The scaling changes face.points_array in place, so oriPoints and the PointF objects
        // copied into points both hold pixel values.
        toRealPoint(oriPoints, width, height);
        points = new PointF[pointSize];
        toFacePoint(face, extPointSize);

        zoom = (int) (getHeadWidth()/4);
        zoom = 0;
        // Half the rect's width and height, cut to whole pixels, are the divisors in the skew
        // formulas.
        int w = (faceRect.right - faceRect.left) / 2;
        int h = (faceRect.bottom - faceRect.top) / 2;
        // Example: a rect from x 100 to 300 has center 200, so a NoseTop at x 230 gives dx 30.
        dx = (int) points[Sslandmarks.NoseTop].x - (faceRect.left + faceRect.right) / 2;
        dy = (int) points[Sslandmarks.NoseTop].y - (faceRect.top + faceRect.bottom) / 2;
        // Offsets of 10 px or less count as facing straight and become 0.
        dx = Math.abs(dx) <= 10 ? 0 : dx;
        dy = Math.abs(dy) <= 10 ? 0 : dy;
        // Example: h 100 and dy 50 give acos(0.5) = 60 degrees, times the opposite sign of dy and
        // divided by 4, so skewX is -15; the result is rounded to whole degrees.
        skewX = (float) Math.round(Math.toDegrees(Math.acos((h - Math.abs(dy)) / h)) * (dy / -Math.abs(dy)) / 4);
        // Example: w 100 and dx 30 give acos(0.7) of about 45.57 degrees, keeping the sign of dx
        // and divided by 1.5, so skewY is 30.38 after rounding to two decimals.
        skewY = Math.round(Math.toDegrees(Math.acos((w - Math.abs(dx)) / w)) * (dx / Math.abs(dx))/1.5*100) /100f;
        // When rEyeCenter lies straight right of lEyeCenter, rotate() returns -90, so this gives 0.
        rotate = 90 - Math.abs(rotate(points[Sslandmarks.lEyeCenter], points[Sslandmarks.rEyeCenter]));

    }

    /**
     * Scales each non-null point in place, so the returned array is the one passed in.
     */
    public PointF[] toRealPoint(PointF[] oriPoint, int width, int height) {
        if (oriPoint != null) {
            for (PointF p : oriPoint) {
                if (p == null) {
                    continue;
                }
                p.x *= width;
                p.y *= height;
            }
        }
        return oriPoint;
    }

    private void toFacePoint(PocoFace pocoFace, int extPoint) {

        PointF[] tempPoints = pocoFace.points_array;
        if (tempPoints != null) {
            for (int i = 0; i < tempPoints.length; i++) {
                // A missing landmark becomes (0, 0), so later distance and midpoint math never
                // meets null.
                if (tempPoints[i] == null) {
                    points[i] = getDefaultPointF();
                } else {
                    points[i] = tempPoints[i];
                }
            }
            if (extPoint > 0) {//扩充点
                extStartIndex = tempPoints.length;
                // Extension 0 is the midpoint of lEyebrowInner and rEyebrowInner. Extension 1 lies 30% of the way from
                // it toward NoseTop, and extension 2 is halfway between extension 1 and NoseTop.
                points[extStartIndex] = midPoint(points[Sslandmarks.lEyebrowInner], points[Sslandmarks.rEyebrowInner]);

                points[extStartIndex + 1] =
                        new PointF(points[extStartIndex].x + (points[Sslandmarks.NoseTop].x - points[extStartIndex].x) * 0.3f
                                , points[extStartIndex].y + (points[Sslandmarks.NoseTop].y - points[extStartIndex].y) * 0.3f);

                points[extStartIndex + 2] = midPoint(points[extStartIndex + 1], points[Sslandmarks.NoseTop]);

            }
        }
    }


    private PointF getDefaultPointF() {
        return new PointF(0, 0);
    }

    //*****************getters*************
    public Rect getRect() {
        return faceRect;
    }

    public PointF[] getOriPoints() {
        return oriPoints;
    }

    public PointF[] getPoints() {
        return points;
    }

    public float getZoom() {
        return zoom;
    }

    public float getSkewX() {
        return skewX;
    }

    public float getSkewY() {
        return skewY;
    }

    public float getRotate() {
        return rotate;
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    public float getCenterX() {
        return points[Sslandmarks.NoseTop].x;
    }

    public float getCenterY() {
        return points[Sslandmarks.NoseTop].y;
    }

    public float getHeadWidth() {
        // The head width is the straight distance between the two outer forehead landmarks.
        return getDistance(points[Sslandmarks.lForeHead], points[Sslandmarks.rForeHead]);
    }

    public float getHead_CenterH() {
        return getDistance(points[Sslandmarks.NoseTop], points[Sslandmarks.mForeHead]);
    }

    public float getEyeWidth() {
        // The middle point does not affect the result; the width is the straight distance between
        // the two outer eye corners.
        return getDistance(points[Sslandmarks.lEyeOuter], points[extStartIndex + 1], points[Sslandmarks.rEyeOuter]);
    }

    public float getEye_CenterH() {
        return getDistance(points[Sslandmarks.NoseTop], points[extStartIndex + 1]);
    }

    public float getNoseWidth() {
        return getDistance(points[Sslandmarks.NoseLeft], points[Sslandmarks.NoseTop], points[Sslandmarks.NoseRight]);
    }

    public float getNose_CenterH() {
        return getDistance(points[Sslandmarks.NoseTop], points[Sslandmarks.NoseTop]);
    }

    public float getMouthWidth() {
        return getDistance(points[Sslandmarks.lMouthCorner], points[Sslandmarks.MouthCenter], points[Sslandmarks.rMouthCorner]);
    }

    public float getMouth_CenterH() {
        return getDistance(points[Sslandmarks.NoseTop], points[Sslandmarks.MouthCenter]);
    }

    public float getShoulderWidth() {
        // The shoulder width is 1.8 times the head width.
        return getHeadWidth() * 1.8f;
    }

    public float getShoulder_CenterH() {
        // Example: a NoseTop y of 200 and a nose-to-forehead distance of 50 place the shoulder
        // line at 200 + 85 = 285.
        return getCenterY() + getHead_CenterH() * 1.7f;
    }


    public static float getDistance(PointF p1, PointF p2) {
        // A null point counts as the origin, so the result is the other point's distance from (0,
        // 0).
        if (p1 == null) {
            p1 = new PointF(0, 0);
        }
        if (p2 == null) {
            p2 = new PointF(0, 0);
        }
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return (float) Math.sqrt((dx * dx + dy * dy));
    }

    public static float getDistance(PointF p1, PointF p2, PointF p3) {
        // The middle point is ignored; only the straight p1 to p3 distance is returned.
        return getDistance(p1, p3);
    }

    public static PointF midPoint(PointF p1, PointF p2) {
        float x = (p1.x + p2.x) / 2;
        float y = (p1.y + p2.y) / 2;
        return new PointF(x, y);
    }

    /**
     * The atan2 angle from p1 to p2, in degrees, minus 90, so a vector pointing straight down in
     * screen coordinates gives 0.
     */
    public static float rotate(PointF p1, PointF p2) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        //  角度
        double radian = Math.atan2(dy, dx);
        return (float) Math.toDegrees(radian) - 90;
    }


    @Override
    public String toString() {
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
     * Prints the first five points only, so the array needs at least five non-null entries.
     */
    private String printPoints(PointF[] pointFs) {
        int printCount = 5;
        StringBuffer buffer = null;
        if (pointFs != null) {
            buffer = new StringBuffer();
            for (int i = 0; i < printCount; i++) {
                PointF p = pointFs[i];
                buffer.append("[").append(p.x).append(", ").append(p.y).append("]");
            }
            return buffer.toString();
        }
        return "";
    }
}
