/*
 * Builds the cloud settings page and fills it with storage volume figures. setPageData stores the
 * background, the view-id map and the folder names, paints the background, then calls the subclass
 * hook setAnim and then initUI. initUI inflates the page and finds its views by ids looked up in
 * mSettingPageIdMap, sends back-button and transport-list clicks to one listener, and calls
 * getData when a user id and access token are both set. getData requests volume data in MB; its
 * callback sets the progress bar and labels and passes the MB numbers to saveVolume. Subclasses
 * supply navigation, animation, icon and storage hooks.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.VolumeInfo;
import cn.garmevio.widget.PressedButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public abstract class CloudAlbumSettingLayout extends CloudAlbumBaseLayout{

	protected RelativeLayout mSettingPage;
	protected LinearLayout mSettingLayout;
	protected RelativeLayout mSettingTitle;
	protected PressedButton mSettingBackBtn;
	protected PressedButton mSettingRight;
	protected TextView mSettingCenterText;
	protected RelativeLayout mSettingTransportlist;
	protected TextView mUserName;
	protected ToggleButton mToggleBtn;
	protected TextView mTextUsedVolume;
	protected ProgressBar mVolumeProgressBar;
	protected TextView mTextMaxVolume;

	protected Map<String, Integer> mSettingPageIdMap;

	protected List<String> mFolderNameList;

	public CloudAlbumSettingLayout(Context context) {
		super(context);
	}

	/**
	 * mSettingPageIdMap must be assigned before initUI runs, because every view lookup in initUI
	 * goes through it.
	 */
	public void setPageData(Drawable bg,Map<String, Integer> settingPageIdMap,List<String> folderNameList) {
		mMainBg = bg;	
		mSettingPageIdMap = settingPageIdMap;
		mFolderNameList = folderNameList;
		// The background is cleared first and then set to either the given drawable or a fixed
		// ARGB colour when bg is null.
		setBackgroundDrawable(null);
		if (bg != null) {
			setBackgroundDrawable(bg);
		} else{
			setBackgroundColor(0xfff7afb2);
		}

		setAnim();
		initUI();
	}

	@Override
	protected void initUI() {
		// Each lookup unboxes an Integer from the map, so a missing key gives null and unboxing
		// throws NullPointerException.
		mSettingPage = (RelativeLayout) infalter.inflate(mSettingPageIdMap.get(mCloudAlbumConfig1.cloudalbum_setting_layout), null);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(mSettingPage, rParams);

		mSettingLayout = (LinearLayout) mSettingPage.findViewById(mSettingPageIdMap.get(mCloudAlbumConfig1.setting_layout));
		mSettingTitle = (RelativeLayout) mSettingPage.findViewById(mSettingPageIdMap.get(mCloudAlbumConfig1.setting_title));
		mSettingBackBtn = (PressedButton) mSettingPage.findViewById(mSettingPageIdMap.get(mCloudAlbumConfig1.left_btn));
		mSettingBackBtn.setOnClickListener(mOnClickListener);

		// The right button and centre title are searched inside the title bar rather than the
		// whole page.
		mSettingRight = (PressedButton) mSettingTitle.findViewById(mSettingPageIdMap.get(mCloudAlbumConfig1.right_btn));
		mSettingRight.setVisibility(View.GONE);

		mSettingCenterText = (TextView) mSettingTitle.findViewById(mSettingPageIdMap.get(mCloudAlbumConfig1.center_tiltle_txt));
		mSettingCenterText.setText("云设置");

		mSettingTransportlist = (RelativeLayout) mSettingPage.findViewById(mSettingPageIdMap.get(mCloudAlbumConfig1.transportlist));
		mSettingTransportlist.setOnClickListener(mOnClickListener);

		mUserName = (TextView) mSettingPage.findViewById(mSettingPageIdMap.get(mCloudAlbumConfig1.setting_peoplename));
		mToggleBtn = (ToggleButton) mSettingPage.findViewById(mSettingPageIdMap.get(mCloudAlbumConfig1.toggle_btn));

		mVolumeProgressBar = (ProgressBar) mSettingPage.findViewById(mSettingPageIdMap.get(mCloudAlbumConfig1.volume_progress_bar));
		mTextUsedVolume = (TextView) mSettingPage.findViewById(mSettingPageIdMap.get(mCloudAlbumConfig1.text_usedvolume));
		mTextMaxVolume = (TextView) mSettingPage.findViewById(mSettingPageIdMap.get(mCloudAlbumConfig1.text_maxvolume));

		// The non-short-circuit & evaluates both null checks, and data is fetched only when both
		// values are non-null.
		if ((mUserId != null) & (mAccessToken != null)) {
			getData(true);
		}
	}

	/**
	 * Matches the clicked view by identity against the stored views, so clicks from any other view
	 * do nothing.
	 */
	protected OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mSettingBackBtn)
			{
				onBackPressed();
			}
			else if(v == mSettingTransportlist)
			{
				openTranslatePage();
			}
		}
	};

	@Override
	protected void getData(boolean needProgress)
	{
		AlbumDataDealt.getVolumeData(mContext, mUserId, mAccessToken, "MB", mHandler, new AlbumDataCallBack<VolumeInfo>() {

			@Override
			public void callback(VolumeInfo info) {
				// Integer.valueOf throws NumberFormatException if either string is not a plain
				// integer.
				int formatUsedVolume = Integer.valueOf(info.mFormatUsedVolume);
				int formatMaxVolume = Integer.valueOf(info.mFormatMaxVolume);
				// Above 512 MB the used volume is shown in GB as well
				if (formatUsedVolume > 512) {
					String volumeUnitChange = "GB";
					// Example: used 1536 and max 2048 give 1.5 and 2.0, shown as "1.5GB" and
					// "2.0GB".
					float FormatUsedVolume = formatUsedVolume / 1024f;
					float FormatMaxVolume = formatMaxVolume / 1024f;
					DecimalFormat decimalFormat = new DecimalFormat("0.0");
					String Max = decimalFormat.format(FormatMaxVolume);
					BigDecimal bd = new BigDecimal(FormatUsedVolume);
					// ROUND_DOWN truncates the used value. For 1100 MB, 1.074 becomes "1.0", while
					// the max goes through DecimalFormat's default half-even rounding and 1.074
					// becomes "1.1".
					bd = bd.setScale(1, BigDecimal.ROUND_DOWN);
					String Used = decimalFormat.format(bd);
					// In both branches the bar uses raw MB values, so the filled fraction does not
					// depend on the label unit.
					mVolumeProgressBar.setMax(formatMaxVolume);
					mVolumeProgressBar.setProgress(formatUsedVolume);
					mTextMaxVolume.setText(Max + volumeUnitChange);
					mTextUsedVolume.setText(Used + volumeUnitChange);
					saveVolume(formatUsedVolume, formatMaxVolume);
				} else {
					// At 512 MB or less, the used label keeps the server's MB string, while max is
					// still shown in GB. For example, 300 and 2048 give "300MB" and "2.0GB".
					mVolumeProgressBar.setMax(formatMaxVolume);
					mVolumeProgressBar.setProgress(formatUsedVolume);
					float FormatMaxVolume = formatMaxVolume / 1024f;
					DecimalFormat decimalFormat = new DecimalFormat("0.0");
					String Max = decimalFormat.format(FormatMaxVolume);
					mTextMaxVolume.setText(Max + "GB");
					mTextUsedVolume.setText(info.mFormatUsedVolume + "MB");
					saveVolume(formatUsedVolume, formatMaxVolume);
				}
			}

			@Override
			public void comeBackMain() {
				comeBackMainPage();
			}

			// With no data, the views keep whatever values they already showed.
			@Override
			public void noDataComeBack() {
			}
		});

		// These run right after the request is issued, not inside the callback.
		initUserIcon();
		decoData();
	}

	/**
	 * The same default picture id from the map serves as stub, empty-URI and failure image.
	 * Decoding is downsampled by powers of two, results are cached in memory and on disk, and the
	 * caller picks the bitmap config.
	 */
	public DisplayImageOptions getOptions(Bitmap.Config config) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showStubImage(mSettingPageIdMap.get(mCloudAlbumConfig1.login_user_default_pic));
		builder.showImageForEmptyUri(mSettingPageIdMap.get(mCloudAlbumConfig1.login_user_default_pic));
		builder.showImageOnFail(mSettingPageIdMap.get(mCloudAlbumConfig1.login_user_default_pic));
		builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.bitmapConfig(config);

		DisplayImageOptions options = builder.build();
		return options;
	}
	/**
	 * setAnim runs before initUI inside setPageData, so it cannot rely on the page views existing
	 * yet.
	 */
	protected abstract void setAnim();
	protected abstract void onBackPressed();
	protected abstract void openTranslatePage();
	protected abstract void saveVolume(int usedVolume, int maxVolume);
	protected abstract void initUserIcon();
	protected abstract void comeBackMainPage();
}
