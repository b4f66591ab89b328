/*
 * Routes images set by the loader into an ImageViewX through its X setters, so that the view's own
 * bitmap tracking runs. Any other view type falls back to the base ImageViewAware behaviour.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ImageViewAwareX extends ImageViewAware {

    public ImageViewAwareX(ImageView imageView) {
        super(imageView);
    }

    public ImageViewAwareX(ImageView imageViewX, boolean checkActualViewSize) {
        super(imageViewX, checkActualViewSize);
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        // The type check runs on each call, so one wrapper class handles both plain ImageViews and
        // ImageViewX.
        if(view instanceof  ImageViewX){
            ((ImageViewX) view).setImageBitmapX(bitmap);
        }else{
            super.setImageBitmapInto(bitmap, view);
        }
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        if(view instanceof ImageViewX){
            ((ImageViewX) view).setImageDrawableX(drawable);
        }else{
            super.setImageDrawableInto(drawable, view);
        }
    }
}
