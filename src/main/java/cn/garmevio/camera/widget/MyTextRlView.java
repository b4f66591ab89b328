/*
 * A draggable text label: a centred TextView inside a RelativeLayout that the user moves with one
 * finger, rotates and resizes with two, and taps to cycle between plain text, a left bubble and a
 * right bubble. dispatchTouchEvent records the start position and margins on ACTION_DOWN and
 * rewrites the layout margins on each move, while two-finger moves feed setmRotation and
 * setmScale. touchBubbleCount is shared state: pinch rotation and scaling act only while it is a
 * multiple of 3, and changeBubble picks the look from its remainder. changeBubble, setTextSize and
 * setTextColor call TvOnClickListener.onChange without a null check, so the listener is expected
 * to be set first.
 */
package cn.garmevio.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.camera.EditPage;
import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;

public class MyTextRlView  extends RelativeLayout
{

	private Context mContext;
	public TextView
			tv_text;
	private TvOnClickListener mTvOnClickListener;

	public interface TvOnClickListener
	{
		public void onClick();

		public void onChange();
	}

	private int lastX;
	private int lastY;
	private int leftMargin;
	private int topMargin;
	private String mTextStr = "";

	/**
	 * Counts taps that changed the bubble; only the remainder mod 3 matters: 0 plain text, 1 left
	 * bubble, 2 right bubble.
	 */
	public int touchBubbleCount = 0;
	// 拖动过后为false，此时点击不切换气泡
	private boolean changeBubbleBoolean = true;

	public static final int DEFAULT_TEXTCOLOR = 0xffffffff;
	/**
	 * Colour chosen through setTextColor, reapplied when the cycle returns to plain text, since
	 * the bubble states force white.
	 */
	private int textColor;

	/**
	 * Sizes are in dip and 16 counts as scale 1, so MAX_TEXTSIZE corresponds to scale 3.75.
	 */
	public static final int MIN_TEXTSIZE = 16;
	public static final int MAX_TEXTSIZE = 60;
	/**
	 * User text size in dip; it stays 0 until setTextSize or setmScale assigns it.
	 */
	public float textSize;

	public MyTextRlView(Context context)
	{
		super(context);
		mContext = context;
		initView();
	}

	public MyTextRlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView()
	{
		setOnClickListener(mOnClickListener);
		tv_text = new TextView(mContext);
		// Keeps the text 280 narrower than the screen width, so long text wraps instead of running
		// off screen.
		tv_text.setMaxWidth(ShareData.getScreenW() - 280);
		tv_text.setSingleLine(false);
		tv_text.setTextSize(16);
		// 19 ems is the width at scale 1; setmScale and setTextSize divide it by the scale so the
		// wrapped width stays about the same as the text grows.
		tv_text.setMaxEms(19);
		tv_text.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(tv_text, rlp2);
	}

	public void setTvOnClickListener(TvOnClickListener mTvOnClickListener)
	{
		this.mTvOnClickListener = mTvOnClickListener;
	}
     @Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
    {
         // In pendant mode 3 the label ignores touches; returning false also keeps the click
         // listener from firing.
         if(EditPage.mCurrentPendantMode == 3) {
             return false;
         }else{
        	 
             try
             {
                 int ea = ev.getAction();
                 // Raw screen coordinates are used because the view itself moves during the drag,
                 // and view-local coordinates would shift with it.
                 float x=ev.getRawX();
                 float y=ev.getRawY();
                 int ix=(int)x;
                 int iy=(int)y;
                 switch (ea & MotionEvent.ACTION_MASK) 
                 {
                     case MotionEvent.ACTION_DOWN:
                     {
                         mode = DRAG;
                         lastX = ix;
                         lastY = iy;
                         // The margins at touch-down are the origin; each move adds the total
                         // finger offset to them instead of accumulating small steps.
                         RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) this.getLayoutParams();
                         leftMargin = rl.leftMargin;
                         topMargin = rl.topMargin;
                         // A new gesture starts as a possible tap; a move beyond the threshold
                         // below cancels it.
                         changeBubbleBoolean = true;
                     }
                         break;
                     case MotionEvent.ACTION_POINTER_DOWN:
                        {
                           mode = ZOOM;
                           // Only the plain-text state records the starting distance and angle,
                           // because bubble states ignore pinches.
                           if(touchBubbleCount % 3 == 0)
                           {  
                              oldDist = spacing(ev);//记录手指之间的距离
                              oldRotation = rotation(ev);
                           }
                        }
                        break;
                     case MotionEvent.ACTION_MOVE: {  
                         if (mode == DRAG)
                         {
                             int dx = ix - lastX;
                             int dy = iy - lastY;
                             // Moves under 5 scaled px on both axes still count as a tap, so a
                             // slightly shaky tap still switches the bubble.
                             if(Math.abs(dx) < ShareData.PxToDpi_xhdpi(5) && Math.abs(dy) < ShareData.PxToDpi_xhdpi(5))
                             {

                             }else
                             {
                                 changeBubbleBoolean = false;
                             }
                             moveViewWithFinger(leftMargin + dx, topMargin + dy);
                         }
                         else if(mode == ZOOM)
                         {
                           if(touchBubbleCount % 3 == 0)
                           {
                              // Angle change since the second finger went down, added to the
                              // current rotation on every move.
                              float mRotation = rotation(ev) - oldRotation;
                              setmRotation(mRotation);

                              float newDist = spacing(ev);
                              float spacing = Math.abs(newDist - oldDist);
                              // Scaling waits until the finger distance has changed by more than
                              // 50 scaled px; then the ratio is applied and becomes the new
                              // baseline, so size changes in steps. Example: 200 to 300 px gives
                              // scale 1.5.
                              if(spacing > ShareData.PxToDpi_xhdpi(50))
                              {
                                 float x_mScale = newDist / oldDist; //当前距离/之前距离
                                 setmScale(x_mScale);
                                 oldDist = newDist;
                              }
                           }
                         }
                         mTvOnClickListener.onChange();
                     }
                     break;
                     case MotionEvent.ACTION_UP:
                     break;
                     case MotionEvent.ACTION_POINTER_UP:
                     break;
                 }

             }
             catch (Exception e){
                 e.printStackTrace();
             }
             return super.dispatchTouchEvent(ev);
             
         }
      }

   private static final int NONE = 0;
   private static final int DRAG = 1;
   private static final int ZOOM = 2;
   /**
    * Set to DRAG on each ACTION_DOWN and to ZOOM when a second finger lands; it is not reset on
    * release, so the click that ends a pinch is ignored by mOnClickListener.
    */
   int mode = NONE;
   private float oldDist = 1f;
   private float oldRotation = 0f;
    OnClickListener mOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
           if(mode != ZOOM)
           {
              changeBubble();
           } 
        }
    };
    float mRotation = 0;
    float mScale = 1;

    public void setmRotation(float rotation){
          // Rotation is relative: the delta is added to the view's current rotation, and mRotation
          // keeps the total so changeBubble can restore it.
          mRotation = getRotation() + rotation;
          setRotation(mRotation);
    }

    public void setmScale(float scale){
          // Clamps textSize*scale into 16..60 and derives mScale as size/16. Example: 20 dip at
          // scale 1.5 gives 30 dip, mScale 1.875 and (int)(19/1.875) = 10 max ems; 50 at 1.5
          // clamps to 60 with mScale 3.75; a result at or below 16 resets to 16 and mScale 1.
          if(textSize * scale >= MAX_TEXTSIZE)
          {
             mScale = MAX_TEXTSIZE / 16f;
             textSize = MAX_TEXTSIZE;
          }else
          if(textSize * scale > MIN_TEXTSIZE)  
          {
              textSize = textSize * scale;
              mScale = textSize / (MIN_TEXTSIZE * 1f);
          }else
          {
             mScale = 1;
             textSize = MIN_TEXTSIZE;
          }
          tv_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
          tv_text.setMaxEms((int)(19 / mScale));
    }

    private void moveViewWithFinger(int x, int y)
    {
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        // The large negative right and bottom margins let the view extend past the parent's right
        // and bottom edges instead of being squeezed.
        params.setMargins(x, y, -ShareData.getScreenW(), -ShareData.m_screenRealHeight);
    	this.setLayoutParams(params);
    }

    /**
     * 点击水泡，在透明、左气泡、右气泡之间切换
     */
    public  void changeBubble ()
    {
       // A drag clears changeBubbleBoolean, so the click that ends a drag does not cycle the
       // bubble.
       if(changeBubbleBoolean == true)
       {
          touchBubbleCount++;
          if(touchBubbleCount % 3 == 0)
          {
             // Back to plain text: restores the user's rotation, size, width and colour, which the
             // left-bubble state overrode.
             tv_text.setBackground(null);
             setRotation(mRotation);
             tv_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
             tv_text.setMaxEms((int)(19 / mScale));
             tv_text.setTextColor(textColor);
          }else if(touchBubbleCount % 3 == 1)
          {
             tv_text.setBackgroundResource(R.drawable.ic_text_bubble_left);
             // Bubble states show the text upright, at the default 16 dip and in white.
             setRotation(0);
             setScaleX(1);
             setScaleY(1);
             tv_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
             tv_text.setMaxEms(19);
             tv_text.setTextColor(DEFAULT_TEXTCOLOR);
          }else
          {
             // The right bubble keeps the left bubble's reset settings and changes only the
             // background.
             tv_text.setBackgroundResource(R.drawable.ic_text_bubble_right);
          }
          mTvOnClickListener.onChange();
       }
    }

	public void setText(String text)
	{
		mTextStr = text;
		tv_text.setText(mTextStr);
	}

	public void setTextSize(float text_size)
	{
          if(textSize != text_size)
          {
            this.textSize = text_size;
            // Keeps mScale consistent with the new size; for example, 32 dip gives mScale 2 and
            // (int)9.5 = 9 max ems.
            mScale = textSize / (MIN_TEXTSIZE * 1f);
            tv_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,text_size);
            tv_text.setMaxEms((int)(19 / mScale));
            mTvOnClickListener.onChange();
          }
	}

	public void setTextColor(int text_color)
	{
          // Unchanged values are skipped, so onChange fires only on a real change; setTextSize
          // does the same.
          if(textColor != text_color)
          {
	         this.textColor = text_color;
	         tv_text.setTextColor(text_color);
	         mTvOnClickListener.onChange();
          }
	}


	 /**
  * 计算两点之间的距离
  *
  * @param event
  * @return
  */
private float spacing(MotionEvent event) {
 //x轴之间的距离
 float x = event.getX(0) - event.getX(1);
 //y轴之间的距离
 float y = event.getY(0) - event.getY(1);
 //将系统返回的double类型转化为float
 return (float)Math.sqrt(x * x + y * y);
 }

 /**
  * 旋转角度
  *
  */
 private float rotation(MotionEvent event) {
 // Uses the first two pointers in view coordinates; atan2 gives the line's angle in degrees from
 // -180 to 180, so only differences between these values are used.
 double delta_x = (event.getX(0) - event.getX(1));
 double delta_y = (event.getY(0) - event.getY(1));
 double radians = Math.atan2(delta_y, delta_x);
 return (float)Math.toDegrees(radians);
 }


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
