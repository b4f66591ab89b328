package cn.garmevio.share.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.qrcode.decode.CreateDCode;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.share.entity.InvitationDetailInfo;
import cn.garmevio.utils.NetWorkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Invitations: the user's invitation from the server, and the posters that share it (a picture
 * with the invitation's text, the user's code and the QR code of the download address).
 */
public class ShareBiz {

    /** The poster's size. */
    static final int POSTER_WIDTH = 750;
    static final int POSTER_HEIGHT = 1100;

    /**
     * Asks the server for the user's invitation: of a message to share (type "text", "image" or
     * "video" with its text or the uploaded picture's address, and the time it runs out at), or
     * of the user alone (all null/0). The callback gets the reply, or null when it failed or was
     * refused. Without a network it shows so and gets null.
     */
    public static void getInvitationDetail(final Context context, String type, String content, long overdueAt, final Handler handler, final RequestCallback<InvitationDetailInfo> callback) {
        if (handler == null || callback == null) {
            return;
        }
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.callback(null);
                }
            });
            return;
        }
        final JSONObject params = new JSONObject();
        try {
            params.put("user_id", FCTagMgr.GetTagValue(context, FCTags.USER_ID));
            params.put("access_token", FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN));
            if (type != null) {
                params.put("type", type);
                params.put("content", content);
                params.put("overdue_at", overdueAt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final FCBizConfig config = FCBizConfig.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String info = FCRequestUtil.post(context, config.getmGetInvitationDetailApi(), config.getApiVer(), config.getAppName(), params);
                final InvitationDetailInfo detail = InvitationDetailInfo.decodeInvitationDetailInfo(context, info);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(detail);
                    }
                });
            }
        }).start();
    }

    /**
     * The invitation poster of a text: the background, the logo at the top, the text, the
     * nickname, the invitation code with its time, and the QR code of url. Its file's path, or
     * null when it can't be written.
     */
    public static String createBitmap(Context context, Bitmap logo, Bitmap background, String url, String nickname, String code, String time, String content) {
        Bitmap poster = Bitmap.createBitmap(POSTER_WIDTH, POSTER_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, POSTER_WIDTH, POSTER_HEIGHT), null);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        if (logo != null) {
            int side = POSTER_WIDTH / 4;
            canvas.drawBitmap(logo, null, new Rect((POSTER_WIDTH - side) / 2, 60, (POSTER_WIDTH + side) / 2, 60 + side), null);
        }
        Paint paint = text(40);
        drawLines(canvas, paint, content, POSTER_WIDTH / 2f, 340);
        drawFooter(canvas, url, nickname, code, time);
        return save(poster);
    }

    /**
     * The same poster over the picture at backgroundPath (none when it is empty or can't be
     * read).
     */
    public static String createBitmap(Context context, Bitmap logo, String backgroundPath, String url, String nickname, String code, String time, String content) {
        Bitmap background = TextUtils.isEmpty(backgroundPath) ? null : BitmapFactory.decodeFile(backgroundPath);
        return createBitmap(context, logo, background, url, nickname, code, time, content);
    }

    /**
     * The invitation poster of a picture (or a video's frame) at path: the picture above, and
     * under it what it is (label), the nickname, the invitation code with its time, and the QR
     * code of url. Its file's path, or null when the picture can't be read or the file written.
     */
    public static String shareBitmap(Context context, String path, String url, String nickname, String code, String time, String label) {
        Bitmap picture = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (picture == null) {
            return null;
        }
        Bitmap poster = Bitmap.createBitmap(POSTER_WIDTH, POSTER_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        canvas.drawColor(Color.WHITE);
        int pictureHeight = POSTER_HEIGHT * 3 / 5;
        float scale = Math.min(POSTER_WIDTH / (float) picture.getWidth(), pictureHeight / (float) picture.getHeight());
        int w = Math.round(picture.getWidth() * scale);
        int h = Math.round(picture.getHeight() * scale);
        canvas.drawBitmap(picture, null, new Rect((POSTER_WIDTH - w) / 2, (pictureHeight - h) / 2, (POSTER_WIDTH + w) / 2, (pictureHeight + h) / 2), null);
        drawLines(canvas, text(36), label, POSTER_WIDTH / 2f, pictureHeight + 50);
        drawFooter(canvas, url, nickname, code, time);
        return save(poster);
    }

    static Paint text(float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /** The text centred at x, in lines of at most 16 characters, from y down. */
    static void drawLines(Canvas canvas, Paint paint, String text, float x, float y) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        for (int i = 0; i < text.length(); i += 16) {
            canvas.drawText(text.substring(i, Math.min(text.length(), i + 16)), x, y, paint);
            y += paint.getTextSize() * 1.4f;
        }
    }

    /** The bottom of a poster: the nickname, the code with its time on the left, the QR code of url on the right. */
    static void drawFooter(Canvas canvas, String url, String nickname, String code, String time) {
        int side = 240;
        int top = POSTER_HEIGHT - side - 40;
        Paint paint = text(34);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(nickname == null ? "" : nickname, 50, top + 60, paint);
        canvas.drawText("邀请码：" + code, 50, top + 120, paint);
        if (!TextUtils.isEmpty(time)) {
            paint.setTextSize(26);
            canvas.drawText(time, 50, top + 170, paint);
        }
        Bitmap qr = TextUtils.isEmpty(url) ? null : CreateDCode.CreateQRCode(url, side);
        if (qr != null) {
            canvas.drawBitmap(qr, POSTER_WIDTH - side - 40, top, null);
        }
    }

    /** Writes the poster as a JPEG at a new path of the line cache; its path, or null. */
    static String save(Bitmap poster) {
        File file = new File(FileCacheMgr.GetLinePath());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            poster.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
