package cn.garmevio.tianutils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The album name watcher (16 Chinese or 32 other characters) and the request signature digests.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest
{
	@Test
	public void nameWatcherCutsWhatGoesPastTheRoom()
	{
		EditText et = new EditText(RuntimeEnvironment.getApplication());
		et.addTextChangedListener(new CommonUtils.MyTextWatcher(16, 32, null));

		et.setText("一二三四五六七八九十一二三四五六七八");
		assertEquals("一二三四五六七八九十一二三四五六", et.getText().toString());

		et.setText("abcdefghijklmnopqrstuvwxyz0123456789");
		assertEquals("abcdefghijklmnopqrstuvwxyz012345", et.getText().toString());

		et.setText("ab一二三四五六七八九十一二三四五六");
		assertEquals("ab一二三四五六七八九十一二三四五", et.getText().toString());
	}

	@Test
	public void digestsAreLowerCaseHex()
	{
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.Encrypt("MD5", "abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CommonUtils.Encrypt("SHA-1", "abc"));
	}
}
