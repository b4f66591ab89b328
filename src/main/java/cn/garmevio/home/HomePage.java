package cn.garmevio.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import cn.garmevio.camera.CameraPage;
import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.contacts.MyContactsPage;
import cn.garmevio.contacts.site.MyContactsPageSite;
import cn.garmevio.facechat.R;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.home.Adapter.FragAdapter;
import cn.garmevio.message.MsgListPage;
import cn.garmevio.message.site.MsgListPageSite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts three pages in a ViewPager. Their list positions must match the *_PAGE_MODE constants.
 */
public class HomePage extends IPage {

    private Context  mContext;
    private ViewPager viewpager;
    private List<IPage> mListPageViews;
    private FragAdapter adapter;
    /**
     * The pager opens on the camera page.
     */
    private int mCurrentPagePosition = CAMERA_PAGE_MODE;

    public static final int CONTACTS_PAGE_MODE = 0;
    public static final int CAMERA_PAGE_MODE = 1;
    public static final int MSGLIST_PAGE_MODE = 2;

    public HomePage(Context context, BaseSite site) {
        super(context, site);
        mContext  = context;
        initView(context);
    }

    private void initView(Context context){
        // The layout is inflated without a parent and then added to this page by hand.
        View view = LayoutInflater.from(context).inflate(R.layout.page_viewpager, null);
        addView(view);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);

        // The order of this list is what gives each *_PAGE_MODE constant its meaning.
        mListPageViews  = new ArrayList<>();
        mListPageViews.add(new MyContactsPage(mContext, new MyContactsPageSite()));
        mListPageViews.add(new CameraPage(mContext, new CameraPageSite()));
        mListPageViews.add(new MsgListPage(mContext, new MsgListPageSite()));

        adapter = new FragAdapter(mContext, mListPageViews);
        viewpager.setAdapter(adapter);
        // Set after the adapter, so the pager has pages to select.
        viewpager.setCurrentItem(mCurrentPagePosition);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int i) {
                // Only the selected index is recorded; nothing else reacts to the change.
                if(i != mCurrentPagePosition){
                    mCurrentPagePosition = i;


                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }

    public void setData(){

    }



    /**
     * The hosted pages open other pages through their own sites, so what comes back to this page
     * (a page's result, an activity's result) is handed to the page shown.
     */
    @Override
    public void onPageResult(int siteID, HashMap<String, Object> params) {
        mListPageViews.get(mCurrentPagePosition).onPageResult(siteID, params);
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return mListPageViews.get(mCurrentPagePosition).onActivityResult_2(requestCode, resultCode, data);
    }

    /** All hosted pages live as long as this page, so they all pause and resume with it. */
    @Override
    public void onResume() {
        for (IPage page : mListPageViews) page.onResume();
    }

    @Override
    public void onPause() {
        for (IPage page : mListPageViews) page.onPause();
    }

    /** The camera page holds the camera and its receivers, which only its own close gives back. */
    @Override
    public void onClose() {
        mListPageViews.get(CAMERA_PAGE_MODE).onClose();
    }

    @Override
    public void onBack() {

    }

    /** The camera page is made here, not by its site, so its data (and the start's link, which it reads) comes from here. */
    @Override
    public void SetData(HashMap<String, Object> params) {
        mListPageViews.get(CAMERA_PAGE_MODE).SetData(params);
    }
}
