package cn.garmevio.facechatlib.qrcode.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads QR codes (zxing): from a Bitmap, or from a camera frame (NV21, its luminance plane).
 */
public class QRCodeEncoder {

	protected static Map<DecodeHintType, Object> hints(boolean tryHarder, ResultPointCallback callback) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		if (tryHarder) {
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		}
		if (callback != null) {
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
		}
		return hints;
	}

	protected static Result decode(LuminanceSource source, Map<DecodeHintType, Object> hints) {
		MultiFormatReader reader = new MultiFormatReader();
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * The QR code in the bitmap, or null when it holds none.
	 */
	public static Result parseQRcodeBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return decode(new RGBLuminanceSource(width, height, pixels), hints(true, null));
	}

	/**
	 * The QR code in the given part (left, top, width, height) of a camera frame of
	 * frameWidth x frameHeight in NV21, or null. callback hears each point found on the way.
	 */
	public static Result parseQRcodeFrame(byte[] data, int frameWidth, int frameHeight, int left, int top, int width, int height, ResultPointCallback callback) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, frameWidth, frameHeight, left, top, width, height, false);
		return decode(source, hints(false, callback));
	}
}
