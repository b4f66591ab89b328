/*
 * Builds a grid cell for album media in code. A center-cropped image fills the cell; above it sit
 * a top-right selection mark, a bottom bar with a video icon and duration text, and a translucent
 * white overlay. The overlay and mark appear together through setSelect, and the bar through
 * showsVideo and hideVideo. Measurement reuses the width constraint for the height.
 */
package cn.garmevio.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

public class ImageLayout extends RelativeLayout
{
	/**
	 * The image is exposed through getImageView for the caller to load into.
	 */
	private ImageViewX mImageView;
	private ImageView mSelectView;
	private View mTransparentView;
	private RelativeLayout mBottomLayout;
	private TextView mDurationView;

	public ImageLayout(Context context)
	{
		super(context);
		init();
	}

	public ImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		mImageView = new ImageViewX(getContext());
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mImageView, params);

		mSelectView = new ImageView(getContext());
		mSelectView.setBackgroundResource(R.drawable.facechat_album_select);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Margins, and the bar height below, are given as xhdpi pixel values scaled through
		// ShareData.PxToDpi_xhdpi.
		params.topMargin = ShareData.PxToDpi_xhdpi(10);
		params.rightMargin = ShareData.PxToDpi_xhdpi(10);
		addView(mSelectView, params);
		mSelectView.setVisibility(GONE);

		mBottomLayout = new RelativeLayout(getContext());
		// Full-width, 32-unit bar pinned to the bottom, on a gradient background.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(32));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomLayout.setBackgroundResource(R.drawable.facechat_album_black_gradient);
		addView(mBottomLayout, params);

		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(R.drawable.facechat_album_video);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = ShareData.PxToDpi_xhdpi(12);
		mBottomLayout.addView(imageView, params);

		// Duration label in white, 11dp text, right-aligned and vertically centered within the
		// bar.
		mDurationView = new TextView(getContext());
		mDurationView.setTextColor(0xFFFFFFFF);
		mDurationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = ShareData.PxToDpi_xhdpi(12);
		mBottomLayout.addView(mDurationView, params);
		mBottomLayout.setVisibility(GONE);

		// Added last, so it draws above the image, the mark and the bar. The 0.3 alpha makes the
		// white a light wash.
		mTransparentView = new View(getContext());
		mTransparentView.setBackgroundColor(0xFFFFFFFF);
		mTransparentView.setAlpha(0.3f);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mTransparentView, params);
		mTransparentView.setVisibility(GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Passing the width spec for both dimensions measures the height under the same
		// constraint. An exact width therefore gives an equal height.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public ImageView getImageView()
	{
		return mImageView;
	}

	/**
	 * The mark and the overlay always change visibility together.
	 */
	public void setSelect(boolean s)
	{
		if(s)
		{
			mSelectView.setVisibility(VISIBLE);
			mTransparentView.setVisibility(VISIBLE);
		}
		else
		{
			mSelectView.setVisibility(GONE);
			mTransparentView.setVisibility(GONE);
		}
	}

	/**
	 * 显示视频
	 *
	 * @param duration
	 */
	public void showsVideo(String duration)
	{
		// The text is shown exactly as given; callers supply it already formatted.
		mDurationView.setText(duration);
		mBottomLayout.setVisibility(VISIBLE);
	}

	/**
	 * 隐藏视频
	 */
	public void hideVideo()
	{
		mBottomLayout.setVisibility(GONE);
	}
}
