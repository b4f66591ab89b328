package cn.garmevio.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An emoji picture in text. With the alignment ALIGN_LINE_CENTER (256) it is drawn centred on its
 * line, else as ImageSpan draws it.
 */
public class MyImageSpan extends ImageSpan
{
	public static final int ALIGN_LINE_CENTER = 256;

	public MyImageSpan(Drawable drawable, int verticalAlignment)
	{
		super(drawable, verticalAlignment);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
	{
		if(mVerticalAlignment != ALIGN_LINE_CENTER)
		{
			super.draw(canvas, text, start, end, x, top, y, bottom, paint);
			return;
		}
		Drawable d = getDrawable();
		canvas.save();
		canvas.translate(x, top + (bottom - top - d.getBounds().height()) / 2f);
		d.draw(canvas);
		canvas.restore();
	}
}
