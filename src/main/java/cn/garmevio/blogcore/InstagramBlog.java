/*
 * Shares a local image file to Instagram by starting the app's share activity directly with an
 * ACTION_SEND intent carrying a file URI. sendToInstagram returns true once that activity is
 * started. Otherwise it leaves the reason in LAST_ERROR, which showErrorMessageToast can turn into
 * a toast.
 */
package cn.garmevio.blogcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.widget.Toast;

import java.io.File;

public class InstagramBlog {
    
    private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    /**
     * An explicit target, so no chooser appears and the intent goes straight to this activity of
     * the installed app.
     */
    private static final String INSTAGRAM_ACTIVITY_NAME = "com.instagram.android.activity.ShareHandlerActivity";
        
    private Context m_context;
    /**
     * Set only on failure and never reset; read it right after sendToInstagram returns false.
     */
    public int LAST_ERROR;
    
    public InstagramBlog(Context m_context) {
        this.m_context = m_context;
    }
    
    
    /**
     * True means the share activity was started, not that anything was posted.
     */
    public boolean sendToInstagram(String filePath)
    {
        boolean result = false;
        // The install check comes first, so a missing app reports BLOG_INFO_CLIENT_NO_INSTALL even when the file is also
        // missing.
        if (!Tools.checkApkExist(m_context, INSTAGRAM_PACKAGE_NAME)) 
        {
            LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
        }
        else if (filePath != null && filePath.length() > 0 && new File(filePath).exists()) 
        {
            Intent share = new Intent();
            ComponentName comp = new ComponentName(INSTAGRAM_PACKAGE_NAME, INSTAGRAM_ACTIVITY_NAME);
            share.setComponent(comp);
            
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            // From Android 7 a file:// URI handed to another app throws unless the VM policy
            // allows it, so it is allowed for this one start only.
            StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            m_context.startActivity(share);
            StrictMode.setVmPolicy(policy);
            result = true;
        }
        else
        {
            LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
        }
        return result;
    }
    
    /**
     * Shows a long toast only for the not-installed and missing-image states; other codes and a
     * null context do nothing.
     */
    public void showErrorMessageToast(Context context, int error_code){
        
        if(context != null) {
            String errorCode="";
            switch (error_code) {    
            	
                case WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL:
                    errorCode = "还没有安装Instagram客户端，需要安装后才能分享。";
                    Toast.makeText(context, errorCode, Toast.LENGTH_LONG).show();
                    break;
                    
                case WeiboInfo.BLOG_INFO_IMAGE_IS_NULL:
                    errorCode = "图片不存在，请检查图片路径。";
                    Toast.makeText(context, errorCode, Toast.LENGTH_LONG).show();
                    break;
                    
    	    	default:
    	    		break;
	    	}
        }
    }
}
