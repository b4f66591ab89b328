package cn.garmevio.sticker;

import android.view.View;

import cn.garmevio.resource.AbsDownloadMgr;

/**
 * Download state of one sticker cell: state 0 downloading, 1 done, 2 failed; the callback that
 * follows it and the cell (position, view) it shows in now. The flag is raised when the download
 * is done, so a cell still selected then can use the sticker.
 */
public class MyDownloadStateInfo
{
	private int mState = 0;
	private int mProgress = 0;
	private boolean mFlag = false;
	private int mPosition = -1;
	private View mItemView;
	private AbsDownloadMgr.Callback2 mDownloadCallback;

	public void setItem(int position, View itemView)
	{
		mPosition = position;
		mItemView = itemView;
	}

	public int getPosition()
	{
		return mPosition;
	}

	public View getItemView()
	{
		return mItemView;
	}

	public int getState()
	{
		return mState;
	}

	public void setState(int state)
	{
		mState = state;
		mFlag = state == 1;
	}

	public int getProgress()
	{
		return mProgress;
	}

	public void setProgress(int progress)
	{
		mProgress = progress;
	}

	public boolean isFlag()
	{
		return mFlag;
	}

	public AbsDownloadMgr.Callback2 getDownloadCallback()
	{
		return mDownloadCallback;
	}

	public void setDownloadCallback(AbsDownloadMgr.Callback2 downloadCallback)
	{
		mDownloadCallback = downloadCallback;
	}
}
