/*
 * Drives a fixed-length video capture from camera frames through an integer state machine and
 * hands frames to MyRecordVideo. copyDefaultAAC prepares the output folder and a fallback audio
 * file, startRecord arms the recorder, and each frame passed to recordVideo advances the state:
 * the first frame creates and starts the encoder, later frames are pushed with progress reports,
 * and the encoder is stopped once time runs out or stopRecord is called. isRecordVoiceEnable
 * probes the microphone and its result goes to the encoder at start; calculateFps measures the
 * frame rate that startRecord copies.
 */
package cn.garmevio.RecordUnder43;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import cn.garmevio.face.PocoFace;
import cn.garmevio.system.SysConfig;
import cn.garmevio.utils.FileUtil;

import java.io.File;
import java.util.Date;

/*
    调用步骤：
        1、调用copyDefaultAAC方法将默认的音频文件复制
        2、调用startRecord，开始记录
        3、每当有新帧时，调用recordVideo方法进行录制
 */
public class MyRecord
{
    private static final String TAG = MyRecord.class.getName();

    //录制状态
    private int recordState = -1;
    private OnRecordListener mOnRecordListener;
    private MyRecordVideo myRecordVideo;
    private String h264Path;
    private String mp3Path;
    private String yuvPath;
    private String mp4Path;
    /**
     * Output directory with a trailing slash, set once by initPath and reused on later calls.
     */
    private String path;
    //录制时长
    private int recordTime = 10;
    //录制时间(毫秒)
    private long time;
    private int videoFps = 8;
    /**
     * Latest measurement from calculateFps; zero until ten frames have been counted.
     */
    private int mFps;
    private long startTime1;
    private long startTime2;
    private int frameCount1;

    //是否能够使用录音权限
    private boolean voiceRecordEnable = false;
    private final int READ_SIZE = 2048;
    /**
     * 44100 Hz mono 16-bit is used only for the microphone probe.
     */
    private final int mSimpleRate = 44100;

    private String defaultAACPath;

    public MyRecord()
    {
    }

    //是否能够使用录音权限
    public boolean isRecordVoiceEnable()
    {
        boolean canUse = false;
        // The buffer is at least READ_SIZE so one full test read fits.
        int minBufferSize = AudioRecord.getMinBufferSize(mSimpleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if(minBufferSize < READ_SIZE)
        {
            minBufferSize = READ_SIZE;
        }
        AudioRecord mRecordecordInstance = null;
        try
        {        //测试是否能够使用录音权限
            mRecordecordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, mSimpleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            if(mRecordecordInstance != null)
            {
                // startRecording throws IllegalStateException when the AudioRecord failed to
                // initialise, as happens without microphone permission, which lands in the catch
                // below.
                mRecordecordInstance.startRecording();
                canUse = true;
            }
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
            canUse = false;
        }
        if(canUse)
        {
            if(mRecordecordInstance != null)
            {
                byte[] tempBuffer = new byte[READ_SIZE];
                // A started recorder can still refuse reads; ERROR_INVALID_OPERATION here marks
                // the microphone unusable.
                int readSize = mRecordecordInstance.read(tempBuffer, 0, READ_SIZE);
                if(readSize == AudioRecord.ERROR_INVALID_OPERATION)
                {
                    canUse = false;
                }
            }
            else
            {
                canUse = false;
            }
        }
        // The probe recorder is released whether or not the test succeeded.
        if(mRecordecordInstance != null)
        {
            try
            {
                mRecordecordInstance.release();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        voiceRecordEnable = canUse;
        return canUse;
    }

    /**
     * Must run before startRecord, because initPath clears the folder and defaultAACPath is only
     * set here for the encoder.
     */
    public void copyDefaultAAC(Context context)
    {
        initPath();
        defaultAACPath = path + "default.aac";
        FileUtil.assets2SD(context, "stickers/default.aac", defaultAACPath, false);
    }

    /**
     * 获取录制状态
     *
     * @return int recordState
     */
    public int getRecordState()
    {
        return recordState;
    }

    public void setOnRecordListener(OnRecordListener onRecordListener)
    {
        this.mOnRecordListener = onRecordListener;
    }

    /**
     * Every file in the folder whose name does not end in default.aac is deleted, so each call
     * removes the previous recording.
     */
    public void initPath()
    {
        if(path == null)
        {
            path = SysConfig.GetAppPath() + "/video/";
        }
        File file = new File(path);
        if(!file.exists())
        {
            file.mkdirs();
        }
        else
        {
            File[] files = file.listFiles();
            if(files != null && files.length > 0)
            {
                for(int i = 0; i < files.length; i++)
                {
                    File f = files[i];
                    if(f != null && !f.getName().endsWith("default.aac"))
                    {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * 执行步骤1：开始录制准备(重新录制时可以做删除处理)
     */
    public void startRecord()
    {
        // States: -1 never started, 1 armed, 2 recording, 0 stop requested, 3 stopped; arming is
        // only allowed from -1 or 3, so calls while armed or recording are ignored.
        if(recordState == -1 || recordState == 3)
        {
            initPath();
            yuvPath = path;
            h264Path = path + new Date().getTime() + ".h264";
            mp3Path = path + new Date().getTime() + ".aac";
            mp4Path = path + new Date().getTime() + "._unedit.mp4";
            videoFps = mFps;
            recordState = 1;
        }
    }

    /**
     * 停止录制
     */
    public void stopRecord()
    {
        // Only flags the stop; the encoder is stopped on the next recordVideo call.
        if(recordState == 2)
        {
            recordState = 0;
        }
    }

    /**
     * @param pocoFace
     * @param yuv      数据
     * @param width    宽
     * @param height   高
     * @param rotate   旋转角度
     * @param facing   前后置摄像头    前置为1  后置为0
     */
    public void recordVideo(PocoFace pocoFace, byte[] yuv, int width, int height, int rotate, boolean facing)
    {
        //执行步骤
        if(recordState != -1)
        {
            // Stops the encoder, moves to state 3 and hands the mp4 path and encoder object to the
            // listener.
            if(recordState == 0)//结束录制
            {
                //结束录制
                if(myRecordVideo != null)
                {
                    myRecordVideo.Stop();
                }
                recordState = 3;
                if(mOnRecordListener != null)
                {
                    mOnRecordListener.onStop(mp4Path, myRecordVideo);
                }
            }
            else if(recordState == 1)//开始
            {
                //开始录制
                if(myRecordVideo != null)
                {
                    // A previous encoder is cleared before a new one is created, so a restart does
                    // not keep old data.
                    myRecordVideo.ClearAll();
                    myRecordVideo = null;
                }
                myRecordVideo = new MyRecordVideo();
                myRecordVideo.setVoiceRecordEnable(voiceRecordEnable);
                myRecordVideo.setDefaultAACPath(defaultAACPath);
                // The path is passed without its trailing slash.
                myRecordVideo.Start(path.substring(0, path.length() - 1));
                recordState = 2;
                time = System.currentTimeMillis();
                Log.i(TAG, "---------MyRecord----------start record---------------");
            }
        }

        //执行步骤
        if(recordState == 2)
        {
            if(mOnRecordListener != null)
            {
                // Elapsed seconds times ten, so a 10-second recording maps to 0..100: after 4.56 s
                // progress is 46.
                int progress = Math.round(1.0F * (System.currentTimeMillis() - time) / 1000 * 10);
                if(progress > 100)
                {
                    progress = 100;
                }
                mOnRecordListener.onProgressChange(progress);
            }
            // Once the time is up, this frame is not pushed and state 0 is set; the encoder stops
            // on the following frame.
            if(System.currentTimeMillis() - time >= recordTime * 1000)
            {
                stopRecord();
            }
            else
            {
                if(myRecordVideo != null)
                {
                    // For the front camera, 0 and 180 degrees are swapped (0 becomes 180, 180
                    // becomes 0); 90 and 270 pass unchanged.
                    if(facing && (rotate % 180) == 0)
                    {
                        rotate = (rotate + 180) % 360;
                    }
                    myRecordVideo.PushYuvData(pocoFace, yuv, width, height, rotate, facing ? 1 : 0);
                }
            }
        }
    }

    /**
     * 计算帧率
     */
    public void calculateFps()
    {
        // Every ten calls, mFps becomes 1000 divided by the average milliseconds per frame: ten
        // calls over 500 ms average 50 ms, giving 20.
        int total;
        if(frameCount1 == 0)
        {
            startTime1 = System.currentTimeMillis();
        }
        frameCount1++;
        if(frameCount1 == 10)
        {
            total = Math.round(1000F / ((System.currentTimeMillis() - startTime1) / 1.0F / 10));
            mFps = total;
            frameCount1 = 0;
            startTime1 = 0;
        }

        if(startTime2 == -1)
        {
            startTime2 = System.currentTimeMillis();
        }
        if(System.currentTimeMillis() - startTime2 >= 10 * 1000)
        {
            startTime2 = -1;
        }
    }

    public interface OnRecordListener
    {
        void onStart();
        void onWait();
        void onProgressChange(int progress);
        void onStop(String videoPath, Object record);
    }
}
