/*
 * Converts one face result from the face-tracking library into a rectangle and a landmark array in
 * normalized coordinates, along with several per-frame expression flags. The rotating constructor
 * reads the raw rectangle and landmarks and remaps them for one of four rotations. For a front
 * camera it mirrors the landmark indices, appends eight derived points at indices 106 to 113, and
 * divides everything by the frame size. It also compares eyebrow and eyelid distances with the
 * previous frame, which is held in static fields. toRealPoint can then remap the normalized values
 * in place into a -1 to 1 range.
 */
package cn.garmevio.face;

import android.graphics.PointF;
import android.graphics.RectF;

import mobile.ReadFace.YMFace;

public class PocoFace
{
	public RectF rect;
	public PointF[] points_array;
	public int points_count;
	public boolean MouthOpen;
	public boolean TiaoMei;
	public boolean ZhaYan;
	public double RotaArc;
	public boolean BiYan;
	public boolean ZhouMei;
	public boolean JueZui;

	public PocoFace(){}

	/**
	 * Copies rect and every point into new objects, so changing the copy leaves the source
	 * untouched; besides these, only points_count, MouthOpen, TiaoMei and ZhaYan are carried over.
	 */
	public PocoFace(PocoFace ori)
	{
		if (ori != null)
		{
			if (ori.rect != null)
			{
				this.rect = new RectF(ori.rect.left, ori.rect.top, ori.rect.right, ori.rect.bottom);
			}

			if (ori.points_array != null)
			{
				this.points_array = new PointF[ori.points_array.length];
				PointF point;
				for (int i = 0; i < ori.points_array.length; ++i)
				{
					point = null;
					if (ori.points_array[i] != null)
					{
						point = new PointF(ori.points_array[i].x, ori.points_array[i].y);
					}

					this.points_array[i] = point;
				}
			}

			this.points_count = ori.points_count;
			this.MouthOpen = ori.MouthOpen;
			this.TiaoMei = ori.TiaoMei;
			this.ZhaYan = ori.ZhaYan;
		}
	}

	/**
	 * Changes this object in place: a value v in 0..1 becomes (v - 0.5) * 2, so 0.75 becomes 0.5.
	 * Point y values are also negated, so 0.75 becomes -0.5, while rect values are not. The first
	 * points_count entries must be non-null. If rect or points_array is null, returns null and
	 * changes nothing.
	 */
	public PocoFace toRealPoint()
	{
		if (rect != null && points_array != null)
		{
			rect.left = (rect.left - 0.5f) * 2.0f;
			rect.right = (rect.right - 0.5f) * 2.0f;
			rect.top = (rect.top - 0.5f) * 2.0f;
			rect.bottom = (rect.bottom - 0.5f) * 2.0f;

			for (int i=0; i<points_count; i++)
			{
				points_array[i].x = (points_array[i].x - 0.5f)*2.0f;
				points_array[i].y = -(points_array[i].y - 0.5f)*2.0f;
			}
		}
		else
			return null;

		return this;
	}

	/**
	 * Plain Euclidean distance, e.g. (0,0) to (3,4) gives 5.
	 */
	public static double getPointsLength(PointF p1, PointF p2){
		return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
	}

	/**
	 * Mirrors the landmark numbering left to right, in place, on the first 106 entries. Every read
	 * comes from the copy in tmp, so the order of the assignments below does not matter. Centre
	 * indices such as 16, 43 to 46, 49, 87, 93, 98 and 102 are never reassigned and keep their own
	 * objects; pairs such as 0/32, 104/105 and 84/90 swap.
	 */
	private PointF[] flipPoints(PointF[] points){
        final int count = points.length;

        PointF[] tmp = new PointF[count];
        //拷贝
        for(int i = 0; i < 106; ++i) {
            tmp[i] = new PointF(points[i].x, points[i].y);
        }

        //翻转
        int i;
        for(i = 0;i < 16;++i) {
			points[i] = tmp[32 - i];
		}
        for(i = 17;i < 33;++i) {
			points[i] = tmp[32 - i];
		}

        //左右眉毛
        for(i = 33;i <= 37;++i){
            points[i] = tmp[33 + 9 - (i - 33)];
        }
        for(i = 38;i <= 42;++i){
            points[i] = tmp[38 - 1 - (i - 38)];
        }

        points[47] = tmp[47 + 4];
        points[48] = tmp[47 + 3];
        points[50] = tmp[47 + 1];
        points[51] = tmp[47];

        //左右眼睛
        for(i = 52;i <= 55;++i){
            points[i] = tmp[52 + 9 - (i - 52)];
        }
        points[56] = tmp[56 + 7];
        points[57] = tmp[56 + 6];
        for(i = 58;i <= 61;++i){
            points[i] = tmp[58 - 3 - (i - 58)];
        }
        points[62] = tmp[62 - 5];
        points[63] = tmp[62 - 6];
        for(i = 64;i <= 67;++i){
            points[i] = tmp[64 + 7 - (i - 64)];
        }

        for(i = 68;i <= 71;++i){
            points[i] = tmp[68 - 1 - (i - 68)];
        }

        //左右眼上下眼睑
        for(i = 72;i <= 74;++i){
            points[i] = tmp[72 + 3 + (i - 72)];
        }
        for(i = 75;i <= 77;++i){
            points[i] = tmp[75 - 3 + (i - 75)];
        }

        //鼻子
        points[78] = tmp[78 + 1];
        points[79] = tmp[79 - 1];
        points[80] = tmp[80 + 1];
        points[81] = tmp[81 - 1];
        points[82] = tmp[82 + 1];
        points[83] = tmp[83 - 1];

        //嘴巴
        for(i = 84;i <= 86;++i){
            points[i] = tmp[84 + 6 - (i - 84)];
        }
        for(i = 88;i <= 90;++i){
            points[i] = tmp[88 - 2 - (i - 88)];
        }
        points[91] = tmp[91 + 4];
        points[92] = tmp[91 + 3];
        points[94] = tmp[91 + 1];
        points[95] = tmp[91];
        points[96] = tmp[96 + 4];
        points[97] = tmp[96 + 3];
        points[99] = tmp[96 + 1];
        points[100] = tmp[96];
        points[101] = tmp[101 + 2];
        points[103] = tmp[103 - 2];
        points[104] = tmp[104 + 1];
        points[105] = tmp[105 - 1];

        return points;
	}

	/**
	 * ori must be 0, 90, 180 or 270, because any other value leaves rect null at the normalization
	 * below. The x values are divided by height and the y values by width, since the axes are
	 * swapped for the rotated frame. Example, case 90 with a front camera, width 640, height 480
	 * and raw rect {100, 200, 50, 60}: y = 640 - 200 - 60 = 380, giving (100, 380, 150, 440), and
	 * left becomes 100/480 ≈ 0.208.
	 */
	public PocoFace(YMFace face, int width, int height, int ori, boolean isFront)
	{
		float[] rect_val = face.getRect();
		float x, y;

		switch(ori){
			case 0:
				x = rect_val[1];
				y = rect_val[0];
				x = height - x - rect_val[2];
				if(isFront){
					y = width - y - rect_val[3];
				}
				rect = new RectF(x, y, x + rect_val[2], y + rect_val[3]);
				break;
			case 90:
				x = rect_val[0];
				y = rect_val[1];
				if(isFront){
					y = width - rect_val[1] - rect_val[3];
				}
				rect = new RectF(x, y, x + rect_val[2], y + rect_val[3]);
				break;
			case 180:
				x = rect_val[1];
				y = rect_val[0];
				if(!isFront) {
					y = width - y - rect_val[3];
				}
				rect = new RectF(x, y, x + rect_val[2], y + rect_val[3]);
				break;
			case 270:
				x = rect_val[0];
				y = rect_val[1];
				x = height - x - rect_val[2];
				if(!isFront){
					y = width - y - rect_val[3];
				}
				rect = new RectF(x, y, x + rect_val[2], y + rect_val[3]);
				break;
		}
		rect.left /= height;
		rect.right /= height;
		rect.top /= width;
		rect.bottom /= width;

		if (face.getLandmarks() != null && face.getLandmarks().length > 0)
		{
			// The eight extra slots hold the derived points; with 106 landmarks the array has 114
			// entries. The fixed indices used below assume at least 106 landmarks.
			points_array = new PointF[face.getLandmarks().length / 2 + 8];
			switch(ori) {
				case 0:
					for (int i = 0; i < face.getLandmarks().length / 2; ++i)
					{
						points_array[i] = new PointF();
						x = face.getLandmarks()[i * 2 + 1];
						y = face.getLandmarks()[i * 2];
						x = height - x;
						if(isFront){
							y = width - y;
						}
						points_array[i].x = x;
						points_array[i].y = y;
					}
					break;
				case 90:
					for (int i = 0; i < face.getLandmarks().length / 2; ++i)
					{
						points_array[i] = new PointF();
						x = face.getLandmarks()[i * 2];
						y = face.getLandmarks()[i * 2 + 1];
						if(isFront){
							y = width - y;
						}
						points_array[i].x = x;
						points_array[i].y = y;
					}
					break;
				case 180:
					for (int i = 0; i < face.getLandmarks().length / 2; ++i)
					{
						points_array[i] = new PointF();
						x = face.getLandmarks()[i * 2 +1];
						y = face.getLandmarks()[i * 2];
						if(!isFront) {
							y = width - y;
						}
						points_array[i].x = x;
						points_array[i].y = y;
					}
					break;
				case 270:
					for (int i = 0; i < face.getLandmarks().length / 2; ++i)
					{
						points_array[i] = new PointF();
						x = face.getLandmarks()[i * 2];
						y = face.getLandmarks()[i * 2 + 1];
						x = height - x;
						if(!isFront){
							y = width - y;
						}
						points_array[i].x = x;
						points_array[i].y = y;
					}
					break;
			}


			//flip 106 point
			if(isFront){
				// Runs before the derived points are added, so indices 106 and above are still
				// null here. The return value is not needed, because the array is changed in
				// place.
				flipPoints(points_array);
			}

			//left eyebrow middle
			points_array[108] = new PointF();
			points_array[108].x = (points_array[35].x + points_array[65].x) / 2;
			points_array[108].y = (points_array[35].y + points_array[65].y) / 2;
			//right eyebrow middle
			points_array[107] = new PointF();
			points_array[107].x = (points_array[40].x + points_array[70].x) / 2;
			points_array[107].y = (points_array[40].y + points_array[70].y) / 2;
			//mouth center
			points_array[106] = new PointF();
			points_array[106].x = (points_array[98].x + points_array[102].x) / 2;
			points_array[106].y = (points_array[98].y + points_array[102].y) / 2;

			//eye forehead
			double eye_angle = Math.atan2(points_array[105].y - points_array[104].y, points_array[105].x - points_array[104].x);
			float two_eye_center_x = ((points_array[104].x + points_array[105].x) / 2);
			float two_eye_center_y = ((points_array[104].y + points_array[105].y) / 2);
			PointF eye_center = new PointF(two_eye_center_x, two_eye_center_y);

			double distance = getPointsLength(eye_center, points_array[87]);
			double l_width = getPointsLength(points_array[0], points_array[52]);
			double r_width = getPointsLength(points_array[32], points_array[61]);

			// The ratio is clamped to 0..0.4, so each scale lies in 0.7..1.1. Example: l_width 60
			// and distance 100 give 60/100/1.2*0.4 = 0.2, so l_scale is 0.9.
			double l_scale = 0.7 + (l_width / distance / 1.2 * 0.4 > 0.4? 0.4 : l_width / distance / 1.2 * 0.4 < 0? 0 : l_width / distance / 1.2 * 0.4);
			double r_scale = 0.7 + (r_width / distance / 1.2 * 0.4 > 0.4? 0.4 : r_width / distance / 1.2 * 0.4 < 0? 0 : r_width / distance / 1.2 * 0.4);
			//left forehead
			points_array[109] = new PointF();
			// (sin, -cos) of the eye angle is perpendicular to the eye line. With level eyes
			// (angle 0), x is unchanged and y falls by scale * distance, moving the point up in
			// image coordinates.
			points_array[109].x = (float)(points_array[52].x + l_scale * distance * Math.sin(eye_angle));
			points_array[109].y = (float)(points_array[52].y - l_scale * distance * Math.cos(eye_angle));
			//right forehead
			points_array[111] = new PointF();
			points_array[111].x = (float)(points_array[61].x + r_scale * distance * Math.sin(eye_angle));
			points_array[111].y = (float)(points_array[61].y - r_scale * distance * Math.cos(eye_angle));
			//middle forehead
			points_array[110] = new PointF();
			points_array[110].x = (float)(two_eye_center_x + 1.2 * distance * Math.sin(eye_angle));
			points_array[110].y = (float)(two_eye_center_y - 1.2 * distance * Math.cos(eye_angle));

			//cheek center
			points_array[112] = new PointF();
			points_array[112].x = (points_array[82].x + points_array[4].x) / 2;
			points_array[112].y = (points_array[82].y + points_array[4].y) / 2;
			points_array[113] = new PointF();
			points_array[113].x = (points_array[83].x + points_array[28].x) / 2;
			points_array[113].y = (points_array[83].y + points_array[28].y) / 2;


			double dis_x = points_array[105].x - points_array[104].x;
			double dis_y = points_array[105].y - points_array[104].y;
			RotaArc = Math.atan2(dis_y, dis_x);



			int[] facials = face.getFacialActions();
			if (facials != null)
			{
				// Each flag is set only when the action array is non-null, so with a null array
				// these keep their defaults.
				MouthOpen = (facials[1] == 1);
				BiYan = (facials[2] == 1);
				ZhouMei = (facials[3] == 1);
				JueZui = (facials[5] == 1);
			}

			// eyebrow and eye distances are compared with the previous frame
			double l_eyebrow_dis = getPointsLength(points_array[73], points_array[35]);
			double r_eyebrow_dis = getPointsLength(points_array[76], points_array[40]);
			// Compared in pixel units before normalization. The previous values start at
			// Double.MAX_VALUE, so the first frame always gives false.
			if ((l_eyebrow_dis - left_eyebrow_dis > 2) || (r_eyebrow_dis - right_eyebrow_dis > 2))
			{
				TiaoMei = true;
				System.out.printf("TiaoMei is true.\n");
			}else
			{
				TiaoMei = false;
			}
			left_eyebrow_dis = l_eyebrow_dis;
			right_eyebrow_dis = r_eyebrow_dis;

			double l_eye_dis = getPointsLength(points_array[72], points_array[73]);
			double r_eye_dis = getPointsLength(points_array[76], points_array[75]);
			// True when an eyelid gap shrinks by more than 6.5% of the sum of the old and new
			// gaps. Example: previous 10 and current 8 give 8 - 10 = -2 < -18 * 0.065 = -1.17, so
			// the flag is true. The previous values start at Double.MIN_VALUE, a tiny positive
			// number, so a positive first gap gives false.
			if ((l_eye_dis - left_eye_dis < -(left_eye_dis + l_eye_dis) * 0.065)
					|| (r_eye_dis - right_eye_dis < -(right_eye_dis + r_eye_dis) * 0.065))
			{
				ZhaYan = true;
			}else
			{
				ZhaYan = false;
			}
			left_eye_dis = l_eye_dis;
			right_eye_dis = r_eye_dis;

			// By this point every entry, including the derived ones, is non-null, so the whole
			// array can be divided in place.
			for (int i = 0; i < points_array.length; ++i)
			{
				points_array[i].x /= height;
				points_array[i].y /= width;

			}
		}
		// This runs outside the landmark check, so null landmarks leave the count at 0. The count
		// includes the 8 derived points.
		points_count = face.getLandmarks() != null ? face.getLandmarks().length / 2 + 8 : 0;
	}
	/**
	 * These are static, so the previous-frame distances are shared by every PocoFace built in the
	 * process, whichever tracker built it.
	 */
	private static double left_eyebrow_dis = Double.MAX_VALUE;
	private static double right_eyebrow_dis = Double.MAX_VALUE;
	private static double left_eye_dis = Double.MIN_VALUE;
	private static double right_eye_dis = Double.MIN_VALUE;

	/**
	 * No rotation, mirroring or derived points: x is divided by width and y by height. Without
	 * landmarks, points_array stays null and points_count stays 0.
	 */
	public PocoFace(YMFace face, int width, int height)
	{
		float[] rect_val = face.getRect();
		rect = new RectF(rect_val[0] / width, rect_val[1] / height, (rect_val[0] + rect_val[2]) / width, (rect_val[1] + rect_val[3]) / height);

		if (face.getLandmarks() != null && face.getLandmarks().length > 0)
		{
			points_count = face.getLandmarks().length / 2;
			points_array = new PointF[points_count];
			for (int i = 0; i < points_count; ++i)
			{
				points_array[i] = new PointF();
				points_array[i].x = face.getLandmarks()[i * 2] / width;
				points_array[i].y = face.getLandmarks()[i * 2 + 1] / height;
			}
		}
	}
}
