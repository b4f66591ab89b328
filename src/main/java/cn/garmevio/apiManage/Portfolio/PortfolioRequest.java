/*
 * Wraps the portfolio endpoints as static calls: upload, report, delete, list plaza items, list
 * the user's own items, update, list plaza categories, create a dir id and change public status.
 * Each operation has an overload that takes the endpoint URL, API version and app name explicitly.
 * That overload packs its arguments into a JSONObject, sends it through ServerJsonUtil.post or
 * get, and decodes the reply string. A second overload fills those three values from the APIConfig
 * singleton. Every operation except reportPortfolio also has a third overload that runs the call
 * on a new thread and hands the result to a RequestCallback. The class keeps no state of its own
 * between calls.
 */
package cn.garmevio.apiManage.Portfolio;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.Portfolio.entity.GetPlazaPortfolioInfo;
import cn.garmevio.apiManage.Portfolio.entity.GetPortfolioInfo;
import cn.garmevio.apiManage.Portfolio.entity.GetSquareCategoryInfo;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.apiManage.utils.ServerJsonUtil;

import org.json.JSONObject;

/**
 * Has no fields and only static methods, so it is used without creating an instance.
 */
public class PortfolioRequest {
	/**
	 * 上传作品
	 *
	 * @param is_private 0表示公开，1表示私有
	 * @param is_apply   0表示不参加申请，1表示加入申请
	 */
	public static PortfolioInfo addPortfolio(String apiUrl, String apiVer, String appName, String user_id, String access_token, String portfolio_url, String portfolio_url_nocdn, String prefix, String portfolio_name, String cover_img_url, int cat_id, int is_private, int is_apply) {
		// Keys are the server's field names; the int arguments cat_id, is_private and is_apply go
		// in as JSON numbers, not strings.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("access_token", access_token);
			data.put("portfolio_url", portfolio_url);
			data.put("portfolio_url_nocdn", portfolio_url_nocdn);
			data.put("prefix", prefix);
			data.put("portfolio_name", portfolio_name);
			data.put("cover_img_url", cover_img_url);
			data.put("cat_id", cat_id);
			data.put("is_private", is_private);
			data.put("is_apply", is_apply);
		} catch (Throwable e) {
			// A failure while filling data is only printed; the request below still goes out with
			// whatever fields were added before it.
			e.printStackTrace();
		}
		// Sent by POST; the raw reply string goes straight to PortfolioInfo.decodePortfolioInfo
		// with no null check here.
		String input = ServerJsonUtil.post(apiUrl, apiVer, appName, data);
		return PortfolioInfo.decodePortfolioInfo(input);
	}

	/**
	 * 上传作品
	 *
	 * @param is_private 0表示公开，1表示私有
	 * @param is_apply   0表示不参加申请，1表示加入申请
	 */
	public static PortfolioInfo addPortfolio(String user_id, String access_token, String portfolio_url, String portfolio_url_nocdn, String prefix, String portfolio_name, String cover_img_url, int cat_id, int is_private, int is_apply) {
		// Runs on the caller's thread and does not return until ServerJsonUtil.post has returned,
		// so calling it from a UI thread stalls that thread for the whole request.
		APIConfig mConfig = APIConfig.getInstance();
		return addPortfolio(mConfig.getAddPortfolioApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, access_token, portfolio_url, portfolio_url_nocdn, prefix, portfolio_name, cover_img_url, cat_id, is_private, is_apply);
	}

	/**
	 * 举报作品
	 *
	 * @param content 举报内容
	 */
	public static boolean reportPortfolio(String apiUrl, String apiVer, String appName, String user_id, String nickname, String content) {
		// Starts false so that any path which never sees code 200 reports failure: a null reply,
		// unparsable JSON, or a missing or non-integer code.
		boolean isSuccess = false;
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("nickname", nickname);
			data.put("content", content);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		String input = ServerJsonUtil.post(apiUrl, apiVer, appName, data);
		// Parse errors land in the empty catch below and leave isSuccess false without any log
		// output.
		if (input != null) {
			try {
				JSONObject outerJson = new JSONObject(input);
				// Only the top-level "code" field is read and the rest of the reply is ignored;
				// for example {"code":200} gives true while {"code":500} gives false.
				int status = outerJson.getInt("code");
				if (status == 200) {
					isSuccess = true;
				} else {
					isSuccess = false;
				}
			} catch (Throwable e) {

			}
		}
		return isSuccess;
	}

	/**
	 * 举报作品
	 *
	 * @param content 举报内容
	 */
	public static boolean reportPortfolio(String user_id, String nickname, String content) {
		// Uses the report endpoint from APIConfig, unlike the others, which use portfolio-specific
		// getters.
		APIConfig mConfig = APIConfig.getInstance();
		return reportPortfolio(mConfig.getReportApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, nickname, content);
	}

	/**
	 * Threaded upload; note that isApply comes after handler and callback here, while in the
	 * blocking overloads is_apply follows is_private. With a null callback nothing is started and
	 * null is returned; otherwise the started task is returned so the caller can stop it.
	 */
	public static RequestTask addPortfolio(final String user_id, final String access_token, final String portfolio_url, final String portfolio_url_nocdn, final String prefix, final String portfolio_name, final String cover_img_url, final int cat_id, final int is_private, final Handler handler, final RequestCallback<PortfolioInfo> callback, final int isApply) {
		// Stays null when there is no callback, so callers must null-check the returned task.
		RequestTask requestTask = null;
		if (callback != null) {
			// The singleton is looked up on the caller's thread, but its getters are called later
			// on the worker thread, so they see the configuration as it is when the request
			// actually runs.
			final APIConfig mConfig = APIConfig.getInstance();
			requestTask = new RequestTask() {
				@Override
				public void run() {
					// A task stopped before the thread gets to run skips the network call
					// entirely.
					if (!isStop()) {
						final PortfolioInfo info = addPortfolio(mConfig.getAddPortfolioApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, access_token, portfolio_url, portfolio_url_nocdn, prefix, portfolio_name, cover_img_url, cat_id, is_private, isApply);
						// With a Handler the result is delivered on that Handler's thread through
						// post; without one the callback runs on this worker thread.
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Checked again because the task may be stopped while the
									// request was in flight or while the Runnable waited in the
									// Handler's queue; a stopped task never gets its callback.
									if (!isStop()) {
										callback.callback(info);
									}
								}
							});
						} else {
							if (!isStop()) {
								callback.callback(info);
							}
						}
					}
				}
			};
			// Each request gets its own new plain thread, with no pool or limit on how many run at
			// once.
			new Thread(requestTask).start();
		}
		return requestTask;
	}

	/**
	 * 删除自己作品
	 */
	public static BaseResponseInfo delPortfolio(String apiUrl, String apiVer, String appName, String user_id, String access_token, String portfolio_id) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("access_token", access_token);
			// portfolio_id is converted to a JSON number, so "12" is sent as 12; a null or
			// non-numeric id makes parseInt throw, the catch prints it, and the request goes out
			// without portfolio_id.
			data.put("portfolio_id", Integer.parseInt(portfolio_id));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Sent by GET, unlike upload, which uses POST.
		String input = ServerJsonUtil.get(apiUrl, apiVer, appName, data);
		return BaseResponseInfo.decodeBaseResponseInfo(input);
	}

	/**
	 * 删除自己作品
	 */
	public static BaseResponseInfo delPortfolio(String user_id, String access_token, String portfolio_id) {
		APIConfig mConfig = APIConfig.getInstance();
		return delPortfolio(mConfig.getDelPortfolioApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, access_token, portfolio_id);
	}

	/**
	 * Same pattern as the threaded upload: a null callback means no thread and a null return, and
	 * isStop() is checked both before the request and before delivery.
	 */
	public static RequestTask delPortfolio(final String user_id, final String access_token, final String portfolio_id, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
		RequestTask requestTask = null;
		if (callback != null) {
			final APIConfig mConfig = APIConfig.getInstance();
			requestTask = new RequestTask() {
				@Override
				public void run() {
					if (!isStop()) {
						final BaseResponseInfo info = delPortfolio(mConfig.getDelPortfolioApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, access_token, portfolio_id);
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (!isStop()) {
										callback.callback(info);
									}
								}
							});
						} else {
							if (!isStop()) {
								callback.callback(info);
							}
						}
					}
				}
			};
			new Thread(requestTask).start();
		}
		return requestTask;
	}

	/**
	 * 获取作品广场数据列表
	 */
	public static GetPlazaPortfolioInfo getPlazaPortfolio(String apiUrl, String apiVer, String appName, int cat_id, int page_no, int page_size) {
		JSONObject data = new JSONObject();
		try {
			// cat_id, page_no and page_size are passed through unchanged; nothing here checks
			// their range, so the paging base and the size limits are up to the server.
			data.put("cat_id", cat_id);
			data.put("page_no", page_no);
			data.put("page_size", page_size);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// POST, with the reply decoded by GetPlazaPortfolioInfo.decodeAllPlazaPortfolioInf.
		String input = ServerJsonUtil.post(apiUrl, apiVer, appName, data);
		return GetPlazaPortfolioInfo.decodeAllPlazaPortfolioInf(input);
	}

	/**
	 * 获取作品广场数据列表
	 */
	public static GetPlazaPortfolioInfo getPlazaPortfolio(int cat_id, int page_no, int page_size) {
		APIConfig mConfig = APIConfig.getInstance();
		return getPlazaPortfolio(mConfig.getPlazaPortfolioApi(), mConfig.getApiVer(), mConfig.getAppName(), cat_id, page_no, page_size);
	}

	/**
	 * Threaded form of the plaza query; the paging arguments are captured as finals and used when
	 * the worker runs.
	 */
	public static RequestTask getPlazaPortfolio(final int cat_id, final int page_no, final int page_size, final Handler handler, final RequestCallback<GetPlazaPortfolioInfo> callback) {
		RequestTask requestTask = null;
		if (callback != null) {
			final APIConfig mConfig = APIConfig.getInstance();
			requestTask = new RequestTask() {
				@Override
				public void run() {
					if (!isStop()) {
						final GetPlazaPortfolioInfo info = getPlazaPortfolio(mConfig.getPlazaPortfolioApi(), mConfig.getApiVer(), mConfig.getAppName(), cat_id, page_no, page_size);
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (!isStop()) {
										callback.callback(info);
									}
								}
							});
						} else {
							if (!isStop()) {
								callback.callback(info);
							}
						}
					}
				}
			};
			new Thread(requestTask).start();
		}
		return requestTask;
	}

	/**
	 * 查询我的作品
	 */
	public static GetPortfolioInfo getPortfolio(String apiUrl, String apiVer, String appName, String user_id, String access_token) {
		// Only the credentials are sent; the server works out which user's works to return from
		// them.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("access_token", access_token);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Sent by GET.
		String input = ServerJsonUtil.get(apiUrl, apiVer, appName, data);
		return GetPortfolioInfo.decodeAllPortfolioInfo(input);
	}

	/**
	 * 查询我的作品
	 */
	public static GetPortfolioInfo getPortfolio(String user_id, String access_token) {
		APIConfig mConfig = APIConfig.getInstance();
		return getPortfolio(mConfig.getGetPortfolioApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, access_token);
	}

	/**
	 * Threaded form of the own-works query, following the same stop-check and Handler rules as the
	 * other task builders.
	 */
	public static RequestTask getPortfolio(final String user_id, final String access_token, final Handler handler, final RequestCallback<GetPortfolioInfo> callback) {
		RequestTask requestTask = null;
		if (callback != null) {
			final APIConfig mConfig = APIConfig.getInstance();
			requestTask = new RequestTask() {
				@Override
				public void run() {
					if (!isStop()) {
						final GetPortfolioInfo info = getPortfolio(mConfig.getGetPortfolioApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, access_token);
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (!isStop()) {
										callback.callback(info);
									}
								}
							});
						} else {
							if (!isStop()) {
								callback.callback(info);
							}
						}
					}
				}
			};
			new Thread(requestTask).start();
		}
		return requestTask;
	}

	/**
	 * 修改作品信息
	 */
	public static BaseResponseInfo updatePortfolio(String apiUrl, String apiVer, String appName, String user_id, String access_token, String portfolio_id, String portfolio_url, String portfolio_url_nocdn, String portfolio_name, String cat_name, String cover_img_url) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("access_token", access_token);
			// portfolio_id goes in as a JSON string here, while delPortfolio converts it to a
			// number first.
			data.put("portfolio_id", portfolio_id);
			data.put("portfolio_url", portfolio_url);
			data.put("portfolio_url_nocdn", portfolio_url_nocdn);
			data.put("portfolio_name", portfolio_name);
			// The category is sent by name here, whereas upload sends a numeric cat_id.
			data.put("cat_name", cat_name);
			data.put("cover_img_url", cover_img_url);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// POST, with the reply decoded into the generic BaseResponseInfo rather than a portfolio
		// entity.
		String input = ServerJsonUtil.post(apiUrl, apiVer, appName, data);
		return BaseResponseInfo.decodeBaseResponseInfo(input);
	}

	/**
	 * 修改作品信息
	 */
	public static BaseResponseInfo updatePortfolio(String user_id, String access_token, String portfolio_id, String portfolio_url, String portfolio_url_nocdn, String portfolio_name, String cat_name, String cover_img_url) {
		APIConfig mConfig = APIConfig.getInstance();
		return updatePortfolio(mConfig.getUpdatePortfolioApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, access_token, portfolio_id, portfolio_url, portfolio_url_nocdn, portfolio_name, cat_name, cover_img_url);
	}

	/**
	 * Threaded update; the eight request values are captured as finals and passed unchanged to the
	 * explicit-URL overload on the worker thread.
	 */
	public static RequestTask updatePortfolio(final String user_id, final String access_token, final String portfolio_id, final String portfolio_url, final String portfolio_url_nocdn, final String portfolio_name, final String cat_name, final String cover_img_url, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
		RequestTask requestTask = null;
		if (callback != null) {
			final APIConfig mConfig = APIConfig.getInstance();
			requestTask = new RequestTask() {
				@Override
				public void run() {
					if (!isStop()) {
						final BaseResponseInfo info = updatePortfolio(mConfig.getUpdatePortfolioApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, access_token, portfolio_id, portfolio_url, portfolio_url_nocdn, portfolio_name, cat_name, cover_img_url);
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (!isStop()) {
										callback.callback(info);
									}
								}
							});
						} else {
							if (!isStop()) {
								callback.callback(info);
							}
						}
					}
				}
			};
			new Thread(requestTask).start();
		}
		return requestTask;
	}

	/**
	 * 获取作品广场分类栏目数据
	 */
	public static GetSquareCategoryInfo getSquareCategory(String apiUrl, String apiVer, String appName) {
		// The category list takes no parameters, so an empty JSON object is sent.
		JSONObject data = new JSONObject();
		// Sent by GET.
		String input = ServerJsonUtil.get(apiUrl, apiVer, appName, data);
		return GetSquareCategoryInfo.decodeAllSquareCategoryInfo(input);
	}

	/**
	 * 获取作品广场分类栏目数据
	 */
	public static GetSquareCategoryInfo getSquareCategory() {
		APIConfig mConfig = APIConfig.getInstance();
		return getSquareCategory(mConfig.getGetSquareCategoryApi(), mConfig.getApiVer(), mConfig.getAppName());
	}

	/**
	 * Needs only the handler and callback; a null callback still means no thread and a null
	 * return.
	 */
	public static RequestTask getSquareCategory(final Handler handler, final RequestCallback<GetSquareCategoryInfo> callback) {
		RequestTask requestTask = null;
		if (callback != null) {
			final APIConfig mConfig = APIConfig.getInstance();
			requestTask = new RequestTask() {
				@Override
				public void run() {
					if (!isStop()) {
						final GetSquareCategoryInfo info = getSquareCategory(mConfig.getGetSquareCategoryApi(), mConfig.getApiVer(), mConfig.getAppName());
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (!isStop()) {
										callback.callback(info);
									}
								}
							});
						} else {
							if (!isStop()) {
								callback.callback(info);
							}
						}
					}
				}
			};
			new Thread(requestTask).start();
		}
		return requestTask;
	}


	/**
	 * 创建dirId
	 */
	public static BaseResponseInfo createDirId(String apiUrl, String apiVer, String appName, String user_id, String access_token) {
		// Only the credentials are sent; any identifier the server creates comes back inside the
		// decoded BaseResponseInfo.
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("access_token", access_token);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Sent by POST.
		String input = ServerJsonUtil.post(apiUrl, apiVer, appName, data);
		return BaseResponseInfo.decodeBaseResponseInfo(input);
	}

	/**
	 * 创建dirId
	 */
	public static BaseResponseInfo createDirId(String user_id, String access_token) {
		APIConfig mConfig = APIConfig.getInstance();
		return createDirId(mConfig.getCreateDirIdApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, access_token);
	}

	/**
	 * Threaded form of createDirId, following the same null-callback and stop-check rules as the
	 * other task builders.
	 */
	public static RequestTask createDirId(final String user_id, final String access_token, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
		RequestTask requestTask = null;
		if (callback != null) {
			final APIConfig mConfig = APIConfig.getInstance();
			requestTask = new RequestTask() {
				@Override
				public void run() {
					if (!isStop()) {
						final BaseResponseInfo info = createDirId(mConfig.getCreateDirIdApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, access_token);
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (!isStop()) {
										callback.callback(info);
									}
								}
							});
						} else {
							if (!isStop()) {
								callback.callback(info);
							}
						}
					}
				}
			};
			new Thread(requestTask).start();
		}
		return requestTask;
	}

	/**
	 * 修改能否公开状态
	 */
	public static BaseResponseInfo changeIsPublicStatus(String apiUrl, String apiVer, String appName, String user_id, String access_token, String portfolio_id, String status) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("access_token", access_token);
			// portfolio_id and status both go in as JSON strings, and status is passed through
			// without checking its value.
			data.put("portfolio_id", portfolio_id);
			data.put("status", status);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Sent by GET, as with delete and the own-works query.
		String input = ServerJsonUtil.get(apiUrl, apiVer, appName, data);
		return BaseResponseInfo.decodeBaseResponseInfo(input);
	}

	/**
	 * 修改能否公开状态
	 */
	public static BaseResponseInfo changeIsPublicStatus(String user_id, String access_token, String portfolio_id, String status) {
		APIConfig mConfig = APIConfig.getInstance();
		return changeIsPublicStatus(mConfig.getChangeIsPublicStatusApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, access_token, portfolio_id, status);
	}

	/**
	 * Threaded form of the status change; both the request and the callback are skipped once
	 * isStop() reports true.
	 */
	public static RequestTask changeIsPublicStatus(final String user_id, final String access_token, final String portfolio_id, final String status, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
		RequestTask requestTask = null;
		if (callback != null) {
			final APIConfig mConfig = APIConfig.getInstance();
			requestTask = new RequestTask() {
				@Override
				public void run() {
					if (!isStop()) {
						final BaseResponseInfo info = changeIsPublicStatus(mConfig.getChangeIsPublicStatusApi(), mConfig.getApiVer(), mConfig.getAppName(), user_id, access_token, portfolio_id, status);
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (!isStop()) {
										callback.callback(info);
									}
								}
							});
						} else {
							if (!isStop()) {
								callback.callback(info);
							}
						}
					}
				}
			};
			new Thread(requestTask).start();
		}
		return requestTask;
	}
}
