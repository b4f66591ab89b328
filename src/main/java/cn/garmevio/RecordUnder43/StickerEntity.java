/*
 * Holds one animated sticker: a list of image sources, a matching list of per-frame durations, and
 * placement values (scale, translation, layer, tier). Frames are stepped by call-counting schemes.
 * One is getNext/getNextBitmap, using index and timeCount against minFps. The other is
 * checkIsNeedLoadNextByTimes, using mImgIndex, mMinInterval and wall-clock time, with an optional
 * action gate that holds frame 0. Frames are decoded by getBitmap from a resource id, an absolute
 * file or an asset, and getNextBitmap caches one decoded bitmap. Durations are looked up by frame
 * index, so every addResource needs a matching addFrameTime.
 */
package cn.garmevio.RecordUnder43;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class StickerEntity {
    private static final String TAG = StickerEntity.class.getName();
    private boolean test;
    /**
     * Starts at -1 so the first frame advance in getNext or getNextBitmap lands on frame 0.
     */
    private int index = -1;
    private int timeCount = 0;
    /**
     * Duration of the frame shown by the counting scheme; fps divided by minFps gives roughly how
     * many calls the frame is held.
     */
    private float fps = .1f;
    private float minFps = 1/25f;
    /**
     * Tells the caller, through needRecycle(), that the frame just returned is on its last call
     * before the index moves.
     */
    private boolean needRecycle = true;
    private Bitmap bitmap;
    private Context mContext;

    public StickerEntity()
    {
        // These fields have no initializer, so they are still null here and the lists are always
        // created.
        if(mImgList == null)
        {
            mImgList = new LinkedList<>();
        }
        if(mFpsList == null)
        {
            mFpsList = new LinkedList<>();
        }
    }

    public void setContext(Context context)
    {
        this.mContext = context;
    }

    public void setTest(boolean test){
        this.test = test;
    }

    //给某些赋初值
    public void restart(){
        // Resets only the counting scheme used by getNext and getNextBitmap; the time-based state
        // is cleared by resetAllState.
        timeCount = 0;
        index = -1;
    }

    private float scale = 1f;
    public void setScale(float scale){
        // A zero or negative scale falls back to 1.
        this.scale = scale <= 0 ? 1 : scale;
    }
    public float getScale(){
        return scale;
    }

    private float transX = 0;
    public void setTransX(float transX){
        this.transX = transX;
    }
    public float getTransX(){
        return transX;
    }

    private float transY = 0;
    public void setTransY(float transY){
        this.transY = transY;
    }
    public float getTransY(){
        return transY;
    }

    private int layer;
    public int getLayer(){ return layer;}
    public void setLayer(int layer){ this.layer = layer; }

    private int tier;
    public void setTier(int tier){
        this.tier = tier;
    }
    public int getTier(){
        return tier;
    }

    private int cutimg = 0;
    public void setCutimg(int cutimg){ this.cutimg = cutimg; }
    public int getCutimg(){ return this.cutimg; }



    private float minScale;
    public void setMinScale(float scale){
        this.minScale = scale;
    }
    public float getMinScale(){
        return this.minScale;
    }

    /**
     * Entries are Integer resource ids or String paths; getBitmap decodes nothing else, so other
     * objects yield a null bitmap.
     */
    private LinkedList<Object> mImgList;
    /**
     * Indexed in step with mImgList; a shorter list makes get throw when a frame without a
     * duration is reached.
     */
    private LinkedList<Float> mFpsList;
    private int mImgIndex;
    public void addResource(Object res){
        mImgList.add(res);
    }

    public void addFrameTime(float fps)
    {
        mFpsList.add(fps);
    }

    public LinkedList<Object> getImgList()
    {
        return mImgList;
    }

    public int checkIsNeedLoadNext(boolean isRun, boolean isDurRecord)
    {
        return checkIsNeedLoadNextByTimes(isRun, isDurRecord);
    }

    public int checkIsNeedLoadNext(boolean isRun)
    {
        return checkIsNeedLoadNext(isRun, false);
    }

    /**
     * Assumed time between calls, in seconds; a frame's hold in calls is its interval divided by
     * this.
     */
    private float mMinInterval = .05f;
    private int mLastImgIndex = -1;
    private float mInterval = -1f;
    private long mFirstTime = -1;
    private boolean mHasAction;
    private boolean mIsActionRes;
    private String mAction;
    private boolean mAnimStart;
    /**
     * Advances a frame only when both enough calls and enough wall time have passed. With a 0.2
     * interval the quotient is about 4, so after roughly three counted calls, and once at least
     * 150 ms (0.2 minus 0.05, times 1000) have passed since the frame began, mImgIndex moves on
     * and wraps by modulo.
     */
    public int checkIsNeedLoadNextByTimes(boolean isRun, boolean isDurRecord)
    {
        // With no images there is nothing to step, so the index is returned unchanged.
        if(mImgList == null || mImgList.isEmpty())
        {
            return mImgIndex;
        }
        // While isDurRecord is set, the current frame is frozen and no counters move.
        if(isDurRecord)
        {
            return mImgIndex;
        }
        if(isRun)
        {
            // A short interval advances on every call. The initial -1 also lands here but skips
            // the advance, so frame 0 is shown and its duration is loaded below before any step.
            if(mInterval <= mMinInterval)
            {
                // Set to -1 so the increment at the end leaves the counter at 0 for the new frame.
                timeCount = -1;
                if(mInterval != -1)
                {
                    mImgIndex ++;
                    mImgIndex = mImgIndex % mImgList.size();
                }
            }
            else
            {
                if(timeCount >= (int)(mInterval / mMinInterval) - 1)
                {
                    // mFirstTime of -1 means no start time was taken, so the wall-clock check is
                    // passed at once.
                    if(mFirstTime == -1 || !(System.currentTimeMillis() - mFirstTime < (mInterval - mMinInterval) * 1000))
                    {
                        timeCount = -1;
                        mImgIndex ++;
                        mImgIndex = mImgIndex % mImgList.size();
                    }
                }
            }
        }
        // For action resources, the animation may start only at frame 0 when an action is present.
        // It stops only at frame 0, after wrapping from the last frame, once the action is
        // cleared; mLastImgIndex still holds the previous frame here.
        if(mIsActionRes)
        {
            if(mImgIndex == 0)
            {

                if(mHasAction && !mAnimStart)
                {
                    mAnimStart = true;
                }
                else if(!mHasAction && mAnimStart && mLastImgIndex == mImgList.size() - 1)
                {
                    mAnimStart = false;
                }
            }
            if(!mAnimStart)
            {
                // Until started, the sticker is pinned to frame 0 and the interval bookkeeping
                // below is skipped.
                mImgIndex = 0;
                return mImgIndex;
            }
        }
        if(isRun)
        {
            if(mImgIndex != mLastImgIndex)
            {
                // A new frame loads its own duration and start time once, so the hold is measured
                // from when that frame first appeared.
                mInterval = mFpsList.get(mImgIndex);
                mFirstTime = System.currentTimeMillis();
                mLastImgIndex = mImgIndex;
            }
            timeCount++;
        }
        return mImgIndex;
    }

    public int getCurrentIndex()
    {
        return mImgIndex;
    }

    public Bitmap loadBitmapByInterval(Context context)
    {
        Bitmap bitmap = null;
        Object next = getNextSticker(mImgIndex);
        if(next != null)
        {
            // Stored so later asset loads and getNextBitmap decodes have a context.
            mContext = context;
            bitmap = getBitmap(context, next);
        }
        return bitmap;
    }

    /**
     * Clears the time-based scheme and the action start, but leaves mIsActionRes, mAction, index
     * and timeCount untouched.
     */
    public void resetAllState()
    {
        mImgIndex = 0;
        mLastImgIndex = -1;
        mInterval = -1f;
        mFirstTime = -1;
        mHasAction = false;
        mAnimStart = false;
    }

    public void setHasAction(boolean has)
    {
        this.mHasAction = has;
    }

    /**
     * Each frame is held for about fps/minFps calls. With fps 0.2 and minFps 0.04, the threshold
     * is about 4, so timeCount runs 0 to 4 and then returns to 0, and the next call advances. A
     * zero duration or a quotient of 1 or less advances on every call.
     */
    public int getNext(){
        if(mImgList == null || mImgList.size() <= 0){
            return index;
        }

        if(timeCount == 0)
        {
            index++;
            index = index % mImgList.size();
            fps = mFpsList.get(index);
            if(fps == 0.05){
                fps = 0f;
            }
        }

        if(fps == 0 || (int)(fps / minFps) - 1 <= 0 || timeCount == (int)(fps / minFps) - 1){
            timeCount = -1;
        }

        timeCount++;

        return index;
    }

    public Object getNextSticker(int index){
        // Any index outside the list, including the initial -1, yields null instead of an
        // exception.
        if(mImgList == null || index <= -1 || index >= mImgList.size()){
            return null;
        }
        return mImgList.get(index);
    }


    public Bitmap getNextBitmap(boolean data, boolean flash){
        if(mImgList != null && mImgList.size() > 0){
            // A single image is pinned to frame 0 and never flagged for recycling, so its bitmap
            // stays cached.
            if(mImgList.size() == 1){
                needRecycle = false;
                index=0;
            }else {
                if(timeCount == 0)
                {
                    // The cached bitmap of the previous frame is recycled only when the frame
                    // changes.
                    recycle();
                    needRecycle = false;
                    index++;
                    index = index % mImgList.size();
                    fps = mFpsList.get(index);
                    // Passing data forces a zero duration, so the frame advances on every call.
                    if(data || fps == 0.05){
                        fps = 0f;
                    }
                }

                if(fps == 0 || (int)(fps / minFps) - 1 <= 0 || timeCount == (int)(fps / minFps) - 1){
                    needRecycle = true;
                    timeCount = -1;
                }

                timeCount++;
            }
        }

        if(test){

        }

        if(flash)
        {
            // Decodes only when nothing usable is cached, so one bitmap serves every call in a
            // frame's hold; Integer sources need mContext set first.
            if((bitmap == null || bitmap.isRecycled()) && index != -1)
            {
                Object next = getNextSticker(index);
                if(next != null)
                {
                    bitmap = getBitmap(mContext, next);
                }
            }
        }

        return bitmap;
    }

    public Bitmap getNextBitmap(boolean data){
        return getNextBitmap(data, true);
    }

    public boolean needRecycle()
    {
        return needRecycle;
    }

    /**
     * Nulling the field makes the next getNextBitmap with flash decode a fresh bitmap.
     */
    public void recycle(){
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
    }

    private Bitmap getBitmap(Context context, Object object)
    {
        Bitmap bitmap = null;
        if(object instanceof Integer)
        {
            bitmap = BitmapFactory.decodeResource(context.getResources(), (int)object);
        }
        else if(object instanceof String)
        {
            String path = (String)object;
            // A blank path produces no bitmap.
            if(path != null && !path.trim().equals(""))
            {
                // absolute paths are files, everything else is read from assets
                if(path.startsWith("/"))
                {
                    bitmap = BitmapFactory.decodeFile(path);
                }
                else
                {
                    bitmap = getAssetsBitmap(path);
                }
            }
        }

        return bitmap;
    }

    private Bitmap getAssetsBitmap(String path)
    {
        Bitmap bitmap = null;
        // Without a context, or when the asset cannot be opened, the result is null.
        if(mContext != null)
        {
            InputStream is = null;
            try
            {
                is = mContext.getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public void setAction(String action)
    {
        this.mAction = action;
        // A non-empty action turns on the frame-0 gate in checkIsNeedLoadNextByTimes;
        // setIsActionRes can override this afterwards.
        this.mIsActionRes = !TextUtils.isEmpty(action);
    }

    public String getAction()
    {
        return mAction;
    }

    public void setIsActionRes(boolean hasAction)
    {
        this.mIsActionRes = hasAction;
    }

    public boolean isActionRes()
    {
        return this.mIsActionRes;
    }

    @Override
    public String toString() {
        return "StickerEntity{" +
                "scale=" + scale +
                ", transX=" + transX +
                ", transY=" + transY +
                ", layer=" + layer +
                ", tier=" + tier +
                ", cutimg=" + cutimg +
                ", minScale=" + minScale +
                ", imgSize=" + (mImgList  == null ? 0 : mImgList.size()) +
                ", fpsSize=" + (mFpsList == null ? 0 : mFpsList.size()) +
                '}';
    }
}
