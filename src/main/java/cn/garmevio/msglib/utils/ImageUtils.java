package cn.garmevio.msglib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class ImageUtils {

    /**
     * {width, height} of the picture file, read from its header only; {0, 0} when it is not one.
     */
    public static int[] getPicSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return new int[]{Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0)};
    }

    /**
     * Shows the picture file, decoded at no more than the screen's size.
     */
    public static void setPicToImageView(ImageView imageView, String path) {
        int[] size = getPicSize(path);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = getSampleSize(imageView.getContext(), size[0], size[1]);
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
        }
    }

    /**
     * Shows the drawable or mipmap resource, decoded at no more than the screen's size.
     */
    public static void setPicToImageView(Context context, ImageView imageView, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, opts);
        opts.inSampleSize = getSampleSize(context, opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId, opts);
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
        } else {
            imageView.setImageResource(resId);
        }
    }

    private static int getSampleSize(Context context, int w, int h) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int sample = 1;
        while (w / (sample * 2) >= dm.widthPixels && h / (sample * 2) >= dm.heightPixels) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Blurs with a triangular kernel of the given radius (a box blur run twice in each
     * direction). With canReuseInBitmap and a mutable bitmap the pixels are written back into
     * it, otherwise into a copy. A null bitmap or a radius below 1 gives null.
     */
    public static Bitmap stackBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null || radius < 1) {
            return null;
        }
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        int r = Math.max(1, radius / 2);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pix, tmp, w, h, r, 1, w);   // rows
            boxBlur(tmp, pix, h, w, r, w, 1);   // columns
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box pass along lines of length len: element k of line l is at l * lineStep + k * step.
     * Edges repeat the border pixel.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -r; k <= r; k++) {
                int p = in[base + Math.min(Math.max(k, 0), len - 1) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int k = 0; k < len; k++) {
                out[base + k * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int pOut = in[base + Math.max(k - r, 0) * step];
                int pIn = in[base + Math.min(k + r + 1, len - 1) * step];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
