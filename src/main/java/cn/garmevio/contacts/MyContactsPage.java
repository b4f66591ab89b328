/*
 * Builds the contacts page, which holds four parts: the friend list, and phone entries returned
 * with it once the user has synced the local address book; a swipeable list of pending
 * friend-request notices; a keyword search; and a badge on the settings icon that adds new-medal
 * notices to an available app update. The constructor inflates and wires the views, registers a
 * broadcast receiver that feeds codes 101 to 103 into mHandler, and two seconds later offers the
 * contact-sync prompt. SetData then calls initData, which after 400 ms loads contacts, notices and
 * medals and runs the update check. mFriends and mMobiles hold the full sorted lists, while
 * mShowFriends and mShowMobiles hold what the adapters show, either the same lists or a search
 * subset; click positions count friend rows first and phone rows after them. Navigation goes
 * through MyContactsPageSite and sets isPageJump, which swallows touches until onPageResult resets
 * it and reloads; onClose unregisters the receiver.
 */
package cn.garmevio.contacts;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.adapter.AddNoticeAdapter2;
import cn.garmevio.contacts.adapter.ContactsLVAdapter;
import cn.garmevio.contacts.callback.MyRequestCallback;
import cn.garmevio.contacts.callback.MyRequestCallback1;
import cn.garmevio.contacts.callback.NoticeRequestCallback;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.entity.GetContactsInfo;
import cn.garmevio.contacts.entity.UnreadNoticeInfor;
import cn.garmevio.contacts.site.MyContactsPageSite;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.contacts.utils.FriendNoticeDbUtils;
import cn.garmevio.contacts.utils.LocalContactsUtils;
import cn.garmevio.contacts.utils.OnClickUtils;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.message.customView.BadgeView;
import cn.garmevio.message.customView.ListViewDecoration;
import cn.garmevio.message.customView.MyGroupListView;
import cn.garmevio.message.swipe.Closeable;
import cn.garmevio.message.swipe.OnSwipeMenuItemClickListener;
import cn.garmevio.message.swipe.SwipeMenu;
import cn.garmevio.message.swipe.SwipeMenuCreator;
import cn.garmevio.message.swipe.SwipeMenuItem;
import cn.garmevio.message.swipe.SwipeMenuRecyclerView;
import cn.garmevio.message.swipe.touch.IOnMenuStateListener;
import cn.garmevio.message.utils.ComUtil;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.setting.entity.UpdataAppInfo;
import cn.garmevio.setting.utils.EditTextUtils;
import cn.garmevio.setting.utils.SettingBiz;
import cn.garmevio.share.entity.InvitationDetailInfo;
import cn.garmevio.share.utils.ShareBiz;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.BeepAndVibratesUtils;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 通讯录主页面
 */
public class MyContactsPage extends IPage implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextWatcher, CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private TextView tvAddFriend;
    private TextView tvKeyWord;
    private ImageView mIvToSettingPage;
    private ListView mListVShowSearch;
    private Button mBtnToBack;
    private LinearLayout mLlayoutSearch, mLlayoutNotice;
    private MyGroupListView mContactsLView, mSearchContacts;
    public ContactsLVAdapter mAdapter;
    private ContactsLVAdapter mSearchAdapter;
    private SwipeMenuRecyclerView mRVAddNotice;
    private LinearLayout mView, mLlayoutContacts;
    private String mKeyWord;
    private AutoCompleteTextView mActKeyword;
    /**
     * Set to true once a navigation call has been made. onInterceptTouchEvent then returns true,
     * so no child view gets touches while the next page opens. Only onPageResult sets it back to
     * false.
     */
    private boolean isPageJump = false;
    private AddNoticeAdapter2 mNoticeadapter;
    /**
     * Created by initBroadcastReceiver with mHandler. A new instance replaces this one each time
     * that method runs, and onClose unregisters whichever instance is current.
     */
    private AddFriendNoticeBroadcastReceiver mBroadcastReceiver;
    private IntentFilter mIntentFilter;
    public static final String BROADCAST_ACTION = "request_to_friend";
    private RelativeLayout rlSearchLayout;
    private boolean immShow = false;//键盘是否开启
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Kept in step with the swipe menu of the notice list by two listeners set in initView. While
     * it is true, MyGestureListener ignores flings, so swiping a row open does not also leave the
     * page.
     */
    private boolean mIsMenuOpen = false;
    //定义手势监听对象实例
    private GestureDetector mDetector;
    private float mx;
    private float my;
    /**
     * Each code has its own if, so one message can start several reloads. Codes 101 and 102 both
     * reload friend-request notices, and 103 reloads medal notices. Any message whose data bundle
     * holds isRefresh set to true also reloads the contact list. Message.getData() returns an
     * empty bundle when none was set, so the flag then reads false. The same handler is passed to
     * every FCFriengBiz request on this page.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                getAddFriendNotice();
            }
            if (msg.what == 102) {
                getAddFriendNotice();
            }
            if (msg.what == 103) {
                getNewMedalNotice();
            }
            //用于加好友成功后刷新通讯录列表
            if (msg.getData().getBoolean("isRefresh")) {
                refreshContacts();
            }
        }
    };
    /**
     * Login identifiers from FCLoginBiz. shieldFriend reads the current user's id from this map
     * under the key user_id.
     */
    private Map<String, String> mUsrTokenId;
    /**
     * Medal notices and update notices are counted separately, and every badge update shows their
     * sum. initData sets both counts to zero before reloading.
     */
    private int mNewMedalNoticeCount;
    private int mNoticeCount;
    private SwipeRefreshLayout mSwipeLayout;
    private BadgeView mNoticeBadgeView;
    private MyContactsPageSite mSite;
    /**
     * The full friend list from the last refreshContacts, with show names filled in and sorted.
     * Searches filter it without changing it. The one exception is deleteFriend in search mode,
     * which removes the entry from this list too.
     */
    private List<BaseUserInfo> mFriends;
    private String mDir;
    /**
     * The notices now in the notice list. The swipe-menu handler and noticeMarkReadById index it
     * by adapter position, so it must keep the same order as the adapter built from it.
     */
    private List<UnreadNoticeInfor.DataBean.ResultBean> mNotyList, mNotyAll;
    /**
     * What the friend rows display. This is either the same list object as mFriends or, while a
     * keyword is typed, a new list of matches. Positions from item clicks index this list, not
     * mFriends.
     */
    private List<BaseUserInfo> mShowFriends = new ArrayList<>();
    /**
     * Phone entries returned by the synced fetch, sorted by remark. It stays null until the synced
     * branch of refreshContacts has run.
     */
    public List<GetContactsInfo.DataBean.ResultBean.MobilesBean> mMobiles;
    /**
     * The phone rows on display, placed after the friend rows. An invite for click position p uses
     * entry p minus the number of shown friends.
     */
    public List<GetContactsInfo.DataBean.ResultBean.MobilesBean> mShowMobiles = new ArrayList<>();
    /**
     * Reset to false before an invite dialog opens. It is set to true when the back key closes the
     * progress dialog, and the invitation callback then reports failure instead of opening the SMS
     * screen, even if the request succeeded.
     */
    private boolean isCancelLoading = false;
    private ProgressDialog mProgressDialog;
    /**
     * Set from SetData. When true, the settings icon returns to the message list instead of
     * opening the settings page.
     */
    private boolean mIsFromMsgList = false;
    /**
     * Page number and page size for the unsynced swipe refresh. The refresh handler resets the
     * page to 1 before each request.
     */
    private int mPage = 1;
    private int mPage_Size = 10;
    private boolean resetText;
    private String inputAfterText;
    private int cursorPos;
    private ScrollView mScrollView;
    /**
     * Set from SetData. When true, both onBack and the back button go to the camera page through
     * backToCameraPage.
     */
    private boolean mIsFromNotification = false;

    /**
     * Order matters here. initView must run before the delayed prompt and before any request
     * callback touches the views. The receiver is registered here, so onPageResult has to
     * unregister it before registering again. The field initializers for myRequestCallback1 and
     * myRequestCallback2 run before this body, so the refresh listener set in initView can already
     * lock on them.
     */
    public MyContactsPage(Context context, BaseSite site) {
        super(context, site);
        long start = System.currentTimeMillis();
        mContext = context;
        mSite = (MyContactsPageSite) site;
        mUsrTokenId = FCLoginBiz.getUsrTokenId(mContext);
        View view = LayoutInflater.from(context).inflate(R.layout.page_mycontacts, null);
        initView(view);
        addView(view);
        {
            // The sync prompt is scheduled for two seconds after construction. The sync flag is
            // checked when the timer fires, so a sync finished in the meantime skips the prompt.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showReadContacts();
                }
            }, 2 * 1000);
        }
        initBroadcastReceiver();
        mDetector = new GestureDetector(mContext, new MyGestureListener());
        long end = System.currentTimeMillis();
        // Logs how many milliseconds the construction took.
        Log.d(getClass().getSimpleName(), end - start + "");
        setOnClickListener(this);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        if (params != null) {
            if (params.containsKey("key_is_from_msg_list")) {
                mIsFromMsgList = (boolean) params.get("key_is_from_msg_list");
            }
            if (params.containsKey("key_is_from_notification")) {
                mIsFromNotification = (boolean) params.get("key_is_from_notification");
            }
        }
        initData();
    }

    /**
     * Listens for friend requests, accepted requests and new medals, and the receiver forwards
     * them to mHandler, whose message codes pick the reload. Calling this twice without
     * unregistering would leave two receivers delivering the same broadcasts.
     */
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new AddFriendNoticeBroadcastReceiver(mHandler);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(SysIMDb.REQUEST_TO_FRIEND);
        mIntentFilter.addAction(SysIMDb.ACCEPT_TO_FRIEND);
        mIntentFilter.addAction(SysIMDb.GET_NEW_MEDAL);
        mContext.registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    /**
     * Hides the old badge and zeroes both counters, so the badge is counted afresh. After 400 ms
     * it starts four separate requests. Example: two medal notices plus a server version that
     * differs from the stored one give a badge of 2 + 1 = 3 once both replies have come in; until
     * then the badge shows whichever part is known.
     */
    private void initData() {
        if (mNoticeBadgeView != null) {
            mNoticeBadgeView.hide();
        }
        mNoticeCount = 0;
        mNewMedalNoticeCount = 0;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshContacts();
                getAddFriendNotice();
                getNewMedalNotice();
                checkUpdateApp();
            }
        }, 400);
    }

    /**
     * Takes one of two paths, chosen by the stored sync flag. Without sync, only friends are
     * fetched; with sync, friends and phone entries come back together. Both paths set each
     * friend's show name to its remark when that is non-empty, else to its nickname. They then
     * sort by show name with a Chinese-locale Collator, so a friend with remark "" and nickname
     * Amy is listed as Amy. The result replaces mFriends, and mShowFriends points at the full list
     * again.
     */
    private synchronized void refreshContacts() {
        if (!FCLoginBiz.getIsSyncContacts(mContext)) {
            FCFriengBiz.getFriends(mContext, mHandler, new MyRequestCallback1<BaseUserInfo>() {
                @Override
                public void callback(List<BaseUserInfo> friends) {
                    mFriends = friends;
                    if (mFriends != null) {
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
                        // Sorting runs only with two or more entries. The comparator builds a
                        // Collator on every comparison and needs non-null show names.
                        if (mFriends != null && mFriends.size() > 1) {
                            Collections.sort(mFriends, new Comparator<BaseUserInfo>() {
                                @Override
                                public int compare(BaseUserInfo lhs, BaseUserInfo rhs) {
                                    String str1 = lhs.getShowName();
                                    String str2 = rhs.getShowName();
                                    return Collator.getInstance(Locale.CHINESE).compare(str1, str2);
                                }
                            });
                        }
                    }
                    mShowFriends = mFriends;

                    // With no friends, both the search bar and the list block are hidden. Phone
                    // entries play no part on this path, because the adapter is given null for
                    // them.
                    if (mShowFriends != null && mShowFriends.size() > 0) {
                        mLlayoutContacts.setVisibility(View.VISIBLE);
                        mAdapter = new ContactsLVAdapter(mContext, mShowFriends, null, false);
                        mContactsLView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mLlayoutSearch.setVisibility(View.GONE);
                        mLlayoutContacts.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            FCFriengBiz.getFriendsAndMobiles(mContext, mHandler, new MyRequestCallback<BaseUserInfo, GetContactsInfo.DataBean.ResultBean.MobilesBean>() {
                @Override
                public void callback(List<BaseUserInfo> friends, final List<GetContactsInfo.DataBean.ResultBean.MobilesBean> mobiles) {
                    mFriends = friends;
                    if (mFriends != null) {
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
                        if (mFriends != null && mFriends.size() > 1) {
                            Collections.sort(mFriends, new Comparator<BaseUserInfo>() {
                                @Override
                                public int compare(BaseUserInfo lhs, BaseUserInfo rhs) {
                                    String str1 = lhs.getShowName();
                                    String str2 = rhs.getShowName();
                                    return Collator.getInstance(Locale.CHINESE).compare(str1, str2);
                                }
                            });
                        }
                    }

                    mShowFriends = mFriends;
                    mMobiles = mobiles;
                    // Phone entries are ordered by their remark with the same Chinese-locale
                    // Collator, and only when there are at least two.
                    if (mMobiles != null && mMobiles.size() > 1) {
                        Collections.sort(mMobiles, new Comparator<GetContactsInfo.DataBean.ResultBean.MobilesBean>() { //备注重新排序
                            @Override
                            public int compare(GetContactsInfo.DataBean.ResultBean.MobilesBean lhs, GetContactsInfo.DataBean.ResultBean.MobilesBean rhs) {
                                String str1 = lhs.getRemark();
                                String str2 = rhs.getRemark();
                                return Collator.getInstance(Locale.CHINESE).compare(str1, str2);
                            }
                        });
                    }

                    mShowMobiles = mMobiles;

                    // The two checks work out as follows. The list block shows when either friends
                    // or phone entries exist, but the search bar is hidden whenever there are no
                    // friends, even if phone entries exist.
                    if (mShowFriends != null && mShowFriends.size() > 0) {//对通讯录结果进行判断
                        mLlayoutContacts.setVisibility(View.VISIBLE);
                    } else if (mShowFriends == null || mShowFriends.size() <= 0) {
                        mLlayoutSearch.setVisibility(View.GONE);
                    }
                    if (mShowFriends != null && mShowFriends.size() > 0 || mMobiles != null && mMobiles.size() > 0) {
                        mLlayoutContacts.setVisibility(View.VISIBLE);
                    } else {
                        mLlayoutContacts.setVisibility(View.GONE);
                    }
                    // The adapter is rebuilt and the item listener set again even when both lists
                    // are null or empty.
                    mAdapter = new ContactsLVAdapter(mContext, mShowFriends, mShowMobiles, false);
                    mContactsLView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mContactsLView.setOnItemClickListener(MyContactsPage.this);
                    mContactsLView.deferNotifyDataSetChanged();//当通讯录排序后，刷新显示
                }
            });
        }
    }

    //首次使用，默认显示是否同步通讯录
    private void showReadContacts() {
        // Adds the sync prompt to the scroll content, but only for users who have not synced yet.
        // Pressing continue records two statistics events, swaps the button text for a spinning
        // icon, reads the local address book into parallel phone-number and name lists, and
        // uploads them. When the callback returns, the sync flag is stored both as a tag and per
        // user, the prompt is removed, and refreshContacts runs again, now taking its synced path.
        if (!FCLoginBiz.getIsSyncContacts(mContext)) {

            final View llReadContacts = LayoutInflater.from(mContext).inflate(R.layout.is_read_contacts, null);
            TextView tvExperience = (TextView) llReadContacts.findViewById(R.id.tv_experience);
            final Button btnContinue = (Button) llReadContacts.findViewById(R.id.btn_continue);
            final ImageView mIvLoginLoading = (ImageView) llReadContacts.findViewById(R.id.iv_login_loading);
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_continue:
                            StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.通讯录_通讯录同步数_通讯录页面)), getResources().getString(R.string.通讯录_通讯录同步数_通讯录页面));
                            TongJi2.AddCountByRes(mContext, R.integer.通讯录_通讯录同步数_通讯录页面);
                            mIvLoginLoading.setVisibility(View.VISIBLE);
                            if (mIvLoginLoading != null && mIvLoginLoading.getVisibility() == View.VISIBLE) {
                                // The icon turns once per second around its own centre and keeps
                                // turning until clearAnimation in the callback.
                                RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                                        Animation.RELATIVE_TO_SELF,//旋转参照本身
                                        0.5f, Animation.RELATIVE_TO_SELF,//以自身中心为旋转点
                                        0.5f);
                                rotateAnimation.setDuration(1000);
                                //动画重复次数为无限
                                rotateAnimation.setRepeatCount(Animation.INFINITE);
                                //动画重复模式为从头开始
                                rotateAnimation.setRepeatMode(Animation.RESTART);
                                //动画不延迟启动
                                rotateAnimation.setStartOffset(0);
                                mIvLoginLoading.startAnimation(rotateAnimation);
                                // The button text is cleared, so only the spinning icon shows
                                // while the upload runs.
                                btnContinue.setText("");
                            }

                            // The map must hold two lists under the keys phoneNumber and
                            // contactName; both are passed on unchanged.
                            HashMap<String, ArrayList> contacts = LocalContactsUtils.getContacts(mContext);
                            final ArrayList<Integer> phoneNumber = contacts.get("phoneNumber");
                            final ArrayList<String> contactName = contacts.get("contactName");

                            FCFriengBiz.getFriendsAndMobiles(mContext, phoneNumber, contactName, mHandler, new MyRequestCallback<BaseUserInfo, GetContactsInfo.DataBean.ResultBean.MobilesBean>() {
                                @Override
                                public void callback(List<BaseUserInfo> friends, List<GetContactsInfo.DataBean.ResultBean.MobilesBean> mobles) {
                                    // The callback does not read the returned lists or check them
                                    // for null. Reaching it is enough to mark the user as synced.
                                    FCTagMgr.SetTagValue(mContext, FCTags.IS_SYNC_CONTACTS, "1");
                                    FCTagMgr.Save(mContext);
                                    //同步完成后，记录当前用户已同步通讯录
                                    FCLoginBiz.saveIsSyncContacts(mContext, FCTagMgr.GetTagValue(mContext, FCTags.USER_ID));
                                    mView.removeView(llReadContacts);
                                    mIvLoginLoading.clearAnimation();
                                    btnContinue.setText("完成");
                                    mIvLoginLoading.setVisibility(View.GONE);
                                    refreshContacts();
                                }
                            });

                            break;
                    }
                }
            });
            mView.addView(llReadContacts);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        mDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mx = x;
                my = y;
                break;
            case MotionEvent.ACTION_UP:
                if (mIsMenuOpen) {
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Finds and wires every view of the inflated layout, and does nothing if the view is null.
     * Many of the ids wired here are also cases in onClick, the shared click handler.
     */
    private void initView(View view) {
        if (view != null) {
            // Tapping the title bar scrolls the contacts back to the top.
            view.findViewById(R.id.my_contacts_title_layout).setOnClickListener(this);
            mIvToSettingPage = (ImageView) view.findViewById(R.id.btn_toSettingPage);
            mIvToSettingPage.setOnClickListener(this);
            mBtnToBack = (Button) view.findViewById(R.id.btn_toBack);
            mBtnToBack.setOnClickListener(this);
            mView = (LinearLayout) view.findViewById(R.id.ll_scrollChild);
            mLlayoutSearch = (LinearLayout) view.findViewById(R.id.llayout_search);
            mActKeyword = (AutoCompleteTextView) view.findViewById(R.id.act_keyWord);
            mActKeyword.addTextChangedListener(this);
            tvAddFriend = (TextView) view.findViewById(R.id.tv_search);
            tvAddFriend.setOnClickListener(this);
            mListVShowSearch = (ListView) view.findViewById(R.id.list_showSearchFriends);
            mSearchContacts = (MyGroupListView) view.findViewById(R.id.list_searchContacts);
            mSearchContacts.setOnItemClickListener(this);
            rlSearchLayout = (RelativeLayout) view.findViewById(R.id.rl_searchFriend);
            rlSearchLayout.setOnClickListener(this);
            // The search result row stays hidden until onTextChanged sees a non-empty keyword.
            rlSearchLayout.setVisibility(GONE);
            tvKeyWord = (TextView) view.findViewById(R.id.tv_showKeyWord);
            mScrollView = (ScrollView) view.findViewById(R.id.scrollview_contacts);
            mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
            mSwipeLayout.setColorSchemeColors(Color.parseColor("#ffd600"));
            // Pull to refresh first reloads the notices, and the notice callback is what stops the
            // spinner. Contacts reload only when no refresh is already running. Unsynced users get
            // page 1 of friends through myRequestCallback1; synced users re-read the address book
            // and upload it through myRequestCallback2. isRefresh is cleared only in those
            // callbacks, and while it is true, item clicks are ignored.
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getAddFriendNotice();
                    if (!FCLoginBiz.getIsSyncContacts(mContext)) {
                        if (!isRefresh) {
                            synchronized (myRequestCallback1) {
                                mPage = 1;
                                isRefresh = true;
                                FCFriengBiz.refreshFriends(mContext, mPage, mPage_Size, mHandler, myRequestCallback1);
                            }
                        }
                    } else {
                        // The address book is read again on each synced refresh, so its current
                        // contents are uploaded, not the ones from the first sync.
                        HashMap<String, ArrayList> contacts = LocalContactsUtils.getContacts(mContext);
                        final ArrayList<Integer> phoneNumber = contacts.get("phoneNumber");
                        final ArrayList<String> contactName = contacts.get("contactName");
                        if (!isRefresh) {
                            isRefresh = true;
                            FCFriengBiz.getFriendsAndMobiles(mContext, phoneNumber, contactName, mHandler, myRequestCallback2);
                        }
                    }
                }

            });
            View addfriendview = view.findViewById(R.id.tv_addContacts);
            addfriendview.setOnClickListener(this);
            ComUtil.setRippleBackground(mContext, addfriendview);
            mLlayoutNotice = (LinearLayout) view.findViewById(R.id.ll_notice);
            mLlayoutNotice.setVisibility(View.GONE);
            TextView tvShowNotice = (TextView) view.findViewById(R.id.tv_showNotice);
            tvShowNotice.setOnClickListener(this);
            view.findViewById(R.id.btn_markReadAll).setOnClickListener(this);
            mRVAddNotice = (SwipeMenuRecyclerView) view.findViewById(R.id.list_addfriend_notice);
            // Vertical scrolling is turned off for the notice list. It does not scroll on its own,
            // and drags in that direction are left to its parents.
            mLinearLayoutManager = new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            mRVAddNotice.setLayoutManager(mLinearLayoutManager);
            mRVAddNotice.setHasFixedSize(true);
            mRVAddNotice.setItemAnimator(new DefaultItemAnimator());
            mRVAddNotice.addItemDecoration(new ListViewDecoration(mContext, false));
            // This listener and the click callback below both copy the menu state into
            // mIsMenuOpen, which the fling gesture checks.
            mRVAddNotice.setOnMenuChangeListener(new IOnMenuStateListener() {
                @Override
                public void onMenuStateChange(boolean isMenuOpen) {
                    mIsMenuOpen = isMenuOpen;
                }
            });
            mRVAddNotice.setOnClickCallBackListener(new SwipeMenuRecyclerView.OnClickCallBack() {
                @Override
                public void callback(Boolean isMenuOpen) {
                    Log.d("cccccc", mIsMenuOpen + "" + "1");
                    mIsMenuOpen = isMenuOpen;
                }
            });
            // Each notice row gets one right-side item, 忽略. It fills the row height and takes its
            // width from the x160 dimension, so menuPosition 0 is the only index it can report.
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                    int width = getResources().getDimensionPixelSize(R.dimen.x160);
                    int height = ViewGroup.LayoutParams.MATCH_PARENT;

                    SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                            .setBackgroundDrawable(R.color.edit_tip_red)
                            .setText("忽略")
                            .setTextColor(Color.WHITE)
                            .setTextSize(18)
                            .setWidth(width)
                            .setHeight(height);
                    swipeRightMenu.addMenuItem(deleteItem);
                }
            };
            mRVAddNotice.setSwipeMenuCreator(creator);
            // RecyclerView的Item的Menu点击。
            mRVAddNotice.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
                @Override
                public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
                    closeable.smoothCloseMenu();
                    switch (menuPosition) {
                        case 0://忽略
                            String[] strings = mNotyList.get(adapterPosition).getMarkNotice_ids().split(",");
                            Set<Integer> setList = new HashSet<>();
                            for (int j = 0; j < strings.length; j++) {
                                setList.add(Integer.parseInt(strings[j].trim()));
                            }
                            int count = setList.size();
                            String markIds = setList.toString().replace("[", "").replace("]", "");
                            // markIds is never null here. The real guard is count, which is at
                            // least 1 whenever parsing succeeded.
                            if (markIds != null && count > 0) {
                                noticeMarkReadById(markIds, count, adapterPosition);
                            }
                            break;

                    }
                }
            });

            // The listener is attached before setChecked(true), so that call may fire
            // onCheckedChanged and show the notice list. The next line hides it again, and
            // getAddFriendNotice shows it when notices exist.
            CheckBox isShowNotice = (CheckBox) view.findViewById(R.id.rb_showShildList);
            isShowNotice.setOnCheckedChangeListener(this);
            isShowNotice.setChecked(true);
            mRVAddNotice.setVisibility(GONE);
            mLlayoutContacts = (LinearLayout) view.findViewById(R.id.ll_contacts);
            TextView tvOpenContacts = (TextView) view.findViewById(R.id.tv_isOpenContacts);
            tvOpenContacts.setOnClickListener(this);
            // Friend rows open the friend card and phone rows open the invite dialog; onItemClick
            // makes the split by position.
            mContactsLView = (MyGroupListView) view.findViewById(R.id.list_myContacts);
            mContactsLView.setOnItemClickListener(this);
            ComUtil.setRippleBackground(mContext, rlSearchLayout);
        }
    }

    /**
     * Set when a swipe refresh starts a contacts request and cleared in that request's callback.
     * Meanwhile it blocks a second refresh and all item clicks.
     */
    private boolean isRefresh = false;
    /**
     * The friends returned by the paged refresh are not used directly: refreshContacts fetches and
     * rebuilds the list itself.
     */
    private MyRequestCallback1 myRequestCallback1 = new MyRequestCallback1<BaseUserInfo>() {
        @Override
        public void callback(List<BaseUserInfo> friends) {
            isRefresh = false;
            refreshContacts();
        }
    };
    /**
     * After the synced upload, page 1 of friends is refreshed with page size 20 before the flag is
     * cleared and the list rebuilt. isRefresh therefore stays true across both requests.
     */
    private MyRequestCallback myRequestCallback2 = new MyRequestCallback<BaseUserInfo, GetContactsInfo.DataBean.ResultBean.MobilesBean>() {
        @Override
        public void callback(List<BaseUserInfo> friends, final List<GetContactsInfo.DataBean.ResultBean.MobilesBean> mobles) {
            FCFriengBiz.refreshFriends(mContext, 1, 20, new Handler(), new MyRequestCallback1<BaseUserInfo>() {
                @Override
                public void callback(List<BaseUserInfo> friends) {
                    isRefresh = false;
                    refreshContacts();
                }
            });
        }
    };

    @Override
    public void onBack() {
        if (mIsFromNotification) {
            mSite.backToCameraPage(mContext, null);
            isPageJump = true;
        } else {
            mSite.back(mContext);
            isPageJump = true;
        }
    }

    /**
     * dp转换px
     */
    private int dp2px(final int dp) {
        // Scales by the display density: at density 3.0, 16 dp gives 48 px. The cast drops any
        // fraction.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onClose() {
        // Unregisters the receiver registered last. Android throws IllegalArgumentException if
        // that receiver is not registered at this point.
        super.onClose();
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onPageResult(int siteID, HashMap<String, Object> params) {
        mActKeyword.setText(null);
        isPageJump = false;
        mContext.unregisterReceiver(mBroadcastReceiver);
        initBroadcastReceiver();
        initData();
        super.onPageResult(siteID, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toBack:
                StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.拍摄_图片消息_返回镜头页_通讯录)), getResources().getString(R.string.拍摄_图片消息_返回镜头页_通讯录));
                TongJi2.AddCountByRes(mContext, R.integer.拍摄_图片消息_返回镜头页_通讯录);
                if (mIsFromNotification) {
                    mSite.backToCameraPage(mContext, null);
                    isPageJump = true;
                } else {
                    // The back button uses back_toCameraPage, a different site method from the
                    // back() that onBack uses.
                    mSite.back_toCameraPage(mContext);
                    isPageJump = true;
                }
                break;
            case R.id.my_contacts_title_layout://回到顶部
                mScrollView.scrollTo(0, 0);
                break;
            case R.id.btn_toSettingPage:
                // When the page was opened from the message list, this icon returns there;
                // otherwise it opens settings.
                if (mIsFromMsgList) {
                    mSite.backToMsgList(mContext);
                    isPageJump = true;
                } else {
                    mSite.toSettingPage(mContext);
                    isPageJump = true;
                }
                break;
            case R.id.tv_search://清除输入框内的关键字
                mActKeyword.setText(null);
                break;
            case R.id.rl_searchFriend://点击搜索，跳转到搜索结果界面
                // The raw typed text is passed under keyword, not the pinyin form shown in
                // tvKeyWord.
                String keywords = mActKeyword.getText().toString();
                HashMap<String, Object> params = new HashMap<>();
                params.put("keyword", keywords);
                mSite.toSearchFriendPage(mContext, params);
                isPageJump = true;
                break;
            case R.id.tv_addContacts:
                StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.通讯录_添加好友数_通讯录_添加好友)), getResources().getString(R.string.通讯录_添加好友数_通讯录_添加好友));
                TongJi2.AddCountByRes(mContext, R.integer.通讯录_添加好友数_通讯录_添加好友);
                // Navigation waits 200 ms, but isPageJump is set at once, so touches are blocked
                // during the wait.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toAddContactsPage(mContext);
                    }
                }, 200);
                isPageJump = true;
                break;
            case R.id.btn_markReadAll://未读消息全部忽略
                // Runs only when the notice adapter has rows, and marks both friend-request and
                // accepted-request notices as read.
                if (mNoticeadapter != null && mNoticeadapter.getItemCount() > 0) {
                    List<String> types = new ArrayList<>();
                    types.add(SysIMDb.REQUEST_TO_FRIEND);
                    types.add(SysIMDb.ACCEPT_TO_FRIEND);
                    markReadAll(types);
                }
                break;
        }
    }

    /**
     * 判断是否需要隐藏键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch falls outside its
        // on-screen bounds. The comparison is strict, so for a field at left 100 with width 200, x
        // = 100 and x = 300 both count as outside. Any other view, or null, returns false, and the
        // keyboard is left alone.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On each down event, hides the keyboard if the touch lands outside the focused text
        // field. mContext must be an Activity for getCurrentFocus. v is not null when hiding,
        // since isShouldHideInput returns false for null. While isPageJump is true, the page
        // intercepts every gesture and its children get nothing; otherwise the usual decision
        // applies.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = ((Activity) mContext).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (isShouldHideInput(v, ev)) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            default:
                break;
        }
        return isPageJump ? isPageJump : super.onInterceptTouchEvent(ev);
    }

    /**
     * Set by a fling that called onBack. The next item click on either list is then dropped and
     * the flag cleared.
     */
    private boolean isMove = false;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are dropped after a back fling, within 1000 ms of the previous click, or while a
        // refresh runs. Positions below the friend count open the friend card; the rest are phone
        // rows and open the invite dialog. Example: with 3 friends, position 4 is phone entry 1.
        if (isMove) {
            isMove = false;
            return;
        }
        isMove = false;
        if (OnClickUtils.isDoubleClick(1000) || isRefresh) {
            return;
        }

        if (mShowFriends == null || position >= mShowFriends.size()) {
            isCancelLoading = false;
            showInvitDialog(position);
            return;
        }
        showFriendEditDialog(position, false);
    }

    /**
     * Shows the invite dialog for a phone row. Confirming shows a progress dialog and fetches an
     * invitation code and download link. On success it opens the SMS composer, addressed to that
     * entry, with prefilled text containing both. Cancelling the progress with back, or a null
     * reply, gives a failure toast and closes the dialog. A reply with an empty link or code
     * closes only the progress dialog and leaves the invite dialog open.
     */
    private synchronized void showInvitDialog(final int position) {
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
                    case R.id.iv_cancel:
                        dialog.dismiss();
                        dialog.cancel();
                        break;
                    case R.id.btn_enter:
                        // The progress dialog is created while the field is null; after that the
                        // same instance is reused and shown again.
                        if (mProgressDialog == null) {
                            mProgressDialog = ProgressDialog
                                    .show(mContext, "", "正在分享");
                            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            mProgressDialog.show();
                        } else {
                            mProgressDialog.show();
                        }
                        // The key listener is set again on every confirm. Back, while the progress
                        // dialog shows, marks the share as cancelled; other keys pass through
                        // unconsumed.
                        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean consumed = true;
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_BACK:
                                        if (mProgressDialog.isShowing()) {
                                            Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                                            isCancelLoading = true;
                                            mProgressDialog.cancel();
                                        }
                                        break;
                                    default:
                                        consumed = false;
                                        break;
                                }
                                return consumed;
                            }
                        });
                        ShareBiz.getInvitationDetail(mContext, null, null, 0, mHandler, new RequestCallback<InvitationDetailInfo>() {
                            @Override
                            public void callback(InvitationDetailInfo info) {
                                mProgressDialog.dismiss();
                                mProgressDialog.cancel();
                                // isCancelLoading is checked only when the reply arrives, so a
                                // cancelled share still waits for the request to finish.
                                if (info == null || isCancelLoading) {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    dialog.cancel();
                                    return;
                                }
                                InvitationDetailInfo.DataBean.ResultBean result = info.getData().getResult();
                                String url = result.getDownload_url();// 分享url
                                String nickname = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);//  获得当前登录用户昵称
                                String code = result.getCode();
                                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(code)) {
                                    dialog.dismiss();
                                    dialog.cancel();

                                    // Friend rows come first, so their count is subtracted from
                                    // the position. When mShowFriends is null the offset is 0, and
                                    // the position indexes phone entries directly.
                                    int friendSize = ((mShowFriends != null) ? (mShowFriends.size()) : 0);
                                    GetContactsInfo.DataBean.ResultBean.MobilesBean mobilesBean = mShowMobiles.get(position - friendSize);
                                    String mobile = mobilesBean.getMobile();
                                    String uri = "smsto:" + mobile;//用户可以直接修改
                                    String content = "我在简讯等“聊”，加我：" + code + " 体验定时消息聊天神器！" + url;
                                    Uri smsToUri = Uri.parse(uri);
                                    // ACTION_SENDTO with an smsto: URI opens a messaging app
                                    // addressed to that number, and sms_body carries the text.
                                    // Request code 1002 goes to startActivityForResult. If the
                                    // screen cannot be started, only a toast is shown.
                                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                                    //设置短信内容
                                    mIntent.putExtra("sms_body", content);
                                    //跳转到通信界面发送消息
                                    try {
                                        ((Activity) mContext).startActivityForResult(mIntent, 1002);
                                    } catch (Throwable e) {
                                        Toast.makeText(mContext, "打开短信发送页失败", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });

                        break;
                }
            }
        };
        dialog.findViewById(R.id.btn_enter).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.iv_cancel).setOnClickListener(onClickListener);
    }

    /**
     * Opens the friend card for a row of mShowFriends. isSearch says whether the row came from the
     * search list, which decides how later changes update the screen. The card stacks three panels
     * in one frame: friendControl with chat and settings; friendSetting with remark, delete,
     * shield and cancel; and friendRemark with the remark editor. The background rl_dialog_bg is
     * sized to the visible panel, first by a posted measure and then by an animation on each
     * switch.
     */
    private synchronized void showFriendEditDialog(final int position, final boolean isSearch) {
        ImageLoaderUtils.init(mContext);
        final BaseDialog dialog = new BaseDialog(mContext, R.style.setDialogStyle, R.layout.dialog_friends_item);
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling stops the staged reveal: with count at 0, the runnable finds current
                // < count false and does not reschedule.
                count = 0;
                current = 0;
            }
        });
        final FrameLayout layout = (FrameLayout) dialog.findViewById(R.id.fl_dialog);
        final RelativeLayout rl_dialog_bg = (RelativeLayout) dialog.findViewById(R.id.rl_dialog_bg);
        TextView tvNickname = (TextView) dialog.findViewById(R.id.tv_showName0);
        tvNickname.setText(mShowFriends.get(position).getShowName());
        //忽略同一用户名和昵称
        final TextView tvNick = (TextView) dialog.findViewById(R.id.tv_nickName0);
        // The nickname line is hidden when it would repeat the show name, for example when no
        // remark is set.
        if (!TextUtils.isEmpty(mShowFriends.get(position).getShowName()) && !TextUtils.isEmpty(mShowFriends.get(position).getNickname()) && mShowFriends.get(position).getShowName().equals(mShowFriends.get(position).getNickname())) {
            tvNick.setVisibility(GONE);
        } else {
            tvNick.setVisibility(VISIBLE);
            tvNick.setText("昵称：" + mShowFriends.get(position).getNickname());
        }
        TextView nickName1 = (TextView) dialog.findViewById(R.id.tv_showName01);
        nickName1.setText(mShowFriends.get(position).getShowName());
        ImageViewX medalView = (ImageViewX) dialog.findViewById(R.id.ivx_medal0);
        ImageViewX medalView1 = (ImageViewX) dialog.findViewById(R.id.ivx_medal1);
        // With no medal URL, both medal views are hidden instead of loaded.
        String medal = mShowFriends.get(position).getMedal();
        if (!TextUtils.isEmpty(medal)) {
            ImageLoaderUtils.displayImage(medal, medalView);
            ImageLoaderUtils.displayImage(medal, medalView1);
        } else {
            medalView.setVisibility(GONE);
            medalView1.setVisibility(GONE);
        }
        TextView tvRemark = (TextView) dialog.findViewById(R.id.tv_remark0);
        tvRemark.setText("简讯号：" + mShowFriends.get(position).getFace_account());
        TextView tvRem = (TextView) dialog.findViewById(R.id.tv_remark1);//重置备注同样显示简讯号
        tvRem.setText("简讯号：" + mShowFriends.get(position).getFace_account());
        final RelativeLayout friendControl = (RelativeLayout) dialog.findViewById(R.id.llayout_friendcontrol);
        friendControl.setVisibility(VISIBLE);
        // Heights are known only after layout, so the measure is posted; the background then
        // matches the control panel's height.
        post(new Runnable() {
            @Override
            public void run() {
                int h = friendControl.getHeight();
                rl_dialog_bg.getLayoutParams().height = h;
                rl_dialog_bg.requestLayout();
            }
        });
        final LinearLayout friendSetting = (LinearLayout) dialog.findViewById(R.id.rl_friendSet);
        // Children of the settings panel fade in or out over 100 ms as their visibility changes.
        LayoutTransition transitionSET = new LayoutTransition();//实现调整备注和更多设置的高度动画
        transitionSET.setDuration(100);
        friendSetting.setLayoutTransition(transitionSET);
        RelativeLayout rlNikeMedal = (RelativeLayout) friendSetting.findViewById(R.id.rl_nike_medal1);
        TextView tvRemark1 = (TextView) friendSetting.findViewById(R.id.tv_remark1);
        Button btnSetRemark = (Button) friendSetting.findViewById(R.id.btn_toRemark);
        Button btnDeleteFriend = (Button) friendSetting.findViewById(R.id.btn_deleteFriend);
        Button btnShieldfriend = (Button) friendSetting.findViewById(R.id.btn_shieldFriend);
        TextView tvCancel = (TextView) friendSetting.findViewById(R.id.tv_cancel);
        friendSetting.setVisibility(GONE);
        final RelativeLayout friendRemark = (RelativeLayout) dialog.findViewById(R.id.rl_remark);
        LayoutTransition transitionRE = new LayoutTransition();
        transitionRE.setDuration(100);//设置备注和重置备注回文本和设置的切换更加完美
        transitionRE.setAnimator(LayoutTransition.APPEARING, transitionRE.getAnimator(LayoutTransition.APPEARING));
        transitionRE.setAnimator(LayoutTransition.CHANGE_APPEARING, transitionRE.getAnimator(LayoutTransition.CHANGE_APPEARING));
        // In the remark panel only appearing changes animate; removals happen without animation.
        transitionRE.setAnimator(LayoutTransition.DISAPPEARING, null);
        transitionRE.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
        friendRemark.setLayoutTransition(transitionRE);
        TextView tvAcceptInput = (TextView) friendRemark.findViewById(R.id.tv_isAcceptInput);
        final EditText etRemarkInput = (EditText) dialog.findViewById(R.id.ev_addressInput);//在重置备注编辑框内显示
        // The remark input is limited to 20 by the EditTextUtils filter. It is prefilled with the
        // remark, or with the nickname when no remark is set.
        InputFilter[] filters = {EditTextUtils.getEditTextLengthInputFilter(20)};
        etRemarkInput.setFilters(filters);
        if (TextUtils.isEmpty(mShowFriends.get(position).getRemark())) {
            etRemarkInput.setText(mShowFriends.get(position).getNickname());
        } else {
            etRemarkInput.setText(mShowFriends.get(position).getRemark());
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel://好友设置
                    case R.id.tv_cancelRemark://重置备注
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                        break;
                    case R.id.btn_toChat://跳转到消息发送界面，和接收到消息进入聊天界面操作一致
                        HashMap<String, Object> mParams = new HashMap<>();
                        mParams.put("peer", mShowFriends.get(position).getUser_id());
                        mParams.put("nickname", mShowFriends.get(position).getShowName());
                        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.拍摄_图片消息_返回镜头页_消息发送成功)), getResources().getString(R.string.拍摄_图片消息_返回镜头页_消息发送成功));
                        TongJi2.AddCountByRes(mContext, R.integer.拍摄_图片消息_返回镜头页_消息发送成功);
                        mSite.toSendMsg(mContext, mParams);
                        isPageJump = true;
                        dialog.dismiss();
                        dialog.cancel();
                        break;
                    case R.id.btn_setting://点击设置
                        // Staged reveal of the settings panel: runnable shows one child every 10
                        // ms while the control panel fades out over 200 ms. The background grows
                        // from the control height to the settings height over time * count + 150
                        // ms; with 6 children that is 10 * 6 + 150 = 210 ms.
                        time = 10;
                        current = 0;
                        animationLayout = friendSetting;
                        count = friendSetting.getChildCount();//需要依次显示的子view个数
                        friendRemark.setVisibility(GONE);
                        friendSetting.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(mShowFriends.get(position).getShowName())
                                || TextUtils.isEmpty(mShowFriends.get(position).getNickname())
                                || !mShowFriends.get(position).getShowName().equals(mShowFriends.get(position).getNickname())) {//判断备注名和昵称是否相同，避免重复显示
                            dialog.findViewById(R.id.tv_nickName1).setVisibility(VISIBLE);
                            ((TextView) dialog.findViewById(R.id.tv_nickName1)).setText("昵称：" + mShowFriends.get(position).getNickname());
                        } else {
                            // When the names match, the nickname line is removed from the settings
                            // panel rather than hidden, so it takes no space.
                            friendSetting.removeView(dialog.findViewById(R.id.tv_nickName1));
                        }
                        AnimationUtils.alphaANIM(friendControl, 200, 0, 1, 0, false, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                friendControl.setVisibility(GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        // Posted so both heights are measured after the visibility changes have
                        // been laid out; the staged reveal starts in the same step.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                final int from = friendControl.getHeight();
                                final int to = friendSetting.getHeight();
                                mHandler.post(runnable);
                                AnimationUtils.valueAnimaFloat(time * count + 150, from, to,
                                        new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                float h = (float) animation.getAnimatedValue();
                                                rl_dialog_bg.getLayoutParams().height = (int) h;
                                                rl_dialog_bg.requestLayout();
                                            }
                                        });
                            }
                        });
                        break;
                    case R.id.btn_toRemark://点击重置备注，跳转回重置备注界面
                        // Switches to the remark editor. The control panel is hidden at once,
                        // settings fades out over 150 ms, and the editor fades in over 1000 ms.
                        // Meanwhile the background moves from the settings height to the editor
                        // height in 150 ms. Settings is hidden once the animated value equals the
                        // target, which the animator reaches on its last frame.
                        current = 0;
                        animationLayout = friendRemark;
                        count = friendRemark.getChildCount() - 1;
                        friendControl.clearAnimation();
                        friendControl.setVisibility(GONE);
                        AnimationUtils.alphaANIM(friendSetting, 150, 0, 1, 0, true, null);//平滑切换介面
                        friendRemark.setVisibility(VISIBLE);
                        AnimationUtils.alphaANIM(friendRemark, 1000, 0, 0, 1, false, null);//平滑切换界面
                        //背景方形图高度的动画
                        post(new Runnable() {
                            @Override
                            public void run() {
                                final int from = friendSetting.getHeight();
                                final int to = friendRemark.getHeight();
                                AnimationUtils.valueAnimaFloat(150, from, to,
                                        new ValueAnimator.AnimatorUpdateListener() { //子控件的高度变换--底部图片高度
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                float h = (float) animation.getAnimatedValue();
                                                rl_dialog_bg.getLayoutParams().height = (int) h;
                                                rl_dialog_bg.requestLayout();
                                                if (h == to) {
                                                    friendSetting.clearAnimation();
                                                    friendSetting.setVisibility(GONE);
                                                }
                                            }
                                        });
                            }
                        });
                        break;
                    case R.id.btn_deleteFriend://删除好友
                        deleteFriend(position, dialog, isSearch);
                        break;
                    case R.id.btn_shieldFriend://屏蔽消息
                        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.设置_黑名单用户总数_黑名单总人数_通讯录)), getResources().getString(R.string.设置_黑名单用户总数_黑名单总人数_通讯录));
                        TongJi2.AddCountByRes(mContext, R.integer.设置_黑名单用户总数_黑名单总人数_通讯录);
                        shieldFriend(position, "client", dialog, isSearch);
                        break;
                    case R.id.btn_remakName://点击确认备注名
                        // The card is closed right after the request is sent. The outcome shows
                        // only as a toast and a list update in setRemark's callback.
                        String remark = etRemarkInput.getText().toString();
                        setRemark(position, dialog, remark, isSearch);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                        break;
                }
            }
        };
        dialog.findViewById(R.id.btn_toChat).setOnClickListener(onClickListener);
        // The chat and settings buttons get the same square size, PxToDpi_xhdpi(136) on each side.
        ViewGroup.LayoutParams layoutParams = dialog.findViewById(R.id.btn_toChat).getLayoutParams();//设置按钮统一大小
        if (layoutParams != null) {
            layoutParams.width = ShareData.PxToDpi_xhdpi(136);
            layoutParams.height = ShareData.PxToDpi_xhdpi(136);
            dialog.findViewById(R.id.btn_toChat).setLayoutParams(layoutParams);
        }
        dialog.findViewById(R.id.btn_setting).setOnClickListener(onClickListener);
        ViewGroup.LayoutParams layoutParams1 = dialog.findViewById(R.id.btn_setting).getLayoutParams();
        if (layoutParams1 != null) {
            layoutParams1.width = ShareData.PxToDpi_xhdpi(136);
            layoutParams1.height = ShareData.PxToDpi_xhdpi(136);
            dialog.findViewById(R.id.btn_setting).setLayoutParams(layoutParams1);
        }
        Button btnToRemark = (Button) dialog.findViewById(R.id.btn_toRemark);
        btnToRemark.setOnClickListener(onClickListener);
        Button btnDelete = (Button) dialog.findViewById(R.id.btn_deleteFriend);
        btnDelete.setOnClickListener(onClickListener);
        Button btnShield = (Button) dialog.findViewById(R.id.btn_shieldFriend);
        btnShield.setOnClickListener(onClickListener);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.btn_remakName).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.tv_cancelRemark).setOnClickListener(onClickListener);
        AnimationUtils.touchViewScaleAnim(dialog.findViewById(R.id.btn_toChat));
        AnimationUtils.touchViewScaleAnim(dialog.findViewById(R.id.btn_setting));
        AnimationUtils.touchViewScaleAnim(dialog.findViewById(R.id.btn_remakName));
        AnimationUtils.touchViewScaleAnim(dialog.findViewById(R.id.btn_toRemark));
        AnimationUtils.touchViewScaleAnim(dialog.findViewById(R.id.btn_deleteFriend));
        AnimationUtils.touchViewScaleAnim(dialog.findViewById(R.id.btn_shieldFriend));

    }

    /**
     * Shields a friend with type client. On a true reply the friend is marked blocked in the
     * per-user contacts database, named from the user id plus FaceChatContacts.db, and the list is
     * updated. In the search list the row is dropped from mShowFriends only; the main list is
     * fetched again. The dialog is closed right after the request is sent, whatever the reply. The
     * reply is unboxed, so the callback needs a non-null value.
     */
    private void shieldFriend(final int position, String shieldType, final BaseDialog dialog, final boolean isSearch) {
        final BaseUserInfo friendsBean = mShowFriends.get(position);
        String user_id = friendsBean.getUser_id();
        String myUser_id = mUsrTokenId.get("user_id");
        FCFriengBiz.shieldFriend(mContext, myUser_id, user_id, shieldType, mHandler, new RequestCallback<Boolean>() {
            @Override
            public void callback(Boolean info) {
                if (info) {
                    Toast.makeText(mContext, "屏蔽成功", Toast.LENGTH_SHORT).show();
                    String dbName = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FaceChatContacts.db";
                    ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(mContext, dbName, null, ContactsDbUtils.DATA_EVERSION);
                    friendsBean.setIs_blocked("1");//本地储存屏蔽字段修改
                    dbUtils.addOrUpdateFriends(friendsBean);
                    dialog.dismiss();
                    dialog.cancel();
                    //更新列表删除同时刷新界面
                    if (isSearch) {
                        mShowFriends.remove(position);
                        mSearchAdapter.notifyDataSetChanged();
                    } else {
                        refreshContacts();
                    }
                    // Notices are reloaded as well after a successful shield.
                    getAddFriendNotice();
                } else {
                    Toast.makeText(mContext, "屏蔽失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (dialog.isShowing()) {
            dialog.dismiss();
            dialog.cancel();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        String keyWord = mActKeyword.getText().toString();
        mShowFriends = new ArrayList<>();
        mShowMobiles = new ArrayList<>();
        if (s.length() > 0) {//搜索到结果时，隐藏通讯录，显示搜索列表界面
            mScrollView.setVisibility(GONE);
            rlSearchLayout.setVisibility(View.VISIBLE);
            mSearchContacts.setVisibility(View.VISIBLE);
            tvAddFriend.setVisibility(View.VISIBLE);
            mKeyWord = getPingYin(s.toString());
            tvKeyWord.setText(mKeyWord);
            if (mFriends != null && mFriends.size() > 0) {
                for (BaseUserInfo friend : mFriends) {
                    String nickname = friend.getNickname();
                    String remark = friend.getRemark();
                    String user_id = friend.getFace_account();
                    // && binds tighter than ||, so a match in either field is enough, and a null
                    // field simply does not match.
                    if (nickname != null && nickname.contains(keyWord) || remark != null && remark.contains(keyWord)) {
                        mShowFriends.add(friend);//对朋友，手机联系人列表分别搜索
                    }
                }
            }
            if (mMobiles != null && mMobiles.size() > 0) {
                for (GetContactsInfo.DataBean.ResultBean.MobilesBean mobile : mMobiles) {
                    String remark = mobile.getRemark();
                    // Phone entries must have a remark; a null remark would throw here.
                    if (remark.contains(keyWord)) {
                        mShowMobiles.add(mobile);
                    }
                }
            }
        } else {//为空时，显示全部通讯录，搜索列表隐藏
            mScrollView.setVisibility(View.VISIBLE);
            rlSearchLayout.setVisibility(View.GONE);
            mSearchContacts.setVisibility(View.GONE);
            tvAddFriend.setVisibility(GONE);

            mShowFriends = mFriends;
            mShowMobiles = mMobiles;
            mListVShowSearch.setVisibility(GONE);
            mScrollView.setVisibility(View.VISIBLE);
            refreshContacts();
        }

        // Both adapters share the same filtered lists. The search adapter is built with true, the
        // main one with false.
        mAdapter = new ContactsLVAdapter(mContext, mShowFriends, mShowMobiles, false);
        mSearchAdapter = new ContactsLVAdapter(mContext, mShowFriends, mShowMobiles, true);
        mSearchContacts.setAdapter(mSearchAdapter);
        // The listener is replaced on every keystroke. Like onItemClick, it drops clicks after a
        // fling, double clicks and clicks during a refresh. It then sends friend rows to the card
        // with isSearch true and all other rows to the invite dialog.
        mSearchContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isMove) {
                    isMove = false;
                    return;
                }
                isMove = false;
                if (OnClickUtils.isDoubleClick(1000) || isRefresh) {
                    return;
                }
                if (mShowFriends != null && position < mShowFriends.size()) {
                    showFriendEditDialog(position, true);
                } else {
                    isCancelLoading = false;
                    showInvitDialog(position);
                }
            }
        });
        mSearchContacts.deferNotifyDataSetChanged();
        mContactsLView.setAdapter(mAdapter);
        mContactsLView.deferNotifyDataSetChanged();
    }


    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 汉字转换为汉语拼音
     */
    public static String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();//设置拼音输出格式
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);//输出全部小写格式
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//不带声调
        format.setVCharType(HanyuPinyinVCharType.WITH_V);//"ü"用"v"表示
        char[] input;
        String output = "";
        if (inputString != null && inputString.length() > 0 && !"null".equals(inputString)) {
            input = inputString.trim().toCharArray();
            try {
                for (int i = 0; i < input.length; i++) {
                    //\\u4E00-\\u9FA5：汉字
                    if (java.lang.Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                        String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                        output += temp[0];
                    } else {
                        output += java.lang.Character.toString(input[i]);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        } else {
            return "*";
        }
        return output;
    }

    /**
     * Fetches pending friend notices and rebuilds the notice adapter. A swipe refresh also ends
     * here: if the spinner is running, it beeps and stops. A null or empty reply hides the notice
     * header and the list.
     */
    private void getAddFriendNotice() {
        final List<String> types = new ArrayList<>();
        types.add(SysIMDb.ACCEPT_TO_FRIEND);
        types.add(SysIMDb.REQUEST_TO_FRIEND);

        FCFriengBiz.getAddFriendNotice(mContext, mHandler, new NoticeRequestCallback<UnreadNoticeInfor.DataBean.ResultBean>() {
            @Override
            public void callback(List<UnreadNoticeInfor.DataBean.ResultBean> notices) {
                if (mSwipeLayout.isRefreshing()) {
                    BeepAndVibratesUtils.playBeepSound(mContext, R.raw.refresh_beep, false);
                    mSwipeLayout.setRefreshing(false);
                }
                mNotyList = notices;
                if (mNotyList != null && mNotyList.size() > 0) {
                    mNoticeadapter = new AddNoticeAdapter2(mSite, mContext, mNotyList, mHandler);
                    mRVAddNotice.setAdapter(mNoticeadapter);
                    mLlayoutNotice.setVisibility(View.VISIBLE);
                    mRVAddNotice.setVisibility(View.VISIBLE);
                } else {
                    mLlayoutNotice.setVisibility(GONE);
                    mRVAddNotice.setVisibility(GONE);
                }
            }
        });
    }


    /**
     * When the reply status is 0, counts unread new-medal notices, shows the badge with medals
     * plus update notices, and saves the medal count as text under the NEW_MEDAL tag. Any other
     * status, a null reply or a null result list leaves the badge as it was.
     */
    private void getNewMedalNotice() {
        final List<String> types = new ArrayList<>();
        types.add(SysIMDb.GET_NEW_MEDAL);

        FCFriengBiz.getNotices(mContext, types, mHandler, new RequestCallback<UnreadNoticeInfor>() {
            @Override
            public void callback(UnreadNoticeInfor notices) {
                if (notices != null) {
                    switch (notices.getData().getStatus().getCode()) {
                        case 0:
                            List<UnreadNoticeInfor.DataBean.ResultBean> result = notices.getData().getResult();
                            if (result != null) {
                                mNewMedalNoticeCount = 0;
                                // One increment per entry, so the count ends equal to
                                // result.size().
                                for (int index = 0; index < result.size(); index++) {
                                    mNewMedalNoticeCount++;
                                }
                                showNoticeBageView(mNewMedalNoticeCount + mNoticeCount);//加上定时更新不确定条目
                                FCTagMgr.SetTagValue(mContext, FCTags.NEW_MEDAL, "" + mNewMedalNoticeCount);
                                FCTagMgr.Save(mContext);

                            }
                            break;
                    }
                }
            }
        });
    }

    //显示消息提示条目
    private void showNoticeBageView(int count) {
        if (mNoticeBadgeView == null) {
            mNoticeBadgeView = new BadgeView(mContext, mIvToSettingPage);
        }
        mNoticeBadgeView.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
        mNoticeBadgeView.setBadgeMargin(14, 14);
        mNoticeBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mNoticeBadgeView.setBackground(getResources().getDrawable(R.mipmap.ic_badge_view_bg));
        mNoticeBadgeView.setGravity(Gravity.CENTER);
        mNoticeBadgeView.setText(String.valueOf(count));
        mNoticeBadgeView.show();
    }

    //忽略指定未读消息
    private void noticeMarkReadById(String noticeIds, int count, final int position) {
        String notice_id = mNotyList.get(position).getNotice_id();
        if (!TextUtils.isEmpty(noticeIds)) {
            FCFriengBiz.noticeMarkReadById(mContext, notice_id, noticeIds, count, mHandler, new RequestCallback<BaseEntityInfo>() {
                @Override
                public void callback(BaseEntityInfo info) {
                    if (info != null) {
                        switch (info.getData().getStatus().getCode()) {
                            case 0://忽略成功
                            case 10001:

                                Toast.makeText(mContext, "已忽略", Toast.LENGTH_SHORT).show();
                                mNotyList.remove(position);
                                mNoticeadapter.notifyDataSetChanged();
                                if (mNotyList == null || mNotyList.size() == 0) {//未读消息为空时，隐藏标题
                                    mLlayoutNotice.setVisibility(GONE);
                                }
                                break;
                            default:
                                Toast.makeText(mContext, info.getData().getStatus().getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }
            });
        }
    }

    //全部忽略未读消息
    private void markReadAll(List<String> types) {
        // Joins the type strings with commas and no spaces, so two types a and b give "a,b", and
        // sends their count, here 2. types must not be null, since its size is read for the
        // request.
        String type = "";
        if (types != null && types.size() > 0) {
            for (int i = 0; i < types.size(); i++) {
                if (i == 0) {
                    type = types.get(i);
                } else {
                    type = type + "," + types.get(i);
                }
            }
        }
        FCFriengBiz.markReadAll(mContext, type, types.size(), mHandler, new RequestCallback<BaseEntityInfo>() {
            @Override
            public void callback(BaseEntityInfo info) {
                // Only on status 0 is the local AddFriend_AcceptAdd table of the per-user
                // FriendNotice database deleted and the notices reloaded; any other reply changes
                // nothing.
                if (info != null && info.getData().getStatus().getCode() == 0) {
                    String dbName = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FriendNotice.db";
                    FriendNoticeDbUtils friendNoticeDbUtils = FriendNoticeDbUtils.getInstance(mContext, dbName, null, FriendNoticeDbUtils.FRIEND_DATA_EVERSION);
                    friendNoticeDbUtils.deleteTable("AddFriend_AcceptAdd");


                    getAddFriendNotice();
                }
            }
        });
    }

    /**
     * Deletes the friend on the server and, on status 0 or 10003, locally too. In search mode the
     * row is removed from mShowFriends, and the removed object is then removed from mFriends,
     * which matches by equals, so the full list loses it too. Otherwise the main list is fetched
     * again. Any other reply gives no message and leaves the dialog open.
     */
    private void deleteFriend(final int position, final BaseDialog dialog, final boolean isSearch) {
        final String friend_id = mShowFriends.get(position).getUser_id();
        FCFriengBiz.deleteFriend(mContext, friend_id, mHandler, new RequestCallback<BaseEntityInfo>() {
            @Override
            public void callback(BaseEntityInfo info) {
                if (info != null && (info.getData().getStatus().getCode() == 0 || info.getData().getStatus().getCode() == 10003)) {//两种返回码都会删除本地
                    Toast.makeText(mContext, "好友已删除", Toast.LENGTH_SHORT).show();
                    String dbName = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FaceChatContacts.db";
                    ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(mContext, dbName, null, ContactsDbUtils.DATA_EVERSION);
                    dbUtils.deleteFriend(friend_id);
                    // The delete sound plays through MainActivity.main, not mContext.
                    BeepAndVibratesUtils.playBeepSound(MainActivity.main, R.raw.delete_beep, false);
                    dialog.dismiss();
                    dialog.cancel();

                    if (isSearch) {
                        mFriends.remove(mShowFriends.remove(position));
                        mSearchAdapter.notifyDataSetChanged();
                    } else {
                        refreshContacts();
                    }
                    getAddFriendNotice();

                }
            }
        });

    }

    /**
     * Sends the new remark. On status 0 it stores the trimmed text as both remark and show name,
     * so "  小王 " becomes "小王", and saves the friend to the per-user contacts database. The search
     * list is only notified and keeps its order; the main list is fetched again and re-sorted.
     * Text from the card's editor is never null, so the null branch does not run for those calls.
     */
    private void setRemark(final int position, final BaseDialog dialog, final String remark, final boolean isSearch) {
        final String friend_id = mShowFriends.get(position).getUser_id();

        FCFriengBiz.setFriendRemark(mContext, friend_id, remark, mHandler, new RequestCallback<BaseEntityInfo>() {
            @Override
            public void callback(BaseEntityInfo info) {
                if (info != null) {
                    switch (info.getData().getStatus().getCode()) {
                        case 0://备注成功
                            Toast.makeText(mContext, "备注成功", Toast.LENGTH_SHORT).show();
                            if (remark == null) {
                                mShowFriends.get(position).setRemark(remark);
                                mShowFriends.get(position).setShowName(remark);
                            } else {
                                mShowFriends.get(position).setRemark(remark.trim());
                                mShowFriends.get(position).setShowName(remark.trim());
                            }
                            String dbName = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FaceChatContacts.db";
                            ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(mContext, dbName, null, ContactsDbUtils.DATA_EVERSION);
                            BaseUserInfo userInfo = mShowFriends.get(position);
                            dbUtils.addOrUpdateFriends(userInfo);
                            dialog.dismiss();
                            dialog.cancel();
                            if (isSearch) {
                                mSearchAdapter.notifyDataSetChanged();
                            } else {
                                refreshContacts();
                            }
                            break;
                        case 10001://保存备注失败
                            Toast.makeText(mContext, "保存备注失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 10002://非好友关系
                            Toast.makeText(mContext, "非好友关系", Toast.LENGTH_SHORT).show();
                            break;
                        case 10003://备注格式错误
                            Toast.makeText(mContext, "备注格式错误", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(mContext, "未知错误", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rb_showShildList:
                if (isChecked) {
                    mRVAddNotice.setVisibility(VISIBLE);
                } else {
                    mRVAddNotice.setVisibility(GONE);
                }
                break;
        }
    }

    /**
     * Turns a quick leftward swipe into onBack, unless a notice row's swipe menu is open.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                               float velocityY) {
            if (mIsMenuOpen == false) {
                // A fling counts when the finger moved left by more than PxToDpi_xhdpi(120),
                // drifted vertically by less than PxToDpi_xhdpi(50), and moved faster than 120
                // px/s horizontally, with no refresh running. Example, if PxToDpi_xhdpi returns
                // its input: from x 600 to x 400 with 20 px of vertical drift qualifies. isMove
                // then drops any click that follows.
                if (event1.getRawX() - event2.getRawX() > ShareData.PxToDpi_xhdpi(120)
                        && Math.abs(event1.getRawY() - event2.getRawY()) < ShareData.PxToDpi_xhdpi(50)
                        && Math.abs(velocityX) > 120 && !mSwipeLayout.isRefreshing()) {
                    isMove = true;
                    onBack();
                }
            }
            return true;
        }
    }

    /**
     * State for the staged reveal of the settings panel. runnable shows child current of
     * animationLayout, then reschedules itself after time ms until current reaches count. With
     * count 4 and time 10, children 0 to 3 appear at about 0, 10, 20 and 30 ms. Setting count to 0
     * stops the loop on its next run.
     */
    private ViewGroup animationLayout;//循环动画框布局
    private int count = 0; //父类中一共有几个子view
    private int current = 0; //记录当前是第几个子view
    private int time = 0;//注意是ms 每个view淡入动画的时长
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (current < count) {
                animationLayout.getChildAt(current).setVisibility(VISIBLE);
                mHandler.postDelayed(runnable, time);//设置延时循环执行
                current++;
            }
        }
    };

    /**
     * Asks the server about updates and handles only status 0 with update_type 1. The server
     * version is compared with the version stored by FCSystemMgr. When none is stored, or the two
     * differ, one update notice is added to the badge. initData zeroes mNoticeCount first, so each
     * reload adds at most one.
     */
    private void checkUpdateApp() {
        SettingBiz.isUpdateApp(mContext, new Handler(), new RequestCallback<UpdataAppInfo>() {
            @Override
            public void callback(UpdataAppInfo info) {
                if (info != null) {
                    switch (info.getData().getStatus().getCode()) {
                        case 0:
                            UpdataAppInfo.DataBean.ResultBean result = info.getData().getResult();
                            switch (result.getUpdate_type()) {
                                case 1:
                                    UpdataAppInfo.DataBean.ResultBean.DetailsBean details = result.getDetails();
                                    List<String> val = details.getVal();
                                    String updatInfo = "";
                                    // Detail lines are joined with newlines: "a" and "b" give
                                    // "a\nb".
                                    for (int i = 0; i < val.size(); i++) {
                                        if (i == 0) {
                                            updatInfo = updatInfo + val.get(i);
                                        } else {
                                            updatInfo = updatInfo + "\n" + val.get(i);
                                        }
                                    }
                                    UpdataAppInfo.DataBean.ResultBean.TitleBean title = result.getTitle();
                                    String titleVal = title.getVal();
                                    String versionVal = result.getVersion().getVal();
                                    String oldVersion = FCSystemMgr.GetTagValue(mContext, "version");
                                    if (!TextUtils.isEmpty(oldVersion)) {
                                        if (!oldVersion.equals(versionVal)) {
                                            mNoticeCount++;
                                            showNoticeBageView(mNewMedalNoticeCount + mNoticeCount);//加上定时更新不确定条目
                                        }
                                    } else {
                                        mNoticeCount++;
                                        showNoticeBageView(mNewMedalNoticeCount + mNoticeCount);//加上定时更新不确定条目
                                    }
                                    break;
                            }
                            break;
                    }
                }
            }
        });
    }
}
