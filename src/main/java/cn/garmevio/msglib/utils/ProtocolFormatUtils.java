/*
 * Produces request signatures as lowercase SHA-1 hex. Each helper joins a fixed route string, the
 * request's JSON or parameters, a timestamp and the literal "bodyauth", then hashes the result
 * with getSHA1. Any change to a part or to their order changes the signature.
 */
package cn.garmevio.msglib.utils;

import cn.garmevio.msglib.mqtt.MQTTNetworkUtils;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolFormatUtils {

    /**
     * Signs the "params" object taken from the JSON string built for this message and method,
     * re-serialized by JSONObject, with the message time appended. The joined text passes through
     * StrUtils.unescapeJava before hashing and is logged under tag "send". Returns "" on a
     * JSONException.
     */
    public static String getSenderSHA1StrNoSort(MQTTChatMsg mqttChatMsg, String method) {
        String sender = "";
        try {
            JSONObject senderObject = new JSONObject(MQTTNetworkUtils.msgToJsonStr(mqttChatMsg, method));
            JSONObject paramObject = senderObject.getJSONObject("params");
            String str = "imcore/imcore/sender" + paramObject.toString() + mqttChatMsg.time + "bodyauth";
            str = StrUtils.unescapeJava(str);
            PLog.out("send","sign--->"+str);
            sender = getSHA1(str);
        } catch (JSONException e) {
        }

        return sender;
    }

    public static String getGetUploadTokenSHA1Str(long time) {
        // The body part is the literal empty object "{}".
        String str = "object_store/alioss/getUploadToken{}" + time + "bodyauth";
        String auth = getSHA1(str);
        return auth;
    }

    public static String getPocoUploadSHA1Str(long time, String mediaType) {
        String str = "object_store/poco/upload" + mediaType + time + "bodyauth";
        String auth = getSHA1(str);
        return auth;
    }

    public static String getSetBaseInfoSHA1Str(JSONObject jsonObject, long time) {
        String str = "imcore/client/setUserInfo" + jsonObject.toString() + time + "bodyauth";
        String auth = getSHA1(str);
        return auth;
    }

    public static String getLogoutSHA1Str(JSONObject jsonObject, long time) {
        String str = "imcore/client/logout" + jsonObject.toString() + time + "bodyauth";
        String auth = getSHA1(str);
        return auth;
    }

    public static String getAddShieldSHA1Str(JSONObject jsonObject, long time) {
        String str = "imcore/client/addShield" + jsonObject.toString() + time + "bodyauth";
        String auth = getSHA1(str);
        return auth;
    }

    public static String getRemoveShieldSHA1Str(JSONObject jsonObject, long time) {
        String str = "imcore/client/removeShield" + jsonObject.toString() + time + "bodyauth";
        String auth = getSHA1(str);
        return auth;
    }

    public static String getSHA1(String decript) {
        String auth = "";
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
            // The string is encoded with the platform default charset, so the same text can hash
            // differently under another charset.
            digest.update(decript.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF keeps negative bytes from turning into long ffffff strings,
                // and single digits get a leading zero: byte 0x0a gives "a", then "0a". The result
                // is 40 characters, or "" if SHA-1 is unavailable.
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            auth = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return auth;
    }
}
