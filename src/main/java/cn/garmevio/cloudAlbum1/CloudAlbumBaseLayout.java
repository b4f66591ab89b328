package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.tianutils.ShareData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Base of every cloud album page: the shared state the pages read (user, token, inflater, image
 * loader, id names) and the steps each page fills in (initUI, getData, decoData).
 */
public abstract class CloudAlbumBaseLayout extends RelativeLayout
{
	protected Context mContext;
	protected LayoutInflater infalter;
	protected Handler mHandler = new Handler();
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected CloudAlbumConfig1 mCloudAlbumConfig1 = new CloudAlbumConfig1();
	protected Drawable mMainBg;
	protected String mUserId;
	protected String mAccessToken;
	protected int mWidth = ShareData.m_screenWidth;

	public CloudAlbumBaseLayout(Context context)
	{
		super(context);
		mContext = context;
		infalter = LayoutInflater.from(context);
	}

	protected abstract void initUI();

	protected abstract void getData(boolean useProgress);

	protected void getData(CloudAlbumRefreshInterface refreshCallback, boolean useProgress)
	{
	}

	protected abstract void decoData();

	/**
	 * Options of the page's pictures: emptyImg shows while loading, for an empty URI and on failure.
	 */
	public DisplayImageOptions getOptions(Bitmap.Config config, int emptyImg)
	{
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showStubImage(emptyImg);
		builder.showImageForEmptyUri(emptyImg);
		builder.showImageOnFail(emptyImg);
		builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.bitmapConfig(config);
		return builder.build();
	}
}
