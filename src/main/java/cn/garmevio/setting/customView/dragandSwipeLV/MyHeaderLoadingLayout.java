/*
 * A pull-to-refresh header that swaps frame animations by refresh state and cycles its background
 * through four colours. The constructor inflates my_pull_to_refresh_header into itself and anchors
 * the view group to the bottom. After 200 ms it starts a runnable that changes the background
 * colour and reposts itself every 1500 ms. pullToRefresh, releaseToRefresh and refreshing call
 * runFrame with 0, 1 or 2, which puts a fresh AnimationView, centred in the view group, in place
 * of the current one and feeds it mipmap frames looked up by name. When the refreshing sequence
 * ends, runFrame2 loads a longer, repeating sequence into the current view.
 */
package cn.garmevio.setting.customView.dragandSwipeLV;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.garmevio.contacts.customview.PullToRefresh.LoadingLayoutBase;
import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.AnimationDialog;
import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;

public class MyHeaderLoadingLayout extends LoadingLayoutBase {

    private FrameLayout mViewGroup;
    private Context mContext;
    /**
     * The four background colours, applied by mRunnable in order 0 to 3.
     */
    private final String BG_COLOR_0 = "#fc535f";
    private final String BG_COLOR_1 = "#47c5ff";
    private final String BG_COLOR_2 = "#22e677";
    private final String BG_COLOR_3 = "#ffdd00";
    private String mCurrentColor = BG_COLOR_0;
    /**
     * Counts colour changes and is taken mod 4 to choose the next colour; the 0 case resets it, so
     * it stays between 0 and 4.
     */
    private int mCurrentColorType = 0;
    private AnimationView mAnimationView;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: at 0 the first colour is chosen and the counter becomes 1; values 1, 2 and 3
            // choose the next colours; at 4 the mod gives 0, which resets the counter and starts
            // the cycle again.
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

            mCurrentColorType++;
            setBackgroundColor(Color.parseColor(mCurrentColor));
            // The runnable reposts itself, so after the first run the colour changes every 1500
            // ms.
            postDelayed(mRunnable, 1500);
        }
    };


    public MyHeaderLoadingLayout(Context context) {
        super(context);
        mContext = context;
        // Inflated with this as root, so the layout's children become children of this header.
        LayoutInflater.from(context).inflate(R.layout.my_pull_to_refresh_header,this);
        mViewGroup = (FrameLayout) findViewById(R.id.viewGroup);
        // The existing params object is changed in place rather than replaced.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewGroup.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        reset();
        // The first colour is applied after 200 ms; until then no background colour is set here.
        postDelayed(mRunnable, 200);
    }

    @Override
    public int getContentSize() {
        // Returns the inner group's last laid-out height, which is 0 before the first layout pass.
        return mViewGroup.getHeight();
    }

    @Override
    public void pullToRefresh() {
        Log.w("MyLoadingLayout", "pullToRefresh");
        runFrame(0);
    }

    @Override
    public void releaseToRefresh() {
        runFrame(1);
        Log.w("MyLoadingLayout", "releaseToRefresh");
    }

    private int cout = 0;
    @Override
    public void onPull(float scaleOfLayout) {
        // cout counts every pull callback and is never reset; only every tenth call is logged.
        cout++;
        if(cout%10 == 0){
            Log.w("MyLoadingLayout", "onPull");
        }
    }

    @Override
    public void refreshing() {
        Log.w("MyLoadingLayout", "refreshing");
        runFrame(2);
    }

    @Override
    public void reset() {
        Log.w("MyLoadingLayout", "reset");
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        Log.w("MyLoadingLayout", "setPullLabel");
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        Log.w("MyLoadingLayout", "setRefreshingLabel");
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        Log.w("MyLoadingLayout", "setReleaseLabel");
    }

    private int animationtype0 = 0;
    private int animationtype1 = 1;
    private int animationtype2 = 2;

    /**
     * Type 0 (pulling) loads 11 frames with value 30, type 1 (release) 68 frames with value 10,
     * and type 2 (refreshing) 11 frames with value 30 and then chains to runFrame2. Any other
     * value leaves the new view without data.
     */
    public  void runFrame(int type){
        // Both branches end with a new 285 by 150 AnimationView, sized through
        // ShareData.PxToDpi_xhdpi and centred. Any old view is cleared and removed first, so this
        // class keeps only one attached.
        if(mAnimationView != null){
            mAnimationView.ClearAll();
            mViewGroup.removeView(mAnimationView);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                    ShareData.PxToDpi_xhdpi(285), ShareData.PxToDpi_xhdpi(150));
            fl.gravity = Gravity.CENTER;
            mAnimationView = new AnimationView(mContext);
            mViewGroup.addView(mAnimationView, fl);
        } else {
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                    ShareData.PxToDpi_xhdpi(285), ShareData.PxToDpi_xhdpi(150));
            fl.gravity = Gravity.CENTER;
            mAnimationView = new AnimationView(mContext);
            mViewGroup.addView(mAnimationView, fl);
        }

        ArrayList<AnimationView.AnimFrameData> datas = new ArrayList<>();
        int resId = 0;
        String picPathStart = "xl200";
        AnimationView.AnimFrameData animFrameData;
        switch (type){
            case 0:
                //pulling
                for(int i = 1; i <= 11; i++){
                    if(i < 10){
                        picPathStart = picPathStart + "0";
                    }
                    // getIdentifier returns 0 when no mipmap has that name; the 0 is only logged
                    // and is still added as a frame.
                    resId = mContext.getResources().getIdentifier(
                            picPathStart + i, "mipmap", mContext.getPackageName());
                    if(resId == 0){
                        Log.w("MyLoadingLayout", "resId"+i);
                    }
                    // Only the last frame is built with true as its third argument.
                    if(i != 11){
                        animFrameData = new AnimationView.AnimFrameData( resId, 30, false);
                    } else {
                        animFrameData = new AnimationView.AnimFrameData( resId, 30, true);
                    }
                    datas.add(animFrameData);
                    // The prefix is restored so the next iteration starts from the base name
                    // again.
                    picPathStart = "xl200";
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
                //release

                picPathStart = "xl100";
                // Same naming with prefix xl100: i=5 gives "xl10005" and i=68 gives "xl10068".
                for(int i = 1; i <= 68; i++){
                    if(i < 10){
                        picPathStart = picPathStart + "0";
                    }
                    resId = mContext.getResources().getIdentifier(
                            picPathStart + i, "mipmap", mContext.getPackageName());
                    if(resId == 0){
                        Log.w("MyLoadingLayout", "resId"+i);
                    }
                    if(i != 68){
                        animFrameData = new AnimationView.AnimFrameData( resId, 10, false);
                    } else {
                        animFrameData = new AnimationView.AnimFrameData( resId, 10, true);
                    }
                    datas.add(animFrameData);
                    picPathStart = "xl100";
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
                //refreshing

                picPathStart = "xl200";
                // Refreshing reuses the pulling frames, but no frame is built with true here.
                for(int i = 1; i <= 11; i++){
                    if(i < 10){
                        picPathStart = picPathStart + "0";
                    }
                    resId = mContext.getResources().getIdentifier(
                            picPathStart + i, "mipmap", mContext.getPackageName());
                    if(resId == 0){
                        Log.w("MyLoadingLayout", "resId"+i);
                    }
                    animFrameData = new AnimationView.AnimFrameData( resId, 30, false);
                    datas.add(animFrameData);
                    picPathStart = "xl200";
                }
                mAnimationView.SetData_xhdpi(datas, new AnimationDialog.Callback() {
                    @Override
                    public void OnClick() {

                    }

                    @Override
                    public void OnAnimationEnd() {
                        isStartAnim = false;
                        // runFrame2 reads the field, so it acts on whichever AnimationView is
                        // current when this callback fires.
                        runFrame2();
                    }
                });
                mAnimationView.SetGravity(Gravity.FILL);
                mAnimationView.Start();
                break;
        }
        // This is applied after Start for every type, including values that match no case.
        mAnimationView.SetRepeat(false);
    }

    private boolean isStartAnim = false;

    /**
     * Relies on mAnimationView being non-null; it is set once runFrame has run, and runFrame's
     * refreshing end callback is the caller.
     */
    public  void runFrame2(){
        ArrayList<AnimationView.AnimFrameData> datas = new ArrayList<>();
        int resId = 0;
        String picPathStart = "xl0";
        AnimationView.AnimFrameData animFrameData;
        // Three-digit numbers: i=7 gives "xl0007", i=42 gives "xl0042" and i=140 gives "xl0140".
        for(int i = 1; i <= 140; i++){
            if(i < 10){
                picPathStart = picPathStart + "00";
            } else if(i < 100){
                picPathStart = picPathStart + "0";
            }
            resId = mContext.getResources().getIdentifier(
                    picPathStart + i, "mipmap", mContext.getPackageName());
            if(resId == 0){
                Log.w("MyLoadingLayout", "resId"+i);
            }
            animFrameData = new AnimationView.AnimFrameData( resId, 30, false);

            datas.add(animFrameData);
            picPathStart = "xl0";
        }
        mAnimationView.SetData_xhdpi(datas, new AnimationDialog.Callback() {
            @Override
            public void OnClick() {

            }

            @Override
            public void OnAnimationEnd() {

            }
        });
        // Unlike the sequences in runFrame, this one repeats, and no frame is built with true.
        mAnimationView.SetRepeat(true);
        mAnimationView.SetGravity(Gravity.FILL);
        mAnimationView.Start();
    }
}
