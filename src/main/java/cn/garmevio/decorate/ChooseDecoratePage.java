/*
 * A page showing decoration groups in a strip and the current group's items in a grid. showType is
 * the one place that changes the group. It records mCurrentType, marks the strip cell, and loads
 * that group's list from the shared DecorateResMgr.m_allRes map into the grid adapter. Strip
 * clicks, grid swipes and the download dialog's refresh all go through showType. Chosen items and
 * back presses go to the ChooseDecorateSite.
 */
package cn.garmevio.decorate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.garmevio.Bean.ImgStatusBean;
import cn.garmevio.camera.adapter.ImgTypeAdapter;
import cn.garmevio.facechat.R;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.resource.DecorateRes;
import cn.garmevio.resource.DecorateResMgr;

import java.util.HashMap;

/**
 * Choosing a decoration for the text: the groups on top, the chosen group's decorations below
 * (a swipe sideways of more than MOVEDISTANCE goes to the next or previous group). A decoration
 * still to download, or the "download more" cell, asks to download; any other is handed back.
 */
public class ChooseDecoratePage extends IPage
{
	/**
	 * A threshold in pixels for both axes. A swipe needs more than this sideways and less than
	 * this up or down.
	 */
	public static final int MOVEDISTANCE = 100;

	private final Context mContext;
	private final ChooseDecorateSite mSite;
	private final ImgTypeAdapter mTypeAdapter;
	private final DecorateGridAdapter mGridAdapter;
	private int mCurrentType = 0;
	/**
	 * The touch-down point, kept from ACTION_DOWN until ACTION_UP so the swipe can be measured.
	 */
	private float mDownX, mDownY;

	public ChooseDecoratePage(Context context, BaseSite site)
	{
		super(context, site);
		mContext = context;
		// The site passed in must be a ChooseDecorateSite. Any other BaseSite throws
		// ClassCastException here.
		mSite = (ChooseDecorateSite)site;
		View view = LayoutInflater.from(context).inflate(R.layout.page_choose_decorate, null);
		addView(view);

		GridView types = (GridView)view.findViewById(R.id.gv_decorate_type);
		mTypeAdapter = new ImgTypeAdapter(context, true);
		// One column per group, so all groups sit in a single row.
		types.setNumColumns(mTypeAdapter.getCount());
		types.setAdapter(mTypeAdapter);
		types.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				showType(position);
			}
		});

		GridView grid = (GridView)view.findViewById(R.id.gv_decorate);
		mGridAdapter = new DecorateGridAdapter(context);
		grid.setAdapter(mGridAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				onChoose((DecorateRes)mGridAdapter.getItem(position));
			}
		});
		grid.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only down and up are handled. Moves fall through to return false, so the grid
				// still scrolls.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mDownX = event.getX();
					mDownY = event.getY();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					float dx = event.getX() - mDownX;
					if(Math.abs(dx) > MOVEDISTANCE && Math.abs(event.getY() - mDownY) < MOVEDISTANCE)
					{
						// A negative dx (a swipe to the left) moves to the next group, and a swipe
						// to the right moves to the previous one. For example, down at x 300 and
						// up at x 150 gives dx -150, which is past 100, so group 2 becomes group
						// 3.
						int next = mCurrentType + (dx < 0 ? 1 : -1);
						// At the first or last group the swipe is ignored, and the event passes on
						// to the grid.
						if(next >= 0 && next < mTypeAdapter.getCount())
						{
							showType(next);
							// Consuming the up event keeps the grid from also handling it as an
							// item click.
							return true;
						}
					}
				}
				return false;
			}
		});

		view.findViewById(R.id.iv_choose_decorate_back).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBack();
			}
		});
		// The page opens on the first group.
		showType(0);
	}

	/** Shows the decorations of the group at this position of the group strip. */
	public void showType(int position)
	{
		mCurrentType = position;
		mTypeAdapter.setmSelect(position);
		String type = ((ImgStatusBean)mTypeAdapter.getItem(position)).getmType();
		// When the resource map is not loaded, the grid receives null as its data.
		mGridAdapter.SetDatas(DecorateResMgr.m_allRes != null ? DecorateResMgr.m_allRes.get(type) : null);
	}

	public int getCurrentType()
	{
		return mCurrentType;
	}

	private void onChoose(final DecorateRes res)
	{
		// A decoration still to download, or one with m_type 4, opens the download dialog; the
		// flag tells the dialog which of the two it is.
		if(res.mDownloadButtonFlag || res.m_type == 4)
		{
			DecorateDownloadDialog dialog = new DecorateDownloadDialog(mContext, res, res.mDownloadButtonFlag);
			dialog.setUIRefreshCallback(new DecorateDownloadDialog.UIRefreshCallback()
			{
				@Override
				public void refresh(int flg)
				{
					// After the dialog reports back, the current group is reloaded so the grid
					// shows the change.
					showType(mCurrentType);
				}
			});
			dialog.show();
		}
		else
		{
			mSite.onSelected(mContext, res);
		}
	}

	/**
	 * The page takes its state from the constructor and ignores these parameters.
	 */
	@Override
	public void SetData(HashMap<String, Object> params)
	{
	}

	@Override
	public void onBack()
	{
		mSite.onBack(mContext);
	}
}
