/*
 * Toast-like overlay with a white text label centered in the layout. setText fills the label, and
 * showView makes the overlay visible, then hides it again after the given number of milliseconds
 * unless the time is 0.
 */
package cn.garmevio.live.weight;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 自定义Toast
 */
public class ToastView extends RelativeLayout
{
	private TextView tips_tv;
	private Context mContext;

	public ToastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void init()
	{
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		tips_tv=new TextView(mContext);
		tips_tv.setTextSize(13);
		tips_tv.setTextColor(Color.WHITE);
		tips_tv.setLayoutParams(params);
		addView(tips_tv);
	}

	public void setBGColor(int color){
		// The argument is applied as a background resource id, not as a color value.
		this.setBackgroundResource(color);
	}

	public void setText(String string){
		tips_tv.setText(string);
	}

	public void showView(int time){
        this.setVisibility(View.VISIBLE);
		// A time of 0 keeps the view visible until something else hides it. Earlier delayed hides
		// are not removed, so a hide posted by a previous call can still fire.
		if (time!=0)
		{
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					setVisibility(GONE);
				}
			}, time);
		}

	}

}
