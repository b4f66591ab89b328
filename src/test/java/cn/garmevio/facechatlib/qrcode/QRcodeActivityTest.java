package cn.garmevio.facechatlib.qrcode;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.facechatlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The QR code screen: each style of plain modules, as drawn, reads back as its text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRcodeActivityTest
{
	static View labelled(View v, String text)
	{
		if(v instanceof TextView && text.contentEquals(((TextView)v).getText()))
		{
			return v;
		}
		if(v instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
			{
				View found = labelled(((ViewGroup)v).getChildAt(i), text);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void stylesReadBack()
	{
		QRcodeActivity activity = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
		View root = activity.findViewById(android.R.id.content);
		TextView content = (TextView)activity.findViewById(R.id.tv_QRcode_content);
		for(int style = 1; style <= 9; style++)
		{
			// Style 7 draws each module as one of the app's pictures: how it reads depends on them.
			if(style != 7)
			{
				content.setText("");
				labelled(root, "解析").performClick();
				assertEquals("style " + style, "poco", content.getText().toString());
			}
			activity.findViewById(R.id.btn_QRcode_nextQRcode).performClick();
		}
	}
}
