package cn.garmevio.qrcode.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.facechatlib.qrcode.decode.BitmapUtil;

import com.google.zxing.WriterException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures of the QR code page: the user's card (style background, code, icon, nickname), the
 * icon fetched from its address, and scaling.
 */
public class QrcodeBitmapUtil {

    /**
     * The bitmap scaled to width x height (null for null).
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Fetches the picture at url on a worker thread, scaled to width x height; the callback gets it
     * on handler's thread (null when it can't be had).
     */
    public static void getUserIcon(Context context, final String url, final int width, final int height, final Handler handler, final RequestCallback<Bitmap> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    icon = resizeImage(BitmapFactory.decodeStream(in), width, height);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final Bitmap result = icon;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result);
                    }
                });
            }
        }).start();
    }

    /**
     * The user's card, width x height: the style's background, the code of content on the style's
     * colour in its middle (three fifths of the width) with the icon at its centre, and the
     * nickname under it.
     */
    public static Bitmap makeQRImage(Bitmap background, Bitmap icon, String content, String nickname, int width, int height, String color) throws WriterException {
        Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, width, height), null);
        } else {
            canvas.drawColor(TextUtils.isEmpty(color) ? Color.WHITE : Color.parseColor(color));
        }
        int side = width * 3 / 5;
        Bitmap code = BitmapUtil.makeQRImage(icon, content, side, side, color);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        canvas.drawBitmap(code, left, top, null);
        if (!TextUtils.isEmpty(nickname)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(width / 18f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(nickname, width / 2f, top + side + (height - top - side) / 2f + paint.getTextSize() / 3, paint);
        }
        return card;
    }
}
