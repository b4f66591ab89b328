package cn.garmevio.api;

import android.content.Context;

/**
 * Where the api requests go: the end point, the app's name in the path and the server
 * indicator (prod, beta, dev), set up by APIConfig.
 */
public class ApiConfig
{
	public enum ApiInd
	{
		PROD("prod"), BETA("beta"), DEV("dev");

		public final String value;

		ApiInd(String value)
		{
			this.value = value;
		}
	}

	private static ApiConfig sConfig;

	private final Context mContext;
	private final String mEndPoint;
	private final String mApiVer;
	private final ApiInd mApiInd;
	private final String mUrlAppName;
	private final String mAppName;

	private ApiConfig(Context context, String endPoint, String apiVer, ApiInd apiInd, String urlAppName, String appName)
	{
		mContext = context;
		mEndPoint = endPoint;
		mApiVer = apiVer;
		mApiInd = apiInd;
		mUrlAppName = urlAppName;
		mAppName = appName;
	}

	public static synchronized void init(Context ctx, String endPoint, String apiVer, ApiInd apiInd, String urlAppName, String appName)
	{
		if(sConfig == null)
		{
			sConfig = new ApiConfig(ctx.getApplicationContext(), endPoint, apiVer, apiInd, urlAppName, appName);
		}
	}

	public static synchronized void clearConfig()
	{
		sConfig = null;
	}

	public static ApiConfig getInstance()
	{
		return sConfig;
	}

	/**
	 * The script every api request goes to, e.g. http://open.api.example/beauty_camera/biz/prod/api/public/index.php
	 */
	public String getApiBaseUrl()
	{
		return mEndPoint + "/" + mUrlAppName + "/biz/" + (mApiInd == null ? "" : mApiInd.value) + "/api/public/index.php";
	}


	public Context getContext()
	{
		return mContext;
	}

	public String getEndPoint()
	{
		return mEndPoint;
	}

	public String getApiVer()
	{
		return mApiVer;
	}

	public String getAppName()
	{
		return mAppName;
	}
}
