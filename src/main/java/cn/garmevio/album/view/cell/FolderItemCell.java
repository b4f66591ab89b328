/*
 * Builds one row of a folder list: a fixed square holding three stacked grey pictures on the left,
 * then a column with a one-line black name above a smaller grey count, and that column takes the
 * rest of the width. The cell leaves all three fields empty; callers fill the public text views
 * and the pictures from getChildViewList.
 */
package cn.garmevio.album.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the folder list: up to three of the folder's pictures laid over each other, its name
 * and how many pictures it holds.
 */
public class FolderItemCell extends LinearLayout
{
	public ImageOverlapLayout imageOverlapLayout;
	public TextView folderName;
	public TextView folderCount;

	public FolderItemCell(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = ShareData.PxToDpi_xhdpi(20);
		setPadding(pad, pad, pad, pad);
		imageOverlapLayout = new ImageOverlapLayout(context);
		int size = ShareData.PxToDpi_xhdpi(120);
		// The back picture sits at offset 0 and the front one 2 steps right and down, so the box
		// must be size + 2 × step on each side: 120 + 16 = 136 in these units.
		addView(imageOverlapLayout, new LayoutParams(size + 2 * ShareData.PxToDpi_xhdpi(8), size + 2 * ShareData.PxToDpi_xhdpi(8)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		// A width of 0 with weight 1 gives the text column all the width the pictures leave.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		params.leftMargin = pad;
		addView(texts, params);
		folderName = new TextView(context);
		folderName.setTextColor(Color.BLACK);
		folderName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		folderName.setSingleLine();
		texts.addView(folderName);
		folderCount = new TextView(context);
		folderCount.setTextColor(Color.GRAY);
		folderCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		texts.addView(folderCount);
	}

	/** Three pictures, each a little lower and further right than the one behind it. */
	public static class ImageOverlapLayout extends FrameLayout
	{
		private final List<ImageView> mChildren = new ArrayList<ImageView>();

		public ImageOverlapLayout(Context context)
		{
			super(context);
			int size = ShareData.PxToDpi_xhdpi(120);
			int step = ShareData.PxToDpi_xhdpi(8);
			// The loop runs from i = 2 to 0, so the first child added (margin 0) is drawn at the
			// back and the last (margin 2 × step) is drawn on top.
			for(int i = 2; i >= 0; i--)
			{
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setBackgroundColor(0xffeeeeee);
				LayoutParams params = new LayoutParams(size, size);
				params.leftMargin = params.topMargin = step * (2 - i);
				addView(iv, params);
				// Inserting at index 0 reverses the adding order: after i = 2, 1, 0 the list is
				// [i=0, i=1, i=2], the front picture first.
				mChildren.add(0, iv);
			}
		}

		/** The pictures, front one first. */
		public List<ImageView> getChildViewList()
		{
			// This is the layout's own list, so any change made through it changes what the layout
			// holds.
			return mChildren;
		}
	}
}
