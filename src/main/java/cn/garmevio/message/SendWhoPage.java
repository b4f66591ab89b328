/*
 * Lets the user pick recipients for the message in mMsg from recent contacts, all friends, search
 * results and a partner strip, then acts on the choice when send is pressed. Every list's checkbox
 * callback edits mToFriends or mToPartners, re-checks the combined SEND_MAX_COUNT limit through
 * setCheckedable, and rebuilds the send bar via showSendLayout. SetData must run first: it stores
 * the message and the flow flags, then calls getContacts, which loads friends through a callback.
 * prepareForSend then saves media to the album, sends the message, or creates or joins a video
 * room. The share buttons build invitation images or an SMS instead.
 */
package cn.garmevio.message;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.callback.MyRequestCallback;
import cn.garmevio.contacts.callback.MyRequestCallback1;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.entity.GetContactsInfo;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.contacts.utils.LocalContactsUtils;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.album.FCAlbumBiz;
import cn.garmevio.facechatlib.album.FCAliyunStorage;
import cn.garmevio.facechatlib.qrcode.decode.CreateDCode;
import cn.garmevio.facechatlib.utis.FCAlbumMgr;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.FCVideoMgr;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.live.util.Util;
import cn.garmevio.live.weight.ToastView;
import cn.garmevio.message.adapter.FriendListAdapter;
import cn.garmevio.message.adapter.StrangerRecyclerAdapter;
import cn.garmevio.message.customView.MsgSendView;
import cn.garmevio.message.customView.MyGroupListView;
import cn.garmevio.message.site.SendWhoPageSite;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.message.utils.ToastUtils;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.mqtt.entity.MsgCacheEntity;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.qrcode.utils.QrcodeBitmapUtil;
import cn.garmevio.setting.customView.LoadingDialog;
import cn.garmevio.setting.entity.GetPartnerInfo;
import cn.garmevio.setting.utils.SettingBiz;
import cn.garmevio.share.ShareTools;
import cn.garmevio.share.entity.InvitationDetailInfo;
import cn.garmevio.share.utils.ShareBiz;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.tianutils.KeyboardMgr;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page inside the app's IPage framework that is its own click listener for every view wired in
 * initView and its own TextWatcher for the search box, so the switch in onClick and the body of
 * onTextChanged are where user input arrives.
 */
public class SendWhoPage extends IPage implements View.OnClickListener, TextWatcher {
    /**
     * 选人界面
     */
    private LinearLayout mView;
    private ScrollView mScrollVContacts;
    private View snsLayout;
    private Context mContext;
    /**
     * Message to send, set from the "msg" key in SetData; its type ("text", "image" or "video")
     * picks the branch in SetData, prepareForSend and shareInvitationPhoto, and most of those
     * paths need it to be non-null.
     */
    private MQTTChatMsg mMsg;
    /**
     * Lifts the send bar above the soft keyboard; it is released and nulled in onClose, and any
     * earlier one is cleared before a new one is made in initView.
     */
    private KeyboardMgr mKeyBoardMgr;
    //分享功能
    private ShareTools mShareTools;
    /**
     * Loading dialog for sharing, built on the first share and reused afterwards; its back-key
     * handler is set again on every share.
     */
    private LoadingDialog mProgressDialog;
    /**
     * Invitation details cached after the first successful request for a text, image or video
     * message; later shares from this page reuse them and skip the upload and the request.
     */
    private InvitationDetailInfo.DataBean.ResultBean mInvitationInfo;
    /**
     * Path of a copy of the media, from the "copy_file_path" key; it is inserted into the album
     * when saving is on and deleted in onClose when saving is off.
     */
    private String mCopyFilePath;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the page; it is handed to every biz request as the callback handler.
     */
    private Handler mHandler = new Handler();
    private SendWhoPageSite mSite;
    private AutoCompleteTextView mEtSearch;
    private MyGroupListView mLVSearchFriend;
    private TextView mTvClearKeyWord;
    private RelativeLayout mLlayoutAlbum;
    private CheckBox mCbSaveToAlbum;
    private View mHeaderBack;
    /**
     * Bottom send bar listing the chosen names; showSendLayout shows or hides it and the keyboard
     * callbacks move it up and down.
     */
    private RelativeLayout sendView;
    private LinearLayout mLlayoutLatelyContacts, mLlayoutContacts, mLlayoutSearch;
    private RelativeLayout rl_pop;
    private MyGroupListView mExpListView, mListLatelyContacts;
    private MsgSendView mBtnSendmsg;
    private TextView mTvRemindUseSNS;
    private TextView mTvSendWhoTxt;
    private FriendListAdapter mContactsAdapter;
    /**
     * Phone number of the contact picked for an SMS invitation; filled in onActivityResult_2 and
     * read by every tv_email share path, each of which does nothing when it is empty.
     */
    private String mNum;
    private final String TAG = getClass().getSimpleName();
    private String mUser_id;
    private String appid3rd;
    private FCBizConfig sFcBizConfig;
    /**
     * Request body shared by startInvitation and the per-member invite loop in prepareForSend;
     * each rebuilds it before posting.
     */
    private JSONObject paramJson;
    private String sig;
    private String acctype;
    /**
     * Spinner that actionWhenClick adds to the send bar; rotateAnimation and getRoomNum work on
     * it, so they rely on actionWhenClick having created it first.
     */
    private ImageView loadingImg;
    private String appid;
    private Runnable getTencentConfigRunnable;
    private Runnable openVideoChatRunnable;
    private long mclickTime;
    /**
     * Start time of the room request; startInvitation sets it on its worker thread and
     * onAnimationEnd logs the total time measured from it.
     */
    long start = 0;
    /**
     * Comma-separated ids of the chosen friends followed by the chosen partners, built in
     * prepareForSend, for example "12,34"; startInvitation sends it as receiver_ids_str.
     */
    private String sendTo;
    /**
     * Number of chosen friends plus partners, recomputed on every showSendLayout call; zero
     * together with saving on selects the save-only path in prepareForSend, and it caps new video
     * rooms at three people.
     */
    private int mSelectNums = 0;
    /**
     * Status strip for the room connection; the spinner listener writes the timeout, retry and
     * failure texts and colours into it.
     */
    private ToastView toastView;
    /**
     * Rebuilt for every non-empty keyword; the last one stays referenced after the keyword is
     * cleared, so setCheckedable and onTextChanged still reach it.
     */
    private FriendListAdapter mSearFriendAdapter;
    /**
     * Set when the back key cancels the share dialog; every share callback checks it and stops
     * before opening a share target. Each share button puts it back to false.
     */
    private boolean isCancelLoading = false;
    private BaseDialog mPartnerDialog;
    /**
     * Null until the partner list loads, so setCheckedable skips the partner strip until then.
     */
    private StrangerRecyclerAdapter mPartnerAdapter;
    public PopupWindow popupWindow;
    /*已选的好友*/
    private List<BaseUserInfo> mToFriends = new ArrayList<>();
    /**
     * Selected partners exactly as the partner adapter hands them over; null until the first
     * selection, so every reader checks for null.
     */
    private List<GetPartnerInfo.DataBean.ResultBean> mToPartners;
    private List<BaseUserInfo> mContactsToFriends;
    /*搜索的数据源*/
    private List<BaseUserInfo> mShowFriends;
    private List<BaseUserInfo> mSearchToFriends;
    /*总的好友列表*/
    private List<BaseUserInfo> mFriends;
    private View popupWindowView;
    //伙伴相关
    private View mPartnerLayout;
    private View mPartnerLoadingView;
    private ImageView mPartnerLoading;
    private RecyclerView mPartnerRecycler;
    private TextView mTvPartnerLoadingState;
    //最近访问
    private List<BaseUserInfo> mLatelyContacts, mLatelyToFriends;
    /**
     * Null when no recent contacts were found, so every use checks for null.
     */
    private FriendListAdapter mLatelyAdapter;
    /**
     * Limit on friends and partners together; once the sum reaches it, setCheckedable(false) is
     * applied to every list adapter, and setCheckedable(true) once a deselection brings it back
     * below.
     */
    public static final int SEND_MAX_COUNT = 20;//一次最多可发送的人数

    /**
     * Builds the view tree before anything else: initView fills the view fields that
     * showReadContacts needs, since that method inserts into mView, and only then is the layout
     * attached. Message data arrives later through SetData.
     */
    public SendWhoPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (SendWhoPageSite) site;
        mShareTools = new ShareTools(mContext);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.page_message_sendwho, null);
        mUser_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        sFcBizConfig = FCBizConfig.getInstance();
        // mDir is a final field declared further down without a value, so it has to be assigned
        // here; the path is per user under the SD card root returned by GlobalUtils.
        mDir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mUser_id + "/contacts";
        Log.d(TAG, "user_id=" + Util.user_id);
        initView(view);
        showReadContacts();//显示读取通讯录
        addView(view);
    }

    /**
     * Looks up and wires the views once; the share, header, clear-keyword and partner-intro views
     * route to onClick, while the send button is wired later in showSendLayout.
     */
    public void initView(View view) {
        mScrollVContacts = (ScrollView) view.findViewById(R.id.scrollview_contacts);
        mView = (LinearLayout) view.findViewById(R.id.ll_scrollChild);
        snsLayout = view.findViewById(R.id.layout_sns);
        view.findViewById(R.id.tv_weixin).setOnClickListener(this);
        view.findViewById(R.id.tv_weixinfriend).setOnClickListener(this);
        view.findViewById(R.id.tv_sina).setOnClickListener(this);
        view.findViewById(R.id.tv_qq).setOnClickListener(this);
        view.findViewById(R.id.tv_qqzone).setOnClickListener(this);
        view.findViewById(R.id.tv_email).setOnClickListener(this);

        //头部（搜索框）
        mEtSearch = (AutoCompleteTextView) view.findViewById(R.id.autoTv_search);
        // The page itself watches the search text, so onTextChanged filters the friends on each
        // change.
        mEtSearch.addTextChangedListener(this);
        mLVSearchFriend = (MyGroupListView) view.findViewById(R.id.list_searchFriends);
        mTvClearKeyWord = (TextView) view.findViewById(R.id.tv_clearKeyWord);
        mTvClearKeyWord.setOnClickListener(this);

        //联系人列表
        mExpListView = (MyGroupListView) view.findViewById(R.id.list_myContacts);
        //发送布局
        sendView = (RelativeLayout) view.findViewById(R.id.sendView_rl);
        rl_pop = (RelativeLayout) sendView.findViewById(R.id.rl_pop);
        mLlayoutAlbum = (RelativeLayout) view.findViewById(R.id.llayout_album);
        mCbSaveToAlbum = (CheckBox) view.findViewById(R.id.cb_isSaveAlbum);
        //头部布局
        mHeaderBack = view.findViewById(R.id.btn_header_back);
        view.findViewById(R.id.tv_header_title).setOnClickListener(this);
        view.findViewById(R.id.btn_header_add_friend).setOnClickListener(this);
        mHeaderBack.setOnClickListener(this);

        //搜索头部容器
        mLlayoutSearch = (LinearLayout) view.findViewById(R.id.ll_search);

        //最近访问
        mLlayoutLatelyContacts = (LinearLayout) mView.findViewById(R.id.ll_latelyContacts);
        mView.findViewById(R.id.tv_isOpenlatelyContacts).setOnClickListener(this);
        mListLatelyContacts = (MyGroupListView) mView.findViewById(R.id.list_latelyContacts);
        //提醒转发到SNS
        mTvRemindUseSNS = (TextView) view.findViewById(R.id.tv_remindUseSNS);

        //全部联系人模块
        mLlayoutContacts = (LinearLayout) mView.findViewById(R.id.ll_contacts);
        mView.findViewById(R.id.tv_isOpenContacts).setOnClickListener(this);

        // Turning the save-to-album box on makes the send bar lead with the tip text and lets
        // prepareForSend save with no recipients; turning it off hides the bar when no friend is
        // chosen. showSendLayout then clears and rebuilds mSendWhoList, so mIsAddPic is what
        // decides whether the tip shows.
        mCbSaveToAlbum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mUploadToClound = isChecked;
                if (isChecked) {
                    if (!mSendWhoList.contains(tip)) {
                        mSendWhoList.add(0, tip);
                    }
                    mIsAddPic = true;
                } else {
                    if (mSendWhoList.contains(tip)) {
                        mSendWhoList.remove(tip);
                    }
                    mIsAddPic = false;
                    // True when mToFriends is null or empty; partners are not counted in this
                    // test, but showSendLayout below shows the bar again if any partner is chosen.
                    if (mToFriends != null && mToFriends.size() == 0 || mToFriends == null) {
                        if (sendView != null) {
                            if (sendView.isShown()) {
                                sendView.setVisibility(View.GONE);
                            }
                        }
                    }

                }

                showSendLayout(mToFriends, mToPartners);
            }
        });

        //发送成功弹窗
        toastView = (ToastView) view.findViewById(R.id.toastView);
        toastView.setVisibility(View.GONE);

        // Clears a manager left by an earlier initView call before a new one is created, so only
        // the newest one is kept.
        if (mKeyBoardMgr != null) {
            mKeyBoardMgr.ClearAll();
            mKeyBoardMgr = null;
        }
        // MainActivity.main must already exist, because the manager is built against it.
        mKeyBoardMgr = new KeyboardMgr(MainActivity.main, view, new KeyboardMgr.Callback() {
            @Override
            public void OnShowKeyboard(KeyboardMgr mgr) {
                // Gives the send bar a bottom margin equal to the keyboard height so it stays
                // visible above the keyboard; OnHideKeyboard puts the margin back to zero.
                int KeyboardHeight = mgr.GetKeyboardHeight();
                if (sendView != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendView.getLayoutParams();
                    if (!ShareData.checkDeviceHasNavigationBar(mContext)) {
                        params.setMargins(0, 0, 0, KeyboardHeight);
                        sendView.setLayoutParams(params);
                    } else {
                        params.setMargins(0, 0, 0, KeyboardHeight);
                        sendView.setLayoutParams(params);
                    }
                }
            }

            @Override
            public void OnHideKeyboard(KeyboardMgr mgr) {
                if (sendView != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendView.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    sendView.setLayoutParams(params);
                }
            }
        });

        //合作伙伴模块
        mPartnerLayout = view.findViewById(R.id.rlayout_partner);
        mPartnerLoadingView = view.findViewById(R.id.rlayout_partner_loading);
        mPartnerLoading = (ImageView) mPartnerLayout.findViewById(R.id.iv_loading);
        mTvPartnerLoadingState = (TextView) mPartnerLayout.findViewById(R.id.tv_state);
        view.findViewById(R.id.rl_toStrangerSet).setOnClickListener(this);
        mPartnerRecycler = (RecyclerView) view.findViewById(R.id.recycler_stranger);
        mPartnerRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Spacing between partner items, scaled from xhdpi pixels: the first item gets 28 on the
        // left and 11 on the right, every later item 11 on each side, so neighbours sit 22 apart.
        mPartnerRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            int space = ShareData.PxToDpi_xhdpi(11);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildPosition(view) == 0) {
                    outRect.left = ShareData.PxToDpi_xhdpi(28);
                    outRect.right = space;
                } else {
                    outRect.right = space;
                    outRect.left = space;
                }
            }
        });
    }

    /**
     * 获取最近访问
     */
    private List<BaseUserInfo> getLatelyContacts(List<BaseUserInfo> friends) {
        // Keeps friends contacted within the last 604800000 ms, which is 7 × 24 × 3600 × 1000, one
        // week. contact_time must be a positive millisecond count written as decimal digits; any
        // other text makes Long.parseLong throw.
        List<BaseUserInfo> latelyFriends = new ArrayList<>();
        if (friends != null && friends.size() > 0) {
            for (int i = 0; i < friends.size(); i++) {
                String contact_time = friends.get(i).getContact_time();
                if (!TextUtils.isEmpty(contact_time)) {
                    long latelyTime = Long.parseLong(contact_time);
                    if (System.currentTimeMillis() - latelyTime < 604800000 && latelyTime > 0) {
                        latelyFriends.add(friends.get(i));
                    }
                }
            }
            // With more than 20 matches the list is sorted by the contact_time strings using a
            // Chinese Collator and only the last six are kept, in reverse; with 20 or fewer, every
            // match is kept, reversed from the friend list's order. Example: 25 matches give 6
            // entries, 8 matches give 8.
            if (latelyFriends != null && latelyFriends.size() > 20) {
                Collections.sort(latelyFriends, new Comparator<BaseUserInfo>() {
                    @Override
                    public int compare(BaseUserInfo lhs, BaseUserInfo rhs) {
                        String str1 = lhs.getContact_time();
                        String str2 = rhs.getContact_time();
                        Comparator<Object> cmp = Collator.getInstance(Locale.CHINESE);
                        return cmp.compare(str1, str2);
                    }
                });
                // subList is a view of latelyFriends, so reversing it reorders those six entries
                // inside the sorted list as well; the view itself is what gets returned.
                List<BaseUserInfo> latelySix = latelyFriends.subList(latelyFriends.size() - 6, latelyFriends.size());
                Collections.reverse(latelySix);
                latelyFriends = latelySix;
            } else {
                Collections.reverse(latelyFriends);
            }
        }
        return latelyFriends;
    }

    /**
     * All list building happens in the callback given to FCFriengBiz.getFriends; the album row at
     * the end is set from mIsFromPic right after that call is made.
     */
    public void getContacts() {
        FCFriengBiz.getFriends(mContext, mHandler, new MyRequestCallback1<BaseUserInfo>() {
            @Override
            public void callback(List<BaseUserInfo> friendsList) {

                // Each callback replaces mFriends, so adapters built by an earlier load keep
                // pointing at the old list until they are rebuilt below.
                mFriends = friendsList;

                //显示姓名
                if (mFriends != null && mFriends.size() > 0) {
                    for (int i = 0; i < mFriends.size(); i++) {
                        BaseUserInfo friendInfo = mFriends.get(i);
                        if (friendInfo != null) {
                            String remark = friendInfo.getRemark();
                            if (remark != null && remark.length() > 0) {
                                friendInfo.setShowName(remark);
                            } else {
                                friendInfo.setShowName(friendInfo.getNickname());
                            }
                        }

                    }

                    // Sorts by show name with a Chinese Collator, so the order follows that
                    // locale's collation rather than raw character codes; lists of one friend are
                    // left as they are.
                    if (mFriends != null && mFriends.size() > 1) {
                        Collections.sort(mFriends, new Comparator<BaseUserInfo>() {
                            @Override
                            public int compare(BaseUserInfo lhs, BaseUserInfo rhs) {
                                String str1 = lhs.getShowName();
                                String str2 = rhs.getShowName();
                                Comparator<Object> cmp = Collator.getInstance(Locale.CHINESE);
                                return cmp.compare(str1, str2);
                            }
                        });
                    }

                    //是否保存载图片到相册
                    if (mUploadToClound) {
                        //把图片添加到发送给页面
                        if (!mSendWhoList.contains(tip)) {
                            mSendWhoList.add(0, tip);
                        }
                        mIsAddPic = true;
                    } else {
                        if (mSendWhoList.contains(tip)) {
                            mSendWhoList.remove(tip);
                        }
                        mIsAddPic = false;
                        if (mToFriends != null && mToFriends.size() == 0 || mToFriends == null) {
                            if (sendView != null) {
                                if (sendView.isShown()) {
                                    sendView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    //勾选已选中的好友
                    showSendLayout(mToFriends, mToPartners);
                    // Earlier picks are matched by user_id, not by object identity, so the same
                    // users show as checked in the new list; mToFriends is then emptied. The send
                    // bar was already rebuilt from the old picks just above, before the clear.
                    if (mToFriends != null && mToFriends.size() > 0) {
                        for (int i = 0; i < mToFriends.size(); i++) {
                            String user_id = mToFriends.get(i).getUser_id();
                            for (BaseUserInfo friend : mFriends) {
                                if (friend.getUser_id().equals(user_id)) {
                                    friend.setChecked(true);
                                }
                            }
                        }
                        mToFriends.clear();
                    }

                    mIsHaveFriends = true;
                    mLlayoutContacts.setVisibility(View.VISIBLE);
                    // The full-list adapter is given mFriends itself; the recent and search lists
                    // hold the same BaseUserInfo objects, which is why each list's callback
                    // refreshes the others.
                    mContactsAdapter = new FriendListAdapter(mContext, mFriends, false);
                    mExpListView.setAdapter(mContactsAdapter);
                    // Checkbox callback for the full list: toggles the friend's membership in
                    // mToFriends without duplicates, then checks the combined count of friends and
                    // partners against SEND_MAX_COUNT.
                    mContactsAdapter.setFriendsCheckedCallBack(new FriendListAdapter.FriendsCheckedCallBack() {
                        @Override
                        public void friendsChecked(CompoundButton buttonView, BaseUserInfo friend) {
                            if (buttonView.isChecked()) {
                                if (!mToFriends.contains(friend)) {
                                    mToFriends.add(friend);
                                }
                            } else {
                                if (mToFriends.contains(friend)) {
                                    mToFriends.remove(friend);
                                }
                            }
                                int currentCount = 0;
                                if (mToPartners != null) {
                                    currentCount = mToPartners.size();
                                }
                                if (mToFriends != null) {
                                    currentCount = currentCount + mToFriends.size();
                                }
                                // setCheckedable runs only when mIsContinueCheck flips, and the
                                // ternary then yields false here and true in the else branch; the
                                // toast shows on every toggle while the count stays at or above
                                // the limit. Example: 18 friends plus 2 partners make 20, so items
                                // stop taking clicks; unchecking one gives 19 and they take clicks
                                // again.
                                if (currentCount >= SEND_MAX_COUNT) {
                                    if (mIsContinueCheck) {
                                        setCheckedable(mIsContinueCheck ? false : true);
                                    }
                                    ToastUtils.showToast(mContext, "已达最大发送好友上限20人", Toast.LENGTH_SHORT);
                                    mIsContinueCheck = false;
                                } else {
                                    if (!mIsContinueCheck) {
                                        setCheckedable(mIsContinueCheck ? false : true);
                                    }
                                    mIsContinueCheck = true;
                                }
                            // Both lists are refreshed because a friend may appear in both,
                            // through the same object.
                            mContactsAdapter.notifyDataSetChanged();
                            if (mLatelyAdapter != null) {
                                mLatelyAdapter.notifyDataSetChanged();
                            }

                            showSendLayout(mToFriends, mToPartners);
                        }
                    });

                    //获取最近访问
                    mLatelyContacts = getLatelyContacts(mFriends);
                    if (mLatelyContacts != null && mLatelyContacts.size() > 0) {
                        mLlayoutLatelyContacts.setVisibility(View.VISIBLE);
                        //显示最近访问
                        mLatelyAdapter = new FriendListAdapter(mContext, mLatelyContacts, false);
                        mListLatelyContacts.setAdapter(mLatelyAdapter);
                        // Same rules as the full-list callback, with null guards on mToFriends; it
                        // also refreshes both adapters for the same shared-object reason.
                        mLatelyAdapter.setFriendsCheckedCallBack(new FriendListAdapter.FriendsCheckedCallBack() {
                            @Override
                            public void friendsChecked(CompoundButton buttonView, BaseUserInfo friend) {
                                if (buttonView.isChecked()) {
                                    if (mToFriends != null && !mToFriends.contains(friend)) {
                                        mToFriends.add(friend);
                                    }
                                } else {
                                    if (mToFriends != null && mToFriends.contains(friend)) {
                                        mToFriends.remove(friend);
                                    }
                                }
                                int currentCount = 0;
                                if (mToPartners != null) {
                                    currentCount = mToPartners.size();
                                }
                                if (mToFriends != null) {
                                    currentCount = currentCount + mToFriends.size();
                                }
                                if (currentCount >= SEND_MAX_COUNT) {
                                    if (mIsContinueCheck) {
                                        setCheckedable(mIsContinueCheck ? false : true);
                                    }
                                    ToastUtils.showToast(mContext, "已达最大发送好友上限20人", Toast.LENGTH_SHORT);
                                    mIsContinueCheck = false;
                                } else {
                                    if (!mIsContinueCheck) {
                                        setCheckedable(mIsContinueCheck ? false : true);
                                    }
                                    mIsContinueCheck = true;
                                }
                                mLatelyAdapter.notifyDataSetChanged();
                                if (mContactsAdapter != null) {
                                    mContactsAdapter.notifyDataSetChanged();
                                }
                                showSendLayout(mToFriends, mToPartners);
                            }
                        });
                    } else {
                        mLlayoutLatelyContacts.setVisibility(View.GONE);
                    }
                    // The remind text shows only when fewer than five friends loaded, contacts
                    // were synced and isShowRemind is still true; finishing a sync in
                    // showReadContacts sets that flag to false. Example: 3 friends after a sync
                    // done elsewhere shows it, 5 friends hides it.
                    if (mFriends.size() < 5 && FCLoginBiz.getIsSyncContacts(mContext)) {

                        if (isShowRemind) {
                            mTvRemindUseSNS.setVisibility(View.VISIBLE);
                        } else {
                            mTvRemindUseSNS.setVisibility(View.GONE);
                        }
                    } else {
                        mTvRemindUseSNS.setVisibility(View.GONE);
                    }
                } else {
                    //显示分享到SNS
                    if (!FCLoginBiz.getIsSyncContacts(mContext)) {
                        mTvRemindUseSNS.setVisibility(View.GONE);
                    } else {
                        mTvRemindUseSNS.setVisibility(View.VISIBLE);
                    }
                    mLlayoutSearch.setVisibility(View.GONE);
                    if (mLlayoutAlbum != null && mLlayoutAlbum.getVisibility() != View.GONE) {
                        mLlayoutAlbum.setVisibility(View.GONE);
                    }
                }
            }
        });

        /**
         * 当保存到相册时
         * */
        if (mIsFromPic) {
            // mIsFromPic comes from SetData, which sets it before calling getContacts, so the flag
            // is current when this runs.
            mLlayoutAlbum.setVisibility(View.VISIBLE);
        } else {
            mLlayoutAlbum.setVisibility(View.GONE);
            Log.w("Album", "mLLayoutAlbum :" + mLlayoutAlbum);
        }
    }

    private void showSendLayout(List<BaseUserInfo> friends, List<GetPartnerInfo.DataBean.ResultBean> partners) {
        // mSelectNums is counted from the arguments, while the names below are read from the
        // fields mToFriends and mToPartners; every caller in this page passes those same fields.
        mSelectNums = 0;
        if (friends != null) {
            mSelectNums = mSelectNums + friends.size();
        }
        if (partners != null) {
            mSelectNums = mSelectNums + partners.size();
        }
        //显示到发送布局
        mSendWhoList.clear();
        if (mToPartners != null && mToPartners.size() > 0) {
            String names = "";
            for (int i = 0; i < mToPartners.size(); i++) {
                if (i != mToPartners.size() - 1) {
                    names = names + " " + mToPartners.get(i).getNickname() + "、";
                } else {
                    names = names + " " + mToPartners.get(i).getNickname() + ";";
                }
                mSendWhoList.add(names);
                names = "";
            }
        }
        if (mToFriends != null && mToFriends.size() > 0) {
            String names = "";
            for (int i = 0; i < mToFriends.size(); i++) {
                if (i != mToFriends.size() - 1) {
                    names = names + " " + mToFriends.get(i).getShowName() + "、";
                } else {
                    names = names + " " + mToFriends.get(i).getShowName() + ";";
                }
                mSendWhoList.add(names);
                names = "";
            }
        }
        // The tip is added after the clear and at index 0, which keeps it in front, so the example
        // reads " 我的故事、 A、 B; C;".
        if (mIsAddPic) {
            mSendWhoList.add(0, tip);
        }

        // A non-empty list shows the bar with the joined names; an empty one, meaning no
        // recipients and saving off, hides it.
        if (mSendWhoList.size() > 0) {
            //显示加入好友按钮

            if (mTvSendWhoTxt == null) {
                mTvSendWhoTxt = (TextView) sendView.findViewById(R.id.tv_showName);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mSendWhoList.size(); i++) {
                sb.append(mSendWhoList.get(i));
            }
            mTvSendWhoTxt.setText(sb.toString());
            if (sendView.getVisibility() != View.VISIBLE) {
                sendView.setVisibility(View.VISIBLE);
            }

        } else {
            if (sendView.getVisibility() != View.GONE) {
                sendView.setVisibility(View.GONE);
            }
        }

        // The send button is found and wired only on the first call, so it takes no clicks until
        // some path has reached showSendLayout.
        if (mBtnSendmsg == null) {
            mBtnSendmsg = (MsgSendView) sendView.findViewById(R.id.btn_sendMsg);
            mBtnSendmsg.setOnClickListener(this);
        }
    }

    public MQTTChatMsg updateMsg(MQTTChatMsg msg) {
        // Stamps the current time into the given message and returns the same object, so mMsg
        // itself carries the new time afterwards.
        msg.time = System.currentTimeMillis();
        return msg;
    }

    /**
     * 设置页面参数
     *
     * @param params
     */
    @Override
    public void SetData(HashMap<String, Object> params) {
        // Null params skip every key but still load contacts. Keys are read in this order: "msg",
        // "fromPic", the two video flags, "roomNum" and "copy_file_path"; any video key or a room
        // number hides the share row.
        if (params != null) {
            if (params.containsKey("msg")) {
                mMsg = (MQTTChatMsg) params.get("msg");

                // Text messages hide the share row and the partner strip; other types load
                // partners unless the PARTNER_SWITCH tag holds some value other than "1", and an
                // unset tag also loads them.
                if (mMsg.type.equals("text")) {
                    snsLayout.setVisibility(View.GONE);
                    mPartnerLayout.setVisibility(View.GONE);
                } else {
                    String partner_switch = FCTagMgr.GetTagValue(mContext, FCTags.PARTNER_SWITCH);
                    if (!TextUtils.isEmpty(partner_switch)) {
                        if (partner_switch.equals("1")) {
                            getPartnerList();
                        }
                    } else {
                        getPartnerList();
                    }
                }
            }
            if (params.containsKey("fromPic")) {
                // Values are unboxed by cast, so each key must hold the Boolean, Integer or String
                // type used here.
                mIsFromPic = (boolean) params.get("fromPic");
            }
            if (params.containsKey("fromVideo_no_room")) {
                mIsFromVideo_no_room = (boolean) params.get("fromVideo_no_room");
                snsLayout.setVisibility(View.GONE);
            }
            if (params.containsKey("fromVideo_has_room")) {
                mIsFromVideo_has_room = (boolean) params.get("fromVideo_has_room");
                snsLayout.setVisibility(View.GONE);
            }
            if (params.containsKey("roomNum")) {
                roomNum = (int) params.get("roomNum");
                snsLayout.setVisibility(View.GONE);
            }
            if (params.containsKey("copy_file_path")) {
                mCopyFilePath = (String) params.get("copy_file_path");
            }
            // Clears the caller's map once it has been read, so handing the same map in again
            // brings no values.
            params.clear();
        }
        // Runs on every SetData call, so each call reloads friends and reapplies the flags just
        // set.
        getContacts();
    }

    private boolean mIsHaveFriends = false;
    private List<String> mSendWhoList = new ArrayList<>();
    /**
     * Send-bar prefix stored as its own entry at index 0 of mSendWhoList while saving to the album
     * is on; contains and remove find it by equals.
     */
    String tip = " 我的故事、";
    /**
     * Mirrors the save-to-album box for the send bar; onClose also reads it to decide whether the
     * copy file is kept.
     */
    private boolean mIsAddPic = false;
    private boolean mIsFromPic = false;
    private boolean mIsFromVideo_no_room = false;
    private boolean mIsFromVideo_has_room = false;
    /**
     * Set by the save-to-album checkbox and read by getContacts and prepareForSend.
     */
    private boolean mUploadToClound = false;
    /**
     * -1 means no video room yet; it is set from SetData's "roomNum" key or by getRoomNum, and
     * actionWhenClick and the spinner listener test it.
     */
    private int roomNum = -1;
    private final String mDir;

    //上传失败时为本地文件记录标记
    private void saveWhenError(FCAliyunStorage.ServerResult url) {
        // Needs MainActivity.main. A .png path with no album tag gets the current millis as its
        // tag and the store is saved; every other case goes on to the .mp4 test, where a path with
        // no video tag gets the same kind of millis tag written through FCAlbumMgr.
        if (MainActivity.main != null) {
            String albumFileName = FCAlbumMgr.GetTagValue(MainActivity.main, url.mLocalPicPath);
            if (albumFileName == null && url.mLocalPicPath.endsWith(".png")) {
                FCAlbumMgr.SetTagValue(mContext, url.mLocalPicPath, String.valueOf(System.currentTimeMillis()));
                FCAlbumMgr.Save(mContext);
            } else {
                String videoFileName = FCVideoMgr.GetTagValue(MainActivity.main, url.mLocalPicPath);
                if (videoFileName == null && url.mLocalPicPath.endsWith(".mp4")) {
                    FCAlbumMgr.SetTagValue(mContext, url.mLocalPicPath, String.valueOf(System.currentTimeMillis()));
                    FCAlbumMgr.Save(mContext);
                }
            }
        }
    }

    /**
     * Upload callback: success clears the file's pending tag in FCAlbumMgr or FCVideoMgr, chosen
     * by extension, and inserts the file with its final URL into the database; failure records a
     * tag through saveWhenError, and progress is only logged.
     */
    private FCAliyunStorage.Callback mPicUploadCB = new FCAliyunStorage.Callback() {
        @Override
        public void onProgress(int index, long currentSize, long totalSize, int taskId) {
            Log.w("upload", "currentSize: " + currentSize + "  totalSize: " + totalSize);
        }

        @Override
        public void onSuccess(int index, FCAliyunStorage.ServerResult result) {
            Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
            //图片删除tag
            if (result.mLocalPicPath.endsWith(".png")) {
                if (FCAlbumMgr.GetTagValue(mContext, result.mLocalPicPath) != null) {
                    FCAlbumMgr.ResetTag(mContext, result.mLocalPicPath);
                    FCAlbumMgr.Save(mContext);
                }
                //图片入库
                if (MainActivity.main != null) {
                    DatabaseUtils.insertPhoto(mContext, result.mLocalPicPath, result.mFinalUrl, 0);
                }
            } else if (result.mLocalPicPath.endsWith(".mp4")) {//视频删除tag
                if (FCVideoMgr.GetTagValue(mContext, result.mLocalPicPath) != null) {
                    FCVideoMgr.ResetTag(mContext, result.mLocalPicPath);
                    FCVideoMgr.Save(mContext);
                }
                //视频入库
                if (MainActivity.main != null) {
                    DatabaseUtils.insertVideo(MainActivity.main, result.mLocalPicPath, result.mFinalUrl, 0);
                }
            }
        }

        @Override
        public void onFailure(int index, FCAliyunStorage.ServerResult url) {
            saveWhenError(url);
        }

        @Override
        public void onOtherFailure() {

        }
    };

    /**
     * True while list items take clicks; the friend and partner callbacks compare against it so
     * setCheckedable runs only when the state changes, and the search paths set it as well.
     */
    public boolean mIsContinueCheck = true;

    //点击发送时
    public void prepareForSend() {
        // The tag text_input_need_destroy is set to "true" and saved before any branch runs, so it
        // is written even when nothing is selected.
        FCTagMgr.SetTagValue(mContext, "text_input_need_destroy", "true");
        FCTagMgr.Save(mContext);

        // Save-only path, with no recipients but saving on; mMsg must be set. The message's own
        // image or video file is deleted, mCopyFilePath is inserted into the album database with
        // no URL, and the camera page opens.
        if (mSelectNums == 0 && mUploadToClound) {
            FCMQChatUti.getInstance().playSendMsgSound(mContext, false);
            TongJi2.AddCountByRes(mContext, R.integer.图片预览_保存数据_发送);
            StatService.onEvent(mContext,
                    String.valueOf(getResources().getInteger(R.integer.图片预览_保存数据_发送)),
                    getResources().getString(R.string.图片预览_保存数据_发送));
            //发送后从文件夹中删除
            if (mMsg.type.equals("image")) {
                if (!StrUtils.isEmpty(mMsg.img_path)) {
                    File file = new File(mMsg.img_path);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
                //发送到相册
                DatabaseUtils.insertPhoto(mContext, mCopyFilePath, null, 0);
            } else if (mMsg.type.equals("video")) {
                if (!StrUtils.isEmpty(mMsg.video_path)) {
                    File file = new File(mMsg.video_path);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
                //发送到相册
                DatabaseUtils.insertVideo(mContext, mCopyFilePath, null, 0);
            }
            cn.garmevio.cloudAlbum1.ToastUtils.showToast(mContext, "已保存");
            mSite.turnToCameraPage(null);
        } else if ((mToFriends != null && mToFriends.size() > 0) || (mToPartners != null && mToPartners.size() > 0)) {
            StringBuilder sb = new StringBuilder();
            List<MsgCacheEntity.PeerPair> mPeerPairs = new ArrayList<MsgCacheEntity.PeerPair>();
            if (mToFriends != null && mToFriends.size() > 0) {
                for (BaseUserInfo friend : mToFriends) {
                    // Ids are trimmed before use, so getUser_id must not return null.
                    String user_id = friend.getUser_id().trim();
                    sb.append(user_id).append(",");
                    MsgCacheEntity.PeerPair mPair = new MsgCacheEntity.PeerPair();
                    mPair.setPeer_id(user_id);
                    mPair.setPeer_type("friend");
                    mPeerPairs.add(mPair);
                }
            }
            if (mToPartners != null && mToPartners.size() > 0) {
                for (GetPartnerInfo.DataBean.ResultBean partner : mToPartners) {
                    String user_id = partner.getUser_id().trim();
                    sb.append(user_id).append(",");
                    MsgCacheEntity.PeerPair mPair = new MsgCacheEntity.PeerPair();
                    mPair.setPeer_id(user_id);
                    mPair.setPeer_type("partner");
                    mPeerPairs.add(mPair);
                }
            }
            // Removes the trailing comma: "12,34," becomes "12,34". This branch needs at least one
            // recipient, so at least one comma was appended.
            sb.deleteCharAt(sb.lastIndexOf(","));
            // New video chat: at most three invitees, friends and partners counted together; with
            // four or more only a toast shows and no request is sent.
            if (mIsFromVideo_no_room) {
                sendTo = sb.toString();
                if (mSelectNums <= 3) {
                    startInvitation();
                } else {
                    Toast.makeText(mContext, "最多只能邀请三个人视频聊天~", Toast.LENGTH_SHORT).show();
                }

            } else if (mIsFromVideo_has_room) {
                // Existing room: every chosen id is invited to roomNum by its own request on one
                // background thread, and each reply goes to the main thread for its toast. The
                // toBack runnable is posted after the loop, and since posts to the main looper
                // keep their order, it runs after every result runnable.
                sendTo = sb.toString();
                final String[] send_arr = sendTo.split(",");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < send_arr.length; i++) {
                            try {
                                // paramJson is rebuilt for each member, so only member_id changes
                                // between requests.
                                paramJson = new JSONObject();
                                paramJson.put("access_token", Util.access_token);
                                paramJson.put("user_id", Util.user_id);
                                paramJson.put("room_id", roomNum);
                                paramJson.put("member_id", send_arr[i]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // FCRequestUtil.post returns the reply as its result, which is why it
                            // runs here off the main thread; the UI work is posted back with a
                            // main-looper Handler.
                            final String result = FCRequestUtil.post(mContext, sFcBizConfig.getInviteToVideoChatApi(), sFcBizConfig.getApiVer(), sFcBizConfig.getAppName(), paramJson);
                            // 更新UI信息一定要放在主线程里
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "SendWhoPage result=" + result);
                                    if (result == null) {
                                        return;
                                    }
                                    try {
                                        JSONObject resultObj = new JSONObject(result);
                                        // Code 205 sends the logout broadcast; only 200 with a
                                        // data object leads to a toast, "邀请成功" for status 0 and
                                        // the status code with its message otherwise.
                                        if (resultObj.optInt("code") == 205) {//异地登录
                                            MsgUtils.sendLogOutBroadCast(mContext);
                                        }
                                        if (resultObj.optInt("code") == 200) {
                                            if (resultObj.optJSONObject("data") != null) {
                                                int code = resultObj.optJSONObject("data").optJSONObject("status").optInt("code");
                                                String msg = resultObj.optJSONObject("data").optJSONObject("status").optString("msg");
                                                switch (code) {
                                                    case 0:
                                                        Toast.makeText(mContext, "邀请成功", Toast.LENGTH_SHORT).show();
                                                        break;
                                                    case 10001:
                                                    case 10002:
                                                    case 10003:
                                                    case 10004:
                                                    case 10005:
                                                    case 10006:
                                                    case 10007:
                                                        Toast.makeText(mContext, code + " " + msg, Toast.LENGTH_SHORT).show();
                                                        break;
                                                    default:
                                                        Toast.makeText(mContext, code + " " + msg, Toast.LENGTH_SHORT).show();
                                                        break;
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSite.toBack(null);
                            }
                        });

                    }
                }).start();
            } else {
                // Plain send: plays the sound, optionally stores the copy in the album, records
                // statistics, stamps mMsg with the current time and hands it with the peer list to
                // MsgRecordUtil.checkSendMsg, then opens the message list.
                FCMQChatUti.getInstance().playSendMsgSound(mContext, false);
                //发送到相册
                if (mUploadToClound) {
                    TongJi2.AddCountByRes(mContext, R.integer.图片预览_保存数据_发送);
                    StatService.onEvent(mContext,
                            String.valueOf(getResources().getInteger(R.integer.图片预览_保存数据_发送)),
                            getResources().getString(R.string.图片预览_保存数据_发送));
                    if (mMsg.type.equals("image")) {
                        DatabaseUtils.insertPhoto(mContext, mCopyFilePath, null, 0);
                    } else if (mMsg.type.equals("video")) {
                        DatabaseUtils.insertVideo(mContext, mCopyFilePath, null, 0);
                    }
                }
                TongJi2.AddCountByRes(mContext, R.integer.发送至页面_发送);
                StatService.onEvent(mContext,
                        String.valueOf(getResources().getInteger(R.integer.发送至页面_发送)),
                        getResources().getString(R.string.发送至页面_发送));
                MQTTChatMsg oneMsg = updateMsg(mMsg);
                /*消息发送*/
                if (mContext != null && oneMsg != null) {

                    MsgRecordUtil.checkSendMsg(mContext, oneMsg, mPeerPairs, true, false);

                }
                long last_time = System.currentTimeMillis() - mclickTime;
                Log.w("time", "last time is: " + last_time);
                mSite.turnToMessageList(null);
            }
        } else {
            // Reached with nothing chosen and saving off.
            Toast.makeText(mContext, "请选择发送人", Toast.LENGTH_SHORT).show();
        }
    }

    private int repeatCount = 0;

    /*邀请好友视频*/
    public void startInvitation() {
        try {
            // The body carries sendTo as receiver_ids_str and mSelectNums as count; it is built on
            // the calling thread before the worker starts, and the retries started by the spinner
            // listener rebuild it from the same sendTo.
            paramJson = new JSONObject();
            paramJson.put("access_token", Util.access_token);
            paramJson.put("user_id", Util.user_id);
            paramJson.put("receiver_ids_str", sendTo);
            paramJson.put("count", mSelectNums);

            Log.d("[][][]",sendTo+" "+mSelectNums);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request goes out only when a network is connected; the post runs on a new thread and
        // a non-null reply is parsed on the main thread by getRoomNum. A null reply is dropped,
        // which leaves the spinner to reach its timeout.
        if (NetWorkUtils.isNetworkConnected(mContext)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    start = System.currentTimeMillis();
                    final String result = FCRequestUtil.post(mContext, sFcBizConfig.getCreateVideoChatApi(), sFcBizConfig.getApiVer(), sFcBizConfig.getAppName(), paramJson);
                    Log.d(TAG, "接口耗时=" + (System.currentTimeMillis() - start));
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                getRoomNum(result);
                            }
                        }
                    });
                }
            }).start();
        } else {
            Toast.makeText(mContext, "暂无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    private int retryCount = 1;

    private void getRoomNum(String result) {
        Log.d("result", "result=" + result);
        JSONObject resultObj = null;
        // Parses the create-room reply: 205 sends the logout broadcast; 200 with data and status 0
        // stores the room and sends the invitation; 10001 to 10006 show the code with its message.
        try {
            resultObj = new JSONObject(result);

            /*异地登陆*/
            if (resultObj.optInt("code") == 205) {
                MsgUtils.sendLogOutBroadCast(mContext);
            }
            if (resultObj.optInt("code") == 200) {
                if (resultObj.optJSONObject("data") != null) {
                    int code = resultObj.optJSONObject("data").optJSONObject("status").optInt("code");

                    String msg = resultObj.optJSONObject("data").optJSONObject("status").optString("msg");
                    switch (code) {
                        case 0:
                            long start = System.currentTimeMillis();
                            // Stamps every chosen friend's contact_time with the current time in
                            // the per-user contacts database whose name starts with the user id;
                            // getLatelyContacts reads that time for its one-week window.
                            if (mToFriends != null && mToFriends.size() > 0) {
                                String dbName = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FaceChatContacts.db";
                                ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(mContext, dbName, null, ContactsDbUtils.DATA_EVERSION);
                                for (int i = 0; i < mToFriends.size(); i++) {
                                    dbUtils.updateContacts_time(mToFriends.get(i).getUser_id(), String.valueOf(System.currentTimeMillis()));
                                }
                            }
                            String nickName = "";
                            // Joins the show names with commas, for example friends A and B give
                            // "A,B"; mToFriends must not be null here.
                            for (int i = 0; i < mToFriends.size(); i++) {
                                if (i == mToFriends.size() - 1) {
                                    nickName = nickName + (mToFriends.get(i).getShowName());
                                } else {
                                    nickName = nickName + (mToFriends.get(i).getShowName()) + ",";
                                }
                            }
                            // optInt gives 0 when room_id is missing, and 0 also differs from -1,
                            // so it counts as a room below.
                            roomNum = resultObj.optJSONObject("data").optJSONObject("result").optInt("room_id");
                            String face_account = FCTagMgr.GetTagValue(mContext, FCTags.FACE_ACCOUNT);
                            String nick_Name = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                            FCMQChatUti.getInstance().inviteFriendVideo(Util.user_id, face_account, nick_Name, nickName, String.valueOf(roomNum));
                            Log.d(TAG, "操作数据库耗时=" + (System.currentTimeMillis() - start));
                            Log.d("roomNum", "roomNum=" + roomNum);
                            break;
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                        case 10005:
                        case 10006:
                            Toast.makeText(mContext, code + " " + msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Clearing the spinner's running animation ends it, so onAnimationEnd sees
                    // roomNum set and returns the room to the previous page; loadingImg is created
                    // by actionWhenClick.
                    if (roomNum != -1) {
                        if (loadingImg.getAnimation() != null) {
                            loadingImg.clearAnimation();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBack() {
        // Video flows leave through toBack, every other flow through the site's onBack.
        if (mIsFromVideo_has_room || mIsFromVideo_no_room) {
            mSite.toBack(null);
        } else {
            mSite.onBack(null);
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        if (mKeyBoardMgr != null) {
            mKeyBoardMgr.ClearAll();
            mKeyBoardMgr = null;
        }
        if (sendView != null) {
            if (sendView.isShown()) {
            }
        }
        // With no recipients and saving off, the message's image and video files are deleted. The
        // copy at mCopyFilePath is deleted whenever saving is off, so it remains only when it was
        // meant for the album. Example: sent to two friends with saving off, the originals stay
        // and the copy goes.
        if (mSelectNums == 0 && !mIsAddPic) {
            if (mMsg != null && !StrUtils.isEmpty(mMsg.img_path)) {
                File file = new File(mMsg.img_path);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
            if (mMsg != null && !StrUtils.isEmpty(mMsg.video_path)) {
                File file = new File(mMsg.video_path);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
        if (!mIsAddPic && !StrUtils.isEmpty(mCopyFilePath)) {
            File file = new File(mCopyFilePath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sendView != null) {
            if (sendView.isShown()) {
            }
        }
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // ShareTools sees every result first; the codes below only add toasts, and only for
        // RESULT_OK.
        mShareTools.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3://分享失败
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                // 1001 is the request code of showInvitDialog's contact picker; the picked
                // contact's number becomes mNum and the share continues as an SMS through the
                // tv_email path.
                case 1001:
                    //获取联系人手机号
                    Uri contactData = data.getData();
                    ContentResolver resolver = mContext.getContentResolver();
                    // The picked contact's row is queried with all columns, and moveToFirst
                    // positions on it before getContactPhone reads its columns.
                    Cursor cursor = resolver.query(contactData, null, null, null, null);
                    cursor.moveToFirst();
                    mNum = this.getContactPhone(cursor);
                    cursor.close();
                    if (!TextUtils.isEmpty(mNum)) {
                        shareInvitationPhoto(R.id.tv_email);
                    } else {
                        Toast.makeText(mContext, "获取联系人失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    private String getContactPhone(Cursor cursor) {
        // Expects a cursor positioned on a Contacts row. Returns "" when the contact has no phone;
        // otherwise it reads every phone row for that contact id, and since each row overwrites
        // result, the number of the last row is returned.
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        String result = "";
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            // 获得联系人电话的cursor
            Cursor phone = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{contactId},
                    null);
            if (phone.moveToFirst()) {
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    // 遍历所有的电话号码
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phone.getInt(typeindex);
                    String phoneNumber = phone.getString(index);
                    result = phoneNumber;
                    switch (phone_type) {// 手机号类型
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            result = phoneNumber;
                            break;
                    }
                }
            }
            // The phone cursor is closed whether or not it had rows; the contact cursor belongs to
            // the caller, which closes it.
            if (!phone.isClosed()) {
                phone.close();
            }
        }
        return result;
    }

    private void actionWhenClick() {
        // With the send bar visible and a room already known, the bar is just hidden; with no
        // room, the send button is swapped for a spinner and the friend lists stop taking clicks.
        // That spinner appears on every send made while roomNum is -1, not only on room
        // invitations, and prepareForSend runs in every case.
        if (sendView != null) {
            if (sendView.isShown()) {
                if (roomNum != -1) {
                    sendView.setVisibility(View.GONE);
                } else {
                    mBtnSendmsg.setVisibility(View.GONE);
                    // Each such send adds a new ImageView to rl_pop, and loadingImg points at the
                    // newest one.
                    loadingImg = new ImageView(mContext);
                    loadingImg.setBackgroundResource(R.mipmap.ic_editpage_loading);
                    // 98 by 98, right-aligned, vertically centred and 38 from the right edge, all
                    // scaled from xhdpi pixels.
                    RelativeLayout.LayoutParams rParms = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xhdpi(98), ShareData.PxToDpi_xhdpi(98));
                    rParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rParms.addRule(RelativeLayout.CENTER_VERTICAL);
                    rParms.setMargins(0, 0, ShareData.PxToDpi_xhdpi(38), 0);
                    loadingImg.setLayoutParams(rParms);
                    // rl_pop sits inside sendView, so the spinner appears where the hidden send
                    // button was.
                    rl_pop.addView(loadingImg);
                    rotateAnimation();
                    if (mContactsAdapter != null) {
                        mContactsAdapter.setItemsetClickable(false);
                    }
                    if (mLatelyAdapter != null) {
                        mLatelyAdapter.setItemsetClickable(false);
                    }
                }
            }
        }
        prepareForSend();
    }

    public void rotateAnimation() {
        // One turn every 1000 ms, repeated 15 times, so 16 turns and about 16 s in all unless
        // cleared; repeatCount counts the repeats and reaches 15 after about 15 s, where the
        // timeout check in onAnimationRepeat runs.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000); //设置动画持续时间
        rotateAnimation.setRepeatCount(15);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setStartOffset(0);//执行前的等待时间
        loadingImg.startAnimation(rotateAnimation);

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs at the natural end or when the animation is cleared. With a room, roomNum
                // goes back in params under "roomNum" and both video flags are reset; without one,
                // the spinner hides and the send button returns.
                if (roomNum != -1) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("roomNum", roomNum);
                    mSite.toBack(params);
                    Log.d(TAG, "总耗时" + (System.currentTimeMillis() - start));
                    mIsFromVideo_no_room = false;
                    mIsFromVideo_has_room = false;
                } else {
                    loadingImg.setVisibility(View.GONE);
                    mBtnSendmsg.setVisibility(View.VISIBLE);
                }
                repeatCount = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                repeatCount++;
                Log.d("sssss", repeatCount + "");
                // retryCount starts at 1, so the passes with retryCount 1 and 2 each restart the
                // spinner and the request. That makes three requests in all, about 45 s, before
                // "连接失败" is shown; with more than three people chosen there is no retry. The
                // count starts at 1 again after "连接失败". A room that arrives in the meantime is
                // picked up by the roomNum checks here and in onAnimationEnd.
                if (repeatCount >= 15) {
                    if (roomNum == -1) {
                        // The red timeout text shows first; the retry branch then overwrites it
                        // with the green retry text and its count.
                        toastView.setText("连接超时");
                        toastView.setBGColor(R.color.edit_tip_red);
                        toastView.setVisibility(View.VISIBLE);
                        if (retryCount <= 2 && mSelectNums <= 3) {
                            repeatCount = 0;
                            toastView.setText("正在尝试重新连接..." + retryCount);
                            toastView.setBGColor(R.color.edit_tip_green);
                            toastView.setVisibility(View.VISIBLE);
                            retryCount++;
                            rotateAnimation();
                            startInvitation();
                        } else {
                            // Clearing ends the animation, so onAnimationEnd hides the spinner and
                            // brings the send button back, while the lists are made clickable
                            // again here.
                            loadingImg.clearAnimation();
                            toastView.setText("连接失败");
                            roomNum = -1;
                            retryCount = 1;
                            toastView.setBGColor(R.color.edit_tip_red);
                            toastView.showView(1500);
                            mContactsAdapter.setItemsetClickable(true);
                            if (mLatelyAdapter != null) {
                                mLatelyAdapter.setItemsetClickable(true);
                            }
                        }
                    } else {
                        // A room arrived during this pass, so clearing ends the animation and
                        // onAnimationEnd returns the room.
                        loadingImg.clearAnimation();
                    }
                    repeatCount = 0;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every share button resets isCancelLoading before starting; tv_email first asks for a
        // contact through showInvitDialog, and that share resumes in onActivityResult_2.
        switch (v.getId()) {
            case R.id.tv_weixin: {
                isCancelLoading = false;
                shareInvitationPhoto(R.id.tv_weixin);
            }
            break;
            case R.id.tv_weixinfriend: {
                isCancelLoading = false;
                shareInvitationPhoto(R.id.tv_weixinfriend);
            }
            break;
            case R.id.tv_sina: {
                isCancelLoading = false;
                shareInvitationPhoto(R.id.tv_sina);
            }
            break;
            case R.id.tv_qq: {
                isCancelLoading = false;
                shareInvitationPhoto(R.id.tv_qq);
            }
            break;
            case R.id.tv_qqzone: {
                isCancelLoading = false;
                shareInvitationPhoto(R.id.tv_qqzone);
            }
            break;
            case R.id.tv_email: {
                isCancelLoading = false;
                showInvitDialog();
            }
            break;
            case R.id.btn_header_back: {
                onBack();
            }
            break;
            case R.id.tv_header_title: {
                if (sendView != null) {
                    removeView(sendView);
                }
            }
            break;
            case R.id.btn_header_add_friend: {//添加好友页
                StatService.onEvent(mContext,
                        String.valueOf(getResources().getInteger(R.integer.通讯录_添加好友数_发送至_添加好友)),
                        getResources().getString(R.string.通讯录_添加好友数_发送至_添加好友));
                TongJi2.AddCountByRes(mContext, R.integer.通讯录_添加好友数_发送至_添加好友);
                mSite.toAddContactsPage(mContext);
            }
            break;
            case R.id.tv_clearKeyWord: {
                // Setting null text fires onTextChanged with an empty keyword, which brings the
                // normal lists back.
                mEtSearch.setText(null);
            }
            break;
            case R.id.rl_toStrangerSet: {
                showPartnerIntroduceDialog();
            }
            break;
            case R.id.btn_sendMsg: {
                actionWhenClick();
            }
            break;

        }
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from the body leave without a throws clause.
     * One loading dialog is shown, then the share is built by message type: text uses the message
     * text, image and video upload the file first, and with no message a plain invitation is
     * fetched.
     */
    @SneakyThrows
    private void shareInvitationPhoto(final int id) {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(mContext, R.style.BaseDialogStyle);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
        // The back key cancels only a showing dialog and marks isCancelLoading; the key is
        // consumed either way.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (mProgressDialog.isShowing()) {
                            Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                            isCancelLoading = true;
                            mProgressDialog.cancel();
                        }
                        return true;
                }
                return false;
            }
        });
        mProgressDialog.show();
        if (mMsg != null) {
            if (mMsg.type.equals("text")) {
                if (mInvitationInfo == null) {
                    long time = 0;
                    // overdue_at from the message's extra JSON is passed as the expiry; a missing
                    // extra or a missing key leaves it 0.
                    if (!StrUtils.isEmpty(mMsg.extra)) {
                        try {
                            JSONObject expireObj = new JSONObject(mMsg.extra);
                            time = expireObj.getLong("overdue_at");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ShareBiz.getInvitationDetail(mContext, mMsg.type, mMsg.txt_content, time, mHandler, new RequestCallback<InvitationDetailInfo>() {
                        @Override
                        public void callback(InvitationDetailInfo info) {
                            // The dialog closes before the cancel check, so a cancelled share
                            // still ends quietly once the reply comes back.
                            mProgressDialog.dismiss();
                            mProgressDialog.cancel();
                            if (info != null) {
                                mInvitationInfo = info.getData().getResult();
                                if (isCancelLoading) {
                                    return;
                                }
                                shareTextToSNS(id, mInvitationInfo);
                            } else {
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    if (isCancelLoading) {
                        return;
                    }
                    shareTextToSNS(id, mInvitationInfo);
                }
            } else if (mMsg.type.equals("image")) {
                // Images are uploaded first; the uploaded URL, not the local path, goes into the
                // invitation request. An upload failure closes the dialog and reports the failure.
                final String[] filePath = new String[]{mMsg.img_path};
                if (mInvitationInfo == null) {
                    // The upload is given the one-element path array with type "jpg" and flags
                    // true and false; sharePicToSNS later receives the same array, so the share
                    // image is made from the local file.
                    FCAlbumBiz.upPicToAliyun(mContext, filePath, "1", "jpg", true, false, new FCAliyunStorage.Callback() {
                        @Override
                        public void onProgress(int index, long currentSize, long totalSize, int taskId) {

                        }

                        @Override
                        public void onSuccess(int index, FCAliyunStorage.ServerResult serverResult) {
                            String finalPath = serverResult.mFinalUrl;
                            long time = 0;
                            if (!StrUtils.isEmpty(mMsg.extra)) {
                                try {
                                    JSONObject expireObj = new JSONObject(mMsg.extra);
                                    time = expireObj.getLong("overdue_at");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            ShareBiz.getInvitationDetail(mContext, mMsg.type, finalPath, time, mHandler, new RequestCallback<InvitationDetailInfo>() {
                                @Override
                                public void callback(InvitationDetailInfo info) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog.cancel();
                                    if (info != null) {
                                        mInvitationInfo = info.getData().getResult();
                                        if (isCancelLoading) {
                                            return;
                                        }
                                        sharePicToSNS(id, filePath, mInvitationInfo);
                                    } else {
                                        mProgressDialog.dismiss();
                                        mProgressDialog.cancel();
                                        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int index, FCAliyunStorage.ServerResult errorResult) {
                            mProgressDialog.dismiss();
                            mProgressDialog.cancel();
                            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onOtherFailure() {
                            mProgressDialog.dismiss();
                            mProgressDialog.cancel();
                            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    sharePicToSNS(id, filePath, mInvitationInfo);
                }
            } else if (mMsg.type.equals("video")) {
                final String[] filePath = new String[]{mMsg.video_path};
                if (mInvitationInfo == null) {
                    // The video upload passes "mp4" and false where the image upload passes "jpg"
                    // and true.
                    FCAlbumBiz.upPicToAliyun(mContext, filePath, "1", "mp4", false, false, new FCAliyunStorage.Callback() {
                        @Override
                        public void onProgress(int index, long currentSize, long totalSize, int taskId) {

                        }

                        @Override
                        public void onSuccess(int index, FCAliyunStorage.ServerResult serverResult) {
                            String finalPath = serverResult.mFinalUrl;
                            long time = 0;
                            if (!StrUtils.isEmpty(mMsg.extra)) {
                                try {
                                    JSONObject expireObj = new JSONObject(mMsg.extra);
                                    time = expireObj.getLong("overdue_at");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            ShareBiz.getInvitationDetail(mContext, mMsg.type, finalPath, time, mHandler, new RequestCallback<InvitationDetailInfo>() {
                                @SneakyThrows
                                @Override
                                public void callback(InvitationDetailInfo info) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog.cancel();
                                    if (info != null) {
                                        mInvitationInfo = info.getData().getResult();
                                        if (isCancelLoading) {
                                            return;
                                        }
                                        // A frame from the local video, resized to 750 by 790 and
                                        // saved under FileCacheMgr.GetLinePath(), is the image
                                        // that gets shared; the retriever is released after the
                                        // save.
                                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                                        media.setDataSource(filePath[0]);
                                        Bitmap bitmap = media.getFrameAtTime();

                                        Bitmap btp = QrcodeBitmapUtil.resizeImage(bitmap, 750, 790);
                                        String imgpath = Utils.SaveImg(mContext, btp, FileCacheMgr.GetLinePath(), 100, false);
                                        media.release();
                                        shareVedioToSNS(id, imgpath, mInvitationInfo);
                                    } else {
                                        mProgressDialog.dismiss();
                                        mProgressDialog.cancel();
                                        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                        }

                        @Override
                        public void onFailure(int index, FCAliyunStorage.ServerResult errorResult) {

                        }

                        @Override
                        public void onOtherFailure() {

                        }
                    });
                } else {
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    // Cached invitation: the same frame extraction runs without a new upload or
                    // request.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(filePath[0]);
                    Bitmap bitmap = media.getFrameAtTime();

                    Bitmap btp = QrcodeBitmapUtil.resizeImage(bitmap, 750, 790);
                    String imgpath = Utils.SaveImg(mContext, btp, FileCacheMgr.GetLinePath(), 100, false);
                    media.release();
                    shareVedioToSNS(id, imgpath, mInvitationInfo);
                }
            }
        } else {
            // No message: a plain invitation is requested with null type and content and an expiry
            // of 0, and the result is not cached.
            ShareBiz.getInvitationDetail(mContext, null, null, 0, mHandler, new RequestCallback<InvitationDetailInfo>() {
                @Override
                public void callback(InvitationDetailInfo info) {
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    if (info != null) {
                        InvitationDetailInfo.DataBean.ResultBean result = info.getData().getResult();
                        //邀请人昵称
                        String nickname = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                        //邀请邀请标题简述
                        String content = result.getContent();
                        //邀请邀请码过期时间
                        String time = result.getTime();
                        //邀请URL
                        String url = result.getDownload_url();
                        //邀请码
                        String code = result.getCode();

                        // tv_email sends an SMS to mNum carrying the code and download URL under
                        // request code 1002, and does nothing when mNum is empty; every other id
                        // gets a generated invitation image built from the logo, background, URL,
                        // nickname, code, time and content.
                        if (id == R.id.tv_email) {
                            if (!TextUtils.isEmpty(mNum)) {
                                content = "我在简讯等你“聊”，加我：" + code + "，体验真人表情聊天神器!" + url;
                                Uri smsToUri = null;
                                String uri = "";
                                uri = "smsto:" + mNum;
                                smsToUri = Uri.parse(uri);
                                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                                mIntent.putExtra("sms_body", content);
                                try {
                                    ((Activity) mContext).startActivityForResult(mIntent, 1002);
                                } catch (Throwable e) {
                                    Toast.makeText(mContext, "打开短信发送页失败", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Bitmap log = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_share_log);
                            Bitmap background = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_share_bg);
                            String path = ShareBiz.createBitmap(mContext, log, background, url, nickname, code, time, content);
                            mProgressDialog.dismiss();
                            mProgressDialog.cancel();
                            if (!TextUtils.isEmpty(path)) {
                                if (isCancelLoading) {
                                    return;
                                }
                                toShare(id, path);
                            }
                        }
                    } else {
                        mProgressDialog.dismiss();
                        mProgressDialog.cancel();
                        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void sharePicToSNS(int id, String[] filePath, InvitationDetailInfo.DataBean.ResultBean invitationInfo) {
//邀请人昵称
        String nickname = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
        //邀请邀请标题简述
        String content = invitationInfo.getContent();
        //邀请邀请码过期时间
        String time = invitationInfo.getTime();
        //邀请URL
        String url = invitationInfo.getDownload_url();
        //邀请码
        String code = invitationInfo.getCode();
        if (id == R.id.tv_email) {
            if (!TextUtils.isEmpty(mNum)) {
                content = "我在简讯等你“聊”，加我：" + code + "，体验真人表情聊天神器!" + url;
                Uri smsToUri = null;
                String uri = "";
                uri = "smsto:" + mNum;
                smsToUri = Uri.parse(uri);
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", content);
                try {
                    ((Activity) mContext).startActivityForResult(mIntent, 1002);
                } catch (Throwable e) {
                    Toast.makeText(mContext, "打开短信发送页失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        } else {
            Bitmap log = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_share_log);
            String path = ShareBiz.shareBitmap(mContext, filePath[0], url, nickname, code, time, "“图片”");
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
            if (!TextUtils.isEmpty(path)) {
                if (isCancelLoading) {
                    return;
                }
                toShare(id, path);
            }
        }

    }

    private void shareVedioToSNS(int id, String filePath, InvitationDetailInfo.DataBean.ResultBean invitationInfo) {
//邀请人昵称
        String nickname = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
        //邀请邀请标题简述
        String content = invitationInfo.getContent();
        //邀请邀请码过期时间
        String time = invitationInfo.getTime();
        //邀请URL
        String url = invitationInfo.getDownload_url();
        //邀请码
        String code = invitationInfo.getCode();
        if (id == R.id.tv_email) {
            if (!TextUtils.isEmpty(mNum)) {
                content = "我在简讯等你“聊”，加我：" + code + "，体验真人表情聊天神器!" + url;
                Uri smsToUri = null;
                String uri = "";
                uri = "smsto:" + mNum;
                smsToUri = Uri.parse(uri);
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", content);
                try {
                    ((Activity) mContext).startActivityForResult(mIntent, 1002);
                } catch (Throwable e) {
                    Toast.makeText(mContext, "打开短信发送页失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        } else {
            Bitmap log = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_share_log);
            String path = ShareBiz.shareBitmap(mContext, filePath, url, nickname, code, time, "“视频”");
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
            if (!TextUtils.isEmpty(path)) {
                if (isCancelLoading) {
                    return;
                }
                toShare(id, path);
            }
        }

    }

    private void shareTextToSNS(int id, InvitationDetailInfo.DataBean.ResultBean invitationInfo) {
        //邀请人昵称
        String nickname = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
        //邀请邀请标题简述
        String content = invitationInfo.getContent();
        //邀请邀请码过期时间
        String time = invitationInfo.getTime();
        //邀请URL
        String url = invitationInfo.getDownload_url();
        //邀请码
        String code = invitationInfo.getCode();
        if (id == R.id.tv_email) {
            if (!TextUtils.isEmpty(mNum)) {
                content = "我在简讯等你“聊”，加我：" + code + "，体验真人表情聊天神器!" + url;
                Uri smsToUri = null;
                String uri = "";
                uri = "smsto:" + mNum;
                smsToUri = Uri.parse(uri);
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", content);
                try {
                    ((Activity) mContext).startActivityForResult(mIntent, 1002);
                } catch (Throwable e) {
                    Toast.makeText(mContext, "打开短信发送页失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        } else {
            Bitmap log = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_share_log);
            CreateDCode.CreateQRCode(url, 200);
            Bitmap background = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_share_bg);

            String path = ShareBiz.createBitmap(mContext, log, background, url, nickname, code, time, content);
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
            if (!TextUtils.isEmpty(path)) {
                if (isCancelLoading) {
                    return;
                }
                toShare(id, path);
            }
        }
    }

    private void showInvitDialog() {
        // Explains the SMS invitation; confirming opens the system contact picker with request
        // code 1001, whose result onActivityResult_2 turns into mNum. A picker that cannot open
        // only shows a toast.
        final BaseDialog dialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_invit_down_layout);
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_enter: {
                        dialog.dismiss();
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        StatService.onEvent(mContext,
                                String.valueOf(mContext.getResources().getInteger(R.integer.分享_短信_IM)),
                                mContext.getResources().getString(R.string.分享_短信_IM));
                        TongJi2.AddCountByRes(mContext, R.integer.分享_短信_IM);
                        try {
                            ((Activity) mContext).startActivityForResult(intent, 1001);
                        } catch (Throwable e) {
                            Toast.makeText(mContext, "打开通讯录失败", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                    break;
                    case R.id.iv_cancel:
                        dialog.dismiss();
                        dialog.cancel();
                        break;
                }
            }
        };
        dialog.findViewById(R.id.btn_enter).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.iv_cancel).setOnClickListener(onClickListener);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_content);
        textView.setText(getResources().getText(R.string.sns_msg_remind2));
    }

    private void toShare(int id, String path) {
        // Maps the button id to a ShareTools call with the image path; tv_weixin and
        // tv_weixinfriend both use sendPhotoToWeiXin, with true and false. Success records
        // statistics and shows a toast, cancel and failure only show a toast, and an empty path or
        // another id does nothing.
        switch (id) {
            case R.id.tv_weixin:
                if (!TextUtils.isEmpty(path)) {
                    mShareTools.sendPhotoToWeiXin(path, true, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS: {
                                    StatService.onEvent(mContext,
                                            String.valueOf(getResources().getInteger(R.integer.分享_微信好友_IM)),
                                            getResources().getString(R.string.分享_微信好友_IM));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_微信好友_IM);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                }
                                break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
                break;
            case R.id.tv_weixinfriend:
                if (!TextUtils.isEmpty(path)) {
                    mShareTools.sendPhotoToWeiXin(path, false, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS: {
                                    StatService.onEvent(mContext,
                                            String.valueOf(getResources().getInteger(R.integer.分享_微信朋友圈_IM)),
                                            getResources().getString(R.string.分享_微信朋友圈_IM));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_微信朋友圈_IM);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                }
                                break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
                break;
            case R.id.tv_sina:
                if (!TextUtils.isEmpty(path)) {
                    mShareTools.sendToSina("", path, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS: {
                                    StatService.onEvent(mContext,
                                            String.valueOf(getResources().getInteger(R.integer.分享_sina_IM)),
                                            getResources().getString(R.string.分享_sina_IM));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_sina_IM);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                }
                                break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
                break;
            case R.id.tv_qq:
                if (!TextUtils.isEmpty(path)) {
                    mShareTools.sendToQQ(path, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS: {
                                    StatService.onEvent(mContext,
                                            String.valueOf(getResources().getInteger(R.integer.分享_QQ_IM)),
                                            getResources().getString(R.string.分享_QQ_IM));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_QQ_IM);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                }
                                break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
                break;
            case R.id.tv_qqzone:
                if (!TextUtils.isEmpty(path)) {
                    mShareTools.sendToQzone(path, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int result) {
                            switch (result) {
                                case ShareTools.SUCCESS: {
                                    StatService.onEvent(mContext,
                                            String.valueOf(getResources().getInteger(R.integer.分享_QQZone_IM)),
                                            getResources().getString(R.string.分享_QQZone_IM));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_QQZone_IM);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                }
                                break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
                break;
        }
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // True only for an EditText touched strictly outside its on-screen bounds. Example: a
        // field at (100, 200) sized 300 by 80 keeps the keyboard for a touch at (150, 240) but not
        // at (100, 240), because the edge counts as outside. Null or non-EditText views give
        // false.
        boolean result = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Hides the keyboard on a finger-down outside the focused EditText, then defers to the
        // normal interception, so the touch still reaches the lists; mContext must be an Activity.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = ((Activity) mContext).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (isShouldHideInput(v, ev)) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Filters by substring of nickname or remark, case-sensitively, and builds a new search
     * adapter on every change. Before mFriends has loaded, a search finds no one. An empty keyword
     * restores the normal lists.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String keyWord = mEtSearch.getText().toString();
        mShowFriends = new ArrayList<>();
        if (!TextUtils.isEmpty(keyWord)) {
            // mView holds the recent and full lists and the sync prompt; it stays hidden while a
            // keyword is present.
            mView.setVisibility(View.GONE);
            Iterator<BaseUserInfo> iterator = mFriends != null ? mFriends.iterator() : new ArrayList<BaseUserInfo>().iterator();
            while (iterator.hasNext()) {
                BaseUserInfo friend = iterator.next();
                String nickname = friend.getNickname();
                String remark = friend.getRemark();
                if (nickname != null && nickname.contains(keyWord) || remark != null && remark.contains(keyWord)) {
                    mShowFriends.add(friend);
                }
            }
            mSearFriendAdapter = new FriendListAdapter(mContext, mShowFriends, true);
            // Unlike the other list callbacks, this one calls setCheckedable on every toggle, not
            // only when the state flips.
            mSearFriendAdapter.setFriendsCheckedCallBack(new FriendListAdapter.FriendsCheckedCallBack() {
                @Override
                public void friendsChecked(CompoundButton buttonView, BaseUserInfo friend) {
                    if (buttonView.isChecked()) {
                        if (mToFriends != null && !mToFriends.contains(friend)) {
                            mToFriends.add(friend);
                        }
                    } else {
                        if (mToFriends != null && mToFriends.contains(friend)) {
                            mToFriends.remove(friend);
                        }
                    }

                    int currentCount = 0;
                    if (mToPartners != null) {
                        currentCount = mToPartners.size();
                    }
                    if (mToFriends != null) {
                        currentCount = currentCount + mToFriends.size();
                    }
                    if (currentCount >= SEND_MAX_COUNT) {
                        setCheckedable(false);
                        ToastUtils.showToast(mContext, "已达最大发送好友上限20人", Toast.LENGTH_SHORT);
                        mIsContinueCheck = false;
                    } else {
                        setCheckedable(true);
                        mIsContinueCheck = true;
                    }
                    showSendLayout(mToFriends, mToPartners);
                }
            });

            // The limit is checked once as the adapter is built, so a new search starts with the
            // right clickability.
            int currentCount = 0;
            if (mToPartners != null) {
                currentCount = mToPartners.size();
            }
            if (mToFriends != null) {
                currentCount = currentCount + mToFriends.size();
            }
            if (currentCount >= SEND_MAX_COUNT) {
                setCheckedable(false);
                mIsContinueCheck = false;
            } else {
                setCheckedable(true);
                mIsContinueCheck = true;
            }

            mLVSearchFriend.setAdapter(mSearFriendAdapter);
            mLVSearchFriend.setVisibility(View.VISIBLE);
            mTvClearKeyWord.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.VISIBLE);
            mLVSearchFriend.setVisibility(View.GONE);
            mTvClearKeyWord.setVisibility(View.GONE);
        }
        // The adapters are refreshed on every change, clears included, so checks made during a
        // search show in the normal lists, which hold the same friend objects.
        if (mSearFriendAdapter != null) {
            mSearFriendAdapter.notifyDataSetChanged();
        }
        if (mLatelyAdapter != null) {
            mLatelyAdapter.notifyDataSetChanged();
        }
        if (mContactsAdapter != null) {
            mContactsAdapter.notifyDataSetChanged();
        }

    }

    private void setCheckedable(boolean checkable) {
        // Applies the same clickability to each list adapter that exists so far, the partner strip
        // included.
        if (mPartnerAdapter != null) {
            mPartnerAdapter.setItemsetClickable(checkable);
        }
        if (mContactsAdapter != null) {
            mContactsAdapter.setItemsetClickable(checkable);
        }
        if (mLatelyAdapter != null) {
            mLatelyAdapter.setItemsetClickable(checkable);
        }
        if (mSearFriendAdapter != null) {
            mSearFriendAdapter.setItemsetClickable(checkable);
        }
    }

    //获取合作伙伴列表
    private void getPartnerList() {
        // Shows the partner strip with a spinning loader before the request; status 0 fills the
        // horizontal list and hides the loader, while any other status or a null reply shows the
        // refresh icon, whose click calls this method again.
        mPartnerLayout.setVisibility(View.VISIBLE);
        mPartnerLoadingView.setVisibility(View.VISIBLE);
        mPartnerLoading.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_partner_loading));
        AnimationUtils.rotateANIM(mPartnerLoading);
        mTvPartnerLoadingState.setText(R.string.partner_list_loading);
        SettingBiz.getPartnerList(mContext, mHandler, new RequestCallback<GetPartnerInfo>() {
            @Override
            public void callback(GetPartnerInfo info) {
                if (info != null) {
                    switch (info.getData().getStatus().getCode()) {
                        case 0: {
                            List<GetPartnerInfo.DataBean.ResultBean> results = info.getData().getResult();
                            // The adapter gets mSite and reports selections through
                            // mPartnerSelectedLisenner.
                            mPartnerAdapter = new StrangerRecyclerAdapter(mContext, results, mSite);
                            mPartnerAdapter.setOnItemsSelectedLisenner(mPartnerSelectedLisenner);
                            mPartnerRecycler.setAdapter(mPartnerAdapter);
                            mPartnerLoading.clearAnimation();
                            mPartnerLoadingView.setVisibility(View.GONE);
                            mPartnerLoading.setOnClickListener(null);
                        }
                        break;
                        default:
                            mPartnerLoading.clearAnimation();
                            mPartnerLoading.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_partner_refresh));
                            mTvPartnerLoadingState.setText("获取小伙伴出错，请刷新再试");
                            mPartnerLoading.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getPartnerList();
                                }
                            });
                            break;
                    }
                } else {
                    mPartnerLoading.clearAnimation();
                    mPartnerLoading.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_partner_refresh));
                    mTvPartnerLoadingState.setText(R.string.partner_loading_error);
                    mPartnerLoading.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPartnerList();
                        }
                    });
                }
            }
        });
        // Runs on every call, apart from the list request: when MSG_ALLOW is "friend" it asks the
        // server to accept messages from everyone and, on status 0, records statistics and updates
        // the white list on the thread pool.
        String msg_allow = FCTagMgr.GetTagValue(mContext, FCTags.MSG_ALLOW);
        if (!TextUtils.isEmpty(msg_allow) && msg_allow.equals("friend")) {
            SettingBiz.setMsgAllow(mContext, "all", mHandler, new RequestCallback<BaseEntityInfo>() {
                @Override
                public void callback(BaseEntityInfo info) {
                    if (info != null) {
                        switch (info.getData().getStatus().getCode()) {
                            case 0: {
                                StatService.onEvent(mContext,
                                        String.valueOf(getResources().getInteger(R.integer.设置_接收消息_所有人)),
                                        getResources().getString(R.string.设置_接收消息_所有人));
                                TongJi2.AddCountByRes(mContext, R.integer.设置_接收消息_所有人);

                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {

                                        String nick_name = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                        FCMQChatUti.getInstance().setWhiteList("0", nick_name);
                                    }
                                };
                                ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
                            }
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    private StrangerRecyclerAdapter.OnItemsSelectedLisenner mPartnerSelectedLisenner = new StrangerRecyclerAdapter.OnItemsSelectedLisenner() {
        @Override
        public void ItemsSelected(List<GetPartnerInfo.DataBean.ResultBean> beanList) {
            // Keeps the list the adapter hands over, replacing any earlier selection, then applies
            // the same flip-on-change limit rule as the friend lists. Example: 15 friends and 5
            // partners make 20, so every list stops taking clicks and the toast shows.
            mToPartners = beanList;
            int currentCount = 0;
            if (mToFriends != null) {
                currentCount = mToFriends.size();
            }
            if (mToPartners != null && mToPartners.size() > 0) {

                if (currentCount + mToPartners.size() >= SEND_MAX_COUNT) {
                    if (mIsContinueCheck) {
                        setCheckedable(mIsContinueCheck ? false : true);
                    }
                    ToastUtils.showToast(mContext, "已达最大发送好友上限20人", Toast.LENGTH_SHORT);
                    mIsContinueCheck = false;
                } else {
                    if (!mIsContinueCheck) {
                        setCheckedable(mIsContinueCheck ? false : true);
                    }
                    mIsContinueCheck = true;
                }
            } else {
                if (currentCount >= SEND_MAX_COUNT) {
                    if (mIsContinueCheck) {
                        setCheckedable(mIsContinueCheck ? false : true);
                    }
                    ToastUtils.showToast(mContext, "已达最大发送好友上限20人", Toast.LENGTH_SHORT);
                    mIsContinueCheck = false;
                } else {
                    if (!mIsContinueCheck) {
                        setCheckedable(mIsContinueCheck ? false : true);
                    }
                    mIsContinueCheck = true;
                }
            }
            showSendLayout(mToFriends, mToPartners);
        }
    };

    /**
     * 显示合作伙伴简介弹窗
     */
    private void showPartnerIntroduceDialog() {
        // A new dialog is built on each call and kept in mPartnerDialog; confirming opens the
        // partner world page, while the cancel text only closes it.
        mPartnerDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_partner_introduce_layout);
        mPartnerDialog.setCanceledOnTouchOutside(true);
        mPartnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mPartnerDialog.show();
        mPartnerDialog.setCancelable(true);

        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_enter:
                        mSite.toPartnerWorldPage(mContext);
                        mPartnerDialog.dismiss();
                        mPartnerDialog.cancel();
                        break;
                    case R.id.tv_cancel:
                        mPartnerDialog.dismiss();
                        mPartnerDialog.cancel();
                        break;
                }
            }
        };
        mPartnerDialog.findViewById(R.id.btn_enter).setOnClickListener(dialogOnClickListener);
        mPartnerDialog.findViewById(R.id.tv_cancel).setOnClickListener(dialogOnClickListener);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onPageResult(int siteID, HashMap<String, Object> params) {
        // Returning from another page, such as the add-friend page, reloads friends so new ones
        // appear; getContacts checks the earlier picks again in the new list.
        super.onPageResult(siteID, params);
        getContacts();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MyFramework.GetTopPage() instanceof SendWhoPage) {

        }
    }

    private void showReadContacts() {
        //显示读取通讯录
        if (!FCLoginBiz.getIsSyncContacts(mContext)) {
            View llReadContacts = LayoutInflater.from(mContext).inflate(R.layout.sendwhopage_read_contacet_layout, null);
            mView.addView(llReadContacts, mView.getChildCount() - 1);
            final TextView tvUseSnS = (TextView) llReadContacts.findViewById(R.id.tv_UseSNS);
            final View readView = llReadContacts.findViewById(R.id.rl_readContacts);
            TextView view1 = (TextView) llReadContacts.findViewById(R.id.tv_experience);
            TextView tvEffect = (TextView) llReadContacts.findViewById(R.id.tv_effect);
            tvEffect.setText("好友太少?看看通讯录中哪些朋友也在这里?");
            final Button btnContinue = (Button) llReadContacts.findViewById(R.id.btn_continue);
            btnContinue.setText("看看");
            final ImageView mIvLoginLoading = (ImageView) llReadContacts.findViewById(R.id.iv_login_loading);
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_continue:
                            StatService.onEvent(mContext,
                                    String.valueOf(getResources().getInteger(R.integer.通讯录_通讯录同步数_消息发送页面)),
                                    getResources().getString(R.string.通讯录_通讯录同步数_消息发送页面));
                            TongJi2.AddCountByRes(mContext, R.integer.通讯录_通讯录同步数_消息发送页面);
                            mIvLoginLoading.setVisibility(View.VISIBLE);
                            if (mIvLoginLoading != null && mIvLoginLoading.getVisibility() == View.VISIBLE) {
                                AnimationUtils.rotateANIM(mIvLoginLoading);
                            }
                            // Reads the device contacts into a map whose "phoneNumber" and
                            // "contactName" lists are sent together, and the reply brings back the
                            // matching friends and numbers.
                            HashMap<String, ArrayList> contacts =
                                    LocalContactsUtils.getContacts(mContext);
                            ArrayList<Integer> phoneNumber = contacts.get("phoneNumber");
                            ArrayList<String> contactName = contacts.get("contactName");
                            FCFriengBiz.getFriendsAndMobiles(mContext, phoneNumber, contactName, mHandler,
                                    new MyRequestCallback<BaseUserInfo, GetContactsInfo.DataBean.ResultBean.MobilesBean>() {
                                        @Override
                                        public void callback(List<BaseUserInfo> friends, List<GetContactsInfo.DataBean.ResultBean.MobilesBean> mobles) {

                                            // Turns off the few-friends remind for later
                                            // getContacts calls; the prompt's own SNS hint shows
                                            // when two or fewer friends matched. Example: 2
                                            // matches show it, 3 hide it.
                                            isShowRemind = false;
                                            //显示分享到SNS
                                            if (friends != null && friends.size() > 2) {
                                                tvUseSnS.setVisibility(View.GONE);
                                            } else {
                                                tvUseSnS.setVisibility(View.VISIBLE);
                                            }
                                            // The sync is stored both as the IS_SYNC_CONTACTS tag
                                            // and through FCLoginBiz for this user id; getContacts
                                            // and the constructor read it back through
                                            // FCLoginBiz.getIsSyncContacts.
                                            FCTagMgr.SetTagValue(mContext, FCTags.IS_SYNC_CONTACTS, "1");
                                            FCTagMgr.Save(mContext);
                                            /*保存同步通讯标志位*/
                                            FCLoginBiz.saveIsSyncContacts(mContext, FCTagMgr.GetTagValue(mContext, FCTags.USER_ID));
                                            readView.setVisibility(View.GONE);
                                            mIvLoginLoading.clearAnimation();
                                            btnContinue.setText("完成");
                                            mIvLoginLoading.setVisibility(View.GONE);
                                            // Reloads friends so the newly matched ones appear in
                                            // the lists.
                                            getContacts();
                                        }
                                    });
                            break;
                    }
                }
            });

        }

    }

    /**
     * True until this page completes a contacts sync; getContacts reads it to decide on the remind
     * text.
     */
    private boolean isShowRemind = true;
}
