/*
 * Detects a fast downward pull on a view and reports it through Callback.OnPullDown. A host view
 * forwards its events to onInterceptTouchEvent, dispatchTouchEvent or onTouchEvent, each gated by
 * Callback.CanControl. A pull needs two things in one gesture: OnMove sees the finger more than
 * TOUCH_SIZE below its down point and sets isFiling, and the wrapped detector's onFling stores a
 * vertical velocity, which OnUp compares with VERTICAL_SPEED. OnDown clears the stored velocities
 * so each gesture starts fresh.
 */
package cn.garmevio.album.utils;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.garmevio.tianutils.ShareData;

public class GestureListener implements GestureDetector.OnGestureListener {

    private static final String TAG = "GestureListener";

    protected GestureDetectorCompat mDetector;

    private Callback mCB;

    /**
     * Minimum downward fling speed, in the detector's pixels per second, for OnUp to report a
     * pull.
     */
    public static final int VERTICAL_SPEED = 1800;

    protected float mVelocityX;

    protected float mVelocityY;

    private float mDownX;

    private float mDownY;

    private float mCurrentX;

    private float mCurrentY;

    private boolean isFiling = false;

    /**
     * Fixed per instance at construction as a fifth of ShareData.m_screenHeight; a 1920-pixel
     * screen gives 384.
     */
    private final int TOUCH_SIZE = ShareData.m_screenHeight / 5;

    public interface Callback {
        boolean CanControl();

        void OnPullDown();
    }

    public GestureListener(Context ctx, Callback cb) {
        this.mCB = cb;
        this.mDetector = new GestureDetectorCompat(ctx, this);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCB.CanControl()) {
            // The detector runs before the switch, so on ACTION_UP onFling has already stored the
            // velocity that OnUp reads.
            this.mDetector.onTouchEvent(ev);
            // Only single-pointer events feed the pull tracking; multi-touch events still reach
            // the detector.
            if(ev.getPointerCount() == 1) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        OnDown(ev.getX(), ev.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        OnMove(ev.getX(), ev.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                        OnUp(ev.getX(), ev.getY());
                        break;
                }
            }
            // Consumes every event while control is allowed.
            return true;
        }
        return false;
    }

    /**
     * Steals the gesture from child views once the finger is more than TOUCH_SIZE below the
     * recorded down point; smaller moves stay with the children.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCB.CanControl()) {
            mCurrentX = ev.getX();
            mCurrentY = ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    OnDown(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    float offsetX = mCurrentX - mDownX; //偏移量X
                    float offsetY = mCurrentY - mDownY; //偏移量y

                    if(offsetY > TOUCH_SIZE) {
                        return true; //拦截事件
                    }
                    break;
                case MotionEvent.ACTION_UP:
                default:
                    break;
            }
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (mCB.CanControl()) {
            this.mDetector.onTouchEvent(ev);
            if(ev.getPointerCount() == 1) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        OnDown(ev.getX(), ev.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        OnMove(ev.getX(), ev.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                        OnUp(ev.getX(), ev.getY());
                        break;
                }
            }
            return true;
        }
        return false;
    }

    private void OnDown(float mDownX, float mDownY) {
        mVelocityX = 0;
        mVelocityY = 0;
        this.mDownX = mDownX;
        this.mDownY = mDownY;
    }

    private void OnMove(float moveX, float moveY) {
        mCurrentX = moveX;
        mCurrentY = moveY;

        float offsetX = mCurrentX - mDownX; //偏移量X
        float offsetY = mCurrentY - mDownY; //偏移量y
        // Positive offsetY means the finger moved down the screen; once past TOUCH_SIZE the flag
        // stays set until OnUp.
        if(offsetY > TOUCH_SIZE) {
            isFiling = true;
        }
    }

    private void OnUp(float mCurrentX, float mCurrentY) {

        if(isFiling) { //如果是下拉事件
            isFiling = false;
            // A pull is reported only if the gesture passed the distance check and ended with a
            // downward fling faster than VERTICAL_SPEED; positive velocityY means downward motion.
            if(mVelocityY > VERTICAL_SPEED) {
                mCB.OnPullDown();
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(e1 == null || e2 == null) {
            return false;
        }
        float distanceX = e1.getX() - e2.getX(); //偏移量X
        float distanceY = e1.getY() - e2.getY(); //偏移量y
        // The distance test passes on either axis, so a long sideways fling also stores
        // velocities, but OnUp still needs isFiling from a downward move.
        if(Math.abs(distanceX) > TOUCH_SIZE || Math.abs(distanceY) > TOUCH_SIZE) {
            mVelocityX = velocityX;
            mVelocityY = velocityY;
        }
        return false;
    }

    /**
     * Every entry point calls CanControl on the callback, so it must not be null.
     */
    public void setmCB(Callback mCB) {
        this.mCB = mCB;
    }
}
