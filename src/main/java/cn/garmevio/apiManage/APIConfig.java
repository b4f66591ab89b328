/*
 * Holds one process-wide instance that turns a base endpoint, an API version and a server
 * indicator into the full URL of every account, cloud-photo, portfolio, credit and invite call. A
 * caller runs one of the init overloads once. The private constructor reads the host app's package
 * name to pick an app name and a URL segment, and passes these with the mapped indicator to
 * ApiConfig.init. It then builds each URL as endpoint/urlAppName/biz/indicator followed by a fixed
 * route. getInstance hands the instance out, and clearConfig drops it together with ApiConfig's
 * state so the next init can build a new one.
 */
package cn.garmevio.apiManage;

import android.content.Context;
import android.util.Log;

import cn.garmevio.api.ApiConfig;
import cn.garmevio.apiManage.utils.log.PLog;

//登陆相关的api管理类
public class APIConfig {
	/**
	 * Chosen by the three-argument init for every indicator except "beta", null included.
	 */
	public static final String DEFAULT_END_POINT = "http://open.api.example";

	/**
	 * Used only when the three-argument init receives exactly "beta"; the four-argument init
	 * ignores both defaults and takes the caller's URL.
	 */
	public static final String DEFAULT_END_POINT_BETA = "http://beta.api.example/beauty/app/api";//测试服务器

	private static final String TAG = "APIConfig";
	/**
	 * The three indicator strings are compared case-sensitively in the constructor and in init.
	 * Any other value leaves the ApiConfig indicator null, but the raw string still goes into the
	 * URL path.
	 */
	public static final String VER_INDICATOR_PROD = "prod";
	public static final String VER_INDICATOR_DEV = "dev";
	public static final String VER_INDICATOR_BETA = "beta";
	/**
	 * 选择美人相机
	 */
	public static final String BEAUTY_NAME = "beauty_camera_android";
	/**
	 * App name used when the host package equals POCO_PACKAGE_NAME.
	 */
	public static final String POCO_NAME = "poco_camera_android";
	/**
	 * 手机上安装的对应PMix包名
	 */
	public static final String MIX_PACKAGE_NAME = "cn.garmevio.pMix";
	/**
	 * Each *_NAME value becomes mAppName and each *_URL_NAME value becomes the path segment
	 * mUrlAppName once the constructor matches the host package against the matching
	 * *_PACKAGE_NAME.
	 */
	public static final String MIX_NAME = "art_camera_android";
	public static final String MIX_URL_NAME = "art_camera";


	/**
	 * 手机上安装的对应BabyCamera包名
	 */
	public static final String BABY_PACKAGE_NAME = "cn.garmevio.BabyCamera";
	public static final String BABY_NAME = "baby_camera_android";
	public static final String BABY_URL_NAME = "baby_camera";

	/**
	 * 手机上安装的对应Janeplus包名
	 */
	public static final String JANEPLUS_PACKAGE_NAME = "cn.garmevio.janeplus";
	public static final String JANEPLUS_NAME = "jianke_app_android";
	public static final String JANEPLUS_URL_NAME = "janeplus";
	/**
	 * 手机上安装的对应jane包名
	 */
	public static final String JANE_PACKAGE_NAME = "cn.garmevio.jane";
	public static final String JANE_NAME = "jianpin_app_android";
	public static final String JANE_URL_NAME = "jane";
	/**
	 * 手机上安装的对应beautyCamera包名
	 */
	public static final String BEAUTY_PACKAGE_NAME = "my.beautyCamera";
	public static final String BEAUTY_URL_NAME = "beauty_camera";

	/**
	 * 手机上安装的对应Interphoto2包名
	 */
	public static final String INTERPHOTO_PACKAGE_NAME = "cn.garmevio.interphoto2";

	//-----------------------------圈子
	/**
	 * 圈子包名
	 */
	public static final String CIRCLE_PACKAGE_NAME="com.taotie.circle";
	
	/**
	 * 手机上安装的对应poco相机包名
	 */
	public static final String POCO_PACKAGE_NAME = "my.PCamera";
	/**
	 * Same value as BEAUTY_URL_NAME, so URLs built under POCO_PACKAGE_NAME share their path
	 * segment with the fallback case.
	 */
	public static final String POCO_URL_NAME = "beauty_camera";


	/**
	 * Within this class, written only by the four-argument init and cleared by clearConfig; null
	 * until init has run.
	 */
	public static APIConfig sLoginBizConfig;
	/**
	 * Base URL kept as given; getEndPoint returns it unchanged and every built URL starts with it.
	 */
	private String mEndPoint;//api入口
	/**
	 * Each route below is appended to the per-instance prefix built in the constructor, and each
	 * already ends with an ?r= query parameter.
	 */
	private static final String ALIYUN_TOKEN_URI = "/api/public/index.php?r=Common/AliyunOSSToken";
	private static final String USER_AVATAR_URI = "/api/public/index.php?r=Common/GetBeautyOssToken";
	private static final String GET_VERIFY_CODE_URI = "/api/public/index.php?r=MessageVerify/SendSmsVerifyCode";
	private static final String CHECK_VERIFY_CODE_URI = "/api/public/index.php?r=MessageVerify/CheckSmsVerifyCode";
	private static final String REGISTER_URI = "/api/public/index.php?r=OAuth/Register";
	private static final String REGISTER_USER_INFO_URI = "/api/public/index.php?r=OAuth/RegisterUserInfo";
	private static final String LOGIN_URI = "/api/public/index.php?r=OAuth/Login";
	private static final String FORGET_PWD_URI = "/api/public/index.php?r=OAuth/Forget";
	private static final String RESET_PWD_URI = "/api/public/index.php?r=OAuth/ChangePassword";
	private static final String BIND_PHONE_URI = "/api/public/index.php?r=OAuth/BindMobile";
	private static final String REFRESH_TOKEN_URI = "/api/public/index.php?r=OAuth/RefreshToken";
	private static final String TP_LOGIN_URI = "/api/public/index.php?r=TPOAuth/Auth";
	private static final String CHECK_TP_LOGIN_URI = "/api/public/index.php?r=TPOAuth/CheckPartnerLoginAccount";
	private static final String TP_RELATE_PHONE = "/api/public/index.php?r=User/BindMobile";
	private static final String GET_USER_INFO_URI = "/api/public/index.php?r=User/GetUserInfo";
	private static final String UPDATE_USER_INFO_URI = "/api/public/index.php?r=User/UpdateUserInfo";
	private static final String CREDIT_URI = "/api/public/index.php?r=Credit/Trigger";
	private static final String CHANGE_BIND_PHONE_URI = "/api/public/index.php?r=User/ChangeBindPhone";
	private static final String VERIFY_PASSWORD_URI = "/api/public/index.php?r=User/VerifyPassword";
	private static final String CHANGE_TO_POCO_ID_URI = "/api/public/index.php?r=User/ChangeToPocoID";
	private static final String PUBLISH_WORLD_ARTICLE_URI = "/api/public/index.php?r=User/PublishWorldArticle";
	/**
	 * Despite PLAZA in its name, this is the GetPortfolio route and feeds mGetPortfolioApi, while
	 * GET_PLAZA_PORTFOLIO_URI feeds mGetPlazaPortfolioApi.
	 */
	private static final String GETPLAZA_PORTFOLIO_URI = "/api/public/index.php?r=Portfolio/GetPortfolio";
	private static final String UPLOAD_PHOTO_URI = "/api/public/index.php?r=CloudPhotos/SavePhoto";
	private static final String CREATE_FOLDER_URI = "/api/public/index.php?r=CloudPhotos/createFolder";
	private static final String UPDATE_FOLDER_URI = "/api/public/index.php?r=CloudPhotos/UpdateFolder";
	private static final String MOVE_PHOTO_URI = "/api/public/index.php?r=CloudPhotos/movePhoto";
	private static final String GET_FOLDER_LIST_URI = "/api/public/index.php?r=CloudPhotos/GetFolderList";
	private static final String GET_PHOTO_LIST_URI = "/api/public/index.php?r=CloudPhotos/GetFolderImgList";
	private static final String GET_PHOTO_URI = "/api/public/index.php?r=CloudPhotos/GetPhotoInfo";
	private static final String GET_VOLUME_URI = "/api/public/index.php?r=CloudPhotos/GetVolume";
	private static final String GET_DELETE_PHOTOSURL = "/api/public/index.php?r=CloudPhotos/DelPhoto";
	private static final String GET_DELETE_FOLDERURL = "/api/public/index.php?r=CloudPhotos/DeleteFolder";
	private static final String ADD_PORTFOLIO_URI = "/api/public/index.php?r=Portfolio/AddPortfolio";
	private static final String DEL_PORTFOLIO_URI = "/api/public/index.php?r=Portfolio/DelPortfolio";
	private static final String UPDATE_PORTFOLIO_URI = "/api/public/index.php?r=Portfolio/UpdatePortfolio";
	private static final String GET_PLAZA_PORTFOLIO_URI = "/api/public/index.php?r=Portfolio/getPlazaPortfolio";//广场作品接口
	private static final String GET_SQUARE_CATEGORY_URI = "/api/public/index.php?r=Portfolio/GetSquareCategory";//广场分类接口
	private static final String CREATE_DIRID_URI = "/api/public/index.php?r=Portfolio/CreateDirId";//创建作品目录ID接口
	private static final String CHANGE_IS_PUBLICSTATUS_URI = "/api/public/index.php?r=Portfolio/ChangeIsPublicStatus";//改为公开状态接口
	private static final String REPORT_URL = "/api/public/index.php?r=Portfolio/UserReport";//举报作品
	private static final String GET_QINIU_OSS_UPLOAD_TOKEN_URI = "/api/public/index.php?r=Common/GetQiniuOssUploadToken";//获取七牛
	private static final String QINIU_OSS_UNZIP_URI = "/api/public/index.php?r=Common/QiniuOssUnzip";//获取七牛解压缩接口
	private static final String CREDIT_INCOME_URI = "/api/public/index.php?r=Credit/CreditIncome";//积分增减接口
	private static final String CREDIT_CONSUMER_URI = "/api/public/index.php?r=Credit/CreditConsumer";//积分消耗接口
	private static final String INVITE_FRIEND_URI = "/api/public/index.php?r=Invite/InviteFriend";//好友邀请接口
	private static final String INVITE_CODE_URI = "/api/public/index.php?r=Invite/InviteCode";//邀请码管理接口
	private static final String COMMIT_CODE_URI = "/api/public/index.php?r=Invite/CommitCode";//提交积分账户邀请码接口
	private static final String WAP_DUTY_URI = "/api/public/index.php?r=WapDuty/List";//法律事务接口
	/**
	 * Each field below holds a fully built URL, assigned once in the constructor and read back
	 * through its getter; nothing in the class changes them afterwards.
	 */
	private String mAliyunTokenApi;
	private String mUserAvatarApi;
	private String mVCodeApi;
	private String mCheckVCodeApi;
	private String mRegisterApi;
	private String mRegisterUserInfoApi;
	private String mLoginApi;
	private String mForgetPwdApi;
	private String mResetPwdApi;
	private String mBindPhoneApi;
	private String mRefreshTokenApi;
	private String mTPLoginApi;
	private String mCheckTPLoginApi;
	private String mRelatePhoneApi;
	private String mUserInfoApi;
	private String mUpdateUserInfoApi;
	private String mCreditApi;
	private String mChangeBindPhoneApi;
	private String mVerifyPasswordApi;
	private String mChangeToPocoIDApi;
	private String mPublishWorldArticleApi;
	private String mUploadPhotoApi;
	private String mCreateFolderApi;
	private String mUpdateFolderApi;
	private String mMovePhotoApi;
	private String mGetFolderListApi;
	private String mGetPhotoListApi;
	private String mGetPhotoApi;
	private String mGetVolumeApi;
	private String mGetDeletePhotosApi;
	private String mGetDeleteFolderApi;
	private String mAddPortfolioApi;
	private String mDelPortfolioApi;
	private String mGetPlazaPortfolioApi;
	private String mGetPortfolioApi;
	private String mUpdatePortfolioApi;
	private String mGetSquareCategoryApi;//获取广场分类接口
	private String mCreateDirIdApi;//创建作品目录ID接口
	private String mChangeIsPublicStatusApi;//改为公开作品接口
	private String mReportApi;//举报作品接口
	private String mGetQiniuOssUploadTokenApi;//获取七牛接口
	private String mQiniuOssUnzipApi;//获取解压缩ID
	private String mCreditIncomeApi;//积分增减接口
	private String mCreditConsumerApi;//积分消耗接口
	private String mInviteFriendApi;//好友邀请
	private String mInviteCodeApi;//邀请码接口
	private String mCommitCodeApi;//提交邀请码接口
	private String mWapDutyApi;//法律事务列表
	
	/**
	 * The constructor replaces this initializer with its ver argument, so getApiVer returns
	 * whatever init received, null included.
	 */
	private String mApiVer = "1.0.0";// 版本号
	/**
	 * Raw indicator string from init; it drives the ApiConfig indicator mapping and is also the
	 * last segment of the URL prefix.
	 */
	private String mApiVerInd;//服务器标示
	/**
	 * Read once from the application context in the constructor.
	 */
	private String mPkgName;
	private String mAppName;
	/**
	 * Path segment placed right after the endpoint in every built URL.
	 */
	private String mUrlAppName;

	/**
	 * ctx must be non-null because its application context supplies the package name. mAppName and
	 * mUrlAppName are chosen first because ApiConfig.init and the URL prefix both need them.
	 */
	private APIConfig(Context ctx, String endPoint, String ver, String tokenVer) {
		mEndPoint = endPoint;
		mApiVer = ver;
		mApiVerInd = tokenVer;
		mPkgName = ctx.getApplicationContext().getPackageName();
		// Exact, case-sensitive match against the known package names. Any other package,
		// INTERPHOTO_PACKAGE_NAME and CIRCLE_PACKAGE_NAME among them, falls through to BEAUTY_NAME
		// and BEAUTY_URL_NAME. Example: BABY_PACKAGE_NAME yields BABY_NAME and BABY_URL_NAME.
		if(mPkgName.equals(POCO_PACKAGE_NAME)){
			mAppName = POCO_NAME;
			mUrlAppName = POCO_URL_NAME ;
		}
		else if (mPkgName.equals(BABY_PACKAGE_NAME)) {
			mAppName = BABY_NAME;
			mUrlAppName = BABY_URL_NAME ;
		} else if (mPkgName.equals(MIX_PACKAGE_NAME)) {
			mAppName = MIX_NAME;
			mUrlAppName = MIX_URL_NAME ;
		} else if (mPkgName.equals(JANE_PACKAGE_NAME)) {
			mAppName = JANE_NAME;
			mUrlAppName = JANE_URL_NAME ;
		} else if (mPkgName.equals(JANEPLUS_PACKAGE_NAME)) {
			mAppName = JANEPLUS_NAME;
			mUrlAppName = JANEPLUS_URL_NAME ;
		} else {
			mAppName = BEAUTY_NAME;
			mUrlAppName = BEAUTY_URL_NAME ;
		}
		// Calling equals on the constants keeps a null tokenVer from throwing. The three constants
		// differ, so at most one branch assigns; an unknown or null indicator leaves ind null when
		// it is passed to ApiConfig.init.
		ApiConfig.ApiInd ind = null;
		if (VER_INDICATOR_DEV.equals(tokenVer)) {
			ind = ApiConfig.ApiInd.DEV;
		}
		if (VER_INDICATOR_PROD.equals(tokenVer)) {
			ind = ApiConfig.ApiInd.PROD;
		}
		if (VER_INDICATOR_BETA.equals(tokenVer)) {
			ind = ApiConfig.ApiInd.BETA;
		}
		
		// Passes endpoint, version, indicator and both app names to ApiConfig, so that class is
		// set up only through this constructor; clearConfig resets both together.
		ApiConfig.init(ctx, endPoint, ver, ind, mUrlAppName,mAppName);
		PLog.init();
		// Example: with endpoint E, BABY_PACKAGE_NAME and indicator "dev", temp is
		// E/baby_camera/biz/dev and mLoginApi becomes
		// E/baby_camera/biz/dev/api/public/index.php?r=OAuth/Login. A null indicator is
		// concatenated as the text null.
		String temp = mEndPoint + "/" + mUrlAppName + "/biz/" + mApiVerInd;

		mAliyunTokenApi = temp + ALIYUN_TOKEN_URI;
		mUserAvatarApi = temp + USER_AVATAR_URI;
		mVCodeApi = temp + GET_VERIFY_CODE_URI;
		mCheckVCodeApi = temp + CHECK_VERIFY_CODE_URI;
		mRegisterApi = temp + REGISTER_URI;
		mRegisterUserInfoApi = temp + REGISTER_USER_INFO_URI;
		mLoginApi = temp + LOGIN_URI;
		mForgetPwdApi = temp + FORGET_PWD_URI;
		mResetPwdApi = temp + RESET_PWD_URI;
		mBindPhoneApi = temp + BIND_PHONE_URI;
		mRefreshTokenApi = temp + REFRESH_TOKEN_URI;
		mTPLoginApi = temp + TP_LOGIN_URI;
		mCheckTPLoginApi = temp + CHECK_TP_LOGIN_URI;
		mRelatePhoneApi = temp + TP_RELATE_PHONE;
		mUserInfoApi = temp + GET_USER_INFO_URI;
		mUpdateUserInfoApi = temp + UPDATE_USER_INFO_URI;
		mCreditApi = temp + CREDIT_URI;
		mChangeBindPhoneApi = temp + CHANGE_BIND_PHONE_URI;
		mVerifyPasswordApi = temp + VERIFY_PASSWORD_URI;
		mChangeToPocoIDApi = temp + CHANGE_TO_POCO_ID_URI;
		mPublishWorldArticleApi = temp + PUBLISH_WORLD_ARTICLE_URI;
		mUploadPhotoApi = temp + UPLOAD_PHOTO_URI;
		mCreateFolderApi = temp + CREATE_FOLDER_URI;
		mUpdateFolderApi = temp + UPDATE_FOLDER_URI;
		mMovePhotoApi = temp + MOVE_PHOTO_URI;
		mGetFolderListApi = temp + GET_FOLDER_LIST_URI;
		mGetPhotoListApi = temp + GET_PHOTO_LIST_URI;
		mGetPhotoApi = temp + GET_PHOTO_URI;
		mGetVolumeApi = temp + GET_VOLUME_URI;
		mGetDeletePhotosApi = temp + GET_DELETE_PHOTOSURL;
		mGetDeleteFolderApi = temp + GET_DELETE_FOLDERURL;
		mAddPortfolioApi = temp + ADD_PORTFOLIO_URI;
		mDelPortfolioApi = temp + DEL_PORTFOLIO_URI;
		mGetPlazaPortfolioApi = temp + GET_PLAZA_PORTFOLIO_URI;
		// Takes GETPLAZA_PORTFOLIO_URI, the GetPortfolio route; the plaza route was assigned to
		// mGetPlazaPortfolioApi just above.
		mGetPortfolioApi = temp + GETPLAZA_PORTFOLIO_URI;
		mUpdatePortfolioApi = temp + UPDATE_PORTFOLIO_URI;
		mGetSquareCategoryApi = temp + GET_SQUARE_CATEGORY_URI;//广场分类接口
		mCreateDirIdApi = temp + CREATE_DIRID_URI;//创建作品目录ID接口
		mChangeIsPublicStatusApi = temp + CHANGE_IS_PUBLICSTATUS_URI;//改为公开作品接口
		mReportApi = temp + REPORT_URL;//举报作品接口
		mGetQiniuOssUploadTokenApi = temp + GET_QINIU_OSS_UPLOAD_TOKEN_URI;//获取七牛接口
		mQiniuOssUnzipApi = temp + QINIU_OSS_UNZIP_URI;//获取七牛解压缩ID接口
		mCreditIncomeApi = temp+ CREDIT_INCOME_URI;//积分增减接口
		mCreditConsumerApi = temp+ CREDIT_CONSUMER_URI;//积分消耗接口
		mInviteFriendApi = temp+ INVITE_FRIEND_URI;//好友邀请接口
		mInviteCodeApi = temp+ INVITE_CODE_URI;//邀请码接口
		mCommitCodeApi = temp+ COMMIT_CODE_URI;//提交邀请码接口
		mWapDutyApi = temp + WAP_DUTY_URI;//法律事务
	}

	/**
	 * 获取 APIConfig 实例
	 */
	public static APIConfig getInstance() {
		// Never creates an instance. Before init, or after clearConfig, it logs a debug message
		// and returns null, so callers must run init first.
		if (sLoginBizConfig == null) {
			Log.d(TAG, "Api Configuration not init yet...");
		}
		return sLoginBizConfig;
	}

	/**
	 * Drops this instance and ApiConfig's state together. The next init then builds a fresh
	 * instance, which is the only way to switch endpoint, indicator or version once an instance
	 * exists.
	 */
	public static void clearConfig() {
		sLoginBizConfig = null;
		ApiConfig.clearConfig();
	}

	/**
	 * 初次初始化，传递参数使用
	 * 
	 * @param appVer
	 *            App版本 example: 1.0.0
	 * @param apiInd
	 *            服务器标示（prod/dev/beta）
	 */
	public static void init(Context ctx, String appVer, String apiInd) {
		// The null check guards the equals call, and only the exact lowercase "beta" selects
		// DEFAULT_END_POINT_BETA. "BETA", "dev", "prod" and null all get DEFAULT_END_POINT, and
		// the indicator itself is passed on unchanged.
		if(apiInd != null && apiInd.equals(VER_INDICATOR_BETA)){
			init(ctx, DEFAULT_END_POINT_BETA, appVer, apiInd);
		}else{
			init(ctx,DEFAULT_END_POINT, appVer, apiInd);
		}
	}

	/**
	 * 初次初始化，传递参数使用
	 *
	 * @param baseApiUrl
	 *            API地址
	 * @param appVer
	 *            App版本 example: 1.0.0
	 * @param apiInd
	 *            服务器标示（prod/dev/beta）
	 */
	public static void init(Context ctx, String baseApiUrl, String appVer, String apiInd) {
		// Only the first call builds the instance. Later calls return without effect even when
		// their arguments differ, until clearConfig empties the slot.
		if (sLoginBizConfig == null) {
			// The second check inside the class lock means concurrent first calls construct at
			// most one instance.
			synchronized (APIConfig.class) {
				if (sLoginBizConfig == null) {
					sLoginBizConfig = new APIConfig(ctx, baseApiUrl, appVer, apiInd);
				}
			}
		}
	}
	/**
	 * Endpoint exactly as passed to init, without the app, biz or indicator segments.
	 */
	public String getEndPoint() {
		return mEndPoint;
	}

	/**
	 * Whatever ver init received; the field's initializer value never outlives construction.
	 */
	public String getApiVer() {
		return mApiVer;
	}

	/**
	 * Indicator string exactly as passed, not the ApiConfig enum it was mapped to.
	 */
	public String getApiVerInd() {
		return mApiVerInd;
	}

	/**
	 * Package name read at construction, returned even when it matched none of the known packages.
	 */
	public String getPkgName() {
		return mPkgName;
	}

	/**
	 * One of the *_NAME constants, and BEAUTY_NAME for any unmatched package.
	 */
	public String getAppName() {
		return mAppName;
	}

	/**
	 * These getters return URLs fixed in the constructor, and each needs getInstance() to have
	 * returned a non-null instance first.
	 */
	public String getAliyunTokenApi() {
		return mAliyunTokenApi;
	}
	public String getBindPhoneApi() {
		return mBindPhoneApi;
	}

	public String getCheckVCodeApi() {
		return mCheckVCodeApi;
	}

	public String getForgetPwdApi() {
		return mForgetPwdApi;
	}

	public String getUserAvatarApi() {
		return mUserAvatarApi;
	}

	public String getUserInfoApi() {
		return mUserInfoApi;
	}

	public String getVCodeApi() {
		return mVCodeApi;
	}

	public String getLoginApi() {
		return mLoginApi;
	}

	public String getRefreshTokenApi() {
		return mRefreshTokenApi;
	}

	public String getRegisterApi() {
		return mRegisterApi;
	}

	public String getRegisterUserInfoApi() {
		return mRegisterUserInfoApi;
	}

	public String getResetPwdApi() {
		return mResetPwdApi;
	}
	/**
	 * Built from TP_RELATE_PHONE, the User/BindMobile route, unlike getBindPhoneApi, which uses
	 * OAuth/BindMobile.
	 */
	public String getRelatePhoneApi() {
		return mRelatePhoneApi;
	}

	public String getUpdateUserInfoApi() {
		return mUpdateUserInfoApi;
	}

	/**
	 * Credit/Trigger route; the income and consumption routes have their own getters further down.
	 */
	public String getCreditApi() {
		return mCreditApi;
	}

	/**
	 * User/ChangeBindPhone route, separate from both BindMobile URLs.
	 */
	public String getChangeBindPhoneApi() {
		return mChangeBindPhoneApi;
	}

	public String getVerifyPasswordApi() {
		return mVerifyPasswordApi;
	}

	public String getChangeToPocoIDApi() {
		return mChangeToPocoIDApi;
	}

	public String getPublishWorldArticleApi() {
		return mPublishWorldArticleApi;
	}
	
	public String getTPLoginApi() {
		return mTPLoginApi;
	}
	
	public String getCheckTPLoginApi() {
		return mCheckTPLoginApi;
	}

	public String getCreateFolderApi() {
		return mCreateFolderApi;
	}

	public String getGetFolderListApi() {
		return mGetFolderListApi;
	}

	public String getGetPhotoApi() {
		return mGetPhotoApi;
	}

	public String getGetPhotoListApi() {
		return mGetPhotoListApi;
	}

	/**
	 * Backed by mGetDeletePhotosApi, the DelPhoto route.
	 */
	public String getDeletePhotosApi() {
		return mGetDeletePhotosApi;
	}

	public String getMovePhotoApi() {
		return mMovePhotoApi;
	}

	/**
	 * Backed by mGetDeleteFolderApi, the DeleteFolder route.
	 */
	public String getDeleteFolderApi() {
		return mGetDeleteFolderApi;
	}

	public String getUpdateFolderApi() {
		return mUpdateFolderApi;
	}

	public String getUploadPhotoApi() {
		return mUploadPhotoApi;
	}

	public String getGetVolumeApi() {
		return mGetVolumeApi;
	}

	public String getAddPortfolioApi() {
		return mAddPortfolioApi;
	}
	public String getDelPortfolioApi() {
		return mDelPortfolioApi;
	}

	/**
	 * Plaza listing URL, built from GET_PLAZA_PORTFOLIO_URI.
	 */
	public String getPlazaPortfolioApi() {
		return mGetPlazaPortfolioApi;
	}

	/**
	 * Built from GETPLAZA_PORTFOLIO_URI, which is the GetPortfolio route, not the plaza one.
	 */
	public String getGetPortfolioApi() {
		return mGetPortfolioApi;
	}

	public String getUpdatePortfolioApi() {
		return mUpdatePortfolioApi;
	}

	public String getGetSquareCategoryApi() {
		return mGetSquareCategoryApi;
	}//广场分类接口

	public String getCreateDirIdApi() {
		return mCreateDirIdApi;
	}//创建作品目录ID接口

	public String getChangeIsPublicStatusApi() {
		return mChangeIsPublicStatusApi;
	}//改为公开作品接口
	public String getReportApi() {
		return mReportApi;
	}
	public String getGetQiniuOssUploadTokenApi() {
		return mGetQiniuOssUploadTokenApi;
	}//获取七牛接口

	public String getQiniuOssUnzipApi() {
		return mQiniuOssUnzipApi;
	}

	/**
	 * Segment such as baby_camera; POCO_PACKAGE_NAME and the fallback both give beauty_camera.
	 */
	public String getUrlAppName() {
		return mUrlAppName;
	}

	public String getCreditIncomeApi() {
		return mCreditIncomeApi;
	}//积分增减接口

	public String getCreditConsumerApi() {
		return mCreditConsumerApi;
	}//积分消耗接口

	public String getInviteFriendApi() {
		return mInviteFriendApi;
	}//好友邀请接口
	public String getInviteCodeApi() {
		return mInviteCodeApi;
	}//邀请码接口
	public String getCommitCodeApi() {
		return mCommitCodeApi;
	}//提交邀请码接口
	public String getWapDutyApi() {
		return mWapDutyApi;
	}//法律事务接口
}
