/*
 * Turns smiley text codes inside chat text into inline images, or into other text forms, using
 * lookup tables loaded once into a per-process singleton. The constructor reads the resource
 * string arrays and compiles mPattern and mEmojiPattern from them. It then builds seven sticker
 * groups, each as three parts: generated code names, drawable ids looked up by name, and a map
 * from name to id. Finally it compiles mPatternAll over all seven sticker code shapes. Afterwards
 * the public methods only read these tables, except for the QQ and Facebook name maps, which are
 * built on their first use.
 */
package cn.garmevio.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {

	/**
	 * Holds the single shared instance; it is created on the first getInstance call and never
	 * replaced.
	 */
	private static SmileyParser mSmileyParser;

	/**
	 * Synchronized so that concurrent first calls create only one parser; any context passed after
	 * the first call is ignored, because the instance keeps the context it was built with.
	 */
	public static synchronized SmileyParser getInstance(Context context) {
		if (mSmileyParser == null) {
			mSmileyParser = new SmileyParser(context);
		}
		return mSmileyParser;
	}

	private SmileyParser(Context context) {
		mContext = context;
		// All text arrays must be loaded before the pattern builders run, because buildPattern and
		// buildEmojiPattern read them.
		mSmileyTexts = mContext.getResources().getStringArray(DEFAULT_SMILEY_TEXTS);
		mQQsmileTexts = mContext.getResources().getStringArray(DEFAULT_SMILEY_TEXTS_QQ);
		mFacebooksmileTexts = mContext.getResources().getStringArray(DEFAULT_SMILEY_TEXTS_FACEBOOK);
		mCustomSmileyTexts = mContext.getResources().getStringArray(CUSTON_SMILEY_TEXTS);
		mGifSmileyTexts = mContext.getResources().getStringArray(GIF_SMILEY_TEXTS);
		mGifSilenceSmileyTexts = mContext.getResources().getStringArray(GIF_SMILEY_TEXTS);
		mEmojiSmileyTexts = mContext.getResources().getStringArray(EMOJI_SMILEY_TEXTS_CHAT);
		mPattern = buildPattern();
		mEmojiPattern = buildEmojiPattern();
		//下面是大表情（现在各种表情包）

		//小黄脸69个
		mSmallYelFaceTexts = buildResTexts("small_yellow_face_", 69, "_syf");
		//手势和脸42个
		mGestureAndFacTexts = buildResTexts("gesture_and_face_", 42, "_gaf");
		//明星emoji
		mStarEmojiTexts = buildResTexts("start_emoji_", 47, "_se");
		//装饰品
		mOrnamentsTexts = buildResTexts("ornaments_", 46, "_or");
		//文字表情
		mWenziTexts = buildResTexts("wenzi_", 17, "_wz");
		//彩色艺术字
		mYanWenziTexts = buildResTexts("yan_wenzi_", 12, "_ywz");
		//标签
		mLabelTexts = buildResTexts("label_", 40, "_la");

		// The id arrays must exist before the build…ToRes calls below, which compare their lengths
		// with the text arrays.
		mSmallYelResID = buildSmallYelFaceResID();
		mGestureFacResID = buildGestureFaceResID();
		mStarEmojiResID = buildStarEmojiResID();
		mOrnamentResID = buildOrnamentResID();
		mWenziResID = bulidWenziResID();
		mYanwenziResID = buildYanWenziResID();
		mLableResID = buildLabelResID();

		// Each map is built only when its text and id arrays have equal length; on a mismatch the
		// map field stays null.
		buildSmallYelFaceToRes();
		buildGestureFaceToRes();
		buildStarEmojiToRes();
		buildStarEmojiToRes();
		buildSOrnamentToRes();
		buildWenziToRes();
		buildYanWenziToRes();
		buildLabelToRes();

		// Runs last; buildAllEmojiPattern sums the lengths of all seven text arrays and returns
		// null if the total is zero.
		mPatternAll = buildAllEmojiPattern();
	}


	/**
	 * Builds num codes numbered from zero, e.g. ("wenzi_", 17, "_wz") gives "wenzi_0_wz" through
	 * "wenzi_16_wz". Position i is later paired with id array position i, so "wenzi_0_wz" maps to
	 * ic_bubble_text_n_1, whose number starts at one.
	 */
	private String[] buildResTexts(String preText, int num, String suffixText) {
		String[] resTexts = new String[num];
		for (int i = 0; i < num; i++) {
			resTexts[i] = preText + i + suffixText;
		}
		return resTexts;
	}


	/**
	 * Drawable ids in the same order as mSmallYelFaceTexts, so text i and id i describe the same
	 * sticker.
	 */
	private int[] mSmallYelResID;

	/**
	 * Fills 33 + 31 + 5 = 69 slots in three consecutive runs through the shared index cursor. The
	 * array size must equal the sum of the loop bounds, or a write overflows and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] buildSmallYelFaceResID() {
		int[] smallFace = new int[69];
		// The index field is shared by every id builder, so it is reset here; without the reset
		// this builder would start writing where the previous one stopped.
		index = 0;
		for (int i = 1; i <= 33; i++) {// 33
			// getIdentifier returns 0 when no mipmap has this name, so a missing image leaves a 0
			// in the array rather than failing.
			currentResId = mContext.getResources().getIdentifier("ic_yellow_basic_n_" + i, "mipmap", mContext.getPackageName());
			smallFace[index++] = currentResId;
		}
		for (int i = 1; i <= 31; i++) {// 31
			currentResId = mContext.getResources().getIdentifier("ic_yellow_spoof_n_" + i, "mipmap", mContext.getPackageName());
			smallFace[index++] = currentResId;
		}
		for (int i = 1; i <= 5; i++) {// 5
			currentResId = mContext.getResources().getIdentifier("ic_yellow_head_n_" + i, "mipmap", mContext.getPackageName());
			smallFace[index++] = currentResId;
		}
		return smallFace;
	}


	/**
	 * Maps each generated code, such as "small_yellow_face_0_syf", to its drawable id;
	 * replaceAllEmoji reads it.
	 */
	private HashMap<String, Integer> mSmallYelFaceToRes;

	private void buildSmallYelFaceToRes() {
		// A length mismatch is skipped silently here, whereas readAllEmojiExpression throws on the
		// same mismatch.
		if (mSmallYelFaceTexts.length == mSmallYelResID.length) {
			mSmallYelFaceToRes = new HashMap<String, Integer>();
			for (int i = 0; i < mSmallYelFaceTexts.length; i++) {
				String resName = mSmallYelFaceTexts[i];
				int resId = mSmallYelResID[i];
				mSmallYelFaceToRes.put(resName, resId);
			}
		}
	}


	private int[] mGestureFacResID;

	/**
	 * 32 hand images followed by 10 lips images make the 42 slots that mGestureAndFacTexts
	 * expects.
	 */
	private int[] buildGestureFaceResID() {
		int[] gestureFace = new int[42];
		index = 0;
		for (int i = 1; i <= 32; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_hand_n_" + i, "mipmap", mContext.getPackageName());
			gestureFace[index++] = currentResId;
		}
		for (int i = 1; i <= 10; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_hand_lips_n_" + i, "mipmap", mContext.getPackageName());
			gestureFace[index++] = currentResId;
		}
		return gestureFace;
	}


	private HashMap<String, Integer> mGestureAndFacToRes;

	private void buildGestureFaceToRes() {
		if (mGestureAndFacTexts.length == mGestureFacResID.length) {
			mGestureAndFacToRes = new HashMap<String, Integer>();
			for (int i = 0; i < mGestureAndFacTexts.length; i++) {
				String resName = mGestureAndFacTexts[i];
				int resId = mGestureFacResID[i];
				mGestureAndFacToRes.put(resName, resId);
			}
		}
	}


	private int[] mStarEmojiResID;

	/**
	 * Five runs of 8 plus one run of 7 give 40 + 7 = 47 slots, matching the 47 codes generated in
	 * the constructor.
	 */
	private int[] buildStarEmojiResID() {
		int[] starEmoji = new int[47];
		index = 0;
		for (int i = 1; i <= 8; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_star_xiaozhu_n_" + i, "mipmap", mContext.getPackageName());
			starEmoji[index++] = currentResId;
		}
		for (int i = 1; i <= 8; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_star_luhang_n_" + i, "mipmap", mContext.getPackageName());
			starEmoji[index++] = currentResId;
		}
		for (int i = 1; i <= 8; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_star_erkang_n_" + i, "mipmap", mContext.getPackageName());
			starEmoji[index++] = currentResId;
		}
		for (int i = 1; i <= 8; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_star_xiaos_n_" + i, "mipmap", mContext.getPackageName());
			starEmoji[index++] = currentResId;
		}
		for (int i = 1; i <= 8; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_star_huangzitao_n_" + i, "mipmap", mContext.getPackageName());
			starEmoji[index++] = currentResId;
		}
		for (int i = 1; i <= 7; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_star_chenglong_n_" + i, "mipmap", mContext.getPackageName());
			starEmoji[index++] = currentResId;
		}
		return starEmoji;
	}


	private HashMap<String, Integer> mStarEmojiToRes;

	private void buildStarEmojiToRes() {
		if (mStarEmojiTexts.length == mStarEmojiResID.length) {
			mStarEmojiToRes = new HashMap<String, Integer>();
			for (int i = 0; i < mStarEmojiTexts.length; i++) {
				String resName = mStarEmojiTexts[i];
				int resId = mStarEmojiResID[i];
				mStarEmojiToRes.put(resName, resId);
			}
		}
	}


	private int[] mOrnamentResID;

	/**
	 * 18 + 8 + 4 + 8 + 8 = 46 slots, matching the 46 ornament codes.
	 */
	private int[] buildOrnamentResID() {
		int[] ornamentRes = new int[46];
		index = 0;
		for (int i = 1; i <= 18; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_pandan_adom_n_" + i, "mipmap", mContext.getPackageName());
			ornamentRes[index++] = currentResId;
		}
		for (int i = 1; i <= 8; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_pandan_phiz_n_" + i, "mipmap", mContext.getPackageName());
			ornamentRes[index++] = currentResId;
		}
		for (int i = 1; i <= 4; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_pandan_red_s_" + i, "mipmap", mContext.getPackageName());
			ornamentRes[index++] = currentResId;
		}
		for (int i = 1; i <= 8; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_pandan_masks_n_" + i, "mipmap", mContext.getPackageName());
			ornamentRes[index++] = currentResId;
		}
		for (int i = 1; i <= 8; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_pandan_ear_s_" + i, "mipmap", mContext.getPackageName());
			ornamentRes[index++] = currentResId;
		}
		return ornamentRes;
	}


	private HashMap<String, Integer> mOrnamentsToRes;

	private void buildSOrnamentToRes() {
		if (mOrnamentsTexts.length == mOrnamentResID.length) {
			mOrnamentsToRes = new HashMap<String, Integer>();
			for (int i = 0; i < mOrnamentsTexts.length; i++) {
				String resName = mOrnamentsTexts[i];
				int resId = mOrnamentResID[i];
				mOrnamentsToRes.put(resName, resId);
			}
		}
	}


	private int[] mWenziResID;

	/**
	 * A single run of 17 images, one for each code from "wenzi_0_wz" to "wenzi_16_wz".
	 */
	private int[] bulidWenziResID() {
		int[] wenziRes = new int[17];
		index = 0;
		for (int i = 1; i <= 17; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_bubble_text_n_" + i, "mipmap", mContext.getPackageName());
			wenziRes[index++] = currentResId;
		}
		return wenziRes;
	}


	private HashMap<String, Integer> mWenziToRes;

	private void buildWenziToRes() {
		if (mWenziTexts.length == mWenziResID.length) {
			mWenziToRes = new HashMap<String, Integer>();
			for (int i = 0; i < mWenziTexts.length; i++) {
				String resName = mWenziTexts[i];
				int resId = mWenziResID[i];
				mWenziToRes.put(resName, resId);
			}
		}
	}

	private int[] mYanwenziResID;

	/**
	 * A single run of 12 images, paired by position with "yan_wenzi_0_ywz" through
	 * "yan_wenzi_11_ywz".
	 */
	private int[] buildYanWenziResID() {
		int[] yanWenziRes = new int[12];
		index = 0;
		for (int i = 1; i <= 12; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_color_text_n_" + i, "mipmap", mContext.getPackageName());
			yanWenziRes[index++] = currentResId;
		}
		return yanWenziRes;
	}

	private HashMap<String, Integer> mYanWenziToRes;

	private void buildYanWenziToRes() {
		if (mYanWenziTexts.length == mYanwenziResID.length) {
			mYanWenziToRes = new HashMap<String, Integer>();
			for (int i = 0; i < mYanWenziTexts.length; i++) {
				String resName = mYanWenziTexts[i];
				int resId = mYanwenziResID[i];
				mYanWenziToRes.put(resName, resId);
			}
		}
	}


	private int[] mLableResID;

	/**
	 * 20 + 8 + 8 + 4 = 40 slots, matching the 40 label codes.
	 */
	private int[] buildLabelResID() {
		int[] labelRes = new int[40];
		index = 0;
		for (int i = 1; i <= 20; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_label_1_n_" + i, "mipmap", mContext.getPackageName());
			labelRes[index++] = currentResId;
		}
		for (int i = 1; i <= 8; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_label_2_n_" + i, "mipmap", mContext.getPackageName());
			labelRes[index++] = currentResId;
		}
		for (int i = 1; i <= 8; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_label_3_n_" + i, "mipmap", mContext.getPackageName());
			labelRes[index++] = currentResId;
		}
		for (int i = 1; i <= 4; i++) {
			currentResId = mContext.getResources().getIdentifier("ic_label_fingerprint_n_" + i, "mipmap", mContext.getPackageName());
			labelRes[index++] = currentResId;
		}
		return labelRes;
	}

	private HashMap<String, Integer> mLableToRes;

	private void buildLabelToRes() {
		if (mLabelTexts.length == mLableResID.length) {
			mLableToRes = new HashMap<String, Integer>();
			for (int i = 0; i < mLabelTexts.length; i++) {
				String resName = mLabelTexts[i];
				int resId = mLableResID[i];
				mLableToRes.put(resName, resId);
			}
		}
	}

	/**
	 * Pairs each default smiley text with the QQ entry at the same index. Both arrays come from
	 * resources, so a differing length throws IllegalStateException rather than pairing entries
	 * wrongly.
	 */
	private HashMap<String, String> buildQQSmileyToRes() {
		if (mQQsmileTexts.length != mSmileyTexts.length) {
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}
		HashMap<String, String> smileyToRes = new HashMap<String, String>(mSmileyTexts.length);
		for (int i = 0; i < mSmileyTexts.length; i++) {
			smileyToRes.put(mSmileyTexts[i], mQQsmileTexts[i]);
		}
		return smileyToRes;
	}

	/**
	 * Works like buildQQSmileyToRes, but pairs each default text with the Facebook array entry at
	 * the same position.
	 */
	private HashMap<String, String> buildFacebookSmileyToRes() {
		if (mFacebooksmileTexts.length != mSmileyTexts.length) {
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}
		HashMap<String, String> smileyToRes = new HashMap<String, String>(mSmileyTexts.length);
		for (int i = 0; i < mSmileyTexts.length; i++) {
			smileyToRes.put(mSmileyTexts[i], mFacebooksmileTexts[i]);
		}
		return smileyToRes;
	}


	//获取所有大表情，组成一个HashMap
	public HashMap<Integer, List<EmojiInfo>> readAllEmojiExpression() {
		// Returns seven lists keyed 0 to 6 in the same group order as the type codes in
		// replaceAllEmoji. Each call builds new lists and new EmojiInfo objects.
		HashMap<Integer, List<EmojiInfo>> params = new HashMap<Integer, List<EmojiInfo>>();
		EmojiInfo mExpreInfo;
		// All seven pairs are checked before any list is built, so a mismatch throws and no
		// partial map is returned.
		if (mSmallYelFaceTexts.length != mSmallYelResID.length) {
			throw new IllegalStateException("SmallYellowFace resource ID/text mismatch");
		}

		if (mGestureAndFacTexts.length != mGestureFacResID.length) {
			throw new IllegalStateException("GestureAndFace resource ID/text mismatch");
		}

		if (mStarEmojiResID.length != mStarEmojiTexts.length) {
			throw new IllegalStateException("StarEmoji resource ID/text mismatch");
		}

		if (mOrnamentResID.length != mOrnamentsTexts.length) {
			throw new IllegalStateException("Ornament resource ID/text mismatch");
		}

		if (mWenziTexts.length != mWenziResID.length) {
			throw new IllegalStateException("Wenzi resource ID/text mismatch");
		}

		if (mYanWenziTexts.length != mYanwenziResID.length) {
			throw new IllegalStateException("YanWenzi resource ID/text mismatch");
		}

		if (mLabelTexts.length != mLableResID.length) {
			throw new IllegalStateException("Label resource ID/text mismatch");
		}

		// Entry i takes text i and id i, which keeps the sticker order of the id builders, e.g.
		// list 0 starts with "small_yellow_face_0_syf" and the ic_yellow_basic_n_1 id.
		List<EmojiInfo> smileyToRes = new ArrayList<EmojiInfo>();
		for (int i = 0; i < mSmallYelFaceTexts.length; i++) {
			mExpreInfo = new EmojiInfo();
			mExpreInfo.resId = mSmallYelResID[i];
			mExpreInfo.resName = mSmallYelFaceTexts[i];
			smileyToRes.add(mExpreInfo);
		}
		params.put(0, smileyToRes);

		List<EmojiInfo> smileyToRes1 = new ArrayList<EmojiInfo>();
		for (int i = 0; i < mGestureAndFacTexts.length; i++) {
			mExpreInfo = new EmojiInfo();
			mExpreInfo.resId = mGestureFacResID[i];
			mExpreInfo.resName = mGestureAndFacTexts[i];
			smileyToRes1.add(mExpreInfo);
		}
		params.put(1, smileyToRes1);

		List<EmojiInfo> smileyToRes2 = new ArrayList<EmojiInfo>();
		for (int i = 0; i < mStarEmojiTexts.length; i++) {
			mExpreInfo = new EmojiInfo();
			mExpreInfo.resId = mStarEmojiResID[i];
			mExpreInfo.resName = mStarEmojiTexts[i];
			smileyToRes2.add(mExpreInfo);
		}
		params.put(2, smileyToRes2);

		List<EmojiInfo> smileyToRes3 = new ArrayList<EmojiInfo>();
		for (int i = 0; i < mOrnamentsTexts.length; i++) {
			mExpreInfo = new EmojiInfo();
			mExpreInfo.resId = mOrnamentResID[i];
			mExpreInfo.resName = mOrnamentsTexts[i];
			smileyToRes3.add(mExpreInfo);
		}
		params.put(3, smileyToRes3);

		List<EmojiInfo> smileyToRes4 = new ArrayList<EmojiInfo>();
		for (int i = 0; i < mWenziTexts.length; i++) {
			mExpreInfo = new EmojiInfo();
			mExpreInfo.resId = mWenziResID[i];
			mExpreInfo.resName = mWenziTexts[i];
			smileyToRes4.add(mExpreInfo);
		}
		params.put(4, smileyToRes4);

		List<EmojiInfo> smileyToRes5 = new ArrayList<EmojiInfo>();
		for (int i = 0; i < mYanWenziTexts.length; i++) {
			mExpreInfo = new EmojiInfo();
			mExpreInfo.resId = mYanwenziResID[i];
			mExpreInfo.resName = mYanWenziTexts[i];
			smileyToRes5.add(mExpreInfo);
		}
		params.put(5, smileyToRes5);

		List<EmojiInfo> smileyToRes6 = new ArrayList<EmojiInfo>();
		for (int i = 0; i < mLabelTexts.length; i++) {
			mExpreInfo = new EmojiInfo();
			mExpreInfo.resId = mLableResID[i];
			mExpreInfo.resName = mLabelTexts[i];
			smileyToRes6.add(mExpreInfo);
		}
		params.put(6, smileyToRes6);
		return params;

	}

	/**
	 * Joins every smiley text, quoted so that its regex characters match literally, into one
	 * alternation, e.g. texts a and b give "(\Qa\E|\Qb\E)". At a given position the regex takes
	 * the first listed text that matches, so when one text is a prefix of another, the array order
	 * decides which one wins. The builder capacity is only an initial size hint.
	 */
	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);
		patternString.append('(');
		for (String s : mSmileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Turns the trailing '|' into the closing ')'. With an empty array, the lone '(' is turned
		// into ')' instead, and Pattern.compile rejects that with PatternSyntaxException.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}


	private Pattern buildEmojiPattern() {
		StringBuilder patternString = new StringBuilder(mEmojiSmileyTexts.length * 3);
		patternString.append('(');
		for (String s : mEmojiSmileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1, patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}


	/**
	 * Matches on the shape of a code and not on the generated texts, because \d+ accepts any
	 * number; "wenzi_99_wz" therefore matches even though no map holds it, and replaceAllEmoji
	 * skips such matches.
	 */
	private Pattern buildAllEmojiPattern() {
		StringBuilder patternString;
		Pattern pattern = null;
		int i = mSmallYelFaceTexts.length + mGestureAndFacTexts.length + mStarEmojiTexts.length + mOrnamentsTexts.length
				+ mWenziTexts.length + mYanWenziTexts.length + mLabelTexts.length;
		// When all seven arrays are empty the method returns null, and replaceAllEmoji would then
		// have no pattern to match with.
		if (i > 0) {
			patternString = new StringBuilder(i * 3);
			patternString.append('(');
			patternString.append("small_yellow_face_\\d+_syf");
			patternString.append('|');
			patternString.append("gesture_and_face_\\d+_gaf");
			patternString.append('|');
			patternString.append("start_emoji_\\d+_se");
			patternString.append('|');
			patternString.append("ornaments_\\d+_or");
			patternString.append('|');
			patternString.append("wenzi_\\d+_wz");
			patternString.append('|');
			patternString.append("yan_wenzi_\\d+_ywz");
			patternString.append('|');
			patternString.append("label_\\d+_la");
			patternString.append('|');
			// At a given start the alternatives are tried in order, but the scan reaches a code's
			// first character before any inner suffix. So "yan_wenzi_3_ywz" matches the yan_wenzi
			// branch at its "y", and the inner "wenzi_3_wz" is never matched on its own.
			patternString.replace(patternString.length() - 1, patternString.length(), ")");
			pattern = Pattern.compile(patternString.toString());
		}
		return pattern;
	}


	/**
	 * Returns a new builder; the input text is never changed. Only mPattern matches get spans, and
	 * all other characters stay plain text.
	 */
	public CharSequence replace(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// The match is used as a key and the result is unboxed to int, so a match with no
			// entry in mSmileyToRes throws NullPointerException.
			int resId = mSmileyToRes.get(matcher.group());
			// Matches are found in the original text and set on the builder, which holds the same
			// characters, so the offsets line up.
			// ImageSpan(Context, int) draws the drawable at its intrinsic size.
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}


	/**
	 * Matches the same smileys as replace, but draws each one at a set bounded size and aligns it
	 * to the text baseline.
	 */
	public CharSequence replace4List(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId = mSmileyToRes.get(matcher.group());
			Drawable drawable = mContext.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, ShareData.getRealPixel_720P(48), ShareData.getRealPixel_720P(48));
			// Both sides come from 48 passed through ShareData.getRealPixel_720P, so the image is
			// square.
			ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}


	//把文本中的大表情标记替换成图片
	public CharSequence replaceAllEmoji(CharSequence text, int size) {
		// The type value is not reset between matches, but every mPatternAll match begins with one
		// of the seven prefixes, so the chain below sets it each time.
		int type = 0;
		// A starting value only; each switch branch below replaces it with its map lookup, which
		// may be null.
		Integer resId = mContext.getResources().getIdentifier("ic_launcher", "mipmap", mContext.getPackageName());
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPatternAll.matcher(text);
		while (matcher.find()) {
			String target = matcher.group();
			// "yan_wenzi_" codes begin with "y" and not "w", so they pass the "wenzi_" test and
			// reach their own branch. Likewise "start_emoji_" and "small_yellow_face_" differ
			// after their "s".
			if (target.startsWith("small_yellow_face_")) {
				type = 0;
			} else if (target.startsWith("gesture_and_face_")) {
				type = 1;
			} else if (target.startsWith("start_emoji_")) {
				type = 2;
			} else if (target.startsWith("ornaments_")) {
				type = 3;
			} else if (target.startsWith("wenzi_")) {
				type = 4;
			} else if (target.startsWith("yan_wenzi_")) {
				type = 5;
			} else if (target.startsWith("label_")) {
				type = 6;
			}
			switch (type) {
				case 0:
					resId = mSmallYelFaceToRes.get(target);
					break;
				case 1:
					resId = mGestureAndFacToRes.get(target);
					break;
				case 2:
					resId = mStarEmojiToRes.get(target);
					break;
				case 3:
					resId = mOrnamentsToRes.get(target);
					break;
				case 4:
					resId = mWenziToRes.get(target);
					break;
				case 5:
					resId = mYanWenziToRes.get(target);
					break;
				case 6:
					resId = mLableToRes.get(target);
					break;
				default:
					break;
			}
			// A null result means the number is outside its table, e.g. "small_yellow_face_69_syf"
			// when the codes run from 0 to 68; such text is left as it is.
			if (resId == null) {
				continue;
			}
			Drawable drawable = mContext.getResources().getDrawable(resId);
			// Width and height both come from size passed through ShareData.getRealPixel_720P, so
			// each sticker is square.
			drawable.setBounds(0, 0, ShareData.getRealPixel_720P(size), ShareData.getRealPixel_720P(size));
			MyImageSpan imageSpan = new MyImageSpan(drawable, MyImageSpan.ALIGN_LINE_CENTER);
			builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}


	/**
	 * Any exception in the lookup or the decode, including a missing key that unboxes as null, is
	 * printed and turns into a null result instead of being thrown.
	 */
	public Bitmap replaceCustomSmiley(CharSequence text) {
		Bitmap bitmap;
		try {
			int resId = mCustomSmileyToRes.get(text);
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}


	public Bitmap replaceGifSmiley(CharSequence text) {
		Bitmap bitmap;
		try {
			int resId = mGifSmileyToRes.get(text);
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}


	/**
	 * Returns 0 when the lookup throws, for example when the code has no entry and the null value
	 * fails to unbox.
	 */
	public int getGifResId(CharSequence text) {
		int resId;
		try {
			resId = mGifSmileyToRes.get(text);
		} catch (Exception e) {
			e.printStackTrace();
			resId = 0;
		}
		return resId;
	}


	/**
	 * Returns a String in which each default smiley text is replaced by the name at the same index
	 * in the QQ array.
	 */
	public CharSequence replaceToQQ(CharSequence text) {
		// The QQ map is built on first use and kept, so a length mismatch surfaces on this first
		// call rather than in the constructor.
		if (mQQSmileName == null) {
			mQQSmileName = buildQQSmileyToRes();
		}
		String src = text.toString();
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			String name = mQQSmileName.get(matcher.group());
			// String.replace changes every copy of the matched text at once, so a smiley that
			// appears twice is fully replaced on its first match. The matcher still scans the
			// unchanged input.
			src = src.replace(matcher.group(), name);
		}
		return src;
	}


	/**
	 * Each matched smiley is replaced by its URL-encoded form; URLEncoder.encode(String) uses the
	 * platform's default charset.
	 */
	public CharSequence replaceToSina(CharSequence text) {
		String src = text.toString();
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			String encoded = URLEncoder.encode(matcher.group());
			src = src.replace(matcher.group(), encoded);
		}
		return src;
	}


	/**
	 * Each match is replaced by the same text, so the result has the same characters as the input,
	 * returned as a String.
	 */
	public CharSequence saveContext(CharSequence text) {
		String src = text.toString();
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			String smiley = matcher.group();
			src = src.replace(matcher.group(), smiley);
		}
		return src;
	}


	/**
	 * Works like replaceToQQ with the Facebook names, but adds a space after each name, e.g. a
	 * smiley directly followed by "x" becomes its name, a space, then "x".
	 */
	public CharSequence replaceToFacebook(CharSequence text) {
		if (mFacebookSmileName == null) {
			mFacebookSmileName = buildFacebookSmileyToRes();
		}
		String src = text.toString();
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			String name = mFacebookSmileName.get(matcher.group());
			src = src.replace(matcher.group(), name + " ");
		}
		return src;
	}


	/**
	 * True as soon as one default smiley is found anywhere in the text; empty text gives false.
	 */
	public boolean hasSmileInContext(CharSequence text) {
		Matcher matcher = mPattern.matcher(text);
		return matcher.find();
	}


	/**
	 * Uses the separate pattern built from the emoji_smiley_texts_chat array, so it can answer
	 * differently from hasSmileInContext for the same text.
	 */
	public boolean hasEmojiSmileInContext(CharSequence text) {
		Matcher matcher = mEmojiPattern.matcher(text);
		return matcher.find();
	}


	/**
	 * The default texts set what mPattern matches, and they are the keys for the QQ and Facebook
	 * name arrays, which pair with them by index.
	 */
	public static final int DEFAULT_SMILEY_TEXTS = R.array.default_smiley_texts;

	public static final int DEFAULT_SMILEY_TEXTS_QQ = R.array.default_smiley_texts_qq;
	public static final int DEFAULT_SMILEY_TEXTS_FACEBOOK = R.array.default_smiley_texts_facebook;

	public static final int CUSTON_SMILEY_TEXTS = R.array.custom_smiley_texts;

	public static final int GIF_SMILEY_TEXTS = R.array.gif_smiley_texts;

	public static final int EMOJI_SMILEY_TEXTS_CHAT = R.array.emoji_smiley_texts_chat;

	public static final int DEFAULT_SMILEY_TEXTS_IOS = R.array.transform_ios;


	/**
	 * The order matters: index i here pairs with index i in mQQsmileTexts and mFacebooksmileTexts.
	 */
	private String[] mSmileyTexts;

	private String[] mQQsmileTexts;

	private String[] mFacebooksmileTexts;

	private Pattern mPattern;

	private Pattern mEmojiPattern;

	private String[] mCustomSmileyTexts;

	private String[] mGifSmileyTexts;

	private String[] mGifSilenceSmileyTexts;

	private HashMap<String, Integer> mSmileyToRes;

	//QQ转义
	private HashMap<String, String> mQQSmileName;

	private HashMap<String, Integer> mCustomSmileyToRes;

	private Context mContext;

	private HashMap<String, Integer> mGifSmileyToRes;

	private HashMap<String, Integer> mGifSilenceSmileyToRes;

	//FB转义
	private HashMap<String, String> mFacebookSmileName;

	private String[] mEmojiSmileyTexts;

	/**
	 * Scratch cursor state shared by the seven id builders; each builder sets index to 0 before
	 * filling its own array.
	 */
	private int currentResId;
	private int index;

	/////////////////////////////////大表情
	private String[] mSmallYelFaceTexts;    //小黄脸
	private String[] mGestureAndFacTexts;   //手势和脸
	private String[] mStarEmojiTexts;    //明星emoji
	private String[] mOrnamentsTexts;    //装饰品
	private String[] mWenziTexts;        //文字表情
	private String[] mYanWenziTexts;        //彩色艺术字
	private String[] mLabelTexts;        //标签表情

	/**
	 * Built last in the constructor and used only by replaceAllEmoji; it is null if every sticker
	 * text array is empty.
	 */
	private Pattern mPatternAll;
}
