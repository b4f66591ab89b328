/*
 * Friend and notice operations for the contacts module, all as static methods. Most methods share
 * one pattern. They check connectivity, read the user id and access token from FCTagMgr, and build
 * a JSON params object. They then start a new Thread that posts through FCRequestUtil to an
 * endpoint named by the FCBizConfig singleton, decode the reply, and hand the result to the
 * caller's Handler. Several methods also write to a per-user contacts database through
 * ContactsDbUtils, and the friend-notice filters read that database. What those filters return
 * therefore depends on what the add, refresh and sync methods have stored before them.
 */
package cn.garmevio.contacts.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.callback.MyRequestCallback;
import cn.garmevio.contacts.callback.MyRequestCallback1;
import cn.garmevio.contacts.callback.NoticeRequestCallback;
import cn.garmevio.contacts.entity.AddContactsInfo;
import cn.garmevio.contacts.entity.AllFriendInfo;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.entity.GetContactsInfo;
import cn.garmevio.contacts.entity.SearchFreindInfo;
import cn.garmevio.contacts.entity.UnreadNoticeInfor;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.utils.NetWorkUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No fields hold request state; calls share state only through FCTagMgr tags, the FCBizConfig
 * singleton and the database helper instances obtained by name.
 */
public class FCFriengBiz {
    private static final String TAG = "FCFriengBiz";

    /**
     * Builds a signed token request and posts it on a background thread. There is no callback
     * parameter, so nothing from the reply reaches the caller.
     */
    public static void getCurrentToken(final String version, final String os_type, final String app_name,final JSONObject params) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The signature input is the params JSON text wrapped in a fixed prefix and
                // suffix, so any change in key order or value formatting changes the signature.
                String param = "poco_" + params.toString() + "_app";
                String signStr = CommonUtils.Encrypt("MD5", param);
                // Drops the first five and last eight characters of the digest. If Encrypt returns
                // a 32-character hex string, indices 5 to 23 remain, leaving 19 characters. A
                // string shorter than 13 characters would make substring throw inside the thread.
                String signCode = signStr.substring(5, signStr.length() - 8);
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("version", version);
                    postJson.put("os_type", os_type);
                    // Client time in milliseconds since the epoch, taken when the thread runs
                    // rather than when the method was called.
                    postJson.put("ctime", System.currentTimeMillis());
                    postJson.put("app_name", app_name);
                    postJson.put("is_enc", 0);
                    postJson.put("sign_code", signCode);
                    postJson.put("param", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NetCore2 net = new NetCore2();
                HashMap<String,String> map = new HashMap<String, String>();

                // The whole request JSON is URL-encoded into the single form field "req". The
                // one-argument URLEncoder.encode uses the platform default charset.
                map.put("req", URLEncoder.encode(postJson.toString()));
                NetCore2.NetMsg msg = net.HttpPost("http://api.example/beta/public/index.php?r=OAuth/CurrAccessToken",
                        map, null);
                // The reply body is only turned into a String when both the message and its data
                // are non-null.
                if(msg != null && msg.m_data != null){
                    String content = new String(msg.m_data);
                }
            }
        }).start();
    }

    /**
     *根据id添加好友
     *
     */
    public static void addFriendById(final Context context, String friend_id, String msg, final Handler handler, final RequestCallback<AddContactsInfo> callback) {

        // With no connection the method shows a toast and returns without calling the callback, so
        // the caller gets no result at all. Toast.makeText needs a thread with a Looper, so call
        // this from the main thread.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Identity comes from the stored tags, so a user must already be signed in for the
            // request to carry a valid id and token.
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token;
                params.put("friend_id", friend_id);
                params.put("msg", msg);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This check comes after the params are built but before any thread starts. A null
            // handler or callback means no request is sent.
            if(handler==null||callback == null){
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // FCRequestUtil.post blocks, which is why it runs on the worker thread. The
                    // reply string goes straight to the decoder.
                    String info = FCRequestUtil.post(context,config.getmAddFriendApi(),config.getApiVer(),config.getAppName(),params);
                    final AddContactsInfo addFriendsByIdInfo = AddContactsInfo.decodeAddContactsInfo(context,info);
                    // A null decode is treated as failure, and the caller receives null on the
                    // handler thread.
                    if(addFriendsByIdInfo == null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(null);
                            }
                        });
                        return;
                    }
                    // Status code 0 means success. Only then is the returned user stored locally.
                    // Every other code passes the decoded object back unchanged, so the caller can
                    // read the status itself.
                    switch (addFriendsByIdInfo.getData().getStatus().getCode()) {
                        case 0:
                            BaseUserInfo baseUserInfo = addFriendsByIdInfo.getData().getResult();
                            // Each signed-in user gets a separate database file whose name is the
                            // user id followed by a fixed suffix. The same naming is repeated
                            // everywhere the contacts database is opened in this class.
                            String dbName = FCTagMgr.GetTagValue(context, FCTags.USER_ID) + "FaceChatContacts.db";
                            ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(context, dbName, null, ContactsDbUtils.DATA_EVERSION);
                            //添加数据到表联系人中。
                            dbUtils.addOrUpdateFriends(baseUserInfo);
                            //返回结果

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.callback(addFriendsByIdInfo);
                                }
                            });
                            break;
                        // A non-zero status still delivers the decoded object, not null, so
                        // callers must check the status code.
                        default:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.callback(addFriendsByIdInfo);
                                }
                            });
                            break;
                    }

                }
            }).start();
        }
    }

    /**
     * 对方不在通讯录中时，添加为好友并存入通讯录
     *
     * @param context
     * @param user_id
     * @param accessToken
     * @param friend_id
     */
    public static void addFriendForStranger(Context context, String user_id, String accessToken, String friend_id) {

        // Runs entirely on the calling thread, including the network post, and takes the user id
        // and token as arguments instead of reading tags. There is no callback and no connectivity
        // check.
        String dbName = user_id + "FaceChatContacts.db";
        ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(context, dbName, null, ContactsDbUtils.DATA_EVERSION);
        // Only contacts missing from the local database trigger a request. An id already stored
        // returns at once.
        if (!dbUtils.isFriendInfoExist(friend_id)){
        //不是好友
            JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", accessToken);//token;
                params.put("friend_id", friend_id);
                // The request always carries this fixed greeting text as the message.
                params.put("msg", "已添加你为好友");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FCBizConfig config = FCBizConfig.getInstance();
            String info = FCRequestUtil.post(context, config.getmAddFriendApi(), config.getApiVer(), config.getAppName(), params);
            AddContactsInfo addFriendsByIdInfo = AddContactsInfo.decodeAddContactsInfo(context, info);
            if (addFriendsByIdInfo == null){
                return;
            }
            // Only status 0 writes the returned user to the database. A null decode or any other
            // code ends the method silently.
            switch (addFriendsByIdInfo.getData().getStatus().getCode()) {
                case 0:
                    BaseUserInfo baseUserInfo = addFriendsByIdInfo.getData().getResult();
                    dbUtils.addOrUpdateFriends(baseUserInfo);
                    break;
            }
        }
    }

    /**
     * 同意添加好友的请求
     * @param context
     * @param friend_id
     */
    public static void agreeAddFriendRequest(final Context context, String friend_id,int send_notice, final Handler handler, final RequestCallback<AddContactsInfo> callback) {

        // With no network this behaves like addFriendById: it shows a toast, returns, and never
        // calls the callback.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token;
                params.put("friend_id", friend_id);
                // send_notice is passed to the server as given. Its meaning is decided by the
                // server.
                params.put("send_notice",send_notice);//是否发送通知

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A null handler or callback stops the call before the request is made.
            if(handler==null||callback == null){
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String info = FCRequestUtil.post(context,config.getmAgreeAddFriendApi(),config.getApiVer(),config.getAppName(),params);
                    final AddContactsInfo addContactsInfo = AddContactsInfo.decodeAddContactsInfo(context,info);
                    // Unlike addFriendById, the callback runs in every case, including a null
                    // decode and non-zero codes. Storage happens only on code 0.
                    if (addContactsInfo != null) {
                        switch (addContactsInfo.getData().getStatus().getCode()) {
                            case 0:
//存储好友信息
                                BaseUserInfo baseUserInfo = addContactsInfo.getData().getResult();
                                String dbName = FCTagMgr.GetTagValue(context, FCTags.USER_ID) + "FaceChatContacts.db";
                                ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(context, dbName, null, ContactsDbUtils.DATA_EVERSION);
                                //添加数据到表联系人中。
                                dbUtils.addOrUpdateFriends(baseUserInfo);
                                break;
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(addContactsInfo);
                        }
                    });

                }
            }).start();
        }
    }

    /**
     * 获取所有好友
     *
     * @param context
     * @param handler
     * @param callback
     */
    public static void getFriends(final Context context, final Handler handler, final MyRequestCallback1<BaseUserInfo> callback) {

        // Reads only the local database, with no network check and no request. The result reflects
        // whatever earlier add, refresh or sync calls stored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dbName = FCTagMgr.GetTagValue(context, FCTags.USER_ID) + "FaceChatContacts.db";
                ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(context, dbName, null, ContactsDbUtils.DATA_EVERSION);
                // getFriendsAndMobiles uses the same column and value pair, so both methods return
                // the same friend rows.
                final List<BaseUserInfo> allFriendInfos = dbUtils.getAllFriendInfos("is_blocked", "0");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(allFriendInfos);
                    }
                });
            }
        }).start();
    }

    /**
     * 从服务器拉取所有好友
     *
     * @param page      第几页
     * @param page_size 每页显示的数据
     * @param handler
     * @param callback
     */
    public static void getFriends(final Context context, int page, int page_size, final Handler handler, final MyRequestCallback1<BaseUserInfo> callback) {

        // Unlike the add methods, the no-network path here does call back, posting the toast and a
        // null result through the handler.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
                    callback.callback(null);
                }
            });
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token;
                params.put("page", page);
                params.put("page_size", page_size);

            } catch (JSONException e) {
                // The catch posts null, but execution then continues to the request below.
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(null);
                    }
                });

            }

            // This null check comes after the handler has already been used on the no-network
            // path, so it only guards the request thread.
            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fetches one page and hands it back without touching the local database.
                    // refreshFriends is the variant that stores the friends.
                    String info = FCRequestUtil.post(context, config.getmGetFriendListApi(), config.getApiVer(), config.getAppName(), params);

                    // An empty or null reply is reported as null before decoding is attempted.
                    if (TextUtils.isEmpty(info)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(null);
                            }
                        });
                        return;
                    }
                    AllFriendInfo friendInfo = AllFriendInfo.decodeAllFriendInfo(context, info);
                    if (friendInfo != null) {
                        // Code 0 passes the page list through; it may itself be null if the reply
                        // had none. Any other code gives null.
                        switch (friendInfo.getData().getStatus().getCode()) {
                            case 0:
                                final List<BaseUserInfo> friends = friendInfo.getData().getResult().getList();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.callback(friends);
                                    }
                                });
                                break;
                            default:
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.callback(null);
                                    }
                                });
                                break;
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(null);
                            }
                        });
                    }
                }
            }).start();
        }
    }


    /**
     * 更新联系列表
     *
     * @param page
     * @param page_size
     * @param handler
     * @param callback
     */
    public static void refreshFriends(final Context context, int page, int page_size, final Handler handler, final MyRequestCallback1<BaseUserInfo> callback) {
        // Fetches friends page by page and stores each page in the contacts database. The callback
        // fires once, with the last page only.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
                    callback.callback(null);
                }
            });
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token;
                params.put("page", page);
                params.put("page_size", page_size);

            } catch (JSONException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(null);
                    }
                });

            }

            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each call of this method starts its own thread, so each page is fetched on a
                    // separate worker thread.
                    String info = FCRequestUtil.post(context, config.getmGetFriendListApi(), config.getApiVer(), config.getAppName(), params);

                    if (TextUtils.isEmpty(info)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(null);
                            }
                        });
                        return;
                    }
                    AllFriendInfo friendInfo = AllFriendInfo.decodeAllFriendInfo(context, info);
                    if (friendInfo != null) {
                        switch (friendInfo.getData().getStatus().getCode()) {
                            case 0:
                                // The database is opened only on success, so failed pages leave
                                // stored contacts unchanged.
                                String dbName = FCTagMgr.GetTagValue(context, FCTags.USER_ID) + "FaceChatContacts.db";
                                final ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(context, dbName, null, ContactsDbUtils.DATA_EVERSION);
                                final List<BaseUserInfo> friends = friendInfo.getData().getResult().getList();
                                // Every friend on the page is upserted, so repeated refreshes
                                // update existing rows rather than adding duplicates.
                                if (friends != null && friends.size() > 0) {
                                    for (int i = 0; i < friends.size(); i++) {
                                        dbUtils.addOrUpdateFriends(friends.get(i));
                                    }

                                    // A full page suggests more data, so the method recurses with
                                    // the next page number and the same handler and callback. For
                                    // example, with a page size of 20 and 45 friends, pages 1 and
                                    // 2 return 20 each and recurse, and page 3 returns 5, which
                                    // goes to the callback.
                                    if (friends.size() >= page_size) {
                                        refreshFriends(context, page + 1, page_size, handler, callback);
                                    } else {
                                        // Only this short final page reaches the callback. Earlier
                                        // pages are in the database but not in the list handed
                                        // back.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.callback(friends);
                                            }
                                        });
                                    }
                                } else {
                                    // An empty or null page also ends the chain. With exactly 40
                                    // friends and a page size of 20, page 3 comes back empty and
                                    // the callback receives that empty or null list.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.callback(friends);
                                        }
                                    });
                                }

                                break;
                            // A non-zero code anywhere in the chain stops paging and reports null.
                            // Pages already stored stay in the database.
                            default:
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.callback(null);
                                    }
                                });
                                break;
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(null);
                            }
                        });
                    }
                }
            }).start();
        }
    }


    /**
     * 获取所有好友和已同步手机联系人
     *
     * @param context
     * @param handler
     * @param callback
     */
    public static void getFriendsAndMobiles(final Context context, final Handler handler, final MyRequestCallback<BaseUserInfo, GetContactsInfo.DataBean.ResultBean.MobilesBean> callback) {
        // Reads non-blocked friends and synced phone contacts from the same per-user database on a
        // worker thread, then delivers both lists in one callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dbName = FCTagMgr.GetTagValue(context, FCTags.USER_ID) + "FaceChatContacts.db";
                ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(context, dbName, null, ContactsDbUtils.DATA_EVERSION);
                final List<BaseUserInfo> allFriendInfos = dbUtils.getAllFriendInfos("is_blocked", "0");
                // Returns whatever the last sync stored.
                final List<GetContactsInfo.DataBean.ResultBean.MobilesBean> allMobilesInfos = dbUtils.getAllMobilesInfos();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(allFriendInfos, allMobilesInfos);
                    }
                });
            }
        }).start();
    }

    // 同步手机联系人
    //取到一个手机联系人手机号码时，需要把对应的名字也取出来，先当成备注
    public static synchronized void  getFriendsAndMobiles(final Context context,final ArrayList<Integer> phoneNumber, final ArrayList<String> contactName, final Handler handler, final MyRequestCallback<BaseUserInfo, GetContactsInfo.DataBean.ResultBean.MobilesBean> callback) {

        // The class lock from synchronized is held only while params are built and the thread is
        // started. The network and database work on the spawned thread runs outside that lock.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
                    // The toast runnable posts a second runnable, so the null callback runs on a
                    // later turn of the handler's loop, after the toast.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(null, null);
                        }
                    });
                }
            });
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token;
                // phoneNumber and contactName are parallel lists matched by index, with the name
                // used as the remark. contactName needs at least as many entries as phoneNumber.
                // Otherwise get throws IndexOutOfBoundsException, which this catch does not
                // handle.
                int phones_count = phoneNumber.size();
                JSONArray phones_array = new JSONArray();
                // For example, numbers [1, 2] with names ["A", "B"] produce phones_array
                // [{"mobile":1,"remark":"A"},{"mobile":2,"remark":"B"}] and phones_count 2.
                for (int i = 0; i < phones_count; i++) {
                    JSONObject contact = new JSONObject();
                    contact.put("mobile", phoneNumber.get(i));
                    contact.put("remark", contactName.get(i));
                    phones_array.put(contact);
                }
                params.put("phones_array", phones_array);
                params.put("phones_count", phones_count);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON error the null callback is posted the same two-step way, but the
                // method still goes on to send the request.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(null, null);
                            }
                        });
                    }
                });


            }

            // A null handler or callback stops the request but only after params are built.
            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The same callback can receive null, null from several distinct failures: no
                    // network, JSON error, empty reply, null decode, non-zero code, or a failed
                    // delete.
                    String info = FCRequestUtil.post(context, config.getmGetContactsApi(), config.getApiVer(), config.getAppName(), params);
                    // An empty reply shows the no-network toast even when the device is connected.
                    if (TextUtils.isEmpty(info)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.callback(null, null);
                                    }
                                });

                            }
                        });
                        return;
                    }
                    GetContactsInfo contactsInfo = GetContactsInfo.decodeGetContactsInfo(context, info);
                    if (contactsInfo != null) {
                        switch (contactsInfo.getData().getStatus().getCode()) {
                            case 0:
//存储好友信息
                                FCTagMgr.SetTagValue(context, FCTags.IS_SYNC_CONTACTS, "1");
                                FCTagMgr.Save(context);

                                String dbName = FCTagMgr.GetTagValue(context, FCTags.USER_ID) + "FaceChatContacts.db";
                                ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(context, dbName, null, ContactsDbUtils.DATA_EVERSION);
                                final List<BaseUserInfo> friends = contactsInfo.getData().getResult().getFriends();

                                // Friends from the reply are upserted before the delete below, so
                                // they are stored whatever the delete returns.
                                if (friends != null && friends.size() > 0) {
                                    for (int i = 0; i < friends.size(); i++) {
                                        dbUtils.addOrUpdateFriends(friends.get(i));//添加好友数据
                                    }
                                }
                                // addOrUpdateMobiles runs only if deleteTable reports success.
                                // When it fails the mobiles are not written, and both lists come
                                // back null even though the friends were saved.
                                boolean deleted = dbUtils.deleteTable("FaceChatContacts");
                                if (deleted) {
                                    // The list handed back is the server's list, not a re-read of
                                    // the database.
                                    final List<GetContactsInfo.DataBean.ResultBean.MobilesBean> mobiles = contactsInfo.getData().getResult().getMobiles();
                                    if (mobiles != null && mobiles.size() > 0) {
                                        for (int i = 0; i < mobiles.size(); i++) {
                                            dbUtils.addOrUpdateMobiles(mobiles.get(i));
                                        }
                                    }

                                    //返回结果
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.callback(friends, mobiles);
                                        }
                                    });

                                } else {
                                    // The null, null result here follows friend writes that
                                    // already succeeded.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.callback(null, null);
                                        }
                                    });
                                }

                                break;
                            // Any non-zero status leaves the database and the sync flag untouched.
                            default:
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.callback(null, null);
                                    }
                                });
                                break;

                        }

                    } else {
                        // A null decode also shows the no-network toast and posts null, null in
                        // two steps.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.callback(null, null);
                                    }
                                });

                            }
                        });
                    }

                }
            }).start();
        }
    }


    /**
     * 设置好友备注
     */
    public static void setFriendRemark(final Context context, String friend_id, String remark, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
        // No network shows a toast and returns without a callback.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token;
                params.put("friend_id", friend_id);
                // Leading and trailing spaces are removed before sending.
                if (remark != null) {
                    params.put("remark", remark.trim());
                } else {
                    // Putting null with Android's JSONObject removes the key, so a null remark
                    // sends no "remark" field at all.
                    params.put("remark", remark);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A null handler or callback means no request is sent.
            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String info = FCRequestUtil.post(context, config.getmSetFriendRemarkApi(), config.getApiVer(), config.getAppName(), params);
                    // The decoded reply goes back whatever its status. The local contacts database
                    // is not updated with the new remark here.
                    final BaseEntityInfo setFreindRemarkInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(setFreindRemarkInfo);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 删除好友
     */
    public static void deleteFriend(final Context context, String friend_id, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
        // Removes the friend on the server only. Nothing in this method deletes the local contact
        // row.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token;
                params.put("friend_id", friend_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String info = FCRequestUtil.post(context, config.getmDeleteFriendApi(), config.getApiVer(), config.getAppName(), params);
                    // The callback gets the decoded object, or whatever decodeBaseEntityInfo
                    // returns for an empty or bad reply.
                    final BaseEntityInfo deleteInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(deleteInfo);
                        }
                    });

                }
            }).start();
        }
    }


    /**
     * 拉黑
     *
     * @param context
     * @param myUid
     * @param shieldId
     * @param shieldType
     * @param handler
     * @param callback
     */
    public static void shieldFriend(final Context context, final String myUid, final String shieldId, final String shieldType, final Handler handler, final RequestCallback<Boolean> callback) {

        // Blocking is done through the MQTTChat singleton, not through an HTTP endpoint. The
        // network check only gates the call.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            //加入黑名单列表
            final MQTTChat mqttChat = MQTTChat.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // addShield runs on the worker thread, and its boolean result is posted
                    // unchanged to the callback.
                    final boolean isShield = mqttChat.addShield(myUid, shieldId, shieldType);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(isShield);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 取消拉黑
     *
     * @param context
     * @param myUid
     * @param shieldId
     * @param shieldType
     * @param handler
     * @param callback
     */
    public static void removeShield(final Context context, final String myUid, final String shieldId, final String shieldType, final Handler handler, final RequestCallback<Boolean> callback) {

        // Mirrors shieldFriend, calling removeShield on the same MQTTChat singleton.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            //移出黑名单列表
            final MQTTChat mqttChat = MQTTChat.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The boolean from removeShield is the only result passed on.
                    final boolean isRemove = mqttChat.removeShield(myUid, shieldId, shieldType);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(isRemove);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 搜索好友
     *
     * @param context
     * @param keywords  搜索关键字
     * @param auto_add  是否自动添加
     * @param handler
     * @param callback
     */
    public static void searchFriend(final Context context, String keywords, int auto_add, final Handler handler, final RequestCallback<SearchFreindInfo> callback) {
        // Search runs entirely on the server. auto_add is forwarded as given, and nothing is
        // written to the local database.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token;
                params.put("keywords", keywords);
                params.put("auto_add", auto_add);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String info = FCRequestUtil.post(context, config.getmSearchFriendApi(), config.getApiVer(), config.getAppName(), params);
                    // The decoded search result is passed back whatever its status code.
                    final SearchFreindInfo searchInfo = SearchFreindInfo.decodeSearchFreind(context, info);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(searchInfo);
                        }
                    });

                }
            }).start();
        }
    }

    /**
     * 通过code添加好友，成功后存入通讯录
     *
     * @param context
     * @param code
     * @param handler
     * @param callback
     */
    public static void addFriendByCode(final Context context, String code, final Handler handler, final RequestCallback<String> callback) {
        // The callback type is String. On status 0 it receives the raw reply text rather than a
        // decoded object; on any other outcome it receives null.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token;
                params.put("code", code);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Declared final so the success runnable can pass this raw text to the
                    // callback.
                    final String info = FCRequestUtil.post(context, config.getmAddFriendByCode(), config.getApiVer(), config.getAppName(), params);
                    final AddContactsInfo addFriendsByIdInfo = AddContactsInfo.decodeAddContactsInfo(context,info);
                    if(addFriendsByIdInfo == null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(null);
                            }
                        });
                        return;
                    }
                    // Code 0 stores the returned user in the contacts database before the raw
                    // reply is handed back.
                    switch (addFriendsByIdInfo.getData().getStatus().getCode()) {
                        case 0:
                            BaseUserInfo baseUserInfo = addFriendsByIdInfo.getData().getResult();
                            String dbName = FCTagMgr.GetTagValue(context, FCTags.USER_ID) + "FaceChatContacts.db";
                            ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(context, dbName, null, ContactsDbUtils.DATA_EVERSION);
                            //添加数据到表联系人中。
                            dbUtils.addOrUpdateFriends(baseUserInfo);
                            //返回结果

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.callback(info);
                                }
                            });
                            break;
                        // Unlike addFriendById, a non-zero code yields null, so callers cannot
                        // read the status from the result.
                        default:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.callback(null);
                                }
                            });
                            break;
                    }

                }
            }).start();

        }
    }

    /**
     * 捅一下
     *
     * @param context
     * @param handler
     * @param callback
     */
    public static void sendImByCode(final Context context, String im_code, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
        // Sends im_code with the user's id and token and returns the decoded reply. No local state
        // changes.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token;
                params.put("im_code", im_code);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String info = FCRequestUtil.post(context, config.getmSendImByCode(), config.getApiVer(), config.getAppName(), params);
                    final BaseEntityInfo baseEntityInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(baseEntityInfo);
                        }
                    });

                }
            }).start();
        }
    }

    /**
     * 获取未读通知
     *
     * @param context
     * @param types      通知类型，以逗号拼接后提交
     * @param handler
     * @param callback
     */
    public static void getNotices(final Context context, List<String> types, final Handler handler, final RequestCallback<UnreadNoticeInfor> callback) {
        // Fetches unread notices of the given types and returns the decoded reply with no
        // filtering or storage.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN);
            String type = null;
            // Types are joined with commas: ["a", "b", "c"] becomes "a,b,c". A null or empty list
            // leaves type null, and putting null removes msg_type from params.
            if (types != null && types.size() > 0) {
                for (int i = 0; i < types.size(); i++) {
                    if (i == 0) {
                        type = types.get(i);
                    } else {
                        type = type + "," + types.get(i);
                    }
                }
            }

            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token;
                params.put("msg_type", type);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same endpoint as both getAddFriendNotice variants. Only the
                    // msg_type filter differs.
                    String info = FCRequestUtil.post(context, config.getmGetAddFriendNotice(), config.getApiVer(), config.getAppName(), params);
                    final UnreadNoticeInfor noticeInfor = UnreadNoticeInfor.decoderUnreadNoticeInfor(context, info);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(noticeInfor);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 获取新朋友的申请
     *
     * @param types 通知类型，以逗号拼接后提交
     */
    public static void getAddFriendNotice(final Context context, List<String> types, final Handler handler, final NoticeRequestCallback<UnreadNoticeInfor.DataBean.ResultBean> callback) {
        // Fetches notices, stores them in the notice database, and re-reads them. It then returns
        // only those that need the user's attention and marks the rest read on the server.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN);
            String type = null;
            if (types != null && types.size() > 0) {
                for (int i = 0; i < types.size(); i++) {
                    if (i == 0) {
                        type = types.get(i);
                    } else {
                        type = type + "," + types.get(i);
                    }
                }
            }

            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token
                params.put("msg_type", type);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The notice table is cleared right after the request, before the status is
                    // checked, so even a failed fetch leaves that table empty.
                    String info = FCRequestUtil.post(context, config.getmGetAddFriendNotice(), config.getApiVer(), config.getAppName(), params);
                    final UnreadNoticeInfor noticeInfor = UnreadNoticeInfor.decoderUnreadNoticeInfor(context, info);
                    String dbName = FCTagMgr.GetTagValue(context, FCTags.USER_ID) + "FriendNotice.db";
                    FriendNoticeDbUtils dbUtils = FriendNoticeDbUtils.getInstance(context, dbName, null, FriendNoticeDbUtils.FRIEND_DATA_EVERSION);
                    //清除数据表
                    dbUtils.deleteTable("AddFriend_AcceptAdd");

                    //添加数据
                    if (noticeInfor != null) {
                        // Only code 0 with a non-empty result continues. Every other outcome posts
                        // null and returns.
                        switch (noticeInfor.getData().getStatus().getCode()) {
                            case 0:
                                List<UnreadNoticeInfor.DataBean.ResultBean> result = noticeInfor.getData().getResult();
                                if (result != null && result.size() > 0) {
                                    for (int i = 0; i < result.size(); i++) {
                                        dbUtils.addOrUpdateFriendsNotice(result.get(i));
                                    }
                                } else {
                                    // An empty result list gives null, not an empty list.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.callback(null);
                                        }
                                    });
                                    return;
                                }
                                break;
                            default:
                                //返回失败
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.callback(null);
                                    }
                                });
                                return;
                        }

                    } else {//等于空时
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(null);
                            }
                        });
                        return;
                    }

                    //然后在获取
                    List<UnreadNoticeInfor.DataBean.ResultBean> allNoticeInfos = dbUtils.getAllNoticeInfos();
                    // The result is built from the rows read back from the database, not from the
                    // reply list directly.
                    final List<UnreadNoticeInfor.DataBean.ResultBean> outNotice = new ArrayList<UnreadNoticeInfor.DataBean.ResultBean>();

                    if (allNoticeInfos != null && allNoticeInfos.size() > 0) {

                        for (int i = 0; i < allNoticeInfos.size(); i++) {
                            UnreadNoticeInfor.DataBean.ResultBean resultBean = allNoticeInfos.get(i);
                            String noticetype = resultBean.getType();
                            // Each stored notice needs a non-null user info object, or this line
                            // throws and the thread ends without a callback.
                            String user_id = resultBean.getUser_info().getUser_id();
                            String notice_id = resultBean.getNotice_id();

                            if (!TextUtils.isEmpty(noticetype)) {

                                String contactdbName = FCTagMgr.GetTagValue(context, FCTags.USER_ID) + "FaceChatContacts.db";
                                // The contacts database is reopened by name for every notice.
                                ContactsDbUtils contactdbUtils = ContactsDbUtils.getInstance(context, contactdbName, null, ContactsDbUtils.DATA_EVERSION);
                                boolean friendInfoExist = contactdbUtils.isFriendInfoExist(user_id);

                                // A friend request from someone already in contacts is marked read
                                // on the server and dropped. A request from someone not in
                                // contacts is returned.
                                if (noticetype.equals(SysIMDb.REQUEST_TO_FRIEND)) {//申请加友请求
                                    if (friendInfoExist) {//联系人中存在该好友

                                        BaseUserInfo friendInfo = contactdbUtils.getFriendInfo(user_id);
                                        if (friendInfo != null) {
                                            String is_blocked = friendInfo.getIs_blocked();
                                            // The blocked check here has no body, so blocked and
                                            // unblocked contacts are handled the same way.
                                            if (!TextUtils.isEmpty(is_blocked) && is_blocked.equals("1")) {
                                                //拉黑
                                            }
                                        }
                                        // markNotice_ids must be a non-null comma list of
                                        // integers. A null value or a non-numeric entry throws,
                                        // and the thread ends without calling back.
                                        String markNotice_ids = resultBean.getMarkNotice_ids();
                                        String[] strings = markNotice_ids.split(",");
                                        Set<Integer> setList = new HashSet<Integer>();
                                        for (int j = 0; j < strings.length; j++) {
                                            // The set removes repeated ids. For example, "7, 3,7"
                                            // gives {3, 7}.
                                            setList.add(Integer.parseInt(strings[j].trim()));
                                        }
                                        // count is the number of distinct ids, 2 in the example
                                        // above.
                                        int count = setList.size();//数量
                                        //拼成字符串
                                        String str0 = setList.toString();
                                        // Set.toString gives "[3, 7]", so removing the brackets
                                        // leaves "3, 7". The separator includes a space, and the
                                        // order follows the HashSet, not the input.
                                        str0 = str0.replace("[", "");
                                        str0 = str0.replace("]", "");
                                        //更新服务器数据
                                        noticeMarkReadById(context, notice_id, str0, count, handler, new RequestCallback<BaseEntityInfo>() {
                                            @Override
                                            public void callback(BaseEntityInfo info) {

                                            }
                                        });
                                    } else {

                                        outNotice.add(resultBean);
                                    }
                                }

                                // Acceptance notices are kept only for contacts whose is_blocked
                                // is not "1". Blocked contacts and non-contacts are marked read
                                // instead.
                                if (noticetype.equals(SysIMDb.ACCEPT_TO_FRIEND)) {//同意加友请求
                                    if (friendInfoExist) {//联系人中存在该好友
                                        BaseUserInfo friendInfo = contactdbUtils.getFriendInfo(user_id);
                                        if (friendInfo != null) {
                                            String is_blocked = friendInfo.getIs_blocked();
                                            // If getFriendInfo returns null for an existing
                                            // contact, the notice is neither returned nor marked
                                            // read.
                                            if (!TextUtils.isEmpty(is_blocked) && is_blocked.equals("1")) {
                                                String markNotice_ids = resultBean.getMarkNotice_ids();
                                                String[] strings = markNotice_ids.split(",");
                                                Set<Integer> setList = new HashSet<Integer>();
                                                for (int j = 0; j < strings.length; j++) {
                                                    setList.add(Integer.parseInt(strings[j].trim()));
                                                }
                                                int count = setList.size();//数量
                                                //拼成字符串
                                                String str0 = setList.toString();
                                                str0 = str0.replace("[", "");
                                                str0 = str0.replace("]", "");
                                                noticeMarkReadById(context, notice_id, str0, count, handler, new RequestCallback<BaseEntityInfo>() {
                                                    @Override
                                                    public void callback(BaseEntityInfo info) {

                                                    }
                                                });
                                            } else {
                                                outNotice.add(resultBean);
                                            }
                                        }
                                    } else {//联系人中不存在该好友
                                        // An acceptance from someone not in contacts is marked
                                        // read and not returned.
                                        String markNotice_ids = resultBean.getMarkNotice_ids();
                                        String[] strings = markNotice_ids.split(",");
                                        Set<Integer> setList = new HashSet<Integer>();
                                        for (int j = 0; j < strings.length; j++) {
                                            setList.add(Integer.parseInt(strings[j].trim()));
                                        }
                                        int count = setList.size();//数量
                                        //拼成字符串
                                        String str0 = setList.toString();
                                        str0 = str0.replace("[", "");
                                        str0 = str0.replace("]", "");
                                        noticeMarkReadById(context, notice_id, str0, count, handler, new RequestCallback<BaseEntityInfo>() {
                                            @Override
                                            public void callback(BaseEntityInfo info) {

                                            }
                                        });

                                    }
                                }
                            }

                        }
                    }

                    // May deliver an empty list when every stored notice was marked read or
                    // skipped.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(outNotice);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 获取新朋友的申请通知
     */
    public static void getAddFriendNotice(final Context context, final Handler handler, final NoticeRequestCallback<UnreadNoticeInfor.DataBean.ResultBean> callback) {
        // Fetches accept and request notices without storing them. It collapses them to one notice
        // per sender and type, filters them against contacts and block state, and returns them
        // sorted by notice id.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN);

            //同意加友请求和申请加友请求
            String type = null;
            // Fixed to the two notice types handled below, in place of a caller-supplied list.
            type = SysIMDb.ACCEPT_TO_FRIEND + "," + SysIMDb.REQUEST_TO_FRIEND;

            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token
                params.put("msg_type", type);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String info = FCRequestUtil.post(context, config.getmGetAddFriendNotice(), config.getApiVer(), config.getAppName(), params);
                    // Decoded on the worker thread. Unlike the other variant, nothing goes into
                    // the notice database.
                    final UnreadNoticeInfor noticeInfor = UnreadNoticeInfor.decoderUnreadNoticeInfor(context, info);
                    if (noticeInfor != null) {
                        switch (noticeInfor.getData().getStatus().getCode()) {
                            case 0:
                                List<UnreadNoticeInfor.DataBean.ResultBean> result = noticeInfor.getData().getResult();
                                List<UnreadNoticeInfor.DataBean.ResultBean> acceptNotice = new ArrayList<UnreadNoticeInfor.DataBean.ResultBean>();
                                List<UnreadNoticeInfor.DataBean.ResultBean> requestNotice = new ArrayList<UnreadNoticeInfor.DataBean.ResultBean>();
                                // Code 0 with an empty or null result posts null rather than an
                                // empty list.
                                if (result != null && result.size() > 0) {
                                    for (int i = 0; i < result.size(); i++) {
                                        UnreadNoticeInfor.DataBean.ResultBean resultBean = result.get(i);
                                        if (resultBean!=null){
                                            // getType must be non-null for every entry, or equals
                                            // throws here. Entries of any other type are dropped.
                                            if (resultBean.getType().equals(SysIMDb.ACCEPT_TO_FRIEND)) {
                                                acceptNotice.add(resultBean);
                                            }
                                            if (resultBean.getType().equals(SysIMDb.REQUEST_TO_FRIEND)) {
                                                requestNotice.add(resultBean);
                                            }
                                        }

                                    }

                                    //根据user_id去掉重复通知，留下最后一次通知，但是要将 markNotice_ids记录下
                                    Map<String, UnreadNoticeInfor.DataBean.ResultBean> outAcceptNoticeMap = new HashMap<String, UnreadNoticeInfor.DataBean.ResultBean>();
                                    //同意通知
                                    if (acceptNotice != null && acceptNotice.size() > 0) {
                                        // Notices are grouped by sender user id, and a later
                                        // notice replaces the earlier one while carrying all
                                        // earlier ids. For example, accept notices 5, 9 and 12
                                        // from one sender give "5", then "5,9", then "5,9,12"; the
                                        // kept bean is notice 12.
                                        for (int i = 0; i < acceptNotice.size(); i++) {
                                            UnreadNoticeInfor.DataBean.ResultBean resultBean = acceptNotice.get(i);
                                            String friendId = resultBean.getUser_info().getUser_id();
                                            if (!TextUtils.isEmpty(friendId)) {
                                                // Notices with an empty sender id are skipped and
                                                // never marked read.
                                                if (outAcceptNoticeMap.containsKey(friendId)) {//已经包含
                                                    UnreadNoticeInfor.DataBean.ResultBean repeatNotice = outAcceptNoticeMap.get(friendId);
                                                    String noticeIds = repeatNotice.getMarkNotice_ids();
                                                    noticeIds = noticeIds + "," + resultBean.getNotice_id();
                                                    resultBean.setMarkNotice_ids(noticeIds);
                                                    // setMarkNotice_ids changes the decoded beans
                                                    // themselves, so the kept bean carries the joined id
                                                    // list.
                                                    outAcceptNoticeMap.put(friendId, resultBean);
                                                } else {//不存在，直接加入
                                                    // The first notice from a sender starts its list
                                                    // with its own id.
                                                    resultBean.setMarkNotice_ids(resultBean.getNotice_id());//自己设置markNotice_ids
                                                    outAcceptNoticeMap.put(friendId, resultBean);
                                                }
                                            }
                                        }
                                    }
                                    // Request notices are grouped separately, so a sender can have
                                    // one accept and one request entry.
                                    Map<String, UnreadNoticeInfor.DataBean.ResultBean> outRequestNoticeMap = new HashMap<String, UnreadNoticeInfor.DataBean.ResultBean>();
                                    //申请朋友请求
                                    if (requestNotice != null && requestNotice.size() > 0) {
                                        for (int i = 0; i < requestNotice.size(); i++) {
                                            UnreadNoticeInfor.DataBean.ResultBean resultBean = requestNotice.get(i);
                                            String friendId = resultBean.getUser_info().getUser_id();
                                            if (!TextUtils.isEmpty(friendId)) {
                                                if (outRequestNoticeMap.containsKey(friendId)) {//已经包含
                                                    UnreadNoticeInfor.DataBean.ResultBean repeatNotice = outRequestNoticeMap.get(friendId);

                                                    String noticeIds = repeatNotice.getMarkNotice_ids();
                                                    noticeIds = noticeIds + "," + resultBean.getNotice_id();
                                                    resultBean.setMarkNotice_ids(noticeIds);
                                                    outRequestNoticeMap.put(friendId, resultBean);
                                                } else {//不存在，直接加入
                                                    resultBean.setMarkNotice_ids(resultBean.getNotice_id());
                                                    outRequestNoticeMap.put(friendId, resultBean);
                                                }
                                            }
                                        }
                                    }

                                    //去重后的通知，需判断拉黑(非拉黑的保存，拉黑的标记为已读)
                                    final List<UnreadNoticeInfor.DataBean.ResultBean> outNotice = new ArrayList<UnreadNoticeInfor.DataBean.ResultBean>();
                                    //判断拉黑  是否联系人中
                                    if (outAcceptNoticeMap != null && outAcceptNoticeMap.size() > 0) {
                                        // For acceptances: a contact with is_blocked "0" is
                                        // returned, a contact with "1" is marked read, and a
                                        // non-contact is marked read. Any other is_blocked value
                                        // does neither.
                                        Iterator<Map.Entry<String, UnreadNoticeInfor.DataBean.ResultBean>> iterator = outAcceptNoticeMap.entrySet().iterator();
                                        while (iterator.hasNext()) {
                                            Map.Entry<String, UnreadNoticeInfor.DataBean.ResultBean> next = iterator.next();
                                            UnreadNoticeInfor.DataBean.ResultBean resultBean = next.getValue();
                                            String key_user_id = next.getKey();
                                            //联系人
                                            String contactdbName = FCTagMgr.GetTagValue(context, FCTags.USER_ID) + "FaceChatContacts.db";
                                            ContactsDbUtils contactdbUtils = ContactsDbUtils.getInstance(context, contactdbName, null, ContactsDbUtils.DATA_EVERSION);
                                            // Reads the local contacts database, so the result
                                            // depends on how recently friends were refreshed or
                                            // synced.
                                            boolean friendInfoExist = contactdbUtils.isFriendInfoExist(key_user_id);
                                            if (friendInfoExist){//联系人中存在该好友
                                                BaseUserInfo friendInfo = contactdbUtils.getFriendInfo(key_user_id);
                                                if (friendInfo!=null){
                                                    // getIs_blocked must be non-null here, or equals
                                                    // throws and the thread ends without a callback.
                                                    if (friendInfo.getIs_blocked().equals("0")){//未被拉黑
                                                        outNotice.add(resultBean);
                                                    }
                                                    if (friendInfo.getIs_blocked().equals("1")){
                                                        //拉黑,标记已读
                                                        String markNotice_ids = resultBean.getMarkNotice_ids();
                                                        String[] strings = markNotice_ids.split(",");
                                                        Set<Integer> setList = new HashSet<Integer>();
                                                        for (int j = 0; j < strings.length; j++) {
                                                            setList.add(Integer.parseInt(strings[j].trim()));
                                                        }
                                                        int count = setList.size();//数量
                                                        //拼成字符串
                                                        String str0 = setList.toString();
                                                        str0 = str0.replace("[", "");
                                                        str0 = str0.replace("]", "");
                                                        // The deduplicated id string and its count are what
                                                        // reach the server. The first argument is not sent
                                                        // by noticeMarkReadById.
                                                        noticeMarkReadById(context, resultBean.getNotice_id(), str0, count, handler, new RequestCallback<BaseEntityInfo>() {
                                                            @Override
                                                            public void callback(BaseEntityInfo info) {

                                                            }
                                                        });
                                                    }
                                                }
                                            }else{//联系人中不存在该好友,全部标记已读
                                                // The same id set, count and string steps as above,
                                                // applied to acceptances from non-contacts.
                                                String markNotice_ids = resultBean.getMarkNotice_ids();
                                                String[] strings = markNotice_ids.split(",");
                                                Set<Integer> setList = new HashSet<Integer>();
                                                for (int j = 0; j < strings.length; j++) {
                                                    setList.add(Integer.parseInt(strings[j].trim()));
                                                }
                                                int count = setList.size();//数量
                                                //拼成字符串
                                                String str0 = setList.toString();
                                                str0 = str0.replace("[", "");
                                                str0 = str0.replace("]", "");
                                                noticeMarkReadById(context, resultBean.getNotice_id(), str0, count, handler, new RequestCallback<BaseEntityInfo>() {
                                                    @Override
                                                    public void callback(BaseEntityInfo info) {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                    //判断拉黑 是否联系人中
                                    if (outRequestNoticeMap != null && outRequestNoticeMap.size() > 0) {
                                        // For requests the rule is reversed. A request from an
                                        // existing contact is marked read, and a request from a
                                        // stranger is returned. Block state is not checked.
                                        Iterator<Map.Entry<String, UnreadNoticeInfor.DataBean.ResultBean>> iterator = outRequestNoticeMap.entrySet().iterator();
                                        while (iterator.hasNext()) {
                                            Map.Entry<String, UnreadNoticeInfor.DataBean.ResultBean> next = iterator.next();
                                            UnreadNoticeInfor.DataBean.ResultBean resultBean = next.getValue();
                                            String key_user_id = next.getKey();
                                            //联系人
                                            String contactdbName = FCTagMgr.GetTagValue(context, FCTags.USER_ID) + "FaceChatContacts.db";
                                            ContactsDbUtils contactdbUtils = ContactsDbUtils.getInstance(context, contactdbName, null, ContactsDbUtils.DATA_EVERSION);
                                            boolean friendInfoExist = contactdbUtils.isFriendInfoExist(key_user_id);
                                            if (friendInfoExist){//联系人中存在该好友
                                                //标记已读
                                                String markNotice_ids = resultBean.getMarkNotice_ids();
                                                String[] strings = markNotice_ids.split(",");
                                                Set<Integer> setList = new HashSet<Integer>();
                                                for (int j = 0; j < strings.length; j++) {
                                                    setList.add(Integer.parseInt(strings[j].trim()));
                                                }
                                                int count = setList.size();//数量
                                                //拼成字符串
                                                String str0 = setList.toString();
                                                str0 = str0.replace("[", "");
                                                str0 = str0.replace("]", "");
                                                noticeMarkReadById(context, resultBean.getNotice_id(), str0, count, handler, new RequestCallback<BaseEntityInfo>() {
                                                    @Override
                                                    public void callback(BaseEntityInfo info) {

                                                    }
                                                });
                                            }else{//联系人中不存在该好友,直接添加到outNotice中
                                                // Only strangers' requests reach the output from
                                                // this map.
                                                outNotice.add(resultBean);
                                            }
                                        }
                                    }

                                    //两个列表outNotice中对象，按照notice_id进行排序
                                    for (int i = 0; i < outNotice.size() - 1; i++) {
                                        for (int j = i + 1; j < outNotice.size(); j++) {
                                            UnreadNoticeInfor.DataBean.ResultBean compareBean = outNotice.get(i);
                                            UnreadNoticeInfor.DataBean.ResultBean currentBean = outNotice.get(j);
                                            String compareNotice_id = compareBean.getNotice_id();
                                            String currentNotice_id = currentBean.getNotice_id();
                                            // Every notice_id in the output must parse as an int,
                                            // or the thread ends here without a callback.
                                            if (Integer.parseInt(compareNotice_id.trim()) > Integer.parseInt(currentNotice_id.trim())) {
                                                UnreadNoticeInfor.DataBean.ResultBean temp = currentBean;
                                                outNotice.set(j, compareBean);
                                                outNotice.set(i, temp);
                                            }
                                        }
                                    }
                                    //主线程回调
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.callback(outNotice);
                                        }
                                    });

                                } else {
                                    // Code 0 with an empty result list reports null.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.callback(null);
                                        }
                                    });
                                }
                                break;
                            // Any non-zero status reports null and marks nothing read.
                            default:
                                //返回失败
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.callback(null);
                                    }
                                });
                                break;
                        }

                    } else {//等于空时
                        // A null decode also reports null.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(null);
                            }
                        });
                    }

                }
            }).start();
        }
    }


    /**
     * 通知阅读情况标记为已读
     *
     * @param context
     * @param notice_id
     * @param count
     */
    public static void noticeMarkReadById(final Context context, String notice_id, String notice_idAll, int count
            , final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
        // Only notice_idAll and count are sent; the notice_id parameter is not put into the
        // request. Without a network the method returns without calling the callback.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // Posts through a new main-looper Handler because this method is also called from
            // worker threads inside getAddFriendNotice, where Toast.makeText alone would need a
            // Looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN);

            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token
                // The comma list of ids, such as "3, 7", goes under the single key notice_id.
                params.put("notice_id", notice_idAll);
                params.put("count", count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The filters in getAddFriendNotice always pass a non-null handler and a callback
            // object, so their mark-read requests pass this check.
            if (handler == null || callback == null) {
                return;
            }

            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The decoded reply goes to the callback whatever its status.
                    String info = FCRequestUtil.post(context, config.getmNoticeMarkRead(), config.getApiVer(), config.getAppName(), params);
                    final BaseEntityInfo baseEntityInfo = BaseEntityInfo.decodeBaseEntityInfo(context,info);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(baseEntityInfo);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 标记type 通知类型全部已读
     *
     * @param context
     * @param type
     * @param count
     * @param handler
     * @param callback
     */
    public static void markReadAll(final Context context, String type, int count, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
        // Marks every notice of one type as read, sending the type and a count supplied by the
        // caller.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN);

            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token
                // A null type removes msg_type from the request, because Android's JSONObject
                // drops keys put with null.
                params.put("msg_type", type);
                params.put("count", count);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The decoded result is returned without any local change.
                    String info = FCRequestUtil.post(context, config.getmMarkReadAll(), config.getApiVer(), config.getAppName(), params);
                    final BaseEntityInfo baseEntityInfo = BaseEntityInfo.decodeBaseEntityInfo(context,info);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(baseEntityInfo);
                        }
                    });

                }
            }).start();
        }
    }


    /**
     * 修改好友关联时间
     */
    public static void setFriendContactTime(final Context context, List<BaseUserInfo> friends, final Handler handler, final RequestCallback<String> callback) {
        // Sends each friend's contact time to the server in one request. The callback receives the
        // raw reply string, not a decoded object.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String user_id = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN);
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);//用户id
                params.put("access_token", access_token);//token

                JSONArray friendsJson = new JSONArray();

                // friends must be non-null. Each entry becomes {friend_id, contact_time}, so two
                // friends produce a two-element contact_array.
                for (int i = 0; i < friends.size(); i++) {
                    JSONObject friendJson = new JSONObject();
                    friendJson.put("friend_id", friends.get(i).getUser_id());
                    friendJson.put("contact_time", friends.get(i).getContact_time());
                    friendsJson.put(friendJson);
                }

                params.put("contact_array", friendsJson);
                // count equals the number of array entries, 2 in the example above.
                params.put("count", friends.size());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (handler == null || callback == null) {
                return;
            }
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Declared final so the runnable can hand this reply text, possibly null or
                    // empty, straight to the callback.
                    final String info = FCRequestUtil.post(context, config.getmSetFriendContactTimeApi(), config.getApiVer(), config.getAppName(), params);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(info);
                        }
                    });

                }
            }).start();

        }

    }
}
