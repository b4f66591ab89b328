package cn.garmevio.setting.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input rules of the name, status and text fields.
 */
public class EditTextUtils
{
	/**
	 * Room a character takes: 1 for ASCII, 2 for others (a Chinese character counts as two).
	 */
	protected static int CharLength(char c)
	{
		return c < 128 ? 1 : 2;
	}

	/**
	 * A filter that keeps the input within maxLength, counting a non-ASCII character as two:
	 * what does not fit is cut from the typed text.
	 */
	public static InputFilter getEditTextLengthInputFilter(final int maxLength)
	{
		return new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				int kept = 0;
				for(int i = 0; i < dest.length(); i++)
				{
					if(i < dstart || i >= dend)
					{
						kept += CharLength(dest.charAt(i));
					}
				}
				int room = maxLength - kept;
				int i = start;
				while(i < end && room - CharLength(source.charAt(i)) >= 0)
				{
					room -= CharLength(source.charAt(i));
					i++;
				}
				if(i == end)
				{
					return null;
				}
				// A surrogate pair (an emoji) is not cut in half.
				if(i > start && Character.isHighSurrogate(source.charAt(i - 1)))
				{
					i--;
				}
				return source.subSequence(start, i);
			}
		};
	}

	/**
	 * True when str holds a character that is neither a letter (a-z, A-Z) nor a Chinese
	 * character: a digit, a punctuation mark, a space, an emoji...
	 */
	public static boolean isSpecialCharacter(String str)
	{
		return str != null && !str.matches("[a-zA-Z\\u4e00-\\u9fa5]*");
	}

	/**
	 * True when str holds an emoji (a character outside the basic plane, or of the symbol and
	 * dingbat blocks).
	 */
	public static boolean containsEmoji(String str)
	{
		if(str == null)
		{
			return false;
		}
		for(int i = 0; i < str.length(); )
		{
			int cp = str.codePointAt(i);
			if(cp > 0xFFFF || (cp >= 0x2190 && cp <= 0x2BFF) || cp == 0x200D || cp == 0x20E3
					|| (cp >= 0xFE00 && cp <= 0xFE0F) || cp == 0x3030 || cp == 0x303D || cp == 0x00A9 || cp == 0x00AE)
			{
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}
}
