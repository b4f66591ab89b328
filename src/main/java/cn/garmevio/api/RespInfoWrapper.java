/*
 * Turns a flat JSON response body into five fields (code, message, data, clientCode and ver)
 * through the static convert factory, then exposes them with plain getters and setters. convert
 * builds one JSONObject and copies each key only when it is present, so an absent key leaves the
 * Java default: 0 for the two ints and null for the three strings.
 */
package cn.garmevio.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RespInfoWrapper {

    private int code;
    private String message;
    private String data;
    private int clientCode;
    private String ver;

    /**
     * Parses a response JSON string. Returns null for an empty string or invalid JSON;
     * if a field fails to parse, the fields read so far are kept.
     */
    public static RespInfoWrapper convert(String respJson) {
        // Stays null when the input is empty or when the JSONObject constructor throws, because
        // the instance is created only after parsing succeeds.
        RespInfoWrapper respInfo = null;
        if (!TextUtils.isEmpty(respJson)) {
            try {
                JSONObject jsonObject = new JSONObject(respJson);

                respInfo = new RespInfoWrapper();
                if (jsonObject.has("code")) {
                    // Keys are read in this order, so a failure on code leaves message, data,
                    // clientCode and ver all unset.
                    respInfo.code = jsonObject.getInt("code");
                }

                if (jsonObject.has("message")) {
                    respInfo.message = jsonObject.getString("message");
                }

                if (jsonObject.has("data")) {
                    // getString returns a nested object or array under data as its JSON text, so
                    // it can be parsed again later.
                    respInfo.data = jsonObject.getString("data");
                }

                if (jsonObject.has("clientCode")) {
                    respInfo.clientCode = jsonObject.getInt("clientCode");
                }

                if (jsonObject.has("ver")) {
                    respInfo.ver = jsonObject.getString("ver");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return respInfo;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getClientCode() {
        return clientCode;
    }

    public void setClientCode(int clientCode) {
        this.clientCode = clientCode;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
