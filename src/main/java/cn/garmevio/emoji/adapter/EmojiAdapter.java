/*
 * Shows one image cell per drawable resource id in EMOJI__RES_IDS, which holds a single entry
 * here. getView inflates the item layout only when no recycled view is passed in, and keeps the
 * found ImageView in an EmojiHolder stored as the view's tag, so recycled views skip the lookup.
 */
package cn.garmevio.emoji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.facechat.R;

public class EmojiAdapter extends BaseAdapter{

	private int[] EMOJI__RES_IDS = new int[]{
			R.mipmap.ic_circlebg,
	};
	private Context mContext;
	
	public EmojiAdapter(Context context){
		this.mContext = context;
	}

	@Override
	public int getCount() {

		return EMOJI__RES_IDS.length == 0 ? 0 : EMOJI__RES_IDS.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resource id itself, boxed, rather than a model object.
		return EMOJI__RES_IDS[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		EmojiHolder holder = null;
		if(convertView == null){
			holder = new EmojiHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.popupwindos_layout_emoji_item, null);
			holder.mEmojiView = (ImageView) view.findViewById(R.id.iv_emoji);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (EmojiHolder) view.getTag();
		}
		// Runs for fresh and recycled views alike, so a reused cell never keeps the previous
		// position's image.
		holder.mEmojiView.setImageResource(EMOJI__RES_IDS[position]);
		return view;
	}

	public static class EmojiHolder {

		ImageView mEmojiView;

	}
}
