/*
 * Fetches temporary Aliyun upload credentials from a login-backed service and passes database
 * writes back to the storage handler as messages. GetUploadInfo posts the user id, token, file
 * extension and count, then turns a code-200 reply into an UploadInfo. writeDatabase does no
 * database work itself; it only queues a message for the handler's thread.
 */
package cn.garmevio.storage;

import android.content.Context;
import android.os.Message;

import cn.garmevio.login.LoginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AliyunStorage2 extends AliyunStorage
{
    public AliyunStorage2(Context context, AliUploadStruct str, Callback callback)
    {
        super(context, str, callback);
    }

    /**
     * Returns null when the reply code is not 200, or when building, fetching or parsing the JSON
     * fails, so callers must treat null as no credentials.
     */
    @Override
    protected UploadInfo GetUploadInfo(String userId, String token, int num, boolean isAlbum, String fileExt)
    {
        UploadInfo info = null;

	    JSONObject postJson = new JSONObject();
	    try {
		    postJson.put("user_id", userId);
		    postJson.put("access_token", token);
		    postJson.put("file_ext", fileExt);
		    postJson.put("count", num);
	    }catch (Throwable t)
	    {
		    t.printStackTrace();
	    }
        // The endpoint, version and app name all come from the upload struct held in m_str.
        String result = LoginUtils.getServiceJson(m_str.mUrl,m_str.mVer,m_str.mAppName,postJson);
        try {
            JSONObject json = new JSONObject(result);
            // Any other code leaves info null. On success the credential fields are read from
            // data.result, not from the top level.
            if (json.getInt("code") == 200) {
                json = json.getJSONObject("data").getJSONObject("result");
                info = new UploadInfo();
                info.m_accessKeyId = json.getString("access_key_id");
                info.m_accessKeySecret = json.getString("access_key_secret");
                info.m_securityToken = json.getString("security_token");
                info.m_bucketName = json.getString("bucket_name");
                info.m_endpoint = json.getString("endpoint");
                info.m_expire = json.getString("expire_in");
                // The key array is optional. When it is absent, m_keys is left untouched here.
                // When present, m_keys gets one entry per array element, in array order.
                if(json.has("file_base_name_arr"))
                {
                    JSONArray keys = json.getJSONArray("file_base_name_arr");
                    int len = keys.length();
                    info.m_keys = new String[len];
                    for(int i = 0; i < len; i++)
                    {
                        info.m_keys[i] = keys.getString(i);
                    }
                }
            }
        }catch (Throwable t)
        {
            // A missing field or malformed reply drops any partly filled info, so a half-built set
            // of credentials is never returned.
            info = null;
            t.printStackTrace();
        }
        return info;
    }

    @Override
    protected void writeDatabase(AliyunStorage.MyHandler handler, int pathId, String url)
    {
        // The WRITE_DATABASE message carries the path id in arg1 and the url in obj. It is handled later on the
        // handler's thread, not here.
        Message msg = handler.obtainMessage();
        msg.what = WRITE_DATABASE;
        msg.arg1 = pathId;
        msg.obj = url;
        handler.sendMessage(msg);
    }
}
