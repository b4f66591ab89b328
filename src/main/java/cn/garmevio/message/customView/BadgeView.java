/*
 * Styles a TextView as a white 12sp label on a red oval and places it by hand against the target's
 * bounds inside the target's parent. A layout listener on the target calls place() each time the
 * target is laid out, so the badge follows it. show() attaches the badge once and then places it.
 * hide() only changes visibility, so the badge stays attached for the next show().
 */
package cn.garmevio.message.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A small label (a count or a dot) drawn over a corner of a target view. It sits in the overlay
 * of the target's parent, so the layout around the target stays as it is. Hidden until show().
 */
public class BadgeView extends TextView {

    /**
     * Any value other than these five falls to the default branch of place(), which is top-right.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * With a null target the badge is never attached or placed.
     */
    private final View mTarget;
    private int mBadgePosition = POSITION_TOP_RIGHT;
    private int mHorizontalMargin;
    private int mVerticalMargin;

    public BadgeView(Context context, View target) {
        super(context);
        mTarget = target;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.RED);
        setBackground(bg);
        setVisibility(GONE);
        if (mTarget != null) {
            // place() returns early while the badge is hidden, so a hidden badge is not measured
            // on target layouts.
            mTarget.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    place();
                }
            });
        }
    }

    /**
     * One of the POSITION_ constants: the corner of the target the badge sits in.
     */
    public void setBadgePosition(int position) {
        // Only stored; the badge moves at the next show() or target layout.
        mBadgePosition = position;
    }

    /**
     * Pixels between the badge and the target's edges.
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        // Only stored, like the position. Neither margin is used by POSITION_CENTER.
        mHorizontalMargin = horizontal;
        mVerticalMargin = vertical;
    }

    public void show() {
        // The getParent() check stops repeated show() calls from adding the badge to the overlay
        // twice. If the target's parent is not a ViewGroup, the badge stays detached and place()
        // does nothing.
        if (mTarget != null && getParent() == null && mTarget.getParent() instanceof ViewGroup) {
            ((ViewGroup) mTarget.getParent()).getOverlay().add(this);
        }
        setVisibility(VISIBLE);
        // This comes after setVisibility because place() skips invisible badges.
        place();
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Visible, and its target is shown too.
     */
    @Override
    public boolean isShown() {
        // Without a parent or a shown target, a VISIBLE badge still counts as not shown.
        return getVisibility() == VISIBLE && getParent() != null && mTarget != null && mTarget.isShown();
    }

    private void place() {
        if (mTarget == null || getParent() == null || getVisibility() != VISIBLE) {
            return;
        }
        // Views in an overlay are not measured or laid out by the parent, so the badge takes its
        // natural text size here.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int x;
        int y;
        // Target bounds are in the parent's coordinates, which the overlay shares. For a target
        // with right 200 and top 50, a 30x20 badge and margins 4,4, top-right gives x = 200-30-4 =
        // 166 and y = 54.
        switch (mBadgePosition) {
            case POSITION_TOP_LEFT:
                x = mTarget.getLeft() + mHorizontalMargin;
                y = mTarget.getTop() + mVerticalMargin;
                break;
            case POSITION_BOTTOM_LEFT:
                x = mTarget.getLeft() + mHorizontalMargin;
                y = mTarget.getBottom() - h - mVerticalMargin;
                break;
            case POSITION_BOTTOM_RIGHT:
                x = mTarget.getRight() - w - mHorizontalMargin;
                y = mTarget.getBottom() - h - mVerticalMargin;
                break;
            case POSITION_CENTER:
                x = (mTarget.getLeft() + mTarget.getRight() - w) / 2;
                y = (mTarget.getTop() + mTarget.getBottom() - h) / 2;
                break;
            default:
                x = mTarget.getRight() - w - mHorizontalMargin;
                y = mTarget.getTop() + mVerticalMargin;
                break;
        }
        layout(x, y, x + w, y + h);
    }
}
