/*
 * Draws a horizontal list's children with a depth and fade effect that grows with distance from
 * the visible center. dispatchDraw hands every child to dispatchCustomDraw, which sends children
 * whose adapter position is in range through draw3dChildView and draws the others plainly.
 * draw3dChildView turns a child's horizontal offset into a camera Z translation and an alpha, then
 * restores canvas and camera state after each child so transforms do not build up.
 */
package cn.garmevio.emoji.chooseEmoji;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

public class SelectEmojiView extends HorizontalListView {

    /**
     * Largest camera Z translation, reached at and beyond maxDistance from the center; a centered
     * child gets 0.
     */
    private float maxZoom = 70;
    /**
     * Lowest alpha, used at and beyond maxDistance; a centered child is fully opaque.
     */
    private float minAlpha = 0.5f;
    private Camera mCamera;
    private Matrix mMatrix;
    private DrawFilter mDrawFilter;

    public SelectEmojiView(Context context) {
        super(context);
    }

    public SelectEmojiView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws the children with the depth and alpha transform; super.dispatchDraw runs only
        // when there are no children, so no child is drawn twice.
        dispatchCustomDraw(canvas);
        if (getChildCount() == 0) {
            super.dispatchDraw(canvas);
        }
    }

    private void dispatchCustomDraw(Canvas canvas) {

        if (mDrawFilter == null) {
            // Created once and reused; it adds anti-aliasing and bitmap filtering so the
            // transformed children draw smoothly.
            mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        canvas.setDrawFilter(mDrawFilter);
        long drawingTime = getDrawingTime();
        final int count = getCount();
        int childCount = getChildCount();
        int headViewCount = getFirstVisiblePosition();
        int allCount = count+0;
        for (int i = 0; i < childCount; i++) {

            // headViewCount + i is the child's adapter position; only positions from 0 to
            // getCount() - 1 get the 3D effect.
            if (headViewCount + i > -1 && headViewCount + i < allCount) {
                //这里是手动绘制的数据，左右移动都需要绘制
                draw3dChildView(canvas, i, drawingTime);
            } else {
                //此处是绘制头部和尾部的View，不需要做特殊处理，
                //正常绘制一次就好了
                View child = getChildAt(i);
                drawChild(canvas, child, drawingTime);
            }
        }
    }

    public void draw3dChildView(Canvas canvas, int i, long drawingTime) {
        float alphaValue = 1;
        float zoomValue = maxZoom;
        //获取Child
        View child = getChildAt(i);
        //　控件中心点坐标
        int viewCenter = getScrollX() + getWidth() / 2;
        // 子控件距离左边值
        int childLeft = child.getLeft();
        // 子控件自身宽
        int childWidth = child.getWidth();
        //　当前子控件中心x坐标
        int childCenter = childLeft + childWidth / 2;
        //　当前子控件中心y坐标
        int childCenterY = child.getTop() + child.getHeight() / 2;
        //　当前子控件中心距离父控件中心的距离
        int distance = childCenter - viewCenter;
        // Integer math: a 400 px wide view at scrollX 0 gives viewCenter 200 and maxDistance 200 /
        // 4 * 3 = 150.
        int maxDistance = viewCenter / 4 * 3;//当子view距离中心3/4时显示最小值
        float scale1 = 1;//zoom插值

        zoomValue = maxZoom;
        alphaValue = minAlpha;

        if (Math.abs(distance) >= maxDistance) {
            //当childView的中心点距离viewCenter的距离超过３／４时，不在变化
            zoomValue = maxZoom;
            alphaValue = minAlpha;
        } else if (Math.abs(distance) == 0) {
            //alpha最大值
            zoomValue = 0;
            alphaValue = 1;
        } else {
            //深度变换视差 距离/最大距离* 最大缩放距离。
            scale1 = Math.abs(distance) * 1.0f / (viewCenter * 1.0f / 4 * 3);
            // Example: with maxDistance 150 and a child centered 75 px away, scale1 is 0.5, so
            // zoomValue is 35 and alphaValue is round((1 - 0.5 * 0.5) * 100) / 100 = 0.75.
            zoomValue = Math.round(maxZoom * scale1 * 100) / 100f;
            alphaValue = Math.round((1 - (1 - minAlpha) * scale1) * 100) / 100f;

        }
        if (mCamera == null) {
            mCamera = new Camera();
        }
        if (mMatrix == null) {
            mMatrix = new Matrix();
        }
        // Saving here and restoring to this count after drawing keeps each child's matrix from
        // affecting the next child.
        int w = canvas.save();
        //保存camera当前状态
        mCamera.save();
        //清空之前的矩阵状态
        mMatrix.reset();
        //设置当前view在Z轴上所移动的距离量
        mCamera.translate(0, 0, zoomValue);
        //把camera的当前状态关联到matrix中
        mCamera.getMatrix(mMatrix);
        // 恢复camera之前的状态
        mCamera.restore();
        //  以 child 的中心点为变换中心
        mMatrix.preTranslate(-childCenter, -childCenterY);
        // The camera matrix works about the origin; translating by the negative center first and
        // back afterwards applies the depth shift about the child's own center.
        mMatrix.postTranslate(childCenter, childCenterY);
        //　matrix 组合改变坐标样式 应用到画布
        canvas.concat(mMatrix);
        //set Alpha
        child.setAlpha(alphaValue);
        //draw child
        drawChild(canvas, child, drawingTime);
        // setAlpha above changes the child view itself, so the value stays on it until the next
        // draw sets it again.
        canvas.restoreToCount(w);

    }
}
