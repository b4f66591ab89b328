/*
 * Shows a generated QR code for a fixed content string and lets the user cycle through nine
 * drawing styles. The user can also save the current image as a PNG, open CaptureActivity for a
 * scan result, and decode the displayed image back to text. mCurrentBitmap is the shared state:
 * each style switch replaces it, and saving and decoding both read it. currentQR selects the style
 * and runs from 1 to 9.
 */
package cn.garmevio.facechatlib.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.facechatlib.R;
import cn.garmevio.facechatlib.qrcode.decode.BitmapUtil;
import cn.garmevio.facechatlib.qrcode.decode.CreateDCode;
import cn.garmevio.facechatlib.qrcode.encode.QRCodeEncoder;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QRcodeActivity extends Activity implements View.OnClickListener {

	private ImageView mIvQRcode;
	private TextView mBtnSaveQRcode,mBtnNext;
	private int currentQR=1;
	private final String CONTENT = "poco";

	private Bitmap[] mBitmaps;
	private Bitmap mCurrentBitmap = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_qrcode);
		mIvQRcode = (ImageView) findViewById(R.id.iv_QRcode_QRcodeImage);
		mBtnSaveQRcode = (TextView) findViewById(R.id.btn_QRcode_saveQRcode);
		mBtnSaveQRcode.setOnClickListener(this);
		mBtnNext = (TextView) findViewById(R.id.btn_QRcode_nextQRcode);
		mBtnNext.setOnClickListener(this);
		mTvShowContent = (TextView) findViewById(R.id.tv_QRcode_content);
		
		// Seven decorative bitmaps are loaded once here, and only style 7 uses them.
		mBitmaps = new Bitmap[7];
		mBitmaps[0]=Utils.readBitMap(this, R.drawable.deg);
		mBitmaps[1]=Utils.readBitMap(this, R.drawable.ebo);
		mBitmaps[2]=Utils.readBitMap(this, R.drawable.ecn);
		mBitmaps[3]=Utils.readBitMap(this, R.drawable.eco);
		mBitmaps[4]=Utils.readBitMap(this, R.drawable.eep);
		mBitmaps[5]=Utils.readBitMap(this, R.drawable.eer);
		mBitmaps[6]=Utils.readBitMap(this, R.drawable.eft);
		
		// Starts with style 1 so the image matches the initial value of currentQR.
		mCurrentBitmap = CreateDCode.CreateQRCode(CONTENT, 1000);
		mIvQRcode.setImageBitmap(mCurrentBitmap);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_QRcode_saveQRcode) {
			savedQRcode();
		} else if (id == R.id.btn_QRcode_nextQRcode) {
			// Wraps from 9 back to 1, so repeated taps cycle 1, 2, …, 9, 1.
			if (currentQR==9) {
				currentQR = 1;
			}else{
				currentQR++;
			}
			changeQRcode();
		}
	}

	private void changeQRcode() {
		Toast.makeText(this, "更换二维码"+currentQR, Toast.LENGTH_SHORT).show();
		// Each case redraws the same content in the style its number selects, always passing 1000
		// as the size argument.
		switch (currentQR) {
		case 1:
			mCurrentBitmap = CreateDCode.CreateQRCode(CONTENT, 1000);
			mIvQRcode.setImageBitmap(mCurrentBitmap);
			break;
		case 2:
			mCurrentBitmap = CreateDCode.CreateQRCodePolygon(CONTENT, 1000, 1);
			mIvQRcode.setImageBitmap(mCurrentBitmap);
			break;
		case 3:
			mCurrentBitmap = CreateDCode.CreateQRCode(CONTENT, 1000);
			mIvQRcode.setImageBitmap(mCurrentBitmap);
			break;
		case 4:
			mCurrentBitmap = CreateDCode.CreateQRCodeDot(CONTENT, 1000);
			mIvQRcode.setImageBitmap(mCurrentBitmap);
			break;
		case 5:
			mCurrentBitmap = CreateDCode.CreateQRCodeSmooth(CONTENT, 1000, 1f);
			mIvQRcode.setImageBitmap(mCurrentBitmap);
			break;
		case 6:
			mCurrentBitmap = CreateDCode.CreateQRCodeSDot(CONTENT, 1000);
			mIvQRcode.setImageBitmap(mCurrentBitmap);
			break;
		case 7:
			// Loaded on every visit to style 7 and passed along with the seven preloaded bitmaps.
			Bitmap bm =Utils.readBitMap(this, R.drawable.kys);
			mCurrentBitmap = CreateDCode.CreateQRCodeBitmap(CONTENT, 1000,mBitmaps,bm);
			mIvQRcode.setImageBitmap(mCurrentBitmap);
			break;
		case 8:
			mCurrentBitmap = CreateDCode.CreateQRCodeStar(CONTENT, 1000,1);
			mIvQRcode.setImageBitmap(mCurrentBitmap);
			break;
		case 9:
			try {
				// If encoding throws, mCurrentBitmap and the view keep the previous style's image,
				// and a later save or decode uses that image.
				mCurrentBitmap = BitmapUtil.makeQRImage(BitmapUtil.gainBitmap(getApplicationContext(), R.drawable.deg), CONTENT, 1000, 1000,"");
				mIvQRcode.setImageBitmap(mCurrentBitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void savedQRcode() {
		// 保存二维码
		String filePath = "/sdcard/DCIM/Camera";
		// The file name is fixed and any old file is deleted first, so each save replaces the
		// previous one.
		File file = new File(filePath,"myQRcode.png");
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			mCurrentBitmap.compress(Bitmap.CompressFormat.PNG, 100,fileOutputStream);
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}finally{
			// The stream is null only when opening failed, and then there is nothing to flush or
			// close.
			if (fileOutputStream!=null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Request code 100 must match the check in onActivityResult.
	 */
	public void opentCapture(View view) {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 100 is handled, and its "content" extra is logged,
		// not shown.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			Log.d("TAG", "rsult="+data.getCharSequenceExtra("content") );
		}
		
	}
	
	private TextView mTvShowContent;
	
	public void parseQRcode(View v){
		// Decodes whichever image is currently displayed and shows its text in the view found in
		// onCreate.
		String result = QRCodeEncoder.parseQRcodeBitmap(mCurrentBitmap).getText();
		mTvShowContent.setText(result);
		Log.d("TAG", "result="+result);
	}
	
	
}
