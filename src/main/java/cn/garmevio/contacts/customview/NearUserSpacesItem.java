/*
 * Item decoration that pads every item on all four sides by a fresh random amount, so spacing
 * varies between items and between layout passes.
 */
package cn.garmevio.contacts.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.tianutils.ShareData;

import java.util.Random;

public class NearUserSpacesItem extends RecyclerView.ItemDecoration{
    private int space;
    private int verticalSpace;
    private int horizontalSpace;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Random rand = new Random();
        // Example: if ShareData.getScreenH() returns 1920, this is nextInt(9) + 28, so 28 to 36
        // pixels; a height below 200 makes the bound 0, which Random.nextInt rejects.
        verticalSpace = rand.nextInt(ShareData.getScreenH() * 1/200) + ShareData.getScreenH() * 3/200; //屏幕高度的3/200~4/200
        horizontalSpace = rand.nextInt(15) + 23; //23~37
        outRect.left = horizontalSpace;
        outRect.right = horizontalSpace;
        outRect.bottom = verticalSpace;
        outRect.top = verticalSpace;
    }
}
