/*
 * Shows a splash page and then hands control to the home page, while checking for an app update in
 * the background. The page draws an optional background bitmap scaled to its width and an optional
 * bottom bitmap. SetData adds a centred logo that fades in, starts the update check and schedules
 * the hand-off to the site after a short delay. If the update check succeeds, its callback opens
 * one of two dialogs depending on the result's update type. Both dialogs dim the activity window
 * while open.
 */
package cn.garmevio.bootimg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.bootimg.site.BootImgPageSite;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.entity.UpdataAppInfo;
import cn.garmevio.setting.utils.SettingBiz;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.system.ConfigIni;
import cn.garmevio.system.SysConfig;
import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.tianutils.ShareData;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.List;

public class BootImgPage extends IPage
{
	/**
	 * Kept so the update check and both dialogs can use it; the dialogs cast it to Activity, so
	 * the page must be built with an Activity context.
	 */
	private Context mContext;
	private static final String TAG = "开机启动";
	protected AnimationView mView;
	protected Bitmap m_bmp;
	protected Bitmap m_marketLogo;
	protected Matrix m_marketLogoMatrix;
	/**
	 * Set true in InitData and cleared once the delayed hand-off runnable has run.
	 */
	protected boolean m_uiEnabled;
	/**
	 * Chooses which path calls OnHome: the delayed runnable in SetData when false, or onPageResult
	 * when true.
	 */
	protected boolean m_openMyWeb = false;
	/**
	 * Reused on every onDraw so drawing does not allocate a new Matrix or Paint each frame.
	 */
	protected Matrix temp_matrix = new Matrix();
	protected Paint temp_paint = new Paint();
	protected BootImgPageSite m_site;
	/**
	 * The site must be a BootImgPageSite or the cast fails; statistics are recorded only after
	 * data and UI are initialised.
	 */
	public BootImgPage(Context context, BaseSite site)
	{
		super(context, site);

		m_site = (BootImgPageSite)site;
		mContext=context;
		InitData();
		InitUI();

		StatService.onPageStart(getContext(), TAG);
		TongJi2.AddCountByRes(getContext(), R.integer.启动总数_每日启动峰值线);
		// The event id is the integer resource converted to a string, and its label is the string
		// resource of the same name, matching the counter recorded just above.
		StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.启动总数_每日启动峰值线)), getResources().getString(R.string.启动总数_每日启动峰值线));
	}

	protected void InitData()
	{
		// Casts the context to Activity, so a non-Activity context fails here.
		ShareData.InitData((Activity)getContext());
		// A view group skips onDraw by default; clearing willNotDraw is what lets the background
		// and bottom bitmaps be painted.
		setWillNotDraw(false);

		m_uiEnabled = true;
	}

	protected void InitUI()
	{
		ShareData.InitData((Activity)getContext());
		setBackgroundColor(0xfffffd00);
	}



	@Override
	protected void onDraw(Canvas canvas)
	{
		//背景{
		if(m_bmp != null && !m_bmp.isRecycled())
		{
			temp_matrix.reset();
			// Scales uniformly by width only, keeping the aspect ratio; for example, a 720-wide
			// bitmap in a 1080-wide view gives a scale of 1.5, and its height grows by the same
			// factor.
			float scale = getWidth() / (float)m_bmp.getWidth();
			temp_matrix.postScale(scale, scale);
			temp_paint.reset();
			temp_paint.setFilterBitmap(true);
			temp_paint.setAntiAlias(true);
			canvas.drawBitmap(m_bmp, temp_matrix, temp_paint);
		}
		//}{底部logo

		if(m_marketLogo != null && !m_marketLogo.isRecycled())
		{
			// Reuses temp_paint as last configured, with m_marketLogoMatrix positioning the
			// bitmap.
			canvas.drawBitmap(m_marketLogo, m_marketLogoMatrix, temp_paint);
		}
		//}
	}

	@Override
	public void SetData(final HashMap<String, Object> params)
	{
		// Delay in milliseconds before the page hands off to home.
		int showTime = 800;
		// Places the logo top at 35% of screen height, raised by 70 converted units; on a
		// 1920-high screen that starts from 672.
		int logoY=(int)(ShareData.m_screenHeight* 0.35f)-ShareData.PxToDpi_xhdpi(70);

		ImageView logo = new ImageView(getContext());
		logo.setImageResource(R.mipmap.ic_booting_bakc);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ShareData.PxToDpi_xhdpi(152), ShareData.PxToDpi_xhdpi(152));
		fl.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		fl.topMargin=logoY;
		addView(logo, fl);

		// The fade-in runs only on API 17 and above; older devices show the logo at once.
		if(Build.VERSION.SDK_INT >= 17)
		{   AlphaAnimation aa =new AlphaAnimation(0, 1);
			aa.setDuration(600);
			logo.startAnimation(aa);
		}

		int res = 0;
		String ver = SysConfig.GetAppVer(getContext());
		if(ver != null && ConfigIni.showChannelLogo)
		{
		}


		// A bottom logo is added only when a nonzero drawable resource was chosen above.
		if(res!=0)
		{
			ImageView sougouLogo=new ImageView(getContext());
			sougouLogo.setImageResource(res);


			FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT
			);
			logoParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
			logoParams.bottomMargin = ShareData.PxToDpi_xhdpi(65);
			addView(sougouLogo, logoParams);
		}
		// Started before the timer, so an update dialog can appear while the hand-off still fires
		// after showTime.
		checkUpdateApp();

		// After showTime the runnable hands off with true unless m_openMyWeb is set; m_uiEnabled
		// is cleared in either case.
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if(!m_openMyWeb)
				{
					m_site.OnHome(true, params);
				}
				m_uiEnabled = false;
			}
		}, showTime);
	}

	/**
	 * Left empty, so the back key does nothing while this page is shown.
	 */
	@Override
	public void onBack()
	{

	}

	@Override
	public void onClose()
	{
		// Frees the background bitmap and clears the animation view before ending the statistics
		// page and running the base close.
		if(m_bmp != null)
		{
			m_bmp.recycle();
			m_bmp = null;
		}
		if(mView != null)
		{
			mView.ClearAll();
			mView = null;
		}
		StatService.onPageEnd(getContext(), TAG);
		super.onClose();
	}

	@Override
	public void onPageResult(int siteID, HashMap<String, Object> params)
	{
		super.onPageResult(siteID, params);

		// When m_openMyWeb is set, the hand-off happens here with false instead of in the delayed
		// runnable.
		if(m_openMyWeb)
		{
			m_site.OnHome(false, params);
		}
	}

	private void checkUpdateApp(){
		SettingBiz.isUpdateApp(mContext, new Handler(), new RequestCallback<UpdataAppInfo>() {
			@Override
			public void callback(UpdataAppInfo obj) {
				// A null response is ignored; only status code 0 is handled, and within it only
				// update types 2 and 3 show a dialog.
				if (obj != null)
				{
					switch (obj.getData().getStatus().getCode()) {
						case 0:
							//请求成功
							UpdataAppInfo.DataBean.ResultBean result
									=obj.getData().getResult();
							{
								switch (result.getUpdate_type()) {
									case 2:
										//版本更新
										UpdataAppInfo.DataBean.ResultBean.DetailsBean details=
												result.getDetails();
										List<String> val=
												details.getVal();
										UpdataAppInfo.DataBean.ResultBean.TitleBean title=result.getTitle();
										String titleVal= title.getVal();
										String versionVal= result.getVersion().getVal();
										String getVersion = FCSystemMgr.GetTagValue(mContext, "version");
										if(!TextUtils.isEmpty(getVersion)){
											if(getVersion.equals(versionVal)){
											}
										}

										// Joins the title and version with a "V"; for example,
										// "Update" and "2.1" give "UpdateV2.1".
										showUpdateDialog(val,titleVal+"V"+versionVal);
										break;
									case 3:
										//系统消息
										showSystmUpdateDialog(result);
										break;

								}
							}

							break;
						default:
							break;
					}

				}
			}
		});
	}



    private void showUpdateDialog(List<String> val, String title){

        // This dialog cannot be cancelled by an outside touch or the back key; while it is open
        // the window alpha is 0.7, and the cancel listener restores it to 1.0.
        final BaseDialog dialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_update_remind);
        final WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = 0.7f;
        ((Activity) mContext).getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //设置透明度为1.0f
                WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
                param.alpha = 1.0f;
                ((Activity) mContext).getWindow().setAttributes(param);
            }
        });
        dialog.show();
        // Applied after show, so the back key cannot cancel the version dialog.
        dialog.setCancelable(false);
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.btn_enter:
                        try{
                            // Builds a market URI from the app's own package name; if no app can
                            // open it, startActivity throws and the catch shows a toast instead.
                            Uri uri = Uri.parse(
                                    "market://details?id="
                                            + mContext.getApplicationContext().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            // Needed because the activity may be started from a context that is
                            // not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }catch(Throwable e){
                            Toast.makeText(mContext, "还没有安装安卓市场，请先安装", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        break;

                }
            }
        };
        dialog.findViewById(R.id.btn_enter).setOnClickListener(dialogOnClickListener);
        // Container that gets one row per entry of val; a null or empty list adds no rows.
        final LinearLayout llayoutContent = (LinearLayout) dialog.findViewById(R.id.llayout_updateContent);

        ////////////////////循环添加内容小布局//////////////////////////
        if (val != null && val.size() > 0) {
            for (int i = 0; i < val.size(); i++) {
                 RelativeLayout  relativeLayout = new RelativeLayout(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                //////////////////////添加内容前图标//////////////////////////
                RelativeLayout.LayoutParams rIvParams = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xhdpi(10), ShareData.PxToDpi_xhdpi(10));
                // Each row has a 10x10 dot, 16 units from the top, with the text 16 units to its
                // right in a 430-wide, 15 sp, #333333 TextView.
                rIvParams.addRule(RelativeLayout.ALIGN_TOP);              //顶部对齐
                rIvParams.addRule(RelativeLayout.ALIGN_LEFT);            //左侧对齐
                rIvParams.topMargin = ShareData.PxToDpi_xhdpi(16);      //上方的距离
                ImageView imageView = new ImageView(mContext);
                // The id lets the RIGHT_OF rule below find the dot; every row reuses it, which
                // works because each rule is resolved within its own RelativeLayout.
                imageView.setId(R.id.iv_black_dot);
                imageView.setImageResource(R.mipmap.ic_black_dot);
                relativeLayout.addView(imageView, rIvParams);

                //////////////////////添加内容//////////////////////
                RelativeLayout.LayoutParams rTvParams = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xhdpi(430), LinearLayout.LayoutParams.WRAP_CONTENT);
                rTvParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_black_dot);
                rTvParams.leftMargin = ShareData.PxToDpi_xhdpi(16);
                TextView textView = new TextView(mContext);
                textView.setText(val.get(i));
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(15);
                relativeLayout.addView(textView, rTvParams);

                //////////////////添加内容布局///////////////////
                llayoutContent.addView(relativeLayout, layoutParams);
            }
        }

        // The dialog title is replaced only when a title was passed in.
        if (title!=null){
            TextView titleView=(TextView)dialog.findViewById(R.id.tv_title);
            titleView.setText(title);
        }
    }

    private void showSystmUpdateDialog(UpdataAppInfo.DataBean.ResultBean result){

        final BaseDialog dialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_system_update);
        final WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = 0.7f;
        ((Activity) mContext).getWindow().setAttributes(params);
        // This dialog can be cancelled by an outside touch or the back key, and either action runs
        // the listener that restores full window alpha.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //设置透明度为1.0f
                WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
                param.alpha = 1.0f;
                ((Activity) mContext).getWindow().setAttributes(param);
            }
        });
        dialog.show();
        dialog.setCancelable(true);
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.btn_enter:
                        // cancel() is what fires the OnCancelListener that restores the alpha;
                        // dismiss() alone would leave the window dimmed.
                        dialog.dismiss();
                        dialog.cancel();
                    default:
                        break;
                }
            }
        };
        // The title is always set; of the details list, only its first entry is shown, and the
        // subtitle only when present.
        dialog.findViewById(R.id.btn_enter).setOnClickListener(dialogOnClickListener);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(result.getTitle().getVal());
        if (result.getDetails()!=null) {
            ((TextView) dialog.findViewById(R.id.tv_details)).setText(result.getDetails().getVal().get(0));
        }
        if (result.getSubtitle()!=null) {
            ((TextView) dialog.findViewById(R.id.tv_subtitle)).setText(result.getSubtitle().getVal());
        }
    }
}
