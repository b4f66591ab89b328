/*
 * Draws a round swatch in one of three looks chosen at construction: a colour disk inside a white
 * border, an icon clipped to a circle on a white border, or a hollow ring in a fixed colour. Each
 * look is rendered once into its own bitmap, diameter by diameter in size. onDraw centres the
 * first non-null of mBmp1, mBmp2 and mBmp3 in a view of fixed size w by h. A shared Paint is reset
 * before every use, so the colour and transfer mode from one step don't carry into the next.
 */
package cn.garmevio.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;

public class MyCircleView extends View {
    private Paint mPaint = new Paint();
    protected Bitmap mBmp1, mBmp2,mBmp3;  //bmp1 纯色圆 bmp2 图片圆   bmp3 空心圆

    private Bitmap mBgBmp;
    private Bitmap mIconBmp;

    private int w, h;   //画布宽高
    private int diameter;   //圆的直径

    private int mBgId, mIconId, mColor; // 圆的背景图，icon，颜色

    /**
     * A non-zero colour takes priority over a background id; the hollow ring is drawn only when
     * both are 0.
     */
    public MyCircleView(Context context, int w, int h, int d, int color, int bgId, int iconId) {
        super(context);

        this.w = w;
        this.h = h;
        diameter = d;
        mBgId = bgId;
        mIconId = iconId;
        mColor = color;

        if (color != 0) {
            drawColor(color);
        } else if (bgId != 0) {
            drawBitmap(bgId);
        } else {
            //绘制空心圆
            drawPaintCircle();
        }
    }

    public MyCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        // A view built from a layout gets no sizes, so it takes those of EditPage's colour circles.
        w = h = diameter = ShareData.PxToDpi_xhdpi(48);
        // Both bitmaps are built, but onDraw shows only mBmp1 because it is checked first.
        drawColor(-10752);
        drawBitmap(R.mipmap.ic_launcher);
    }

    public Bitmap getmBgBmp() {
        return mBgBmp;
    }

    public int getmBgId() {
        return mBgId;
    }

    public Bitmap getmIconBmp() {
        return mIconBmp;
    }

    public int getmIconId() {
        return mIconId;
    }

    public int getmColor() {
        return mColor;
    }

    /**
     * Drops the references without calling Bitmap.recycle; onDraw then draws nothing.
     */
    public void recycle() {
        mBmp1 = null;
        mBmp2 = null;
        mBmp3 = null;
        mBgBmp = null;
        mIconBmp = null;
    }

    private void drawColor(int color) {
        // Draws a white disk at full size, then the colour disk 4 units smaller in radius, leaving
        // a white border. With diameter 48 and PxToDpi_xhdpi(4) taken as 4, the radii are 24 and
        // 20.
        mBmp1 = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mBmp1);

        //绘制背景小圆
        mPaint.reset();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        c.drawCircle(diameter / 2, diameter / 2, diameter / 2, mPaint);

        //绘制背景小圆
        mPaint.reset();
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        c.drawCircle(diameter / 2, diameter / 2, diameter / 2 - ShareData.PxToDpi_xhdpi(4), mPaint);
    }

    private void drawBitmap(int bitmapId) {
        //获取icon图片
        mIconBmp = BitmapFactory.decodeResource(this.getResources(), mIconId != 0 ? mIconId : bitmapId);
        //图片缩放
        mIconBmp = Bitmap.createScaledBitmap(mIconBmp, diameter, diameter, true);

        // The icon id set in the constructor takes priority over the argument; the icon is scaled
        // to fill the whole square.
        mBmp2 = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mBmp2);

        //绘制背景小圆
        mPaint.reset();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        c.drawCircle(diameter / 2, diameter / 2, diameter / 2 - ShareData.PxToDpi_xhdpi(4), mPaint);
        //绘制图标
        mPaint.reset();
        // SRC_IN keeps icon pixels only where the inner white disk is opaque, which clips the icon
        // to a circle.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mPaint.setAntiAlias(true);
        c.drawBitmap(mIconBmp, 0, 0, mPaint);

        //绘制空心圆
        mPaint.reset();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        // DST_OVER paints the full white disk behind what is already there, so only the 4-unit
        // border outside the icon shows white.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        c.drawCircle(diameter / 2, diameter / 2, diameter / 2, mPaint);
        // Only the combined mBmp2 is kept; getmIconBmp returns null after this runs.
        mIconBmp = null;
    }

    private void drawPaintCircle() {
        mBmp3=null;
        mBmp3 = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mBmp3);

        //绘制背景小圆
        mPaint.reset();
        mPaint.setColor(-10752);
        mPaint.setAntiAlias(true);
        c.drawCircle(diameter / 2, diameter / 2, diameter / 2, mPaint);

        //挖空内圆
        mPaint.reset();
        // A transparent source drawn with SRC_IN leaves zero alpha inside the inner circle,
        // cutting a hole and leaving a ring 4 units wide.
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mPaint.setAntiAlias(true);
        c.drawCircle(diameter / 2, diameter / 2, diameter/ 2 - ShareData.PxToDpi_xhdpi(4), mPaint);
    }

    /**
     * Rebuilds only the hollow ring at the new diameter. w and h stay the same, and the ring is
     * visible only when mBmp1 and mBmp2 are null.
     */
    public void resetPaintCircle(int diameter){
        this.diameter = diameter;
        drawPaintCircle();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.reset();
        if (mBmp1 != null) {
            // The offset centres the bitmap: with w 60 and diameter 48 it is drawn at 30 - 24 = 6.
            canvas.drawBitmap(mBmp1, w / 2 - diameter / 2, h / 2 - diameter / 2, mPaint);
        } else if (mBmp2 != null) {
            canvas.drawBitmap(mBmp2, w / 2 - diameter / 2, h / 2 - diameter / 2, mPaint);
        } else if (mBmp3!=null) {
            canvas.drawBitmap(mBmp3, w / 2 - diameter / 2, h / 2 - diameter / 2, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always asks for exactly w by h, whatever the parent's specs ask.
        setMeasuredDimension(w, h);
    }
}
