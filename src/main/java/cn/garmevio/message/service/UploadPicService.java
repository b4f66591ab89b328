/*
 * Uploads the pictures still pending in FCAlbumMgr. Each run drops entries whose path is missing
 * or is a directory, saves the store, and sends the rest to remote storage as one batch. Each
 * successful upload clears its entry and deletes local files ending in "img" or "png"; the service
 * stops once the reported finished count reaches the batch size.
 */
package cn.garmevio.message.service;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import cn.garmevio.facechatlib.album.FCAlbumBiz;
import cn.garmevio.facechatlib.album.FCAliyunStorage;
import cn.garmevio.facechatlib.utis.FCAlbumMgr;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class UploadPicService extends IntentService {
    private Set<String> mPicKeySet;
    private LinkedList<String> mPicList;
    private HashMap<String,String> mPicData;
    private int mPicNums;
    public UploadPicService() {
        super("UploadPicService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mPicData = FCAlbumMgr.getAllData();
        if (mPicData != null && mPicData.size() >0){

            mPicList = new LinkedList<String>();
            // Loops over a copy of the keys, so ResetTag calls inside the loop do not touch the
            // set being walked.
            mPicKeySet = new HashSet<String>(mPicData.keySet());
            for (String key:mPicKeySet) {
                File tmpFile = new File(key);
                // Missing files and directories cannot be uploaded, so their entries are reset
                // instead of being kept.
                if (tmpFile.isDirectory() || !tmpFile.exists()){
                    FCAlbumMgr.ResetTag(this,key);
                }
                else {
                    mPicList.add(key);
                }
            }
            FCAlbumMgr.Save(this);

            mPicNums = mPicList.size();
            // With no valid file, nothing is uploaded and no stopSelf call is made here.
            if (mPicNums >0)
                FCAlbumBiz.upPicToAliyun(this,mPicList.toArray(new String[mPicNums]),mPicNums+"","jpg",true,mPicUploadCB);
        }else {
            stopSelf();
        }
    }
    private FCAliyunStorage.Callback mPicUploadCB = new FCAliyunStorage.Callback(){
        @Override
        public void onProgress(int index, long currentSize, long totalSize, int taskId) {

        }

        @Override
        public void onSuccess(int index, FCAliyunStorage.ServerResult result) {
            // index is zero-based, so index 0 shows "图片1上传成功".
            Toast.makeText(UploadPicService.this,"图片"+(index+1)+"上传成功",Toast.LENGTH_SHORT).show();
            FCAlbumMgr.ResetTag(UploadPicService.this,result.mLocalPicPath);
            FCAlbumMgr.Save(UploadPicService.this);
            File tmpFile = new File(result.mLocalPicPath);
            // Only files ending in "img" or "png" are deleted; other uploaded files stay on disk.
            if (tmpFile.isFile() && tmpFile.exists() && result.mLocalPicPath.endsWith("img")){
                tmpFile.delete();
            }else if (tmpFile.isFile() && tmpFile.exists() && result.mLocalPicPath.endsWith("png")){
                tmpFile.delete();
            }
            // With three paths uploaded, the service stops when a result reports mFinishNumber 3.
            if (mPicNums>0 && mPicNums == result.mFinishNumber){
                stopSelf();
            }
        }

        @Override
        public void onFailure(int index, FCAliyunStorage.ServerResult result) {

        }

        @Override
        public void onOtherFailure() {

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Persists any resets not yet saved when the service ends.
        FCAlbumMgr.Save(this);
    }
}
