package cn.garmevio.qrcode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.entity.SearchFreindInfo;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.qrcode.BeepManager;
import cn.garmevio.facechatlib.qrcode.camera.CameraFacing;
import cn.garmevio.facechatlib.qrcode.camera.CameraManager;
import cn.garmevio.facechatlib.qrcode.encode.QRCodeEncoder;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.qrcode.customview.MyViewfinderResultPointCallback;
import cn.garmevio.qrcode.customview.MyViewfinderView;
import cn.garmevio.qrcode.site.CapturePageSite;

import com.google.zxing.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Scans a QR code with the back camera. The square of the viewfinder is read from each preview
 * frame until it holds a code. A user's code of this app (QRcodePage: {"app_name":
 * "facechat_app_android", "face_account": ...}) adds that user as a friend (a search that adds
 * what it finds); any other code is named unknown and the scan goes on. The bar above leads back,
 * to the user's own code and to the album.
 */
public class CapturePage extends IPage implements SurfaceHolder.Callback, View.OnClickListener {

    public static final String APP_NAME = "facechat_app_android";

    private final Context mContext;
    private final CapturePageSite mSite;
    private final Handler mHandler = new Handler();
    private final CameraManager mCameraManager = new CameraManager();
    private final BeepManager mBeepManager;
    private MyViewfinderView mViewfinderView;
    private TextView mBtnBack;
    private TextView mBtnMyQrcode;
    private TextView mBtnAlbum;
    /** Set while a code is handled or the page is closed: no frame is read then. */
    private boolean mPaused;
    /** Set once the page leads back or is closed: a pending search result is dropped then. */
    private boolean mClosed;

    public CapturePage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (CapturePageSite) site;
        mBeepManager = new BeepManager(context);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(mContext);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
        mViewfinderView = new MyViewfinderView(mContext);
        addView(mViewfinderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(mContext);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xcc000000);
        mBtnBack = barButton(bar, "返回");
        View space = new View(mContext);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        mBtnMyQrcode = barButton(bar, "我的二维码");
        mBtnAlbum = barButton(bar, "相册");
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private TextView barButton(LinearLayout bar, String text) {
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(this);
        bar.addView(button);
        return button;
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            onBack();
        } else if (v == mBtnMyQrcode) {
            mSite.toQRcodePage(mContext, null);
        } else if (v == mBtnAlbum) {
            // the album page reads the user and token, and no chat peer here
            HashMap<String, Object> params = new HashMap<>();
            params.put("id", FCTagMgr.GetTagValue(mContext, FCTags.USER_ID));
            params.put("token", FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN));
            params.put("peer", "");
            params.put("is_official_msg", false);
            mSite.toMyAlbumPage(mContext, params);
        }
    }

    @Override
    public void onBack() {
        mPaused = true;
        mClosed = true;
        mCameraManager.close();
        mSite.onBack();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCameraManager.open(CameraFacing.BACK, holder)) {
            requestFrame();
        } else {
            Toast.makeText(mContext, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCameraManager.close();
    }

    private void requestFrame() {
        if (mPaused) {
            return;
        }
        mCameraManager.requestFrame(new CameraManager.FrameCallback() {
            @Override
            public void onFrame(byte[] data, int width, int height) {
                onPreviewFrame(data, width, height);
            }
        });
    }

    /**
     * Reads the viewfinder's square from one camera frame; the next frame is asked for until a
     * code is found.
     */
    public void onPreviewFrame(byte[] data, int width, int height) {
        if (mPaused) {
            return;
        }
        Rect crop = cropRect(width, height);
        Result result = QRCodeEncoder.parseQRcodeFrame(data, width, height, crop.left, crop.top, crop.width(), crop.height(),
                new MyViewfinderResultPointCallback(mViewfinderView));
        if (result != null) {
            mBeepManager.playBeepSoundAndVibrate();
            handleResult(result.getText());
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFrame();
                }
            }, 100);
        }
    }

    /**
     * The viewfinder's square in the frame: the same share of the frame as of the view, centred
     * (the whole frame before the view is laid out).
     */
    private Rect cropRect(int width, int height) {
        if (mViewfinderView.getWidth() == 0 || mViewfinderView.getHeight() == 0) {
            return new Rect(0, 0, width, height);
        }
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * What a read code does: a user's code of this app adds that user; anything else is
     * unknown, and the scan goes on.
     */
    public void handleResult(String text) {
        String faceAccount = null;
        try {
            JSONObject object = new JSONObject(text);
            if (APP_NAME.equals(object.optString("app_name"))) {
                faceAccount = object.optString("face_account");
            }
        } catch (JSONException e) {
            faceAccount = null;
        }
        if (TextUtils.isEmpty(faceAccount)) {
            Toast.makeText(mContext, "无法识别的二维码", Toast.LENGTH_SHORT).show();
            resumeScan();
            return;
        }
        mPaused = true;
        FCFriengBiz.searchFriend(mContext, faceAccount, 1, mHandler, new RequestCallback<SearchFreindInfo>() {
            @Override
            public void callback(SearchFreindInfo info) {
                if (mClosed) {
                    return;
                }
                if (info != null && info.getData() != null && info.getData().getStatus().getCode() == 0) {
                    Toast.makeText(mContext, "已添加好友", Toast.LENGTH_SHORT).show();
                    onBack();
                } else {
                    Toast.makeText(mContext, "添加好友失败", Toast.LENGTH_SHORT).show();
                    resumeScan();
                }
            }
        });
    }

    private void resumeScan() {
        mPaused = false;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestFrame();
            }
        }, 1500);
    }

    @Override
    public void onClose() {
        mPaused = true;
        mClosed = true;
        mCameraManager.close();
        mBeepManager.close();
        super.onClose();
    }
}
