/*
 * Models the server's app-update response and decodes its JSON text into a tree of beans for
 * display. decodeUpdataAppInfo parses the root and, for root code 200, builds a DataBean holding a
 * StatusBean and a ResultBean. Only when the status code is 0 does it fill the ResultBean with
 * update_type and up to seven optional display blocks, each carrying its values and an is_show
 * flag. A root code of 205 sends a logout broadcast via MsgUtils, and every other outcome,
 * including any JSON error, returns null. The toString methods chain through the nested beans for
 * logging.
 */
package cn.garmevio.setting.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root envelope whose scalar fields are copied from the JSON root after the data block is built.
 */
public class UpdataAppInfo {

    /**
     * code : 200
     * message : Details of the peripheral link
     * data : {"status":{"code":0,"msg":"success"},"result":{}}
     * client_code : 0
     * ver : 1.0
     */

    private int code;
    /**
     * 要求 code =200
     */
    private String message;
    /**
     * Null when the root JSON has no "data" key; otherwise it is set with a status and a non-null
     * result.
     */
    private DataBean data;
    /**
     * Copied from the root "client_code"; it is required for a successful decode.
     */
    private int client_code;
    /**
     * Read with getString from the root "ver"; a missing key makes the decode return null.
     */
    private String ver;

    /**
     * The nested DataBean renders through its own toString, so the output shows the whole tree,
     * e.g. data=DataBean{status=StatusBean{code=0, msg='success'}, result=ResultBean{...}}.
     */
    @Override
    public String toString() {
        return "UpdataAppInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", client_code=" + client_code +
                ", ver='" + ver + '\'' +
                '}';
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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getClient_code() {
        return client_code;
    }

    public void setClient_code(int client_code) {
        this.client_code = client_code;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }


    /**
     * Decodes a JSON response string and returns the built object only when the root code is 200
     * and every required key is present; otherwise it returns null. Null or empty input returns
     * null without parsing, and the context is used only on the 205 path.
     */
    public static UpdataAppInfo decodeUpdataAppInfo(Context context, String info) {
        UpdataAppInfo updataAppInfo = null;
        try {
            if (info != null && info.length() > 0) {
                JSONObject jsonObject = new JSONObject(info);
                // The switch picks the path: 200 decodes, 205 logs out, and any other code leaves
                // the switch to return null with no side effect. A missing or non-numeric "code"
                // throws and is caught.
                switch (jsonObject.getInt("code")) {
                    case 200:
                        updataAppInfo = new UpdataAppInfo();
                        DataBean dataInfo = null;
                        // The data block is optional, but once it is present its "status" object
                        // must be present too.
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            dataInfo = new DataBean();
                            JSONObject jsonStatus = data.getJSONObject("status");

                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));

                            // Status is attached before the result is read, yet an exception later
                            // still discards the whole object, because the catch path returns
                            // null.
                            dataInfo.setStatus(statusBean);

                            // The result bean is created and attached whatever the status code. A
                            // non-zero status therefore yields a ResultBean with update_type 0 and
                            // every block null, rather than a null result.
                            DataBean.ResultBean resultBean = new DataBean.ResultBean();
                            // Read before the status check, so "result" must be a JSON object even
                            // for a non-zero status; if it is missing or is an array,
                            // getJSONObject throws and the decode returns null.
                            JSONObject resultJson = data.getJSONObject("result");
                            // Only status code 0 fills the result; every other status code skips
                            // the filling, since there is no default branch.
                            switch (jsonStatus.getInt("code")) {
                                case 0:
                                    // update_type is required on this path. Each block below is
                                    // optional, but once a block's key exists, all of its inner
                                    // keys are required.
                                    resultBean.setUpdate_type(resultJson.getInt("update_type"));
                                    if (resultJson.has("title")) {
                                        JSONObject titleJson = resultJson.getJSONObject("title");
                                        // is_show is kept as a raw int; these methods do not
                                        // interpret it.
                                        String title_val = titleJson.getString("val");
                                        int is_show = titleJson.getInt("is_show");
                                        DataBean.ResultBean.TitleBean titleBean = new DataBean.ResultBean.TitleBean();
                                        titleBean.setVal(title_val);
                                        titleBean.setIs_show(is_show);
                                        resultBean.setTitle(titleBean);
                                    }
                                    if (resultJson.has("subtitle")) {
                                        JSONObject subtitleJson = resultJson.getJSONObject("subtitle");
                                        String val = subtitleJson.getString("val");
                                        int is_show = subtitleJson.getInt("is_show");
                                        DataBean.ResultBean.SubtitleBean subtitleBean = new DataBean.ResultBean.SubtitleBean();
                                        subtitleBean.setVal(val);
                                        subtitleBean.setIs_show(is_show);
                                        resultBean.setSubtitle(subtitleBean);
                                    }
                                    if (resultJson.has("version")) {
                                        JSONObject versionJson = resultJson.getJSONObject("version");
                                        String val = versionJson.getString("val");
                                        int is_show = versionJson.getInt("is_show");
                                        DataBean.ResultBean.VersionBean versionBean = new DataBean.ResultBean.VersionBean();
                                        versionBean.setVal(val);
                                        versionBean.setIs_show(is_show);
                                        resultBean.setVersion(versionBean);
                                    }
                                    // details carries a list rather than a single value, so its
                                    // "val" must be an array.
                                    if (resultJson.has("details")) {
                                        JSONObject detailsJson = resultJson.getJSONObject("details");
                                        JSONArray valJsonArray = detailsJson.getJSONArray("val");
                                        List<String> vals = new ArrayList<>();
                                        if (valJsonArray != null && valJsonArray.length() > 0) {
                                            for (int i = 0; i < valJsonArray.length(); i++) {
                                                // Each element is stored in its toString form, so a
                                                // number such as 3 becomes "3" and a nested object
                                                // becomes its JSON text.
                                                vals.add(valJsonArray.get(i).toString());
                                            }
                                        }
                                        // is_show is read after the list, so a missing is_show
                                        // discards the collected strings along with the whole
                                        // decode.
                                        int is_show = detailsJson.getInt("is_show");
                                        DataBean.ResultBean.DetailsBean detailsBean = new DataBean.ResultBean.DetailsBean();
                                        detailsBean.setVal(vals);
                                        detailsBean.setIs_show(is_show);
                                        resultBean.setDetails(detailsBean);
                                    }
                                    // This button block needs val, name and is_show once its key
                                    // exists.
                                    if (resultJson.has("details_url_btn")) {
                                        JSONObject details_url_btnJson = resultJson.getJSONObject("details_url_btn");
                                        String details_url_btnJsonVal = details_url_btnJson.getString("val");
                                        String details_url_btnJsonValName = details_url_btnJson.getString("name");
                                        int details_url_btnJsonIs_show = details_url_btnJson.getInt("is_show");
                                        DataBean.ResultBean.DetailsUrlBtnBean detailsUrlBtnBean = new DataBean.ResultBean.DetailsUrlBtnBean();
                                        detailsUrlBtnBean.setVal(details_url_btnJsonVal);
                                        detailsUrlBtnBean.setName(details_url_btnJsonValName);
                                        detailsUrlBtnBean.setIs_show(details_url_btnJsonIs_show);
                                        resultBean.setDetails_url_btn(detailsUrlBtnBean);
                                    }
                                    // Same shape as the details button block: val, name and
                                    // is_show are all required once the key exists.
                                    if (resultJson.has("download_url_btn")) {
                                        JSONObject download_url_btnJson = resultJson.getJSONObject("download_url_btn");
                                        String download_url_btnVal = download_url_btnJson.getString("val");
                                        String download_url_btnName = download_url_btnJson.getString("name");
                                        int download_url_btnIs_show = download_url_btnJson.getInt("is_show");
                                        DataBean.ResultBean.DownloadUrlBtnBean downloadUrlBtnBean = new DataBean.ResultBean.DownloadUrlBtnBean();
                                        downloadUrlBtnBean.setVal(download_url_btnVal);
                                        downloadUrlBtnBean.setName(download_url_btnName);
                                        downloadUrlBtnBean.setIs_show(download_url_btnIs_show);
                                        resultBean.setDownload_url_btn(downloadUrlBtnBean);
                                    }
                                    // Unlike the other blocks, is_ignore has no val; only name and
                                    // is_show are read.
                                    if (resultJson.has("is_ignore")) {
                                        JSONObject is_ignoreJson = resultJson.getJSONObject("is_ignore");
                                        String is_ignoreName = is_ignoreJson.getString("name");
                                        int is_ignoreIs_show = is_ignoreJson.getInt("is_show");
                                        DataBean.ResultBean.IsIgnoreBean isIgnoreBean = new DataBean.ResultBean.IsIgnoreBean();
                                        isIgnoreBean.setName(is_ignoreName);
                                        isIgnoreBean.setIs_show(is_ignoreIs_show);
                                        resultBean.setIs_ignore(isIgnoreBean);
                                    }

                                    // The break leaves the inner switch, and the outer flow then
                                    // attaches the result whether or not it was filled.
                                    break;
                            }
                            dataInfo.setResult(resultBean);
                        }
                        // Root fields are read only after data, so a missing "message",
                        // "client_code" or "ver" throws here and the built tree is dropped.
                        updataAppInfo.setCode(jsonObject.getInt("code"));
                        updataAppInfo.setMessage(jsonObject.getString("message"));
                        updataAppInfo.setData(dataInfo);
                        updataAppInfo.setClient_code(jsonObject.getInt("client_code"));
                        updataAppInfo.setVer(jsonObject.getString("ver"));
                        return updataAppInfo;
                    case 205:
                        // After the broadcast, the break falls through to return null, so callers
                        // also get null for 205.
                        MsgUtils.sendLogOutBroadCast(context);
                        break;
                }
            }

        } catch (JSONException e) {
            // The exception is only printed; the caller sees the same null as for an unhandled
            // code.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the decoded status and result; decode sets both whenever a data block exists.
     */
    public static class DataBean {
        /**
         * status : {"code":0,"msg":"success"}
         * result : {}
         */

        private StatusBean status;
        /**
         * 这个是判断 status 中的 code 来赋值的
         */
        private ResultBean result;

        /**
         * Chains into the StatusBean and ResultBean toString methods, giving the full nested text.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "status=" + status +
                    ", result=" + result +
                    '}';
        }

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

        public ResultBean getResult() {
            return result;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        /**
         * Carries the nested status code that gates whether the result is filled; 0 is the only
         * value that fills it.
         */
        public static class StatusBean {
            /**
             * code : 0
             * msg : success
             */

            private int code;
            private String msg;

            @Override
            public String toString() {
                return "StatusBean{" +
                        "code=" + code +
                        ", msg='" + msg + '\'' +
                        '}';
            }

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }
        }

        /**
         * Update details, filled only for status code 0. Each block field stays null when its key
         * is absent from the result JSON, so readers must null-check each one.
         */
        public static class ResultBean {
            /**
             * Required whenever the result is filled; it stays 0 otherwise.
             */
            private int update_type;
            private TitleBean title;
            private SubtitleBean subtitle;
            private VersionBean version;
            private DetailsBean details;
            private DetailsUrlBtnBean details_url_btn;
            private DownloadUrlBtnBean download_url_btn;
            private IsIgnoreBean is_ignore;

            /**
             * Each block renders through its own toString, and absent blocks print as null.
             */
            @Override
            public String toString() {
                return "ResultBean{" +
                        "update_type=" + update_type +
                        ", title=" + title +
                        ", subtitle=" + subtitle +
                        ", version=" + version +
                        ", details=" + details +
                        ", details_url_btn=" + details_url_btn +
                        ", download_url_btn=" + download_url_btn +
                        ", is_ignore=" + is_ignore +
                        '}';
            }

            public int getUpdate_type() {
                return update_type;
            }

            public void setUpdate_type(int update_type) {
                this.update_type = update_type;
            }

            public TitleBean getTitle() {
                return title;
            }

            public void setTitle(TitleBean title) {
                this.title = title;
            }

            public SubtitleBean getSubtitle() {
                return subtitle;
            }

            public void setSubtitle(SubtitleBean subtitle) {
                this.subtitle = subtitle;
            }

            public VersionBean getVersion() {
                return version;
            }

            public void setVersion(VersionBean version) {
                this.version = version;
            }

            public DetailsBean getDetails() {
                return details;
            }

            public void setDetails(DetailsBean details) {
                this.details = details;
            }

            public DetailsUrlBtnBean getDetails_url_btn() {
                return details_url_btn;
            }

            public void setDetails_url_btn(DetailsUrlBtnBean details_url_btn) {
                this.details_url_btn = details_url_btn;
            }

            public DownloadUrlBtnBean getDownload_url_btn() {
                return download_url_btn;
            }

            public void setDownload_url_btn(DownloadUrlBtnBean download_url_btn) {
                this.download_url_btn = download_url_btn;
            }

            public IsIgnoreBean getIs_ignore() {
                return is_ignore;
            }

            public void setIs_ignore(IsIgnoreBean is_ignore) {
                this.is_ignore = is_ignore;
            }

            /**
             * Display text with a raw is_show flag; both are required once the title key exists.
             */
            public static class TitleBean {
                /**
                 * val : 1.0
                 * is_show : 1
                 */

                private String val;
                private int is_show;

                @Override
                public String toString() {
                    return "TitleBean{" +
                            "val='" + val + '\'' +
                            ", is_show=" + is_show +
                            '}';
                }

                public String getVal() {
                    return val;
                }

                public void setVal(String val) {
                    this.val = val;
                }

                public int getIs_show() {
                    return is_show;
                }

                public void setIs_show(int is_show) {
                    this.is_show = is_show;
                }
            }

            /**
             * The same val and is_show pair as the title, read from the subtitle key.
             */
            public static class SubtitleBean {
                /**
                 * val : 1.0
                 * is_show : 1
                 */

                private String val;
                private int is_show;

                public String getVal() {
                    return val;
                }

                public void setVal(String val) {
                    this.val = val;
                }

                public int getIs_show() {
                    return is_show;
                }

                public void setIs_show(int is_show) {
                    this.is_show = is_show;
                }
            }

            /**
             * val is held as a string and read with getString, alongside a raw is_show flag.
             */
            public static class VersionBean {
                /**
                 * val : 1.0
                 * is_show : 1
                 */

                private String val;
                private int is_show;

                @Override
                public String toString() {
                    return "VersionBean{" +
                            "val='" + val + '\'' +
                            ", is_show=" + is_show +
                            '}';
                }

                public String getVal() {
                    return val;
                }

                public void setVal(String val) {
                    this.val = val;
                }

                public int getIs_show() {
                    return is_show;
                }

                public void setIs_show(int is_show) {
                    this.is_show = is_show;
                }
            }

            /**
             * The only block with a list value; decode always sets a non-null list, which is empty
             * when the JSON array is empty.
             */
            public static class DetailsBean {
                /**
                 * val : ["\u7269\u6d41\u4fe1\u606f\u6682\u65e0","\u7269\u6d41\u516c\u53f8\u6682\u65e0","\u7269\u6d41\u8054\u7cfb\u65b9\u5f0f\u6682\u65e0"]
                 * is_show : 1
                 */

                private int is_show;
                /**
                 * Strings in JSON array order.
                 */
                private List<String> val;

                /**
                 * Shows the list through List.toString, e.g. val=[a, b].
                 */
                @Override
                public String toString() {
                    return "DetailsBean{" +
                            "is_show=" + is_show +
                            ", val=" + val +
                            '}';
                }

                public int getIs_show() {
                    return is_show;
                }

                public void setIs_show(int is_show) {
                    this.is_show = is_show;
                }

                public List<String> getVal() {
                    return val;
                }

                public void setVal(List<String> val) {
                    this.val = val;
                }
            }

            /**
             * Button data whose val, name and is_show all come from the details_url_btn key and
             * are all required when that key exists.
             */
            public static class DetailsUrlBtnBean {
                /**
                 * val : http://www.baidu.com
                 * name : button
                 * is_show : 1
                 */

                private String val;
                private String name;
                private int is_show;

                @Override
                public String toString() {
                    return "DetailsUrlBtnBean{" +
                            "val='" + val + '\'' +
                            ", name='" + name + '\'' +
                            ", is_show=" + is_show +
                            '}';
                }

                public String getVal() {
                    return val;
                }

                public void setVal(String val) {
                    this.val = val;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getIs_show() {
                    return is_show;
                }

                public void setIs_show(int is_show) {
                    this.is_show = is_show;
                }
            }

            /**
             * The same three fields as the details button, read from download_url_btn.
             */
            public static class DownloadUrlBtnBean {
                /**
                 * val : http://www.baidu.com
                 * name : 应用宝下载
                 * is_show : 1
                 */

                private String val;
                private String name;
                private int is_show;

                @Override
                public String toString() {
                    return "DownloadUrlBtnBean{" +
                            "val='" + val + '\'' +
                            ", name='" + name + '\'' +
                            ", is_show=" + is_show +
                            '}';
                }

                public String getVal() {
                    return val;
                }

                public void setVal(String val) {
                    this.val = val;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getIs_show() {
                    return is_show;
                }

                public void setIs_show(int is_show) {
                    this.is_show = is_show;
                }
            }

            /**
             * Has no val field; decode reads only name and is_show from the is_ignore key.
             */
            public static class IsIgnoreBean {
                /**
                 * name : check_box
                 * is_show : 0
                 */

                private String name;
                private int is_show;

                /**
                 * Prints is_show before name, the reverse of the order in which the fields are
                 * declared.
                 */
                @Override
                public String toString() {
                    return "IsIgnoreBean{" +
                            "is_show=" + is_show +
                            ", name='" + name + '\'' +
                            '}';
                }

                public int getIs_show() {
                    return is_show;
                }

                public void setIs_show(int is_show) {
                    this.is_show = is_show;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }
    }
}
