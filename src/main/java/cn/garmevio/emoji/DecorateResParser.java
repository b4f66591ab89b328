/*
 * Turns "[fc/<digits>]" codes in text into image spans by finding each id in the resource
 * manager's lists. It starts a pool-thread download for a missing thumbnail. When a chat message
 * and a db path are given, it stores the message status: 5 while downloading, 4 on success, 3 on
 * failure. After each status write it posts a list refresh to the main thread. Static helpers
 * build, parse, detect and count codes for the edit fields, and an optional listener hears each
 * thumbnail outcome.
 */
package cn.garmevio.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import cn.garmevio.cloudAlbum1.ImageLoaderConfig;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.msglib.mqtt.MQTTChatMsgDb;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.resource.BaseResMgr;
import cn.garmevio.resource.DecorateRes;
import cn.garmevio.resource.DecorateResMgr;
import cn.garmevio.resource.DownloadMgr;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.FileUtil;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.SimpleOkHttpDownloadUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修饰符资源解析器<br/>
 */
public class DecorateResParser {
	/** 表情匹配前缀 */
	public static final String MATCH_START_FLAG = "[fc/";
	/** 表情匹配后缀 */
	public static final String MATCH_END_FLAG = "]";
	/** 包含前后标志的正则表达式 */
	public static final String REGULAR_EXPRESSION = "(\\[fc/\\d+\\])";
	private Context mContext;
	private Pattern mPattern;
	/**
	 * Bound to the main looper, so refreshView runs the list refresh on the main thread even when
	 * called from a download callback.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public DecorateResParser(Context context) {
		mContext = context;
		buildPattern();
	}

	/**
	 * 使用修饰符替换text中的修饰符的id<br/>
	 * @param text 文本
	 * @param size 大小
	 * @return 替换后文本
	 */
	public CharSequence replaceDecorate(CharSequence text, int size, boolean isDecodePic, MQTTChatMsg msg, String user_db_path) {
		// The builder keeps every character; matched codes only gain image spans over their own
		// range.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if (mPattern != null) {
			Matcher matcher = mPattern.matcher(text);
			boolean statusHandled = false;
			while (matcher.find()) {
				String strGroup = matcher.group();
				int resId = getId(strGroup);
				if (-1 != resId) {
					DecorateRes res = getRes(resId);
					if (res != null) {
						// Any matched known resource skips the success write after the loop,
						// leaving the status to the thumbnail check.
						statusHandled = true;
						/*下载小资源*/
						checkDecorateThumbExist(res, msg, user_db_path);
						if (isDecodePic) {
							// Decodes whatever m_thumb holds now; if no usable bitmap comes back,
							// the code stays as plain text.
							Bitmap bitmap = Utils.DecodeImage(mContext, res.m_thumb, 0, -1.0F, -1, -1);
							if (bitmap != null && !bitmap.isRecycled()) {
								Drawable drawable = new BitmapDrawable(bitmap);
								drawable.setBounds(0, 0, ShareData.PxToDpi_xhdpi(size), ShareData.PxToDpi_xhdpi(size));
								MyImageSpan imageSpan = new MyImageSpan(drawable, MyImageSpan.ALIGN_LINE_CENTER);
								builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					} else {
						// An id with no resource is treated as finished for the message.
						setSuccessView(msg, user_db_path);
					}
				}
			}
			// Runs after the loop when msg and path are given and no matched resource set the status.
			if (!statusHandled) {
				setSuccessView(msg, user_db_path);
			}
		}
		return builder;
	}

	private void setSuccessView(MQTTChatMsg msg, String user_db_path) {
		// Writes status 4 and posts a refresh only when both a message and a db path are given.
		if (msg != null && !StrUtils.isEmpty(user_db_path)) {
			// 4：成功
			msg.msgStatus = 4;
			MQTTChatMsgDb.update(msg, user_db_path, msg.userId);
			refreshView();
		}
	}

	/**
	 * 下载小资源
	 * @param res 资源
	 * @param msg 对应的消息
	 * @param user_db_path 对应的聊天db路径
	 */
	public void checkDecorateThumbExist(final DecorateRes res, final MQTTChatMsg msg, final String user_db_path) {
		if (res != null) {
			String thumbPath = (String) res.m_thumb;
			if (!TextUtils.isEmpty(res.url_thumb) && res.url_thumb.startsWith("http://")
					&& (TextUtils.isEmpty(thumbPath) || (!TextUtils.isEmpty(thumbPath) && !FileUtils.isOnlyFileExists(thumbPath)))) {
				// The file goes in the decorate folder, named by the md5 that the image loader
				// config derives from the URL.
				final String dstPath = DownloadMgr.DECORATE_PATH + File.separator;
				final String fileName = ImageLoaderConfig.getCacheMd5FromUrl(res.url_thumb);
				// Status 5 is stored before the task is queued, so the list shows the download as
				// in progress.
				if (msg != null && !StrUtils.isEmpty(user_db_path)) {
					// 5：下载中
					msg.msgStatus = 5;
					MQTTChatMsgDb.update(msg, user_db_path, msg.userId);
					refreshView();
				}
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						SimpleOkHttpDownloadUtils.getInstance().downloadFile(res.url_thumb, dstPath, fileName, new SimpleOkHttpDownloadUtils.DownloadCallback() {
							@Override
							public void success(String downloadUrl) {
								String temp = dstPath + fileName;
								// Points the shared resource at the new file and copies it to the
								// image loader's cache path for the same URL.
								res.m_thumb = temp;
								FileUtil.copySDFile(temp, ImageLoaderConfig.getCacheMd5PathFromUrl(res.url_thumb));
								if (msg != null && !StrUtils.isEmpty(user_db_path)) {
									msg.msgStatus = 4;
									MQTTChatMsgDb.update(msg, user_db_path, msg.userId);
									refreshView();
								}
								if (mResourceListener != null) {
									mResourceListener.onResourceDownLoadComplete();
								}
							}

							@Override
							public void fail(String downloadUrl) {
								// Clearing the path lets the next check see an empty thumb and try
								// the download again.
								res.m_thumb = null;
								if (msg != null && !StrUtils.isEmpty(user_db_path)) {
									// 3：失败
									msg.msgStatus = 3;
									MQTTChatMsgDb.update(msg, user_db_path, msg.userId);
									refreshView();
								}
								if (mResourceListener != null) {
									mResourceListener.onResourceDownLoadFail();
								}
							}
						});
					}
				};
				// The download runs on a pool thread, so this method returns before the outcome is
				// known.
				ThreadPoolUtil.getInstance().addTaskInFixThPool(runnable);
			} else {
				if (msg != null && !StrUtils.isEmpty(user_db_path)) {
					msg.msgStatus = 4;
					MQTTChatMsgDb.update(msg, user_db_path, msg.userId);
					refreshView();
				}
				if (mResourceListener != null) {
					mResourceListener.onResourceDownLoadComplete();
				}
			}
		}
	}

	private void refreshView() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FCMQChatUti.getInstance().refreshMsgListView(false, 0, false);
			}
		});
	}

	/**
	 * 构造表情匹配的正则表达式
	 */
	public void buildPattern() {
		// Compiles REGULAR_EXPRESSION into the pattern that replaceDecorate uses; the constructor
		// calls this.
		StringBuilder patternString = new StringBuilder(REGULAR_EXPRESSION);
		mPattern = Pattern.compile(patternString.toString());
	}

	/**
	 * 转换修饰符到字符串<br/>
	 * 将res转换为字符串"[fc/{res.m_id}]"<br/>
	 * @param res 要显示的修饰符资源
	 * @return 字符串，为空说明未显示任何修饰符
	 */
	public static String getRes2String(DecorateRes res) {
		// A null resource or a non-positive id gives an empty string; id 12 gives "[fc/12]".
		String str = "";
		if (res != null && res.m_id > 0) {
			str = MATCH_START_FLAG + String.valueOf(res.m_id) + MATCH_END_FLAG;
		}
		return str;
	}

	/**
	 * 从字符串中获取修饰符id<br/>
	 * @param string 修饰符字符串
	 * @return 如果string不是有表情字符串，返回-1
	 */
	public static int getId(String string) {
		// "[fc/12]" gives 12, while "[fc/]" or "[fc/ab]" gives -1.
		int ret = -1;
		if (!TextUtils.isEmpty(string) && string.startsWith(MATCH_START_FLAG) && string.endsWith(MATCH_END_FLAG)) {
			String fileTrackingId = string.substring(MATCH_START_FLAG.length(), string.length() - MATCH_END_FLAG.length());
			// The digit check keeps letters out of Integer.valueOf. A digit string beyond int
			// range is caught and gives -1.
			if (!TextUtils.isEmpty(fileTrackingId) && fileTrackingId.matches("[0-9]+")) { // 防止传入格式为[fc/{aa}]的情况
				try {
					Integer temp = Integer.valueOf(fileTrackingId);
					if (temp != null) {
						ret = temp;
					}
				} catch (NumberFormatException e) {
					ret = -1;
				}
			}
		}
		return ret;
	}

	/**
	 * 获取修饰符资源
	 * 可能出现错误，未初始化完成
	 * @param resId 资源id
	 * @return 可能为null
	 */
	public DecorateRes getRes(int resId) {
		DecorateRes out = null;
		if (DecorateResMgr.m_allRes != null) {
			// Returns the first match over the lists in the map's iteration order; null when the
			// map is null or no list holds the id.
			for (ArrayList<DecorateRes> resList : DecorateResMgr.m_allRes.values()) {
				if (resList != null && resList.size() > 0) {
					out = BaseResMgr.GetItem(resList, resId);
					if (out != null) {
						return out;
					}
				}
			}
		}
		return out;
	}

	/**
	 * 判断文本是否包含修饰符
	 *
	 * @param text 文本
	 * @return 如果有返回true，否则false
	 */
	public static boolean checkHasDecorate(String text) {
		boolean ret = false;
		if (!TextUtils.isEmpty(text)) {
			StringBuilder patternString = new StringBuilder(DecorateResParser.REGULAR_EXPRESSION);
			// The pattern is compiled on every call; the result is true as soon as one code is
			// found.
			Pattern pattern = Pattern.compile(patternString.toString());
			Matcher matcher = pattern.matcher(text);
			if (matcher.find()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 获取修饰符信息
	 *
	 * @param text 文本
	 * @return 第一个为修饰符个数，第二个为修饰符占用长度，第三个为下标：ArrayList[0,1,3,4]为两个修饰符的首尾下标
	 */
	public static Object[] getDecorateInfo(String text) {
		// Example: "a[fc/1]b[fc/23]" gives count 2, length 6 + 7 = 13 and indices [1, 7, 8, 15].
		// For empty or null text the third slot stays the integer 0, not a list.
		Object[] arr = new Object[]{0, 0, 0};
		ArrayList<Integer> arrayList = new ArrayList<>();
		if (!TextUtils.isEmpty(text)) {
			StringBuilder patternString = new StringBuilder(DecorateResParser.REGULAR_EXPRESSION);
			Pattern pattern = Pattern.compile(patternString.toString());
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				String strGroup = matcher.group();
				arr[0] = (int) arr[0] + 1;
				arr[1] = (int) arr[1] + strGroup.length();
				arrayList.add(matcher.start());
				arrayList.add(matcher.end());
			}
			arr[2] = arrayList;
		}
		return arr;
	}

	/**
	 * Optional; told the thumbnail outcome for each non-null resource checked, either at once or
	 * after the download.
	 */
	private OnCheckResourceListener mResourceListener;

	public void setCheckResourceListener(OnCheckResourceListener listener) {
		mResourceListener = listener;
	}

	public interface OnCheckResourceListener {

		void onResourceDownLoadComplete();

		void onResourceDownLoadFail();
	}
}
