/*
 * Makes getItem return the element at position within the array that index mSelect picks out of
 * the inherited getmImgListN.
 */
package cn.garmevio.message.adapter;

import android.content.Context;

import cn.garmevio.camera.adapter.ImgAdapter;

public class TextMsgImgAdapter extends ImgAdapter{

    public TextMsgImgAdapter(Context context) {
        super(context);
    }

    @Override
    public Object getItem(int position) {
        return getmImgListN.get(mSelect)[position];
    }
}
