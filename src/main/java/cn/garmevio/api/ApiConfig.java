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

	private final String mEndPoint;
	private final String mApiVer;
	private final ApiInd mApiInd;
	private final String mUrlAppName;
	private final String mAppName;

	private ApiConfig(String endPoint, String apiVer, ApiInd apiInd, String urlAppName, String appName)
	{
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
			sConfig = new ApiConfig(endPoint, apiVer, apiInd, urlAppName, appName);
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

}
