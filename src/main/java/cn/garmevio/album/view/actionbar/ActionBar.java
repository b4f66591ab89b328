/*
 * Builds a white action bar. Each part is created the first time its setter is called and placed
 * in one FrameLayout by gravity: a centered title, image or text buttons at the left and right, a
 * download image button and an arrow button. Every click is routed to one listener object at click
 * time, as an id constant or as onSendClick for the arrow, so the listener can be set before or
 * after the buttons. Style arguments take effect only when a part is first created; later calls
 * change only its text or image. onMeasure forces the height to the size the parent offers.
 */
package cn.garmevio.album.view.actionbar;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.album.utils.ClickEffectUtil;
import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;

/**
 * 自定义的Actionbar
 */
public class ActionBar extends FrameLayout {
	/** 左侧按钮点击事件 */
	public static final int LEFT_MENU_ITEM_CLICK = 0;
	/** 右侧按钮点击事件 */
	public static final int RIGHT_MENU_ITEM_CLICK = 1;
	/**
	 * Id passed to onItemClick by the download button created in setDownLoadItem.
	 */
	public static final int DOWN_LOAD_BTN_CLICK = 2;

	private Context mContext;
	/** actionbar的标题 */
	private TextView actionbarTitle;
	/** 左侧menu（图片） */
	private ImageView leftImageBtn;
	/** 右侧menu（图片） */
	private ImageView rightImageBtn;
	/** 左侧menu（文本） */
	private TextView leftTextBtn;
	/** 右侧menu（文本） */
	private TextView rightTextBtn;
	/** menu项点击监听 */
	private onActionbarMenuItemClick mListener;
	/**
	 * Arrow button added by setUpRightAnimationBtn; it reports through onSendClick rather than
	 * through an id.
	 */
	private ImageView mIvToContacts;

	public ActionBar(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		setBackgroundColor(Color.WHITE);

	}

	/** 设置actionbar的标题 */
	public void setUpActionbarTitle(CharSequence title) {
		// Passing -1 for both values selects the defaults in createActionbarTitle: black text at
		// 18dp.
		if (actionbarTitle == null) {
			createActionbarTitle(-1, -1);
		}

		actionbarTitle.setText(title);
	}

	/** 设置actionbar的标题 */
	public void setUpActionbarTitle(CharSequence title, int textColor, float txtSize) {
		// Color and size are used only if the title does not exist yet; after creation, later
		// calls keep the first style.
		if (actionbarTitle == null) {
			createActionbarTitle(textColor, txtSize);
		}

		actionbarTitle.setText(title);
	}

	/** 设置左侧的图片menu */
	public void setUpLeftImageBtn(int resId) {
		if (leftImageBtn == null) {
			createLeftImageBtn();
		}
		leftImageBtn.setImageResource(resId);
		// Each call installs a new click listener that reads mListener at click time; the left
		// image and left text buttons both report LEFT_MENU_ITEM_CLICK.
		leftImageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(LEFT_MENU_ITEM_CLICK);
				}
			}
		});
	}

	/** 设置右侧的图片menu */
	public void setUpRightImageBtn(int resId) {
		if (rightImageBtn == null) {
			createRightImageBtn();
		}
		rightImageBtn.setImageResource(resId);
		rightImageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(RIGHT_MENU_ITEM_CLICK);
				}
			}
		});
	}

	public void setUpRightAnimationBtn() {
		// There is no check for an existing view here: each call creates another right-aligned
		// arrow view and adds it.
		mIvToContacts = new ImageView(mContext);
		ClickEffectUtil.addImageViewClickEffect(mIvToContacts, R.mipmap.ic_msg_arrow_yellow,
				R.mipmap.ic_msg_arrow_yellow_hover);
		mIvToContacts.setScaleType(ImageView.ScaleType.CENTER);
		mIvToContacts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSendClick();
				}
			}
		});
		LayoutParams layoutParams = new LayoutParams(ShareData.PxToDpi_xhdpi(80), ShareData.PxToDpi_xhdpi(80),
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		layoutParams.rightMargin = ShareData.PxToDpi_xhdpi(14);
		addView(mIvToContacts, layoutParams);
	}

	public void setLeftTextBtn(CharSequence content) {
		setLeftTextBtn(content, false);
	}

	/**
	 * hasClickEffect matters only on the first call, when the text view is created.
	 */
	public void setLeftTextBtn(CharSequence content, boolean hasClickEffect) {
		if (leftTextBtn == null) {
			createLeftTextBtn(hasClickEffect);
		}
		leftTextBtn.setText(content);
		leftTextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(LEFT_MENU_ITEM_CLICK);
				}
			}
		});
	}

	public ImageView setDownLoadItem(int resId) {
		if (mDownLoadBtn == null) {
			createDownloadItem(mContext, resId);
		}
		// The image is set again so that a later call with another resId replaces the one given at
		// creation.
		mDownLoadBtn.setImageResource(resId);
		mDownLoadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(DOWN_LOAD_BTN_CLICK);
				}
			}

		});
		return mDownLoadBtn;
	}

	private void createDownloadItem(Context context, int resId) {
		mDownLoadBtn = new ImageView(context);
		mDownLoadBtn.setImageResource(resId);
		mDownLoadBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams downLoadBtnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
				.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
		// With only CENTER_VERTICAL gravity the button sits at the left edge, pushed right by this
		// margin.
		downLoadBtnLayoutParams.leftMargin = ShareData.PxToDpi_xhdpi(80);
		mDownLoadBtn.setLayoutParams(downLoadBtnLayoutParams);
		addView(mDownLoadBtn);
	}

	public TextView getLeftTextBtn() {
		return leftTextBtn;
	}

	private ImageView mDownLoadBtn;

	public void setRightTextBtn(CharSequence content) {
		if (rightTextBtn == null) {
			createRightTextBtn();
		}
		rightTextBtn.setText(content);
		rightTextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(RIGHT_MENU_ITEM_CLICK);
				}
			}
		});
	}

	public TextView getRightTextBtn() {
		return rightTextBtn;
	}

	private void createActionbarTitle(int textColor, float txtSize) {
		actionbarTitle = new TextView(mContext);
		actionbarTitle.setGravity(Gravity.CENTER);
		// -1 means "use the default"; any other value is applied as given.
		if (textColor != -1) {
			actionbarTitle.setTextColor(textColor);
		} else {
			actionbarTitle.setTextColor(Color.BLACK);
		}
		if (txtSize != -1) {
			actionbarTitle.setTextSize(COMPLEX_UNIT_DIP, txtSize);
		} else {
			actionbarTitle.setTextSize(COMPLEX_UNIT_DIP, 18);
		}
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		addView(actionbarTitle, layoutParams);
	}

	private void createLeftImageBtn() {
		leftImageBtn = new ImageView(mContext);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity
				.CENTER_VERTICAL | Gravity.LEFT);
		addView(leftImageBtn, layoutParams);
	}

	private void createRightImageBtn() {
		rightImageBtn = new ImageView(mContext);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity
				.CENTER_VERTICAL | Gravity.RIGHT);
		addView(rightImageBtn, layoutParams);
	}

	private void createLeftTextBtn(boolean hasClickEffect) {
		leftTextBtn = new TextView(mContext);
		leftTextBtn.setGravity(Gravity.CENTER);
		leftTextBtn.setTextSize(COMPLEX_UNIT_DIP, 17);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity
				.CENTER_VERTICAL | Gravity.LEFT);
		layoutParams.leftMargin = ShareData.PxToDpi_xhdpi(28);
		addView(leftTextBtn, layoutParams);
		if (hasClickEffect) {
			// With the effect, the normal and pressed colors come from ClickEffectUtil; without
			// it, the text gets one fixed color.
			ClickEffectUtil.addTextViewClickEffect(leftTextBtn, Color.parseColor("#ffd600"), Color.parseColor("#80ffd600"));
		}
		else{
			leftTextBtn.setTextColor(Color.parseColor("#ffd600"));
		}
	}

	private void createRightTextBtn() {
		rightTextBtn = new TextView(mContext);
		rightTextBtn.setGravity(Gravity.CENTER);
		rightTextBtn.setTextColor(Color.parseColor("#ffd600"));
		rightTextBtn.setTextSize(COMPLEX_UNIT_DIP, 17);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity
				.CENTER_VERTICAL | Gravity.RIGHT);
		layoutParams.rightMargin = ShareData.PxToDpi_xhdpi(28);
		addView(rightTextBtn, layoutParams);
	}

	public CharSequence getActionbarTitle() {
		// The title view exists only after a setUpActionbarTitle call and is null before that; the
		// text is returned as a String.
		return actionbarTitle.getText().toString();
	}

	public void setOnActionbarMenuItemClick(onActionbarMenuItemClick listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height offered by the parent becomes an exact height, so the bar fills it even when
		// its children are shorter; under an UNSPECIFIED spec the size can be 0.
		int size = MeasureSpec.getSize(heightMeasureSpec);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 释放menu项点击监听
	 */
	public void release() {
		// From here on, clicks on any button are ignored until a new listener is set.
		mListener = null;
	}

	/**
	 * A class with empty methods rather than an interface, so callers override only the callbacks
	 * they need.
	 */
	public static class onActionbarMenuItemClick {
		public void onItemClick(int id) {

		}

		public void onSendClick() {

		}
	}
}
