/*
 * Shows the user's QR code card, which is a background image, an avatar, the nickname and a code
 * encoding a small JSON text. The user can cycle through five background styles, pick an avatar
 * from the gallery and save the card as a PNG. The constructor builds the encoded text, then reads
 * the stored style. It starts a server lookup that may override the style and avatar, and then
 * initView draws the first card. Every redraw passes the shared fields mBackGround, mIconbitmap,
 * CONTENT and mQrcolor to QrcodeBitmapUtil.makeQRImage, always at 336 by 336. Style and avatar
 * changes are persisted in tags and uploaded through upQrcodeIcon.
 */
package cn.garmevio.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.album.FCAlbumBiz;
import cn.garmevio.facechatlib.album.FCAliyunStorage;
import cn.garmevio.facechatlib.qrcode.decode.BitmapUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.framework.IPage;
import cn.garmevio.qrcode.entity.GetQRcodeBean;
import cn.garmevio.qrcode.site.QRcodePageSite;
import cn.garmevio.qrcode.utils.QrcodeBitmapUtil;
import cn.garmevio.qrcode.utils.QrcodeBiz;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.Utils;

import com.baidu.mobstat.StatService;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QRcodePage extends IPage implements View.OnClickListener {

    private Context mContext;
    private QRcodePageSite mSite;
    private ImageView mIvBigQrcode;
    private Button mBtnNext;
    private Bitmap mBackGround;
    private Bitmap mCurrentBitmap = null;
    /**
     * JSON text encoded into the code; set once from getUsetInfo and null when the user_id or
     * nickname tag is empty.
     */
    private String CONTENT = "";
    /**
     * Selected style number; 0 and 1 both pick the first background, and any value outside 0..5
     * leaves background and colour as they were. It is stored under QRCODE_TYPE_ID and sent to the
     * server as text.
     */
    private int bgId = 1;
    private int currentQR;
    /**
     * Colour string passed to makeQRImage; every style switch replaces it together with
     * mBackGround.
     */
    private String mQrcolor = "#d0dee0";
    private RelativeLayout getQrCodeBitmap;
    private ImageView mIvIcon;
    /**
     * -1 means nothing to upload on close. 1 means the style was changed, so onClose uploads. 0
     * means an upload was already started after an avatar pick.
     */
    private int mUpCode = -1;
    /**
     * Avatar drawn into the card; it comes from the stored path, a default mipmap, the server
     * picture or a gallery pick, and upQrcodeIcon uploads it.
     */
    private Bitmap mIconbitmap;
    private ImageView mBtnSaveQRcode;
    private Map<String, String> mUserTokenId;
    /**
     * Local file the avatar was written to before the upload.
     */
    private String mIconPath;

    /**
     * Runs in a fixed order: it inflates and attaches the layout, computes CONTENT, picks the
     * style from the stored tag, starts the server lookup, then initView draws the first card.
     */
    public QRcodePage(Context context, BaseSite site) {
        super(context, site);
        this.mContext = context;
        this.mSite = (QRcodePageSite) site;
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_qrcode_layout, null);
        addView(view);
        // CONTENT must be set before any makeQRImage call, including the one in initView below.
        CONTENT = getUsetInfo();        //获取用户信息
        mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_0);
        //读取标签中的二维码样式id值
        String qrcodeIdOld = FCTagMgr.GetTagValue(mContext, FCTags.QRCODE_TYPE_ID);
        // A stored tag overrides the default 1; a non-numeric tag value makes parseInt throw
        // NumberFormatException here.
        if (!TextUtils.isEmpty(qrcodeIdOld)) {
            bgId = Integer.parseInt(qrcodeIdOld);
        } else {
            bgId = 1;
        }
        // Asynchronous lookup of the server-side style and avatar. A null result or a non-zero
        // status code leaves the locally chosen style in place. The callback writes mIvBigQrcode,
        // which only initView assigns.
        QrcodeBiz.getQrcodeFromOnline(mContext, new Handler(), new RequestCallback<GetQRcodeBean>() {
            @Override
            public void callback(GetQRcodeBean info) {
                if (info != null) {
                    switch (info.getData().getStatus().getCode()) {
                        case 0:
                            int qrcodeStyle = info.getData().getResult().getQr_code_style();
                            bgId = qrcodeStyle;
                            // Same style table as initView and onClick; for example, server style
                            // 4 selects qrcode_style_3 with colour #ffe661.
                            switch (bgId) {
                                case 0:
                                case 1:
                                    mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_0);
                                    mQrcolor = "#ffffff";
                                    break;
                                case 2:
                                    mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_1);
                                    mQrcolor = "#ffffff";
                                    break;
                                case 3:
                                    mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_2);
                                    mQrcolor = "#ffffff";
                                    break;
                                case 4:
                                    mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_3);
                                    mQrcolor="#ffe661";
                                    break;
                                case 5:
                                    mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_4);
                                    mQrcolor="#e6f0fc";
                                    break;
                                default:
                                    break;
                            }
                            String qr_code_picture = info.getData().getResult().getQr_code_picture();
                            // With an empty picture url, bgId and the background change here but
                            // the visible card is not redrawn until the next action.
                            if (!TextUtils.isEmpty(qr_code_picture)) {
                                // Fetches the server picture at 60 by 60 and redraws the card with
                                // it; a null bitmap keeps the earlier drawing and the earlier
                                // avatar.
                                QrcodeBitmapUtil.getUserIcon(mContext, qr_code_picture, 60, 60, new Handler(), new RequestCallback<Bitmap>() {
                                    @Override
                                    public void callback(Bitmap bitmap) {
                                        if (bitmap != null) {
                                            mIconbitmap = bitmap;
                                            try {
                                                mCurrentBitmap = QrcodeBitmapUtil.makeQRImage(mBackGround, mIconbitmap, CONTENT, FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME), 336, 336,mQrcolor);
                                                mIvBigQrcode.setImageBitmap(mCurrentBitmap);
                                            } catch (WriterException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // initView draws with whatever bgId holds at this point, normally the value read from the
        // tag; server values take effect only when the callback fires.
        initView(view);
    }

    /**
     * Returns a JSON object holding app_name and face_account, or null when the user_id or
     * nickname tag is empty. The id and nickname only gate the result and are not encoded. For
     * example, face_account "123" gives {"app_name":"facechat_app_android","face_account":"123"}.
     */
    private String getUsetInfo() {
        String userid = FCTagMgr.GetTagValue(mContext, "user_id");
        String nickname = FCTagMgr.GetTagValue(mContext, "nickname");
        String face_account = FCTagMgr.GetTagValue(mContext, FCTags.FACE_ACCOUNT);
        String userinfo = null;
        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(nickname)) {
            JSONObject object = new JSONObject();
            try {
                object.put("app_name", "facechat_app_android");
                object.put("face_account", face_account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            userinfo = object.toString();
        }
        return userinfo;
    }

    /**
     * Wires the listeners, picks the background and colour for the current bgId, loads the avatar
     * and draws the first card. For a null view it does nothing, and mIvBigQrcode stays unset.
     */
    private void initView(View view) {
        if (view != null) {
            view.findViewById(R.id.iv_QRcode_back).setOnClickListener(this);
            mIvBigQrcode = (ImageView) view.findViewById(R.id.iv_myQrcode);
            getQrCodeBitmap = (RelativeLayout) view.findViewById(R.id.rl_currentQrcode);
            mIvIcon = (ImageView) view.findViewById(R.id.iv_addIcon);
            mIvIcon.setOnClickListener(this);
            view.findViewById(R.id.rl_saveQRcode).setOnClickListener(this);
            view.findViewById(R.id.rl_nextQRcode).setOnClickListener(this);

            // Shrinks the pressed button from scale 1.0 to 0.8 with duration argument 50, and
            // clears the animation on release or cancel. Returning false lets the click listener
            // still receive the tap.
            View.OnTouchListener listener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            AnimationUtils.scaleANIM(v, 1.0f, 0.8f, 50, true, null);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            v.clearAnimation();
                            break;
                    }
                    return false;
                }
            };
            view.findViewById(R.id.rl_saveQRcode).setOnTouchListener(listener);
            view.findViewById(R.id.rl_nextQRcode).setOnTouchListener(listener);
            //切换背景图
            switch (bgId) {
                case 0:
                case 1:
                    mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_0);
                    mQrcolor = "#ffffff";
                    break;
                case 2:
                    mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_1);
                    mQrcolor = "#ffffff";
                    break;
                case 3:
                    mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_2);
                    mQrcolor = "#ffffff";
                    break;
                case 4:
                    mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_3);
                    mQrcolor="#ffe661";
                    break;
                case 5:
                    mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_4);
                    mQrcolor="#e6f0fc";
                    break;
                // A bgId outside 0..5 keeps the background decoded in the constructor and the
                // default colour.
                default:
                    break;
            }
            //标签中获取头像路径
            String qrcIconPath = FCTagMgr.GetTagValue(mContext, FCTags.QRCODE_ICON);
            // Falls back to the bundled ic_qrcode_center_normal icon when no path is stored or the
            // file no longer exists.
            if (!TextUtils.isEmpty(qrcIconPath)) {
                File file = new File(qrcIconPath);
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The decoder rounds inSampleSize down to a power of two, so 5 acts as 4; a
                    // 3000x2000 photo decodes at about 750x500.
                    options.inSampleSize = 5;
                    options.inJustDecodeBounds = false;
                    mIconbitmap = BitmapFactory.decodeFile(qrcIconPath, options);       //构件BItmap头像
                } else {
                    mIconbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_qrcode_center_normal);
                }
            } else {
                mIconbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_qrcode_center_normal);
            }

            try {
                // The nickname is read from the tag at each draw, so a changed nickname shows up
                // on the next redraw.
                mCurrentBitmap = QrcodeBitmapUtil.makeQRImage(mBackGround, mIconbitmap, CONTENT, FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME), 336, 336, mQrcolor);        //生成二维码
                mIvBigQrcode.setImageBitmap(mCurrentBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SetData(HashMap<String, Object> hashMap) {

    }

    @Override
    public void onBack() {
        mSite.onBack(mContext);
    }

    /**
     * Dispatches by view id. Avatar and style actions and the save action each also report one
     * statistics event to both Baidu Mobile Stats and TongJi2, keyed by the same integer resource.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_QRcode_back:       //返回
                mSite.onBack(mContext);
                break;
            case R.id.iv_addIcon:           //打开相册选头像
                try {
                    // Request code 1 is matched in onActivityResult_2. The cast requires the
                    // page's context to be an Activity, and any Throwable, including a failed
                    // cast, shows the failure toast instead.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    ((Activity) mContext).startActivityForResult(i, 1);
                    StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.二维码_二维码扫描数据_更换头像)), getResources().getString(R.string.二维码_二维码扫描数据_更换头像));
                    TongJi2.AddCountByRes(mContext, R.integer.二维码_二维码扫描数据_更换头像);
                } catch (Throwable e) {
                    Toast.makeText(mContext, "打开相册失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case R.id.rl_saveQRcode:                            //保存二维码
                StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.二维码_二维码扫描数据_保存二维码)), getResources().getString(R.string.二维码_二维码扫描数据_保存二维码));
                TongJi2.AddCountByRes(mContext, R.integer.二维码_二维码扫描数据_保存二维码);
                try {
                    // Draws a fresh card from the current state instead of reusing mCurrentBitmap,
                    // so the saved image matches the latest style, avatar and nickname.
                    Bitmap bitmap = QrcodeBitmapUtil.makeQRImage(mBackGround, mIconbitmap, CONTENT, FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME), 336, 336,mQrcolor);
                    if (bitmap != null) {
                        saveImageToGallery(mContext, bitmap);
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_nextQRcode:                            //切换样式
                // Marks the style as changed so onClose uploads it.
                mUpCode = 1;
                // Cycles 1, 2, 3, 4, 5, 1: at 5, bgId resets to 0 and the increment makes it 1; a
                // server value of 0 also steps to 1.
                if (bgId == 5) {
                    bgId = 0;
                }
                bgId++;

                StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.二维码_二维码扫描数据_更换样式)), getResources().getString(R.string.二维码_二维码扫描数据_更换样式));
                TongJi2.AddCountByRes(mContext, R.integer.二维码_二维码扫描数据_更换样式);
                switch (bgId) {
                    case 0:
                    case 1:
                        mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_0);
                        mQrcolor = "#ffffff";
                        break;
                    case 2:
                        mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_1);
                        mQrcolor = "#ffffff";
                        break;
                    case 3:
                        mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_2);
                        mQrcolor = "#ffffff";
                        break;
                    case 4:
                        mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_3);
                        mQrcolor="#ffe661";
                        break;
                    case 5:
                        mBackGround = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qrcode_style_4);
                        mQrcolor="#e6f0fc";
                        break;
                    default:
                        break;
                }
                try {
                    // Uses the qrcode_user_icon default, which differs from the icon initView
                    // falls back to, only when no avatar is loaded yet.
                    if (mIconbitmap == null) {
                        mIconbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.qrcode_user_icon);
                    }
                    mCurrentBitmap = QrcodeBitmapUtil.makeQRImage(mBackGround, mIconbitmap, CONTENT, FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME), 336, 336,mQrcolor);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                // If makeQRImage threw, mCurrentBitmap still holds the previous card, and that
                // card is shown again.
                mIvBigQrcode.setImageBitmap(mCurrentBitmap);
                // Persisting the new style makes the next constructor start from it.
                FCTagMgr.SetTagValue(mContext, FCTags.QRCODE_TYPE_ID, String.valueOf(bgId));
                FCTagMgr.Save(mContext);
                break;
            default:
                break;
        }
    }

    /**
     * Uploads avatar and style only when mUpCode is 1, that is, when a style change was the last
     * action that set it; an avatar pick sets 0 and uploads at once.
     */
    @Override
    public void onClose() {
        super.onClose();
        switch (mUpCode) {
            case 1:
                upQrcodeIcon(mIconbitmap,mUpCode);
                break;
            default:
                break;
        }
    }

    /**
     * Handles a successful gallery pick with request code 1. It stores the picked file path,
     * decodes it, redraws the card and uploads the avatar right away. Every result then goes to
     * the superclass, whose return value is passed back.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:                     //图库
                        Uri uri = data.getData();
                        // A null projection returns every column of the picked row, and
                        // moveToFirst positions the cursor on that row before it is read.
                        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                        cursor.moveToFirst();
                        cursor.getString(0);
                        // The stored and decoded path is the DATA column of the row
                        // returned for the picked uri.
                        String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        cursor.getString(2);
                        cursor.getString(3);

                        cursor.close();
                        if (mIvIcon.getMeasuredHeight() > mIvIcon.getMeasuredWidth()) {
                            mIvIcon.getMeasuredHeight();
                        } else {
                            mIvIcon.getMeasuredWidth();
                        }
                       //头像图片保存到标签中
                        FCTagMgr.SetTagValue(mContext, FCTags.QRCODE_ICON, imgPath);
                        // Saving the path lets initView reload the same avatar the next time the
                        // page opens.
                        FCTagMgr.Save(mContext);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 5;
                        // Same sampled decode as initView; decodeFile returns null when the file
                        // cannot be decoded, and the check below then swaps in the default icon
                        // before drawing.
                        mIconbitmap = BitmapFactory.decodeFile(imgPath, options);       //构件BItmap头像
                        mIvIcon.setImageBitmap(mIconbitmap);

                       //获取icon后重绘制二维码
                        try {
                            if (mIconbitmap == null) {
                                mIconbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.qrcode_user_icon);
                            }
                            mCurrentBitmap = QrcodeBitmapUtil.makeQRImage(mBackGround, mIconbitmap, CONTENT, FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME), 336, 336,mQrcolor);
                            // Setting 0 makes the upload show a success toast and keeps onClose
                            // from uploading again, unless a later style change sets 1.
                            mUpCode=0;
                            upQrcodeIcon(mIconbitmap,mUpCode);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        mIvBigQrcode.setImageBitmap(mCurrentBitmap);
                        break;
                }
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Writes the bitmap to a file under FileCacheMgr.GetLinePath(), uploads that file to Aliyun
     * storage, then sends bgId as text with the returned URL to the server. It does nothing for a
     * null bitmap or an empty saved path, and it ignores upload progress and failures. upCode is
     * final so the nested callbacks can read it.
     */
    private void upQrcodeIcon(Bitmap bitmap, final int upCode) {
        if (bitmap!=null){
            mIconPath= Utils.SaveImg(mContext,bitmap, FileCacheMgr.GetLinePath(), 100, false);
            if (!TextUtils.isEmpty(mIconPath)){
                String[] mIconPaths={mIconPath};
                FCAlbumBiz.upPicToAliyun(mContext, mIconPaths, "1", "jpg", true, false, new FCAliyunStorage.Callback() {
                    @Override
                    public void onSuccess(int i, FCAliyunStorage.ServerResult serverResult) {
                        String finalPath = serverResult.mFinalUrl;
                        // bgId is read when the upload succeeds, not when this method was called,
                        // so a style change made in between is the one sent.
                        QrcodeBiz.setQrcodeToOnline(mContext, bgId+"", finalPath, new Handler(), new RequestCallback<BaseEntityInfo>() {
                            @Override
                            public void callback(BaseEntityInfo info) {
                                if (info != null) {
                                    switch (info.getData().getStatus().getCode()) {
                                        case 0://success
                                            // Only an avatar upload (upCode 0) that the server
                                            // answers with status 0 shows the toast; style-only
                                            // uploads finish silently.
                                            switch (upCode) {
                                                case 0:
                                                    Toast.makeText(mContext, "头像上传成功", Toast.LENGTH_LONG).show();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(int i , long l, long l1, int i1) {

                    }

                    @Override
                    public void onFailure(int i, FCAliyunStorage.ServerResult serverResult) {

                    }

                    @Override
                    public void onOtherFailure() {

                    }
                });
            }
        }
    }

    /**
     * Draws a 1000 by 1000 code with BitmapUtil, without background or nickname, and saves it.
     * With no avatar, null is passed as the icon. If drawing throws, the earlier mCurrentBitmap is
     * saved instead.
     */
    private void savedQRcode() {
        if (mIconbitmap == null) {
            try {
                mCurrentBitmap = BitmapUtil.makeQRImage(null, CONTENT, 1000, 1000,mQrcolor);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            saveImageToGallery(mContext, mCurrentBitmap);
        } else {
            try {
                mCurrentBitmap = BitmapUtil.makeQRImage(mIconbitmap, CONTENT, 1000, 1000,mQrcolor);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            saveImageToGallery(mContext, mCurrentBitmap);
        }
    }

    /**
     * 保存方法
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "Camera");
        // mkdir creates only the last directory level, the Camera folder directly under the
        // external storage root.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Names the PNG after the current time in milliseconds.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        String path = file.getPath();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(mContext, "保存至" + path, Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
        }
        // The media scanner broadcast is sent even after a failed write; it asks the system to
        // index the file so it appears in the gallery.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
    }

}
