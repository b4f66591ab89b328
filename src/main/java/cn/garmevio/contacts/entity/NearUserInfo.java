/*
 * Turns a JSON reply string into a NearUserInfo with the top-level fields (code, message,
 * client_code, ver) and a DataBean. The DataBean holds a status block and a list of user entries,
 * each with distance, uid, nickname, position, sex, follow state, a follow-detail block and a ui
 * text. The static decodeNearUserInfo is the only code here that fills these objects; the nested
 * classes are getter/setter holders with toString for logging. A reply code of 205 sends a logout
 * broadcast through MsgUtils instead of building a result. Any JSON error makes the whole decode
 * return null, never a partial object.
 */
package cn.garmevio.contacts.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近人接口
 */
public class NearUserInfo {
	private static String TAG ="NearUserInfo" ;

	private int code;
	private String message;
	/**
	 * Null when the reply had no "data" key; the top-level fields are still filled in that case.
	 */
	private DataBean data;
	private int client_code;
	private String ver;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public int getClient_code() {
		return client_code;
	}

	public void setClient_code(int client_code) {
		this.client_code = client_code;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	@Override
	public String toString() {
		return "NearUserInfo{" +
				"code=" + code +
				", message='" + message + '\'' +
				", data=" + data +
				", client_code=" + client_code +
				", ver='" + ver + '\'' +
				'}';
	}

	/**
	 * Returns a filled NearUserInfo only for reply code 200. It returns null for a null or empty
	 * string, for code 205 (after broadcasting a logout through context), for any other code, and
	 * when a required key is missing or mistyped. For example, {"code":205} triggers the broadcast
	 * and yields null. {"code":200,"message":"ok","client_code":1,"ver":"1"} with no "data" yields
	 * an object whose data is null.
	 */
	public static NearUserInfo decodeNearUserInfo(Context context,String info){
		NearUserInfo nearUserInfoResult = null;
		DataBean dataBean = null;

		try {
			if(info != null && info.length() > 0){
				JSONObject jsonObject = new JSONObject(info);
				// getInt throws JSONException if "code" is absent, so such a reply ends in the
				// catch and returns null.
				int jsoncode = jsonObject.getInt("code");
				switch (jsoncode){
					case 200:
						nearUserInfoResult = new NearUserInfo();
						// has() guards only the data block itself. Every key inside it is read
						// with throwing getters, so a "data" without "status" fails the whole
						// decode.
						if(jsonObject.has("data")){
							JSONObject data = jsonObject.getJSONObject("data");
							dataBean = new DataBean();
							JSONObject status = data.getJSONObject("status");
							DataBean.StatusBean statusBean = new DataBean.StatusBean();
							statusBean.setCode(status.getInt("code"));
							statusBean.setMsg(status.getString("msg"));
							List<DataBean.ResultBean> result_list = null;
							// Entries are read only when the inner status code is 0; for any other
							// status the status bean is still stored but result stays null.
							if(status.getInt("code") ==0){
								JSONArray result = data.getJSONArray("result");
								// An empty "result" array also leaves result_list null rather than
								// an empty list, so callers must null-check getResult() in both
								// the nonzero-status and empty cases.
								if(result.length() > 0){
									result_list = new ArrayList<>();
									for (int i=0;i<result.length();i++){
										JSONObject js_result = result.getJSONObject(i);
										DataBean.ResultBean resultBean = new DataBean.ResultBean();
										// Each of these keys is required per entry. One entry
										// missing any of them throws and discards every entry
										// already parsed, because the catch returns null.
										resultBean.setXy_distance(js_result.getString("xy_distance"));
										resultBean.setUid(js_result.getString("uid"));
										resultBean.setNickname(js_result.getString("nickname"));
										resultBean.setPosition(js_result.getString("position"));
										resultBean.setSex(js_result.getString("sex"));
										resultBean.setFollow_state(js_result.getString("follow_state"));
										DataBean.ResultBean.FollowStateDetailBean follow_state_detail = null;
										// getJSONObject throws JSONException when
										// "follow_state_detail" is absent or not an object, which
										// ends the decode with null.
										JSONObject jsfollow_state_detail = js_result.getJSONObject("follow_state_detail");
										if(jsfollow_state_detail !=null){
											follow_state_detail = new DataBean.ResultBean.FollowStateDetailBean();
											follow_state_detail.setState_text( jsfollow_state_detail.getString("state_text"));
											follow_state_detail.setDestate_text(jsfollow_state_detail.getString("destate_text"));
											// state_seq is the only integer in the detail block;
											// the other five values are read as strings.
											follow_state_detail.setState_seq(jsfollow_state_detail.getInt("state_seq"));
											follow_state_detail.setState(jsfollow_state_detail.getString("state"));
											follow_state_detail.setDestate(jsfollow_state_detail.getString("destate"));
											follow_state_detail.setExplain(jsfollow_state_detail.getString("explain"));
										}
										resultBean.setFollow_state_detail(follow_state_detail);
										// The same throwing rule applies here: each entry must
										// carry a "ui" object with a "text" key.
										JSONObject ui = js_result.getJSONObject("ui");
										DataBean.ResultBean.UiBean uiBean = null;
										if(ui != null){
											uiBean = new DataBean.ResultBean.UiBean();
											uiBean.setText(ui.getString("text"));
										}
										resultBean.setUi(uiBean);
										result_list.add(resultBean);
									}
								}

							}
							dataBean.setStatus(statusBean);
							dataBean.setResult(result_list);
						}
						// The top-level fields are read after the data block, so a reply missing
						// "message", "client_code" or "ver" is rejected even when its data parsed
						// fully.
						nearUserInfoResult.setCode(jsonObject.getInt("code"));
						nearUserInfoResult.setMessage(jsonObject.getString("message"));
						nearUserInfoResult.setData(dataBean);
						nearUserInfoResult.setClient_code(jsonObject.getInt("client_code"));
						nearUserInfoResult.setVer(jsonObject.getString("ver"));
						break;
					// On 205 the broadcast is sent and nearUserInfoResult stays null, so the
					// caller sees the same null as for a parse error.
					case 205:
						MsgUtils.sendLogOutBroadCast(context);
						break;
				}
			}
		} catch (JSONException e) {
			// The printed stack trace is the only record of the failure; the caller just receives
			// null.
			e.printStackTrace();
			return null;
		}
		return nearUserInfoResult;
	}

	/**
	 * Holder for the "data" object. status is set whenever the block was present, while result is
	 * filled only under status code 0 with a non-empty array.
	 */
	public static class DataBean {

		private StatusBean status;
		private List<ResultBean> result;

		public StatusBean getStatus() {
			return status;
		}

		public void setStatus(StatusBean status) {
			this.status = status;
		}

		public List<ResultBean> getResult() {
			return result;
		}

		public void setResult(List<ResultBean> result) {
			this.result = result;
		}

		@Override
		public String toString() {
			return "DataBean{" +
					"status=" + status +
					", result=" + result +
					'}';
		}

		/**
		 * Inner "status" block, distinct from the top-level code; its code 0 is the only value for
		 * which the decoder reads entries.
		 */
		public static class StatusBean {

			private int code;
			private String msg;

			public int getCode() {
				return code;
			}

			public void setCode(int code) {
				this.code = code;
			}

			public String getMsg() {
				return msg;
			}

			public void setMsg(String msg) {
				this.msg = msg;
			}

			@Override
			public String toString() {
				return "StatusBean{" +
						"code=" + code +
						", msg='" + msg + '\'' +
						'}';
			}
		}

		/**
		 * One entry of the "result" array. Distance, sex and follow_state are kept as the raw JSON
		 * strings, with no numeric conversion.
		 */
		public static class ResultBean {

			private String xy_distance;
			private String uid;
			private String nickname;
			private String position;
			private String sex;
			private String follow_state;
			private FollowStateDetailBean follow_state_detail;
			private UiBean ui;

			public String getXy_distance() {
				return xy_distance;
			}

			public void setXy_distance(String xy_distance) {
				this.xy_distance = xy_distance;
			}

			public String getUid() {
				return uid;
			}

			public void setUid(String uid) {
				this.uid = uid;
			}

			public String getNickname() {
				return nickname;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public String getPosition() {
				return position;
			}

			public void setPosition(String position) {
				this.position = position;
			}

			public String getSex() {
				return sex;
			}

			public void setSex(String sex) {
				this.sex = sex;
			}

			public String getFollow_state() {
				return follow_state;
			}

			public void setFollow_state(String follow_state) {
				this.follow_state = follow_state;
			}

			public FollowStateDetailBean getFollow_state_detail() {
				return follow_state_detail;
			}

			public void setFollow_state_detail(FollowStateDetailBean follow_state_detail) {
				this.follow_state_detail = follow_state_detail;
			}

			public UiBean getUi() {
				return ui;
			}

			public void setUi(UiBean ui) {
				this.ui = ui;
			}

			@Override
			public String toString() {
				return "ResultBean{" +
						"xy_distance='" + xy_distance + '\'' +
						", uid='" + uid + '\'' +
						", nickname='" + nickname + '\'' +
						", position='" + position + '\'' +
						", sex='" + sex + '\'' +
						", follow_state='" + follow_state + '\'' +
						", follow_state_detail=" + follow_state_detail +
						", ui=" + ui +
						'}';
			}

			/**
			 * Filled from the entry's "follow_state_detail" object, copying each key into the
			 * field of the same name.
			 */
			public static class FollowStateDetailBean {

				private String state_text;
				private String destate_text;
				private int state_seq;
				private String state;
				private String destate;
				private String explain;

				public String getState_text() {
					return state_text;
				}

				public void setState_text(String state_text) {
					this.state_text = state_text;
				}

				public String getDestate_text() {
					return destate_text;
				}

				public void setDestate_text(String destate_text) {
					this.destate_text = destate_text;
				}

				public int getState_seq() {
					return state_seq;
				}

				public void setState_seq(int state_seq) {
					this.state_seq = state_seq;
				}

				public String getState() {
					return state;
				}

				public void setState(String state) {
					this.state = state;
				}

				public String getDestate() {
					return destate;
				}

				public void setDestate(String destate) {
					this.destate = destate;
				}

				public String getExplain() {
					return explain;
				}

				public void setExplain(String explain) {
					this.explain = explain;
				}

				@Override
				public String toString() {
					return "FollowStateDetailBean{" +
							"state_text='" + state_text + '\'' +
							", destate_text='" + destate_text + '\'' +
							", state_seq=" + state_seq +
							", state='" + state + '\'' +
							", destate='" + destate + '\'' +
							", explain='" + explain + '\'' +
							'}';
				}
			}

			/**
			 * Holds the single "text" value of an entry's "ui" object.
			 */
			public static class UiBean {

				private String text;

				public String getText() {
					return text;
				}

				public void setText(String text) {
					this.text = text;
				}

				@Override
				public String toString() {
					return "UiBean{" +
							"text='" + text + '\'' +
							'}';
				}
			}
		}
	}
}
