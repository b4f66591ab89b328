/*
 * Parses a JSON response string into an AliyunInfo that carries the storage access fields and two
 * file name lists found under data.ret_data. decodeAliyunInfo is the only entry point. It fills
 * code, message and notice from the data envelope, and fills the payload only when ret_code is 0.
 * A null result means the text could not be parsed or a required key was missing; every non-null
 * result has mCode set.
 */
package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AliyunInfo extends BaseResponseInfo
{
	public     String mAccessKeyId;
	public     String mAccessKeySecret;
	public     String mSecurityToken;
	public     String mBucketName;
	public     String mExpireIn;
	public     String mEndPoint;
	public     String mImgEndPoint;
	/**
	 * Filled in the order of file_base_name_arr; both lists stay null unless ret_code is 0 and
	 * ret_data is present.
	 */
	public     List<String> mFileBaseNameList;
	public     List<String> mFileBaseNameUrlList;
	/**
	 * JSON key names read by decodeAliyunInfo; ret_code, ret_msg and ret_notice sit in data, and
	 * the rest sit in data.ret_data.
	 */
	public static final class AliyunEntry
	{
		public final static String CODE = "ret_code";
		public final static String MSG = "ret_msg";
		public final static String NOTICE = "ret_notice";
		public final static String ACCESS_KEY_ID = "access_key_id";
		public final static String ACCESS_KEY_SECRET = "access_key_secret";
		public final static String SECURITY_TOKEN = "security_token";
		public final static String BUCKET_NAME = "bucket_name";
		public final static String EXPIRE_IN = "expire_in";
		public final static String END_POINT = "endpoint";
		public final static String IMG_END_POINT = "img_endpoint";
		public final static String FILE_BASE_NAME_LIST = "file_base_name_arr";
		public final static String FILE_BASE_NAME_URL_LIST = "file_base_name_url_arr";
	}

	public static AliyunInfo decodeAliyunInfo(String str)
	{
		AliyunInfo out = null;

		try
		{
			JSONObject json = new JSONObject(str);
			// The outer code must be 200 before data is read; any other value, e.g. 500, yields an
			// object whose only set field is mCode = 500.
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				out = new AliyunInfo();
				int code = json.getInt(AliyunEntry.CODE);
				out.mCode = code;
				out.mMsg = json.getString(AliyunEntry.MSG);
				out.mNotice = json.getString(AliyunEntry.NOTICE);
				// All seven string keys and both arrays are required here: a missing one makes
				// getString or getJSONArray throw, so the whole result becomes null rather than
				// partly filled.
				if(code == 0 && json.has("ret_data"))
				{
					json = json.getJSONObject("ret_data");
					out.mAccessKeyId = json.getString(AliyunEntry.ACCESS_KEY_ID);
					out.mAccessKeySecret = json.getString(AliyunEntry.ACCESS_KEY_SECRET);
					out.mSecurityToken = json.getString(AliyunEntry.SECURITY_TOKEN);
					out.mBucketName = json.getString(AliyunEntry.BUCKET_NAME);
					out.mExpireIn = json.getString(AliyunEntry.EXPIRE_IN);
					out.mEndPoint = json.getString(AliyunEntry.END_POINT);
					out.mImgEndPoint = json.getString(AliyunEntry.IMG_END_POINT);

					JSONArray array = json.getJSONArray(AliyunEntry.FILE_BASE_NAME_LIST);
					out.mFileBaseNameList = new ArrayList<String>();
					for(int i = 0; i < array.length(); i++)
					{
						// The cast throws for a non-string element, and the catch turns that into
						// a null result.
						out.mFileBaseNameList.add((String)array.get(i));
					}

					array = json.getJSONArray(AliyunEntry.FILE_BASE_NAME_URL_LIST);
					out.mFileBaseNameUrlList = new ArrayList<String>();
					for(int i = 0; i < array.length(); i++)
					{
						out.mFileBaseNameUrlList.add((String)array.get(i));
					}
				}
			}
			else
			{
				out = new AliyunInfo();
				out.mCode = json.getInt("code");
			}
		}
		catch(Throwable e)
		{
			out = null;
			e.printStackTrace();
		}
		return out;
	}
}
