/*
 * Decodes a JSON reply string into a SearchFreindInfo with the top-level fields and a DataBean.
 * The DataBean holds a status block and a list of user entries, each with id, nickname, sex, icon,
 * account, birthday, remark, contact time, status, block flag, medal, display name and a nested
 * "friend" state block. decodeSearchFreind is the single parser; the nested classes only hold
 * values. Reply code 200 builds the result. Code 205 sends a logout broadcast through MsgUtils and
 * returns null, and any JSONException also yields null.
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
 * 查找好友 解析类
 */
public class SearchFreindInfo {
	private static final String TAG = "SearchFreindInfo";

	private int code;
	private String message;
	private DataBean data;
	private int client_code;
	private String ver;

	/**
	 * Returns null for null or empty input, for any reply code other than 200, and on any missing
	 * or mistyped required key. Only code 200 produces an object, and its data is null when "data"
	 * is absent.
	 */
	public static SearchFreindInfo decodeSearchFreind(Context context, String strJson) {
		SearchFreindInfo friend_info_result = null;
		DataBean dataBean = null;

		try {
			if (strJson != null && strJson.length() > 0) {
				JSONObject jsonObject = new JSONObject(strJson);
				int code = jsonObject.getInt("code");
				switch (code) {
					case 200:
						friend_info_result = new SearchFreindInfo();
						if (jsonObject.has("data")) {
							JSONObject data = jsonObject.getJSONObject("data");
							dataBean = new DataBean();
							//status
							JSONObject status = data.getJSONObject("status");
							DataBean.StatusBean statusBean = new DataBean.StatusBean();
							statusBean.setCode(status.getInt("code"));
							statusBean.setMsg(status.getString("msg"));
							//列表数据
							List<DataBean.ResultBean> resultlist =null ;
							// Under inner status 0 the list is created before the array is
							// inspected, so an empty "result" gives an empty list. Any other
							// status leaves result null.
							if (status.getInt("code") == 0) {
								resultlist = new ArrayList<>();
								// getJSONArray throws JSONException if "result" is missing or not
								// an array, which ends the whole decode with null.
								JSONArray result = data.getJSONArray("result");
								//有 查找到通讯录
								if (result != null && result.length() > 0) {
									for (int i = 0; i < result.length(); i++) {
										DataBean.ResultBean resultBean = new DataBean.ResultBean();
										JSONObject jsrs = result.getJSONObject(i);
										// All thirteen string keys are mandatory per entry. One
										// missing key throws, and the reply decodes to null,
										// losing the entries already read.
										resultBean.setUser_id(jsrs.getString("user_id"));
										resultBean.setNickname(jsrs.getString("nickname"));
										resultBean.setSex(jsrs.getString("sex"));
										resultBean.setUser_icon(jsrs.getString("user_icon"));
										resultBean.setFace_account(jsrs.getString("face_account"));
										resultBean.setBirthday(jsrs.getString("birthday"));
										// is_birthday and is_blocked are stored as the raw JSON
										// strings, not converted to booleans.
										resultBean.setIs_birthday(jsrs.getString("is_birthday"));
										resultBean.setRemark(jsrs.getString("remark"));
										resultBean.setContact_time(jsrs.getString("contact_time"));
										resultBean.setStatus(jsrs.getString("status"));
										resultBean.setIs_blocked(jsrs.getString("is_blocked"));
										resultBean.setMedal(jsrs.getString("medal"));
										resultBean.setShowName(jsrs.getString("showName"));
										DataBean.ResultBean.FriendBean friend = null;
										// getJSONObject throws if "friend" is missing or not an
										// object, so every entry must carry one for the decode to
										// succeed.
										JSONObject fr_js = jsrs.getJSONObject("friend");
										if (fr_js != null) {
											friend = new DataBean.ResultBean.FriendBean();
											friend.setState_text(fr_js.getString("state_text"));
											friend.setDestate_text(fr_js.getString("destate_text"));
											// state_seq is read as an int; the other friend values
											// stay strings.
											friend.setState_seq(fr_js.getInt("state_seq"));
											friend.setState(fr_js.getString("state"));
											friend.setDestate(fr_js.getString("destate"));
											friend.setExplain(fr_js.getString("explain"));
										}
										resultBean.setFriend(friend);
										resultlist.add(resultBean);
									}
								}

							}
							dataBean.setStatus(statusBean);
							dataBean.setResult(resultlist);
						}
						// The top-level fields come last, so a reply missing "message",
						// "client_code" or "ver" decodes to null even after its data parsed.
						friend_info_result.setCode(jsonObject.getInt("code"));
						friend_info_result.setMessage(jsonObject.getString("message"));
						friend_info_result.setData(dataBean);
						friend_info_result.setClient_code(jsonObject.getInt("client_code"));
						friend_info_result.setVer(jsonObject.getString("ver"));
						break;
					// After the broadcast friend_info_result stays null, so the caller cannot tell
					// a logout reply from a failed parse.
					case 205:
						MsgUtils.sendLogOutBroadCast(context);
						break;

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return friend_info_result;
	}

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

	/**
	 * Holder for "data". status is set whenever the block was present. result is null for a
	 * nonzero status, empty for an empty array, and filled otherwise.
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

		/**
		 * Inner status block; its code 0 is the only value for which entries are read.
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
		}

		/**
		 * One entry of the "result" array, with every value copied as delivered. Its "status"
		 * string is separate from DataBean's StatusBean.
		 */
		public static class ResultBean {

			private String user_id;
			private String nickname;
			private String sex;
			private String user_icon;
			private String face_account;
			private String birthday;
			private String is_birthday;
			private String remark;
			private String contact_time;
			private String status;
			private String is_blocked;
			private String medal;
			private String showName;
			private FriendBean friend;

			public String getUser_id() {
				return user_id;
			}

			public void setUser_id(String user_id) {
				this.user_id = user_id;
			}

			public String getNickname() {
				return nickname;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public String getSex() {
				return sex;
			}

			public void setSex(String sex) {
				this.sex = sex;
			}

			public String getUser_icon() {
				return user_icon;
			}

			public void setUser_icon(String user_icon) {
				this.user_icon = user_icon;
			}

			public String getFace_account() {
				return face_account;
			}

			public void setFace_account(String face_account) {
				this.face_account = face_account;
			}

			public String getBirthday() {
				return birthday;
			}

			public void setBirthday(String birthday) {
				this.birthday = birthday;
			}

			public String getIs_birthday() {
				return is_birthday;
			}

			public void setIs_birthday(String is_birthday) {
				this.is_birthday = is_birthday;
			}

			public String getRemark() {
				return remark;
			}

			public String getContact_time() {
				return contact_time;
			}

			public String getIs_blocked() {
				return is_blocked;
			}

			public void setIs_blocked(String is_blocked) {
				this.is_blocked = is_blocked;
			}

			public void setContact_time(String contact_time) {
				this.contact_time = contact_time;
			}

			public void setRemark(String remark) {
				this.remark = remark;
			}

			public String getStatus() {
				return status;
			}

			public void setStatus(String status) {
				this.status = status;
			}

			public FriendBean getFriend() {
				return friend;
			}

			public void setFriend(FriendBean friend) {
				this.friend = friend;
			}

			public String getMedal() {
				return medal;
			}

			public void setMedal(String medal) {
				this.medal = medal;
			}

			public String getShowName() {
				return showName;
			}

			public void setShowName(String showName) {
				this.showName = showName;
			}

			/**
			 * Filled from the entry's "friend" object, copying six keys into fields of the same
			 * names.
			 */
			public static class FriendBean {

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
			}
		}
	}
}
