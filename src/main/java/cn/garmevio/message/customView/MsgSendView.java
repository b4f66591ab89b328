package cn.garmevio.message.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The send button of the send-to page.
 */
public class MsgSendView extends ImageView
{
	public MsgSendView(Context context)
	{
		super(context);
	}

	public MsgSendView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
