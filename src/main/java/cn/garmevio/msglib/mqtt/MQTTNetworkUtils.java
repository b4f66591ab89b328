/*
 * Builds and parses the JSON used by the MQTT chat layer and makes the HTTP calls that carry it.
 * httpToServer posts a raw JSON string and returns the response body, which it reads through
 * readInputStream. sendIMReceiverRecord builds a receipt request, posts it through ServerJsonUtil
 * to IM_RECEIVER_RECORD, and walks the nested reply to decide success. msgToJsonStr turns an
 * MQTTChatMsg into the outgoing envelope, and stringToMsg turns an incoming JSON string back into
 * one. All methods are static and share no mutable state, and JSON errors come back as an empty
 * string, false or null.
 */
package cn.garmevio.msglib.mqtt;

import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.StrUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MQTTNetworkUtils {
    /**
     * Read once, when the class is initialised, so a later change to FCBizConfig's receipt API is
     * not seen by sendIMReceiverRecord.
     */
    private static final String IM_RECEIVER_RECORD = FCBizConfig.getInstance().getIMReceiptApi();

    /**
     * Values callers pass as msgType to msgToJsonStr: the normal value maps to mode "normal" and
     * the receipt value maps to mode "online".
     */
    public static final String SEND_MSG_TYPE_NORMAL = "send_msg_type_normal";
    public static final String SEND_MSG_TYPE_RECEIPT = "send_msg_type_receipt";

    //进行http提交
    public static String httpToServer(String host, String jsonStr) {
        // Declared outside the try so the finally block can close whatever was opened, even when
        // an exception strikes midway.
        InputStream soIn = null;
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        // Stays empty if any step throws, so callers get "" rather than null after a connection,
        // write or read failure.
        String result = "";
        try {
            //1.定义服务器的地址
            URL url = new URL(host);
            //2.得到具体的链接
            conn = (HttpURLConnection) url.openConnection();
            //3.设置使用Post请求
            conn.setRequestMethod("POST");
            // 注意要设置json格式
            conn.setRequestProperty("Content-Type", "application/json");
            // Both limits are 5000 ms; a timeout throws, is caught below, and leaves the empty
            // result.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);//使用输入流
            conn.setDoOutput(true); //使用输出流
            //上传参数
            dos = new DataOutputStream(conn.getOutputStream());
            // getBytes() with no argument encodes with the platform default charset.
            dos.write(jsonStr.getBytes());
            dos.flush();

            //4.获取输入流
            soIn = conn.getInputStream();
            byte[] data = readInputStream(soIn);
            // Decoded with the platform default charset, as the request was encoded.
            result = new String(data);

            conn.disconnect();
            soIn.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close errors are ignored so they cannot replace a result that was already read.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ignored) {
                }
            }
            if (soIn != null) {
                try {
                    soIn.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    //把输入流转换成Byte数组
    private static byte[] readInputStream(InputStream inStream) throws Exception {
        // Collects the whole body in memory in chunks of up to 1024 bytes until read returns -1 at
        // end of stream; an empty body yields a zero-length array.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        //创建一个Buffer
        byte[] buffer = new byte[1024];
        //每次读取的字节长度
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            //根据长度把内容输出流写入
            outStream.write(buffer, 0, len);
        }
        //把内容输入流转换成Byte数组，通过ByteArrayOutputStream
        byte[] outByte = outStream.toByteArray();
        //关闭流
        outStream.close();
        return outByte;
    }


    //发送消息给服务端，表示消息已送达到目的地
    public static boolean sendIMReceiverRecord(MQTTChatMsg receiptMsg) {
        // The request has two parts: an outer envelope with version, OS, the current time in
        // milliseconds and is_enc 0, and params that identify the receipt.
        JSONObject postJsonObject = new JSONObject();
        JSONObject paramJsonObject = new JSONObject();
        boolean success = false;
        try {
            //最外层接口参数
            postJsonObject.put("version", FCBizConfig.getInstance().getApiVer());
            postJsonObject.put("os_type", "android");
            postJsonObject.put("ctime", System.currentTimeMillis());
            postJsonObject.put("app_name", "facechat_app_android");
            postJsonObject.put("is_enc", 0);
            //params里面接口参数
            paramJsonObject.put("send_user_id", receiptMsg.peer);
            paramJsonObject.put("receiver_id", receiptMsg.sender);
            paramJsonObject.put("msg_id", receiptMsg.rec_msg_id);
        } catch (JSONException e) {
            // A failure while building the JSON returns false without any network call.
            return success;
        }

        String result = ServerJsonUtil.post(IM_RECEIVER_RECORD, postJsonObject, paramJsonObject);
        // An empty reply counts as failure.
        if (!StrUtils.isEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                // Success needs every level to hold: code 200, a non-empty data string parsed as
                // an object, a non-empty status string parsed as an object, and a status code
                // equal to "0"; failing any check falls through to false.
                if (resultObject.has("code")) {
                    if (resultObject.getInt("code") == 200) {
                        if (resultObject.has("data")) {
                            String dataJsonStr = resultObject.getString("data");
                            if (!StrUtils.isEmpty(dataJsonStr)) {
                                JSONObject dataJsonObject = new JSONObject(dataJsonStr);
                                if (dataJsonObject.has("status")) {
                                    String statusJsonStr = dataJsonObject.getString("status");
                                    if (!StrUtils.isEmpty(statusJsonStr)) {
                                        JSONObject statusJsonObject = new JSONObject(statusJsonStr);
                                        // getString throws when code is missing; the catch below
                                        // turns that into false.
                                        if (statusJsonObject.getString("code").equals("0")) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    //把对象转化为json数据
    public static String msgToJsonStr(MQTTChatMsg msg, String msgType) {
        // The output nests as {sign, time, params:{message:{extra, from, items, peer, sender, to,
        // type}, mode}}.
        JSONObject itemsJsonObject = new JSONObject();
        JSONObject messageJsonObject = new JSONObject();
        JSONObject msgJsonObject = new JSONObject();
        JSONObject paramsJsonObject = new JSONObject();
        String result = "";

        try {
            // Only the items fields for the matching type are written, so an unrecognised type
            // leaves items as an empty object.
            if (msg.type.equals("text")) {
                itemsJsonObject.put("txt_content", msg.txt_content);
            }
            if (msg.type.equals("image")) {
                itemsJsonObject.put("img_thumb", msg.img_thumb);
                itemsJsonObject.put("img_url", msg.img_url);
            }
            if (msg.type.equals("sound")) {
                itemsJsonObject.put("sound_url", msg.sound_url);
            }
            if (msg.type.equals("video")) {
                itemsJsonObject.put("video_url", msg.video_url);
            }
            if (msg.type.equals("receipt")) {
                itemsJsonObject.put("rec_msg_id", msg.rec_msg_id);
            }
            // A non-empty extra must be the text of a JSON object; otherwise the JSONException is
            // swallowed below and the method returns "".
            JSONObject extraJsonObject = new JSONObject();
            if (!StrUtils.isEmpty(msg.extra)) {
                extraJsonObject = new JSONObject(msg.extra);
            }
            messageJsonObject.put("extra", extraJsonObject);
            messageJsonObject.put("from", msg.from);
            messageJsonObject.put("items", itemsJsonObject);
            messageJsonObject.put("peer", msg.peer);
            messageJsonObject.put("sender", msg.sender);
            messageJsonObject.put("to", msg.to);
            messageJsonObject.put("type", msg.type);


            paramsJsonObject.put("message", messageJsonObject);
            // An empty or unrecognised msgType leaves mode out entirely.
            if (!StrUtils.isEmpty(msgType)) {
                if (msgType.equals(SEND_MSG_TYPE_NORMAL)) {
                    paramsJsonObject.put("mode", "normal");
                } else if (msgType.equals(SEND_MSG_TYPE_RECEIPT)) {
                    paramsJsonObject.put("mode", "online");
                }
            }
            // time is written as stored, with no scaling, unlike stringToMsg, which multiplies
            // incoming time by 1000.
            msgJsonObject.put("sign", msg.sign);
            msgJsonObject.put("time", msg.time);
            msgJsonObject.put("params", paramsJsonObject);
            // result is only assigned here, so any earlier JSON error yields "".
            result = msgJsonObject.toString();
        } catch (JSONException e) {
        }
        return result;
    }

    //把json字符串转为MQTTChatMsg对象
    public static MQTTChatMsg stringToMsg(String jsonStr, Boolean isReceive) {
        // Returns null when jsonStr is not a JSON object or when a field cannot be read as the
        // type asked for.
        MQTTChatMsg msg = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            msg = new MQTTChatMsg();
            // isReceive is unboxed here, so passing null throws NullPointerException; owntype 2
            // marks a received message and 1 a sent one.
            if (isReceive) {
                // 收到消息
                msg.owntype = 2;
            } else {
                // 发出消息
                msg.owntype = 1;
            }

            // Each field is copied only when present, so absent keys keep MQTTChatMsg's defaults.
            if (jsonObj.has("from")) {
                msg.from = jsonObj.getString("from");
            }
            if (jsonObj.has("msg_id")) {
                msg.msg_id = jsonObj.getString("msg_id");
            }
            if (jsonObj.has("peer")) {
                msg.peer = jsonObj.getString("peer");
            }
            if (jsonObj.has("peer_seq")) {
                // Parsed with Long.parseLong, so the value must be decimal text; anything else
                // raises NumberFormatException, which the JSONException catch does not handle.
                msg.peer_seq = Long.parseLong(jsonObj.getString("peer_seq"));
            }
            if (jsonObj.has("sender")) {
                msg.sender = jsonObj.getString("sender");
            }
            if (jsonObj.has("time")) {
                // Scaled by 1000; for example, 1700000000 is stored as 1700000000000.
                msg.time = jsonObj.getLong("time") *1000;
            }
            if (jsonObj.has("to")) {
                msg.to = jsonObj.getString("to");
            }
            if (jsonObj.has("type")) {
                msg.type = jsonObj.getString("type");
            }
            if (jsonObj.has("expire_at")) {
                msg.expire_at = jsonObj.getLong("expire_at");
            }
            // Set before extra is read so that extra.sender_type can override it.
            msg.sender_type = "friend"; // 默认消息发送者是好友

            // extra的元素
            if (jsonObj.has("extra") && !StrUtils.isEmpty(jsonObj.getString("extra"))) {
                JSONObject extraObj = jsonObj.getJSONObject("extra");
                if (extraObj.has("overdue_at")) {
                    msg.overdue_at = extraObj.getLong("overdue_at");
                }
                if (extraObj.has("receipt_type")) {
                    msg.receipt_type = extraObj.getString("receipt_type");
                }
                if (extraObj.has("sender_type")) {
                    msg.sender_type = extraObj.getString("sender_type");
                }
            }

            //items的元素
            JSONObject itemsJsonObject = null;
            // Without items, every content field keeps its default.
            if (jsonObj.has("items")) {
                itemsJsonObject = jsonObj.getJSONObject("items");
            }
            if (itemsJsonObject != null) {
                if (itemsJsonObject.has("txt_content")) {
                    msg.txt_content = itemsJsonObject.getString("txt_content");
                }
                if (itemsJsonObject.has("img_url")) {
                    msg.img_url = itemsJsonObject.getString("img_url");
                }
                if (itemsJsonObject.has("img_thumb")) {
                    msg.img_thumb = itemsJsonObject.getString("img_thumb");
                }
                if (itemsJsonObject.has("sound_url")) {
                    msg.sound_url = itemsJsonObject.getString("sound_url");
                }
                if (itemsJsonObject.has("video_url")) {
                    msg.video_url = itemsJsonObject.getString("video_url");
                }
                if (itemsJsonObject.has("sys_content")) {
                    msg.sys_content = itemsJsonObject.getString("sys_content");
                }
                if (itemsJsonObject.has("andr_content")) {
                    msg.andr_content = itemsJsonObject.getString("andr_content");
                }
                if (itemsJsonObject.has("andr_addon")) {
                    msg.andr_addon = itemsJsonObject.getString("andr_addon");
                }
                if (itemsJsonObject.has("andr_type")) {
                    msg.andr_type = itemsJsonObject.getString("andr_type");
                }
                if (itemsJsonObject.has("rec_msg_id")) {
                    // Read as a long, so a non-numeric rec_msg_id fails the whole parse.
                    msg.rec_msg_id = itemsJsonObject.getLong("rec_msg_id");
                }
            }
            //设置离线数据当前登录用户
            msg.userId = msg.sender;
        } catch (JSONException e) {
            // Discards the partly filled object so callers get null rather than a half-parsed
            // message.
            msg = null;
        }
        return msg;
    }
}
