package cn.garmevio.facechatlib.qrcode.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code pictures (zxing).
 */
public class BitmapUtil {

	/**
	 * A resource as a Bitmap.
	 */
	public static Bitmap gainBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * The QR code of content, width x height, black on the background colour ("#rrggbb"; white
	 * when empty), with the icon (may be null) in its middle at a fifth of its size. The code is
	 * made with high error correction, so the icon leaves it readable.
	 */
	public static Bitmap makeQRImage(Bitmap icon, String content, int width, int height, String color) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		int background = TextUtils.isEmpty(color) ? Color.WHITE : Color.parseColor(color);
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : background;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (icon != null) {
			int iw = width / 5;
			int ih = height / 5;
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(icon, null, new Rect((width - iw) / 2, (height - ih) / 2, (width + iw) / 2, (height + ih) / 2), null);
		}
		return bitmap;
	}
}
