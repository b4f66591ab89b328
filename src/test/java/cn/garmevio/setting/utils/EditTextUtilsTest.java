package cn.garmevio.setting.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The input rules of the name and status fields: the length cap (a Chinese character takes two),
 * the first-character rule and the emoji check.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTextUtilsTest
{
	@Test
	public void lengthFilterCountsChineseAsTwo()
	{
		EditText et = new EditText(RuntimeEnvironment.getApplication());
		et.setFilters(new InputFilter[]{EditTextUtils.getEditTextLengthInputFilter(20)});

		et.setText("abcdefghijklmnopqrstuvwxyz");
		assertEquals("abcdefghijklmnopqrst", et.getText().toString());

		et.setText("一二三四五六七八九十百千万");
		assertEquals("一二三四五六七八九十", et.getText().toString());

		// Typing into a full field adds nothing; replacing a Chinese character frees two places.
		et.getText().append("a");
		assertEquals("一二三四五六七八九十", et.getText().toString());
		et.getText().replace(0, 1, "xyz");
		assertEquals("xy二三四五六七八九十", et.getText().toString());
	}

	@Test
	public void firstCharacterAndEmojiRules()
	{
		assertFalse(EditTextUtils.isSpecialCharacter("a"));
		assertFalse(EditTextUtils.isSpecialCharacter("张"));
		assertTrue(EditTextUtils.isSpecialCharacter("1"));
		assertTrue(EditTextUtils.isSpecialCharacter("，"));
		assertTrue(EditTextUtils.isSpecialCharacter("_"));

		assertTrue(EditTextUtils.containsEmoji("\uD83D\uDE00"));
		assertTrue(EditTextUtils.containsEmoji("\u2764\uFE0F"));
		assertFalse(EditTextUtils.containsEmoji("张三abc，1"));
	}
}
