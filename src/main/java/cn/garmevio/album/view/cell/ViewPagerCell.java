package cn.garmevio.album.view.cell;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.garmevio.album.view.VideoPlayView;
import cn.garmevio.album.view.ZoomImageView;

/**
 * One page of the photo pager: a zoomable picture, or a video player, with a progress circle
 * shown until the picture has loaded. mCurrentActiveView is the one of the two it shows.
 */
public class ViewPagerCell extends FrameLayout
{
	public ZoomImageView mImageView;
	public VideoPlayView mVideoPlayView;
	public ProgressBar mProgressBar;
	public View mCurrentActiveView;

	public ViewPagerCell(Context context, boolean isImage)
	{
		super(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if(isImage)
		{
			mImageView = new ZoomImageView(context);
			addView(mImageView, params);
			mCurrentActiveView = mImageView;
		}
		else
		{
			mVideoPlayView = new VideoPlayView(context);
			addView(mVideoPlayView, params);
			mCurrentActiveView = mVideoPlayView;
		}
		mProgressBar = new ProgressBar(context);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(mProgressBar, params);
		if(!isImage)
		{
			mProgressBar.setVisibility(GONE);
		}
	}
}
