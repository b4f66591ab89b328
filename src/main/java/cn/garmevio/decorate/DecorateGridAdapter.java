/*
 * Binds each DecorateRes of the list given to SetDatas to a cell built in code: a FrameLayout with
 * the thumbnail at child 0 and the download mark at child 1, which getView reads back by index
 * when it reuses a cell. Thumbnails are decoded again through decode on every bind.
 */
package cn.garmevio.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.facechat.R;
import cn.garmevio.resource.DecorateRes;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The decorations of one group in a grid: each shows its thumbnail; the "download more" cell and
 * those still to download carry the download mark.
 */
public class DecorateGridAdapter extends BaseAdapter
{
	private final Context mContext;
	private ArrayList<DecorateRes> mDatas = new ArrayList<DecorateRes>();

	public DecorateGridAdapter(Context context)
	{
		mContext = context;
	}

	public void SetDatas(ArrayList<DecorateRes> datas)
	{
		// null becomes an empty list; otherwise the caller's list is kept, not copied, so later
		// changes to it show only after another notify.
		mDatas = datas != null ? datas : new ArrayList<DecorateRes>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FrameLayout cell;
		// Any FrameLayout is reused as one of these cells, so its children 0 and 1 must be the two
		// ImageViews added below.
		if(convertView instanceof FrameLayout)
		{
			cell = (FrameLayout)convertView;
		}
		else
		{
			// 72 dp in pixels, e.g. 144 at density 2; the mark is a third of it, 48, in the bottom
			// right corner.
			int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, mContext.getResources().getDisplayMetrics());
			cell = new FrameLayout(mContext);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			ImageView thumb = new ImageView(mContext);
			thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ImageView mark = new ImageView(mContext);
			mark.setImageResource(R.drawable.sticker_download);
			cell.addView(mark, new FrameLayout.LayoutParams(size / 3, size / 3, Gravity.RIGHT | Gravity.BOTTOM));
		}
		DecorateRes res = mDatas.get(position);
		ImageView thumb = (ImageView)cell.getChildAt(0);
		ImageView mark = (ImageView)cell.getChildAt(1);
		// The "download more" cell shows the download picture as its thumbnail and needs no mark.
		if(res.mDownloadButtonFlag)
		{
			thumb.setImageResource(R.drawable.sticker_download);
			mark.setVisibility(View.GONE);
		}
		else
		{
			thumb.setImageBitmap(decode(mContext, res.m_thumb));
			// m_type 4 marks a decoration still to download, as in
			// DecorateDownloadDialog.getDownloadList; a null bitmap from decode leaves the
			// thumbnail empty.
			mark.setVisibility(res.m_type == 4 ? View.VISIBLE : View.GONE);
		}
		return cell;
	}

	/** A drawable id, an "assets://" path or a file; null when there is none. */
	static Bitmap decode(Context context, Object res)
	{
		if(res instanceof Integer)
		{
			return BitmapFactory.decodeResource(context.getResources(), (Integer)res);
		}
		// Any other type, null included, and an empty string give null.
		if(!(res instanceof String) || ((String)res).length() == 0)
		{
			return null;
		}
		String path = (String)res;
		if(path.startsWith("assets://"))
		{
			try
			{
				InputStream in = context.getAssets().open(path.substring("assets://".length()));
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				return bmp;
			}
			catch(Exception e)
			{
				return null;
			}
		}
		// Anything else is taken as a file path; decodeFile gives null when it can't decode it.
		return BitmapFactory.decodeFile(path);
	}
}
