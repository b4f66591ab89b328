/*
 * Shows a three-page swipeable guide of full-screen images and, from a button on the last page,
 * leaves for the next screen. The constructor inflates the layout, sets up a GestureDetector, then
 * builds the three pages and wires them to a ViewPager through an adapter backed by mBootViewList.
 * The button's destination depends on mIsToSeeBootGuide, which SetData sets. When it is false, the
 * guide hands off to the start page site with a from-guide marker. When it is true, a stored
 * token-expiry tag decides between the start page site and the camera page.
 */
package cn.garmevio.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.customView.ZoomOutPageTransformer;
import cn.garmevio.login.site.BootGuidePageSite;
import cn.garmevio.login.site.StartPageSite;
import cn.garmevio.message.service.RequestIMTokenService;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.utils.ImageUtils;
import cn.garmevio.msglib.utils.ProcessUtils;
import cn.garmevio.msglib.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 引导页
 */
public class BootGuidePage extends IPage implements ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener {

    private BootGuidePageSite mSite;
    private Context mContext;

    public static final String KEY_IS_FROM_BOOT_GUIDE_PAGE = "is_from_boot_guide_page";
    public static final String KEY_IS_JUST_TO_SEE_BOOT_GUIDE_PAGE = "is_just_to_see_boot_guide_page";
    private ViewPager mViewPager;
    private Button mBtnRun;
    private int mCurPosition;
    private PagerAdapter mPagerAdapter;
    private View mView1;
    private View mView2;
    private View mView3;
    private GestureDetector mGestureDetector;
    private List<View> mBootViewList;
    /**
     * Stays false unless SetData receives the see-guide key with the string "true". It is read
     * only when the last page's button is tapped, so SetData may run any time before that tap.
     */
    private boolean mIsToSeeBootGuide;

    public BootGuidePage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (BootGuidePageSite)site;
        mBootViewList = new ArrayList<>();

        // Inflating with this page as parent attaches the layout's children to it, which initView
        // needs before it looks up R.id.viewpager.
        LayoutInflater.from(mContext).inflate(R.layout.boot_guide_page, this);
        initData();
        initView();
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        // Only the exact String "true" turns the flag on. A missing key or null params leaves it
        // unchanged, and nothing here turns it back off.
        if (params != null && params.containsKey(KEY_IS_JUST_TO_SEE_BOOT_GUIDE_PAGE)) {
            if (params.get(KEY_IS_JUST_TO_SEE_BOOT_GUIDE_PAGE).equals("true")) {
                mIsToSeeBootGuide = true;
            }
        }
    }

    @Override
    public void onBack() {
        mSite.onBack();
    }

    private void initData() {
        mGestureDetector = new GestureDetector(mContext, this);
    }

    private void initView() {
        mViewPager = (ViewPager)findViewById(R.id.viewpager);

        mView1 = LayoutInflater.from(mContext).inflate(R.layout.boot_guide_page_content1, null);
        ImageView ivMain1 = (ImageView)mView1.findViewById(R.id.iv_main);
        ImageUtils.setPicToImageView(mContext, ivMain1, R.mipmap.ic_guide_page1);

        mView2 = LayoutInflater.from(mContext).inflate(R.layout.boot_guide_page_content2, null);
        final ImageView ivMain2 = (ImageView)mView2.findViewById(R.id.iv_main);

        ImageUtils.setPicToImageView(mContext, ivMain2, R.mipmap.ic_guide_page2);

        mView3 = LayoutInflater.from(mContext).inflate(R.layout.boot_guide_page_content3, null);
        ImageView ivMain3 = (ImageView)mView3.findViewById(R.id.iv_main);

        mBtnRun = (Button) mView3.findViewById(R.id.btn_ToRun);
        mBtnRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsToSeeBootGuide) {
                    String isUsrTokenExpire = FCTagMgr.GetTagValue(MainActivity.main, FCTags.IS_USER_TOKEN_EXPIRE);
                    // An empty tag is treated like "true". For example, a missing tag or "true"
                    // opens StartPageSite with no animation, while "false" or any other value goes
                    // to the camera page.
                    if (StrUtils.isEmpty(isUsrTokenExpire)
                            || (!StrUtils.isEmpty(isUsrTokenExpire) && isUsrTokenExpire.equals("true"))) {
                        MyFramework.SITE_Open(MainActivity.main, true, StartPageSite.class, null, Framework.ANIM_NONE);
                    } else {
                        // 跳到相机
                        turnToCameraPage();
                    }
                } else {
                    turnToStartPage();
                }

            }
        });
        ImageUtils.setPicToImageView(mContext, ivMain3, R.mipmap.ic_guide_page3);

        // List order fixes page order, so mView3, the page holding the button, is the last page.
        mBootViewList.add(mView1);
        mBootViewList.add(mView2);
        mBootViewList.add(mView3);

        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mBootViewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each position maps to one fixed view from the list, added on instantiate and
                // removed on destroy. Because the same instances are re-added, the images set in
                // initView survive being paged out and back in.
                View view = mBootViewList.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mBootViewList.get(position));
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Identity comparison works because instantiateItem returns the page view itself
                // as its key object.
                return arg0 == arg1;
            }
        };

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setPageTransformer(false, new ZoomOutPageTransformer());
        // Touches are passed to the gesture detector. Every gesture callback in this class returns
        // false, so the listener reports touches as not consumed and the ViewPager keeps handling
        // swipes.
        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     *  跳到登陆注册首页
     */
    private void turnToStartPage() {
        // The marker tells the start page the user came from the guide; it is the String "true",
        // not a Boolean.
        HashMap<String, Object> params = new HashMap<>();
        params.put(KEY_IS_FROM_BOOT_GUIDE_PAGE, "true");
        mSite.toStartPageSite(params);
    }

    /**
     * 跳到相机
     */
    private void turnToCameraPage() {
        // Both checks must show the service stopped. Setting the static flag before starting keeps
        // a repeated tap from starting a second query service.
        if (!ProcessUtils.isServiceRunning(mContext, RequestIMTokenService.class.getCanonicalName())
                && !RequestIMTokenService.getIsRunning()) {
            //如果service没有启动，启动IM消息records查询的service
            RequestIMTokenService.setIsRunning(true);
            MsgRecordUtil.startQueryService(mContext, true);
        }
        FCLoginBiz.initStatistics(MainActivity.main);
        mSite.toCameraPage();
    }

    @Override
    public void onClose() {
        super.onClose();
        // Detaches this page from the pager so page-change callbacks stop reaching it after close.
        mViewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the index of the last selected page, 0 to 2 with the three views.
        mCurPosition = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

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
        float endX = e2.getX();
        float endY = e2.getY();
        float startX = e1.getX();
        float startY = e1.getY();

        float beginX = endX - startX;
        float endangleY = endY - startY;
        return false;
    }
}
