/*
 * Converts a user profile between JSON text and a UserInfo, which is a LoginInfo extended with
 * profile fields. decodeUserInfo reads the profile from data.ret_data under the same envelope
 * rules as the other decoders. encodeUserInfo writes the profile fields back into that same
 * envelope with the outer code fixed at 200, so decodeUserInfo can read its output. toString lists
 * the fields for logging.
 */
package cn.garmevio.login2.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserInfo extends LoginInfo
{
	public String mNickName;
	public String mSex;
	public String mAvatarUrl;
	public String mZoneNum;
	public String mPhone;
	public String mIntroduce;
	public String mBirthdayYear;
	public String mBirthdayMonth;
	public String mBirthdayDay;
	/**
	 * Joined from the three birthday parts as year-month-day, e.g. parts Y, M and D give "Y-M-D";
	 * stays null unless all three parts are non-empty.
	 */
	public String mBirthday;
	public String mLocationId;
	public String mUserSpace;
	public String mCredit;

	public static final class UserEntry
	{
		public final static String CODE = "ret_code";
		public final static String MSG = "ret_msg";
		public final static String NOTICE = "ret_notice";
		public final static String USER_ID = "user_id";
		public final static String NICK_NAME = "nickname";
		public final static String SEX = "sex";
		public final static String AVATAR_URL = "user_icon";
		public final static String PHONE = "mobile";
		public final static String ZONE_NUM = "zone_num";
		public final static String INTRODUCE = "signature";
		public final static String BIRTHDAY_YEAR = "birthday_year";
		public final static String BIRTHDAY_MONTH = "birthday_month";
		public final static String BIRTHDAY_DAY = "birthday_day";
		public final static String LOCATION_ID = "location_id";
		public final static String USER_SPACE = "user_space";
		public final static String CREDIT = "free_credit";
	}

	public static UserInfo decodeUserInfo(String str)
	{
		UserInfo out = null;

		try
		{
			JSONObject json = new JSONObject(str);
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				out = new UserInfo();
				int code = json.getInt(UserEntry.CODE);
				out.mCode = code;
				out.mMsg = json.getString(UserEntry.MSG);
				out.mNotice = json.getString(UserEntry.NOTICE);
				// Every profile key from user_id through user_space must exist in ret_data, since
				// getString throws on a missing key and the result then becomes null; only
				// free_credit is optional.
				if(code == 0 && json.has("ret_data"))
				{
					json = json.getJSONObject("ret_data");
					out.mUserId = json.getString(UserEntry.USER_ID);
					out.mNickName = json.getString(UserEntry.NICK_NAME);
					out.mAvatarUrl = json.getString(UserEntry.AVATAR_URL);
					out.mSex = json.getString(UserEntry.SEX);
					out.mPhone = json.getString(UserEntry.PHONE);
					out.mZoneNum = json.getString(UserEntry.ZONE_NUM);
					out.mIntroduce = json.getString(UserEntry.INTRODUCE);
					// An empty value for a birthday part, location_id, user_space or free_credit
					// leaves its field null instead of empty.
					String temp = json.getString(UserEntry.BIRTHDAY_YEAR);
					if(temp != null && temp.length() > 0)
					{
						out.mBirthdayYear = temp;
					}
					temp = json.getString(UserEntry.BIRTHDAY_MONTH);
					if(temp != null && temp.length() > 0)
					{
						out.mBirthdayMonth = temp;
					}
					temp = json.getString(UserEntry.BIRTHDAY_DAY);
					if(temp != null && temp.length() > 0)
					{
						out.mBirthdayDay = temp;
					}
					// The date string is built only when all three parts are non-empty, so a
					// profile with just a year gets no mBirthday.
					if(!TextUtils.isEmpty(out.mBirthdayYear) && !TextUtils.isEmpty(out.mBirthdayMonth) && !TextUtils.isEmpty(out.mBirthdayDay))
					{
						out.mBirthday = out.mBirthdayYear + "-" + out.mBirthdayMonth + "-" + out.mBirthdayDay;
					}
					temp = json.getString(UserEntry.LOCATION_ID);
					if(temp != null && temp.length() > 0)
					{
						out.mLocationId = temp;
					}
					temp = json.getString(UserEntry.USER_SPACE);
					if(temp != null && temp.length() > 0)
					{
						out.mUserSpace = temp;
					}
					if(json.has(UserEntry.CREDIT))
					{
						temp = json.getString(UserEntry.CREDIT);
						if(temp != null && temp.length() > 0)
						{
							out.mCredit = temp;
						}
					}
				}
			}
			else
			{
				out = new UserInfo();
				out.mCode = json.getInt("code");
			}
		}
		catch(Throwable e)
		{
			out = null;
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Returns null for a null argument or when building the JSON throws.
	 */
	public static String encodeUserInfo(UserInfo userInfo)
	{
		String out = null;

		if(userInfo != null)
		{
			try
			{
				JSONObject json = new JSONObject();
				// The outer code is written as 200 so that decodeUserInfo takes its data branch
				// when it reads this text back.
				json.put("code", 200);

				JSONObject temp0 = new JSONObject();
				temp0.put("ret_code", userInfo.mCode);
				temp0.put("ret_msg", userInfo.mMsg);
				temp0.put("ret_notice", userInfo.mNotice);

				JSONObject temp1 = new JSONObject();
				// Only profile fields go into ret_data; the tokens and expiry from LoginInfo are
				// not written, and any null field is left out because put with a null value
				// removes the key.
				temp1.put("user_id", userInfo.mUserId);
				temp1.put("nickname", userInfo.mNickName);
				temp1.put("user_icon", userInfo.mAvatarUrl);
				temp1.put("sex", userInfo.mSex);
				temp1.put("zone_num", userInfo.mZoneNum);
				temp1.put("mobile", userInfo.mPhone);
				temp1.put("signature", userInfo.mIntroduce);
				temp1.put("birthday_year", userInfo.mBirthdayYear);
				temp1.put("birthday_month", userInfo.mBirthdayMonth);
				temp1.put("birthday_day", userInfo.mBirthdayDay);
				temp1.put("location_id", userInfo.mLocationId);
				temp1.put("user_space", userInfo.mUserSpace);
				// Because decodeUserInfo requires every key here except free_credit, text built
				// from an object with any other null field, or with a null mMsg or mNotice,
				// decodes back to null.
				temp1.put("free_credit", userInfo.mCredit);

				temp0.put("ret_data", temp1);
				json.put("data", temp0);

				out = json.toString();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		return out;
	}

	@Override
	public String toString()
	{
		return "UserInfo{"
			+ "mCode=" + mCode
			+ ", mMsg='" + mMsg + '\''
			+ ", mNotice='" + mNotice + '\''
			+ ", mAvatarUrl='" + mAvatarUrl + '\''
			+ ", mUserId='" + mUserId + '\''
			+ ", mNickName='" + mNickName + '\''
			+ ", mSex='" + mSex + '\''
			+ ", mZoneNum='" + mZoneNum + '\''
			+ ", mPhone='" + mPhone + '\''
			+ ", mIntroduce='" + mIntroduce + '\''
			+ ", mBirthdayYear=" + mBirthdayYear
			+ ", mBirthdayMonth=" + mBirthdayMonth
			+ ", mBirthdayDay=" + mBirthdayDay
			+ ", mLocationId=" + mLocationId
			+ ", mCredit=" + mCredit
			+ '}';
	}
}
