/*
 * Runs when one detection task ends and folds its outcome into the shared NetworkDetector. It
 * refreshes the network state, then removes the task from detector.tasks and stops it. Only when
 * that removal succeeded and the detector is still DETECTING does it record the result, replacing
 * it with the not-available code if the network was down. When no tasks remain, it finishes
 * detection.
 */
package com.tencent.upload.network.detect;

import com.tencent.upload.Const;
import com.tencent.upload.common.Global;
import com.tencent.upload.common.NetworkUtil;

final class DetectCompletion implements Runnable
{
    
    private NetworkDetector detector;
    
    private DetectTask task;
    
    private int resultCode;
    
    private String resultDesc;
    
    private boolean networkAvailable;
    
    DetectCompletion(NetworkDetector detector, DetectTask task, int resultCode, String resultDesc, boolean networkAvailable)
    {
        this.detector = detector;
        this.task = task;
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
        this.networkAvailable = networkAvailable;
    }
    
    @Override
    public final void run() {
        NetworkUtil.checkNetwork(Global.context);
        
        boolean removed = detector.tasks.remove(task);
        task.stop();
        // A task already removed elsewhere stops here, so repeated completions for one task do
        // nothing further.
        if (!removed)
            return;
        
        if (detector.state == NetworkDetector.State.DETECTING) {
            // Each finishing task overwrites the previous result, so the last task to complete
            // determines the final code.
            detector.resultCode = resultCode;
            detector.resultDesc = resultDesc;
            if (!networkAvailable) {
                detector.resultCode = Const.RetCode.NETWORK_NOT_AVAILABLE.getCode();
                detector.resultDesc = Const.RetCode.NETWORK_NOT_AVAILABLE.getDesc();
            }
            // the last running task has finished
            if (detector.tasks.size() == 0) {
                detector.finishDetect(false);
            }
        }
    }
}
