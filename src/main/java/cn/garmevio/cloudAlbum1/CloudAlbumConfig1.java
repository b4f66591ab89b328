/*
 * Holds a flat catalogue of names as public string fields, grouped by screen and list item under
 * the existing comments. Every field starts out as a string spelled exactly like its own name.
 * Java forbids two fields with the same name, so no two fields start out with the same string.
 * Nothing here is static or final, and the class relies on the default no-argument constructor, so
 * a caller must create an instance to read a name, and each instance holds its own reassignable
 * copy. The class has no methods; turning a name into anything else is left to the code that reads
 * these fields.
 */
package cn.garmevio.cloudAlbum1;

/**
 * 布局控件文件
 */
public class CloudAlbumConfig1
{
	/**
	 * 主页面
	 */
	public String cloudalbum_main_page = "cloudalbum_main_page";
	/**
	 * Like every field in this class, the value repeats the field name character for character.
	 * Renaming the field without its string, or the string without the field, breaks that
	 * one-to-one match for any code that relies on it.
	 */
	public String main_title = "main_title";
	public String left_btn = "left_btn";
	public String right_btn = "right_btn";
	/**
	 * The name is right_savebtn, with no separator before btn, while the rename dialog further
	 * down uses right_text_btn. The suffix style differs between entries, so each one must be
	 * copied as written.
	 */
	public String right_savebtn = "right_savebtn";//保存按钮 保存照片到本地
	public String cloudablum_create_new_album_tip = "cloudablum_create_new_album_tip"; //新建相册布局 （hint+按钮）
	public String create_new_album_btn = "create_new_album_btn";
	public String cloud_album_gridview = "cloud_album_gridview";
	public String cloudalbum_rename_bubble = "cloudalbum_rename_bubble";//重命名气泡
	public String rename_btn = "rename_btn";
	/**
	 * main_upload_btn, right_editbtn and left_allselectbtn continue the main page group, although
	 * they come after the rename bubble entries.
	 */
	public String main_upload_btn = "main_upload_btn";
	public String right_editbtn = "right_editbtn";
	public String left_allselectbtn = "left_allselectbtn";
	
	/**
	 * 重命名页面
	 */
	public String cloudalbum_rename_dialog_layout = "cloudalbum_rename_dialog_layout";
	/**
	 * Names in this group such as left_text, right_text and dialog carry no screen prefix. They
	 * still cannot clash with other entries, because each string equals a distinct field name.
	 */
	public String cloudalbum_rename_dialog_txt_title = "cloudalbum_rename_dialog_txt_title";
	public String rename_edit_layout = "rename_edit_layout";
	public String left_text_btn = "left_text_btn";
	public String left_text = "left_text";
	public String rename_edit = "rename_edit";
	public String right_text_btn = "right_text_btn";
	public String right_text = "right_text";
	/**
	 * dialog_cleantextbtn and the later cleantextbtn are two separate strings. Reading the wrong
	 * field yields the other name, not an error.
	 */
	public String dialog_cleantextbtn = "dialog_cleantextbtn";
	public String dialog = "dialog";
	public String dialog_left_layout = "dialog_left_layout";
	public String dialog_right_layout = "dialog_right_layout";
	public String dialog_text ="dialog_text";

	/**
	 * Stands on its own between the rename dialog names and the new-album group, and belongs to
	 * neither commented block.
	 */
	public String cloudalbum_movesuccess_dialog = "cloudalbum_movesuccess_dialog";
	/**
	 * 新建相册子项
	 */
	public String cloudalbum_create_new_album_edit = "cloudalbum_create_new_album_edit";
	public String create_layout = "create_layout";
	public String right_createbtn = "right_createbtn";
	
	/**
	 * 选择相册页面
	 */
	public String cloudalbum_create_add_album = "cloudalbum_create_add_album";
	
	/**
	 * 传输任务进度条
	 */
	public String main_bar = "main_bar";
	public String cancel_bar_btn = "cancel_bar_btn";
	/**
	 * The spelling is transports with an s, and it must be kept as written.
	 */
	public String transports_state_bar_text = "transports_state_bar_text";
	/**
	 * 相册列表子项
	 */
	public String cloudalbum_item_layout="cloudalbum_item_layout";
	public String album_image = "album_image";
	public String album_pics_num = "album_pics_num";
	public String album_foldername = "album_foldername";
	public String cloudalbum_shadow = "cloudalbum_shadow";
	/**
	 * 所有图片为空的布局
	 */
	public String cloudalbum_emptyimg = "cloudalbum_emptyimg";
	public String create_list = "create_list";//新建相册子项
	/**
	 * 新建相册
	 */
	public String center_tiltle_txt = "center_tiltle_txt";
	/**
	 * The first field of this new-album block, center_tiltle_txt, keeps the spelling tiltle. Code
	 * that matches it must use that exact spelling.
	 */
	public String album_name = "album_name";
	public String create_title = "create_title";
	public String cleantextbtn = "cleantextbtn";
	/**
	 * 新建相册item
	 */
	public String cloudalbum_create_new_album_item = "cloudalbum_create_new_album_item";
	public String choosefoldername = "choosefoldername";
	/**
	 * 设置页面
	 */
	public String cloudalbum_setting_layout = "cloudalbum_setting_layout";
	public String setting_layout = "setting_layout";
	public String setting_title = "setting_title";
	public String transportlist = "transportlist";
	public String toggle_btn = "toggle_btn";
	public String volume_progress_bar = "volume_progress_bar";
	public String text_usedvolume = "text_usedvolume";
	public String text_maxvolume = "text_maxvolume";
	public String setting_peoplename = "setting_peoplename";
	public String setting_peopleicon = "setting_peopleicon";
	/**
	 * The last setting page entry, listed after the two people entries.
	 */
	public String login_user_default_pic = "login_user_default_pic";
	/**
	 * viewpager页面
	 */
	public String cloudalbum_pager_layout = "cloudalbum_pager_layout";
	public String viewpager = "viewpager";
	public String viewpager_body = "viewpager_body";
	public String pager_move_text = "pager_move_text";
	public String viewpager_title = "viewpager_title";
	public String viewpager_bottom = "viewpager_bottom";
	
	/**
	 * viewpager子项
	 */
	public String cloudalbum_pager_item = "cloudalbum_pager_item";
	public String photo = "photo";
	
	/********************进入相册页，图片为空的布局*******************/
	public String cloudalbum_big_empty = "cloudalbum_big_empty";
	/**********************进入相册的页面*********************/
	public String cloudalbum_inner_layout = "cloudalbum_inner_layout";
	/**
	 * Note the triple n in innner. The group's layout name above uses inner, so the two spellings
	 * must not be made the same.
	 */
	public String innner_top_title = "innner_top_title";//布局子项（为浏览时间）
	//拖拽滑动布局视图
	public String inner_centerlayout = "inner_centerlayout";
	public String refresh_layout = "refresh_layout";
	public String right_more_btn = "right_more_btn";
	/**
	 * inner_bar, and the pager_ button names that follow, are declared in the inner layout group
	 * even though they share the pager_ prefix with the viewpager page names.
	 */
	public String inner_bar = "inner_bar";
	public String pager_download_btn = "pager_download_btn";
	public String inner_bottom_upload = "inner_bottom_upload";
	public String pager_delete_btn = "pager_delete_btn";
	public String pager_move_btn = "pager_move_btn";
	public String inner_bottom_edit = "inner_bottom_edit";
	public String right_moreselect = "right_moreselect";
	public String right_cancelbtn = "right_cancelbtn";
	public String inner_layout_blank = "inner_layout_blank";//进入相册为空的布局
	public String photolist = "photolist";
	public String upload_commit_btn = "upload_commit_btn";
	/**
	 * 进入相册中Gridview的布局子项
	 */
	public String cloudalbum_deletephoto = "cloudalbum_deletephoto";
	/**
	 * Together with cloudalbum_deletephoto above, this gives a base name. The two _hover names
	 * that follow are one string per state, so switching state means switching to the other field.
	 */
	public String cloudalbum_downloadbtn = "cloudalbum_downloadbtn";
	public String cloudalbum_deletephoto_hover = "cloudalbum_deletephoto_hover";
	public String cloudalbum_downloadbtn_hover = "cloudalbum_downloadbtn_hover";
	/**
	 * 进入相册的向上向下翻页的按钮
	 */
	public String cloudalbum_top_dowm = "cloudalbum_top_dowm";
	public String cloudalbum_top_up = "cloudalbum_top_up";
	public String cloudalbum_bottom_up = "cloudalbum_bottom_up";
	public String cloudalbum_bottom_dowm = "cloudalbum_bottom_dowm";
	/**
	 * viewpager滑动动画资源
	 */
	public String cloudalbum_in_rightleft = "cloudalbum_in_rightleft";
	/**
	 * This is the partner of cloudalbum_in_rightleft. The two names differ in the in/out word and
	 * in the order of the directions, rightleft versus leftright.
	 */
	public String cloudalbum_out_leftright = "cloudalbum_out_leftright";
	/**
	 * inner_shot_time_btn
	 */
	public String view_shot_time_btn = "view_shot_time_btn";//拍照时间布局按钮
	public String view_shot_time_icon = "view_shot_time_icon";//箭头
	public String view_shot_time_tx = "view_shot_time_tx";//浏览模式
	public String view_shot_time_line = "view_shot_time_line";//红线
	//箭头资源
	public String cloudalbum_shot_time_ic_normal = "cloudalbum_shot_time_ic_normal";
	/**
	 * Both time groups carry their own normal/pressed arrow pair. The upload pair omits the ic_
	 * segment, so the two pairs cannot be built from one pattern by swapping only the middle word.
	 */
	public String cloudalbum_shot_time_ic_pressed = "cloudalbum_shot_time_ic_pressed";
	/**
	 * innner_upload_time_btn
	 */
	public String view_upload_time_btn = "view_upload_time_btn";//上传时间布局按钮
	public String view_upload_time_icon = "view_upload_time_icon";//箭头
	public String view_upload_time_tx = "view_upload_time_tx";//浏览模式
	public String view_upload_time_line = "view_upload_time_line";//橙色线
	//箭头资源
	public String cloudalbum_upload_time_normal =  "cloudalbum_upload_time_normal";
	public String cloudalbum_upload_time_pressed = "cloudalbum_upload_time_pressed";
	/**
	 * view_moveplace_ic_anim
	 */
	public String cloudalbum_reverse_anim = "cloudalbum_reverse_anim";
	/**
	 * view_waiting_anim 
	 */
	public String cloudalbum_rotating = "cloudalbum_rotating";
	/**
	 * refreshing_icon, loadstate_tv and loading_icon are declared under the waiting animation
	 * heading, alongside cloudalbum_rotating.
	 */
	public String refreshing_icon = "refreshing_icon";
	public String loadstate_tv = "loadstate_tv";
	public String loading_icon = "loading_icon";
	/**
	 * cloudalbum_more_window_layout
	 */
	public String cloudalbum_more_window_layout = "cloudalbum_more_window_layout";
	/**
	 * Four window_ button names follow the more-window layout name. Only the whitespace around =
	 * varies, and that has no effect on the values.
	 */
	public String window_rename_btn ="window_rename_btn";
	public String window_msg_btn ="window_msg_btn";
	public String window_delete_btn ="window_delete_btn";
	public String window_cancel_btn = "window_cancel_btn";
	/**
	 *  mystyle
	 */
	public String  mystyle = "mystyle";
	/**
	 * 移动到相册中子项模块
	 */
	public String cloudalbum_movetofolder = "cloudalbum_movetofolder";
	/**
	 * This block gives the move-to-folder page title, its folder list and its create button; its
	 * list item gets a separate layout name below.
	 */
	public String movepage_title = "movepage_title";
	public String album_folders = "album_folders";
	public String item_create_btn = "item_create_btn";
	public String move_album_image = "move_album_image";//相册图片
	public String move_folder = "move_folder";//相册名称
	//子项
	public String cloudalbum_movefolder_item = "cloudalbum_movefolder_item";
	/**
	 * folder_name sits under the item layout name cloudalbum_movefolder_item. It is separate from
	 * move_folder above.
	 */
	public String folder_name = "folder_name";
	/**
	 * 进入相册item中的相关信息
	 */
	public String cloudalbum_inner_layout_item = "cloudalbum_inner_layout_item";
	public String photo_date = "photo_date";//日期
	/**
	 * The spelling phtot_grid is the actual value and must be matched as written.
	 */
	public String phtot_grid = "phtot_grid";//相片
	/**
	 * The doubled innner here matches innner_top_title, not cloudalbum_inner_layout_item two lines
	 * above. The two neighbouring layout names are therefore spelled differently.
	 */
	public String cloudalbum_innner_layout_item_griditem = "cloudalbum_innner_layout_item_griditem";//相片item
	public String item_gridImage = "item_gridImage";//相片item
	public String select_image = "select_image";
	/**
	 * 传输界面
	 */
	public String cloudalbum_transportlist_page = "cloudalbum_transportlist_page";//传输界面
	public String transport_title = "transport_title";//传输界面标题栏
	public String transport_model = "transport_model";//编辑模式
	public String transportlist_upload_btn = "transportlist_upload_btn";//上传模式
	/**
	 * The transport page's own pager name is distinct from the plain viewpager entry used by the
	 * viewpager page.
	 */
	public String transport_viewpager = "transport_viewpager";//viewpager
	
	/**
	 * This item layout name differs from the separate cloudalbum_transportlist_item child-row
	 * layout declared further down.
	 */
	public String cloudalbum_transportlist_page_item = "cloudalbum_transportlist_page_item";//传输界面item
	public String transportlist_expendlist = "transportlist_expendlist";//可扩展列表
	
	/**
	 * The download mode button sits apart from transportlist_upload_btn above, and the two are
	 * kept as separate fields.
	 */
	public String transportlist_download_btn= "transportlist_download_btn"; //下载模式按钮
	
	/**
	 * The right line is declared before the left line. The order of declaration has no effect,
	 * since each field is read by name.
	 */
	public String transportlist_right_line = "transportlist_right_line";
	public String transportlist_left_line = "transportlist_left_line";
	
	public String cloudalbum_transportlist_groupitem = "cloudalbum_transportlist_groupitem";//分组模块
	/**
	 * The two group counters end in _group, which sets them apart from the transportlist_item_
	 * names used for single rows.
	 */
	public String transportlist_upload_img_group = "transportlist_upload_img_group";//图片个数
	public String transportlist_upload_size_group = "transportlist_upload_size_group";//图片大小
	public String cloudalbum_transportlist_item = "cloudalbum_transportlist_item";//子项布局
	public String cloudalbum_no_wifi = "cloudalbum_no_wifi";//暂停按钮
	public String cloudalbum_upload_img = "cloudalbum_upload_img";//上传按钮
	public String cloudalbum_failed_img = "cloudalbum_failed_img";//传输失败按钮
	public String cloudalbum_download_img = "cloudalbum_download_img";//下载图标
	//删除栏目
	public String act_transport_delete_layout = "act_transport_delete_layout";
	//删除按钮
	public String view_transport_delete_btn = "view_transport_delete_btn";
	//删除文本
	public String view_transport_delete_text = "view_transport_delete_text";
	//传输界面 删除按钮  按下插图
	public String cloud_album_deletephoto_btn_ic_pressed = "cloud_album_deletephoto_btn_ic_pressed";
	//传输界面  删除按钮  未按下插图
	public String cloud_album_deletephoto_btn_ic_normal = "cloud_album_deletephoto_btn_ic_normal";
	//进度条
	public String transportlist_item_progress = "transportlist_item_progress";
	//缩略图
	public String transportlist_item_thumb = "transportlist_item_thumb";
	//图片名称
	public String transportlist_item_imagename = "transportlist_item_imagename";
	//文件夹名称
	public String transportlist_item_foldername = "transportlist_item_foldername";
	//文件大小
	public String transportlist_item_filesize = "transportlist_item_filesize";
	//选择按钮
	public String transport_selector = "transport_selector";
	//选择未按下
	public String cloudalbum_transport_select_ic_normal = "cloudalbum_transport_select_ic_normal";
	//选择按下
	public String cloudalbum_transport_select_ic_pressed = "cloudalbum_transport_select_ic_pressed";	
	
	/**
	 * 相册分类模块
	 */
	public String cloudalbum_classified_layout = "cloudalbum_classified_layout";
	public String classified_title = "classified_title";
	public String classified_listview = "classified_listview";//可扩展列表
	public String cloudalbum_classified_layout_item = "cloudalbum_classified_layout_item";//子项
	public String classified_icon = "classified_icon";
	public String classified_text = "classified_text";
	public String classified_select = "classified_select";
	public String classified_body = "classified_body";//相册列表子项上下浮动屏区域
	/**
	 * Seven category icon names follow, all with the cloudalbum_classified_ prefix and the _icon
	 * suffix. Adding a category means adding one more field whose string repeats its name.
	 */
	public String cloudalbum_classified_travel_icon = "cloudalbum_classified_travel_icon";
	public String cloudalbum_classified_deliciousfood_icon = "cloudalbum_classified_deliciousfood_icon";
	public String cloudalbum_classified_parenting_icon = "cloudalbum_classified_parenting_icon";
	public String cloudalbum_classified_person_icon = "cloudalbum_classified_person_icon";
	public String cloudalbum_classified_pet_icon = "cloudalbum_classified_pet_icon";
	public String cloudalbum_classified_shop_icon = "cloudalbum_classified_shop_icon";
	public String cloudalbum_classified_other_icon = "cloudalbum_classified_other_icon";
}
