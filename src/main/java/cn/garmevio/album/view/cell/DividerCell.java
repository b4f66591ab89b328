package cn.garmevio.album.view.cell;

import android.content.Context;
import android.view.View;

/**
 * The thin grey line between the album's bars and its content.
 */
public class DividerCell extends View
{
	public DividerCell(Context context)
	{
		super(context);
		setBackgroundColor(0xffe5e5e5);
	}
}
