/*
 * Builds, entirely in code, the vertical screen shown when the album is empty. From top to bottom
 * it holds a tappable import row with a divider, an up arrow and a hint, a bold headline and
 * subtitle, a take-photo image, and at the very bottom a row inviting the user to set a story
 * password. All children are created once in the constructor. Three public methods later install
 * click listeners on the import row, the take-photo image and the password text. The password row
 * starts hidden when a stored album code is found, and callers can change its visibility
 * afterwards.
 */
package cn.garmevio.album.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.album.utils.ClickEffectUtil;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.tianutils.ShareData;

public class MyAlbumEmptyLayout extends LinearLayout{
    private View dividerLine;
    private ImageView arrowUp;
    private ImageView arrowRight;
    private TextView hintText;
    private TextView indicationTextInBold;
    private TextView normalIndication;
    private TextView secretAlbumIndication;
    /**
     * Kept as a field so its visibility can be set both by the stored-code check at construction
     * and by setSecretAlbumIndicationVisibility.
     */
    private RelativeLayout secretIndicationContainer;
    private ImageView takePhotoImage;
    private ImageView importPhotoBtn;
    private ImageView secretIcon;
    private TextView importPhotoText;
    /**
     * The whole row is the click target, so a tap on either the icon or the label reaches the
     * listener given to importPhotosToServer.
     */
    private LinearLayout importContainer;

    public MyAlbumEmptyLayout(Context context) {
        super(context);
        initView(context);
    }

    public MyAlbumEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Shared by both constructors. The order of the addView calls fixes the top-to-bottom order of
     * the stack, and every pixel size passes through ShareData.PxToDpi_xhdpi.
     */
    private void initView(Context context){
        setOrientation(LinearLayout.VERTICAL);

        //可导入服务器图片、相册内图片
        importContainer = new LinearLayout(context);
        importContainer.setOrientation(LinearLayout.HORIZONTAL);
        importContainer.setGravity(Gravity.CENTER);
        // The row fills the width and has a fixed height of 90 scaled units.
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,ShareData.PxToDpi_xhdpi(90));
        addView(importContainer,params);

        // The press effect uses white and a light grey. It is attached here, before any listener
        // is installed.
        ClickEffectUtil.addViewClickEffect(importContainer,Color.parseColor("#ffffff"),Color.parseColor("#f5f5f5"));

        importPhotoBtn = new ImageView(context);

        LinearLayout.LayoutParams paramsImport = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        paramsImport.gravity = Gravity.CENTER;
        importPhotoBtn.setBackgroundResource(R.drawable.facechat_album_import_photo_bg);
        importPhotoBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
        importContainer.addView(importPhotoBtn,paramsImport);

        final LinearLayout.LayoutParams paramsText = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        paramsText.gravity = Gravity.CENTER;
        // Keeps 10 scaled units between the icon and the label.
        paramsText.leftMargin = ShareData.PxToDpi_xhdpi(10);
        importPhotoText = new TextView(context);
        importPhotoText.setGravity(Gravity.CENTER);
        importPhotoText.setText("导入");
        importPhotoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        importPhotoText.setTextColor(Color.parseColor("#5a5a5a"));
        importContainer.addView(importPhotoText,paramsText);

        dividerLine = new View(context);
        dividerLine.setBackgroundColor(Color.parseColor("#ededed"));
        // A 1-unit-tall line spanning the full width directly under the import row.
        LinearLayout.LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT,ShareData.PxToDpi_xhdpi(1));
        addView(dividerLine,dividerParams);

        arrowUp = new ImageView(context);
        LinearLayout.LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        arrowUp.setImageResource(R.drawable.facechat_album_arrow_up);
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        params1.topMargin = ShareData.PxToDpi_xhdpi(10);
        addView(arrowUp, params1);

        hintText = new TextView(context);
        hintText.setText("你还可以从系统相册中导入以往的作品");
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextColor(Color.parseColor("#bababa"));
        LinearLayout.LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        params2.topMargin = ShareData.PxToDpi_xhdpi(10);
        addView(hintText, params2);

        indicationTextInBold = new TextView(context);
        indicationTextInBold.setText("每个人都有自己的故事");
        indicationTextInBold.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        indicationTextInBold.setTextColor(Color.parseColor("#000000"));
        indicationTextInBold.setTypeface(Typeface.DEFAULT_BOLD);
        indicationTextInBold.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.CENTER_HORIZONTAL;
        // The 226-unit top margin opens a large gap below the hint, pushing the headline group
        // well below the import area.
        params3.topMargin = ShareData.PxToDpi_xhdpi(226);
        addView(indicationTextInBold,params3);

        normalIndication = new TextView(context);
        normalIndication.setText("还没有? 快使用简讯做个有故事的人");
        normalIndication.setTextColor(Color.parseColor("#666666"));
        normalIndication.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        normalIndication.setTextColor(Color.parseColor("#666666"));
        normalIndication.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params4.gravity = Gravity.CENTER_HORIZONTAL;
        params4.topMargin = ShareData.PxToDpi_xhdpi(40);
        addView(normalIndication,params4);

        takePhotoImage = new ImageView(context);
        // Clickable from the start, so it consumes taps even before takePhotos supplies a
        // listener.
        takePhotoImage.setClickable(true);
        LinearLayout.LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        takePhotoImage.setImageResource(R.drawable.facechat_album_take_photo_img);
        params5.gravity = Gravity.CENTER_HORIZONTAL;
        params5.topMargin = ShareData.PxToDpi_xhdpi(80);
        addView(takePhotoImage,params5);

        secretIndicationContainer = new RelativeLayout(context);
        // A MATCH_PARENT height inside a vertical LinearLayout gives this container the space left
        // below the take-photo image. Its bottom edge is therefore the bottom of this layout.
        LayoutParams params6 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(secretIndicationContainer,params6);
        // Checked only once, at construction, so a stored code hides the row. A null, empty or "0"
        // value leaves the row visible. Later changes to the code show up only through
        // setSecretAlbumIndicationVisibility.
        if (validateIsSettingCode()){
            secretIndicationContainer.setVisibility(GONE);
        }

        LinearLayout subContaner = new LinearLayout(context);
        subContaner.setOrientation(LinearLayout.HORIZONTAL);
        subContaner.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the container's bottom with a 134-unit margin, so the row keeps that distance
        // from the bottom of this layout whatever the screen height.
        subParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        subParams.bottomMargin = ShareData.PxToDpi_xhdpi(134);
        secretIndicationContainer.addView(subContaner,subParams);

        secretIcon = new ImageView(context);
        secretIcon.setImageResource(R.drawable.facechat_album_secret_icon);
        // FILL_PARENT height lets the icon take the row's height instead of its own.
        LayoutParams params7 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
        subContaner.addView(secretIcon,params7);

        secretAlbumIndication = new TextView(context);
        secretAlbumIndication.setText("设置故事密码保护你的隐私");
        secretAlbumIndication.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        secretAlbumIndication.setTextColor(Color.parseColor("#666666"));
        secretAlbumIndication.setGravity(Gravity.CENTER);
        // Only this text is clickable. The icon and the arrow beside it do not get the listener
        // from setAlbumPasswordForPrimacy.
        secretAlbumIndication.setClickable(true);
        LinearLayout.LayoutParams params8 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params8.leftMargin = ShareData.PxToDpi_xhdpi(10);
        subContaner.addView(secretAlbumIndication,params8);

        arrowRight = new ImageView(context);
        arrowRight.setImageResource(R.drawable.facechat_album_arrow_right_bg);
        LinearLayout.LayoutParams params9 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params9.leftMargin = ShareData.PxToDpi_xhdpi(10);
        subContaner.addView(arrowRight,params9);
    }

    /**
     * True only when the album code tag is neither empty nor "0". TextUtils.isEmpty also returns
     * true for null, so equals never runs on null. For example, an unset tag gives false, "0"
     * gives false, and any other text gives true.
     */
    private boolean validateIsSettingCode(){
        String localAlbumCode = FCTagMgr.GetTagValue(getContext(), FCTags.ALBUM_CODE);
        return !TextUtils.isEmpty(localAlbumCode) && !localAlbumCode.equals("0");
    }

    /**
     * 导入服务器中或相册里的图片
     * @param listener 点击导入按钮后的监听器
     */
    public void importPhotosToServer(View.OnClickListener listener){
        // Replaces any listener set earlier. The tap is received by the whole row, not just the
        // icon.
        importContainer.setOnClickListener(listener);
    }

    /**
     * 拍照入口
     * @param listener 点击事件
     */
    public void takePhotos(View.OnClickListener listener){
        takePhotoImage.setOnClickListener(listener);
    }

    /**
     * 设置故事密码
     */
    public void setAlbumPasswordForPrimacy(View.OnClickListener listener){
        secretAlbumIndication.setOnClickListener(listener);
    }

    public void setSecretAlbumIndicationVisibility(int visibility){
        // Takes a View visibility constant such as VISIBLE or GONE. GONE also gives the
        // container's space back to the vertical stack.
        secretIndicationContainer.setVisibility(visibility);
    }
}
