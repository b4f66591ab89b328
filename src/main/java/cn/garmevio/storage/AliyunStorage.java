/*
 * Uploads a batch of local image files to OSS object storage using temporary credentials, and
 * reports each file's progress and outcome to a Callback on the main thread. The constructor
 * starts a worker thread that requests credentials, a bucket and one key per file, gets an
 * OSSClient through GetOSS, and queues one asynchronous put per file, optionally with a server
 * callback carrying photo metadata. SDK callbacks become Messages on a main-looper MyHandler,
 * which calls the Callback. Cancel and the worker lock the same instance, so a cancel either keeps
 * the puts from being queued or cancels those already queued, and GetFederationToken fetches
 * credentials again for the base class.
 */
package cn.garmevio.storage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.login.LoginUtils;
import cn.garmevio.tianutils.NetCore2;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AliyunStorage extends AbsAliyunBase {
    /**
     * Every method is called on the main thread through MyHandler; index is the file's position in
     * AliUploadStruct.mPaths.
     */
    public interface Callback
    {
        public void onProgress(int index, long currentSize, long totalSize);//每片图片上传的进度
        public void onSuccess(int index, String suceessUrl);//上传成功，返回后成功的url
        public void onWriteDatabase(int index, String suceessUrl);//上传成功后写数据库
        public void onFailure(int index, String failUrl);//上传失败，返回传失败的url
        public void onOtherFailure();//除了上面的上传错误，还有比如网络错误，会回调所有图片失败接口
    }

    /**
     * Fields read from the credential response; all are kept as strings, the expiry included.
     */
    protected static class TokenInfo
    {
        public String m_accessKeyId;
        public String m_accessKeySecret;
        public String m_securityToken;
        public String m_expire;
        public String m_bucketName;
        public String m_endpoint;
    }

    protected static class UploadInfo extends TokenInfo
    {
        /**
         * Object names issued by the server, one per requested file; each file's suffix is
         * appended at upload time.
         */
        public String[] m_keys;
    }

    /**
     * Input of one batch: mPaths drives the counts and indexes, mUrl is where credentials are
     * requested, and mUpdateUrl is used only when mIsAlbum is true.
     */
    public static class AliUploadStruct
    {
        public String[] mPaths;
        public String mUserId;
        public String mAccessToken;
        public String mAppName;
        public String mVer;
        public String mUpdateUrl;
        public String mUrl;
        public boolean mIsAlbum;
        public int mFolderId;
    }

    protected final AliUploadStruct m_str;
    protected final Callback m_cb;

    /**
     * Set under the instance lock once puts are queued and cleared by Cancel; null means nothing
     * is queued.
     */
    protected OSSAsyncTask<PutObjectResult>[] m_tasks;
    /**
     * Read inside the worker's synchronized block and set by the synchronized Cancel, so a cancel
     * that lands during the credential request stops the puts from being queued.
     */
    protected boolean m_isCancel;

    public AliyunStorage(final Context context, AliUploadStruct str, Callback cb)
    {
        m_str = str;
        m_cb = cb;
        // With null or empty paths no thread starts and the callback is never called.
        if(m_str.mPaths != null && m_str.mPaths.length > 0) {
            // Bound to the main looper, so every Callback method runs on the UI thread even though
            // the SDK reports from its own threads.
            final MyHandler handler = new MyHandler(Looper.getMainLooper(), m_cb);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Asks for one key per path but sends only the first file's suffix.
                    UploadInfo info = GetUploadInfo(m_str.mUserId, m_str.mAccessToken, m_str.mPaths.length, m_str.mIsAlbum, NetCore2.GetFileSuffix(m_str.mPaths[0]));
                    if(info != null)
                    {
                        // GetOSS runs before the lock is taken, so Cancel is not held up while the
                        // client is built.
                        final OSSClient oss = GetOSS(context);
                        synchronized (AliyunStorage.this)
                        {
                            if(oss != null && !m_isCancel)//没有oss返回失败，或者get key之前就取消了，直接返回
                            {
                                int len = m_str.mPaths.length;
                                m_tasks = new OSSAsyncTask[len];
                                for(int i = 0; i < len; i++)
                                {
                                    final int index=i;
                                    // Each file's own suffix is appended, so files of mixed types
                                    // keep their extensions even though the request sent only the
                                    // first file's suffix.
                                    String obj = info.m_keys[i] + NetCore2.GetFileSuffix(m_str.mPaths[i]);
                                    final PutObjectRequest put = new PutObjectRequest(info.m_bucketName, obj, m_str.mPaths[i]);
                                    // This public address is reported for this index on both
                                    // success and failure.
                                    final String finalPath = "http://" + info.m_bucketName + ".oss-cn-shenzhen.aliyuncs.com/" + obj;
                                    // Hook called once per file before its put is queued, with the
                                    // address the file will have.
                                    writeDatabase(handler, index, finalPath);
                                    // Album uploads ask the storage service to call mUpdateUrl
                                    // after the put, with a form body "req=" holding the protocol
                                    // JSON.
                                    if(m_str.mIsAlbum)
                                    {
                                        put.setCallbackParam(new HashMap<String, String>(){
                                            {
                                                try
                                                {
                                                    put("callbackUrl", m_str.mUpdateUrl);
                                                    JSONObject json = new JSONObject();
                                                    json.put("user_id", m_str.mUserId);
                                                    json.put("access_token", m_str.mAccessToken);
                                                    json.put("folder_id", m_str.mFolderId);
                                                    json.put("photo_url", finalPath);
                                                    File file = new File(m_str.mPaths[index]);
                                                    // Capture time defaults to the file's modification
                                                    // time in milliseconds; an EXIF date, if present,
                                                    // replaces it.
                                                    long date = file.lastModified();
                                                    json.put("photo_volume", file.length());
                                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                                    // Only the image header is read, so width and height
                                                    // are filled without loading pixels.
                                                    opts.inJustDecodeBounds = true;
                                                    BitmapFactory.decodeFile(m_str.mPaths[index], opts);
                                                    json.put("width", opts.outWidth);
                                                    json.put("height", opts.outHeight);
                                                    try
                                                    {
                                                        String dateStr = new ExifInterface(m_str.mPaths[index]).getAttribute(ExifInterface.TAG_DATETIME);
                                                        if(dateStr != null && dateStr.length() > 0)
                                                        {
                                                            // EXIF dates have this colon form and no zone, so
                                                            // they are parsed in the device's default zone; a
                                                            // parse error keeps the file time.
                                                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                                                            date = formatter.parse(dateStr).getTime();
                                                        }
                                                    }
                                                    catch (Throwable e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                    // Sent in seconds since the epoch, e.g.
                                                    // 1500000000000 ms becomes 1500000000.
                                                    json.put("create_at", date / 1000);
                                                    put("callbackBody", "req=" + URLEncoder.encode(LoginUtils.MakeProtocolJson(m_str.mVer, m_str.mAppName, json)));
                                                }
                                                catch (Throwable e)
                                                {
                                                    // Errors are only logged, so the put is still sent
                                                    // with whatever callback entries were added before
                                                    // the failure.
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                                        @Override
                                        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                            // The current size travels as a boxed Integer in obj,
                                            // because arg1 already holds the index.
                                            Message msg = handler.obtainMessage();
                                            msg.what = PROGRESS;
                                            msg.arg1 = index;
                                            msg.obj = (int)currentSize;
                                            msg.arg2 = (int)totalSize;
                                            handler.sendMessage(msg);
                                        }
                                    });
                                    // Each task is stored at its file's index, so Cancel can stop
                                    // it.
                                    m_tasks[i] = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                        @Override
                                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = SUCCESS;
                                            msg.arg1 = index;
                                            msg.obj = finalPath;
                                            handler.sendMessage(msg);
                                        }

                                        @Override
                                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = FAILURE;
                                            msg.arg1 = index;
                                            msg.obj = finalPath;
                                            handler.sendMessage(msg);
                                        }
                                    });
                                }
                                // Returning here skips the OTHER_FAILURE message below, which is
                                // sent when credentials, the client or the cancel check kept the
                                // puts from starting.
                                return;
                            }
                            //执行到这里说明没有开始上传，通知失败
                        }
                    }
                    // Also sent after a cancel during the credential request, so onOtherFailure is
                    // called in that case too.
                    Message msg = handler.obtainMessage();
                    msg.what = OTHER_FAILURE;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Hook run once per file before its put is queued; it posts no message here.
     */
    protected void writeDatabase(MyHandler handler, int index, String finalPath){
        return;
    }


    @Override
    protected OSSFederationToken GetFederationToken() {
        // Requests credentials again with a file count of 0, so only the token fields of the
        // answer are used.
        UploadInfo info = GetUploadInfo(m_str.mUserId, m_str.mAccessToken, 0, m_str.mIsAlbum, NetCore2.GetFileSuffix(m_str.mPaths[0]));
        return info != null ? new OSSFederationToken(info.m_accessKeyId, info.m_accessKeySecret, info.m_securityToken, info.m_expire) : null;
    }

    protected UploadInfo GetUploadInfo(String userId, String accessToken, int num, boolean isAlbum, String suffix)
    {
        UploadInfo info = null;
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("user_id", userId);
            postJson.put("access_token", accessToken);
            // With a count of 0, file_base_name_arr may be absent, and m_keys then stays null.
            postJson.put("file_base_name_count", num);
            postJson.put("b_beauty_space", isAlbum);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        String result = LoginUtils.getServiceJson(m_str.mUrl, m_str.mVer, m_str.mAppName, postJson);
        try {
            // A null or non-JSON result, a missing field, or a code other than 200 all give null,
            // since any exception resets info.
            JSONObject json = new JSONObject(result);
            int code = json.getInt("code");
            if (code == 200) {
                json = json.getJSONObject("data");
                json = json.getJSONObject("ret_data");
                info = new UploadInfo();
                info.m_accessKeyId = json.getString("access_key_id");
                info.m_accessKeySecret = json.getString("access_key_secret");
                info.m_securityToken = json.getString("security_token");
                info.m_bucketName = json.getString("bucket_name");
                info.m_endpoint = json.getString("endpoint");
                info.m_expire = json.getString("expire_in");
                if(json.has("file_base_name_arr"))
                {
                    JSONArray arr = json.getJSONArray("file_base_name_arr");
                    int len = arr.length();
                    info.m_keys = new String[len];
                    for(int i = 0; i < len; i++)
                    {
                        info.m_keys[i] = arr.getString(i);
                        System.out.println("OnComplete info.m_keys[" + i + "] = " + info.m_keys[i]);
                    }
                }
            }
        }
        catch (Throwable e) {
            info = null;
            e.printStackTrace();
        }
        return info;
    }

    public synchronized void Cancel()
    {
        m_isCancel = true;//设置这个，在取key后面上传前判断是否直接返回
        if(m_tasks != null)//已经开始上传了，取消上传
        {
            int len = m_tasks.length;
            for(int i = 0; i < len; i++)
            {
                try {
                    // Each cancel is wrapped, so one failing task does not stop the rest.
                    m_tasks[i].cancel();
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
            // Cleared, so a second Cancel only sets the flag again.
            m_tasks = null;
        }
    }

    /**
     * Message codes for MyHandler; each is a separate bit.
     */
    public static final int PROGRESS = 1;
    public static final int SUCCESS = 1 << 1;
    public static final int FAILURE = 1 << 2;
    public static final int OTHER_FAILURE = 1 << 3;
    public static final int WRITE_DATABASE = 1 << 4;

    /**
     * Static, so the handler holds only the callback and no reference to the AliyunStorage
     * instance.
     */
    protected static class MyHandler extends Handler
    {
        protected AliyunStorage.Callback m_cb;

        public MyHandler(Looper looper, AliyunStorage.Callback cb)
        {
            super(looper);
            m_cb = cb;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case PROGRESS:
                {
                    if(m_cb != null)
                    {
                        // obj was boxed from an int by the progress callback.
                        m_cb.onProgress(msg.arg1, (int)msg.obj, msg.arg2);
                    }
                }
                break;
                case SUCCESS:
                {
                    if(m_cb != null)
                    {
                        m_cb.onSuccess(msg.arg1, (String)msg.obj);
                    }
                }
                break;
                case WRITE_DATABASE:{
                    m_cb.onWriteDatabase(msg.arg1, (String)msg.obj);
                }
                break;
                case FAILURE:
                {
                    if(m_cb != null)
                    {
                        m_cb.onFailure(msg.arg1, (String)msg.obj);
                    }
                }
                break;
                // After reporting, the callback is dropped, so later PROGRESS, SUCCESS or FAILURE
                // messages to this handler are ignored by the null checks.
                case OTHER_FAILURE:
                {
                    if(m_cb != null)
                    {
                        m_cb.onOtherFailure();
                        ClearAll();
                    }
                }
                break;
            }
        }

        public void ClearAll()
        {
            m_cb = null;
        }
    }
}
