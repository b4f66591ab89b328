/*
 * Answers pull-to-refresh and load-more events only by reporting completion to the layout after a
 * fixed delay. Each handler posts an empty message delayed by 2000 ms and, when it arrives, calls
 * the matching finish method with 0. Each new Handler binds to the looper of the thread that
 * called the method.
 */
package cn.garmevio.cloudAlbum1.albumPullToRefresh;

import android.os.Handler;
import android.os.Message;

public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		/**
		 * 刷新操作
		 */
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 千万别忘了告诉控件刷新完毕了哦！
					int i=0;
					pullToRefreshLayout.refreshFinish(i);
				}
			}.sendEmptyMessageDelayed(0, 2000);
		}

		
		

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 千万别忘了告诉控件加载完毕了哦！
					int i=0;
					pullToRefreshLayout.loadmoreFinish(i);
				}
			}.sendEmptyMessageDelayed(0, 2000);
			
		}

		
		
	}
