/*
 * Shows a prompt whose text and download button depend on the network state read when it opens.
 * Pressing download dismisses the dialog and calls downloadResList, which builds the list again
 * from the shared DecorateResMgr.m_allRes map and hands it to MainActivity.s_downloader. Results
 * reach the callback from setUIRefreshCallback only through the downloader's group events, or at
 * once when there is nothing to fetch or no downloader. The callback must therefore be set before
 * downloadResList runs to see those immediate results.
 */
package cn.garmevio.decorate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.DecorateRes;
import cn.garmevio.resource.DecorateResMgr;
import cn.garmevio.resource.IDownload;
import cn.garmevio.utils.NetWorkUtils;

import java.util.ArrayList;

/**
 * Asks to download a decoration, or with the group's "download more" cell every decoration of its
 * group still to download, and downloads them; UIRefreshCallback.refresh is called with
 * REFRESH_DONE when they are there, REFRESH_FAIL when the download failed.
 */
public class DecorateDownloadDialog extends BaseDialog
{
	public static final int REFRESH_DONE = 1;
	public static final int REFRESH_FAIL = 2;

	public interface UIRefreshCallback
	{
		void refresh(int flg);
	}

	private final Context mContext;
	private final DecorateRes mRes;
	private final boolean mIsGroup;
	private UIRefreshCallback mCallback;

	public DecorateDownloadDialog(Context context, DecorateRes res, boolean isGroup)
	{
		super(context, R.style.BaseDialogStyle, R.layout.choose_decorate_down_load_dialog);
		mContext = context;
		mRes = res;
		mIsGroup = isGroup;
	}

	public void setUIRefreshCallback(UIRefreshCallback callback)
	{
		mCallback = callback;
	}

	/** The decorations to download: the one asked for, or the group's still to download. */
	public DecorateRes[] getDownloadList()
	{
		ArrayList<DecorateRes> out = new ArrayList<DecorateRes>();
		if(!mIsGroup)
		{
			// Only m_type 4 counts as still to download, the same test DecorateGridAdapter uses
			// for its mark; any other type gives an empty list.
			if(mRes.m_type == 4) out.add(mRes);
		}
		else if(DecorateResMgr.m_allRes != null && DecorateResMgr.m_allRes.get(mRes.m_subRestype) != null)
		{
			// A missing map or group also gives an empty list; the "download more" cell itself is
			// skipped through its mDownloadButtonFlag.
			for(DecorateRes res : DecorateResMgr.m_allRes.get(mRes.m_subRestype))
			{
				if(!res.mDownloadButtonFlag && res.m_type == 4) out.add(res);
			}
		}
		return out.toArray(new DecorateRes[0]);
	}

	@Override
	public void show()
	{
		super.show();
		// Read once per show: the button stays disabled if the network comes back while the dialog
		// is open.
		final boolean connected = NetWorkUtils.isNetworkConnected(mContext);
		findViewById(R.id.rl_down).setVisibility(View.VISIBLE);
		TextView tip = (TextView)findViewById(R.id.choose_decorate_download_tip_tv_1);
		tip.setText(connected ? mContext.getString(R.string.decorate_download_tip, getDownloadList().length)
				: mContext.getString(R.string.decorate_download_no_network));
		View download = findViewById(R.id.choose_decorate_download_btn);
		download.setEnabled(connected);
		download.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The download goes on after the dialog is gone; its result arrives only through
				// the callback.
				dismiss();
				downloadResList();
			}
		});
		findViewById(R.id.choose_decorate_cancel_tv).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	/** Downloads at once, without asking. */
	public void downloadResList()
	{
		DecorateRes[] list = getDownloadList();
		// An empty list reports REFRESH_DONE, since nothing is missing, e.g. a group whose
		// decorations are all local; no downloader reports REFRESH_FAIL.
		if(list.length == 0 || MainActivity.s_downloader == null)
		{
			if(mCallback != null) mCallback.refresh(list.length == 0 ? REFRESH_DONE : REFRESH_FAIL);
			return;
		}
		MainActivity.s_downloader.DownloadRes(list, false, new AbsDownloadMgr.Callback2()
		{
			@Override
			public void OnProgress(int downloadId, IDownload res, int progress)
			{
			}

			@Override
			public void OnFail(int downloadId, IDownload res)
			{
			}

			@Override
			public void OnComplete(int downloadId, IDownload res)
			{
			}

			@Override
			public void OnGroupProgress(int downloadId, IDownload[] resArray, int progress)
			{
			}

			@Override
			public void OnGroupFail(int downloadId, IDownload[] resArray)
			{
				// The per-item events above do nothing, so only these two group events report
				// back, even for a list of one.
				if(mCallback != null) mCallback.refresh(REFRESH_FAIL);
			}

			@Override
			public void OnGroupComplete(int downloadId, IDownload[] resArray)
			{
				if(mCallback != null) mCallback.refresh(REFRESH_DONE);
			}
		});
	}
}
