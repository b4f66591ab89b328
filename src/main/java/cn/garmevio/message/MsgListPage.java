/*
 * Shows the message list page: a swipeable list of chats, plus a rating prompt that leads to
 * popups for a store review, sharing and an SMS invite. Construction inflates the layout and wires
 * the list and refresh views. SetData then gives those views to the FCMQChatUti singleton, which
 * owns the adapter, the list data and the redraws. It also schedules a delayed profile refresh.
 * Pull-to-refresh and that delayed run both go through refreshUserInfo, whose request ends in
 * mCallback, which stops the spinner and redraws. The static mIsRefreshing flag is shared across
 * instances and blocks the fling-to-camera gesture while a refresh is pending. The share flows
 * share one progress dialog, the isCancelLoading flag and the cached mInvitationResult.
 */
package cn.garmevio.message;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.contacts.callback.MyRequestCallback1;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.FCLogin.entity.FCMsgUsrInfoList;
import cn.garmevio.facechatlib.IM.entity.CommonEntity;
import cn.garmevio.facechatlib.IM.entity.FCSysIMInfoList;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.framework.IPage;
import cn.garmevio.message.adapter.MsgListRecycleAdapter;
import cn.garmevio.message.customView.BlockOutDialogFragment;
import cn.garmevio.message.customView.DeleteTipFragment;
import cn.garmevio.message.customView.ListViewDecoration;
import cn.garmevio.message.customView.RecycleLinearLayoutManger;
import cn.garmevio.message.receiver.MqttMsgReceiverListener;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.message.swipe.Closeable;
import cn.garmevio.message.swipe.OnSwipeMenuItemClickListener;
import cn.garmevio.message.swipe.SwipeMenu;
import cn.garmevio.message.swipe.SwipeMenuCreator;
import cn.garmevio.message.swipe.SwipeMenuItem;
import cn.garmevio.message.swipe.SwipeMenuRecyclerView;
import cn.garmevio.message.swipe.touch.IOnMenuStateListener;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.msglib.mqtt.MQTTChatMsgDb;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.setting.customView.LoadingDialog;
import cn.garmevio.share.ShareTools;
import cn.garmevio.share.entity.InvitationDetailInfo;
import cn.garmevio.share.utils.ShareBiz;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.tianutils.AnimationDialog;
import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息列表页面
 */

public class MsgListPage extends IPage implements View.OnClickListener
{
    /**
     * Of this group of keys, only KEY_IS_FROM_NOTIFICATION is read inside this class, by SetData;
     * the others are not referenced here.
     */
    public static final String KEY_MSG_SCHEDULED_TIME = "scheduled_time";
    public static final String KEY_MSG_TYPE = "type";
    public static final String KEY_MSG_CONTENT = "content";
    public static final String KEY_MSG_SHOW_TIME = "show_time";
    public static final String KEY_IS_FROM_NOTIFICATION = "key_is_from_notification";
    public static final String KEY_IS_FROM_MSG_LIST = "key_is_from_msg_list";

    /**
     * Read by SetData; when true, onBack returns through the site's onReturn instead of
     * onBackToCamera.
     */
    public static final String KEY_IS_FROM_CAMERA_PAGE = "isFromCamera";
    public static final String ACTION_ON_NEW_MSG_ARRIVE = "face_chat_on_new_msg_arrive";

    /**
     * Static, so every instance of this page sees the same value. onRefresh sets it, and each path
     * that stops the spinner clears it (the callbacks, the offline branch, the empty-list branch).
     * MyGestureListener reads it to ignore the fling-to-camera gesture while a refresh is pending.
     */
    private static boolean mIsRefreshing = false;

    private Context mContext;
    /**
     * Holds the same object as the constructor's site argument, cast once; a site of any other
     * type makes the constructor throw ClassCastException.
     */
    private MsgListPageSite mSite;

    /**
     * Frame animation shown inside mFrAnim while the list is empty; it is null whenever no
     * animation is built or after clearAnim.
     */
    private AnimationView mEmptyMsgView;

    private SwipeMenuRecyclerView mListView;

    private RecycleLinearLayoutManger mLayoutManager;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread; the same handler
     * is handed to every request helper this page calls.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ShareTools mShareTools;
    private String mLogPath;
    private ContactsDbUtils mUserDb;
    private String mUserDbName;
    private String mUser_id;
    private String mAccess_token;
    private String roomNum;
    private View mPopupShareView;
    private PopupWindow mPopupShareWindow;
    private View mPopupDissatisfiedView;
    private PopupWindow mPopupDissatisfiedWindow;
    private View mPopupSatisfiedView;
    private PopupWindow mPopupSatisfiedWindow;
    /**
     * A single loading dialog, created lazily and shared by the SMS invite path in
     * onActivityResult_2 and by getInvitationInfo.
     */
    private LoadingDialog mProgressDialog;
    /**
     * Set true when the back key cancels mProgressDialog and reset at the start of each
     * share-button click. shareToSNS and the SMS invite callback both check it, so a cancelled
     * load never goes on to open a share target.
     */
    private boolean isCancelLoading = false;
    /**
     * Last non-empty list passed to refreshUserInfo, forwarded to getUsrInfoById; it is reset to
     * null when refreshUserInfo gets an empty or null list.
     */
    private List<CommonEntity> mNoticeList;
    private HashMap<String, Object> mParams = new HashMap<>();
    /**
     * Cached after the first successful invitation fetch, so later share clicks call shareToSNS
     * directly without a new request.
     */
    private InvitationDetailInfo.DataBean.ResultBean mInvitationResult;
    private boolean mIsFromCameraPage = false;
    private ImageView mIvTakePic;
    private LinearLayout mLLayoutRemind;
    //消息页面提示语
    private RelativeLayout mRLayoutDissatisfied;
    private boolean mIsFirstIn = true;
    private SwipeRefreshLayout mRefreshLayout;
    private boolean mIsFromNotification = false;
    private RelativeLayout mFrAnim;

    private AnimationDrawable mAnimationDraw;
    private ImageView mIvAnimation;

    /**
     * Coordinates of the last ACTION_DOWN, recorded by dispatchTouchEvent.
     */
    private float mx;
    private float my;
    private boolean mIsMenuOpen = false;
    private boolean isMoveToPage = false;
    private boolean isMoveToLeft = false;
    float xD = 0;
    private IntentFilter mNetFilter;
    private int mSwipeNum = 0;
    /**
     * Mirrors the swipe menu state reported by mMenuStateChangeListener; onFling refuses to
     * navigate while it is true.
     */
    private boolean mIsSwipeMenuOpen = false;
    // 手势检测
    private MyGestureListener mGeMyGestureListener;
    /**
     * Fed every touch event in dispatchTouchEvent, before the children see it, so flings are
     * detected even over the list rows.
     */
    private GestureDetector mDetector;
    private boolean mIsFromViewNewPage = false;

    public MsgListPage(Context context, BaseSite site)
    {
        super(context, site);

        mContext = context;
        mSite = (MsgListPageSite) site;
        mShareTools = new ShareTools(mContext);

        // Inflated without a parent and then attached with addView at the end of the constructor;
        // initView must run on this view first because it looks up every child by id.
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_msg_list_new, null);
        mGeMyGestureListener = new MyGestureListener();
        // Must exist before the first touch, because dispatchTouchEvent calls
        // mDetector.onTouchEvent without a null check.
        mDetector = new GestureDetector(mContext, mGeMyGestureListener);
        // At this point only local views and listeners are wired; the FCMQChatUti singleton does
        // not receive them until SetData calls initViewForMsg.
        initView(view);

        addView(view);
    }

    /**
     * Hands this page's list, refresh layout and site to the FCMQChatUti singleton, registers the
     * empty-list listener, then schedules the first redraw. It is called from SetData before
     * initData, and it relies on the delay below for that ordering to be safe.
     */
    public void initViewForMsg() {
        //设置消息列表页面的 布局元素
        FCMQChatUti.getInstance().setMsgViewElement(mContext, mListView, mSite, mRefreshLayout);
        //注册消息列表为空时的监听事件
        FCMQChatUti.getInstance().registerMsgEmptyAnimListener(mMsgListEmpty);
        // Also gives the singleton the context for its tip views; these three calls must come
        // before the delayed refresh, which redraws through the views registered here.
        FCMQChatUti.getInstance().setTipViewElement(mContext);

        // The runnable runs 300 ms later on the main looper, after SetData has returned, so
        // initData has already set mUserDb, which refreshUserInfo passes to the profile request.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //根据最新的消息列表记录及时获取资料的最新信息 并更新指定的消息项
                FCMQChatUti.getInstance().refreshMsgListView(false, 0, true);

                // Only a non-empty list starts a profile request; with an empty one
                // refreshUserInfo would do nothing but clear mNoticeList.
                List<CommonEntity> commonEntityList = FCMQChatUti.getInstance().getMsgListInfo();
                if(commonEntityList != null && commonEntityList.size() > 0)
                {
                    MsgListPage.this.refreshUserInfo(FCMQChatUti.getInstance().getMsgListInfo());
                }
            }
        }, 300);
    }

    /**
     * Entry point that the page framework calls with the launch parameters; both flags keep their
     * default false when params is null or lacks the key.
     */
    @Override
    public void SetData(HashMap<String, Object> params) {
        if(params != null)
        {
            if (params.containsKey(KEY_IS_FROM_CAMERA_PAGE))
            {
                // The value is unboxed directly, so a non-Boolean value throws ClassCastException
                // and a null value throws NullPointerException.
                mIsFromCameraPage = (boolean) params.get(KEY_IS_FROM_CAMERA_PAGE);
            }
            if (params.containsKey(KEY_IS_FROM_NOTIFICATION)) {
                mIsFromNotification = (boolean) params.get(KEY_IS_FROM_NOTIFICATION);
            }
        }

        // Order matters: the views are registered first, and initData fills mUser_id,
        // mAccess_token and mUserDb before the runnable posted in initViewForMsg can use them.
        initViewForMsg();
        initData();
    }

    /**
     * Lets the gesture detector watch every event first, records the press position, and then
     * always passes the event on to the normal view dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        float x = ev.getX();
        float y = ev.getY();

        // The return value is ignored, so the detector only observes; whether a child consumes the
        // event is decided by super.dispatchTouchEvent below.
        mDetector.onTouchEvent(ev);

        switch (ev.getAction())
        {
            case  MotionEvent.ACTION_DOWN://手指按下
            {
                mx = x;
                my = y;

                break;
            }
            case  MotionEvent.ACTION_MOVE://手指移动
            {
                //如果菜单打开且事件在菜单上分发事件
                if(mIsSwipeMenuOpen)
                {
                    return super.dispatchTouchEvent(ev);
                }

                break;
            }
            default:
            {
                break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Chooses the back target from the flags read in SetData: a page opened from the camera page
     * returns through onReturn; every other case, with or without the notification flag, goes to
     * onBackToCamera.
     */
    @Override
    public void onBack()
    {
        if(mIsFromCameraPage)
        {
            mSite.onReturn(null);
        }
        else
        {
            if(mIsFromNotification)
            {
                mSite.onBackToCamera(null);
            }
            else
            {
                mSite.onBackToCamera(null);
            }
        }
    }

    /**
     * Called when a page opened from this one returns; only a result carrying
     * key_from_view_new_page set to true causes a redraw.
     */
    @Override
    public void onPageResult(int siteID, HashMap<String, Object> params)
    {
        super.onPageResult(siteID, params);
        if(params != null)
        {
            // Defaults to row 0 when the returning page did not report which row was clicked.
            int clickPosition = 0;
            if(params.containsKey("key_click_position"))
            {
                clickPosition = (int) params.get("key_click_position");
            }

            if(params.containsKey("key_from_view_new_page"))
            {
                boolean isFromViewNewPage = (boolean) params.get("key_from_view_new_page");
                if(isFromViewNewPage)
                {
                    // The first argument true together with the clicked position asks the
                    // singleton to refresh around that row, rather than doing the plain full
                    // refresh (false, 0) used elsewhere.
                    FCMQChatUti.getInstance().refreshMsgListView(true, clickPosition, false);
                }
            }
        }
    }

    /**
     * Routes activity results: ShareTools always sees the result first, then RESULT_OK results are
     * matched by request code, and the framework's default handling always runs at the end and
     * provides the return value.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
    {
        mShareTools.onActivityResult(requestCode, resultCode, data);
        // Every branch below, including the contact-picker path, runs only for RESULT_OK; a
        // cancelled picker or composer produces no toast.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                // Codes 0 to 3 only produce a toast; codes 2 and 3 show the same failure text.
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                // 1001 is the request code that showInvitDialog uses for the contact picker; the
                // SMS composer started below uses 1002, which falls through to default here.
                case 1001:
                    //回调接受联系人数据
                    Uri contactData = data.getData();
                    ContentResolver resolver = mContext.getContentResolver();
                    Cursor cursor = resolver.query(contactData, null, null, null, null);
                    // Positions the cursor on the single picked contact row so that
                    // getContactPhone can read its columns.
                    cursor.moveToFirst();
                    // An empty result means the contact has no phone number, and the else branch
                    // then shows the failure toast.
                    String num = getContactPhone(cursor);
                    cursor.close();
                    if (!TextUtils.isEmpty(num)) {
                        // The same dialog instance is reused by getInvitationInfo; it is not set
                        // to cancel on outside touches, so only the back key listener below can
                        // cancel it.
                        if (mProgressDialog == null) {
                            mProgressDialog = new LoadingDialog(mContext, R.style.BaseDialogStyle);
                            mProgressDialog.setCanceledOnTouchOutside(false);
                        }
                        mProgressDialog.show();

                        // 返回键取消加载
                        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                switch (i) {
                                    case KeyEvent.KEYCODE_BACK:
                                        if (mProgressDialog.isShowing()) {
                                            Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                                            // Setting the flag makes the pending invitation
                                            // callback skip both the SMS composer and its failure
                                            // toast.
                                            isCancelLoading = true;
                                            mProgressDialog.cancel();
                                        }
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });

                        //获取邀请url
                        ShareBiz.getInvitationDetail(mContext, null, null, 0, mHandler, new RequestCallback<InvitationDetailInfo>() {
                            @Override
                            public void callback(InvitationDetailInfo info) {
                                // A null info means the request failed; that case always dismisses
                                // the dialog and shows a failure toast, even after the user
                                // cancelled.
                                if (info != null) {
                                    //获得分享token
                                    InvitationDetailInfo.DataBean.ResultBean result = info.getData().getResult();
                                    String url = result.getDownload_url();
                                    FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                    String code = result.getCode();
                                    // All three must hold: a non-empty url, a non-empty code, and
                                    // no cancel. For example, code "ABC" with an empty url goes to
                                    // the else branch and shows a failure toast.
                                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(code) && !isCancelLoading) {
                                        mProgressDialog.dismiss();
                                        mProgressDialog.cancel();

                                        String content = "我在简讯等你“聊”，加我：" + code + "，体验真人表情聊天神器!" + url;
                                        // The smsto: scheme with ACTION_SENDTO opens a messaging
                                        // app addressed to the picked number, and the sms_body
                                        // extra pre-fills the invitation text.
                                        String uri = "smsto:" + num;
                                        Uri smsToUri = Uri.parse(uri);

                                        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                                        mIntent.putExtra("sms_body", content);
                                        // Starting the composer can fail, for example with
                                        // ActivityNotFoundException when no app handles smsto:;
                                        // any Throwable ends in a toast instead of a crash.
                                        try {
                                            ((Activity) mContext).startActivityForResult(mIntent, 1002);
                                        } catch (Throwable e) {
                                            Toast.makeText(mContext, "打开短信发送页失败", Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                    } else if (!isCancelLoading) {
                                        mProgressDialog.dismiss();
                                        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    mProgressDialog.dismiss();
                                    mProgressDialog.cancel();
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(mContext, "获取联系人失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }

        // The result is the framework's return value; the handling above never changes it.
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Returns a phone number for the contact row the cursor points at, or an empty string when the
     * contact has no phone number or no phone rows.
     */
    private String getContactPhone(Cursor cursor)
    {
        // HAS_PHONE_NUMBER is 0 for a contact without numbers, and that case returns "" without a
        // second query.
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        String result = "";
        if (phoneNum > 0)
        {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            // The contact _ID is passed as a selection argument rather than joined into the
            // selection text.
            String contactId = cursor.getString(idColumn);
            // 获得联系人电话的cursor
            Cursor phone = mContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            if(phone.moveToFirst())
            {
                // Visits every phone row of the contact.
                for(; !phone.isAfterLast(); phone.moveToNext())
                {
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phone.getInt(typeindex);
                    String phoneNumber = phone.getString(index);
                    // The value is overwritten on each row, so the result is the number in the
                    // last row whatever its type. The TYPE_MOBILE case assigns the same value
                    // again. For example, with rows home "111" then mobile "222" then work "333",
                    // the result is "333".
                    result = phoneNumber;
                    switch (phone_type)
                    {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            result = phoneNumber;
                            break;
                    }
                }
            }
            // The phone cursor is closed here; the picked-contact cursor is closed by the caller.
            if (!phone.isClosed())
            {
                phone.close();
            }
        }
        return result;
    }

    /**
     * Starts the frame animation only when one exists and is not already running, so repeated
     * calls are harmless.
     */
    private void startDrawableAni()
    {
        if(mAnimationDraw != null && !mAnimationDraw.isRunning())
        {
            mAnimationDraw.start();
        }
    }

    /**
     * Stops the frame animation if it is running and hides its ImageView; each step is guarded, so
     * the call also works when neither was ever set.
     */
    private void stopDrawableAni()
    {
        if(mAnimationDraw != null && mAnimationDraw.isRunning())
        {
            mAnimationDraw.stop();
        }

        if(mIvAnimation != null)
        {
            mIvAnimation.setVisibility(View.GONE);
        }
    }
    
    /**
     * Frees the empty-list animation: ClearAll releases its frames, the view is detached from
     * mFrAnim, and the field is nulled so the next onEmpty builds a fresh one through
     * initEmptyMsgData. The null check makes repeated calls from onNotEmpty and onClose harmless.
     */
    private void clearAnim()
    {
        if(mEmptyMsgView != null)
        {
            mEmptyMsgView.ClearAll();
            mFrAnim.removeView(mEmptyMsgView);
            mEmptyMsgView = null;
        }
    }

    /**
     * Finds and configures the child views: the camera button, the rating bar, the refresh layout
     * and the swipe list. It must run before SetData, because initViewForMsg hands mListView and
     * mRefreshLayout to the singleton.
     */
    public void initView(View view)
    {
        mIvTakePic = (ImageView) view.findViewById(R.id.iv_take_picture);
        mIvTakePic.setOnClickListener(this);

        //提示内容的布局
        mLLayoutRemind = (LinearLayout) view.findViewById(R.id.ll_remind);
        //评分提示布局
        mRLayoutDissatisfied = (RelativeLayout) mLLayoutRemind.findViewById(R.id.rl_dissatisfied);
        // The rating bar appears at most once: it shows when the show flag is set and the
        // never-show flag is still false. The never-show flag is saved immediately, so the bar
        // stays hidden on later visits even if the user ignores it.
        if(FCLoginBiz.getIsShowSatisfiedPoP(mContext) && !FCLoginBiz.getIsNeverShowSatisfiedPoP(mContext))
        {
            mRLayoutDissatisfied.setVisibility(View.VISIBLE);
            FCLoginBiz.saveIsNeverShowSatisfiedPoP(mContext, true);
        }
        else
        {
            mRLayoutDissatisfied.setVisibility(View.GONE);
        }
        // All three rating buttons are handled by this class's onClick.
        mRLayoutDissatisfied.findViewById(R.id.btn_deleteRemind).setOnClickListener(this);
        mRLayoutDissatisfied.findViewById(R.id.btn_dissatisfied).setOnClickListener(this);
        mRLayoutDissatisfied.findViewById(R.id.btn_satisfied).setOnClickListener(this);

        //无网络连接状态的通知
        mNetFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        //聊天列表动画
        mFrAnim = (RelativeLayout) view.findViewById(R.id.fr_anim);

        // The null check keeps any refresh layout already assigned; on a fresh page the field is
        // null, so it is always looked up here.
        if (mRefreshLayout == null)
        {
            mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout_msg_list);
        }
        //设置刷新时动画的颜色
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#ffd600"));
        // A pull sets the static refreshing flag, which also blocks the fling-to-camera gesture
        // until a request callback or refreshUserInfo's offline or empty branch clears it.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.setRefreshing(true);
                mIsRefreshing = true;

                // Uses the singleton's current list; when it is empty or null, refreshUserInfo
                // stops the spinner at once.
                MsgListPage.this.refreshUserInfo(FCMQChatUti.getInstance().getMsgListInfo());
            }
        });

        mListView = (SwipeMenuRecyclerView) view.findViewById(R.id.lv_msg_list);

        mLayoutManager = new RecycleLinearLayoutManger(mContext);

        mListView.setLayoutManager(mLayoutManager);
        // Fixed size tells RecyclerView that adapter changes do not alter the list's own
        // dimensions, which lets it skip some layout passes.
        mListView.setHasFixedSize(true);

        mListView.setItemAnimator(new DefaultItemAnimator());

        mListView.addItemDecoration(new ListViewDecoration(mContext, true));

        // The state listener feeds mIsSwipeMenuOpen, the creator builds each row's right-hand
        // menu, and the click listener acts on a tapped menu item.
        mListView.setOnMenuChangeListener(mMenuStateChangeListener);
        mListView.setSwipeMenuCreator(swipeMenuCreator);
        mListView.setSwipeMenuItemClickListener(mMenuItemClickListener);
    }

    private IOnMenuStateListener mMenuStateChangeListener = new IOnMenuStateListener()
    {
        @Override
        public void onMenuStateChange(boolean isMenuOpen)
        {
            // Read by onFling to block the fling-to-camera gesture while a row's menu is open.
            mIsSwipeMenuOpen = isMenuOpen;

            Log.w("menu", "menu state: " + mIsSwipeMenuOpen);
        }
    };

    /**
     * Handles taps on a row's swipe menu item. The row index and the menu index are looked up
     * against the adapter that the singleton holds.
     */
    private OnSwipeMenuItemClickListener mMenuItemClickListener = new OnSwipeMenuItemClickListener()
    {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction)
        {
            // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
            closeable.smoothCloseMenu();
            // 只处理右侧菜单
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION)
            {
                Activity activity = (Activity) mContext;
                // The adapter belongs to the FCMQChatUti singleton, so adapterPosition indexes
                // that shared list.
                MsgListRecycleAdapter mAdapter = FCMQChatUti.getInstance().getMsgListAdapter();
                //如果有屏蔽用户 就取屏蔽用户的状态
                int block_type = mAdapter.getBlockedType(adapterPosition);
                switch (menuPosition)
                {
                    // Menu positions follow the order in which swipeMenuCreator added items; for
                    // the non-blocked and blocked view types, 0 is the block item and 1 is delete.
                    case 0:
                    {
                        //先保存举报的 用户id，消息id，消息内容
                        String mBlockId =  mAdapter.getBlockOutId(adapterPosition);
                        String content =  mAdapter.getComplainContent(adapterPosition);
                        boolean isOfficialMsg = mAdapter.isMsgFromOfficial(adapterPosition);
                        //调用弹窗上报弹窗
                        BlockOutDialogFragment fragment = BlockOutDialogFragment.newInstance(mBlockId, adapterPosition, content, block_type, isOfficialMsg);
                        fragment.show(activity.getFragmentManager(), "block_out_dialog");

                        break;
                    }
                    case 1:
                    {
                        // The delete tip is shown whenever the stored is_first_delete_tip property
                        // is false, which is also the default when it is missing; the property is
                        // read through MainActivity.main, not mContext.
                        if(!FCLoginBiz.getBooleanProperty(MainActivity.main, "is_first_delete_tip", false))
                        {
                            DeleteTipFragment deleteTipFragment = DeleteTipFragment.newInstance(DeleteTipFragment.FRAGMENT_TYPE_DELETE_TIP, null);
                            deleteTipFragment.show(activity.getFragmentManager(), "delete_tip");
                        }

                        if(mContext != null)
                        {
                            FCMQChatUti.getInstance().playDeleteMsgSound(mContext, false);
                        }

                        // The deletion itself and the redraw happen inside the singleton, after
                        // the tip and the sound.
                        FCMQChatUti.getInstance().deleteAndFreshView(adapterPosition);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Builds only right-hand menus, and the item count depends on the row's view type. Non-blocked
     * rows get an image item plus delete; blocked rows get a text item plus delete; view type 2
     * gets delete alone; any other type gets an empty menu.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator()
    {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType)
        {
            // MATCH_PARENT makes each menu item as tall as its row.
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            if(viewType == MsgListRecycleAdapter.VIEW_TYPE_NOT_BLOCKED)//未屏蔽
            {
                SwipeMenuItem blockOutItem = new SwipeMenuItem(mContext);
                blockOutItem.setBackgroundDrawable(new ColorDrawable(Color.rgb(0xFF, 0xc0, 0x00)));
                blockOutItem.setImage(R.drawable.msg_list_block_out_bg);
                // Every item uses the same width from the x136 dimension, converted from the
                // resource's float value to whole pixels.
                blockOutItem.setWidth((int) mContext.getResources().getDimension(R.dimen.x136));
                blockOutItem.setHeight(height);
                swipeRightMenu.addMenuItem(blockOutItem);// 添加菜单到右侧。

                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackgroundDrawable(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
                deleteItem.setWidth((int) mContext.getResources().getDimension(R.dimen.x136));
                deleteItem.setText("删除");
                deleteItem.setHeight(height);
                deleteItem.setTextSize(16);
                deleteItem.setTextColor(Color.WHITE);
                swipeRightMenu.addMenuItem(deleteItem);// 添加菜单到右侧。
            }
            else if(viewType == MsgListRecycleAdapter.VIEW_TYPE_BLOCKED)//已屏蔽
            {
                SwipeMenuItem blockOutItem = new SwipeMenuItem(mContext);
                blockOutItem.setBackgroundDrawable(new ColorDrawable(Color.rgb(0xFF, 0xc0, 0x00)));
                blockOutItem.setWidth((int) mContext.getResources().getDimension(R.dimen.x136));
                blockOutItem.setHeight(height);
                blockOutItem.setText("已屏蔽");
                blockOutItem.setTextSize(16);
                blockOutItem.setTextColor(Color.WHITE);
                swipeRightMenu.addMenuItem(blockOutItem);// 添加菜单到右侧。

                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackgroundDrawable(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
                deleteItem.setWidth((int) mContext.getResources().getDimension(R.dimen.x136));
                deleteItem.setText("删除");
                deleteItem.setHeight(height);
                deleteItem.setTextSize(16);
                deleteItem.setTextColor(Color.WHITE);
                swipeRightMenu.addMenuItem(deleteItem);// 添加菜单到右侧。
            }
            else if(viewType == 2)//公众号
            {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackgroundDrawable(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
                deleteItem.setWidth((int) mContext.getResources().getDimension(R.dimen.x136));
                deleteItem.setText("删除");
                deleteItem.setHeight(height);
                deleteItem.setTextSize(16);
                deleteItem.setTextColor(Color.WHITE);
                swipeRightMenu.addMenuItem(deleteItem);// 添加菜单到右侧。
            }
        }
    };

    /**
     * Requests unread messages of two system types, but only when both the user id and the token
     * from initData are non-empty; the response goes to mRequestAndCancelCB.
     */
    private void getVideoUnReadMsg()
    {
        if (!StrUtils.isEmpty(mUser_id) && !StrUtils.isEmpty(mAccess_token))
        {
            // The two type constants are joined with a comma into one request parameter.
            String msg_type = SysIMDb.REQUEST_TO_VIDEO + "," + SysIMDb.CANCEL_REQUEST_VIDEO;
            Log.w("name", "开始发送请求视频未读消息");
            FCIMBiz.getUnReadMsg(mContext, mUser_id, mAccess_token, msg_type, mHandler, mRequestAndCancelCB);
        }
    }

    /**
     * Tears the page down: it drops list listeners, clears the singleton's hold on this page's
     * views and listener, frees the empty animation, and then starts a friend-list update that
     * nothing waits for.
     */
    @Override
    public void onClose()
    {
        // 手势检测
        if(mGeMyGestureListener != null)
        {
            mGeMyGestureListener = null;
        }
        
        // Removes the listeners set in initView from the list view.
        mListView.removeAllListener();

        // Undoes what initViewForMsg registered on the singleton.
        FCMQChatUti.getInstance().clearAllViewState();
        FCMQChatUti.getInstance().unRegisterMsgEmptyAnimListener();
        //停止列表背景的动画
        clearAnim();

        // The friend request is started from a new thread and its callbacks are given mHandler;
        // its result does not affect this page.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FCFriengBiz.getFriends(mContext, mHandler, new MyRequestCallback1<BaseUserInfo>() {
                    @Override
                    public void callback(List<BaseUserInfo> friends) {
                        // An empty or null friend list skips the contact-time update.
                        if (friends == null || friends.size() <= 0) {
                            return;
                        }
                        FCFriengBiz.setFriendContactTime(mContext, friends, mHandler, new RequestCallback<String>() {
                            @Override
                            public void callback(String info) {
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the logged-in user's id and token into fields and opens that user's contacts database.
     */
    private void initData()
    {
        // Cached here for getVideoUnReadMsg; refreshUserInfo reads the tags again itself.
        mUser_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        mAccess_token = FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN);

        // Each user gets a separate contacts database file. For example, user id "1024" gives
        // "1024FaceChatContacts.db". DATA_EVERSION is passed as the version argument.
        mUserDbName = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FaceChatContacts.db";
        mUserDb = ContactsDbUtils.getInstance(mContext, mUserDbName, null, ContactsDbUtils.DATA_EVERSION);
    }

    /**
     * Called by the message receiver machinery as the list becomes empty or non-empty; it shows or
     * removes the looping empty-list animation.
     */
    private MqttMsgReceiverListener.IOnMsgListEmptyListener mMsgListEmpty = new MqttMsgReceiverListener.IOnMsgListEmptyListener()
    {
        @Override
        public void onEmpty()
        {
            // Builds the animation only if none exists, so repeated onEmpty calls reuse the same
            // view.
            initEmptyMsgData();
            // Adds the view only when mFrAnim has no children, so a second onEmpty does not stack
            // a second copy.
            if(mEmptyMsgView != null && mFrAnim.getChildCount() == 0)
            {
                mFrAnim.setGravity(Gravity.BOTTOM);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                mFrAnim.addView(mEmptyMsgView, params);
                mEmptyMsgView.Start();
            }
        }

        @Override
        public void onNotEmpty()
        {
            // Detaches and frees the animation; onEmpty builds a new one later if needed.
            clearAnim();
        }
    };
    
    /**
     * Builds the 63-frame empty-list animation from mipmap resources looked up by name. Nothing is
     * done when one already exists.
     */
    private void initEmptyMsgData()
    {
        if(mEmptyMsgView == null)
        {
            ArrayList<AnimationDialog.AnimFrameData> datas = new ArrayList<>();
            String fileName = "lt912100";
            // Frame names are the prefix followed by a two-digit index. For example, i = 5 gives
            // "lt912100" + "0" + "5" = "lt91210005", and i = 12 gives "lt91210012".
            for (int i = 1; i <= 63; i++)
            {
                if (i < 10)
                {
                    fileName = fileName + "0";
                }
                // getIdentifier returns 0 when no resource has that name; that id is still added
                // as a frame.
                int resId = mContext.getResources().getIdentifier(fileName + i, "mipmap", mContext.getPackageName());

                // Every frame gets the same two remaining arguments, 60 and false.
                AnimationDialog.AnimFrameData data = new AnimationDialog.AnimFrameData(resId, 60, false);
                datas.add(data);
                // Resets the prefix because the padding step above changed fileName.
                fileName = "lt912100";
            }

            mEmptyMsgView = new AnimationView(mContext);
            mEmptyMsgView.SetData_xhdpi(datas, new AnimationView.Callback()
            {
                @Override
                public void OnClick()
                {
                }

                @Override
                public void OnAnimationEnd()
                {
                    //循环播放
                    if(mEmptyMsgView != null)
                    {
                        mEmptyMsgView.Start();
                    }
                }
            });

            mEmptyMsgView.SetGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        }
    }

    /**
     * Sends a receipt with the status "readed" for the given message through the singleton.
     */
    private void sendReceiptMsg(MQTTChatMsg originalMsg)
    {
        FCMQChatUti.getInstance().sendReceiptMsg(originalMsg, "readed");
    }

    /**
     * Handles the unread-message response. Code 0 with messages merges them into the singleton's
     * lists and redraws; code 205 sends the logout broadcast.
     */
    private RequestCallback<FCSysIMInfoList> mRequestAndCancelCB = new RequestCallback<FCSysIMInfoList>()
    {
        @Override
        public void callback(FCSysIMInfoList info)
        {
            if (info != null)
            {
                switch (info.mCode)
                {
                    case 0:
                    {
                        // A zero message count or a missing list leaves the stored lists unchanged
                        // and skips the redraw.
                        if (info.msg_num == 0 || info.infoList == null)
                        {
                            break;
                        }
                        else
                        {
                            // Data is merged before the redraw, so the list shows the merged
                            // entries.
                            FCMQChatUti.getInstance().addOrUpdateForAllList(mContext, info.infoList, null);

                            FCMQChatUti.getInstance().refreshMsgListView(false, 0, false);

                            Log.w("name", "视频相关未读消息更新完成");
                        }
                        break;
                    }
                    // 登录失效，发送登出广播
                    case 205:
                    {
                        // The context check guards the logout broadcast.
                        if(mContext != null)
                        {
                            MsgUtils.sendLogOutBroadCast(mContext);
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Runs for every non-null response whatever its code; a null response leaves the
                // spinner as it is.
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing())
                {
                    mRefreshLayout.setRefreshing(false);
                    mIsRefreshing = false;
                    FCMQChatUti.getInstance().playRefreshInfoSound(mContext, false);
                }
            }
        }
    };

    /**
     * Handles the profile response requested by refreshUserInfo. It stops the spinner when it is
     * running, redraws for codes 0 and 10002, and logs out on 205; a null response counts as a
     * network failure.
     */
    private RequestCallback<FCMsgUsrInfoList> mCallback = new RequestCallback<FCMsgUsrInfoList>()
    {
        @Override
        public void callback(FCMsgUsrInfoList info)
        {
            if (info != null)
            {
                switch (info.mCode)
                {
                    //0：表示好友信息请求成功
                    case 0:
                    {
                        if (mRefreshLayout != null && mRefreshLayout.isRefreshing())
                        {
                            mRefreshLayout.setRefreshing(false);
                            mIsRefreshing = false;
                            FCMQChatUti.getInstance().playRefreshInfoSound(mContext, false);
                        }

                        FCMQChatUti.getInstance().refreshMsgListView(false, 0, false);
                        Log.w("name", "friend信息请求更新成功");
                        break;
                    }
                    // Code 10002 is handled the same way as success, except that nothing is
                    // logged.
                    case 10002:
                    {
                        if (mRefreshLayout != null && mRefreshLayout.isRefreshing())
                        {
                            mRefreshLayout.setRefreshing(false);
                            mIsRefreshing = false;
                            FCMQChatUti.getInstance().playRefreshInfoSound(mContext, false);
                        }

                        FCMQChatUti.getInstance().refreshMsgListView(false, 0, false);
                        break;
                    }
                    // 登录失效，发送登出广播
                    case 205:
                    {
                        // The spinner stops and the static refreshing flag is cleared before the
                        // logout broadcast.
                        if(mRefreshLayout != null)
                        {
                            mRefreshLayout.setRefreshing(false);
                        }
                        mIsRefreshing = false;

                        MsgUtils.sendLogOutBroadCast(mContext);
                        break;
                    }
                    default:
                        break;
                }
            }
            else
            {
                // With no response object, the spinner is stopped and the network toast is shown.
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing())
                {
                    mRefreshLayout.setRefreshing(false);
                    mIsRefreshing = false;
                    FCMQChatUti.getInstance().playRefreshInfoSound(mContext, false);
                }

                ToastUtils.showToast(mContext, "网络链接不可用");
            }
        }
    };

    /**
     * Only logs whether marking a notice as read succeeded; a null response is ignored.
     */
    private RequestCallback<FCBaseRespInfo> mNoticeReadedCB = new RequestCallback<FCBaseRespInfo>()
    {
        @Override
        public void callback(FCBaseRespInfo info)
        {
            if (info != null)
            {
                switch (info.mCode)
                {
                    case 0:
                    {
                        Log.w("notice", "通知已读成功");
                        break;
                    }
                    default:
                        Log.w("notice", "通知出错了");
                        break;
                }
            }
        }
    };

    /**
     * 刷新
     */
    private void refreshUserInfo(List<CommonEntity> list)
    {
        // Collects the distinct user ids referenced by the list, then asks for their profiles when
        // the network is up. Every branch that sends no request stops the spinner.
        if (list != null && list.size() > 0)
        {
            mNoticeList = null;
            // Stored so that the same list object goes to getUsrInfoById below.
            mNoticeList = list;

            List<String> userId_list = new ArrayList<>();
            int nums = list.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < nums; i++)
            {
                CommonEntity entity = list.get(i);
                // List entries must be ChatListInfo or FCSysIMInfo; any other type hits the cast
                // in the else branch and throws ClassCastException.
                if (entity instanceof MQTTChatMsgDb.ChatListInfo)
                {
                    MQTTChatMsgDb.ChatListInfo info = (MQTTChatMsgDb.ChatListInfo) entity;
                    // For chat entries, owntype 2 takes the sender id and any other value takes
                    // the peer id. For example, a last message with owntype 2 and sender "7" adds
                    // "7".
                    if (info.lastMsg.owntype == 2)
                    {
                        // contains keeps the list free of duplicates, so a user who appears in
                        // several entries is requested once, in order of first appearance.
                        if (!userId_list.contains(info.lastMsg.sender))
                        {
                            userId_list.add(info.lastMsg.sender);
                        }
                    }
                    else
                    {
                        if (!userId_list.contains(info.lastMsg.peer))
                        {
                            userId_list.add(info.lastMsg.peer);
                        }
                    }
                }
                else
                {
                    FCSysIMInfoList.FCSysIMInfo info = (FCSysIMInfoList.FCSysIMInfo) entity;
                    if (!userId_list.contains(info.user_id))
                    {
                        userId_list.add(info.user_id);
                    }
                }
            }

            // The tags are read again here instead of using the fields from initData.
            String user_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN);

            // When offline, no request is sent and the spinner is simply stopped, with no toast.
            if (NetWorkUtils.isNetworkConnected(mContext))
            {
                if (userId_list.size() > 0)
                {
                    int list_size = userId_list.size();
                    // Joins the ids with commas: ["3","7","9"] becomes "3,7,9", and list_size 3 is
                    // sent along with it.
                    for (int i = 0; i < list_size; i++)
                    {
                        if (i > 0)
                        {
                            sb.append(',');
                        }
                        sb.append(userId_list.get(i));
                    }

                    // mCallback receives the result on the handler and stops the spinner there.
                    FCIMBiz.getUsrInfoById(mContext, user_id, access_token, sb.toString(), list_size, mHandler, mCallback, mUserDb, mNoticeList);
                }
            }
            else
            {
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing())
                {
                    mRefreshLayout.setRefreshing(false);
                    mIsRefreshing = false;
                    FCMQChatUti.getInstance().playRefreshInfoSound(mContext, false);
                }
            }
        }
        else
        {
            // An empty or null list also drops the previous mNoticeList.
            mNoticeList = null;
            if (mRefreshLayout != null && mRefreshLayout.isRefreshing())
            {
                mRefreshLayout.setRefreshing(false);
                mIsRefreshing = false;
                FCMQChatUti.getInstance().playRefreshInfoSound(mContext, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Records the statistics event in both StatService and TongJi2 before returning to the
            // camera.
            case R.id.iv_take_picture:
                StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.拍摄_图片消息_返回镜头页_消息页)), getResources().getString(R.string.拍摄_图片消息_返回镜头页_消息页));
                TongJi2.AddCountByRes(mContext, R.integer.拍摄_图片消息_返回镜头页_消息页);
                mSite.onBackToCamera(null);
                break;
            // Each of the three rating buttons hides the rating bar first; delete does nothing
            // else.
            case R.id.btn_deleteRemind:
                mRLayoutDissatisfied.setVisibility(View.GONE);
                break;
            case R.id.btn_dissatisfied:
                mRLayoutDissatisfied.setVisibility(View.GONE);
                showDissatisfiedPoP();
                break;
            case R.id.btn_satisfied:
                mRLayoutDissatisfied.setVisibility(View.GONE);
                StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.设置_客观评分_满意)), getResources().getString(R.string.设置_客观评分_满意));
                TongJi2.AddCountByRes(mContext, R.integer.设置_客观评分_满意);
                showSatisfiedPoP();
                break;
        }
    }

    /**
     * Shows the bottom popup for the dissatisfied answer, with a link to the suggestion page. The
     * popup's view and window are built on the first call and reused afterwards.
     */
    private void showDissatisfiedPoP()
    {
        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.设置_客观评分_不满意)), getResources().getString(R.string.设置_客观评分_不满意));
        TongJi2.AddCountByRes(mContext, R.integer.设置_客观评分_不满意);
        // The popupwindow_layout_dissatisfied layout is held in the mPopupSatisfiedView and
        // mPopupSatisfiedWindow pair; showSatisfiedPoP uses the other pair.
        if(mPopupSatisfiedView == null)
        {
            mPopupSatisfiedView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_layout_dissatisfied, null);
        }

        if(mPopupSatisfiedWindow == null)
        {
            // The last argument makes the window focusable, so it takes key events such as back.
            mPopupSatisfiedWindow = new PopupWindow(mPopupSatisfiedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupSatisfiedWindow.setFocusable(true);
            mPopupSatisfiedWindow.setTouchable(true);

            mPopupSatisfiedWindow.setAnimationStyle(R.style.popup_invit_anim);
            mPopupSatisfiedWindow.setOutsideTouchable(true);
            // A background drawable, here fully transparent, is set so that the outside-touch
            // setting takes effect.
            mPopupSatisfiedWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        //设置阴影
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        // Dims the whole activity window to half opacity; the dismiss listener below restores it
        // to 1.
        params.alpha = 0.5f;
        ((Activity) mContext).getWindow().setAttributes(params);

        mPopupSatisfiedWindow.showAtLocation(mPopupSatisfiedView, Gravity.BOTTOM, 0, 0);

        // An outside touch dismisses the popup and is consumed, so it does not reach the views
        // behind it.
        mPopupSatisfiedWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        mPopupSatisfiedWindow.dismiss();
                        flag = true;
                        break;
                }
                return flag;
            }
        });

        // Restoring alpha on dismiss covers every way of closing: outside touch, back, or either
        // button.
        mPopupSatisfiedWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(params);
            }
        });

        // Runs only if the earlier showAtLocation did not leave the window showing.
        if (!mPopupSatisfiedWindow.isShowing()) {
            mPopupSatisfiedWindow.showAtLocation(mPopupSatisfiedView, Gravity.BOTTOM, 0, 0);
        }

        // The listener is created again and reattached on every show; it reads
        // mPopupSatisfiedWindow, the window shown here.
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.tv_toSuggestPage:
                    {
                        mPopupSatisfiedWindow.dismiss();
                        // Dismisses first, then asks the site to open the suggestion page.
                        mSite.toSuggestPage(mContext);
                        break;
                    }
                    case R.id.tv_cancelClean:
                    {
                        mPopupSatisfiedWindow.dismiss();
                        break;
                    }
                }
            }
        };

        mPopupSatisfiedView.findViewById(R.id.tv_toSuggestPage).setOnClickListener(onClickListener);
        mPopupSatisfiedView.findViewById(R.id.tv_cancelClean).setOnClickListener(onClickListener);
    }
    
    /**
     * Shows the bottom popup for the satisfied answer, with a store-review link, a share option
     * and cancel. Like showDissatisfiedPoP, it builds its window once and dims the activity while
     * it is visible.
     */
    private void showSatisfiedPoP()
    {
        if(mPopupDissatisfiedView == null)
        {
            // The popupwindow_layout_satisfied layout is held in the mPopupDissatisfiedView and
            // mPopupDissatisfiedWindow pair.
            mPopupDissatisfiedView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_layout_satisfied, null);
        }

        if(mPopupDissatisfiedWindow == null)
        {
            mPopupDissatisfiedWindow = new PopupWindow(mPopupDissatisfiedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupDissatisfiedWindow.setFocusable(true);
            mPopupDissatisfiedWindow.setTouchable(true);

            mPopupDissatisfiedWindow.setAnimationStyle(R.style.popup_invit_anim);
            mPopupDissatisfiedWindow.setOutsideTouchable(true);
            mPopupDissatisfiedWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        //设置阴影
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        // Same dimming as the other popup: 0.5 while shown, restored to 1 by the dismiss listener.
        params.alpha = 0.5f;
        ((Activity) mContext).getWindow().setAttributes(params);

        mPopupDissatisfiedWindow.showAtLocation(mPopupDissatisfiedView, Gravity.BOTTOM, 0, 0);

        mPopupDissatisfiedWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        mPopupDissatisfiedWindow.dismiss();
                        flag = true;
                        break;
                }
                return flag;
            }
        });

        mPopupDissatisfiedWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(params);
            }
        });

        if (!mPopupDissatisfiedWindow.isShowing()) {
            mPopupDissatisfiedWindow.showAtLocation(mPopupDissatisfiedView, Gravity.BOTTOM, 0, 0);
        }

        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.tv_toAndroidMarket:
                    {
                        try {
                            // The market: URI names this app's own package, and NEW_TASK lets the
                            // store activity start on its own task.
                            Uri uri = Uri.parse("market://details?id=" + mContext.getApplicationContext().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // The statistics event is recorded before startActivity, so it is
                            // counted even if no store app can open the link.
                            StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.设置_客观评分_满意_应用市场赞一下)), getResources().getString(R.string.设置_客观评分_满意_应用市场赞一下));
                            TongJi2.AddCountByRes(mContext, R.integer.设置_客观评分_满意_应用市场赞一下);
                            mContext.startActivity(intent);
                        } catch (Throwable e) {
                            // Any failure to start the store, such as no app handling market:,
                            // ends in a toast.
                            Toast.makeText(mContext, "还没有安装安卓市场，请先安装", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        break;
                    }
                    case R.id.tv_share:
                    {
                        // The share popup opens only after this window reports that it is no
                        // longer showing.
                        mPopupDissatisfiedWindow.dismiss();
                        if (!mPopupDissatisfiedWindow.isShowing()) {
                            showSharePoP();
                        }

                        break;
                    }
                    case R.id.tv_cancelClean:
                    {
                        mPopupDissatisfiedWindow.dismiss();
                        break;
                    }
                }
            }
        };

        mPopupDissatisfiedView.findViewById(R.id.tv_toAndroidMarket).setOnClickListener(onClickListener);
        mPopupDissatisfiedView.findViewById(R.id.tv_share).setOnClickListener(onClickListener);
        mPopupDissatisfiedView.findViewById(R.id.tv_cancelClean).setOnClickListener(onClickListener);
    }

    /**
     * Shows the share-target popup. It saves the default share image to the page cache on every
     * call, and each target either reuses the cached invitation or fetches it first.
     */
    private void showSharePoP()
    {
        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.设置_客观评分_满意_告诉朋友们)), getResources().getString(R.string.设置_客观评分_满意_告诉朋友们));
        TongJi2.AddCountByRes(mContext, R.integer.设置_客观评分_满意_告诉朋友们);
        // This image path is used by every target except the one at tv_sina, which saves its own
        // image when clicked.
        mLogPath = Utils.SaveImg(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_share_log), FileCacheMgr.GetPagePath(this), 100, false);

        if (mPopupShareView == null)
        {
            mPopupShareView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_layout_share, null);
        }

        if (mPopupShareWindow == null)
        {
            mPopupShareWindow = new PopupWindow(mPopupShareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupShareWindow.setFocusable(true);
            mPopupShareWindow.setTouchable(true);

            mPopupShareWindow.setAnimationStyle(R.style.popup_invit_anim);
            mPopupShareWindow.setOutsideTouchable(true);
            mPopupShareWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        //设置阴影
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        // This popup dims the window to 0.7 instead of 0.5.
        params.alpha = 0.7f;
        ((Activity) mContext).getWindow().setAttributes(params);

        mPopupShareWindow.showAtLocation(mPopupShareView, Gravity.BOTTOM, 0, 0);

        // Outside touches are consumed here without a dismiss call, so the popup closes only
        // through its buttons or the back key.
        mPopupShareWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_OUTSIDE:
                        flag = true;
                        break;
                }
                return flag;
            }
        });

        mPopupShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(params);
            }
        });

        if (!mPopupShareWindow.isShowing())
        {
            mPopupShareWindow.showAtLocation(mPopupShareView, Gravity.BOTTOM, 0, 0);
        }

        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears any earlier back-key cancel, so it cannot suppress the share started by
                // this click.
                isCancelLoading = false;
                switch (v.getId())
                {
                    // Targets 0 to 4 map directly to shareToSNS positions; without a cached
                    // invitation, getInvitationInfo fetches one and then shares to the same
                    // position.
                    case R.id.tv_weixin://微信朋友
                    {
                        if (mInvitationResult != null)
                        {
                            shareToSNS(0, mLogPath, mInvitationResult);
                        }
                        else
                        {
                            getInvitationInfo(0, mLogPath);
                        }
                        break;
                    }
                    case R.id.tv_weixinfriend://朋友圈
                    {
                        if (mInvitationResult != null)
                        {
                            shareToSNS(1, mLogPath, mInvitationResult);
                        }
                        else
                        {
                            getInvitationInfo(1, mLogPath);
                        }
                        break;
                    }
                    case R.id.tv_sina://新浪微博
                    {
                        // Saved on every click with a different drawable, and passed instead of
                        // mLogPath.
                        String logPath = Utils.SaveImg(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_share_log_sina), FileCacheMgr.GetPagePath(MsgListPage.this), 100, false);
                        if (mInvitationResult != null)
                        {
                            shareToSNS(2, logPath, mInvitationResult);
                        }
                        else
                        {
                            getInvitationInfo(2, logPath);
                        }
                        break;
                    }
                    case R.id.tv_qq://QQ好友
                    {
                        if (mInvitationResult != null)
                        {
                            shareToSNS(3, mLogPath, mInvitationResult);
                        }
                        else
                        {
                            getInvitationInfo(3, mLogPath);
                        }

                        break;
                    }
                    case R.id.tv_qqzone://QQ空间
                    {
                        if (mInvitationResult != null)
                        {
                            shareToSNS(4, mLogPath, mInvitationResult);
                        }
                        else
                        {
                            getInvitationInfo(4, mLogPath);
                        }
                        break;
                    }
                    case R.id.tv_email://邮件
                    {
                        // This button leaves the share popup for the SMS invite flow: contact
                        // picker (1001) and then the message composer, handled in
                        // onActivityResult_2.
                        mPopupShareWindow.dismiss();
                        showInvitDialog();
                        break;
                    }
                    case R.id.tv_cancelClean:
                    {
                        // Cancel goes back to the satisfied popup instead of simply closing.
                        mPopupShareWindow.dismiss();
                        showSatisfiedPoP();
                        break;
                    }
                }
            }
        };

        mPopupShareView.findViewById(R.id.tv_cancelClean).setOnClickListener(onClickListener);
        mPopupShareView.findViewById(R.id.tv_weixin).setOnClickListener(onClickListener);
        mPopupShareView.findViewById(R.id.tv_weixinfriend).setOnClickListener(onClickListener);
        mPopupShareView.findViewById(R.id.tv_sina).setOnClickListener(onClickListener);
        mPopupShareView.findViewById(R.id.tv_qq).setOnClickListener(onClickListener);
        mPopupShareView.findViewById(R.id.tv_qqzone).setOnClickListener(onClickListener);
        mPopupShareView.findViewById(R.id.tv_email).setOnClickListener(onClickListener);
    }

    /**
     * Fetches the invitation details behind the loading dialog, caches them, and then shares to
     * the requested target unless the user cancelled with back.
     */
    private void getInvitationInfo(int positonSNS, String path)
    {
        // A new dialog is shown here on creation; an existing one is shown by the show call
        // further down.
        if (mProgressDialog == null)
        {
            mProgressDialog = new LoadingDialog(mContext, R.style.BaseDialogStyle);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        //返回键取消加载
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                boolean flag = false;
                switch (i) {
                    case KeyEvent.KEYCODE_BACK:
                        if (mProgressDialog.isShowing()) {
                            Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                            // The flag makes shareToSNS return without sharing once the response
                            // arrives.
                            isCancelLoading = true;
                            mProgressDialog.cancel();
                        }
                        flag = true;
                        break;
                    default:
                        flag =  false;
                }
                return flag;
            }
        });

        // Shows the shared dialog whether it was just created or reused.
        mProgressDialog.show();

        //获取 invitation 数据 还有分享码
        ShareBiz.getInvitationDetail(mContext, null, null, 0, mHandler, new RequestCallback<InvitationDetailInfo>() {
            @Override
            public void callback(InvitationDetailInfo info) {
                // The dialog is closed on any response, success or failure.
                mProgressDialog.dismiss();
                mProgressDialog.cancel();
                if (info != null)
                {
                    //获得分享token
                    mInvitationResult = info.getData().getResult();
                    if (mInvitationResult != null)
                    {
                        // A null result inside a non-null info skips sharing and shows no toast.
                        shareToSNS(positonSNS, path, mInvitationResult);
                    }
                }
                else
                {
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The share popup closes as soon as the request is sent, without waiting for the response.
        mPopupShareWindow.dismiss();
    }

    /**
     * Builds the invitation text from the result and sends it to one share target by position: 0
     * and 1 use sendUrlToWeiXin, 2 uses sendToSina, 3 uses sendUrlToQQ and 4 uses sendUrlToQzone.
     * Any other position does nothing.
     */
    private void shareToSNS(int positonSNS, String path, InvitationDetailInfo.DataBean.ResultBean result)
    {
        String url = result.getDownload_url();
        FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
        String code = result.getCode();
        // The code is inserted after the colon and the download url appended at the very end; for
        // example, code "ABC" and url "u" produce the fixed text with "ABC" in the middle, ending
        // in "!u".
        String content = "我在简讯等你“聊”，加我：" + code + "，体验真人表情聊天神器!" + url;
        String wap_url = result.getWap_url();

        // A back-key cancel stops here, after the values were read but before any share call.
        if (isCancelLoading)
        {
            return;
        }
        else
        {
            switch (positonSNS)
            {
                case 0://好友
                {
                    // Positions 0 and 1 call the same method and differ only in the boolean
                    // argument, true here and false for position 1.
                    mShareTools.sendUrlToWeiXin(path, wap_url, "体验真人表情聊天神器", content, true, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                // Only SUCCESS records statistics; FAIL and NOT_SENT show the same
                                // failure toast, and any other result code shows nothing.
                                case ShareTools.SUCCESS:
                                {
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_微信好友)), getResources().getString(R.string.分享_微信好友));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_微信好友);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.CANCEL: {
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.FAIL: {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.NOT_SENT:
                                {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                        }
                    });
                    break;
                }
                case 1://朋友圈
                {
                    mShareTools.sendUrlToWeiXin(path, wap_url, "体验真人表情聊天神器", content, false, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS: {
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_微信朋友圈)), getResources().getString(R.string.分享_微信朋友圈));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_微信朋友圈);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.CANCEL: {
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.FAIL: {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.NOT_SENT:
                                {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                        }
                    });
                    break;
                }
                case 2://sina
                {
                    // This target gets the content and image path but not wap_url, so the download
                    // url inside the content is its only link.
                    mShareTools.sendToSina(content, path, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS:
                                {
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_sina)), getResources().getString(R.string.分享_sina));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_sina);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.CANCEL: {
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.FAIL: {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.NOT_SENT:
                                {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                        }
                    });
                    break;
                }
                case 3://qq
                {
                    // Argument order differs between targets: this call takes title, content,
                    // image path and link, while the next one takes the image path first.
                    mShareTools.sendUrlToQQ("体验真人表情聊天神器", content, path, wap_url, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS:
                                {
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_QQ)), getResources().getString(R.string.分享_QQ));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_QQ);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.CANCEL: {
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.FAIL: {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.NOT_SENT:
                                {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                        }
                    });
                    break;
                }
                case 4://qq 空间
                {
                    // The image path comes first here, then title, content and link.
                    mShareTools.sendUrlToQzone(path, "体验真人表情聊天神器", content, wap_url, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS:
                                {
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_QQZone)), getResources().getString(R.string.分享_QQZone));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_QQZone);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.CANCEL: {
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.FAIL: {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case ShareTools.NOT_SENT:
                                {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Shows the invitation dialog; confirming it opens the system contact picker, whose result is
     * handled under request code 1001 in onActivityResult_2.
     */
    private void showInvitDialog()
    {
        final BaseDialog dialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_invit_down_layout);
        dialog.show();

        // The cancel listener is empty, so cancelling the dialog only closes it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
            }
        });

        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.iv_cancel:
                    {
                        dialog.dismiss();
                        dialog.cancel();
                        break;
                    }
                    // The dialog is closed before the picker starts, so returning from the picker
                    // lands on the page itself.
                    case R.id.btn_enter:
                    {
                        dialog.dismiss();
                        dialog.cancel();
                        //跳转系统通讯录
                        Intent intent = new Intent();
                        // ACTION_PICK on Contacts.CONTENT_URI returns a contact URI in the result
                        // data, which onActivityResult_2 queries.
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        try
                        {
                            ((Activity) mContext).startActivityForResult(intent, 1001);
                        }
                        catch (Throwable e)
                        {
                            // Any failure to open the picker ends in a toast instead of a crash.
                            Toast.makeText(mContext, "打开通讯录页失败", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        };
        dialog.findViewById(R.id.btn_enter).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.iv_cancel).setOnClickListener(onClickListener);
    }

    /**
     * Gesture callbacks for mDetector; the only navigation it triggers is going back to the camera
     * after a qualifying horizontal fling.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d(DEBUG_TAG,"onDown: " + e.toString());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            Log.d("onFling", (event1.getRawX() -  event2.getRawX()) + " "+ (event1.getRawY() -  event2.getRawY()));
            Log.d("onFling", mIsSwipeMenuOpen + " second");
            // Requires a closed swipe menu and an end point further right than the start by more
            // than PxToDpi_xhdpi(120). Vertical drift must stay under that same scaled 120 and
            // horizontal speed must exceed 300. For example, if the scaled value is 120, a move
            // from x 100 to x 400 gives -300, which passes.
            if(!mIsSwipeMenuOpen && (event1.getRawX() - event2.getRawX()) < ShareData.PxToDpi_xhdpi(-120) && Math.abs(event1.getRawY() - event2.getRawY()) < ShareData.PxToDpi_xhdpi(120) && Math.abs(velocityX) > 300) {
                Log.w("menu", " 左滑");
                // 正在刷新时不响应滑动
                if (!mIsRefreshing) {
                    // Posting defers the navigation until the current touch dispatch has finished.
                    MsgListPage.this.post(new Runnable() {
                        @Override
                        public void run() {
                            //去相机页
                            mSite.onBackToCamera(null);
                        }
                    });
                }
            }
            // Always reports the fling as handled, whether or not it led anywhere.
            return true;
        }
    }
}
