/*
 * Turns a "Controller/Action" name and a string map into a signed JSON envelope and sends it with
 * Retrofit. post sends the envelope as a form field; get sends it Base64-encoded in the query.
 * Both then go through send, which checks the network and parses the outer wrapper and then its
 * data into cls. ApiConfig.init must have run first, because every step reads
 * ApiConfig.getInstance().
 */
package cn.garmevio.api;

import android.util.Base64;

import cn.garmevio.api.listener.ReqCallbackHost;
import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.api.utils.L;
import cn.garmevio.api.utils.ServiceGenerator;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetState;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Sends an api request ("Controller/Action" at ApiConfig's base url) in the app's envelope and
 * hands the answer to the listener: the data object parsed into the answer class on success
 * (ret_code 0), onException for a refusal, onExpire for an expired token (205).
 */
public class ApiReq
{
	/**
	 * CODE_OK is compared with the wrapper's own code, not the HTTP status. The data's ret_code is
	 * checked separately in send.
	 */
	public static final int CODE_OK = 200;
	public static final int CODE_EXPIRE = 205;

	public interface ApiService
	{
		@FormUrlEncoded
		@POST
		Call<String> post(@Url String url, @Field("req") String req);

		@GET
		Call<String> get(@Url String url);
	}

	private static final Gson sGson = new Gson();

	public static <T extends BaseRespInfo> Call<String> post(String uri, Map<String, String> param, ReqListener<T> listener, Class<? extends BaseRespInfo> cls)
	{
		ApiConfig config = ApiConfig.getInstance();
		return send(service().post(config.getApiBaseUrl() + "?r=" + uri, envelope(param)), listener, cls);
	}

	public static <T extends BaseRespInfo> Call<String> get(String uri, Map<String, String> param, ReqListener<T> listener, Class<? extends BaseRespInfo> cls)
	{
		ApiConfig config = ApiConfig.getInstance();
		return send(service().get(buildGetUrl(config.getApiBaseUrl() + "?r=" + uri, param)), listener, cls);
	}

	/**
	 * url with the request envelope of param added as Base64 in req.
	 */
	public static String buildGetUrl(String url, Map<String, String> param)
	{
		// A url that already holds ?r=A/B gets &req=…, and one without a ? gets ?req=…. NO_WRAP
		// keeps the Base64 on one line, and URL encoding makes its +, / and = fit in a query.
		return url + (url.contains("?") ? "&" : "?") + "req=" + URLEncoder.encode(Base64.encodeToString(envelope(param).getBytes(), Base64.NO_WRAP));
	}

	static ApiService service()
	{
		// Retrofit needs a base url that ends in a slash. Each call takes its full address from
		// the @Url argument.
		return ServiceGenerator.create(ApiConfig.getInstance().getEndPoint() + "/", ApiService.class);
	}

	static String envelope(Map<String, String> param)
	{
		ApiConfig config = ApiConfig.getInstance();
		JSONObject out = new JSONObject();
		try
		{
			JSONObject p = new JSONObject();
			if(param != null)
			{
				for(Map.Entry<String, String> e : param.entrySet())
				{
					p.put(e.getKey(), e.getValue());
				}
			}
			String sign = CommonUtils.Encrypt("MD5", "poco_" + p + "_app");
			out.put("version", config.getApiVer());
			out.put("os_type", "android");
			out.put("ctime", System.currentTimeMillis());
			out.put("app_name", config.getAppName());
			out.put("is_enc", 0);
			// sign_code is the digest of the param JSON text wrapped in fixed text, with its first
			// five and last eight characters cut off.
			out.put("sign_code", sign.substring(5, sign.length() - 8));
			out.put("param", p);
		}
		catch(Exception e)
		{
			// If a put fails, the envelope keeps the fields added so far, and that partial JSON is
			// still returned.
			e.printStackTrace();
		}
		return out.toString();
	}

	static <T extends BaseRespInfo> Call<String> send(Call<String> call, ReqListener<T> listener, final Class<? extends BaseRespInfo> cls)
	{
		final ReqCallbackHost<T> host = new ReqCallbackHost<T>(listener);
		// Without a network the call is never enqueued. The listener gets only networkInvalid, and
		// the unsent call is still returned.
		if(!NetState.IsConnectNet(ApiConfig.getInstance().getContext()))
		{
			host.networkInvalid();
			return call;
		}
		host.onPreRequest();
		call.enqueue(new Callback<String>()
		{
			@Override
			public void onResponse(Call<String> call, Response<String> response)
			{
				RespInfoWrapper wrapper = RespInfoWrapper.convert(response.body());
				if(wrapper == null)
				{
					host.onException(response.code(), response.message());
				}
				else if(wrapper.getCode() == CODE_EXPIRE)
				{
					host.onExpire();
				}
				else if(wrapper.getCode() != CODE_OK)
				{
					host.onException(wrapper.getCode(), wrapper.getMessage());
				}
				else
				{
					// The answer class may differ from the listener's type; the caller pairs them.
					@SuppressWarnings("unchecked")
					T info = (T)sGson.fromJson(wrapper.getData(), cls);
					// Data that parses to null is reported as -1 with "no data". A nonzero
					// ret_code is reported with its own code and message.
					if(info == null || info.getRetCode() != 0)
					{
						host.onException(info == null ? -1 : info.getRetCode(), info == null ? "no data" : info.getRetMsg());
					}
					else
					{
						host.onSuccess(info);
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t)
			{
				L.e("request failed", t);
				host.onFailure(call, t);
			}
		});
		return call;
	}
}
