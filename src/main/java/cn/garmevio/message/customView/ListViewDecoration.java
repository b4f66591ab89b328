/*
 * Reserves mHeight pixels under a row through getItemOffsets, then paints a rectangle of the
 * resource color into that gap in onDraw. Both decisions go through hasLine, so the space and the
 * drawn line always match.
 */
package cn.garmevio.message.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.facechat.R;

/**
 * A one-pixel line under each row of a vertical list. With drawLastLine the last row gets one
 * too; otherwise the list ends without a line.
 */
public class ListViewDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final boolean mDrawLastLine;
    private final int mHeight = 1;

    public ListViewDecoration(Context context, boolean drawLastLine) {
        mDrawLastLine = drawLastLine;
        mPaint.setColor(ContextCompat.getColor(context, R.color.text_color_white3));
    }

    /**
     * A child with no adapter position, such as one being removed, gets neither space nor a line.
     * With 5 items and drawLastLine false, positions 0 to 3 get a line and position 4 does not,
     * because 4 < 4 fails. A list with no adapter draws a line under every child.
     */
    private boolean hasLine(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        return mDrawLastLine || parent.getAdapter() == null || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent) ? mHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The line spans the list's width inside its horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasLine(child, parent)) {
                // translationY is added so the line moves with rows that are being animated.
                int top = child.getBottom() + (int) child.getTranslationY();
                c.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }
}
