/*
 * Shows partner entries as a grid of selectable avatars and keeps a running list of the selected
 * ones. onBindViewHolder fills in the sex icon, nickname and avatar, and paints the check marker
 * from each bean's selected flag. Tapping an avatar toggles that flag, mirrors it into
 * mSelectedResults and passes the list to the registered OnItemsSelectedLisenner.
 * setItemsetClickable switches between toggle mode and deselect-only mode. The first tap for which
 * the PARTNER_REMIND tag is empty also opens an introduction dialog whose enter button navigates
 * through SendWhoPageSite.
 */
package cn.garmevio.message.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.message.site.SendWhoPageSite;
import cn.garmevio.setting.entity.GetPartnerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StrangerRecyclerAdapter extends RecyclerView.Adapter<StrangerRecyclerAdapter.StrangerViewHolder> {

    private Context mContext;
    /**
     * Kept by reference from the caller; getItemCount and binding read it directly, so later
     * changes to it only show after a notify call.
     */
    private List<GetPartnerInfo.DataBean.ResultBean> mResults;
    private BaseDialog mPartnerDialog;
    private SendWhoPageSite mSite;
    /**
     * Created lazily on the first tap and filled in tap order with the same bean objects as
     * mResults; the listener receives this live list, not a copy.
     */
    private List<GetPartnerInfo.DataBean.ResultBean> mSelectedResults;
    public interface OnItemsSelectedLisenner {
        void ItemsSelected(List<GetPartnerInfo.DataBean.ResultBean> selectedResults);
    }
    private OnItemsSelectedLisenner mOnItemsSelectedLisenner;
    /**
     * When false, a tap can only deselect; selecting is blocked until setItemsetClickable(true).
     */
    private boolean mIsClickable = true;

    public StrangerRecyclerAdapter(Context context, List<GetPartnerInfo.DataBean.ResultBean> results, SendWhoPageSite site) {
        mContext = context;
        mResults = results;
        mSite = site;
        // Prepares the image loader once per adapter, before onBindViewHolder calls displayGif.
        ImageLoaderUtils.init(context);
    }

    @Override
    public StrangerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_stranger, null);
        StrangerViewHolder holder = new StrangerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final StrangerViewHolder holder, int position) {
        final GetPartnerInfo.DataBean.ResultBean resultBean = mResults.get(position);
        if (resultBean!=null){
            // Only the exact string 女 gets the lady icon; any other value, including an empty
            // string, falls through to the man icon.
            if (resultBean.getSex().equals("女")){
                holder.ivSex.setImageResource(R.mipmap.ic_sex_lady);
            }else {
                holder.ivSex.setImageResource(R.mipmap.ic_sex_man);
            }
            holder.tvUserName.setText(resultBean.getNickname());

            String defaultIcon = "gift_partner_icon";

            // pick one of the three placeholder icons at random
            int ran = new Random().nextInt(3);
            // getIdentifier resolves the name among this package's drawables at run time, and the
            // same id is passed twice to displayGif.
            final int defaultId = mContext.getResources().getIdentifier(defaultIcon+ran, "drawable", mContext.getPackageName());
            ImageLoaderUtils.displayGif(resultBean.getAvata(), holder.ivStrangerIcon,defaultId,defaultId,null,null);
        }

        holder.ivStrangerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedResults == null){
                    mSelectedResults = new ArrayList<>();
                }
                // An empty PARTNER_REMIND tag means the introduction has not been recorded as
                // shown. showPartnerIntroduceDialog stores the tag, so the dialog opens on one tap
                // only, whether or not selecting is currently allowed.
                if(TextUtils.isEmpty(FCSystemMgr.GetTagValue(mContext, FCTags.PARTNER_REMIND))) {
                    showPartnerIntroduceDialog();
                }

                if (mIsClickable){ // clickable
                    // The contains checks keep mSelectedResults free of duplicates and skip
                    // removing a bean that is absent, so the list and the flag stay in step even
                    // if the flag was set beforehand.
                    if (resultBean.isSelected()){
                        if(mSelectedResults.contains(resultBean)){
                            mSelectedResults.remove(resultBean);
                        }
                        resultBean.setSelected(false);
                    }else {
                        if (!mSelectedResults.contains(resultBean)){
                            mSelectedResults.add(resultBean);
                        }
                        resultBean.setSelected(true);
                    }
                }else { // clickable=false
                    // In deselect-only mode an unselected bean stays unselected, and the listener
                    // is still called below with the unchanged list.
                    if (resultBean.isSelected()){
                        if(mSelectedResults.contains(resultBean)){
                            mSelectedResults.remove(resultBean);
                        }
                        resultBean.setSelected(false);
                    }
                }
                // The marker is repainted here because a tap does not trigger a rebind of the row.
                if (resultBean.isSelected()){
                    holder.cbPartner.setBackground(mContext.getResources().getDrawable(R.drawable.shape_partner_checked));
                }else {
                    holder.cbPartner.setBackground(mContext.getResources().getDrawable(R.drawable.shape_partner_unchecked));
                }
                if (mOnItemsSelectedLisenner != null){
                    mOnItemsSelectedLisenner.ItemsSelected(mSelectedResults);
                }
            }
        });
        // Every bind restores the marker from the bean's own flag, so recycled rows show the
        // correct state; a null bean is shown unchecked.
        if (resultBean != null && resultBean.isSelected()){
            holder.cbPartner.setBackground(mContext.getResources().getDrawable(R.drawable.shape_partner_checked));
        }else {
            holder.cbPartner.setBackground(mContext.getResources().getDrawable(R.drawable.shape_partner_unchecked));
        }
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }

    public void setOnItemsSelectedLisenner(OnItemsSelectedLisenner onItemsSelectedLisenner) {
        mOnItemsSelectedLisenner = onItemsSelectedLisenner;
    }

    /**
     * Existing selections are left untouched; the new flag takes effect on the next tap, which
     * reads it at that moment.
     */
    public void setItemsetClickable(boolean isClickable){
        mIsClickable = isClickable;
        notifyDataSetChanged();
    }

    /**
     * The tag is set to 1 and saved right after show(), so the introduction counts as seen even if
     * it is cancelled at once.
     */
    private void showPartnerIntroduceDialog(){
        mPartnerDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_partner_introduce_layout);
        mPartnerDialog.setCanceledOnTouchOutside(true);
        mPartnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mPartnerDialog.show();
        FCSystemMgr.SetTagValue(mContext, FCTags.PARTNER_REMIND, "1");
        FCSystemMgr.Save(mContext);

        mPartnerDialog.setCancelable(true);
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btn_enter:
                        // Navigation uses the adapter's context and runs before the dialog is
                        // closed.
                        mSite.toPartnerWorldPage(mContext);
                        mPartnerDialog.dismiss();
                        mPartnerDialog.cancel();
                        break;
                    case R.id.tv_cancel:
                        mPartnerDialog.dismiss();
                        mPartnerDialog.cancel();
                        break;
                }
            }
        };
        // Both buttons share one listener that branches on the clicked view's id.
        mPartnerDialog.findViewById(R.id.btn_enter).setOnClickListener(dialogOnClickListener);
        mPartnerDialog.findViewById(R.id.tv_cancel).setOnClickListener(dialogOnClickListener);
    }
    /**
     * Caches the four child views of item_recyclerview_stranger so binding does no lookups;
     * cbPartner is an ImageView whose background serves as the check mark.
     */
    public class StrangerViewHolder extends RecyclerView.ViewHolder {
        ImageView ivStrangerIcon;
        TextView tvUserName;
        ImageView ivSex;
        ImageView cbPartner;
        public StrangerViewHolder(View itemView) {
            super(itemView);
            ivStrangerIcon = (ImageView) itemView.findViewById(R.id.iv_strangerIcon);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_strangerName);
            ivSex = (ImageView) itemView.findViewById(R.id.iv_strangerSex);
            cbPartner = (ImageView) itemView.findViewById(R.id.cb_partnerItem);
        }
    }
}
