/*
 * Declares static Java entry points into the native library loaded as PocoGLES. Every method here
 * is static native, so callers use them without an instance and all of their work happens in
 * native code. The library is loaded once, when the class is first initialised, before any of
 * these methods can run.
 */
package cn.garmevio.pgles;

import android.graphics.Bitmap;

public class PGLNativeIpl {
    static {
        System.loadLibrary("PocoGLES");

    }

    /**
     * Takes its two inputs as raw byte arrays, while the next method takes two strings; both
     * return an int produced by native code.
     */
    public static native int loadProgram(byte[] vs, byte[] fs);
    public static native int loadProgrambyname(String vs, String fs);

    /**
     * Hands an Android Bitmap to native code and returns the int that native code produces.
     */
    public static native int genNbindTexture(Bitmap bitmap);
    public static native int loadBeautyProgram();	//美肤
    public static native int loadBeautyProgramByTexture();	//美肤
    public static native int loadSmallFaceBigEyeProgram();
    public static native int loadStikerBeautyProgram();	//贴纸-美颜
    public static native int loadStikerBeautyProgramV2();	//贴纸-美颜
    //ScaleBlurFilter相关功能
    public static native int loadScaleBlurFilterProgram();
    public static native int loadScaleBlurFilterProgram1();
    public static native int loadScaleBlurFilterProgram2();

    /////////////////////////////////
    public static native int loadStiker3dProgram();
    public static native int loadStikerLavenderProgram();	//薰衣草
    public static native int loadStikerTulipProgram();	//郁金香
    public static native int loadStikerJasmineProgram();	//茉莉花
    public static native int loadStikerLilacProgram();	//丁香花
    public static native int loadStikerCamelliaProgram();	//茶花
    public static native int loadStikerCloverProgram();	//四叶草
    public static native int loadStikerRoseProgram();	//玫瑰花
    public static native int loadStikerSunflowerProgram();	//向日葵
    public static native int loadStikerPeachProgram();	//桃花
    public static native int loadStikerDandelionProgram();	//蒲公英

    ////////////////////////////
    public static native int loadShapeBigeyeProgram();	//大眼
    public static native int loadShapeMosaicProgram();	//马赛克
    public static native int loadShapeFatfaceProgram();	//胖了
    public static native int loadShapeGourdfaceProgram();	//葫芦
    public static native int loadShapeBigmouthProgram();	//大嘴
    public static native int loadShapeSnakefaceProgram();
    public static native int loadShapeUpdownstrechProgram();
    public static native int loadShapeFaceExtrusionProgram();	//挤脸
    public static native int loadShapeSadnessfaceProgram();	//悲伤脸

    /**
     * Takes two int handles, fbo and inTex, and returns nothing to Java.
     */
    public static native void nativeBindBeautyTexture(int fbo, int inTex);

}
