package cn.garmevio.setting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.utils.LogManagerUtil;
import cn.garmevio.message.customView.BadgeView;
import cn.garmevio.message.utils.ComUtil;
import cn.garmevio.setting.customView.LoadingDialog;
import cn.garmevio.setting.entity.GetAllSettingInfo;
import cn.garmevio.setting.entity.UpdataAppInfo;
import cn.garmevio.setting.site.SettingPageSite;
import cn.garmevio.setting.utils.SettingBiz;
import cn.garmevio.share.ShareTools;
import cn.garmevio.share.entity.InvitationDetailInfo;
import cn.garmevio.share.utils.ShareBiz;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page view hosted by a SettingPageSite. It is the click listener for the rows and popup buttons
 * registered with this, and the checked-change listener for the beauty and auto-download
 * checkboxes. mHandler is passed to every SettingBiz and ShareBiz request in this class, and the
 * popups cast mContext to Activity, so the page has to be created with an Activity context.
 */
public class SettingPage extends IPage implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    public Context mContext;
    public SettingPageSite mSite;
    private LinearLayout mGroupLinearLayout;
    private ShareTools mShareTools;
    private ImageView mIvface_editable;

    public SettingPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        // The cast requires the site passed in to be a SettingPageSite; every navigation call in
        // this class goes through mSite.
        mSite = (SettingPageSite) site;
        // Inflating with a null parent means the layout root's own LayoutParams are not applied;
        // the tree is attached below with addView. initView runs before addView and before
        // mGroupChild is read, so the view fields exist by the time setUserData or the reveal
        // runnables use them.
        mGroupLinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.page_setting, null);
        initView(mGroupLinearLayout);
        // ShareTools.initBlogConfig runs before the ShareTools instance is built; the instance is
        // later also handed activity results in onActivityResult_2.
        ShareTools.initBlogConfig();
        mShareTools = new ShareTools(mContext);

        this.addView(mGroupLinearLayout);

        // The reveal animation walks the direct children of linearlayout_group1; their count is
        // captured once here, so children added later are not revealed.
        mGroupChild = (LinearLayout) mGroupLinearLayout.findViewById(R.id.linearlayout_group1);
        mGroupViewCount = mGroupChild.getChildCount();
        // Starts the staggered reveal 50 ms after construction; mViewRunnable1 and mViewRunnable2
        // then keep rescheduling each other on mHandler until each child has been made visible.
        mHandler.postDelayed(mViewRunnable1, 50);

        //检查app是否有更新
        checkUpdateApp();

        //获取所有的设置
        getAllSetting();
    }

    /**
     * 检查app是否有更新
     */
    private void checkUpdateApp() {
        // Asks the server whether a newer build exists and drives the update banner
        // mRLayoutUpdate; a null entity or a non-zero status code leaves the banner as it is.
        SettingBiz.isUpdateApp(mContext, mHandler , new RequestCallback<UpdataAppInfo>(){
            @Override
            public void callback(UpdataAppInfo entity) {
                if (entity != null) {
                    // Only status code 0 is handled; inside it update_type 0 hides the banner and
                    // 1 fills it, while any other type changes nothing.
                    switch (entity.getData().getStatus().getCode()) {
                        case 0:
                            UpdataAppInfo.DataBean.ResultBean result = entity.getData().getResult();
                            switch (result.getUpdate_type()){
                                case 0://不更新
                                    mRLayoutUpdate.setVisibility(View.GONE);
                                    break;
                                case 1://版本更新
                                    UpdataAppInfo.DataBean.ResultBean.DetailsBean details = result.getDetails();
                                    List<String> val = details.getVal();
                                    String s = "";
                                    // Joins the detail lines with newlines and no trailing
                                    // separator: lines a, b, c give "a\nb\nc", and an empty list
                                    // gives an empty string.
                                    for (int i = 0; i < val.size(); i++) {
                                        if (i == 0) {
                                            s = s + val.get(i);
                                        }else{
                                            s = s + "\n" + val.get(i);
                                        }
                                    }
                                    mTvUpdateContent.setText(s);
                                    UpdataAppInfo.DataBean.ResultBean.TitleBean title = result.getTitle();
                                    String titleVal = title.getVal();
                                    String versionVal = result.getVersion().getVal();
                                    // Title and version are concatenated with no separator, so
                                    // title "T" and version "V" display as "TV".
                                    mTvUpdateTitle.setText(titleVal+versionVal);

                                    // The banner appears the first time a given server version is
                                    // seen: with no stored version, or a different one, it is
                                    // shown; if the stored value equals versionVal it stays
                                    // hidden. The new version is stored unconditionally
                                    // afterwards. Example: stored empty, server V gives shown; on
                                    // the next check, stored V, server V gives hidden.
                                    String version = FCSystemMgr.GetTagValue(mContext, "version");
                                    //判断是否记录过版本号，再做比对
                                    if(!TextUtils.isEmpty(version)){
                                        if(FCSystemMgr.GetTagValue(mContext,"version").equals(versionVal)){
                                            mRLayoutUpdate.setVisibility(View.GONE);
                                        }else{
                                            mRLayoutUpdate.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        mRLayoutUpdate.setVisibility(View.VISIBLE);
                                    }
                                    FCSystemMgr.SetTagValue(mContext,"version",versionVal);
                                    break;
                            }
                            break;

                    }
                }
            }
        });
    }

    private LinearLayout mGroupChild;
    private int mGroupViewCount = 0;
    private int mGroupViewCurrent = 0;
    /**
     * Outer step of the reveal: shows child mGroupViewCurrent and advances. A plain child
     * schedules the next outer step after 15 ms; a LinearLayout child hands off to mViewRunnable2,
     * which reveals its children first. Past the last child the index is reset to 0 and nothing
     * more is posted. Example: children [TextView, LinearLayout with 3 rows] appear at 50 and 65
     * ms, the rows at 80, 95 and 110, then the outer step runs again at 205 and stops.
     */
    private Runnable mViewRunnable1 = new Runnable()
    {
        public void run()
        {
            if(mGroupViewCurrent < mGroupViewCount) {
                mGroupChild.getChildAt(mGroupViewCurrent).setVisibility(View.VISIBLE);
                if (mGroupChild.getChildAt(mGroupViewCurrent) instanceof LinearLayout) {
                    mChildViewChild = (LinearLayout) mGroupChild.getChildAt(mGroupViewCurrent);
                    mChildViewChildCurrent2 = 0;
                    mChildViewChildCount2 = mChildViewChild.getChildCount();
                    mHandler.postDelayed(mViewRunnable2, 15);
                    mGroupViewCurrent++;
                }else {
                    mHandler.postDelayed(this, 15);
                    mGroupViewCurrent++;
                }
            }else {
                mGroupViewCurrent = 0;
            }
        }
    };
    /**
     * State of the inner reveal loop, reset by mViewRunnable1 each time it hands over a
     * LinearLayout child.
     */
    private LinearLayout mChildViewChild;
    private int mChildViewChildCount2 = 0;
    private int mChildViewChildCurrent2 = 0;
    /**
     * Inner step: shows one child of mChildViewChild every 15 ms, then returns to the outer loop
     * 80 ms after the last one, which gives a longer pause between groups.
     */
    private Runnable mViewRunnable2 = new Runnable()
    {
        public void run()
        {
            if(mChildViewChildCurrent2 < mChildViewChildCount2) {
                mChildViewChild.getChildAt(mChildViewChildCurrent2).setVisibility(View.VISIBLE);
                mChildViewChildCurrent2++;
                mHandler.postDelayed(this, 15);
            }
            else {
                mHandler.postDelayed(mViewRunnable1, 80);
            }
        }
    };

    /**
     * Set when a row tap schedules a navigation and cleared in onPageResult; while true the page
     * intercepts every touch, so its rows receive nothing during the 200 ms before the target page
     * opens.
     */
    private boolean isPageJump = false;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture away from the child views; otherwise the ViewGroup
        // default decides.
        return isPageJump ? isPageJump : super.onInterceptTouchEvent(ev);
    }

    /**
     * Path of the share cover image, saved again on each share-sheet click and used by every
     * platform except Sina, which saves and uses its own image.
     */
    private String mLogPath;
    /**
     * Each popup and its view are built on first use and then reused. showDissatisfiedPoP uses the
     * mPopupSatisfied pair with the dissatisfied layout, and showSatisfiedPoP uses the
     * mPopupDissatisfied pair with the satisfied layout.
     */
    private PopupWindow mPopupShareWindow;
    private PopupWindow mPopupSatisfiedWindow;
    private PopupWindow mPopupDissatisfiedWindow;
    private View mPopupShareView;
    private View mPopupSatisfiedView;
    private View mPopupDissatisfiedView;

    private boolean mCurrentBeatuy = true;

    /**
     * Created on the constructing thread, so runnables posted to it run on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private CheckBox mCbIsOpenBeauty;
    private CheckBox mCbIsOpenAotuDown;
    private TextView mTVPhone;
    private TextView mTVFaceId;
    private TextView mTVUserName;
    private TextView mTVSex;
    private TextView mUserState;
    private ImageView mTVCurrentMedal;
    private TextView mTvBirthday;
    private TextView mTVAppVersion;
    private TextView mTVCurrentMessageSource;
    private RelativeLayout mRLayoutDissatisfied;
    private LinearLayout mLLayoutRemind;

    /**
     * Looks up the views, keeps the ones later code changes, and registers this page as click
     * listener on the rows; a null view does nothing.
     */
    private void initView(View view) {
        if(view!=null){
            mScrollVSetting = (ScrollView) view.findViewById(R.id.sl_isshow);
            view.findViewById(R.id.rl_title).setOnClickListener(this);
            view.findViewById(R.id.btn_back).setOnClickListener(this);

            // The remind container holds both the rating banner and the update banner.
            mLLayoutRemind = (LinearLayout) view.findViewById(R.id.ll_remind);
            mRLayoutDissatisfied = (RelativeLayout) mLLayoutRemind.findViewById(R.id.rl_dissatisfied);
            mRLayoutDissatisfied.findViewById(R.id.btn_deleteRemind).setOnClickListener(this);
            mRLayoutDissatisfied.findViewById(R.id.btn_dissatisfied).setOnClickListener(this);
            mRLayoutDissatisfied.findViewById(R.id.btn_satisfied).setOnClickListener(this);
            //客观评分征求用户意见

            String isSatisfied = FCTagMgr.GetTagValue(mContext, "HasNemMedal");
            // The rating banner is shown through this path once at most: when FCLoginBiz says it
            // should show and the never-show flag is not yet set, the flag is set immediately, so
            // later constructions hide it.
            if (FCLoginBiz.getIsShowSatisfiedPoP(mContext)&&!FCLoginBiz.getIsNeverShowSatisfiedPoP(mContext)) {
                mRLayoutDissatisfied.setVisibility(View.VISIBLE);
                FCLoginBiz.saveIsNeverShowSatisfiedPoP(mContext,true);
            } else {
                mRLayoutDissatisfied.setVisibility(View.GONE);
            }

            // Update banner views; checkUpdateApp fills them and decides visibility.
            mRLayoutUpdate = (RelativeLayout) mLLayoutRemind.findViewById(R.id.rl_update);
            mRLayoutUpdate.findViewById(R.id.btn_deleteUpdateRemind).setOnClickListener(this);
            mRLayoutUpdate.findViewById(R.id.btn_toUpdate).setOnClickListener(this);
            mTvUpdateTitle = (TextView) mRLayoutUpdate.findViewById(R.id.tv_updateVersion);
            mTvUpdateContent = (TextView) mRLayoutUpdate.findViewById(R.id.tv_updateContent);
            // Update notes start collapsed; the checkbox below expands and collapses them.
            mTvUpdateContent.setVisibility(View.GONE);
            mCbisShowContent = (CheckBox) mRLayoutUpdate.findViewById(R.id.ck_showUpdateContent);
            mCbisShowContent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        mTvUpdateContent.setVisibility(View.VISIBLE);
                    }else{
                        mTvUpdateContent.setVisibility(View.GONE);
                    }
                }
            });
            // Forces the checkbox unchecked to match the collapsed notes; the listener is attached
            // first, so if the box had been checked this call also hides the notes.
            mCbisShowContent.setChecked(false);

            view.findViewById(R.id.rl_toModifyNickName).setOnClickListener(this);
            // Each clickable row gets its ripple background from ComUtil right after its listener
            // is set.
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_toModifyNickName));
            mTVUserName = (TextView) view.findViewById(R.id.tv_page_setting_username);

            mTVFaceId = (TextView) view.findViewById(R.id.tv_page_setting_faceid);
            // Kept as a field because setUserData switches its clickability from the FACE_EDITABLE
            // tag.
            mRLToSetFaceId = (RelativeLayout) view.findViewById(R.id.rl_toSetFaceId);
            mRLToSetFaceId .setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_toSetFaceId));

            mIvface_editable = (ImageView) view.findViewById(R.id.iv_setting_faceid);

            mTVPhone = (TextView) view.findViewById(R.id.tv_page_setting_phone);
            view.findViewById(R.id.rl_toResetPasswordPage).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_toResetPasswordPage));
            view.findViewById(R.id.rl_toStateSetPage).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_toStateSetPage));
            mUserState = (TextView) view.findViewById(R.id.tv_currentState);
            mTVSex = (TextView) view.findViewById(R.id.tv_page_setting_sex);
            mTvBirthday = (TextView) view.findViewById(R.id.tv_showBirthday);
            view.findViewById(R.id.rl_toBirthdaySet).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_toBirthdaySet));
            view.findViewById(R.id.rl_toMedalPage).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_toMedalPage));
            mTVCurrentMedal = (ImageView) view.findViewById(R.id.iv_page_setting_currentMedal);
            mCbIsOpenBeauty = (CheckBox) view.findViewById(R.id.cb_page_setting_changeBeauty);
            mTVCurrentMessageSource = (TextView) view.findViewById(R.id.tv_page_setting_currentMessagesource);
            view.findViewById(R.id.rl_toSetMsgAllowPage).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_toSetMsgAllowPage));
            view.findViewById(R.id.rl_showNotifyRemind).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_showNotifyRemind));
            view.findViewById(R.id.rl_toSetAblum).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_toSetAblum));

            view.findViewById(R.id.rl_toPartnerSet).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_toPartnerSet));

            mCbIsOpenAotuDown = (CheckBox) view.findViewById(R.id.cb_page_setting_changeInternet);
            view.findViewById(R.id.rl_toSuggestPage).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_toSuggestPage));
            view.findViewById(R.id.rl_showUpdateDialog).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_showUpdateDialog));
            view.findViewById(R.id.rl_toThankPage).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_toThankPage));
            mTVAppVersion = (TextView) view.findViewById(R.id.tv_page_setting_appVersion);
            view.findViewById(R.id.rl_about_us).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_about_us));
            view.findViewById(R.id.rl_toBlacklistPage).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_toBlacklistPage));
            view.findViewById(R.id.rl_exitAccount).setOnClickListener(this);
            ComUtil.setRippleBackground(mContext,view.findViewById(R.id.rl_exitAccount));
        }
    }

    /**
     * 从本地获取用户数据
     */
    private void setUserData() {
        // Copies cached FCTagMgr values into the views; each text field is written only when its
        // tag is non-empty, so an empty tag leaves whatever the view already shows.
        String nickname = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
        if(!TextUtils.isEmpty(nickname)){
            mTVUserName.setText(nickname);
        }

        String face_account = FCTagMgr.GetTagValue(mContext, FCTags.FACE_ACCOUNT);
        if(!TextUtils.isEmpty(face_account)){
            mTVFaceId.setText(face_account);
        }

        // FACE_EDITABLE "0" disables the face-id row and hides its edit icon, any other non-empty
        // value enables both, and empty leaves them unchanged.
        String faceEditable = FCTagMgr.GetTagValue(mContext, FCTags.FACE_EDITABLE);
        if(!TextUtils.isEmpty(faceEditable)){
            if(faceEditable.equals("0")){
                mRLToSetFaceId .setClickable(false);
                mIvface_editable.setVisibility(View.GONE);
            }else{
                mRLToSetFaceId .setClickable(true);
                mIvface_editable.setVisibility(View.VISIBLE);
            }
        }

        String mobile = FCTagMgr.GetTagValue(mContext, FCTags.MOBILE);
        if(!TextUtils.isEmpty(mobile)){
            mTVPhone.setText(mobile);
        }

        String sex = FCTagMgr.GetTagValue(mContext, FCTags.SEX);
        if(!TextUtils.isEmpty(sex)){
            mTVSex.setText(sex);
        }

        String birthDay = FCTagMgr.GetTagValue(mContext, FCTags.BIRTHDAY);
        if(!TextUtils.isEmpty(birthDay)){
            mTvBirthday.setText(birthDay);
        }

        String status = FCTagMgr.GetTagValue(mContext, FCTags.STATUS);
        if(!TextUtils.isEmpty(status)){
            mUserState.setText(status);
        }

        // Beauty: "1" checks the box, any other non-empty value unchecks it, and empty leaves it
        // alone. Auto-download below differs in that empty also unchecks.
        String beautify = FCTagMgr.GetTagValue(mContext, FCTags.BEAUTIFY);
        if(!TextUtils.isEmpty(beautify)){
            if(beautify.equals("1")){
                mCbIsOpenBeauty.setChecked(true);
            }else{
                mCbIsOpenBeauty.setChecked(false);
            }
        }

        String close_auto_download = FCTagMgr.GetTagValue(mContext, FCTags.CLOSE_AUTO_DOWNLOAD);
        if(!TextUtils.isEmpty(close_auto_download)){
            if(close_auto_download.equals("1")){
                mCbIsOpenAotuDown.setChecked(true);
            }else{
                mCbIsOpenAotuDown.setChecked(false);
            }
        }else{
            mCbIsOpenAotuDown.setChecked(false);
        }

        // Listeners are attached after the states are set, so the first load does not trigger
        // onCheckedChanged and a save. On later calls the listener is already attached, but
        // CompoundButton.setChecked notifies only on an actual state change, so re-applying the
        // stored value stays silent.
        mCbIsOpenBeauty.setOnCheckedChangeListener(this);
        mCbIsOpenAotuDown.setOnCheckedChangeListener(this);

        // A non-empty MEDAL is passed to ImageLoaderUtils as the image to display; an empty one
        // hides the icon and any badge.
        String medal = FCTagMgr.GetTagValue(mContext, FCTags.MEDAL);
        if(!TextUtils.isEmpty(medal)){
            ImageLoaderUtils.init(mContext);
            mTVCurrentMedal.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImage(medal, mTVCurrentMedal);

            String new_Medal = FCTagMgr.GetTagValue(mContext, FCTags.NEW_MEDAL);
            if(!TextUtils.isEmpty(new_Medal)){
                // NEW_MEDAL has to be an integer string after trimming, since Integer.parseInt
                // throws NumberFormatException otherwise; a positive count shows the red badge,
                // zero or a negative count hides it.
                int parseInt = Integer.parseInt(new_Medal.trim());
                if(parseInt>0){
                    // The badge is created once and reused; it is restyled each time it is shown.
                    if(mNoticeBadgeView==null){
                        mNoticeBadgeView = new BadgeView(mContext, mTVCurrentMedal);
                    }
                    mNoticeBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                    mNoticeBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                    mNoticeBadgeView.setBackground(getResources().getDrawable(R.mipmap.ic_red_badgeview_small));
                    mNoticeBadgeView.setGravity(Gravity.CENTER);
                    mNoticeBadgeView.setWidth(ShareData.PxToDpi_xhdpi(32));
                    mNoticeBadgeView.setHeight(ShareData.PxToDpi_xhdpi(32));
                    mNoticeBadgeView.show();
                }else{
                    if(mNoticeBadgeView != null){
                        mNoticeBadgeView.hide();
                    }
                }
            }
        }else{
            if(mNoticeBadgeView!=null){
                mNoticeBadgeView.hide();
            }
            mTVCurrentMedal.setVisibility(View.GONE);
        }

        String msgAllow = FCTagMgr.GetTagValue(mContext, FCTags.MSG_ALLOW);
        if(!TextUtils.isEmpty(msgAllow)){
            // Only "all" and "friend" have labels; any other value leaves the previous text.
            if(msgAllow.equals("all")){
                mTVCurrentMessageSource.setText("所有人");
            }else if(msgAllow.equals("friend")){
                mTVCurrentMessageSource.setText("通讯录里的朋友");
            }
        }

        // The version label reads getApiVer from the FCBizConfig singleton.
        FCBizConfig config = FCBizConfig.getInstance();
        mTVAppVersion.setText("APP版本"+ config.getApiVer()) ;

    }

    private BadgeView mNoticeBadgeView;

    private RelativeLayout mRLayoutUpdate;
    private TextView mTvUpdateTitle;
    private TextView mTvUpdateContent;
    private ScrollView mScrollVSetting;
    private RelativeLayout mRLToSetFaceId;
    private CheckBox mCbisShowContent;
    private Map<String, String> mUsrInfo;

    @Override
    public void SetData(HashMap<String, Object> params) {
        // Stores the user token map from FCLoginBiz when the page receives data; the params
        // argument is not read.
        mUsrInfo = FCLoginBiz.getUsrTokenId(mContext);
    }

    @Override
    public void onPageResult(int siteID, HashMap<String, Object> params) {
        // Returning from a child page ends the touch block set by the delayed row taps.
        isPageJump = false;

        // Same decision as getAllSetting: SET_DATA_CHANG "1" or empty refreshes from the server,
        // any other value redraws from the cached tags.
        String isDataChange = FCTagMgr.GetTagValue(mContext, FCTags.SET_DATA_CHANG);
        if(!TextUtils.isEmpty(isDataChange)){
            if(isDataChange.equals("1")){
                refreshAllSetting();
            }else{
                setUserData();
            }
        }else{
            refreshAllSetting();
        }

        switch (siteID) {
            // Returning from site 60 re-reads the HasNemMedal tag: "1" shows the rating banner and
            // sets the never-show flag, "0" or empty hides it, and other values leave it as is.
            case 60:
                String isSatisfied = FCTagMgr.GetTagValue(mContext, "HasNemMedal");
                if(!TextUtils.isEmpty(isSatisfied)){
                    if(isSatisfied.equals("1")){
                        mRLayoutDissatisfied.setVisibility(View.VISIBLE);
                        FCLoginBiz.saveIsNeverShowSatisfiedPoP(mContext,true);
                    }else if(isSatisfied.equals("0")){
                        mRLayoutDissatisfied.setVisibility(View.GONE);
                    }
                }else{
                    mRLayoutDissatisfied.setVisibility(View.GONE);
                }
                break;

        }
        // The base class is notified last, after the view has been updated.
        super.onPageResult(siteID, params);
    }

    @Override
    public void onBack() {
        mSite.onBack();
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // ShareTools receives every activity result first, whatever the result code, so its share
        // callbacks can complete; the switch below reacts only to RESULT_OK.
        mShareTools.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request codes 0 to 3 only show a toast; 1001 is the contact pick started in
                // showInvitDialog and 1002 is the SMS compose screen started further down.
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
                case 1001:
                    //从选中的联系人中取电话号码
                    Uri contactData = data.getData();
                    ContentResolver resolver = mContext.getContentResolver();
                    @SuppressWarnings("deprecation")
                    Cursor cursor = resolver.query(contactData,null,null,null,null);
                    // A null cursor or one with no rows yields an empty number, which ends in the
                    // contact-failed toast; the cursor is closed in both cases.
                    String num = cursor != null && cursor.moveToFirst() ? getContactPhone(cursor) : "";
                    if (cursor != null) {
                        cursor.close();
                    }
                    if(!TextUtils.isEmpty(num)){
                        // The loading dialog is shared with getInvitationInfo and created once;
                        // its key listener is replaced on each use.
                        if(mProgressDialog == null){
                            mProgressDialog = new LoadingDialog(mContext,R.style.BaseDialogStyle);
                            mProgressDialog.setCanceledOnTouchOutside(false);
                        }
                        mProgressDialog.show();
                        // Back while loading sets isCancelLoading and cancels the dialog, and the
                        // callback then returns without opening SMS. The flag was cleared by the
                        // share-sheet click that led here. The back key is consumed even when the
                        // dialog is no longer showing.
                        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                switch (keyCode){
                                    case KeyEvent.KEYCODE_BACK:
                                        if(mProgressDialog.isShowing()){
                                            Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                                            isCancelLoading = true;
                                            mProgressDialog.cancel();
                                        }
                                        return true;
                                    default:
                                        break;
                                }
                                return false;
                            }
                        });
                        // Fetches invitation details afresh for the SMS path; the result is not
                        // stored in mInvitationResult.
                        ShareBiz.getInvitationDetail(mContext, null, null, 0, mHandler, new RequestCallback<InvitationDetailInfo>() {
                            @Override
                            public void callback(InvitationDetailInfo info1) {
                                // After a cancel the response is ignored and the cancelled dialog
                                // is left alone.
                                if (isCancelLoading) {
                                    return;
                                }
                                if (info1 != null && info1.getData().getResult() != null) {
                                    InvitationDetailInfo.DataBean.ResultBean result = info1.getData().getResult();
                                    String url = result.getDownload_url();
                                    String nickName = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                    String code = result.getCode();
                                    // Both the download url and the code must be non-empty;
                                    // otherwise the dialog closes with a failure toast.
                                    if(!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(code)){
                                        mProgressDialog.dismiss();
                                        mProgressDialog.cancel();

                                        String content = "我在简讯等你“聊”，加我：" + code + "，体验真人表情聊天神器!" + url;
                                        // smsto: plus the picked number addresses the compose
                                        // screen and sms_body pre-fills the text; a RESULT_OK
                                        // return from it is handled by case 1002.
                                        String uri = "smsto:"+num;
                                        Uri smsToUri = Uri.parse(uri);
                                        Intent mIntent = new Intent(Intent.ACTION_SENDTO,smsToUri);
                                        mIntent.putExtra("sms_body", content);
                                        try {
                                            ((Activity) mContext).startActivityForResult(mIntent,1002);
                                        } catch (Throwable e) {
                                            Toast.makeText(mContext,"打开短信发送页失败",Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                    }else{
                                        mProgressDialog.dismiss();
                                        mProgressDialog.cancel();
                                        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    mProgressDialog.dismiss();
                                    mProgressDialog.cancel();
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }else{
                        Toast.makeText(mContext, "获取联系人失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1002:
                    // The dialog was already dismissed before the compose screen opened; this
                    // closes it again and expects mProgressDialog to have been created by the 1001
                    // path.
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    break;
            }
        }

        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Reads HAS_PHONE_NUMBER from the picked contact row; zero returns an empty string without a
     * second query. Otherwise the Phone rows with that CONTACT_ID are read, phoneResult is
     * overwritten on each row and the type-2 case assigns the same value, so the number in the
     * last row returned wins. Example: rows 111 (type 1), 222 (type 2), 333 (type 3) return 333.
     */
    private String getContactPhone(Cursor cursor) {
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        String phoneResult = "";
        if(phoneNum>0){
            //获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            //获得联系人电话的cursor
            Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"="+contactId,null,null);
            if(phones.moveToFirst()){
                for(;!phones.isAfterLast();phones.moveToNext()){
                    int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phones.getInt(typeindex);
                    String phoneNumber = phones.getString(index);
                    phoneResult = phoneNumber;
                    switch(phone_type){
                        case 2:
                            phoneResult = phoneNumber;
                            break;
                    }
                }
            }
            if(!phones.isClosed()){
                phones.close();
            }
        }
        return phoneResult;
    }

    /**
     * Created lazily by the SMS path or by getInvitationInfo and then reused by both.
     */
    private LoadingDialog mProgressDialog;

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Most rows set isPageJump and post their navigation 200 ms later
        // through this view's own queue; the partner row navigates at once, and the remaining rows
        // open dialogs or popups directly.
        switch (v.getId()) {
            //返回上个界面
            case R.id.btn_back:
                mSite.onBack();
                break;
            //删除客观评分提示
            case R.id.btn_deleteRemind:
                mRLayoutDissatisfied.setVisibility(View.GONE);
                FCTagMgr.SetTagValue(mContext,"HasNemMedal","0");
                FCTagMgr.Save(mContext);
                break;
            //不满意
            case R.id.btn_dissatisfied:
                // The dissatisfied sheet is shown before the banner is hidden; its stat event is
                // recorded inside showDissatisfiedPoP.
                showDissatisfiedPoP();
                mRLayoutDissatisfied.setVisibility(View.GONE);
                FCTagMgr.SetTagValue(mContext,"HasNemMedal","0");
                FCTagMgr.Save(mContext);
                break;
            //满意
            case R.id.btn_satisfied:
                // Here the stat is recorded before showSatisfiedPoP, which records none itself.
                StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.设置_客观评分_满意)),getResources().getString(R.string.设置_客观评分_满意));
                TongJi2.AddCountByRes(mContext, R.integer.设置_客观评分_满意);
                showSatisfiedPoP();
                mRLayoutDissatisfied.setVisibility(View.GONE);
                FCTagMgr.SetTagValue(mContext,"HasNemMedal","0");
                FCTagMgr.Save(mContext);
                break;
            //点击滑动到顶部
            case R.id.rl_title:
                mScrollVSetting.scrollTo(0,0);
                break;
            //删除版本更新提示
            case R.id.btn_deleteUpdateRemind:
                // Hides the banner for this page instance only; the version was already stored by
                // checkUpdateApp, so the next check for the same version hides it too.
                mRLayoutUpdate.setVisibility(View.GONE);
                break;
            //去更新
            case R.id.btn_toUpdate:
                mRLayoutUpdate.setVisibility(View.GONE);
                try {
                    // Opens the store entry for this app's package. Throwable is caught, so a
                    // device with no handler for market URIs gets a toast instead of a crash; the
                    // banner is hidden before the attempt.
                    Uri uri = Uri.parse("market://details?id=" + mContext.getApplicationContext().getPackageName());
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mIntent);
                } catch (Throwable e) {
                    Toast.makeText(mContext,"还没有安装安卓市场，请先安装",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            //修改昵称
            case R.id.rl_toModifyNickName:
                // Delayed-row pattern: block touches first, then navigate after 200 ms, so further
                // taps on the rows during the wait reach no row.
                isPageJump = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toModifyNickName(mContext,null);
                    }
                },200);
                break;
            //修改faceId
            case R.id.rl_toSetFaceId:
                isPageJump = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toSetFaceId(mContext,null);
                    }
                },200);
                break;
            //修改密码
            case R.id.rl_toResetPasswordPage:
                isPageJump = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toResetPasswordPage(mContext);
                    }
                },200);
                break;
            //生日
            case R.id.rl_toBirthdaySet:
                isPageJump = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toBirthdaySetPage(mContext);
                    }
                },200);
                break;
            //状态
            case R.id.rl_toStateSetPage:
                isPageJump = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toSetStatePage(mContext);
                    }
                },200);
                break;
            //勋章
            case R.id.rl_toMedalPage:
                isPageJump = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toMedalPage(mContext);
                    }
                },200);
                break;
            //允许接收消息
            case R.id.rl_toSetMsgAllowPage:
                isPageJump = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toSetMsgAllowPage(mContext);
                    }
                },200);
                break;
            //消息通知
            case R.id.rl_showNotifyRemind:
                StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.设置_消息通知按钮)),getResources().getString(R.string.设置_消息通知按钮));
                TongJi2.AddCountByRes(mContext, R.integer.设置_消息通知按钮);
                // The notification row records its stats before opening the confirm dialog.
                showNotifyRemind();
                break;
            //相册设置
            case R.id.rl_toSetAblum:
                isPageJump = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toSetAlbumPage(mContext);
                    }
                },200);
                break;
            //伙伴
            case R.id.rl_toPartnerSet:
                // Navigates immediately, so isPageJump stays false and touches keep reaching the
                // rows.
                mSite.toPartnerWorldPage(mContext);
                break;
            //意见
            case R.id.rl_toSuggestPage:
                isPageJump = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toSuggestPage(mContext);
                    }
                },200);
                break;
            //致谢
            case R.id.rl_toThankPage:
                isPageJump = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toThanksPage(mContext);
                    }
                },200);
                break;
            //客观评分
            case R.id.rl_showUpdateDialog:
                // The rating row opens the mark sheet, which leads on to the satisfied or
                // dissatisfied sheets.
                showMarkPoP();
                break;
            //关于我们
            case R.id.rl_about_us:
                isPageJump = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toAboutUsPage(mContext);
                    }
                },200);
                break;
            //黑名单
            case R.id.rl_toBlacklistPage:
                isPageJump = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSite.toBlockedListPage(mContext);
                    }
                },200);
                break;
            //确认退出
            case R.id.rl_exitAccount:
                // Logout asks for confirmation first.
                showExitingDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the latest exit, notification or update dialog; each show method replaces it with a
     * new instance, and the button handlers refer to this field rather than to the instance they
     * were built for.
     */
    private BaseDialog mDialog;

    public void getAllSetting(){
        // Called from the constructor. SET_DATA_CHANG "1" or empty fetches from the server, which
        // redraws through setUserData when the call succeeds; any other value draws straight from
        // the cached tags. Example: tag "0" calls setUserData and sends no request.
        String isDataChange = FCTagMgr.GetTagValue(mContext, FCTags.SET_DATA_CHANG);
        if(!TextUtils.isEmpty(isDataChange)){
           if(isDataChange.equals("1")){
               refreshAllSetting();
           }else{
               setUserData();
           }
        }else{
            refreshAllSetting();
        }
    }

    /**
     * Last successful getAllSetting result; setUserData reads FCTagMgr tags, not these objects.
     */
    private GetAllSettingInfo.DataBean.ResultBean.AccountSetBean mAcount_set;
    private GetAllSettingInfo.DataBean.ResultBean mSettingResult;

    private void refreshAllSetting(){
        // The request takes user_id and access_token from the stored token map.
        Map<String, String> usrTokenId = FCLoginBiz.getUsrTokenId(mContext);
        String user_id = usrTokenId.get("user_id");
        String access_token = usrTokenId.get("access_token");
        SettingBiz.getAllSetting(mContext, user_id, access_token,mHandler, new RequestCallback<GetAllSettingInfo>() {
            @Override
            public void callback(GetAllSettingInfo infoBean) {
                if(infoBean!=null){
                    // Only status 0 with a non-null result stores the response and redraws; other
                    // codes and a null response do nothing.
                    switch (infoBean.getData().getStatus().getCode()){
                        case 0:
                            if(infoBean.getData().getResult()!=null){

                                mAcount_set = infoBean.getData().getResult().getAccount_set();
                                mSettingResult = infoBean.getData().getResult();
                                setUserData();
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Sends the changed setting map; on status 0 it calls refreshAllSetting, so the page redraws
     * from a fresh server read. A null response or a non-zero status gives no feedback.
     */
    public void saveCommonSet(HashMap<String, Integer> params) {
        SettingBiz.saveCommonSetting(mContext, params, mHandler, new RequestCallback<BaseEntityInfo>() {
            @Override
            public void callback(BaseEntityInfo info) {
                if(info!=null){
                    if(info.getData().getStatus().getCode()==0){
                        refreshAllSetting();
                    }
                }
            }
        });
    }

    private void showExitingDialog() {
        // A new dialog is built on each call and stored in mDialog; tapping outside or pressing
        // back closes it, and the cancel listener does nothing.
        mDialog = new BaseDialog(mContext,R.style.BaseDialogStyle,R.layout.dialog_exit_layout);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        mDialog.show();
        mDialog.setCancelable(true);

        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    // Confirm logs out through LogManagerUtil, closes the dialog, then sends the
                    // site to the start page, in that order.
                    case R.id.btn_enter:
                        LogManagerUtil.logOut(mContext);
                        mDialog.dismiss();
                        mDialog.cancel();
                        mSite.toStartPage(mContext);
                        break;
                    case R.id.tv_cancel:
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;

                }
            }
        };
        mDialog.findViewById(R.id.btn_enter).setOnClickListener(dialogOnClickListener);
        mDialog.findViewById(R.id.tv_cancel).setOnClickListener(dialogOnClickListener);

    }

    private void showNotifyRemind() {

        // Same dialog pattern as the exit dialog with the notify layout; confirm opens the general
        // system settings screen, catching Throwable if no activity handles it, and both buttons
        // record stats before closing.
        mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_notify_remind);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        mDialog.show();
        mDialog.setCancelable(true);

        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_enter:
                        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.设置_消息通知按钮弹框确认)), getResources().getString(R.string.设置_消息通知按钮弹框确认));
                        TongJi2.AddCountByRes(mContext, R.integer.设置_消息通知按钮弹框确认);

                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        try {
                            mContext.startActivity(intent);
                        } catch (Throwable e) {
                            Toast.makeText(mContext, "打开系统设置页失败", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;
                    case R.id.tv_cancel:
                        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.设置_消息通知按钮弹框取消)), getResources().getString(R.string.设置_消息通知按钮弹框取消));
                        TongJi2.AddCountByRes(mContext, R.integer.设置_消息通知按钮弹框取消);
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;

                }
            }
        };
        mDialog.findViewById(R.id.btn_enter).setOnClickListener(dialogOnClickListener);
        mDialog.findViewById(R.id.tv_cancel).setOnClickListener(dialogOnClickListener);
    }
    private void showUpdateRemind() {

        // Dialog with only a confirm button, which just closes it; outside taps and back close it
        // too.
        mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_update_remind);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        mDialog.show();
        mDialog.setCancelable(true);

        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_enter:
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;

                }
            }
        };
        mDialog.findViewById(R.id.btn_enter).setOnClickListener(dialogOnClickListener);
    }

    public void clearUsrInfo(){
        // Wipes the user tags through FCTagMgr and saves them straight away.
        FCTagMgr.clearAllUsrInfo(mContext);
        FCTagMgr.Save(mContext);
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Builds a one-entry map for the toggled box, writes the matching local tag, saves the
        // tags, then posts the map through saveCommonSet. Example: unchecking beauty stores
        // BEAUTIFY "0" locally and sends BEAUTIFY mapped to 0. The local write comes before the
        // request, so the tag holds the new state even if the server call fails.
        HashMap<String,Integer> params = new HashMap<>();
        switch (buttonView.getId()) {
            case R.id.cb_page_setting_changeBeauty:
                if(isChecked){
                    // Each toggle records a StatService event and a TongJi2 count keyed by the
                    // same resource integer before the tag changes.
                    StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.设置_实时美颜打开)),getResources().getString(R.string.设置_实时美颜打开));
                    TongJi2.AddCountByRes(mContext, R.integer.设置_实时美颜打开);
                    params.put(FCTags.BEAUTIFY,1);
                    FCTagMgr.SetTagValue(mContext,FCTags.BEAUTIFY,"1");
                }else {
                    StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.设置_实时美颜关闭)),getResources().getString(R.string.设置_实时美颜关闭));
                    TongJi2.AddCountByRes(mContext, R.integer.设置_实时美颜关闭);
                    params.put(FCTags.BEAUTIFY, 0);
                    FCTagMgr.SetTagValue(mContext,FCTags.BEAUTIFY,"0");
                }
                break;
            case R.id.cb_page_setting_changeInternet:
                if(isChecked){
                    StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.设置_蜂窝数据打开)),getResources().getString(R.string.设置_蜂窝数据打开));
                    TongJi2.AddCountByRes(mContext, R.integer.设置_蜂窝数据打开);
                    // The auto-download box writes the CLOSE_AUTO_DOWNLOAD tag but sends the
                    // literal key close_auto_download; checked maps to 1 and unchecked to 0.
                    FCTagMgr.SetTagValue(mContext, FCTags.CLOSE_AUTO_DOWNLOAD, "1");
                    params.put("close_auto_download", 1);
                }else{
                    StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.设置_蜂窝数据关闭)),getResources().getString(R.string.设置_蜂窝数据关闭));
                    TongJi2.AddCountByRes(mContext, R.integer.设置_蜂窝数据关闭);
                    FCTagMgr.SetTagValue(mContext, FCTags.CLOSE_AUTO_DOWNLOAD, "0");
                    params.put("close_auto_download", 0);
                }
                break;
            default:
                break;
        }
        // Tags are saved once here for both branches, before the request is sent.
        FCTagMgr.Save(mContext);
        saveCommonSet(params);
    }

    /**
     * Built on the first showMarkPoP call and reused afterwards.
     */
    private PopupWindow mPopupMarkWindow;
    /**
     * 不满意
     */
    private void showDissatisfiedPoP() {
        // Records the dissatisfied stat, then shows the dissatisfied sheet from the bottom with
        // the activity window dimmed to alpha 0.7; dismissing restores alpha 1.
        StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.设置_客观评分_不满意)),getResources().getString(R.string.设置_客观评分_不满意));
        TongJi2.AddCountByRes(mContext, R.integer.设置_客观评分_不满意);

        // View and window are created once and reused; the dim, interceptor, dismiss listener and
        // button listeners are set again on every call.
        if (mPopupSatisfiedView == null) {
            mPopupSatisfiedView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_layout_dissatisfied, null);
        }
        if (mPopupSatisfiedWindow == null) {
            mPopupSatisfiedWindow = new PopupWindow(mPopupSatisfiedView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupSatisfiedWindow.setFocusable(true);
            mPopupSatisfiedWindow.setTouchable(true);
            mPopupSatisfiedWindow.setAnimationStyle(R.style.popup_invit_anim);
            mPopupSatisfiedWindow.setOutsideTouchable(true);
            mPopupSatisfiedWindow.setBackgroundDrawable(new ColorDrawable(0));
        }


        // Dimming goes through the hosting activity's window attributes, which is why mContext is
        // cast to Activity.
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = 0.7f;
        ((Activity) mContext).getWindow().setAttributes(params);
        // The window is shown before the interceptor and dismiss listener are installed, so on the
        // first call they are attached while it is already on screen.
        mPopupSatisfiedWindow.showAtLocation(mPopupSatisfiedView, Gravity.BOTTOM, 0, 0);
        // Touches outside the sheet dismiss it and are consumed; other touches pass on.
        mPopupSatisfiedWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        mPopupSatisfiedWindow.dismiss();
                        return true;
                }
                return false;
            }
        });

        // Restores full opacity however the window is closed.
        mPopupSatisfiedWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
                param.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(param);
            }
        });

        // This second show runs only if the window is not showing after the first call.
        if (!mPopupSatisfiedWindow.isShowing()) {
            mPopupSatisfiedWindow.showAtLocation(mPopupSatisfiedView, Gravity.BOTTOM, 0, 0);
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_toSuggestPage:
                        // Closing first restores the dim; the suggest page then opens at once,
                        // without the isPageJump block.
                        mPopupSatisfiedWindow.dismiss();
                        //跳转到意见反馈界面
                        mSite.toSuggestPage(mContext);
                        break;
                    case R.id.tv_cancelClean:
                        mPopupSatisfiedWindow.dismiss();
                        break;
                }
            }
        };
        mPopupSatisfiedView.findViewById(R.id.tv_toSuggestPage).setOnClickListener(onClickListener);
        mPopupSatisfiedView.findViewById(R.id.tv_cancelClean).setOnClickListener(onClickListener);
    }

    /**
     * 满意
     */
    private void showSatisfiedPoP() {
        // Satisfied sheet: same build, dim and dismiss pattern as showDissatisfiedPoP, with
        // buttons for the app store, sharing and cancel.
        if (mPopupDissatisfiedView == null) {
            mPopupDissatisfiedView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_layout_satisfied, null);
        }
        if (mPopupDissatisfiedWindow == null) {
            mPopupDissatisfiedWindow = new PopupWindow(mPopupDissatisfiedView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupDissatisfiedWindow.setFocusable(true);
            mPopupDissatisfiedWindow.setTouchable(true);
            mPopupDissatisfiedWindow.setAnimationStyle(R.style.popup_invit_anim);
            mPopupDissatisfiedWindow.setOutsideTouchable(true);
            mPopupDissatisfiedWindow.setBackgroundDrawable(new ColorDrawable(0));
        }


        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = 0.7f;
        ((Activity) mContext).getWindow().setAttributes(params);
        mPopupDissatisfiedWindow.showAtLocation(mPopupDissatisfiedView, Gravity.BOTTOM, 0, 0);
        mPopupDissatisfiedWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        mPopupDissatisfiedWindow.dismiss();
                        return true;
                }
                return false;
            }
        });

        mPopupDissatisfiedWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
                param.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(param);
            }
        });

        if (!mPopupDissatisfiedWindow.isShowing()) {
            mPopupDissatisfiedWindow.showAtLocation(mPopupDissatisfiedView, Gravity.BOTTOM, 0, 0);
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancelClean:
                        mPopupDissatisfiedWindow.dismiss();
                        break;
                    case R.id.tv_toAndroidMarket:
                        try {
                            Uri uri = Uri.parse("market://details?id=" + mContext.getApplicationContext().getPackageName());
                            Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The stat is recorded before startActivity, so it counts even when
                            // the store cannot be opened and the toast is shown; the sheet is
                            // closed in both cases.
                            StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.设置_客观评分_满意_应用市场赞一下)), getResources().getString(R.string.设置_客观评分_满意_应用市场赞一下));
                            TongJi2.AddCountByRes(mContext, R.integer.设置_客观评分_满意_应用市场赞一下);
                            mContext.startActivity(mIntent);
                        } catch (Throwable e) {
                            Toast.makeText(mContext,"还没有安装安卓市场，请先安装",Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        mPopupDissatisfiedWindow.dismiss();
                        break;
                    case R.id.tv_share:
                        // The sheet is dismissed first, so the isShowing check passes and the
                        // share sheet opens once this one is gone.
                        mPopupDissatisfiedWindow.dismiss();
                        if(!mPopupDissatisfiedWindow.isShowing()) {
                            showSharePoP();
                        }
                        break;
                }
            }
        };
        mPopupDissatisfiedView.findViewById(R.id.tv_toAndroidMarket).setOnClickListener(onClickListener);
        mPopupDissatisfiedView.findViewById(R.id.tv_share).setOnClickListener(onClickListener);
        mPopupDissatisfiedView.findViewById(R.id.tv_cancelClean).setOnClickListener(onClickListener);
    }

    /**
     * 分享
     */
    private void showSharePoP() {
        // Share sheet: records the tell-friends stat and shows the platform buttons. Unlike the
        // other sheets, its interceptor consumes outside touches without dismissing, so the sheet
        // closes only through its buttons.
        StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.设置_客观评分_满意_告诉朋友们)),getResources().getString(R.string.设置_客观评分_满意_告诉朋友们));
        TongJi2.AddCountByRes(mContext, R.integer.设置_客观评分_满意_告诉朋友们);
        if (mPopupShareView == null) {
            mPopupShareView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_layout_share, null);
        }
        if (mPopupShareWindow == null) {
            mPopupShareWindow = new PopupWindow(mPopupShareView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupShareWindow.setFocusable(true);
            mPopupShareWindow.setTouchable(true);
            mPopupShareWindow.setAnimationStyle(R.style.popup_invit_anim);
            mPopupShareWindow.setOutsideTouchable(true);
            mPopupShareWindow.setBackgroundDrawable(new ColorDrawable(0));
        }


        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = 0.7f;
        ((Activity) mContext).getWindow().setAttributes(params);
        mPopupShareWindow.showAtLocation(mPopupShareView, Gravity.BOTTOM, 0, 0);
        mPopupShareWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        return true;
                }
                return false;
            }
        });

        mPopupShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
                param.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(param);
            }
        });

        if (!mPopupShareWindow.isShowing()) {
            mPopupShareWindow.showAtLocation(mPopupShareView, Gravity.BOTTOM, 0, 0);
        }
        // One listener serves all seven buttons and is attached again on each call.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存分享的封面
                mLogPath = Utils.SaveImg(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_share_log), FileCacheMgr.GetPagePath(SettingPage.this), 100, false);
                // Every click first saves the cover into the page cache path and clears
                // isCancelLoading, so a back press during an earlier load does not block this
                // share.
                isCancelLoading = false;
                switch (v.getId()) {
                    //分享到微信好友
                    case R.id.tv_weixin:
                        // Positions are 0 WeiXin friend, 1 WeiXin moments, 2 Sina, 3 QQ and 4
                        // QZone; each shares straight away from the cached invitation or first
                        // fetches it through getInvitationInfo. With a cached result the sheet
                        // stays open.
                        if (mInvitationResult != null) {
                            shareToSNS(0, mLogPath, mInvitationResult);
                        } else {
                            getInvitationInfo(0, mLogPath);
                        }
                        break;
                    //分享到朋友圈
                    case R.id.tv_weixinfriend:
                        if (mInvitationResult != null) {
                            shareToSNS(1, mLogPath, mInvitationResult);
                        } else {
                            getInvitationInfo(1, mLogPath);
                        }
                        break;
                    //分享到新浪
                    case R.id.tv_sina:
                        //保存分享的封面
                        String logPath = Utils.SaveImg(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_share_log_sina), FileCacheMgr.GetPagePath(SettingPage.this), 100, false);
                        // Sina uses its own cover image saved just above instead of mLogPath.
                        if (mInvitationResult != null) {
                            shareToSNS(2, logPath, mInvitationResult);
                        } else {
                            getInvitationInfo(2, logPath);
                        }
                        break;
                    //分享到QQ
                    case R.id.tv_qq:
                        if (mInvitationResult != null) {
                            shareToSNS(3, mLogPath, mInvitationResult);
                        } else {
                            getInvitationInfo(3, mLogPath);
                        }
                        break;
                    //分享到QQZone
                    case R.id.tv_qqzone:
                        if (mInvitationResult != null) {
                            shareToSNS(4, mLogPath, mInvitationResult);
                        } else {
                            getInvitationInfo(4, mLogPath);
                        }
                        break;
                    //短信邀请通讯录好友
                    case R.id.tv_email:
                        // SMS invitation: closes the sheet and opens the invite dialog, which
                        // leads to a contact pick with request code 1001.
                        mPopupShareWindow.dismiss();
                        showInvitDialog();
                        break;
                    //取消
                    case R.id.tv_cancelClean:
                        // Cancel goes back to the satisfied sheet rather than just closing.
                        mPopupShareWindow.dismiss();
                        showSatisfiedPoP();
                        break;
                    default:
                        break;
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
     * 获取邀请信息
     */
    private void getInvitationInfo(final int positonSNS, final String path) {
        // Shows the loading dialog, fetches invitation details, caches them in mInvitationResult
        // and shares to the chosen position. The dialog is created once; show is called again
        // below so that a reused dialog appears too.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(mContext, R.style.BaseDialogStyle);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
        // Back while loading shows a cancel toast, sets isCancelLoading and cancels the dialog, so
        // shareToSNS skips the share when the response arrives. The key is consumed whether or not
        // the dialog is showing.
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
                    default:
                        break;
                }
                return false;
            }
        });
        mProgressDialog.show();
        ShareBiz.getInvitationDetail(mContext, null, null, 0, mHandler, new RequestCallback<InvitationDetailInfo>() {
            @Override
            public void callback(InvitationDetailInfo info1) {
                // The dialog is closed for any response. A non-null response with a null result
                // caches null and shares nothing; only a null response shows the failure toast.
                mProgressDialog.dismiss();
                mProgressDialog.cancel();
                if (info1 != null) {
                    // Caching here lets later share clicks on this page skip the request entirely.
                    mInvitationResult = info1.getData().getResult();
                    if (mInvitationResult != null) {
                        shareToSNS(positonSNS, path, mInvitationResult);
                    }
                } else {
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The share sheet is dismissed right after the request starts, while the loading dialog
        // stays up.
        mPopupShareWindow.dismiss();
    }

    /**
     * Invitation details fetched by getInvitationInfo; once set, share clicks reuse them. The SMS
     * path does not fill this field.
     */
    private InvitationDetailInfo.DataBean.ResultBean mInvitationResult;
    /**
     * Set by the back key during a loading dialog and cleared at the start of each share-sheet
     * click; read by shareToSNS and by the SMS callback.
     */
    private boolean isCancelLoading = false;

    /**
     * 分享到社交平台
     */
    private void shareToSNS(final int positonSNS, String path, InvitationDetailInfo.DataBean.ResultBean mInvitationResult) {
        //分享文案
        String url = mInvitationResult.getDownload_url();
        // The share text joins a fixed sentence with the invitation code and the download url;
        // wap_url is the link for the WeiXin, QQ and QZone cards. The parameter named
        // mInvitationResult hides the field, so the object passed in is the one used.
        String nickName = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
        String code = mInvitationResult.getCode();
        String content = "我在简讯等你“聊”，加我：" + code + "，体验真人表情聊天神器!" + url;
        String wap_url = mInvitationResult.getWap_url();
        //加载中按返回键取消后，不再分享
        if (!isCancelLoading) {
            // Runs only when no cancel is pending; the position selects the ShareTools call, and
            // an unknown position does nothing.
            switch (positonSNS) {
                // Positions 0 and 1 both call sendUrlToWeiXin with the cover path, link, title and
                // text; the boolean is true for 0 and false for 1.
                case 0:
                    mShareTools.sendUrlToWeiXin(path, wap_url, "体验真人表情聊天神器", content, true, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int completedCode) {
                            // In every branch, completedCode SUCCESS sends that platform's stat and
                            // toasts success, CANCEL toasts a cancel, and FAIL and NOT_SENT both toast failure.
                            switch (completedCode) {
                                case ShareTools.SUCCESS:
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_微信好友)), getResources().getString(R.string.分享_微信好友));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_微信好友);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                    break;
                case 1:
                    mShareTools.sendUrlToWeiXin(path, wap_url, "体验真人表情聊天神器", content, false, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int completedCode) {
                            switch (completedCode) {
                                case ShareTools.SUCCESS:
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_微信朋友圈)), getResources().getString(R.string.分享_微信朋友圈));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_微信朋友圈);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                    break;
                case 2:
                    // Sina receives only the text, which already contains the url, and the cover
                    // path.
                    mShareTools.sendToSina(content, path, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int completedCode) {
                            switch (completedCode) {
                                case ShareTools.SUCCESS:
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_sina)), getResources().getString(R.string.分享_sina));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_sina);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                    break;
                case 3:
                    // The QQ call takes title, text, cover, link in that order; the QZone call
                    // below takes the cover first.
                    mShareTools.sendUrlToQQ("体验真人表情聊天神器", content, path, wap_url, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int completedCode) {
                            switch (completedCode) {
                                case ShareTools.SUCCESS:
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_QQ)), getResources().getString(R.string.分享_QQ));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_QQ);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                    break;
                case 4:
                    mShareTools.sendUrlToQzone(path, "体验真人表情聊天神器", content, wap_url, new ShareTools.SendCompletedListener() {
                        @Override
                        public void getResult(int completedCode) {
                            switch (completedCode) {
                                case ShareTools.SUCCESS:
                                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.分享_QQZone)), getResources().getString(R.string.分享_QQZone));
                                    TongJi2.AddCountByRes(mContext, R.integer.分享_QQZone);
                                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.CANCEL:
                                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.FAIL:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case ShareTools.NOT_SENT:
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                    break;
            }
        }
    }

    private void showInvitDialog() {
        // A local dialog, not mDialog. Confirm closes it and opens the system contact picker with
        // request code 1001, whose result onActivityResult_2 turns into an SMS invitation; a
        // missing picker is caught and reported with a toast.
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
                    //取消邀请
                    case R.id.iv_cancel:
                        dialog.dismiss();
                        dialog.cancel();
                        break;
                    //确定邀请
                    case R.id.btn_enter:
                        dialog.dismiss();
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        try {
                            ((Activity) mContext).startActivityForResult(intent,1001 );
                        } catch (Throwable e) {
                            Toast.makeText(mContext,"打开通讯录失败",Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        dialog.findViewById(R.id.btn_enter).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.iv_cancel).setOnClickListener(onClickListener);
    }

    private void showMarkPoP() {
        // Records the rating stat and shows the mark sheet with satisfied, dissatisfied and cancel
        // options, dimming the window like the other sheets.
        StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.设置_客观评分)),getResources().getString(R.string.设置_客观评分));
        TongJi2.AddCountByRes(mContext, R.integer.设置_客观评分);
        //每次都重新加载布局，已有的弹窗仍沿用首次创建时的布局
        View popupMarkView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_layout_mark, null);
        if(mPopupMarkWindow==null){
            mPopupMarkWindow = new PopupWindow(popupMarkView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
            mPopupMarkWindow.setFocusable(true);
            mPopupMarkWindow.setTouchable(true);
            mPopupMarkWindow.setAnimationStyle(R.style.popup_invit_anim);
            mPopupMarkWindow.setOutsideTouchable(true);
            mPopupMarkWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = 0.7f;
        ((Activity) mContext).getWindow().setAttributes(params);

        mPopupMarkWindow.showAtLocation(popupMarkView, Gravity.BOTTOM, 0,0);
        mPopupMarkWindow.setTouchInterceptor( new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch(event.getAction()){
                    case MotionEvent.ACTION_OUTSIDE:
                        mPopupMarkWindow.dismiss();
                        return true;
                }
                return false;
            }
        });

        mPopupMarkWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams param = ((Activity)mContext).getWindow()
                        .getAttributes();
                param.alpha = 1f;
                ((Activity)mContext).getWindow().setAttributes(param);
            }
        });

        if ( !mPopupMarkWindow.isShowing() ) {
            mPopupMarkWindow.showAtLocation(popupMarkView, Gravity.BOTTOM, 0,0);
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    //满意
                    case R.id.rl_satisfied:
                        // Satisfied records the same stat as the banner's satisfied button and
                        // then swaps sheets; dissatisfied records its stat inside
                        // showDissatisfiedPoP.
                        StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.设置_客观评分_满意)),getResources().getString(R.string.设置_客观评分_满意));
                        TongJi2.AddCountByRes(mContext, R.integer.设置_客观评分_满意);
                        mPopupMarkWindow.dismiss();
                        showSatisfiedPoP();
                        break;
                    //不满意
                    case R.id.rl_dissatisfied:
                        mPopupMarkWindow.dismiss();
                        showDissatisfiedPoP();
                        break;
                    case R.id.tv_cancelClean:
                        mPopupMarkWindow.dismiss();
                        break;
                }
            }
        };
        popupMarkView.findViewById(R.id.tv_cancelClean).setOnClickListener(onClickListener);
        popupMarkView.findViewById(R.id.rl_satisfied).setOnClickListener(onClickListener);
        popupMarkView.findViewById(R.id.rl_dissatisfied).setOnClickListener(onClickListener);
    }

}
