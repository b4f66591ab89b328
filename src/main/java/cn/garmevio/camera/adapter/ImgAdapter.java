/*
 * Supplies the thumbnail grid for one decoration category at a time. The constructor looks up
 * mipmap IDs by name for seven categories. For each category it appends a selected-state array to
 * mImgListS, an unselected-state array to getmImgListN and an item count to mImgSize, in the same
 * order, so one index addresses the same category in all three. setmSelect picks that index and
 * refreshes the view, after which getCount, getItem and getView read only that entry; getItem
 * returns the selected-state ID while getView draws the unselected-state one.
 */
package cn.garmevio.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.facechat.R;

import java.util.ArrayList;
import java.util.List;

//装饰选择项图片适配器
public class ImgAdapter extends BaseAdapter
{
    /**
     * Index into the three lists in the order the constructor appends: 0 yellow, 1 hand, 2 star, 3
     * pandan, 4 bubble text, 5 color text, 6 label. A value outside 0 to 6 makes getCount, getItem
     * and getView throw IndexOutOfBoundsException from the list lookup.
     */
    public int mSelect = 0; //选中的类型
    public List<int[]> mImgListS; //保存选中状态的资源图片ID集
    public List<int[]> getmImgListN; //保存未选中状态的资源图片ID集
    /**
     * Raw list holding boxed Integer counts, which getCount casts back to int; in category order
     * they are 69, 42, 47, 46, 17, 12 and 40, so only that many leading slots of each array are
     * ever shown.
     */
    public List mImgSize;  //保存选项个数

    private Context mContext;
    private int[] img_yellow_s; //黄脸资源图片ID
    private int[] img_hand_s; //手绘资源图片ID
    private int[] img_star_s; //明星资源图片ID
    private int[] img_pandan_s; //潘单资源图片ID
    private int[] img_bubble_text_s; //文字资源图片ID
    private int[] img_color_text_s; //文字调色资源图片ID
    private int[] img_label_s; //标签资源图片ID
    private int[] img_yellow_n; //黄脸资源图片ID
    private int[] img_hand_n; //手绘资源图片ID
    private int[] img_star_n; //明星资源图片ID
    private int[] img_pandan_n; //潘单资源图片ID
    private int[] img_bubble_text_n; //文字资源图片ID
    private int[] img_color_text_n; //文字调色资源图片ID
    private int[] img_label_n; //标签资源图片ID
    /**
     * Shared write cursors for whichever pair of arrays is being filled; both are reset to 0
     * before every category and advance together, so s always equals n when a category's count is
     * recorded.
     */
    int s = 0; //存选中状态图片ID计数
    int n = 0; //存未选中状态图片ID计数
    /**
     * Capacity of every ID array; the largest category fills 69 slots, and one needing more than
     * 150 would throw ArrayIndexOutOfBoundsException during construction, while unused trailing
     * slots stay 0.
     */
    int maxSiz = 150;
    /**
     * Resources.getIdentifier returns 0 when no resource has the requested name, so a missing
     * image leaves 0 in its slot instead of failing at construction.
     */
    private int resID;

    /**
     * Builds every category eagerly with 546 getIdentifier lookups (273 items, each with a
     * selected and an unselected name) whose names run from 1 up to each loop bound; a bound
     * larger than the packaged numbering yields 0 IDs for the extra slots.
     */
    public ImgAdapter(Context context){
        mContext = context;
        mImgListS = new ArrayList<>(); //保存选中状态的资源图片ID集
        getmImgListN = new ArrayList<>(); //保存未选中状态的资源图片ID集
        mImgSize = new ArrayList<>();  //保存选项个数
        img_yellow_s = new int[maxSiz]; //黄脸资源图片ID
        img_hand_s = new int[maxSiz]; //手绘资源图片ID
        img_star_s = new int[maxSiz]; //明星资源图片ID
        img_pandan_s = new int[maxSiz]; //潘单资源图片ID
        img_bubble_text_s = new int[maxSiz]; //文字资源图片ID
        img_color_text_s = new int[maxSiz]; //文字调色资源图片ID
        img_label_s = new int[maxSiz]; //标签资源图片ID
        img_yellow_n = new int[maxSiz]; //黄脸资源图片ID
        img_hand_n = new int[maxSiz]; //手绘资源图片ID
        img_star_n = new int[maxSiz]; //明星资源图片ID
        img_pandan_n = new int[maxSiz]; //潘单资源图片ID
        img_bubble_text_n = new int[maxSiz]; //文字资源图片ID
        img_color_text_n = new int[maxSiz]; //文字调色资源图片ID
        img_label_n = new int[maxSiz]; //标签资源图片ID


        s = 0;
        n = 0;
        /*
         *  获取选中、未选中状态的黄脸图片ID，共69个
         *  69 = 新脸 + 腮红 + 头发
         */
        for (int i = 1; i <= 33; i++) { //获取新脸图片ID 33个
            // Each pass writes the selected and unselected ID into the same slot, keeping both
            // arrays index-aligned: basic face i lands in slot i-1, so basic face 33 goes to slot
            // 32.
            resID = mContext.getResources().getIdentifier("ic_yellow_basic_s_"+i, "mipmap", mContext.getPackageName());
            img_yellow_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_yellow_basic_n_"+i, "mipmap", mContext.getPackageName());
            img_yellow_n[n++] = resID;
        }
        for (int i = 1; i <= 31; i++) { //获取腮红图片ID 31个
            // Continues from s = 33, so spoof image 1 lands in slot 33 and image 31 in slot 63.
            resID = mContext.getResources().getIdentifier("ic_yellow_spoof_s_"+i, "mipmap", mContext.getPackageName());
            img_yellow_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_yellow_spoof_n_"+i, "mipmap", mContext.getPackageName());
            img_yellow_n[n++] = resID;
        }
        for (int i = 1; i <= 5; i++) { //获取头发图片ID 5个
            // Head images take slots 64 to 68, leaving s at 69.
            resID = mContext.getResources().getIdentifier("ic_yellow_head_s_"+i, "mipmap", mContext.getPackageName());
            img_yellow_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_yellow_head_n_"+i, "mipmap", mContext.getPackageName());
            img_yellow_n[n++] = resID;
        }
        //保存图片ID数组
        mImgListS.add(img_yellow_s);
        getmImgListN.add(img_yellow_n);
        // The recorded count is the number of slots filled, which is what bounds the rows shown,
        // since the array itself stays 150 long.
        mImgSize.add(s);


        /* 获取选中、未选中状态的手绘图片ID，共42个
         * 42 = 涂鸦 + 嘴唇
         */
        s = 0;
        // Together with resetting s, this makes the hand images start at slot 0 of their own
        // arrays instead of continuing at 69.
        n = 0;
        // Doodle images fill slots 0 to 31 and lip images 32 to 41, giving a count of 42.
        for (int i = 1; i <= 32; i++) { //获取涂鸦图片ID
            resID = mContext.getResources().getIdentifier("ic_hand_s_"+i, "mipmap", mContext.getPackageName());
            img_hand_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_hand_n_"+i, "mipmap", mContext.getPackageName());
            img_hand_n[n++] = resID;
        }
        for (int i = 1; i <= 10; i++) { //获取嘴唇图片ID
            resID = mContext.getResources().getIdentifier("ic_hand_lips_s_"+i, "mipmap", mContext.getPackageName());
            img_hand_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_hand_lips_n_"+i, "mipmap", mContext.getPackageName());
            img_hand_n[n++] = resID;
        }
        mImgListS.add(img_hand_s); //保存图片ID数组
        getmImgListN.add(img_hand_n);
        mImgSize.add(s);


        /*
         * 获取选中、未选中状态的明星图片ID，共47个
         */
        s = 0;
        n = 0;
        // Six groups, five of 8 and one of 7, for 47 entries; each group starts right after the
        // previous one, so the second begins at slot 8 and the last at slot 40.
        for (int i = 1; i <= 8; i++) {
            resID = mContext.getResources().getIdentifier("ic_star_xiaozhu_s_"+i, "mipmap", mContext.getPackageName());
            img_star_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_star_xiaozhu_n_"+i, "mipmap", mContext.getPackageName());
            img_star_n[n++] = resID;
        }
        for (int i = 1; i <= 8; i++) {
            resID = mContext.getResources().getIdentifier("ic_star_luhang_s_"+i, "mipmap", mContext.getPackageName());
            img_star_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_star_luhang_n_"+i, "mipmap", mContext.getPackageName());
            img_star_n[n++] = resID;
        }
        for (int i = 1; i <= 8; i++) {
            resID = mContext.getResources().getIdentifier("ic_star_erkang_s_"+i, "mipmap", mContext.getPackageName());
            img_star_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_star_erkang_n_"+i, "mipmap", mContext.getPackageName());
            img_star_n[n++] = resID;
        }
        for (int i = 1; i <= 8; i++) {
            resID = mContext.getResources().getIdentifier("ic_star_xiaos_s_"+i, "mipmap", mContext.getPackageName());
            img_star_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_star_xiaos_n_"+i, "mipmap", mContext.getPackageName());
            img_star_n[n++] = resID;
        }
        for (int i = 1; i <= 8; i++) {
            resID = mContext.getResources().getIdentifier("ic_star_huangzitao_s_"+i, "mipmap", mContext.getPackageName());
            img_star_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_star_huangzitao_n_"+i, "mipmap", mContext.getPackageName());
            img_star_n[n++] = resID;
        }
        for (int i = 1; i <= 7; i++) {
            resID = mContext.getResources().getIdentifier("ic_star_chenglong_s_"+i, "mipmap", mContext.getPackageName());
            img_star_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_star_chenglong_n_"+i, "mipmap", mContext.getPackageName());
            img_star_n[n++] = resID;
        }
        mImgListS.add(img_star_s); //保存图片ID数组
        getmImgListN.add(img_star_n);
        mImgSize.add(s);


        /* 获取选中、未选中状态的潘单图片ID，共46个
         * 46 = 装饰 + 表情 + 红包 + 面具 + 耳朵
         */
        s = 0;
        n = 0;
        // Slot ranges for this category: adom 0 to 17, phiz 18 to 25, red 26 to 29, masks 30 to
        // 37, ear 38 to 45.
        for (int i = 1; i <= 18; i++) { //获取装饰图片ID
            resID = mContext.getResources().getIdentifier("ic_pandan_adom_s_"+i, "mipmap", mContext.getPackageName());
            img_pandan_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_pandan_adom_n_"+i, "mipmap", mContext.getPackageName());
            img_pandan_n[n++] = resID;
        }
        for (int i = 1; i <= 8; i++) { //获取表情图片ID
            resID = mContext.getResources().getIdentifier("ic_pandan_phiz_s_"+i, "mipmap", mContext.getPackageName());
            img_pandan_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_pandan_phiz_n_"+i, "mipmap", mContext.getPackageName());
            img_pandan_n[n++] = resID;
        }
        for (int i = 1; i <= 4; i++) { //获取红包图片ID
            resID = mContext.getResources().getIdentifier("ic_pandan_red_s_"+i, "mipmap", mContext.getPackageName());
            img_pandan_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_pandan_red_s_"+i, "mipmap", mContext.getPackageName());//未选中状态也使用选中状态图片
            img_pandan_n[n++] = resID;
        }
        for (int i = 1; i <= 8; i++) { //获取面具图片ID
            resID = mContext.getResources().getIdentifier("ic_pandan_masks_s_"+i, "mipmap", mContext.getPackageName());
            img_pandan_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_pandan_masks_n_"+i, "mipmap", mContext.getPackageName());
            img_pandan_n[n++] = resID;
        }
        for (int i = 1; i <= 8; i++) { //获取耳朵图片ID
            resID = mContext.getResources().getIdentifier("ic_pandan_ear_s_"+i, "mipmap", mContext.getPackageName());
            img_pandan_s[s++] = resID;
            // The ear group also looks up the _s name for the unselected array, so slots 38 to 45
            // of img_pandan_n hold the same IDs as img_pandan_s.
            resID = mContext.getResources().getIdentifier("ic_pandan_ear_s_"+i, "mipmap", mContext.getPackageName());
            img_pandan_n[n++] = resID;
        }
        mImgListS.add(img_pandan_s); //保存图片ID数组
        getmImgListN.add(img_pandan_n);
        mImgSize.add(s);


        /* 获取选中、未选中状态的气泡文字图片ID，共17个
         */
        s = 0;
        n = 0;
        for (int i = 1; i <= 17; i++) {
            resID = mContext.getResources().getIdentifier("ic_bubble_text_s_"+i, "mipmap", mContext.getPackageName());
            img_bubble_text_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_bubble_text_n_"+i, "mipmap", mContext.getPackageName());
            img_bubble_text_n[n++] = resID;
        }
        mImgListS.add(img_bubble_text_s); //保存图片ID数组
        getmImgListN.add(img_bubble_text_n);
        mImgSize.add(s);


        /* 获取选中、未选中状态的文字调色图片ID，共12个
         */
        s = 0;
        n = 0;
        for (int i = 1; i <= 12; i++) {
            resID = mContext.getResources().getIdentifier("ic_color_text_s_"+i, "mipmap", mContext.getPackageName());
            img_color_text_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_color_text_n_"+i, "mipmap", mContext.getPackageName());
            img_color_text_n[n++] = resID;
        }
        mImgListS.add(img_color_text_s); //保存图片ID数组
        getmImgListN.add(img_color_text_n);
        mImgSize.add(s);


        /* 获取选中、未选中状态的标签图片ID，共40个
         * 40 = 类型1 + 类型2 + 类型3 + 指纹
         */
        s = 0;
        n = 0;
        // Slot ranges: type 1 0 to 19, type 2 20 to 27, type 3 28 to 35, fingerprint 36 to 39.
        for (int i = 1; i <= 20; i++) { //获取类型1图片ID
            resID = mContext.getResources().getIdentifier("ic_label_1_s_"+i, "mipmap", mContext.getPackageName());
            img_label_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_label_1_n_"+i, "mipmap", mContext.getPackageName());
            img_label_n[n++] = resID;
        }
        for (int i = 1; i <= 8; i++) { //获取类型2图片ID
            resID = mContext.getResources().getIdentifier("ic_label_2_s_"+i, "mipmap", mContext.getPackageName());
            img_label_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_label_2_n_"+i, "mipmap", mContext.getPackageName());
            img_label_n[n++] = resID;
        }
        for (int i = 1; i <= 8; i++) { //获取类型3图片ID
            resID = mContext.getResources().getIdentifier("ic_label_3_s_"+i, "mipmap", mContext.getPackageName());
            img_label_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_label_3_n_"+i, "mipmap", mContext.getPackageName());
            img_label_n[n++] = resID;
        }
        for (int i = 1; i <= 4; i++) { //获取指纹图片ID
            resID = mContext.getResources().getIdentifier("ic_label_fingerprint_s_"+i, "mipmap", mContext.getPackageName());
            img_label_s[s++] = resID;
            resID = mContext.getResources().getIdentifier("ic_label_fingerprint_n_"+i, "mipmap", mContext.getPackageName());
            img_label_n[n++] = resID;
        }
        mImgListS.add(img_label_s); //保存图片ID数组
        getmImgListN.add(img_label_n);
        // Appended last, so label is index 6 in all three lists.
        mImgSize.add(s);
    }

    /**
     * notifyDataSetChanged makes an attached list re-query getCount and getView, so the new
     * category's count and images appear without a new adapter; the index is not range-checked
     * here.
     */
    public void setmSelect(int mSelect){
        this.mSelect = mSelect;
        notifyDataSetChanged();
    }

    @Override
    public int getCount(){
        // Unboxes the count stored for the current category; with mSelect = 1 this returns 42.
        return (int) mImgSize.get(mSelect);
    }

    @Override
    public Object getItem(int position){
        // Returns the selected-state ID from the same slot whose unselected-state ID getView
        // draws.
        return mImgListS.get(mSelect)[position];
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A row is inflated and its ImageView cached in the tag only when convertView is null; a
        // recycled row hands back its cached holder, avoiding findViewById on every bind.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.img_adapter, null);
            holder.img1 = (ImageView) convertView.findViewById(R.id.iv_1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Always draws the unselected-state image, and each bind overwrites whatever a recycled
        // row showed before.
        holder.img1.setImageResource(getmImgListN.get(mSelect)[position]); //添加图片资源ID

        return convertView;
    }

    /**
     * Per-row cache of the inflated ImageView, kept as the row's tag.
     */
    public static class ViewHolder {
        public ImageView img1;
    }
}
