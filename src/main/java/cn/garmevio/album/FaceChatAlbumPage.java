/*
 * Album page that holds a stack of child frames, either the album frame or photo pagers, added as
 * child views. The most recently opened frame is kept in mFrameCallBack and gets the back key
 * first. Construction sets up the image loader, shared data, config and database helpers, starts
 * the network monitor and publishes the page in the static sInstance. SetData must come next: it
 * copies the caller's identity into static fields and opens the first frame. onClose closes every
 * child frame, frees image memory and resets the shared statics.
 */
package cn.garmevio.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;

import cn.garmevio.album.model.PhotoInfo;
import cn.garmevio.album.site.MyAlbumPageSite;
import cn.garmevio.album.utils.AlbumConfig;
import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.NetworkMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceChatAlbumPage extends IPage {

    /**
     * The top frame, which gets the first chance to consume back; it changes whenever a frame is
     * opened or removed, and is null when no child is left.
     */
    private FrameCallBack mFrameCallBack;
    public static FaceChatAlbumPage sInstance;

    public MyAlbumPageSite mSite;

    public static String mUserId;
    public static String mAccessToken;
    public static String sPeer;

    public static Object sIsOfficialMsg;

    /**
     * Shared across the album classes through the static field; emptied in clearPage.
     */
    public static List<PhotoInfo> sPhotoInfos = new ArrayList<PhotoInfo>();

    public FaceChatAlbumPage(Context context, BaseSite site) {
        super(context, site);
        mSite = (MyAlbumPageSite) site;
        sInstance = this;

        ImageLoaderUtils.init(context);
        ShareData.InitData(context);
        AlbumConfig.init(context);
        DatabaseUtils.init(context);

        NetworkMonitor.getInstance().startMonitor(getContext());
    }

    /**
     * The keys "id", "token" and "peer" must be present, because toString on a missing entry
     * throws NullPointerException; "is_official_msg" is kept as a raw object and may be null.
     */
    @Override
    public void SetData(HashMap<String, Object> params) {
        mUserId = params.get("id").toString();
        mAccessToken = params.get("token").toString();
        sPeer = params.get("peer").toString();
        sIsOfficialMsg = params.get("is_official_msg");
        // The database user is set before the album frame opens.
        DatabaseUtils.setUserId(getContext(), mUserId);
        openMyAlbumFrame();
    }

    @Override
    public void onBack() {
        // When there is no top frame, or it returns false, the page's own back() is posted to the
        // view's message queue instead of running inside this call.
        if (mFrameCallBack == null || !mFrameCallBack.onBackCall()) {
            post(new Runnable() {
                @Override
                public void run() {
                    back();
                }
            });
        }
    }

    @Override
    public void onResume() {
        //更新itemView
        String showAlbumCode = FCTagMgr.GetTagValue(getContext(), FCTags.ALBUM_LOCK);
        // Only a lock tag of exactly "1" switches album frames to the code view with type 1; photo
        // pagers always get onResume, and other children are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if(v instanceof MyAlbumFrame) {
                if (showAlbumCode != null && showAlbumCode.equals("1")) {
                    MyAlbumFrame view = (MyAlbumFrame) v;
                    view.openAlbumCodeView();
                    view.setmAlbumCodeType(1);
                }
            } else if (v instanceof PhotoPagerFrame) {
                PhotoPagerFrame view = (PhotoPagerFrame) v;
                view.onResume();
            }
        }

    }

    @Override
    public void onClose() {
        FrameCallBack callBack;
        // Every child must implement FrameCallBack, or the cast throws ClassCastException.
        for (int i = 0; i < getChildCount(); i++)
        {
            callBack = (FrameCallBack) getChildAt(i);
            callBack.onClose();
        }
        // Frames close first, then memory is released and views are detached, and clearPage resets
        // the statics last.
        ImageLoaderUtils.releaseMemory();
        removeAllViews();
        clearPage();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void back()
    {
        mSite.onReturn(null);
    }

    /**
     * Also clears SystemPhotoFrame's static instance, so no static reference keeps the closed page
     * alive.
     */
    private void clearPage() {
        sInstance = null;
        sPhotoInfos.clear();
        SystemPhotoFrame.sInstance = null;
        NetworkMonitor.getInstance().stopMonitor();
    }

    /**
     * onBackCall returns true when the frame consumed back itself.
     */
    public interface FrameCallBack {
        boolean onBackCall();
        void onClose();
    }

    public void onFrameBack(View page) {
        removeView(page);
        // getChildAt returns null when the index is out of range, so removing the last frame
        // leaves mFrameCallBack null, and the next back then closes the page.
        mFrameCallBack = (FrameCallBack) getChildAt(getChildCount() - 1);
    }

    public void openMyAlbumFrame() {
        View view = MyAlbumFrame.newInstance(getContext());
        mFrameCallBack = (FrameCallBack) view;
        addView(view);
    }

    public void openMyPhotoPager(int index) {
        View photoPager = new PhotoPagerFrame(getContext());
        mFrameCallBack = (FrameCallBack) photoPager;
        // The pager is attached before it opens at index.
        addView(photoPager);
        ((PhotoPagerFrame)mFrameCallBack).openPhotoPagerFromCloudAlbum(index);
    }

    public void openPhotoPagerFromLocal(int index) {
        View photoPager = new PhotoPagerFrame(getContext());
        mFrameCallBack = (FrameCallBack) photoPager;
        addView(photoPager);
        ((PhotoPagerFrame)mFrameCallBack).openPhotoPagerFromLocalAlbum(index);
    }


    /**
     * Fakes a blur in place. The whole image is squeezed into a strip PxToDpi_xhdpi(90) pixels
     * tall, then stretched back over my_img. For a 1080×1920 image and a strip height h, the
     * factors are (1, h/1920) and then (1, 1920/h), so only the vertical axis loses detail. my_img
     * must be mutable for the Canvas, and the same object is returned.
     */
    private Bitmap fakeGlass(Bitmap my_img, int radius, int colour)
    {
        if(my_img != null)
        {
            //		预处理
            int width = Math.round(my_img.getWidth());
            int height = Math.round(my_img.getHeight());
            int scaleRatio = 1;

            Bitmap bitmap = Bitmap.createBitmap(
                    width / scaleRatio, ShareData.PxToDpi_xhdpi(90), Bitmap.Config.ARGB_8888);

            //		优化预处理
            resizeBitmap(bitmap, my_img);

            //		渲染
            resizeBitmap(my_img, bitmap);

            bitmap.recycle();
        }
        return my_img;
    }

    /**
     * Stretches in_bitmap to fill desBitmap exactly, with separate x and y factors. A 200×100
     * source into 100×50 scales by 0.5 on each axis. The draw filter adds bitmap filtering to
     * smooth the result.
     */
    private void resizeBitmap(Bitmap desBitmap, Bitmap in_bitmap)
    {
        if (in_bitmap != null)
        {
            int width = desBitmap.getWidth();
            int height = desBitmap.getHeight();
            Canvas c = new Canvas(desBitmap);
            c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Matrix m = new Matrix();
            m.postScale((float)width / (float)in_bitmap.getWidth(), (float)height / (float)in_bitmap.getHeight());
            Paint p = new Paint();
            p.setAntiAlias(true);
            c.drawBitmap(in_bitmap, m, p);
        }
    }
}
