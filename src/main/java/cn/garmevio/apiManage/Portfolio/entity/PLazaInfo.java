package cn.garmevio.apiManage.Portfolio.entity;

/**
 * A plain holder with public fields and no parsing of its own.
 */
public class PLazaInfo {
    public long add_time; //():文章添加时间（时间戳）
    public String cat_id; //():文章分类id
    public String cat_name; //():文章分类名称
    public String check_status; //():审核状态
    public String cover_img_url; //():文章封面图url
    public String hit_count; //():文章点击量
    public String is_delete; //():在该栏目下是否删除
    public String is_hot; //():是否是热门
    public String nickname; //():用户昵称
    public String portfolio_id; //():文章id
    public String user_icon; //():用户头像
    public String user_id; //():文章用户
    public String portfolio_name; //(str):文章名称
    public String portfolio_url; //(str):文章url
    public String portfolio_nocdn_url; //(str):文章url_nocdn:非cdn地址
    public String portfolio_src_Url; //(str):作品原源url
    public long update_time; //():文章更新时间（时间戳）
    /**
     * Starts as "0" rather than null when never assigned.
     */
    public String is_apply = "0"; //():是否申请
}
