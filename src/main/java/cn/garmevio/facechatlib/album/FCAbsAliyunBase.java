/*
 * Lazily builds one OSS client per instance of a subclass. The client points at the fixed OSS
 * endpoint and has two-minute connection and socket timeouts. Its federation credential provider
 * forwards every token request to the subclass's GetFederationToken, so the subclass decides where
 * credentials come from.
 */
package cn.garmevio.facechatlib.album;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

public abstract class FCAbsAliyunBase {

    public static final String ALIYUN_IMG_ENDPOINT = "img-cn-shenzhen.aliyuncs.com";
    public static final String ALIYUN_ENDPOINT = "oss-cn-shenzhen.aliyuncs.com";

    private OSSClient s_oss;

    /**
     * Synchronized so that concurrent first calls build only one client. The client is given the
     * application context, not the caller's context.
     */
    public synchronized OSSClient GetOSS(Context context) {
        if (s_oss == null) {
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(120 * 1000); // 连接超时
            conf.setSocketTimeout(120 * 1000); // socket超时
            s_oss = new OSSClient(context.getApplicationContext(), ALIYUN_ENDPOINT,new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    return GetFederationToken();
                }
            },conf);
        }
        return s_oss;
    }

    protected abstract OSSFederationToken GetFederationToken();
}
