/*
 * Shows a paged thanks list: it loads page one on construction, reloads page one on pull-down and
 * appends the next page on pull-up. The listeners and the request callback share isLoading, mPage
 * and isHasMore. isLoading blocks overlapping requests, mPage tracks the last page requested or
 * loaded, and isHasMore gates pull-up based on whether the last reply filled a whole page. Skipped
 * pulls, and requests that get any reply, end with onRefreshComplete after a delay. The
 * empty-state layout and the header text swap visibility according to whether the accumulated list
 * has items.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.customview.PullToRefresh.ILoadingLayout;
import cn.garmevio.contacts.customview.PullToRefresh.PullToRefreshBase;
import cn.garmevio.contacts.customview.PullToRefresh.PullToRefreshListView;
import cn.garmevio.facechat.R;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.adapter.ThanksListAdapter;
import cn.garmevio.setting.entity.ThanksListInfo;
import cn.garmevio.setting.site.SuggestPageSite;
import cn.garmevio.setting.site.ThanksListPageSite;
import cn.garmevio.setting.utils.SettingBiz;

import java.util.HashMap;
import java.util.List;

/**
 * @Description 感谢名单页面
 */
public class ThanksListPage extends IPage implements View.OnClickListener {
    private Handler mHandler = new Handler();
    private Context mContext;
    private ThanksListPageSite mSite;
    /**
     * Stored so the suggest button can tell whether this page was opened from the suggest page.
     */
    private HashMap<String, Object> mParams;
    private PullToRefreshListView mThanksListView; //感谢名单列表
    private ThanksListAdapter mAdapter;   //适配器
    /**
     * Null until the first non-null reply; page one replaces it, later pages append to it, and the
     * adapter is built over this same list.
     */
    private List<ThanksListInfo.DataBean.ResultBean> mResult; //感谢名单对象
    private RelativeLayout mRlayoutThanksNull;
    private TextView mTvThanksToUser; //名单不为空时显示
    private boolean isLoading = false; //是否正在加载
    private int mPage = 1;
    /**
     * A reply with at least this many items is taken to mean another page exists.
     */
    private int mPage_size = 10;
    private boolean isHasMore = true; //是否有更多


    public ThanksListPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (ThanksListPageSite) site;
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_thanks, null);
        addView(view);
        initView(view);
        // The initial load passes no refresh view, so there is no pull indicator to complete for
        // it.
        getBlockedList(mPage, mPage_size, null);
    }

    /**
     * 初始化视图
     *
     * @param view
     */
    private void initView(View view) {
        if (view != null) {
            view.findViewById(R.id.btn_back).setOnClickListener(this); //返回按钮
            mThanksListView = (PullToRefreshListView) view.findViewById(R.id.lList_thanks); //列表
            // BOTH enables the pull-down and pull-up gestures handled by the listener below.
            mThanksListView.setMode(PullToRefreshBase.Mode.BOTH);
            //下拉提示
            ILoadingLayout headerlayout = mThanksListView.getLoadingLayoutProxy(true, false);
            headerlayout.setPullLabel("下拉刷新");
            headerlayout.setRefreshingLabel("正在刷新");
            headerlayout.setReleaseLabel("松开刷新");
            //上拉提示
            ILoadingLayout footlayout = mThanksListView.getLoadingLayoutProxy(false, true);
            footlayout.setPullLabel("上拉加载");
            footlayout.setRefreshingLabel("正在加载");
            footlayout.setReleaseLabel("松开加载");
            //刷新监听
            mThanksListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                    // Set before the isLoading check, so pull-up is re-enabled even when this
                    // refresh is skipped.
                    isHasMore = true;
                    if (!isLoading) {
                        // Page one is asked for while the list and page number stay as they are, so
                        // a failed refresh leaves them; the callback replaces them when page one comes.
                        getBlockedList(1, mPage_size, refreshView);
                    } else {
                        // A skipped pull still needs onRefreshComplete or the indicator keeps
                        // spinning; the one-second delay lets it show briefly.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.onRefreshComplete();
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                    // mPage is advanced before the request; if the reply is null, the callback
                    // steps it back.
                    if (!isLoading && isHasMore) {
                        mPage++;
                        getBlockedList(mPage, mPage_size, refreshView);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.onRefreshComplete();
                            }
                        }, 1000);
                    }
                }
            });
            mRlayoutThanksNull = (RelativeLayout) view.findViewById(R.id.rl_thanksNull); //名单为空时
            mTvThanksToUser = (TextView) view.findViewById(R.id.tv_thanksToUser);
            view.findViewById(R.id.tv_toSuggestPage).setOnClickListener(this); //跳转意见建议页面
        }
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        mParams = params;
    }

    @Override
    public void onBack() {
        mSite.onBack(mContext);
    }

    /**
     * 获取感谢列表
     */
    public void getBlockedList(int page, int page_size, final PullToRefreshBase<ListView> refreshView) {
        // Callers check isLoading before calling; this method sets it without checking.
        isLoading = true;
        SettingBiz.getThanksList(mContext, page, page_size, mHandler, new RequestCallback<ThanksListInfo>() {
            @Override
            public void callback(ThanksListInfo info) {
                // Cleared first, so the next pull can start a request whatever this reply holds.
                isLoading = false;
                if (info != null) {
                    if (refreshView != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.onRefreshComplete();
                            }
                        }, 1000);
                    }
                    // Page one, or any page while no list exists yet, replaces the list and the page
                    // number, and builds the adapter only when the result has items. A later page
                    // appends and reuses the adapter, creating one if none exists yet.
                    if (page == 1 || mResult == null) {
                        mPage = page;
                        mResult = info.getData().getResult();
                        if (mResult != null && mResult.size() > 0) {
                            mAdapter = new ThanksListAdapter(mResult, mContext);
                            mThanksListView.setAdapter(mAdapter);
                        }
                    } else {
                        if (info.getData().getResult() != null) {
                            mResult.addAll(info.getData().getResult());
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter = new ThanksListAdapter(mResult, mContext);
                            mThanksListView.setAdapter(mAdapter);
                        }
                    }
                    // With 10 per page, a reply of 10 items keeps isHasMore true, while a reply of
                    // 7 or none sets it false and switches the footer labels to the no-more text.
                    // A later pull-down sets it true again.
                    if (info.getData().getResult() != null && info.getData().getResult().size() >= mPage_size) {
                        isHasMore = true;
                    } else {
                        isHasMore = false;
                    }
                    if (isHasMore) {
                        //上拉提示
                        ILoadingLayout footlayout = mThanksListView.getLoadingLayoutProxy(false, true);
                        footlayout.setPullLabel("上拉加载");
                        footlayout.setRefreshingLabel("正在加载");
                        footlayout.setReleaseLabel("松开加载");
                    } else {
                        //上拉提示
                        ILoadingLayout footlayout = mThanksListView.getLoadingLayoutProxy(false, true);
                        footlayout.setPullLabel("没有更多了");
                        footlayout.setRefreshingLabel("没有更多了");
                        footlayout.setReleaseLabel("没有更多了");
                    }

                    // Checked against the accumulated list rather than the last reply, so an empty
                    // later page still shows the names already loaded.
                    if (mResult != null && mResult.size() > 0) {
                        mRlayoutThanksNull.setVisibility(View.GONE);
                        mTvThanksToUser.setVisibility(View.VISIBLE);
                    } else {
                        mRlayoutThanksNull.setVisibility(View.VISIBLE); //名单时为空
                        mTvThanksToUser.setVisibility(View.GONE);
                    }
                } else {
                    // On a null response the list and isHasMore are left unchanged and a failed
                    // later page is asked for again on the next pull-up; the indicator is released
                    // after 2 s.
                    if (page > 1) {
                        // For example, a failed page 3 sets mPage back to 2, so the next pull-up
                        // asks for 3 again; a failed page one leaves mPage as it was.
                        mPage = page - 1;
                    }
                    // Posted on the page view itself rather than a new Handler; the null check
                    // covers the initial load, which has no refresh view.
                    ThanksListPage.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshView != null) {
                                refreshView.onRefreshComplete();
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                //返回按钮
                mSite.onBack(mContext);
                break;

            case R.id.tv_toSuggestPage:
                //跳转意见建议页面
                if (mParams != null) {
                    // Mirrors the suggest page: if that page opened this one, going back returns
                    // to it. Otherwise, including when no params were given, a new suggest page is
                    // opened with this page's site.
                    if (mParams.get("site") instanceof SuggestPageSite) {
                        //如果是SuggestPageSite
                        mSite.onBack(mContext);
                    } else {
                        //如果不是
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("site", mSite);
                        mSite.toSuggestPage(mContext, params);
                    }
                } else {
                    //if params 为空
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("site", mSite);
                    mSite.toSuggestPage(mContext, params);
                }
                break;
        }
    }


}
