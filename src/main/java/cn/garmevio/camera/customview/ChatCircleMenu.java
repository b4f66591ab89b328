/*
 * Builds a circular mode selector: a ring of three icons that rotates around a fixed point, plus a
 * centre action button, all reported through one integer listener. Taps on the ring icons and
 * swipes around the circle both go through set_btn, which highlights the chosen icon, starts
 * rotate_to's animation and passes the index 0 to 2 to the listener. A swipe is read by calling
 * calcDegree at finger-down and finger-up, giving clockwise angles from twelve o'clock, and the
 * selection steps by one in the direction turned. The centre button reports 4 for a tap, 5 for a
 * long press and 6 when that long press is released. The working flag is cleared only when the
 * rotation animation ends, so no new selection is taken until the ring has settled.
 */
package cn.garmevio.camera.customview;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.garmevio.facechat.R;
import cn.garmevio.utils.BeepAndVibratesUtils;

public class ChatCircleMenu extends RelativeLayout {


    private Context mContext;
    private Handler mHandler = new Handler();
    private int i = 0;
    /**
     * Pivot of the swipe gesture in the scroll view's touch coordinates, set to 100dp by 100dp in
     * init.
     */
    int ctl_center_x;
    int ctl_center_y;
    /**
     * Angle from calcDegree at the last finger-down on the scroll view, compared with the
     * finger-up angle to find the swipe direction.
     */
    int down_angle = 0;
    ImageView btn1;
    ImageView btn2;
    ImageView btn3;
    ImageView center_btn;

    OnClickListener callback;
    RelativeLayout btns_circyle;

    /**
     * Index of the highlighted mode, from 0 to 2. It starts at 1 to match the camera icon that
     * init highlights.
     */
    int selected = 1;
    /**
     * Rotation of the ring after the last finished animation. to_r holds the rotation being
     * animated toward.
     */
    int old_rotate = 0;
    int to_r = 0;
    /**
     * Holds 1 from the start of a selection until its rotation animation ends, and set_btn ignores
     * calls while it is 1.
     */
    int working = 0;
    /**
     * Holds 1 between a long press on the centre button and the release of that press, so the
     * release can be reported as 6.
     */
    int old_long_click = 0;
    boolean frozen = false;
    /**
     * Set when a touch starts on the centre button, so the scroll view's finger-up is not taken as
     * a ring swipe.
     */
    boolean center_btn_down = false;

    private centerBtnAnimationCallBack centerBtnAnimationcallback;
    public interface centerBtnAnimationCallBack{
        void onAnimationStart();
        void onAnimationEnd();
        void onAnimationRepeat();
    }

    public ChatCircleMenu(Context context, OnClickListener cb)
    {
        super(context);

        mContext = context;
        callback = cb;
        init();
    }

    /**
     * Picks the centre icon for states 0 to 4. Any other value leaves the current image in place.
     */
    public void set_center_btn(int id)
    {
        switch(id)
        {
            case 0:
                center_btn.setImageResource(R.mipmap.ic_nomal_button);
                break;
            case 1:
                center_btn.setImageResource(R.mipmap.ic_video_start);
                break;
            case 2:
                center_btn.setImageResource(R.mipmap.ic_video_rejust);
                break;
            case 3:
                center_btn.setImageResource(R.mipmap.ic_video_call);
                break;
            case 4:
                center_btn.setImageResource(R.mipmap.ic_video_loading);
                break;
        }
    }

    public void set_frozen(boolean b)
    {
        frozen = b;
    }

    /**
     * Does nothing while frozen, when id is already selected, or while a rotation is still
     * running. Otherwise it resets all three icons to normal before highlighting the chosen one,
     * so at most one shows as selected, and the listener hears id after the animation has started.
     */
    public void set_btn(int id)
    {
        if(!frozen)
        {
            if(selected != id && working != 1)
            {
                working = 1;

                btn1.setImageResource(R.mipmap.ic_text_normal);
                btn2.setImageResource(R.mipmap.ic_camera_normal);
                btn3.setImageResource(R.mipmap.ic_video_normal);

                switch(id)
                {
                    case 0:
                        btn1.setImageResource(R.mipmap.ic_text_selected);
                        break;
                    case 1:
                        btn2.setImageResource(R.mipmap.ic_camera_selected);
                        break;
                    case 2:
                        btn3.setImageResource(R.mipmap.ic_video_selected);
                        break;
                }

                rotate_to(id);

                if(callback != null)
                {
                    callback.OnClick(id);
                }
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 100dp at density 2.625 gives
     * 262.5 + 0.5 = 263.
     */
    public static int dip2px(Context context,float dipValue){
        float scale=context.getResources().getDisplayMetrics().density;
        return (int)(dipValue*scale+0.5f);
    }

    public static interface OnClickListener{
        void OnClick(int id);
    }

    /**
     * Returns the angle of (x, y) around the pivot, measured clockwise from straight up, from 0 to
     * 360. atan2 on screen coordinates, where y grows downward, gives -180 to 180 with 0 pointing
     * right, and each quadrant branch shifts that value; exactly one branch matches any point.
     */
    public int calcDegree(float x, float y)
    {
        int rx = (int) (x - ctl_center_x);
        int ry = (int) (y - ctl_center_y);
        double radians = Math.atan2(ry, rx);
        int f = (int) Math.toDegrees(radians);

        // Upper right: atan2 gives -90 to 0, so adding 90 yields 0 to 90, and a point straight
        // above gives -90 + 90 = 0.
        if(rx >= 0 && ry <= 0)
        {
            f += 90;
        }

        // Upper left: atan2 gives -180 to -90, so adding 450 yields 270 to 360.
        if(rx < 0 && ry < 0)
        {
            f += 450;
        }

        // Lower right: atan2 gives 0 to 90, which becomes 90 to 180.
        if(rx >= 0 && ry > 0)
        {
            f += 90;
        }

        // Lower left, including straight left where atan2 is 180, maps to 180 to 270.
        if(rx < 0 && ry >= 0)
        {
            f += 90;
        }

        return f;
    }

    /**
     * 中间按钮的可用状态
     * @param isEnable
     */
    public void setCenterBtnEnable(Boolean isEnable){
        center_btn.setEnabled(isEnable);
    }

    void init()
    {
        ctl_center_x = this.dip2px(getContext(),100);
        ctl_center_y = this.dip2px(getContext(),100);

        RelativeLayout view = (RelativeLayout) RelativeLayout.inflate(this.getContext(), R.layout.cmenu, null);
        this.addView(view);

        btns_circyle = (RelativeLayout)view.findViewById(R.id.menu);
        btn1 = (ImageView)view.findViewById(R.id.imageView1);
        btn2 = (ImageView)view.findViewById(R.id.imageView2);
        btn3 = (ImageView)view.findViewById(R.id.imageView3);
        center_btn = (ImageView)view.findViewById(R.id.imageView4);

        final ScrollView sv = (ScrollView)view.findViewById(R.id.scrollView);
        // Returns true for every touch, so the scroll view itself never scrolls and only the angle
        // logic reacts.
        sv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

                    // Cleared here so that a flag left over from an earlier centre-button press
                    // does not block this swipe.
                    center_btn_down = false;
                    down_angle = calcDegree(arg1.getX(), arg1.getY());
                }

                if(arg1.getAction() == MotionEvent.ACTION_UP)
                {
                    if(center_btn_down == false)
                    {
                        int up_angle = calcDegree(arg1.getX(), arg1.getY());

                        // The swipe crossed twelve o'clock, where the angle wraps from 360 to 0,
                        // so the usual comparison is reversed.
                        if((down_angle > 270 && up_angle < 90) || (up_angle > 270 && down_angle < 90))
                        {
                            // Down 10, up 350 is a counterclockwise turn and moves to the next
                            // index, capped at 2.
                            if(down_angle < up_angle)
                            {
                                if(selected < 2)
                                {
                                    set_btn(selected + 1);
                                }
                            }

                            // Down 350, up 10 is a clockwise turn and moves to the previous index,
                            // stopping at 0.
                            if(down_angle > up_angle)
                            {
                                if(selected > 0)
                                {
                                    set_btn(selected - 1);
                                }
                            }
                        }
                        else
                        {
                            // Without a wrap, a falling angle is a counterclockwise turn: down
                            // 200, up 120 steps from selected to selected + 1.
                            if(down_angle > up_angle)
                            {
                                if(selected < 2)
                                {
                                    set_btn(selected + 1);
                                }
                            }

                            // A rising angle, such as 120 to 200, is clockwise and steps back by
                            // one. Equal angles change nothing.
                            if(down_angle < up_angle)
                            {
                                if(selected > 0)
                                {
                                    set_btn(selected - 1);
                                }
                            }
                        }
                    }
                }

                return true;
            }
        });

        // Matches the initial selected value of 1.
        btn2.setImageResource(R.mipmap.ic_camera_selected);
        this.set_center_btn(0);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_btn(0);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_btn(1);
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_btn(2);
            }
        });

        center_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null)
                {
                    // A tap reports 4 and clears any leftover long-press state.
                    callback.OnClick(4);
                    old_long_click = 0;
                }
            }
        });

        center_btn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(callback != null)
                {
                    // A long press reports 5 and arms the release report in the touch listener
                    // below.
                    callback.OnClick(5);
                    old_long_click = 1;
                }

                return true;
            }
        });

        center_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    center_btn_down = true;
                }
                if(old_long_click == 1)
                {
                    // Release or cancel after a long press reports 6 once and then disarms.
                    if(motionEvent.getAction() == MotionEvent .ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        if(callback != null)
                        {
                            callback.OnClick(6);
                        }
                        old_long_click = 0;
                    }
                }
                return false;//必须为false或者0或者没有这句，长按才会有效果的
            }
        });

    }

    public void rotate_to(int id){
        // selected changes at once, before the animation, so swipes handled during the 250 ms use
        // the new index.
        selected = id;

        switch(id)
        {
            case 0:
                to_r = 60;
                break;
            case 1:
                to_r = 0;
                break;
            case 2:
                to_r = -60;
                break;
        }
        // Difference from the last settled rotation. For example, index 1 to 0 gives 60 - 0 = 60,
        // and index 2 to 0 gives 60 - (-60) = 120.
        int dr = to_r - old_rotate;

        // The view is set to its final angle right away. The animation then runs from -dr to 0
        // relative to that angle, so the ring appears to start at old_rotate and turn to to_r.
        btns_circyle.setRotation(to_r);

        RotateAnimation ra = new RotateAnimation(-dr, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(250);
        ra.setFillAfter(true);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The ring counts as settled only here: the new angle becomes old_rotate and
                // working returns to 0, which lets set_btn accept the next selection.
                BeepAndVibratesUtils.playBeepSound(mContext,R.raw.chat_mode_change_beep,false);
                old_rotate = to_r;
                working = 0;
            }
        });
        btns_circyle.startAnimation(ra);
    }

    /**
     * Stores the centre-button animation listener, replacing any earlier one.
     */
    public void setcenterBtnAnimationCallBack(final centerBtnAnimationCallBack callback){
        centerBtnAnimationcallback = callback;
    }
}
