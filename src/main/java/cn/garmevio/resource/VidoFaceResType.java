/*
 * Holds one video-face category as string fields and builds it from a JSON object through
 * decodeVidoFaceResType. That method copies only the keys that are present and returns null for a
 * null input or any JSON error. The getters and setters only read and write fields, and toString
 * prints each field quoted, for logging.
 */
package cn.garmevio.resource;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 视频脸类型对应的信息实体类 
* */
public class VidoFaceResType {
    /**
     * Every field stays null when its key is absent from the JSON.
     */
    private String id;//类型id
    private String name;//类型名
    private String tj_id;
    private String icon;//类型 图标地址
    private String version;//版本
    /**
     * Stored as text, so any numeric ordering must be parsed by the caller.
     */
    private String order;//排序
    private String is_business;//是否是商业版
    private String content;//类型介绍

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTj_id() {
        return tj_id;
    }

    public void setTj_id(String tj_id) {
        this.tj_id = tj_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getIs_business() {
        return is_business;
    }

    public void setIs_business(String is_business) {
        this.is_business = is_business;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /*
    *  视频脸类型（分类）对应信息重写toString()方法
    * */
    @Override
    public String toString()
    {
        // A null field prints as 'null' inside the quotes, the same as the text "null".
        return "VidoFaceResType{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", tj_id='" + tj_id + '\'' +
                ", icon='" + icon + '\'' +
                ", version='" + version + '\'' +
                ", order='" + order + '\'' +
                ", is_business='" + is_business + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    /*
    *  将json解析成对象（封装）
    *  @param jsonObject 传递过来的json格式的对象
    *  @return VidoFaceResType
    * */
    public static VidoFaceResType decodeVidoFaceResType(JSONObject jsonObject)
    {
        // Stays null when jsonObject is null.
        VidoFaceResType vidoFaceResType = null;
        if(jsonObject != null)
        {
            // Any JSONException discards the partly filled object, so callers get either every
            // present key decoded or null.
            try{
                //创建VidoFaceResType对象
                vidoFaceResType = new VidoFaceResType();
                //判断json中是否含有id
                if(jsonObject.has("id")){
                    // getString coerces numbers and booleans to their string form, so a numeric id
                    // such as 12 is stored as "12"; the has() check keeps missing keys from
                    // throwing.
                    vidoFaceResType.setId(jsonObject.getString("id"));
                }
                //判断json中是否含有name
                if(jsonObject.has("name")){
                    vidoFaceResType.setName(jsonObject.getString("name"));
                }
                //判断json中是否含有tj_id
                if(jsonObject.has("tj_id")){
                    vidoFaceResType.setTj_id(jsonObject.getString("tj_id"));
                }
                //判断json中是否含有icon
                if(jsonObject.has("icon")){
                    vidoFaceResType.setIcon(jsonObject.getString("icon"));
                }
                //判断json中是否含有version
                if(jsonObject.has("version")){
                    vidoFaceResType.setVersion(jsonObject.getString("version"));
                }
                //判断json中是否含有order
                if(jsonObject.has("order")){
                    vidoFaceResType.setOrder(jsonObject.getString("order"));
                }
                //判断json中是否含有is_business
                if(jsonObject.has("is_business")){
                    vidoFaceResType.setIs_business(jsonObject.getString("is_business"));
                }
                //判断json中是否含有content
                if(jsonObject.has("content")){
                    vidoFaceResType.setContent(jsonObject.getString("content"));
                }

            }catch(JSONException e){
                // The stack trace is only printed and nothing is rethrown; the caller just sees
                // null.
                e.printStackTrace();
                //解析异常时，置vidoFaceResType为null
                vidoFaceResType=null;

            }
        }
        return  vidoFaceResType;
    }
}
