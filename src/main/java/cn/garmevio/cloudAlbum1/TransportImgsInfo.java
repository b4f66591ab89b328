/*
 * Mutable record for one image transfer, with public fields and an optional listener.
 * updateProgress passes the whole object to that listener and does nothing when no listener is
 * set.
 */
package cn.garmevio.cloudAlbum1;

public class TransportImgsInfo {
    public int acid = 0;
    public int type = 0;
    public int id = 0;
    public int progress = 0;
    public long fileSize = 0;
    public String folderId;
    public String folderName;
    public String imageName;
    public String thumb;
    public boolean select = false;
    public int isCancel = 0;    // 0未取消,1取消
    private ProgressListener mProgressListener;

    public void setProgressListener(ProgressListener l){
        mProgressListener = l;
    }

    public void updateProgress(){
        if(mProgressListener != null){
            mProgressListener.updateProgress(this);
        }
    }

    public interface ProgressListener{
        void updateProgress(TransportImgsInfo transportImgsInfo);
    }
}
