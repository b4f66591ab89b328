/*
 * Wraps the face-tracking library's detector. The constructor builds and initialises it only while
 * isReadFaceSdkValid holds, otherwise detect returns null. detect turns each found face into a
 * PocoFace built with the bitmap's size. release frees the detector and drops it, after which
 * detect also returns null.
 */
package cn.garmevio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import cn.garmevio.face.PocoFace;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobile.ReadFace.YMFace;
import mobile.ReadFace.YMFaceTrack;

/**
 * Describe 用读脸的sdk实现的人脸探测
 */

public class PocoDetector {

    private static final String TAG = "PocoDetecor";

    private static final String SDK_DEAD_LINE = "201709300000"; // 歪脸的SDK过期时间yyyyMMddHHmm

    private YMFaceTrack detector = null;

    public PocoDetector(Context context){
       if(detector == null){
           if(isReadFaceSdkValid(new Date())){
               detector = new YMFaceTrack();
               detector.initDetect(context);
           }
       }
    }

    /**
     * 判断歪脸的SDK是否可用
     * @param checkData 判断时间点
     * @return true 表示可用， false 表示不可用
     */
    public static boolean isReadFaceSdkValid(Date checkData){
        boolean valid = false;
        // Fixed locale keeps parsing of the deadline string independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        try {
            Date deadData = sdf.parse(SDK_DEAD_LINE); // 2017-09-30 00:00
            if(checkData.before(deadData) && Build.VERSION.SDK_INT >= 14){ // 歪脸sdk要求等级14以上
                valid = true ;
            }else {
                valid = false ;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return valid ;
    }


    /**
     * 检测图片中人脸的信息
     */
    public PocoFace[] detect(Bitmap bmp){
        // Null for a null bitmap, a missing detector or no faces; an empty array is never
        // returned.
        PocoFace[] pocoFaces = null ;
        if (bmp==null)
            pocoFaces = null;
        else {
            if(detector != null){
                List<YMFace> ymFaceList = detector.detectMultiBitmap(bmp);
                        if(ymFaceList != null && ymFaceList.size()>0){
                            pocoFaces = new PocoFace[ymFaceList.size()];
                            for (int i=0; i<ymFaceList.size(); i++){
                                pocoFaces[i] = new PocoFace(ymFaceList.get(i), bmp.getWidth(), bmp.getHeight());
                            }
                        }
                }
        }
        return pocoFaces ;
    }

    /**
     * 释放资源
     */
    public void release(){
        if (detector!=null) {
            detector.releaseDetect();
            // Dropping the reference makes repeated release calls do nothing.
            detector = null ;
        }
    }
}
