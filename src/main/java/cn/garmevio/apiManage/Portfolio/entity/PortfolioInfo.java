/*
 * Parses one work's details from the server's JSON envelope into a PortfolioInfo, which also
 * carries the response code and messages inherited from BaseResponseInfo. decodePortfolioInfo
 * fills detail fields only on success; otherwise the constructor's defaults remain.
 */
package cn.garmevio.apiManage.Portfolio.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

/**
 * 返回作品信息结果类
 */
public class PortfolioInfo extends BaseResponseInfo {

    /**
     * ():作品id
     */
    public String portfolioId;

    /**
     * ():作品名称
     */
    public String portfolioName;

    /**
     * ():作品分类id
     */
    public String catId;

    /**
     * ():作品分类名称
     */
    public String catName;

    /**
     * ():是否申请
     */
    public int isApply;

    /**
     * ():添加时间
     */
    public String addTime;

    /**
     * ():更新时间
     */
    public String updateTime;

    /**
     * ():用户id
     */
    public String userId;

    /**
     * ():点击量(浏览量)
     */
    public String hitCount;

    /**
     * ():是否公开
     */
    public int isPrivate;

    /**
     * ():封面图片Url
     */
    public String coverImgUrl;

    /**
     * ():作品url
     */
    public String portfolioUrl;

    /**
     * ():作品url_nocdn:非cdn地址
     */
    public String portfolioUrlNocdn;

    /**
     * 作品原源url
     */
    public String sourcePortfolioUrl;

    public PortfolioInfo() {
        // Empty id strings mark an object with no work loaded; isPrivate -1 and isApply 0 always
        // stay as set here because decodePortfolioInfo never assigns them.
        portfolioId = "";
        userId = "";
        isPrivate = -1;
        isApply = 0;
    }

    /**
     * 获取作品信息结果
     */
    public static PortfolioInfo decodePortfolioInfo(String value) {
        PortfolioInfo info = null;
        try {
            JSONObject jsonObj = new JSONObject(value);
            if(jsonObj.getInt("code") == 200){
                jsonObj = jsonObj.getJSONObject("data");
                info = new PortfolioInfo();
                int retCode = jsonObj.getInt("ret_code");
                info.mCode = retCode;
                info.mMsg = jsonObj.getString("ret_msg");
                info.mNotice = jsonObj.getString("ret_notice");
                // A nonzero ret_code or absent ret_data returns the object with code and messages
                // but default detail fields; only seven fields are read, so catName, times,
                // hitCount and sourcePortfolioUrl are never filled.
                if (retCode == 0 && jsonObj.has("ret_data")) {
                    jsonObj = jsonObj.getJSONObject("ret_data");
                    // Each getString throws when its key is missing, which sends control to the
                    // catch and makes the whole decode return null.
                    info.portfolioId = jsonObj.getString("portfolio_id");
                    info.userId = jsonObj.getString("user_id");
                    info.portfolioName = jsonObj.getString("portfolio_name");
                    info.catId = jsonObj.getString("cat_id");
                    info.coverImgUrl = jsonObj.getString("cover_img_url");
                    info.portfolioUrl = jsonObj.getString("portfolio_url");
                    info.portfolioUrlNocdn = jsonObj.getString("portfolio_url_nocdn");
                }
            }
            else{
                // A code other than 200 yields an object whose only set value is mCode.
                info = new PortfolioInfo();
                info.mCode = jsonObj.getInt("code");
            }

        } catch (Throwable e) {
            info = null;
            e.printStackTrace();
        }
        return info;
    }
}
