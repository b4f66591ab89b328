/*
 * Shows an array of pictures in a ViewPager, one full-screen ImageView per page, each decoded from
 * its file at about screen size. setImages swaps the array and rebuilds the pages, and enter jumps
 * to one index without animation. onPageSelected reports the picture and its index to the
 * OnSwitchListener, and a tap on a page is passed on as a click on the viewer itself. clear
 * empties the array and removes every page view.
 */
package cn.garmevio.PhotoPicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.PhotoPicker.ImageStore.ImageInfo;
import cn.garmevio.tianutils.ShareData;

/**
 * The picker's full-size view of pictures: one page a picture, swiped left and right. A tap on a
 * picture is a click on the viewer; each switch is told to the OnSwitchListener.
 */
public class ImageViewer extends FrameLayout
{
	public interface OnSwitchListener
	{
		void onSwitch(ImageInfo img, int index);
	}

	private final ViewPager mPager;
	private ImageInfo[] mImages = new ImageInfo[0];
	private OnSwitchListener mSwitchListener;

	public ImageViewer(Context context)
	{
		super(context);
		mPager = new ViewPager(context);
		mPager.setAdapter(new ImagesAdapter());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// The index is checked because setImages or clear can replace the array with a
				// shorter one.
				if(mSwitchListener != null && position < mImages.length)
				{
					mSwitchListener.onSwitch(mImages[position], position);
				}
			}
		});
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSwitchListener(OnSwitchListener listener)
	{
		mSwitchListener = listener;
	}

	public void setImages(ImageInfo[] imgs)
	{
		mImages = imgs != null ? imgs : new ImageInfo[0];
		mPager.getAdapter().notifyDataSetChanged();
	}

	/** Shows the picture at index. */
	public void enter(int index)
	{
		mPager.setCurrentItem(index, false);
	}

	public int getImageCount()
	{
		return mImages.length;
	}

	public ImageInfo getCurImage()
	{
		int i = mPager.getCurrentItem();
		// Null when the current item lies outside the array, as with no pictures.
		return i < mImages.length ? mImages[i] : null;
	}

	/** Lets the pictures go. */
	public void clear()
	{
		mImages = new ImageInfo[0];
		mPager.getAdapter().notifyDataSetChanged();
		mPager.removeAllViews();
	}

	private class ImagesAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return mImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, so no
			// page keeps a picture from an earlier array.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ImageView iv = new ImageView(container.getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageBitmap(decode(mImages[position].image));
			iv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Passes the tap on to the click listener set on the viewer.
					performClick();
				}
			});
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}
	}

	/** The picture scaled down to about the screen's size. */
	static Bitmap decode(String path)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The limit is the screen width, but at least 720 pixels; heights may go up to twice the
		// limit.
		int max = Math.max(ShareData.m_screenWidth, 720);
		opts.inSampleSize = 1;
		// The sample size doubles while the next halving would still leave the width at or above
		// max or the height at or above 2·max. Example: with a 1080 screen and a 4000×3000 file,
		// size 2 still gives 2000 wide, while size 4 gives 1000 < 1080 and 750 < 2160, so the file
		// is decoded at 2, as 2000×1500.
		while(opts.outWidth / (opts.inSampleSize * 2) >= max || opts.outHeight / (opts.inSampleSize * 2) >= max * 2)
		{
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
