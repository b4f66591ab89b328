package cn.garmevio.facechatlib.qrcode.decode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the QR code of a text in several styles, size x size, black on white with the standard
 * four-module margin: square modules, polygons, dots, rounded modules, small dots, pictures and stars. The
 * three finder patterns stay solid squares in every style, so each code stays readable. null when
 * the text can't be encoded.
 */
public class CreateDCode {

	/** The white border, in modules. */
	protected static final int MARGIN = 4;

	protected interface ModulePainter {
		void draw(Canvas canvas, Paint paint, RectF module, int x, int y);
	}

	protected static ByteMatrix matrix(String content) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return Encoder.encode(content, ErrorCorrectionLevel.H, hints).getMatrix();
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Whether module (x, y) of an n-module code lies in a finder pattern. */
	protected static boolean inFinder(int x, int y, int n) {
		return (x < 7 && y < 7) || (x >= n - 7 && y < 7) || (x < 7 && y >= n - 7);
	}

	protected static Bitmap draw(String content, int size, ModulePainter painter) {
		ByteMatrix matrix = matrix(content);
		if (matrix == null || size <= 0) {
			return null;
		}
		int n = matrix.getWidth();
		float cell = size / (float) (n + 2 * MARGIN);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				if (matrix.get(x, y) != 1) {
					continue;
				}
				// Whole-pixel edges, so that neighbouring modules meet without a seam.
				RectF module = new RectF(Math.round((x + MARGIN) * cell), Math.round((y + MARGIN) * cell),
						Math.round((x + MARGIN + 1) * cell), Math.round((y + MARGIN + 1) * cell));
				if (inFinder(x, y, n)) {
					canvas.drawRect(module, paint);
				} else {
					painter.draw(canvas, paint, module, x, y);
				}
			}
		}
		return bitmap;
	}

	/** Square modules. */
	public static Bitmap CreateQRCode(String content, int size) {
		return draw(content, size, new ModulePainter() {
			@Override
			public void draw(Canvas canvas, Paint paint, RectF module, int x, int y) {
				canvas.drawRect(module, paint);
			}
		});
	}

	/** Polygon modules: type 1 diamonds, otherwise hexagons. */
	public static Bitmap CreateQRCodePolygon(String content, int size, final int type) {
		return draw(content, size, new ModulePainter() {
			@Override
			public void draw(Canvas canvas, Paint paint, RectF module, int x, int y) {
				int sides = type == 1 ? 4 : 6;
				canvas.drawPath(polygon(module.centerX(), module.centerY(), module.width() * 0.6f, sides, 1f), paint);
			}
		});
	}

	/** Round modules. */
	public static Bitmap CreateQRCodeDot(String content, int size) {
		return draw(content, size, new ModulePainter() {
			@Override
			public void draw(Canvas canvas, Paint paint, RectF module, int x, int y) {
				canvas.drawCircle(module.centerX(), module.centerY(), module.width() / 2, paint);
			}
		});
	}

	/** Modules with rounded corners; radius is the share (0 to 1) of half a module. */
	public static Bitmap CreateQRCodeSmooth(String content, int size, final float radius) {
		return draw(content, size, new ModulePainter() {
			@Override
			public void draw(Canvas canvas, Paint paint, RectF module, int x, int y) {
				float r = module.width() / 2 * Math.max(0f, Math.min(1f, radius));
				canvas.drawRoundRect(module, r, r, paint);
			}
		});
	}

	/** Small round modules. */
	public static Bitmap CreateQRCodeSDot(String content, int size) {
		return draw(content, size, new ModulePainter() {
			@Override
			public void draw(Canvas canvas, Paint paint, RectF module, int x, int y) {
				canvas.drawCircle(module.centerX(), module.centerY(), module.width() * 0.35f, paint);
			}
		});
	}

	/**
	 * Each module a picture of modules (taken in turn), and finder, when given, drawn over each of
	 * the three finder patterns.
	 */
	public static Bitmap CreateQRCodeBitmap(String content, int size, final Bitmap[] modules, Bitmap finder) {
		Bitmap bitmap = draw(content, size, new ModulePainter() {
			@Override
			public void draw(Canvas canvas, Paint paint, RectF module, int x, int y) {
				Bitmap picture = modules == null || modules.length == 0 ? null : modules[(x + y) % modules.length];
				if (picture == null) {
					canvas.drawRect(module, paint);
				} else {
					canvas.drawBitmap(picture, null, module, null);
				}
			}
		});
		ByteMatrix matrix = bitmap == null || finder == null ? null : matrix(content);
		if (matrix != null) {
			int n = matrix.getWidth();
			float cell = size / (float) (n + 2 * MARGIN);
			Canvas canvas = new Canvas(bitmap);
			float[][] corners = {{MARGIN, MARGIN}, {n - 7 + MARGIN, MARGIN}, {MARGIN, n - 7 + MARGIN}};
			for (float[] c : corners) {
				canvas.drawBitmap(finder, null, new RectF(c[0] * cell, c[1] * cell, (c[0] + 7) * cell, (c[1] + 7) * cell), null);
			}
		}
		return bitmap;
	}

	/** Star modules: type 1 five points, otherwise four. */
	public static Bitmap CreateQRCodeStar(String content, int size, final int type) {
		return draw(content, size, new ModulePainter() {
			@Override
			public void draw(Canvas canvas, Paint paint, RectF module, int x, int y) {
				int points = type == 1 ? 5 : 4;
				canvas.drawPath(polygon(module.centerX(), module.centerY(), module.width() * 0.62f, points * 2, 0.45f), paint);
			}
		});
	}

	/**
	 * A regular shape of the given corners around (cx, cy); every second corner at inner times the
	 * radius (1 for a plain polygon, less for a star).
	 */
	protected static Path polygon(float cx, float cy, float radius, int corners, float inner) {
		Path path = new Path();
		for (int i = 0; i < corners; i++) {
			double angle = -Math.PI / 2 + i * 2 * Math.PI / corners;
			float r = i % 2 == 1 ? radius * inner : radius;
			float px = cx + (float) (r * Math.cos(angle));
			float py = cy + (float) (r * Math.sin(angle));
			if (i == 0) {
				path.moveTo(px, py);
			} else {
				path.lineTo(px, py);
			}
		}
		path.close();
		return path;
	}
}
