package cn.garmevio.album.view.cell;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.facechat.R;

/**
 * A square picture of the system album's grid, with the mark shown while it is chosen.
 */
public class ThumbItemCell extends FrameLayout
{
	public ThumbImageView mImage;
	public SelectOverlapView mIvSelected;

	public ThumbItemCell(Context context)
	{
		super(context);
		mImage = new ThumbImageView(context);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIvSelected = new SelectOverlapView(context);
		addView(mIvSelected, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		hideSelectedView();
	}

	public void showSelectedView()
	{
		mIvSelected.setVisibility(VISIBLE);
	}

	public void hideSelectedView()
	{
		mIvSelected.setVisibility(GONE);
	}

	/** The picture, always as high as it is wide. */
	public static class ThumbImageView extends ImageView
	{
		public ThumbImageView(Context context)
		{
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}

	/** A light cover with the chosen mark in its top right corner. */
	public static class SelectOverlapView extends ImageView
	{
		public SelectOverlapView(Context context)
		{
			super(context);
			setBackgroundColor(0x66ffffff);
			setImageResource(R.drawable.facechat_album_select);
			setScaleType(ScaleType.CENTER);
		}
	}
}
