/*
 * An EditText aligned to the top that inserts an emoji name at the cursor and rebuilds all of its
 * text through SmileyParser.replaceAllEmoji. For the name "delEmojiBtn" it sends one delete key
 * press instead.
 */
package cn.garmevio.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 支持emoji代码排列对齐<br/>
 * 支持emoji字符处理
 */
public class EmojiEditext extends EditText {
	public static final String EMOJI_DEL_RESNAME = "delEmojiBtn";
	private final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
	public EmojiEditext(Context context) {
		super(context);
		init();
	}

	public EmojiEditext(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public EmojiEditext(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setGravity(Gravity.TOP);
	}

	/**
	 * 显示表情
	 * @param info Emoji资源名称(包含[]前缀后缀)
	 */
	public void setEmoji(EmojiInfo info, int emojiSize) {
		if (info == null) {
			return;
		} else if (!info.resName.equals(EMOJI_DEL_RESNAME)) {
			int pos = getSelectionEnd();
			Editable msg = getText();
			// With the cursor inside the text, the name is spliced in and the cursor lands after
			// it: cursor 2 with a 5-char name ends at 7. Otherwise the name is appended and the
			// cursor moves to the end.
			if (pos < msg.length()) {
				setText(SmileyParser.getInstance(getContext()).replaceAllEmoji(msg.subSequence(0, pos) + info.resName + msg.subSequence(pos, msg.length()), emojiSize));
				setSelection(info.resName.length() + pos);
			} else {
				setText(SmileyParser.getInstance(getContext()).replaceAllEmoji(getText() + info.resName, emojiSize));
				setSelection(getText().length());
			}
		} else {
			//点击删除键
			String msg = getText().toString();
			// The delete press goes out only when there is text, and the same stored KeyEvent is
			// reused each time.
			if (msg != null && msg.length() > 0) {
				onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
			}
		}
	}



}
