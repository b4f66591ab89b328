/*
 * Shows a pull-to-refresh loading area whose background cycles through four colours and whose
 * centre plays frame animations chosen by refresh state. The constructor inflates the layout, pins
 * the container to the top and posts the colour runnable, which then reposts itself. The pull,
 * release and refreshing callbacks call runFrame with types 0, 1 and 2. Each call swaps in a new
 * AnimationView and loads a frame list looked up by mipmap name. Type 2 chains into runFrame2 when
 * it ends, which loads a looping sequence into that same view, so runFrame2 relies on runFrame
 * having created it first.
 */
package cn.garmevio.contacts.customview.PullToRefresh.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.garmevio.contacts.customview.PullToRefresh.LoadingLayoutBase;
import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.AnimationDialog;
import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;

/**
 * Frame-animation loading layout used for Pull-To-Refresh.
 */

public class MyFooterLoadingLayout extends LoadingLayoutBase {

    /**
     * Background colours applied in index order 0 to 3 by the cycling runnable through
     * Color.parseColor.
     */
    private final String BG_COLOR_0 = "#fc535f";
    private final String BG_COLOR_1 = "#47c5ff";
    private final String BG_COLOR_2 = "#22e677";
    private final String BG_COLOR_3 = "#ffdd00";

    /**
     * Colour currently applied and the counter that picks the next one; after construction only
     * the runnable changes them.
     */
    private String mCurrentColor = BG_COLOR_0;
    private int mCurrentColorType = 0;
    private Context mContext;
    /**
     * Container the animation views are added to; its height is reported as the content size.
     */
    private FrameLayout mViewGroup;

    /**
     * Null until the first runFrame call, then replaced by a fresh view on every call.
     */
    private AnimationView mAnimationView;

    public MyFooterLoadingLayout(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.my_pull_to_refresh_header, this);
        // The cast below assumes the container's layout params are FrameLayout.LayoutParams; any
        // other type throws ClassCastException.
        mViewGroup = (FrameLayout) findViewById(R.id.viewGroup);
        ((FrameLayout.LayoutParams) mViewGroup.getLayoutParams()).gravity = Gravity.TOP;
        reset();
        // The first colour change comes 200 ms after construction; each later one is scheduled by
        // the runnable itself.
        postDelayed(mRunnable, 200);
    }


    @Override
    public int getContentSize() {
        // Returns 0 until the container has been laid out.
        return mViewGroup.getHeight();
    }

    @Override
    public void pullToRefresh() {
        runFrame(0);
    }

    @Override
    public void releaseToRefresh() {
        runFrame(1);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
    }

    @Override
    public void refreshing() {
        runFrame(2);
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
    }

    int cout = 0;

    @Override
    public void onPull(float scaleOfLayout) {
        cout ++;
        if ((cout %10) == 0) {
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        
    }

    // Cycles the background through the four colours every 1.5 s
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: the counter goes 0, 1, 2, 3, 4. At 4 the modulo gives case 0, which resets it
            // to 0 before the increment, so it stays between 0 and 4 and never overflows.
            switch (mCurrentColorType % 4) {
                case 0:
                    mCurrentColor = BG_COLOR_0;
                    mCurrentColorType = 0;
                    break;
                case 1:
                    mCurrentColor = BG_COLOR_1;
                    break;
                case 2:
                    mCurrentColor = BG_COLOR_2;
                    break;
                case 3:
                    mCurrentColor = BG_COLOR_3;
                    break;
            }
            ++mCurrentColorType;
            setBackgroundColor(Color.parseColor(mCurrentColor));
            postDelayed(mRunnable, 1500);

        }
    };


    int animationtype0 = 0;
    int animationtype1 = 1;
    int animationtype2 = 2;

    /**
     * Types 0, 1 and 2 select the pull, release and refreshing sequences; any other value still
     * replaces the view but starts no animation.
     */
    public void runFrame(int type){


        // The old view is cleared and detached before a new one is built, so only one animation
        // view sits in the container at a time.
        if (mAnimationView != null){
            mAnimationView.ClearAll();
            mViewGroup.removeView(mAnimationView);
            // A 285 by 150 box in xhdpi units, converted by ShareData and centred in the
            // container.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ShareData.PxToDpi_xhdpi(285),
                    ShareData.PxToDpi_xhdpi(150));
            params.gravity = Gravity.CENTER;
            mAnimationView = new AnimationView(mContext);
            mViewGroup.addView(mAnimationView, params);
        }else {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ShareData.PxToDpi_xhdpi(285),
                    ShareData.PxToDpi_xhdpi(150));
            params.gravity = Gravity.CENTER;
            mAnimationView = new AnimationView(mContext);
            mViewGroup.addView(mAnimationView, params);
        }

        ArrayList datas = new ArrayList();
        switch (type){
            case 0:
                String prefix = "xl200";
                int resid = 0;
                int resIndex = 1;
                int time = 30;

                // Builds two-digit frame names: i = 5 gives prefix xl2000 and name xl20005, while
                // i = 11 skips the padding and gives xl20011. The prefix is reset after each pass.
                for (int i = 1; i <= 11; ++i) {
                    if (i < 10) {
                        prefix += "0";
                    }

                    // getIdentifier returns 0 when no mipmap with that name exists in the app
                    // package.
                    resid = mContext.getResources().getIdentifier(prefix + i,"mipmap", mContext.getPackageName());

                    resIndex = i;
                    AnimationView.AnimFrameData animFrameData;
                    // Only the eleventh, last frame is built with true as its third argument.
                    if (resIndex != 11) {
                        animFrameData = new AnimationView.AnimFrameData(resid, time,false);
                    } else {
                        animFrameData = new AnimationView.AnimFrameData(resid, time,true);
                    }
                    datas.add(animFrameData);
                    prefix = "xl200";
                }

                mAnimationView.SetData_xhdpi(datas, new AnimationDialog.Callback() {
                    @Override
                    public void OnClick() {
                    }

                    @Override
                    public void OnAnimationEnd() {
                        isStartAnim = false;
                    }
                });
                mAnimationView.SetGravity(Gravity.FILL);
                mAnimationView.Start();
                break;

            case 1:

                String prefix1 = "xl100";
                int resid1 = 0;
                int resIndex1 = 1;
                int time1 = 10;

                // Same naming as case 0 with prefix xl100 over 68 frames, so i = 9 gives xl10009
                // and i = 68 gives xl10068; these frames use a duration value of 10 instead of 30.
                for (int i = 1; i <= 68; i++) {

                    if (i < 10) {
                        prefix1 += "0";
                    }

                    resid1 = mContext.getResources().getIdentifier(prefix1 + i,"mipmap", mContext.getPackageName());
                    resIndex1 = i;

                    AnimationView.AnimFrameData animFrameData1;
                    // As in case 0, only the final frame gets true.
                    if (resIndex1 != 68) {
                        animFrameData1 = new AnimationView.AnimFrameData(resid1, time1,false);
                    } else {
                        animFrameData1 = new AnimationView.AnimFrameData(resid1, time1,true);
                    }
                    datas.add(animFrameData1);
                    prefix1 = "xl100";

                }

                mAnimationView.SetData_xhdpi(datas, new AnimationDialog.Callback() {
                    @Override
                    public void OnClick() {
                    }

                    @Override
                    public void OnAnimationEnd() {
                        isStartAnim = false;

                    }
                });

                mAnimationView.SetGravity(Gravity.FILL);
                mAnimationView.Start();

                break;

            case 2:

                String prefix2 = "xl200";
                int resid2 = 0;
                int resIndex2 = 1;
                int time2 = 30;

                // Same eleven frame names as case 0, but none is built with true.
                for (int i = 1; i <= 11; ++i) {
                    if (i < 10) {
                        prefix2 += "0";
                    }

                    resid2 = mContext.getResources().getIdentifier(prefix2 + i,"mipmap", mContext.getPackageName());

                    resIndex2 = i;

                    AnimationView.AnimFrameData animFrameData;
                    animFrameData = new AnimationView.AnimFrameData(resid2, time2,false);

                    datas.add(animFrameData);
                    prefix2 = "xl200";
                }

                mAnimationView.SetData_xhdpi(datas, new AnimationDialog.Callback() {
                    @Override
                    public void OnClick() {
                    }

                    @Override
                    public void OnAnimationEnd() {
                        isStartAnim = false;
                        // When this sequence ends, the looping sequence is loaded into the same
                        // view.
                        runFrame2();
                    }
                });
                mAnimationView.SetGravity(Gravity.FILL);
                mAnimationView.Start();

                break;
        }
        // Covers all three sequences and is set after Start; runFrame2 is the only method here
        // that turns repeat on.
        mAnimationView.SetRepeat(false);


    }

    /**
     * Loads 140 frames with three-digit padding: i = 7 gives xl0007, i = 42 gives xl0042 and i =
     * 140 gives xl0140. It reuses mAnimationView, so it must run after runFrame has created one.
     */
    public void runFrame2(){

        ArrayList datas = new ArrayList();
        String prefix3 = "xl0";
        int resid3 = 0;
        int resIndex3 = 1;
        int time3 = 30;

        for (int i = 1; i <= 140; i++) {

            if (i < 10) {
                prefix3 += "00";
            } else if (i < 100){
                prefix3 += "0";
            }

            resid3 = mContext.getResources().getIdentifier(prefix3 + i,"mipmap", mContext.getPackageName());
            AnimationView.AnimFrameData animFrameData3 = new AnimationView.AnimFrameData(resid3, time3,false);
            datas.add(animFrameData3);
            prefix3 = "xl0";

        }


        mAnimationView.SetData_xhdpi(datas, new AnimationDialog.Callback() {
            @Override
            public void OnClick() {
            }

            @Override
            public void OnAnimationEnd() {

            }
        });
        // This sequence repeats, unlike the ones started by runFrame.
        mAnimationView.SetRepeat(true);
        mAnimationView.SetGravity(Gravity.FILL);
        mAnimationView.Start();

    }
    private boolean isStartAnim = false;
}
