/*
 * Sends audio and video backend requests for a chat room: Tencent configuration, camera and mic
 * state, leaving a room, the member list, and creating and cancelling a video chat. Each public
 * method builds a JSON body with Util's access token and user id plus its own fields, and queues a
 * task through ThreadPoolUtil's addTaskInSingleThPool that posts the body with FCRequestUtil to an
 * endpoint taken from FCBizConfig. The response string is then posted to the main looper, parsed,
 * and handed to the registered RequestCallback with a tag naming the request. A null response
 * produces no callback; a response that is not a JSON object only prints a stack trace.
 */
package cn.garmevio.live.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.live.util.Util;
import cn.garmevio.message.adapter.FriendExpandAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音视频相关的后台接口请求逻辑
 */
public class Avlogic {
    private final String TAG = getClass().getSimpleName();
    /**
     * Shared by the request methods but getTencentConfiglogic, which builds its own on the caller
     * thread; the others build a new object here inside their task before posting.
     */
    private JSONObject paramJson;
    /**
     * Lock taken only by the Tencent configuration task, around its request and the posting of its
     * result; the other tasks never use it.
     */
    private Object object = new Object();
    private Context context;
    /**
     * Read on the main thread when each response is delivered, so a callback set or cleared after
     * a request was queued is the one that receives it.
     */
    private RequestCallback callback;
    /**
     * FCBizConfig singleton captured at construction; it supplies every endpoint, the API version
     * and the app name.
     */
    private FCBizConfig sFcBizConfig;


    /**
     * The stored context is used by the Tencent, camera state, exit room and mic state requests;
     * the other three use FriendExpandAdapter's context.
     */
    public Avlogic(Context context) {
        this.context = context;
        sFcBizConfig = FCBizConfig.getInstance();
    }

    public void setRequestCallback(RequestCallback callback) {
        this.callback = callback;
    }

    //获取腾讯配置
    public void getTencentConfiglogic() {
        // Built on the caller thread, so the token and user id are those current when the method
        // is called; the other methods read them later, inside their task.
        final JSONObject tencentParamJson = new JSONObject();
        try {
            tencentParamJson.put("access_token", Util.access_token);
            tencentParamJson.put("user_id", Util.user_id);
            Log.d(TAG, "user_id=" + Util.user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Runnable getTencentConfigRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (object) {
                    // Runs while holding object, so a second Tencent configuration task on another
                    // thread waits until this one has fetched and posted its response.
                    final String response = FCRequestUtil.post(context, sFcBizConfig.getTencentToken(), sFcBizConfig.getApiVer(), sFcBizConfig.getAppName(), tencentParamJson);
                    Log.d(TAG, "getTencentConfigRunnable " + response);

                    // A new main-looper Handler per response; parsing and the callback run on the
                    // main thread, not the pool thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Null responses are dropped without notice; only a JSONException
                                // from parsing is printed.
                                if (response != null) {
                                    JSONObject result = new JSONObject(response);
                                    if (callback != null) {
                                        callback.callBack(result, "getTencentConfigRunnable");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        };


        // Only queues the task; the method returns before the request is sent, and the result
        // arrives later through callback.
        ThreadPoolUtil.getInstance().addTaskInSingleThPool(getTencentConfigRunnable);
    }

    //通知后台更新摄像头状态
    public void setCameraStatelogic(final int roomNum, final String type, final int state) {
        final Runnable setCameraStateRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // If a put fails, the request is still sent with the fields added before it,
                    // because the post sits outside this try.
                    paramJson = new JSONObject();
                    paramJson.put("access_token", Util.access_token);
                    paramJson.put("user_id", Util.user_id);
                    paramJson.put("room_id", roomNum);
                    paramJson.put("type", type);
                    paramJson.put("state", state);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "setCameraStateRunnable:" + "room_id=" + roomNum + " type=" + type + " state=" + state);
                // Camera and mic state use the same getSetChatStateApi endpoint with the same
                // fields; only the callback tag tells their responses apart.
                final String response = FCRequestUtil.post(context, sFcBizConfig.getSetChatStateApi(), sFcBizConfig.getApiVer(), sFcBizConfig.getAppName(), paramJson);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "setCameraStateRunnable " + response);
                        try {
                            if (response != null) {
                                JSONObject result = new JSONObject(response);
                                if (callback != null) {
                                    callback.callBack(result, "setCameraStateRunnable");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        };

        ThreadPoolUtil.getInstance().addTaskInSingleThPool(setCameraStateRunnable);
    }

    /**
     * Sends the room id to getLeaveVideoChatApi; the result arrives under the tag
     * exitRoomRunnable.
     */
    public void exitRoomlogic(final int roomNum) {
        final Runnable exitRoomRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    paramJson = new JSONObject();
                    paramJson.put("access_token", Util.access_token);
                    paramJson.put("user_id", Util.user_id);
                    paramJson.put("room_id", roomNum);
                    Log.d(TAG, "exitRoomRunnable: roomNum =" + roomNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Times the blocking post alone and logs the duration in milliseconds.
                long exitRoomTime = System.currentTimeMillis();
                final String response = FCRequestUtil.post(context, sFcBizConfig.getLeaveVideoChatApi(), sFcBizConfig.getApiVer(), sFcBizConfig.getAppName(), paramJson);
                Log.d(TAG, "退出房间接口：" + (System.currentTimeMillis() - exitRoomTime));

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "exitRoomRunnable " + response);
                        JSONObject result;
                        try {
                            if (response != null) {
                                result = new JSONObject(response);
                                if (callback != null) {
                                    callback.callBack(result, "exitRoomRunnable");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        ThreadPoolUtil.getInstance().addTaskInSingleThPool(exitRoomRunnable);
    }

    //通知后台更新Mic状态
    public void setMicStatelogic(final int roomNum, final String type, final int state) {
        final Runnable setMicStateRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    paramJson = new JSONObject();
                    paramJson.put("access_token", Util.access_token);
                    paramJson.put("user_id", Util.user_id);
                    paramJson.put("room_id", roomNum);
                    paramJson.put("type", type);
                    paramJson.put("state", state);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "setMicStateRunnable:" + "room_id=" + roomNum + " type=" + type + " state=" + state);
                // Same endpoint and body layout as setCameraStatelogic; only the tag
                // setMicStateRunnable differs.
                final String response = FCRequestUtil.post(context, sFcBizConfig.getSetChatStateApi(), sFcBizConfig.getApiVer(), sFcBizConfig.getAppName(), paramJson);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "setMicStateRunnable " + response);
                        if (response != null) {
                            JSONObject result;
                            try {
                                result = new JSONObject(response);
                                if (callback != null) {
                                    callback.callBack(result, "setMicStateRunnable");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        };

        ThreadPoolUtil.getInstance().addTaskInSingleThPool(setMicStateRunnable);
    }

    /**
     * Requests the member list for roomNum; inRoom must not be null, since the task unboxes it.
     */
    public void getMemberInfoLogic(final int roomNum, final Boolean inRoom) {
        final Runnable getMemberRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked inside the task on the pool thread: when inRoom is false or roomNum is
                // -1, nothing is sent and no callback fires, though the task still takes its turn
                // in the pool.
                if (inRoom && roomNum != -1) {
                    try {
                        paramJson = new JSONObject();
                        paramJson.put("access_token", Util.access_token);
                        paramJson.put("user_id", Util.user_id);
                        paramJson.put("room_id", roomNum);
                        Log.d(TAG, "getMemberRunnable:" + roomNum + " " + Util.user_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posts with FriendExpandAdapter's static context, not the context given to
                    // the constructor; getRoomNumLogic and cancelvideoLogic do the same.
                    final String response = FCRequestUtil.post(FriendExpandAdapter.mContext, sFcBizConfig.getMemberListApi(), sFcBizConfig.getApiVer(), sFcBizConfig.getAppName(), paramJson);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "getMemberRunnable " + response);
                            JSONObject result;
                            if (response != null) {
                                try {
                                    result = new JSONObject(response);
                                    if (callback != null) {
                                        callback.callBack(result, "getMemberRunnable");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }

            }
        };

        ThreadPoolUtil.getInstance().addTaskInSingleThPool(getMemberRunnable);
    }

    /**
     * Sends mPeer as receiver_ids_str with count 1 to getCreateVideoChatApi; the response arrives
     * under the tag getRoomNumRunnable.
     */
    public void getRoomNumLogic(final String mPeer) {
        final Runnable getRoomNumRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    paramJson = new JSONObject();
                    paramJson.put("access_token", Util.access_token);
                    paramJson.put("user_id", Util.user_id);
                    paramJson.put("receiver_ids_str", mPeer);
                    paramJson.put("count", 1);

                    Log.d(TAG, "getRoomNumRunnable:" + mPeer + " ");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String response = FCRequestUtil.post(FriendExpandAdapter.mContext, sFcBizConfig.getCreateVideoChatApi(), sFcBizConfig.getApiVer(), sFcBizConfig.getAppName(), paramJson);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "getRoomNumRunnable " + response);
                        JSONObject result;
                        if (response != null) {
                            try {
                                result = new JSONObject(response);
                                if (callback != null) {
                                    callback.callBack(result, "getRoomNumRunnable");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };

        ThreadPoolUtil.getInstance().addTaskInSingleThPool(getRoomNumRunnable);
    }

    /**
     * Sends the room id, count and the member id to cancel to getCancelVedioChatApi; flag, when
     * non-null, is appended to the callback tag.
     */
    public void cancelvideoLogic(final int roomNum, final int count, final String cancelUser_id, final String flag) {
        final Runnable cancelVideoRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    paramJson = new JSONObject();
                    paramJson.put("access_token", Util.access_token);
                    paramJson.put("user_id", Util.user_id);
                    paramJson.put("room_id", roomNum);
                    paramJson.put("count", count);
                    paramJson.put("member_id", cancelUser_id);
                    Log.d(TAG, "cancelVideoRunnable: room_id=" + roomNum + " count=" + count + " member_id=" + cancelUser_id);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String response = FCRequestUtil.post(FriendExpandAdapter.mContext, sFcBizConfig.getCancelVedioChatApi(), sFcBizConfig.getApiVer(), sFcBizConfig.getAppName(), paramJson);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "cancelVideoRunnable " + response);
                        if (response != null) {
                            JSONObject result;
                            try {
                                result = new JSONObject(response);
                                if (callback != null) {
                                    // Example: flag 1 yields the tag cancelVideoRunnable1, so
                                    // callers passing different flags can tell their cancellations
                                    // apart; null gives plain cancelVideoRunnable.
                                    if (flag != null) {
                                        callback.callBack(result, "cancelVideoRunnable" + flag);
                                    } else {
                                        callback.callBack(result, "cancelVideoRunnable");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


            }
        };

        ThreadPoolUtil.getInstance().addTaskInSingleThPool(cancelVideoRunnable);
    }

    /**
     * Tags passed are getTencentConfigRunnable, setCameraStateRunnable, exitRoomRunnable,
     * setMicStateRunnable, getMemberRunnable, getRoomNumRunnable and cancelVideoRunnable, the last
     * optionally followed by a flag; result is the parsed response object.
     */
    public interface RequestCallback {
        //type反馈请求的接口的标示符
        public void callBack(JSONObject result, String type);
    }

}
