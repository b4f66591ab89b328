/*
 * Fills a grid with one medal icon per entry, choosing the lit icon or the gray one from each
 * entry's lighten flag. Position 0 spins over a loading placeholder with centered scaling until
 * its image arrives, while every other cell loads straight into a cropped view. The image loader
 * is initialised once in the constructor, before any cell is drawn.
 */
package cn.garmevio.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.setting.entity.GetUserMedalListInfor;
import cn.garmevio.utils.AnimationUtils;

import java.util.List;

/**
 * desc: 关于我的GridView的适配器
 */

public class MedalGridViewAdapter extends BaseAdapter {
    private List<GetUserMedalListInfor.DataBean.ResultBean> mResult;
    private LayoutInflater inflater;
    private Context mContext;

    public MedalGridViewAdapter(List<GetUserMedalListInfor.DataBean.ResultBean> result, Context context) {
        mResult = result;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        // Initialised here so every later getView call can use the loader.
        ImageLoaderUtils.init(mContext);
    }

    @Override
    public int getCount() {
        return mResult == null ? 0 : mResult.size();
    }

    @Override
    public Object getItem(int position) {
        return mResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedalGridViewAdapterViewHodler hodler;
        if (convertView == null) {
            hodler = new MedalGridViewAdapterViewHodler();
            convertView = inflater.inflate(R.layout.item_gridview_medal, null);
            hodler.medalIcon = (ImageView) convertView.findViewById(R.id.iv_medalIcon);
            convertView.setTag(hodler);
        }else{
            hodler= (MedalGridViewAdapterViewHodler) convertView.getTag();
        }

        GetUserMedalListInfor.DataBean.ResultBean resultBean = mResult.get(position);
        String lighten = resultBean.getLighten();
        // Cleared on every bind because a recycled view may be the one that was spinning for
        // position 0; without this another medal could keep rotating.
        hodler.medalIcon.clearAnimation();
        // Only "0" selects the gray icon; any other value selects the lit icon.
        if(lighten.equals("0")){
            //加载显示取到的暗的大图标
            String medal_big_icon = resultBean.getMedal_gray_icon();
            // Example: with lighten "0" at positions 0 and 3, position 0 spins over the loading
            // placeholder, and position 3 shows its gray icon cropped to fill the cell.
            if(position!=0){
                ImageLoaderUtils.displayImage(medal_big_icon,hodler.medalIcon, ImageView.ScaleType.CENTER_CROP, false,false);
            }else{//点击进来，第一个位置显示个加载的圈圈

                AnimationUtils.rotateANIM(hodler.medalIcon);

                // The holder is copied into a final local so the load callback can reach it; a
                // successful load stops the spin.
                final MedalGridViewAdapterViewHodler hodler1 = hodler;
                ImageLoaderUtils.displayImage(medal_big_icon, hodler.medalIcon, R.mipmap.ic_login_loading, ImageView.ScaleType.CENTER, new ImageLoaderUtils.LoadImageCallback() {
                    @Override
                    public void imageLoadedSuccesfully() {
                        hodler1.medalIcon.clearAnimation();
                    }

                    @Override
                    public void failToLoad() {

                    }
                });
            }
        }else{
            //加载显示取到的亮的大图标
            String medal_icon = resultBean.getMedal_icon();
            // Same split as the gray branch, using the lit icon.
            if(position!=0){
                ImageLoaderUtils.displayImage(medal_icon,hodler.medalIcon, ImageView.ScaleType.CENTER_CROP, false,false);
            }else{//点击进来，第一个位置显示个加载的圈圈
                AnimationUtils.rotateANIM(hodler.medalIcon);

                final MedalGridViewAdapterViewHodler hodler1 = hodler;
                ImageLoaderUtils.displayImage(medal_icon, hodler.medalIcon, R.mipmap.ic_login_loading, ImageView.ScaleType.CENTER, new ImageLoaderUtils.LoadImageCallback() {
                    @Override
                    public void imageLoadedSuccesfully() {
                        hodler1.medalIcon.clearAnimation();
                    }

                    @Override
                    public void failToLoad() {

                    }
                });
            }
        }

        return convertView;
    }
    class  MedalGridViewAdapterViewHodler{
        ImageView medalIcon;
    }
}
