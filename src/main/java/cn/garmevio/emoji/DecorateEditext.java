/*
 * An EditText that shows "[fc/<digits>]" codes as images through a DecorateResParser and caps its
 * length, counting each code as four characters. The constructors install one internal
 * TextWatcher, and each addTextChangedListener call swaps it for a new one that chains to the
 * given watcher, so only the latest caller watcher is served. setResParser must run before the
 * first text change, because the watcher calls the parser then and whenever added text holds a
 * code.
 */
package cn.garmevio.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.garmevio.resource.DecorateRes;

/**
 * 支持emoji代码排列对齐<br/>
 * 支持emoji字符处理<br/>
 * 支持修饰符处理<br/>
 * 支持插入修饰符<br/>
 * 不支持长按文本处理<br/>
 */
public class DecorateEditext extends EditText {
	//修饰符大小
	private int mDecorateSize = 10;
	/**
	 * The internal watcher now registered, kept so the next addTextChangedListener can remove it
	 * first.
	 */
	private TextWatcher textWatcher = null;
	private DecorateResParser mResParser;
	//需要做限制的长度
	private int mMaxLengthLimit = -1;

	/**
	 * Text as of the last handled change; while empty, the next change always takes the replace
	 * path.
	 */
	private String mLastString = "";

	public DecorateEditext(Context context) {
		super(context);
		addTextChangedListener(null);
	}

	public DecorateEditext(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(null);
	}


	/**
	 * 显示修饰符
	 *
	 * @param info 修饰符资源
	 */
	public void setDecorate(DecorateRes info) {
		// Nothing is inserted without a parser; the insert fires the watcher, which turns the code
		// into an image.
		if (info == null || mResParser == null)
			return;
		int pos = getSelectionEnd();
		getText().insert(pos, DecorateResParser.getRes2String(info));
	}

	public void setDecorateSize(int size) {
		this.mDecorateSize = size;
	}

	/**
	 * 最大长度限制
	 * @param maxSize -1无限制
	 */
	public void setMaxSize(int maxSize) {
		this.mMaxLengthLimit = maxSize;
	}

	@Override
	public void addTextChangedListener(final TextWatcher watcher) {
		if (textWatcher != null) {
			super.removeTextChangedListener(textWatcher);
			textWatcher = null;
		}
		if (textWatcher == null) {
			textWatcher = new TextWatcher() {
				private int mStart;
				private int mAfter;
				String addText;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					addText = null;
					if (watcher != null) {
						watcher.beforeTextChanged(s, start, count, after);
					}
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					mStart = start;
					mAfter = start + count;
					addText = s.subSequence(start, start + count).toString();
					//start 开始位置
					//count 新增文本长度
					//s 整个文本
					boolean check = DecorateResParser.checkHasDecorate(addText);
					// mLastString is set before the replace, so the nested callback fired by
					// replace sees the same characters and skips a second replace.
					if (TextUtils.isEmpty(mLastString) || (!mLastString.equals(s.toString()) && check)) {
						mLastString = s.toString();
						getText().replace(mStart, mAfter
								, mResParser.replaceDecorate(addText, mDecorateSize, true, null, null));
						setSelection(mAfter);
						requestFocus();
					}
					//最大长度限制
					Object[] decorateInfo = DecorateResParser.getDecorateInfo(s.toString());
					// Each code counts as four characters: "ab[fc/12]" is 9 chars with one 7-char
					// code, so 9 - 7 + 4 = 6.
					int textLength = s.toString().length() - (int) decorateInfo[1] + (int) decorateInfo[0] * 4;
					// count > 0 limits trimming to insertions, so the delete below, which fires
					// the watcher again with count 0, trims nothing more.
					if (mMaxLengthLimit > -1 && textLength > mMaxLengthLimit && count > 0) {
						int delLength = textLength - mMaxLengthLimit;
						String str = s.subSequence(mAfter - delLength, mAfter).toString();
						int startFlagPos = str.indexOf(DecorateResParser.MATCH_START_FLAG);
						int endFlagPos = str.indexOf(DecorateResParser.MATCH_END_FLAG);
						//如果替换后出现断字，那么最多替换7个文字
						if ((startFlagPos == -1 || (startFlagPos > endFlagPos)) && endFlagPos != -1) {
							int toWord = mAfter - delLength - 7;
							//[fc/99]
							int i = 7;
							while (toWord < 0) {
								toWord = mAfter - delLength - i;
								i--;
							}
							str = s.subSequence(toWord, mAfter).toString();
							int startFlagPos2 = str.indexOf(DecorateResParser.MATCH_START_FLAG);
							int endFlagPos2 = str.indexOf(DecorateResParser.MATCH_END_FLAG);
							if (startFlagPos2 > -1 && startFlagPos2 < endFlagPos2) {
								delLength = str.substring(startFlagPos2, str.length()).length();
							} else {
								delLength = str.substring(endFlagPos2 + 1, str.length()).length();
							}
						}
						getText().delete(mAfter - delLength, mAfter);
					}

					if (watcher != null) {
						watcher.onTextChanged(s, start, before, count);
					}
					mLastString = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (watcher != null) {
						watcher.afterTextChanged(s);
					}
				}
			};
		}
		super.addTextChangedListener(textWatcher);
	}



	@Override
	public boolean onTextContextMenuItem(int id) {
		return super.onTextContextMenuItem(id);
	}

	/**
	 * 设置解析器
	 * @param parser 解析器
	 */
	public void setResParser(DecorateResParser parser) {
		mResParser = parser;
	}


}
