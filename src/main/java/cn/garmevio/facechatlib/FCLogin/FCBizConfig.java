/*
 * Builds and holds one shared set of full server URLs for the app's network calls: login and
 * accounts, friends and notices, settings, medals, partners, video chat and cloud photos. A caller
 * first runs one of the static init methods. The constructor joins the base endpoint, a slash, the
 * version indicator and each route constant into one URL string per feature, and stores each in
 * its own field. Afterwards code reaches the shared instance through getInstance and reads URLs
 * through its getters. clearConfig drops the instance so a later init can rebuild everything with
 * a different endpoint or indicator.
 */
package cn.garmevio.facechatlib.FCLogin;

import android.content.Context;
import android.util.Log;

import cn.garmevio.tianutils.CommonUtils;

/**
 * Only the private constructor creates instances, and the static init methods store the one they
 * create in sFcBizConfig, so all callers of getInstance see the same object until clearConfig.
 */
public class FCBizConfig
{
    private static final String TAG = "FCBizConfig";
    /**
     * The shared instance: null before any init call and again after clearConfig, which is why
     * getInstance can return null.
     */
    private static FCBizConfig sFcBizConfig = null;
    /**
     * Starts as the literal default, and init(Context, ...) overwrites it with the value
     * CommonUtils.GetAppVer returns. It then becomes the instance's API version, so after that
     * path getApiVer and this field agree.
     */
    public static String APP_VERSION = "1.0.0";

    /**
     * Candidate base endpoints. The constructor uses only the endPoint argument it is given, so
     * these matter only if a caller passes one of them to init.
     */
    public static final String NORMAL_BASE_API_URL     = "http://api-fc.example";
    public static final String DEVELOPING_BASE_API_URL = "http://tw.example/beauty/facechat/api";

    public static final String FACE_CHAT_URL_NAME = "facechat";
    /**
     * Copied into mAppName by every constructor call, whatever the init arguments are, so
     * getAppName always returns this value.
     */
    public static final String FACE_CHAT_NAME = "facechat_app_android";
    public static final String FACE_CHAT_PACKAGE_NAME = "cn.garmevio.facechat";

    /**
     * Version indicators that become the path segment right after the endpoint. With endpoint E
     * and indicator "beta", the login URL becomes E + "/beta" + LOGIN_URI.
     */
    public static final String PROD_VER = "prod";
    public static final String BETA_VER = "beta";
    public static final String DEV_VER = "devl";
    private static final String DEFAULT_VER_INDICATOR = BETA_VER;

    /** LBS 相关API接口 ***/
    public static final String ADD_FRIEND_URI = "/public/index.php?r=Friend/AddFriendById";
    /**
     * Every route constant in this file starts with "/" and carries its action in the "r" query
     * parameter, so plain concatenation after endpoint/indicator yields a well-formed URL. Public
     * routes can also be read raw by other classes; private ones reach callers only through the
     * getters.
     */
    public static final String AGREE_ADD_FRIEND_URI = "/public/index.php?r=Friend/AgreeAddFriendRequest";
    public static final String GET_FRIEND_LIST_URI = "/public/index.php?r=Friend/GetFriendList";
    public static final String GET_CONTACTS_URI = "/public/index.php?r=Friend/GetContacts";
    public static final String REFRESH_FRIEND_LIST = "/public/index.php?r=Friend/RefreshFriendList";
    public static final String SET_FRIEND_REMARK = "/public/index.php?r=Friend/SetFriendRemark";
    public static final String DELETE_FRIEND_URI = "/public/index.php?r=Friend/DeleteFriend";
    public static final String SEARCH_FRIEND = "/public/index.php?r=Friend/SearchFriend";
    public static final String GET_ADD_FRIEND_NOTICE = "/public/index.php?r=Notice/GetUnreadNotice";
    public static final String GET_NOTICE_DETAIL = "/public/index.php?r=Notice/GetNoticeList";
    public static final String NOTICE_MARK_READED_BYID = "/public/index.php?r=Notice/MarkReadByID";

    private static final String GET_VERIFY_CODE_URI = "/public/index.php?r=MessageVerify/SendPhoneVerifyCode";
    private static final String REGISTER_URI = "/public/index.php?r=OAuth/Register";
    private static final String LOGIN_URI = "/public/index.php?r=OAuth/Login";
    private static final String CHECK_VCODE_URI = "/public/index.php?r=MessageVerify/CheckVerifyCode";
    private static final String GET_FIND_PWD_VERIFY_CODE_URI = "/public/index.php?r=MessageVerify/SendFindVerifyCode";
    private static final String GET_PWD_URI = "/public/index.php?r=OAuth/find";
    private static final String RESET_PASSWORD_URI = "/public/index.php?r=OAuth/ChangePasswd";

    private static final String GET_ALIYUN_TOKEN = "/public/index.php?r=Common/AliyunOSSToken";
    private static final String GET_IM_TOKEN_URI = "/public/index.php?r=common/getImToken";
    private static final String GET_USER_INFO_BY_ID = "/public/index.php?r=Common/GetUserInfo";
    public static final String MODIFY_NICK_NAME = "/public/index.php?r=Setting/ModifyNickname";

    private static final String LOG_OUT_URI = "/public/index.php?r=OAuth/Logout";
    private static final String COMPLAIN_USER = "/public/index.php?r=Complain/Complain";
    private static final String NO_LOG_SUGGEST = "/public/index.php?r=complain/SuggestByMobile";
    private static final String REFRESH_TOKEN_URI = "/public/index.php?r=OAuth/RefreshToken";
    private static final String SUPPLE_USER_INFO = "/public/index.php?r=OAuth/UpdateUserInfo";
    private static final String CHAT_WITH_ROBOT = "/public/index.php?r=Robot/Chat";
    private static final String INIT_STATISTIC = "/public/index.php?r=Init/Statistics";

    public static final String MARK_READ_ALL = "/public/index.php?r=Notice/MarkReadAll";
    public static final String ADD_FRIEND_BY_CODE = "/public/index.php?r=Friend/AddFriendByCode";
    public static final String SEND_IM_BY_CODE = "/public/index.php?r=Friend/SendImByCode";
    public static final String INVITATION_DETAIL = "/public/index.php?r=Friend/GetInvitationDetail";
    private static final String SUBMIT_USER_LOCATION = "/public/index.php?r=Lbs/SubmitUserLocation";
    private static final String NEAR_USER = "/public/index.php?r=Lbs/NearUser";
    private static final String CLEAN_USER_LOCATION = "/public/index.php?r=Lbs/CleanUserLocation";
    public static final String SET_FRIEND_CONTACT_TIME = "/public/index.php?r=Friend/SetFriendContactTime";

    /**
     * Same route text as NOTICE_MARK_READED_BYID, so getHaveReadNoticeMsg and getmNoticeMarkRead
     * return identical URLs for the same instance.
     */
    private static final String HAVE_READ_NOTICE_MSG = "/public/index.php?r=Notice/MarkReadByID";
    private static final String GET_STATUS_LIST = "/public/index.php?r=Setting/GetStatusList";
    private static final String SET_DEFAULT_STATUS = "/public/index.php?r=Setting/SetDefaultStatus";
    private static final String SET_USER_STATUS = "/public/index.php?r=Setting/SetUserStatus";
    private static final String DELETE_USER_STATUS = "/public/index.php?r=Setting/DeleteUserStatus";
    private static final String SET_STATUS_ORDER = "/public/index.php?r=Setting/SetStatusOrder";

    private static final String BLOCKEDLIST = "/public/index.php?r=Setting/GetBlockedList";
    private static final String THANKSLIST = "/public/index.php?r=Complain/ThanksList";
    private static final String BIRTHDAY = "/public/index.php?r=Setting/SetBirthDay";

    private static final String GET_USER_MEDAL_LIST = "/public/index.php?r=Medal/GetUserMedalList";
    private static final String SET_USER_MEDAL = "/public/index.php?r=Medal/SetUserMedal";
    private static final String CANCEL_MEDAL = "/public/index.php?r=Medal/DeleteUserMedal";
    private static final String GET_CURRENT_MEDAL = "/public/index.php?r=Medal/GetUserMedal";
    /**
     * Already a complete URL. It is never joined to the endpoint, so it does not change when init
     * picks another endpoint or indicator.
     */
    public static final String FACE_CHAT_PROTOCOL = "http://fc.example/index.php?r=Index/FaceChatProtocol";
    private static final String SET_MSG_ALLOW = "/public/index.php?r=Setting/SetMsgAllow";
    private static final String SET_SUGGEST = "/public/index.php?r=complain/suggest";
    private static final String IM_RECEPEIT_RECORD = "/public/index.php?r=Common/IMReceiverRecord";

    private static final String GET_ALL_SETTING = "/public/index.php?r=Setting/GetAllSetting";
    private static final String SAVE_COMMON_SETTING = "/public/index.php?r=Setting/SaveCommonSetting";
    public static final String SETTING_FACE_ACCOUNT = "/public/index.php?r=Setting/SetFaceAccount";
    private static final String SET_ALBUMCODE = "/public/index.php?r=Setting/SetAlbumCode";
    private static final String SET_ALBUM_CODE_TIME = "/public/index.php?r=Setting/SetAlbumCodeTime";
    private static final String RESTOREALBUM = "/public/index.php?r=Setting/RestoreAlbum";
    private static final String ACCEPT_VIDEO_REQUEST = "/public/index.php?r=Communication/AcceptVideoChat";
    private static final String REFUSE_VIDEO_REQUEST = "/public/index.php?r=Communication/RefuseVideoChat";

    private static final String PARTNER_SWITCH = "/public/index.php?r=Partner/PartnerSwitch";
    private static final String PARTNER_TAKE_OFFLINE = "/public/index.php?r=Partner/TakeOffline";
    private static final String GET_PARTNER_SETTING = "/public/index.php?r=Partner/GetPartnerSetting";
    private static final String PARTNER_SET_USER_RVATA = "/public/index.php?r=Partner/SetUserAvata";
    private static final String GET_PARTNER_LIST = "/public/index.php?r=Partner/GetPartnerList";
    private static final String CHECK_PARTNER_STATE = "/public/index.php?r=Partner/CheckPartnerState";

    private static final String UP_DATA_APP = "/public/index.php?r=Init/UpdateApp";
    private static final String CreateVideoChat = "/public/index.php?r=Communication/CreateVideoChat";
    private static final String GetTencentToken = "/public/index.php?r=common/GetTencentToken";
    private static final String InviteToVideoChat = "/public/index.php?r=Communication/AddNewMember";
    private static final String SetChatState = "/public/index.php?r=Communication/SetChatState";
    private static final String getMember = "/public/index.php?r=Communication/GetMemberList";
    private static final String LeaveVideoChat = "/public/index.php?r=Communication/LeaveVideoChat";
    private static final String CancelVedioChat = "/public/index.php?r=Communication/CancelVideoChat";
    private static final String DelMember = "/public/index.php?r=Communication/DelMember";

    /**
     * Plain values, not routes: none of them is joined to the endpoint, and they do not start with
     * "/".
     */
    public static final String CHECK_CODE_REGISTER = "register";
    public static final String CHECK_CODE_FIND = "find";
    public static final String CHECK_CODE_BIND_MOBILE = "bind_mobile";

    public static final String GET_PHOTOS = "/public/index.php?r=CloudPhotos/GetList";
    public static final String UPLOAD_PHOTO = "/public/index.php?r=CloudPhotos/SavePhoto";
    private static final String DELETE_PHOTO_URI = "/public/index.php?r=Album/DeletePhoto";
    public static final String DELETE_PHOTO = "/public/index.php?r=CloudPhotos/DelPhotos";
    public static final String SET_QRCODE = "/public/index.php?r=QRCode/SetQRCode";
    public static final String GET_QRCODE = "/public/index.php?r=QRCode/GetQRCode";
    public static final String GET_VOLUME = "/public/index.php?r=CloudPhotos/GetVolume";

    /**
     * A public, mutable, per-instance value. It starts as "mobile", and nothing in this class
     * reads or changes it.
     */
    public String mVerifyCodeType = "mobile";

    /**
     * The default holds only until the constructor replaces it with its apiVer argument, which may
     * be the app version from init(Context, ...).
     */
    private String mApiVer = "1.0.0";
    private String mAppName = "";
    private String mUrlAppName = "";

    /**
     * The endpoint and the indicator together make the prefix that every built URL starts with.
     * They are kept only for that one-time join.
     */
    private String mEndPoint;
    private String mApiVerIndicator;

    /**
     * Each field from here on holds one complete URL. The constructor assigns it once, and no
     * method in this class changes it afterwards, so a getter returns the same string for the life
     * of the instance.
     */
    private String mRegisterVCodeApi;
    private String mRegisterApi;
    private String mLoginApi;
    private String mCheckVCodeApi;
    private String mFindPWDCodeApi;
    private String mGETPwdApi;
    private String mResetPwdApi;

    private String mGetAliYunTokenApi;
    private String mGetIMToKenApi;
    private String mModifyNickNameApi;
    private String mGetUserInfoByIdApi;
    private String mSettingFaceAccountApi;

    private String mLogOutApi;
    private String mComplainUser;
    private String mNoLogSuggestApi;
    private String mRefreshTokenApi;
    private String mSuppleUserInfoApi;
    private String mChatWithRobotApi;
    private String mInitStatisticsApi;
    private String mHaveReadNoticeMsgApi;
    private String mAcceptVideoChatApi;
    private String mRefuseVideoChatApi;

    /** LBS 相关API接口 ***/
    private String mAddFriendApi;
    private String mAgreeAddFriendApi;

    private String mGetFriendListApi;
    private String mGetContactsApi;
    private String mRefreshFriendApi;

    private String mSetFriendRemarkApi;
    private String mDeleteFriendApi;
    private String mSearchFriendApi;
    private String mSubmitLocationApi;
    private String mNearUserApi;
    private String mCleanLocationApi;
    private String mGetAddFriendNotice;
    private String mGetNoticeListApi;

    private String mNoticeMarkRead;
    private String mMarkReadAll;

    private String mAddFriendByCode;
    private String mSendImByCode;
    private String mGetInvitationDetailApi;
    private String mSetFriendContactTimeApi;

    private String mGetStatusList;
    private String mSetDefaultStatus;
    private String mSetUserStatus;
    private String mDeleteUserStatus;
    private String mSetStatusOrder;

    private String mGetAllSetting;
    private String mSaveCommonSetting;
    private String mSuggestApi;
    private String mBlockedListApi;
    private String mThanksListApi;
    private String mBirthdaySetApi;
    private String mSetAlbumApi;
    private String mSetAlbumCodeTimeApi;
    private String mRestoreAlbumApi;

    private String mGetUserMedalListApi;
    private String mSetUserMedalApi;
    private String mCancelMedalApi;
    private String mGetCurrentMedalApi;
    private String mSetMsgAllowApi;

    private String mUpdateAppApi;
    private String mGetPartnerSettingApi;
    private String mPartnerSwitchApi;
    private String mPartnerTakeOffline;
    private String mPartnerSetUserRvata;
    private String mGetPartnerList;
    private String mCheckPartnerState;

    private String mCreateVideoChatApi;
    private String mGetTencentTokenApi;
    /**
     * These two are final, so the constructor must assign them on every path or the class will not
     * compile. The other URL fields are not final, though nothing here writes them again.
     */
    private final String mInviteToVideoChatApi;
    private final String mSetChatStateApi;
    private String mGetMemberListApi;
    private String mLeaveVideoChatApi;
    private String mCancelVedioChatApi;
    private String mDelMemberApi;

    private String mGetMyPhotoAPi;
    private String mGetPhotosApi;
    private String mUploadPhotoApi;
    private String mDeletePhotoApi;
    private String mSetQrcodeApi;
    private String mGetQrcodeApi;
    private String mGetIMReceiptApi;
    private String mGetPhotoDetailsApi;
    private String mGetVolumeApi;


    /**
     * @param api_url
     * @param ver_indicator
     * 支持开发者直接指定某个版本的base api地址
     */

    private static boolean mHaveInit = false;
    /**
     * Entry point for an app Context. The whole body runs under the class lock, and mHaveInit
     * makes the version lookup and delegation happen once until clearConfig resets it. Trace:
     * after a first call, a second call with another api_url finds mHaveInit true and changes
     * nothing, not even APP_VERSION.
     */
    public static void init(Context context, String api_url,String ver_indicator){
        synchronized (FCBizConfig.class)
        {
            if(!mHaveInit)
            {
                // Must run before the delegation, because the fresh version string is what the new
                // instance stores as its API version.
                APP_VERSION = CommonUtils.GetAppVer(context);
                init(api_url, APP_VERSION, ver_indicator);
                // Set even when the delegated init found an instance already built. If the
                // three-argument init ran first, this call still updates APP_VERSION, but the
                // existing instance keeps its old API version and URLs.
                mHaveInit = true;
            }
        }

    }
    /**
     * Builds the shared instance only if none exists. The null check is repeated inside the class
     * lock so that two threads racing past the first check cannot both construct one. The first
     * caller's arguments win, and later calls with other values are ignored until clearConfig.
     * Calling this directly does not set mHaveInit.
     */
    public static void init(String bastApiUrl, String apiVer, String apiVerIndicator){
        if(sFcBizConfig == null) {
            synchronized (FCBizConfig.class) {
                if(sFcBizConfig == null) {
                    sFcBizConfig = new FCBizConfig(bastApiUrl, apiVer, apiVerIndicator);
                }
            }
        }
    }
    /**
     * Resets both the instance and mHaveInit under the class lock, so the next init(Context, ...)
     * reads the app version again and builds fresh URLs. If no instance exists, nothing is reset,
     * mHaveInit included. Code that saved the old instance still holds the old URLs.
     */
    public static void clearConfig(){
        if(sFcBizConfig != null) {
            synchronized (FCBizConfig.class) {
                if(sFcBizConfig != null)
                {
                    sFcBizConfig = null;
                    mHaveInit = false;
                }
            }
        }
    }
    /**
     * Reads the field without taking the lock. Before init, or after clearConfig, it logs a
     * warning and returns null, so callers must check the result before using any getter.
     */
    public static FCBizConfig getInstance(){
        if(sFcBizConfig == null)
            Log.w(TAG, "Api Configuration not init yet.");
        return sFcBizConfig;
    }

    /**
     *
     * @param endPoint base api 地址
     * @param apiVer   api的版本号
     * @param apiVerIndicator   api的版本标识符（beta,devl,prod）
     */
    private FCBizConfig(String endPoint,String apiVer,String apiVerIndicator){
        // The constructor stores its three inputs first, because the prefix below is built from
        // the stored endpoint and indicator. Any null argument is turned into the text "null" by
        // string concatenation, not rejected.
        mEndPoint = endPoint;
        mApiVer = apiVer;
        mApiVerIndicator = apiVerIndicator;
        // Fixed app name, independent of the constructor's arguments.
        mAppName = FACE_CHAT_NAME;

        // Shared prefix for every URL below. With endpoint E and indicator "devl", every field
        // gets E + "/devl" + route; for example, the register route gives
        // E/devl/public/index.php?r=OAuth/Register. The endpoint should therefore not end in "/",
        // or the result holds a double slash.
        String temp = mEndPoint+"/"+mApiVerIndicator;
        mRegisterVCodeApi = temp+GET_VERIFY_CODE_URI;
        mRegisterApi = temp+REGISTER_URI;
        mLoginApi = temp+LOGIN_URI;
        mCheckVCodeApi = temp+CHECK_VCODE_URI;
        mFindPWDCodeApi = temp+GET_FIND_PWD_VERIFY_CODE_URI;
        mGETPwdApi = temp+GET_PWD_URI;
        mResetPwdApi = temp+RESET_PASSWORD_URI;
        mGetAliYunTokenApi = temp+GET_ALIYUN_TOKEN;
        mGetIMToKenApi = temp+GET_IM_TOKEN_URI;
        mModifyNickNameApi = temp+MODIFY_NICK_NAME;
        mGetUserInfoByIdApi = temp+GET_USER_INFO_BY_ID;
        mSettingFaceAccountApi = temp+SETTING_FACE_ACCOUNT;

        mLogOutApi = temp+LOG_OUT_URI;
        mComplainUser = temp+COMPLAIN_USER;
        mNoLogSuggestApi = temp+NO_LOG_SUGGEST;
        mRefreshTokenApi = temp+REFRESH_TOKEN_URI;
        mSuppleUserInfoApi = temp+SUPPLE_USER_INFO;
        mChatWithRobotApi = temp+CHAT_WITH_ROBOT;
        mInitStatisticsApi = temp+INIT_STATISTIC;
        // Reuses the same route as mNoticeMarkRead further down, so the two fields hold equal
        // strings.
        mHaveReadNoticeMsgApi = temp + HAVE_READ_NOTICE_MSG;
        mAcceptVideoChatApi = temp + ACCEPT_VIDEO_REQUEST;
        mRefuseVideoChatApi = temp + REFUSE_VIDEO_REQUEST;
        /**LBS相关**/
        mAddFriendApi = temp+ADD_FRIEND_URI;
        mAgreeAddFriendApi = temp+AGREE_ADD_FRIEND_URI;

        mGetFriendListApi = temp+GET_FRIEND_LIST_URI;
        mGetContactsApi = temp+GET_CONTACTS_URI;
        mRefreshFriendApi = temp+REFRESH_FRIEND_LIST;

        mSetFriendRemarkApi = temp+SET_FRIEND_REMARK;
        mDeleteFriendApi = temp+DELETE_FRIEND_URI;
        mSearchFriendApi = temp+SEARCH_FRIEND;
        mSubmitLocationApi = temp+SUBMIT_USER_LOCATION;
        mNearUserApi = temp+NEAR_USER;
        mCleanLocationApi = temp+CLEAN_USER_LOCATION;
        mGetAddFriendNotice = temp+GET_ADD_FRIEND_NOTICE;
        mGetNoticeListApi = temp+GET_NOTICE_DETAIL;

        mNoticeMarkRead = temp+NOTICE_MARK_READED_BYID;
        mMarkReadAll = temp+MARK_READ_ALL;
        mAddFriendByCode = temp+ADD_FRIEND_BY_CODE;
        mSendImByCode = temp+SEND_IM_BY_CODE;
        mGetInvitationDetailApi = temp+INVITATION_DETAIL;
        mSetFriendContactTimeApi = temp+SET_FRIEND_CONTACT_TIME;

        // Status routes share the same prefix and go through the same plain concatenation; no
        // escaping is applied, which is fine because the route constants contain no characters
        // that need it.
        mGetStatusList = temp + GET_STATUS_LIST;
        mSetDefaultStatus = temp + SET_DEFAULT_STATUS;
        mSetUserStatus = temp + SET_USER_STATUS;
        mDeleteUserStatus = temp + DELETE_USER_STATUS;
        mSetStatusOrder = temp + SET_STATUS_ORDER;

        /**SETTING 相关**/
        mGetAllSetting = temp + GET_ALL_SETTING;
        mSaveCommonSetting = temp + SAVE_COMMON_SETTING;
        mSuggestApi = temp + SET_SUGGEST;
        mBlockedListApi = temp + BLOCKEDLIST;
        mThanksListApi = temp + THANKSLIST;
        mBirthdaySetApi = temp + BIRTHDAY;
        mSetAlbumApi = temp + SET_ALBUMCODE;
        mSetAlbumCodeTimeApi = temp + SET_ALBUM_CODE_TIME;
        mRestoreAlbumApi = temp + RESTOREALBUM;

        mGetUserMedalListApi = temp + GET_USER_MEDAL_LIST;
        mSetUserMedalApi = temp + SET_USER_MEDAL;
        mCancelMedalApi = temp + CANCEL_MEDAL;
        mGetCurrentMedalApi = temp + GET_CURRENT_MEDAL;
        mSetMsgAllowApi = temp + SET_MSG_ALLOW;
        mUpdateAppApi = temp + UP_DATA_APP;

        mGetPartnerSettingApi = temp + GET_PARTNER_SETTING;
        mPartnerSwitchApi = temp + PARTNER_SWITCH;
        mPartnerTakeOffline = temp + PARTNER_TAKE_OFFLINE;
        mPartnerSetUserRvata = temp + PARTNER_SET_USER_RVATA;
        mGetPartnerList = temp + GET_PARTNER_LIST;
        mCheckPartnerState = temp + CHECK_PARTNER_STATE;
        // The video-chat routes come from constants with mixed-case names, but they are built the
        // same way as every other field. The two final fields are assigned here.
        mCreateVideoChatApi = temp + CreateVideoChat;
        mGetTencentTokenApi = temp + GetTencentToken;
        mInviteToVideoChatApi = temp + InviteToVideoChat;
        mSetChatStateApi = temp + SetChatState;
        mGetMemberListApi = temp + getMember;
        mLeaveVideoChatApi = temp + LeaveVideoChat;
        mCancelVedioChatApi = temp + CancelVedioChat;
        mDelMemberApi = temp + DelMember;

        // The photo URLs use the public CloudPhotos routes. mDeletePhotoApi takes DELETE_PHOTO,
        // not the private DELETE_PHOTO_URI, so delete calls go to the CloudPhotos route.
        mGetPhotosApi = temp + GET_PHOTOS;
        mUploadPhotoApi = temp + UPLOAD_PHOTO;
        mDeletePhotoApi = temp + DELETE_PHOTO;
        mGetIMReceiptApi = temp + IM_RECEPEIT_RECORD;
        mSetQrcodeApi = temp + SET_QRCODE;
        mGetQrcodeApi = temp + GET_QRCODE;


    }


    /**
     * This getter and many of the account getters below log the URL at warning level on every call
     * before returning it. From getAccessVideoChatApi onward the getters return their field
     * without logging.
     */
    public String getApiVer() {
        Log.w(TAG,"getApiVer: "+ mApiVer);
        return mApiVer;
    }

    public String getAppName() {
        Log.w(TAG,"getAppName: "+ mAppName);
        return mAppName;
    }

    public String getResetPwdApi() {
        Log.w(TAG,"getResetPwdApi: "+mResetPwdApi);
        return mResetPwdApi;
    }

    public String getFindPWDCodeApi() {
        Log.w(TAG,"getCheckVCodeApi: "+mFindPWDCodeApi);
        return mFindPWDCodeApi;
    }

    public String getGETPwdApi() {
        Log.w(TAG,"getForgetPwdApi: "+mGETPwdApi);
        return mGETPwdApi;
    }

    public String getRegisterVCodeApi() {
        Log.w(TAG,"getVCodeApi: "+mRegisterVCodeApi);
        return mRegisterVCodeApi;
    }

    public String getLoginApi() {
        Log.w(TAG,"getLoginApi: "+mLoginApi);
        return mLoginApi;
    }

    public String getRegisterApi() {
        Log.w(TAG,"getRegisterApi: "+ mRegisterApi);
        return mRegisterApi;
    }

    public String getCheckCodeApi() {
        Log.w(TAG,"getRegisterApi: "+ mCheckVCodeApi);
        return mCheckVCodeApi;
    }

    public String getMyPhotoApi(){
        Log.w(TAG,"getMyPhotoApi: "+ mGetMyPhotoAPi);
        return mGetMyPhotoAPi;
    }

    /**
     * Returns the URL of the storage-token route, not a token. The caller must still send the
     * request.
     */
    public String getAliYunTokenApi(){
        return mGetAliYunTokenApi;
    }

    public String getIMToKenApi(){
        Log.w(TAG,"getIMToKenApi: "+mGetIMToKenApi);
        return mGetIMToKenApi;
    }

    public String getModifyNickNameApi() {
        Log.w(TAG,"getDeletePhotoApi" + mModifyNickNameApi);
        return mModifyNickNameApi;
    }

    public String getUserInfoByIDApi(){
        Log.w(TAG,"getUserInfoByIDApi: "+mGetUserInfoByIdApi);
        return mGetUserInfoByIdApi;
    }

    public String getLogOutApi(){
        Log.w(TAG,"getLogOutApi: "+ mLogOutApi);
        return mLogOutApi;
    }

    public String getComplainUserApi(){
        Log.w(TAG,"getLogOutApi: "+ mLogOutApi);
        return mComplainUser;
    }

    public String getHaveReadNoticeMsg(){
        Log.w(TAG,"getHaveReadNoticeMsg: "+ mHaveReadNoticeMsgApi);
        return mHaveReadNoticeMsgApi;
    }

    public String getSettingFaceAccountApi(){
        Log.w(TAG,"getSettingFaceAccountApi: "+ mSettingFaceAccountApi);
        return mSettingFaceAccountApi;
    }



    /**
     * Returns the accept-video-chat URL built from ACCEPT_VIDEO_REQUEST.
     */
    public String getAccessVideoChatApi(){
        return mAcceptVideoChatApi;
    }

    public String getRefuseVideoChatApi(){
        return mRefuseVideoChatApi;
    }

    public String getmSubmitLocationApi() {
        return mSubmitLocationApi;
    }

    public String getmNearUserApi() {
        return mNearUserApi;
    }

    public String getmCleanLocationApi() {
        return mCleanLocationApi;
    }

    public String getmAddFriendApi() {
        return mAddFriendApi;
    }

    public String getmAgreeAddFriendApi() {
        return mAgreeAddFriendApi;
    }

    public String getmGetFriendListApi() {
        return mGetFriendListApi;
    }

    public String getmGetContactsApi() {return mGetContactsApi;}

    public String getmRefreshFriendApi() {
        return mRefreshFriendApi;
    }

    public String getmSetFriendRemarkApi() {
        return mSetFriendRemarkApi;
    }

    public String getmDeleteFriendApi() {
        return mDeleteFriendApi;
    }

    public String getmSearchFriendApi() {
        return mSearchFriendApi;
    }

    public String getmGetAddFriendNotice() {
        return mGetAddFriendNotice;
    }

    public String getmGetNoticeListApi() {
        return mGetNoticeListApi;
    }

    /**
     * Returns the same string as getHaveReadNoticeMsg, since both fields come from the same route
     * text.
     */
    public String getmNoticeMarkRead() {
        return mNoticeMarkRead;
    }

    public String getmMarkReadAll() {
        return mMarkReadAll;
    }

    public String getmAddFriendByCode() {
        return mAddFriendByCode;
    }

    public String getmSendImByCode() {
        return mSendImByCode;
    }

    public String getmGetInvitationDetailApi() {
        return mGetInvitationDetailApi;
    }

    public String getmSetFriendContactTimeApi() {
        return mSetFriendContactTimeApi;
    }

    public String getmGetStatusList() {
        return mGetStatusList;
    }

    public String getmSetDefaultStatus() {
        return mSetDefaultStatus;
    }

    public String getmSetUserStatus() {
        return mSetUserStatus;
    }

    public String getmDeleteUserStatus() {
        return mDeleteUserStatus;
    }

    public String getmSetStatusOrder() {
        return mSetStatusOrder;
    }

    /**
     * Returns the full-settings URL built from GET_ALL_SETTING.
     */
    public String getmGetAllStatus()
    {
        return mGetAllSetting;
    }

    public String getmSaveCommonSetting()
    {
        return mSaveCommonSetting;
    }

    public String getmThanksListApi() {
        return mThanksListApi;
    }

    public String getmSuggestApi() {
        return mSuggestApi;
    }

    public String getmBlockedListApi()
    {
        return mBlockedListApi;
    }

    public String getmBirthdaySetApi(){
        return mBirthdaySetApi;
    }
    public String getmSetAlbumApi(){
        return mSetAlbumApi;
    }
    public String getmSetAlbumCodeTimeApi(){
        return mSetAlbumCodeTimeApi;
    }
    public String getmRestoreAlbumApi(){ return mRestoreAlbumApi;}

    public String getmGetUserMedalListApi() {
        return mGetUserMedalListApi;
    }

    public String getmSetUserMedalApi() {
        return mSetUserMedalApi;
    }

    public String getmCancelMedalApi() {
        return mCancelMedalApi;
    }

    public String getmGetCurrentMedalApi() {
        return mGetCurrentMedalApi;
    }

    public String getmSetMsgAllowApi()
    {
        return mSetMsgAllowApi;
    }

    /**
     * Returns the URL of the token route built from GetTencentToken, not a token. The caller makes
     * the request.
     */
    public String getTencentToken()
    {
        return mGetTencentTokenApi;
    }

    public String getCreateVideoChatApi(){
        return mCreateVideoChatApi;
    }

    /**
     * Backed by a final field, so the value can never differ from what the constructor built.
     */
    public String getInviteToVideoChatApi(){
        return mInviteToVideoChatApi;
    }

    public String getSetChatStateApi(){
        return mSetChatStateApi;
    }

    public String getMemberListApi(){
        return mGetMemberListApi;
    }

    public String getLeaveVideoChatApi(){
        return mLeaveVideoChatApi;
    }

    public String getCancelVedioChatApi(){
        return mCancelVedioChatApi;
    }

    public String getDelMemberApi(){
        return mDelMemberApi;
    }

    public String getmUpdateAppApi(){
        return mUpdateAppApi;
    }

    public String getmGetPartnerSettingApi()
    {
        return mGetPartnerSettingApi;
    }

    public String getmPartnerSwitchApi()
    {
        return mPartnerSwitchApi;
    }

    public String getmPartnerTakeOffline()
    {
        return mPartnerTakeOffline;
    }

    public String getmPartnerSetUserRvata()
    {
        return mPartnerSetUserRvata;
    }

    public String getmGetPartnerList(){
        return mGetPartnerList;
    }

    public String getmCheckPartnerState()
    {
        return mCheckPartnerState;
    }

    /**
     * Returns the CloudPhotos list URL built from GET_PHOTOS.
     */
    public String getPhotoListAPi(){
        return mGetPhotosApi;
    }

    public String getmSetQrcodeApi(){
        return mSetQrcodeApi;
    }

    public String getmGetQrcodeApi(){
        return mGetQrcodeApi;
    }
    public String getUploadPhotoApi(){
        return mUploadPhotoApi;
    }

    /**
     * Returns the URL built from DELETE_PHOTO, the CloudPhotos route.
     */
    public String getDeletePhotoApi(){
        return mDeletePhotoApi;
    }

    public String getIMReceiptApi(){
        return mGetIMReceiptApi;
    }

    public String getNoLogSuggestApi()
    {
        return mNoLogSuggestApi;
    }

    /**
     * Returns the full refresh-token URL with endpoint and indicator, not just the bare route.
     */
    public String getRefreshTokenUri()
    {
        return mRefreshTokenApi;
    }

    public String getSuppleUserInfoApi()
    {
        return mSuppleUserInfoApi;
    }

    public String getChatWithRobotApi()
    {
        return mChatWithRobotApi;
    }

    /**
     * Returns the statistics URL built from INIT_STATISTIC. Like every getter here, it needs an
     * instance from getInstance, which is null before init.
     */
    public String getInitStatisticApi()
    {
        return mInitStatisticsApi;
    }
}
