/*
 * Feeds the row of decoration-category tabs, each drawn in its selected or unselected image
 * depending on whether its position equals mSelect. The constructor builds ImgStatusBean entries
 * pairing two mipmap IDs with a DecorateResType name. setmSelect moves the highlight and refreshes
 * the view, and getmSelect reports the current position back.
 */
package cn.garmevio.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.Bean.ImgStatusBean;
import cn.garmevio.decorate.DecorateResType;
import cn.garmevio.facechat.R;

import java.util.ArrayList;
import java.util.List;

//装饰类型显示图片适配器
public class ImgTypeAdapter extends BaseAdapter
{
    public List<ImgStatusBean> mImgTypeList; //保存图片类型信息集
    private int mSelect = 0; //选中状态
    private Context mContext;

    /**
     * Always adds yellow, hand and color text at positions 0, 1 and 2; when userInEditPage is
     * true, star, pandan, bubble text and label follow at positions 3 to 6, giving 7 entries
     * instead of 3, so a category's position depends on the flag.
     */
    public ImgTypeAdapter(Context context, boolean userInEditPage){
        mContext = context;

        mImgTypeList = new ArrayList<>();

        //创建图片状态对象
        ImgStatusBean imgStatusBean1 = new ImgStatusBean(R.mipmap.ic_yellow_s, R.mipmap.ic_yellow_n,
                DecorateResType.YELLOW.getTypeName());
        ImgStatusBean imgStatusBean2 = new ImgStatusBean(R.mipmap.ic_hand_s, R.mipmap.ic_hand_n,
                DecorateResType.HAND.getTypeName());
        ImgStatusBean imgStatusBean6 = new ImgStatusBean(R.mipmap.ic_color_text_s, R.mipmap.ic_color_text_n,
                DecorateResType.COLOR_TEXT.getTypeName());
        //将图片状态对象添加至显示图片集中
        mImgTypeList.add(imgStatusBean1);
        mImgTypeList.add(imgStatusBean2);
        mImgTypeList.add(imgStatusBean6);
        if(userInEditPage){
            //创建图片状态对象
            ImgStatusBean imgStatusBean3 = new ImgStatusBean(R.mipmap.ic_star_s, R.mipmap.ic_star_n,
                    DecorateResType.STAR.getTypeName());
            ImgStatusBean imgStatusBean4 = new ImgStatusBean(R.mipmap.ic_pandan_s, R.mipmap.ic_pandan_n,
                    DecorateResType.PANDAN.getTypeName());
            ImgStatusBean imgStatusBean5 = new ImgStatusBean(R.mipmap.ic_bubble_text_s, R.mipmap.ic_bubble_text_n,
                    DecorateResType.BUBBLE_TEXT.getTypeName());
            ImgStatusBean imgStatusBean7 = new ImgStatusBean(R.mipmap.ic_label_s, R.mipmap.ic_label_n,
                    DecorateResType.LABEL.getTypeName());
            //将图片状态对象添加至显示图片集中
            mImgTypeList.add(imgStatusBean3);
            mImgTypeList.add(imgStatusBean4);
            mImgTypeList.add(imgStatusBean5);
            mImgTypeList.add(imgStatusBean7);
        }
    }

    /**
     * Not range-checked; a value matching no position leaves every tab in its unselected image
     * after the refresh.
     */
    public void setmSelect(int mSelect) {
        this.mSelect = mSelect;
        notifyDataSetChanged();
    }

    public int getmSelect() {
        return mSelect;
    }

    @Override
    public int getCount(){
        return mImgTypeList.size();
    }

    @Override
    public Object getItem(int position){
        return mImgTypeList.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.img_type_adapter, null);
            holder.img1 = (ImageView) convertView.findViewById(R.id.iv_1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the position equal to mSelect gets getImgIdS; with mSelect = 2 and 7 entries, the
        // other six show getImgIdN. Both branches set an image because a recycled row may still
        // show its previous state.
        if(mSelect == position) {//判断选中项，添加图片资源ID
            holder.img1.setImageResource(mImgTypeList.get(position).getImgIdS());
        }else {
            holder.img1.setImageResource(mImgTypeList.get(position).getImgIdN());
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView img1;
    }
}
