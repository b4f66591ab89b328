/*
 * Shows a sideways-scrolling grid of nearby users over a looping background animation, fed by a
 * one-shot AMap location fix. SetData inflates the layout, starts initLocation (or asks for an
 * address when the stored LBS flag is off), then initView wires the grid, pull-to-refresh and
 * buttons. Each successful fix calls getNearUser, whose callback appends a page to mUserList and
 * advances mPage; pull-to-refresh asks for mPage + 1 from the cached fix. The settings popup
 * filters by sex and restarts from page one, the change-address dialog re-locates and uploads
 * through refreshLocation, and the clear popup deletes the stored location and leaves.
 */
package cn.garmevio.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.adapter.NearUserRecyclerAdapter;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.customview.MarqueeTextView;
import cn.garmevio.contacts.customview.NearUserSpacesItem;
import cn.garmevio.contacts.customview.PullToRefresh.PullToRefreshBase;
import cn.garmevio.contacts.customview.PullToRefresh.PullToRefreshHorizontalScrollView;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.contacts.entity.NearUserInfo;
import cn.garmevio.contacts.site.LocationPageSite;
import cn.garmevio.contacts.utils.LocationBiz;
import cn.garmevio.contacts.utils.LocationUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.utils.EditTextUtils;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.tianutils.AnimationDialog;
import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.utils.NetWorkUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page hosted by the framework's IPage lifecycle: SetData builds everything, onBack and the back
 * button defer to the site, and onClose releases the location client and animation frames.
 */
public class LocationPage extends IPage implements View.OnClickListener {
    /**
     * Range value sent with every near-user query; its unit is defined by the server API, not
     * here.
     */
    private static final int SRANGE = 50000;
    private PullToRefreshHorizontalScrollView mPullToReFresh;
    /**
     * Backing list for the grid; initLocation replaces it with a new empty list each time, and
     * getNearUser appends each received page to it.
     */
    private List<NearUserInfo.DataBean.ResultBean> mUserList;
    private RecyclerView mRecycler;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private NearUserRecyclerAdapter mRecyclerAdapter;
    /**
     * Number of users asked for per request.
     */
    private final int PAGE_SIZE = 8;
    /**
     * Last page confirmed by a non-empty server response; getNearUser only moves it forward after
     * such a response, while sex changes and refreshLocation set it back to 1.
     */
    private int mPage = 1;
    private AnimationView mAnimationView;
    private Button mBtnSetSex;
    private static int currentSex = LocationPage.SEX_BOTH;
    private static final int SEX_BOTH = 0;
    private static final int SEX_MAN = 1;
    private static final int SEX_LADY = 2;
    private LocationPageSite mSite;
    private Context mContext;
    private FrameLayout mView;
    private double mLatitude;
    private double mLongitude;
    private String mAddress;
    private EditText mEVInputAddress;
    private MarqueeTextView mTvShowLocation;
    /**
     * Users the adapter reports through its data-change listener; they are removed from mUserList
     * before each merge of new results.
     */
    private List<NearUserInfo.DataBean.ResultBean> mDeleteUser;
    /**
     * Sex filter code sent to the server, set by the settings popup: "0" both, "1" men, "2" women.
     */
    private String mSex = "0";
    /**
     * Last successful fix; once set, pull-to-refresh reuses its coordinates instead of locating
     * again.
     */
    private AMapLocation mAMapLocation;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Copy of the stored LBS flag, refreshed on every initLocation call.
     */
    private boolean isOpenLbs;
    /**
     * Handed to each LocationBiz call so its callback is delivered through this handler.
     */
    private Handler mHandler = new Handler();
    private BaseDialog mDialog;
    private PopupWindow popupWindow;
    private View popupWindowView;
    private boolean hasMore = true;
    private View popupSetView;
    private PopupWindow popupSetWindow;



    /**
     * The site must be a LocationPageSite; any other BaseSite makes the cast throw
     * ClassCastException.
     */
    public LocationPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (LocationPageSite) site;
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        // initLocation runs before initView so the adapter is built with the list initLocation
        // creates; the location callback arrives asynchronously, after the views are bound.
        mView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.page_location, null);
        addView(mView);
        initLocation(mContext);
        initView(mView);
    }

    @Override
    public void onClose() {
        // Stopping and destroying the client ends further location callbacks; nulling it keeps
        // getLocation from destroying it a second time.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        if (mAnimationView != null) {
            // Releases the frames loaded by runFrame, which otherwise restarts itself on every
            // end.
            mAnimationView.ClearAll();
        }
        super.onClose();
    }

    @Override
    public void onBack() {
        mSite.onBack(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toBack:
                mSite.onBack(mContext);
                break;
            case R.id.btn_set:
                showSetPopupWindow();
                break;
            case R.id.btn_toEdite:
                showChangeAddressDialog();
                break;
        }
    }

    private void initView(View view) {
        if (view != null) {
            NearUserSpacesItem nearUserSpacesItem = new NearUserSpacesItem();
            // Four rows laid out horizontally, so the grid scrolls sideways inside the
            // pull-to-refresh view.
            mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.HORIZONTAL);
            mPullToReFresh = (PullToRefreshHorizontalScrollView) view.findViewById(R.id.pull_refresh_horizontalscrollview);
            mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
            mRecycler.addItemDecoration(nearUserSpacesItem);
            mRecycler.setLayoutManager(mStaggeredGridLayoutManager);
            mPullToReFresh.setHorizontalScrollBarEnabled(false);
            mPullToReFresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HorizontalScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<HorizontalScrollView> refreshView) {
                    // With a cached fix, a pull loads the next page at the same coordinates and
                    // rereads the stored address.
                    if (mAMapLocation != null) {
                        mLatitude = mAMapLocation.getLatitude();
                        mLongitude = mAMapLocation.getLongitude();
                        mAddress = FCLoginBiz.getUserAddress(mContext);
                        // Asks for mPage + 1, but mPage itself only advances once the callback
                        // gets a non-empty page, so a failed or empty pull asks for the same page
                        // next time.
                        getNearUser(mContext, (float) mLatitude, (float) mLongitude, mAddress, mSex, mPage + 1, PAGE_SIZE, SRANGE);
                    } else {
                        // No fix yet: start locating again, which also replaces mUserList with an
                        // empty list.
                        initLocation(mContext);
                        // Ends the spinner now only when no request will be made; otherwise the
                        // getNearUser callback or the listener's failure branch ends it.
                        if (!isOpenLbs || !LocationUtils.isOpenLocService(mContext)) {
                            mPullToReFresh.onRefreshComplete();
                        }
                    }
                }
            });

            view.findViewById(R.id.btn_toBack).setOnClickListener(this);
            view.findViewById(R.id.btn_toEdite).setOnClickListener(this);
            mAnimationView = (AnimationView) view.findViewById(R.id.animationView);
            mBtnSetSex = (Button) view.findViewById(R.id.btn_set);
            mTvShowLocation = (MarqueeTextView) view.findViewById(R.id.tv_showLocation);
            mRecyclerAdapter = new NearUserRecyclerAdapter(mContext, mUserList);
            mRecyclerAdapter.setDataChangeListenner(new NearUserRecyclerAdapter.OnDataChangeListener() {
                @Override
                public void onDataChange(List<NearUserInfo.DataBean.ResultBean> userList) {
                    // Remembers the adapter's reported list so getNearUser can strip those users
                    // from mUserList.
                    mDeleteUser = userList;
                }
            });

            mBtnSetSex.setOnClickListener(this);
            mRecycler.setAdapter(mRecyclerAdapter);
            // Starts the looping background animation once the views exist.
            runFrame();
        }
    }

    /**
     * Requests a single high-accuracy fix with an address and with mock locations refused. The
     * client is kept in mLocationClient so onClose and the listeners can stop it. Each call stops
     * and destroys the previous client before building a new one. If location services are off,
     * the user is sent to settings and no request is made.
     */
    private void getLocation(Context context, AMapLocationListener mapLocationListener) {
        if (LocationUtils.isOpenLocService(mContext)) {
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setOnceLocation(true);
            locationOption.setNeedAddress(true);
            locationOption.setMockEnable(false);
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            AMapLocationClient locationClient = new AMapLocationClient(context);
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(mapLocationListener);
            mLocationClient = locationClient;
            locationClient.startLocation();
        } else {
            LocationUtils.gotoLocServiceSettings(mContext);
        }
    }

    private void initLocation(Context context) {
        // Each call discards loaded users; the adapter keeps drawing the old list until a later
        // getNearUser callback hands it this new one.
        mUserList = new ArrayList<>();
        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // An error code of 0 is AMap's success value; any other code takes the failure
                    // branch.
                    if (aMapLocation.getErrorCode() == 0) {
                        mAMapLocation = aMapLocation;
                        double latitude = aMapLocation.getLatitude();
                        double longitude = aMapLocation.getLongitude();
                        mAddress = FCLoginBiz.getUserAddress(mContext);
                        if (TextUtils.isEmpty(mAddress)) {
                            // Fallback title when no address is stored.
                            mTvShowLocation.setText("附近的人");
                        } else {
                            mTvShowLocation.setText(mAddress);
                        }
                        // Requests page mPage at the fresh coordinates; after a sex change or
                        // refreshLocation that is page 1.
                        getNearUser(context, latitude, longitude, mAddress, mSex, mPage, PAGE_SIZE, SRANGE);
                        // Reads the field, so it stops whichever client getLocation last stored.
                        mLocationClient.stopLocation();
                    } else {
                        // A failed fix still ends a pending pull-to-refresh.
                        mPullToReFresh.onRefreshComplete();
                        Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
                        Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                    }
                }
            }
        };
        // The stored flag decides between locating and prompting for an address.
        isOpenLbs = FCLoginBiz.getIsOpenLbs(mContext);
        if (isOpenLbs) {
            // Network state does not change the outcome: both branches request a fix when the
            // location service is on and open its settings otherwise.
            if (NetWorkUtils.isNetworkConnected(context)) {
                if (LocationUtils.isOpenLocService(mContext)) {
                    getLocation(context, locationListener);
                } else {
                    LocationUtils.gotoLocServiceSettings(mContext);
                }
            } else {
                if (LocationUtils.isOpenLocService(mContext)) {
                    getLocation(context, locationListener);
                } else {
                    LocationUtils.gotoLocServiceSettings(mContext);
                }
            }
        } else {
            // With the flag off no fix is requested; the dialog collects an address instead.
            showEditAddressDialog();
        }
    }

    private void getNearUser(Context context, double latitude, double longitude, String address, String sex, int page, int pageSize, int range) {
        // Captured so the callback records the page that was actually requested, even if mPage
        // changed while the request was in flight.
        final int requestedPage = page;
        // Coordinates are narrowed to float and passed longitude first.
        LocationBiz.getNearUser(context, (float) longitude, (float) latitude, address, sex, page, pageSize, range, mHandler, new RequestCallback<NearUserInfo>() {
            @Override
            public void callback(NearUserInfo info) {
                // The spinner is ended for every response, including a null one.
                mPullToReFresh.onRefreshComplete();
                if (info != null) {
                    // The server status code picks the outcome; codes not listed here are ignored
                    // with no message.
                    switch (info.getData().getStatus().getCode()) {
                        case 0:
                            List<NearUserInfo.DataBean.ResultBean> userList = info.getData().getResult();
                            if (userList != null && userList.size() > 0) {
                                // Example: mPage is 1 and a pull asks for page 2; eight users come
                                // back, reported users are removed, the eight are appended and
                                // mPage becomes 2. An empty list leaves both the grid and mPage
                                // unchanged.
                                if (mDeleteUser != null) {
                                    mUserList.removeAll(mDeleteUser);
                                }
                                mRecyclerAdapter.notifyDataChanged(mUserList);
                                mUserList.addAll(userList);
                                mRecyclerAdapter.notifyDataChanged(mUserList);
                                mRecycler.getAdapter().notifyDataSetChanged();
                                mPage = requestedPage;
                            }
                            break;
                        case 10001:
                            Toast.makeText(mContext, "请提交地理位置信息", Toast.LENGTH_LONG).show();
                            break;
                        case 10002:
                            Toast.makeText(mContext, "请输入正确的范围值", Toast.LENGTH_LONG).show();
                            break;
                        case 10003:
                            Toast.makeText(mContext, "操作失败", Toast.LENGTH_LONG).show();
                            break;
                        case 10004:
                            Toast.makeText(mContext, "参数错误", Toast.LENGTH_LONG).show();
                            break;
                        case 10005:
                            Toast.makeText(mContext, "未知错误", Toast.LENGTH_LONG).show();
                            break;
                        case 10006:
                            // No more users nearby: reported users are still removed and the grid
                            // redrawn, while mPage stays as it was.
                            if (mDeleteUser != null) {
                                mUserList.removeAll(mDeleteUser);
                            }
                            mRecyclerAdapter.notifyDataChanged(mUserList);
                            mRecycler.getAdapter().notifyDataSetChanged();
                            Toast.makeText(mContext, "附近没有更多在线用户", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Only opened from initLocation right after isOpenLbs was read as false, so the hint branch
     * below is the one taken. Not cancelable, so it closes only through its two buttons.
     */
    private void showEditAddressDialog() {
        mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_address_set);
        mDialog.show();
        mDialog.setCancelable(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        mEVInputAddress = (EditText) mDialog.findViewById(R.id.ev_addressInput);
        // Input length is capped by the project's filter built with 30.
        InputFilter[] filters = {EditTextUtils.getEditTextLengthInputFilter(30)};
        mEVInputAddress.setFilters(filters);
        if (isOpenLbs) {
            mAddress = FCLoginBiz.getUserAddress(mContext);
        } else {
            mEVInputAddress.setHint("输入位置名称，十五个字符以内（选填）");
        }
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_cancel:
                        // Each button is counted both in the Baidu statistics service and in
                        // TongJi2 under the same resource.
                        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.通讯录_LBS_取消)), getResources().getString(R.string.通讯录_LBS_取消));
                        TongJi2.AddCountByRes(mContext, R.integer.通讯录_LBS_取消);
                        mDialog.dismiss();
                        mDialog.cancel();
                        // Leaves the page if the stored LBS flag is still off, since no address or
                        // fix exists to search with.
                        if (!FCLoginBiz.getIsOpenLbs(mContext)) {
                            mSite.onBack(mContext);
                        }
                        break;
                    case R.id.iv_updateLocation:
                        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.通讯录_LBS_确认)), getResources().getString(R.string.通讯录_LBS_确认));
                        TongJi2.AddCountByRes(mContext, R.integer.通讯录_LBS_确认);
                        // The entered text, possibly empty, is stored, then initLocation reruns
                        // and rereads the stored flag.
                        String address = mEVInputAddress.getText().toString();
                        mAddress = address;
                        FCLoginBiz.saveUserAddress(mContext, address);
                        initLocation(mContext);
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;
                }
            }
        };
        mDialog.findViewById(R.id.iv_updateLocation).setOnClickListener(dialogOnClickListener);
        mDialog.findViewById(R.id.iv_cancel).setOnClickListener(dialogOnClickListener);


    }

    /**
     * Opened by the edit button; shows the stored address, or a fixed placeholder when none is
     * stored.
     */
    private void showChangeAddressDialog() {
        mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_address_change);
        mDialog.show();
        mDialog.setCancelable(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        mEVInputAddress = (EditText) mDialog.findViewById(R.id.ev_addressInput);
        InputFilter[] filters = {EditTextUtils.getEditTextLengthInputFilter(30)};
        mEVInputAddress.setFilters(filters);
        if (isOpenLbs) {
            mAddress = FCLoginBiz.getUserAddress(mContext);
            if (TextUtils.isEmpty(mAddress)) {
                ((TextView) mDialog.findViewById(R.id.tv_currentLocation)).setText("已开启定位");
            } else {
                ((TextView) mDialog.findViewById(R.id.tv_currentLocation)).setText(mAddress);
            }

        } else {
            mEVInputAddress.setHint("输入位置名称，十五个字符以内（选填）");
        }
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_cancel:
                        mDialog.dismiss();
                        mDialog.cancel();
                        if (!FCLoginBiz.getIsOpenLbs(mContext)) {
                            mSite.onBack(mContext);
                        }
                        break;
                    case R.id.iv_updateLocation:
                        // Final so the location listener below can store the same text after the
                        // fix succeeds.
                        final String address = mEVInputAddress.getText().toString();
                        mAddress = address;
                        AMapLocationListener locationListener = new AMapLocationListener() {
                            @Override
                            public void onLocationChanged(AMapLocation aMapLocation) {
                                if (aMapLocation != null) {
                                    if (aMapLocation.getErrorCode() == 0) {
                                        mAMapLocation = aMapLocation;
                                        // The address is saved only after a good fix, and saved
                                        // again by refreshLocation once the server accepts it.
                                        FCLoginBiz.saveUserAddress(mContext, address);
                                        if (TextUtils.isEmpty(address)) {
                                            mTvShowLocation.setText("附近的人");
                                        } else {
                                            mTvShowLocation.setText(address);
                                        }
                                        // Uploads the fix and address; on success refreshLocation
                                        // reloads the grid from page 1.
                                        refreshLocation(mContext, mAMapLocation, address);
                                        mLocationClient.stopLocation();
                                    } else {
                                        Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
                                        Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                                    }
                                }
                            }
                        };
                        // If the location service is off, getLocation opens settings instead, the
                        // listener never fires, and the new address lives only in mAddress.
                        getLocation(mContext, locationListener);
                        // The dialog closes at once; the fix and upload finish in the background.
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;
                }
            }
        };
        mDialog.findViewById(R.id.iv_updateLocation).setOnClickListener(dialogOnClickListener);
        mDialog.findViewById(R.id.iv_cancel).setOnClickListener(dialogOnClickListener);
    }

    private void showSetPopupWindow() {
        // The view and window are built once and reused on later opens.
        if (popupWindowView == null) {
            popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.popup_location_set, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setAnimationStyle(R.style.popup_invit_anim);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // Dims the activity window to 0.7 alpha; the dismiss listener below restores it to 1.
            WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
            params.alpha = 0.7f;
            ((Activity) mContext).getWindow().setAttributes(params);
            // The first open shows the popup here, so the isShowing check further down is skipped
            // on that call.
            popupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
                    param.alpha = 1f;
                    ((Activity) mContext).getWindow().setAttributes(param);
                }
            });
            // A touch outside the popup dismisses it and is consumed.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_OUTSIDE:
                            popupWindow.dismiss();
                            return true;
                    }
                    return false;
                }
            });
        }
        // Later opens dim the window and show the same popup again.
        if (!popupWindow.isShowing()) {
            WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
            params.alpha = 0.7f;
            ((Activity) mContext).getWindow().setAttributes(params);
            popupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
        }
        // Click listeners are rebound on every open, replacing the previous ones.
        View.OnClickListener setPopuoOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_showClean:
                        // The settings popup is dismissed before the clear-location popup is shown
                        // in its place.
                        popupWindow.dismiss();
                        if (!popupWindow.isShowing()) {
                            showClearPopupWindow();
                        }
                        break;
                    case R.id.tv_cancel:
                        popupWindow.dismiss();
                        break;
                    case R.id.tv_showBoth:
                        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.通讯录_LBS_性别_全部)), getResources().getString(R.string.通讯录_LBS_性别_全部));
                        TongJi2.AddCountByRes(mContext, R.integer.通讯录_LBS_性别_全部);
                        // Changing the filter restarts paging: mPage goes to 1 and initLocation
                        // builds a new list and requests a new fix, whose callback fetches page 1
                        // for the new sex code.
                        mSex = "0";
                        mPage = 1;
                        hasMore = true;
                        initLocation(mContext);
                        popupWindow.dismiss();
                        break;
                    case R.id.ll_showMan:
                        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.通讯录_LBS_性别_男)), getResources().getString(R.string.通讯录_LBS_性别_男));
                        TongJi2.AddCountByRes(mContext, R.integer.通讯录_LBS_性别_男);
                        mSex = "1";
                        mPage = 1;
                        hasMore = true;
                        initLocation(mContext);
                        popupWindow.dismiss();
                        break;
                    case R.id.ll_showLady:
                        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.通讯录_LBS_性别_女)), getResources().getString(R.string.通讯录_LBS_性别_女));
                        TongJi2.AddCountByRes(mContext, R.integer.通讯录_LBS_性别_女);
                        mSex = "2";
                        mPage = 1;
                        hasMore = true;
                        initLocation(mContext);
                        popupWindow.dismiss();
                        break;
                }
            }
        };
        popupWindowView.findViewById(R.id.tv_showClean).setOnClickListener(setPopuoOnclickListener);
        popupWindowView.findViewById(R.id.tv_cancel).setOnClickListener(setPopuoOnclickListener);
        popupWindowView.findViewById(R.id.tv_showBoth).setOnClickListener(setPopuoOnclickListener);
        popupWindowView.findViewById(R.id.ll_showMan).setOnClickListener(setPopuoOnclickListener);
        popupWindowView.findViewById(R.id.ll_showLady).setOnClickListener(setPopuoOnclickListener);
    }

    private void showClearPopupWindow() {
        // Same create-once pattern as the settings popup, but without dimming the window.
        if (popupSetView == null) {
            popupSetView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_location_clean_layout, null);
        }
        if (popupSetWindow == null) {
            popupSetWindow = new PopupWindow(popupSetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupSetWindow.setFocusable(true);
            popupSetWindow.setTouchable(true);
            popupSetWindow.setAnimationStyle(R.style.popup_invit_anim);
            popupSetWindow.setOutsideTouchable(true);
            popupSetWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // First creation shows the popup here, so the isShowing check below skips on that
            // call.
            popupSetWindow.showAtLocation(popupSetView, Gravity.BOTTOM, 0, 0);
            popupSetWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_OUTSIDE:
                            popupSetWindow.dismiss();
                            return true;
                    }
                    return false;
                }
            });
        }
        if (!popupSetWindow.isShowing()) {
            popupSetWindow.showAtLocation(popupSetView, Gravity.BOTTOM, 0, 0);
        }
        View.OnClickListener setPopuoOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cleanLocation:
                        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.通讯录_LBS_关闭)), getResources().getString(R.string.通讯录_LBS_关闭));
                        TongJi2.AddCountByRes(mContext, R.integer.通讯录_LBS_关闭);
                        // The popup stays open until deleteLocation's success callback dismisses
                        // it.
                        deleteLocation();
                        break;
                    case R.id.tv_cancelClean:
                        popupSetWindow.dismiss();
                        break;
                }
            }
        };
        popupSetView.findViewById(R.id.tv_cleanLocation).setOnClickListener(setPopuoOnclickListener);
        popupSetView.findViewById(R.id.tv_cancelClean).setOnClickListener(setPopuoOnclickListener);
    }

    public void runFrame() {
        // Frames are the mipmaps bg400001 .. bg400042
        String fileName = "bg4000";
        ArrayList<AnimationView.AnimFrameData> datas = new ArrayList<AnimationView.AnimFrameData>();
        // Builds 42 frame names: for i = 5 the name is "bg4000" + "0" + "5" = "bg400005"; for i =
        // 12 it is "bg400012".
        for (int i = 1; i <= 42; i++) {
            if (i < 10) {
                fileName += "0";
            }
            // getIdentifier returns 0 when no mipmap of that name exists in the package.
            int resId = mContext.getResources().getIdentifier(fileName + i, "mipmap", mContext.getPackageName());
            AnimationView.AnimFrameData data = new AnimationView.AnimFrameData(resId, 150, false);
            datas.add(data);
            // Resetting the base each pass stops the zero padding from piling up across
            // iterations.
            fileName = "bg4000";
        }
        mAnimationView.SetData_xhdpi(datas, new AnimationDialog.Callback() {
            @Override
            public void OnClick() {

            }

            @Override
            public void OnAnimationEnd() {
                // Restarting on every end loops the animation until onClose clears it.
                mAnimationView.Start();
            }
        });
        mAnimationView.SetGravity(Gravity.FILL);
        mAnimationView.Start();
    }

    /**
     * Called by the change-address listener after a successful fix; a null location only shows a
     * failure message.
     */
    private void refreshLocation(Context context, AMapLocation location, final String address) {
        if (location != null) {
            float latitude = (float) location.getLatitude();
            float longitude = (float) location.getLongitude();
            // Resets paging so the reload after the upload starts from the first page.
            mPage = 1;
            LocationBiz.submitUserLocation(mContext, address, longitude, latitude, mHandler, new RequestCallback<BaseEntityInfo>() {
                @Override
                public void callback(BaseEntityInfo info) {
                    // Only a status code of 0 counts as accepted; anything else, or a null
                    // response, leaves the page untouched.
                    if (info != null && info.getData().getStatus().getCode() == 0) {
                        FCLoginBiz.saveUserAddress(mContext, address);
                        Toast.makeText(mContext, "更新成功", Toast.LENGTH_SHORT).show();
                        if (TextUtils.isEmpty(address)) {
                            mTvShowLocation.setText("附近的人");
                        } else {
                            mTvShowLocation.setText(address);
                        }
                        // Dismisses whichever dialog mDialog currently holds.
                        mDialog.dismiss();
                        mDialog.cancel();
                        // Rebuilds the list, takes a new fix and fetches page 1 at the uploaded
                        // location.
                        initLocation(context);
                    }
                }
            });
        } else {
            Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteLocation() {
        // Asks the server to clear this user's stored location.
        LocationBiz.cleanUserLocation(mContext, mHandler, new RequestCallback<BaseEntityInfo>() {
            @Override
            public void callback(BaseEntityInfo info) {
                // Success here is read from the result field, not from the status code used by the
                // other callbacks.
                if (info != null && info.getData().getResult() == 0) {
                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                    if (popupSetWindow != null && popupSetWindow.isShowing()) {
                        popupSetWindow.dismiss();
                    }
                    // Drops the locally stored address as well, then leaves the page.
                    FCLoginBiz.removeUserAddress(mContext);
                    mSite.onBack(mContext);
                }
            }
        });
    }

}
