/*
 * ImageView-based button that shows one image normally and another while pressed, through a
 * StateListDrawable built from either resource ids or bitmaps, optionally tinted with a color.
 * mResType records which source is in use so setSwitchState can rebuild the drawable with the two
 * images swapped, which is how setChecked shows the checked look. The first resource setup while
 * isOrigin is false fixes the ids (and, on the plain path, the alpha) that later swaps return to.
 * Touches dim the image to mAlpha while held, and onDraw rotates the drawing by mDegree around the
 * view centre.
 */
package cn.garmevio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.garmevio.pocolibs.R;

public class PressedButton extends ImageView {

    /**
     * Resource ids recorded by the first resource-based setup; -1 means none, and setSelector
     * ignores a pair containing -1.
     */
    private int mResIdNormal = -1;
    private int mResIdPress = -1;

    /**
     * Bitmaps the button holds and recycles when they are replaced, so callers hand them over when
     * they pass them in.
     */
    private Bitmap mBmpNormal = null;
    private Bitmap mBmpPress = null;

    private StateListDrawable selector = null;

    /**
     * Image alpha (0 to 255) applied while a touch is down; 255 leaves the image unchanged.
     */
    private int mAlpha = 255;
    /**
     * Rotation in degrees used by onDraw; width and height below give its pivot.
     */
    private int mDegree;
    private int width;
    private int height;
    /** 图片类型，1=资源图片， 2=Bitmap */
    private int mResType;
    /**
     * Last tint color; 0 means no tint.
     */
    private int mColor;
    /**
     * True while the bitmap drawable shows the pressed bitmap as its resting state, so
     * setSwitchState can recover the original order.
     */
    private boolean isSwapBmp;

    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * While false, the next resource setup records its ids as the originals; the tag overloads can
     * set it back to false.
     */
    private boolean isOrigin;//没有被替换原始的按键状态
    private boolean isChecked = false;//default is false

    public PressedButton(Context context)
    {
        // Passes null attributes, so no image is set until a setButtonImage call.
        this(context, null);
    }

    public PressedButton(Context context, AttributeSet attrs)
    {
        this(context, attrs , 0);
    }

    public PressedButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER_INSIDE);

        if (attrs != null)
        {
            // pressedAlpha defaults to 255, so there is no dimming on touch unless the layout sets
            // it; missing image attributes stay -1.
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PressedButton, defStyle, 0);

            mResIdNormal = mTypedArray.getResourceId(R.styleable.PressedButton_normalImg, -1);
            mResIdPress = mTypedArray.getResourceId(R.styleable.PressedButton_pressedImg, -1);
            mAlpha = mTypedArray.getInteger(R.styleable.PressedButton_pressedAlpha, 255);
            // The TypedArray must be recycled after reading; its values are already stored in the
            // fields.
            mTypedArray.recycle();

            // With either id left at -1, setSelector draws nothing and the view stays empty.
            setButtonImageAndAlpha(mResIdNormal, mResIdPress, mAlpha);
        }
    }

    /**
     * Unlike the attribute constructors, this one keeps ImageView's default scale type and the
     * default alpha of 255.
     */
    public PressedButton(Context context, int imgResId, int pressResId)
    {
        super(context);

        setButtonImage(imgResId, pressResId);
    }

    public void setButtonImage(int normalImg, int pressImg)
    {
        setButtonImageAndAlpha(normalImg, pressImg, mAlpha);
    }

    public void setButtonImage(int normalImg, int pressImg, boolean tag)
    {
        // tag = true clears isOrigin so this call's ids become the new originals that
        // setSwitchState returns to; tag = false keeps the current originals.
        isOrigin = !tag;
        setButtonImageAndAlpha(normalImg, pressImg, mAlpha);
    }

    public void setButtonImage(int normalImg, int pressImg, boolean tag, int color)
    {
        isOrigin = !tag;
        // 0 and -1 both mean no tint; as -1 is the int for opaque white (0xFFFFFFFF), white cannot
        // be used as a tint here.
        if(color == 0 || color == -1)
        {
            mColor = 0;//重设当前颜色用
            setButtonImageAndAlpha(normalImg, pressImg, mAlpha);
        }
        else
        {
            // Records the ids as originals like setButtonImageAndAlpha does, but leaves mAlpha as
            // it is.
            if(isOrigin == false)
            {
                mResIdNormal = normalImg;
                mResIdPress = pressImg;
                isOrigin = true;
                isChecked = true;
            }
            mColor = color;
            // Resources are decoded to bitmaps so changeColor can tint them; the result goes
            // through the bitmap path, which sets mResType to 2.
            Bitmap bmpNormal = BitmapFactory.decodeResource(getContext().getResources(), normalImg);
            Bitmap bmpPressed = BitmapFactory.decodeResource(getContext().getResources(), pressImg);
            setButtonImage(bmpNormal, bmpPressed, color, mAlpha);
        }
    }

    public void setButtonImage(int normalImg, int pressImg, float alpha)
    {
        setButtonImageAndAlpha(normalImg, pressImg, getAlpha(alpha));
    }

    private void setButtonImageAndAlpha(int normalImg, int pressImg, int alpha)
    {
        // Only the first call, or the first after a tag reset, stores ids and alpha; later calls,
        // such as the swaps from setSwitchState, change only the shown selector, so the originals
        // survive.
        if(isOrigin == false)
        {
            mResIdNormal = normalImg;
            mResIdPress = pressImg;
            mAlpha = checkAlpha(alpha);
            isOrigin = true;
            isChecked = true;
        }
        // Type 1 tells setSwitchState to swap resource ids rather than bitmaps.
        mResType = 1;
        setSelector(normalImg, pressImg);
    }

    private void setButtonImage(int normalImg, int pressImg, int color, int alpha)
    {
        if(color == 0 || color == -1)
        {
            mColor = 0;//重设当前颜色用
            setButtonImageAndAlpha(normalImg, pressImg, alpha);
        }
        else
        {
            Bitmap bmpNormal = BitmapFactory.decodeResource(getContext().getResources(), normalImg);
            Bitmap bmpPressed = BitmapFactory.decodeResource(getContext().getResources(), pressImg);
            setButtonImage(bmpNormal, bmpPressed, color, alpha);
        }
    }

    public void setButtonImage(int normalImg, int pressImg, int color, float alpha)
    {
        setButtonImage(normalImg, pressImg, color, getAlpha(alpha));
    }

    public void setButtonImage(int normalImg, int pressImg, int color)
    {
        setButtonImage(normalImg, pressImg, color, mAlpha);
    }

    private void setSelector(int normalImg, int pressImg)
    {
        Resources res = getContext().getResources();

        // Does nothing when either id is -1, leaving the previous image shown.
        if (normalImg != -1 && pressImg != -1)
        {
            selector = new StateListDrawable();
            // Pressed must be added before enabled: StateListDrawable uses the first matching
            // entry, and a pressed view also matches state_enabled, so the reverse order would
            // never show the pressed image.
            selector.addState(new int[] { android.R.attr.state_pressed },
                    res.getDrawable(pressImg));
            selector.addState(new int[] { android.R.attr.state_enabled },
                    res.getDrawable(normalImg));
            if (selector != null || normalImg == -1)
            {
                setImageDrawable(selector);
                return;
            }

            setImageResource(normalImg);
        }
    }

    private int checkAlpha(int alpha)
    {
        // Clamps to 0 to 255, e.g. 300 becomes 255 and -5 becomes 0.
        if(alpha < 0) alpha = 0;
        else if(alpha > 255) alpha = 255;
        return alpha;
    }

    private int getAlpha(float alpha)
    {
        // Clamps to 0 to 1, then scales and truncates: 0.5f gives 127, not 128, and 1.5f gives
        // 255.
        if(alpha < 0) alpha = 0f;
        else if(alpha > 1) alpha = 1f;
        return (int)(alpha * 255f);
    }

    public void setButtonImage(Bitmap normalBmp, Bitmap pressedBmp)
    {
        setButtonImage(normalBmp, pressedBmp, mAlpha);
    }

    public void setButtonImage(Bitmap normalBmp, Bitmap pressedBmp, float alpha)
    {
        setButtonImage(normalBmp, pressedBmp, getAlpha(alpha));
    }

    public void setButtonImage(Bitmap normalBmp, Bitmap pressedBmp, int alpha)
    {
        // The held bitmaps are recycled before the new ones are stored, so passing a bitmap the
        // button already holds would recycle it; setSwitchState clears the fields first for this
        // reason.
        if (mBmpNormal != null && mBmpNormal.isRecycled() == false){
            mBmpNormal.recycle();
            mBmpNormal = null;
        }
        if (mBmpPress != null && mBmpPress.isRecycled() == false){
            mBmpPress.recycle();
            mBmpPress = null;
        }
        mBmpNormal = normalBmp;
        mBmpPress = pressedBmp;
        // If either new bitmap is null or recycled, returns before changing alpha, type or the
        // drawable, while the fields already hold the new values.
        if (mBmpNormal == null || mBmpNormal.isRecycled() == true
                || mBmpPress == null || mBmpPress.isRecycled() == true)
            return;

        // Unlike the resource path, alpha is updated on every bitmap call.
        mAlpha = checkAlpha(alpha);
        mResType = 2;
        setSelector(mBmpNormal, mBmpPress);
    }

    public void setButtonImage(Bitmap normalBmp, Bitmap pressedBmp, int color, int alpha)
    {
        // A fresh pair starts unswapped, so the next setSwitchState treats it as the normal order.
        isSwapBmp = false;
        if(color == 0 || color == -1)
        {
            mColor = 0;//重设当前颜色用
            setButtonImage(normalBmp, pressedBmp, alpha);
        }
        else
        {
            mColor = color;
            // Tinting may return a mutable copy instead of the input; whichever comes back is what
            // the button then holds and recycles.
            normalBmp = changeColor(normalBmp, color);
            pressedBmp = changeColor(pressedBmp, color);
            setButtonImage(normalBmp, pressedBmp, alpha);
        }
    }

    public void setButtonImage(Bitmap normalBmp, Bitmap pressedBmp, int color, float alpha)
    {
        setButtonImage(normalBmp, pressedBmp, color, getAlpha(alpha));
    }

    private void setSelector(Bitmap normalBmp, Bitmap pressedBmp)
    {
        // Both bitmaps are required; otherwise the current drawable stays.
        if (normalBmp == null || pressedBmp == null)
            return;

        Resources res = getContext().getResources();
        selector = new StateListDrawable();
        selector.addState(new int[] { android.R.attr.state_pressed },
                new BitmapDrawable(res, pressedBmp));
        selector.addState(new int[] { android.R.attr.state_enabled },
                new BitmapDrawable(res, normalBmp));
        if (selector != null || normalBmp == null)
        {
            setImageDrawable(selector);
            return;
        }

        setImageBitmap(normalBmp);
    }

    public Bitmap changeColor(Bitmap src, int color)
    {
        Bitmap b = src;
        if(src != null && src.isRecycled() == false)
        {
            // Canvas needs a mutable bitmap, so an immutable source is copied as ARGB_8888 and
            // left untouched, while a mutable source is tinted in place and returned itself.
            if (!src.isMutable())
            {
                b = src.copy(Bitmap.Config.ARGB_8888, true);
            }
            Canvas c = new Canvas(b);
            // SRC_IN keeps each pixel's alpha and replaces its colour: with red, a
            // half-transparent black pixel becomes half-transparent red and transparent areas stay
            // transparent.
            c.drawColor(color, PorterDuff.Mode.SRC_IN);
        }
        return b;
    }

    public void setChecked(boolean checked)
    {
        // setSwitchState(false) shows the swapped images, so checked = true draws the pressed
        // image as the resting one; isChecked is set again here because setSwitchState stores the
        // inverted value, and the listener fires on every call, even without a change.
        setSwitchState(!checked);
        isChecked = checked;
        if (mOnCheckedChangeListener != null)
        {
            mOnCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setSwitchState(boolean switchState)
    {
        // With mResType still 0 (no image set), nothing is redrawn and only isChecked changes.
        if(mResType == 1)
        {
            // isOrigin is already true on this path, so these calls leave mResIdNormal and
            // mResIdPress unchanged and the swap can be undone.
            if(switchState == true) setButtonImage(mResIdNormal, mResIdPress);
            else setButtonImage(mResIdPress, mResIdNormal);
        }
        else if(mResType == 2)
        {
            Bitmap normalBmp = mBmpNormal;
            Bitmap pressedBmp = mBmpPress;
            // Undoes the current swap first so normalBmp and pressedBmp are back in the original
            // order.
            if(isSwapBmp == true)
            {
                normalBmp = mBmpPress;
                pressedBmp = mBmpNormal;
            }
            // Cleared so setButtonImage does not recycle the very bitmaps it is about to reuse.
            mBmpNormal = null;
            mBmpPress = null;
            if(switchState == true)
            {
                // The two-argument overload does not reset isSwapBmp, so the value set here is
                // kept.
                isSwapBmp = false;
                setButtonImage(normalBmp, pressedBmp);
            }
            else
            {
                isSwapBmp = true;
                setButtonImage(pressedBmp, normalBmp);
            }
        }
        isChecked = switchState;
    }

    /**
     * Returns the checked state of the PressedButton
     *
     * @return The checked state of the PressedButton
     */
    public boolean isChecked() {
        return isChecked;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // ImageView.setAlpha(int) sets the image alpha from 0 to 255; the image dims to mAlpha
        // while held and returns to 255 on release or cancel, other actions leave it as is.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
            setAlpha(mAlpha);
        else if(event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)
            setAlpha(255);
        // Still delegates so normal click and pressed-state handling happen.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Falls back to the laid-out size when the measured size is 0. width and height are the
        // rotation pivot.
        if (width == 0) {
            width = getWidth();
        }
        if (height == 0) {
            height = getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // save and restore limit the rotation to this view's own drawing; before the first measure
        // width and height are 0, so the pivot is the top-left corner, and the touch area never
        // rotates.
        canvas.rotate(mDegree, width/2, height/2);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setRotate(int degree) {
        mDegree = degree;
        // invalidate schedules onDraw with the new angle.
        invalidate();
    }

    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param buttonView The compound button view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        void onCheckedChanged(View buttonView, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Only one listener is kept; a new call replaces it and null stops notifications.
        mOnCheckedChangeListener = listener;
    }

}
