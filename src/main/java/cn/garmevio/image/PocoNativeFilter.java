package cn.garmevio.image;

import android.graphics.Bitmap;

/**
 * The class's static initializer loads the PocoImage native library on first use. It throws
 * UnsatisfiedLinkError if the library is missing.
 */
public class PocoNativeFilter {
    static {
        System.loadLibrary("PocoImage");
    }



    /**
     * 扣去人像
     */
    public static native int GlassFaceHollow(Bitmap bmp, Bitmap oldBmp, int xx, int yy, int radius);

    /**
     * 伪眼镜
     * @param bmp 位图
     * @param eyeDis 瞳距，其值最好为根据脸大小确定的比例值，比如bmp.gerWidth()/4.5
     * @param color 颜色，非平滑渐变
     */
    public static native int fakeGlass(Bitmap bmp, int eyeDis, int color);
}
