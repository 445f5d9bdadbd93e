/*
 * Turns a string into a black-and-white QR code bitmap with ZXing and can stamp a portrait in its
 * center. createQRBitmap does the encoding and returns null on empty input or any error, and every
 * other method builds on it. The ImageView overloads default to 300x300 and leave the view
 * unchanged when no bitmap is produced.
 */
package cn.ralvonex.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 二维码生成类：1：无头像的二维码 2：有头像的二维码
 */
public class QRCodeGeneratorUtil {

	/**
	 * 利用zxing来构建二维码,
	 * 
	 * @param uidentify
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap createQRBitmap(String uidentify, int w, int h) {
		try {
			if (uidentify == null || "".equals(uidentify) || uidentify.length() < 1) {
				return null;
			}
			// 生成二维码相关设置
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			// Level H is the highest error correction level, which lets the code still be read
			// when its center is covered by a portrait.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// H水平
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");//内容所使用字符集编码

			MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
			BitMatrix matrix = qrCodeWriter.encode(uidentify, BarcodeFormat.QR_CODE, w, h, hints);
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Pixels are stored row by row at index y*w+x; for w=300, x=5 and y=2 the
					// index is 605. Set modules become black and the rest white.
					if (matrix.get(x, y))
						pixels[y * w + x] = Color.BLACK;
					else
						pixels[y * w + x] = Color.WHITE;
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (Throwable e) {
			// Any Throwable, including an OutOfMemoryError from a large w*h, is printed and turns
			// into a null return.
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 利用zxing来构建二维码,
	 * 
	 * @param uidentify
	 * @param imageview
	 */
	public static void createQRImage(String uidentify, ImageView imageview) {
		createQRImage(uidentify, imageview, 300, 300);
	}

	/**
	 * 利用zxing来构建二维码,
	 * 
	 * @param uidentify
	 * @param imageview
	 */
	public static void createQRImage(String uidentify, ImageView imageview, int w, int h) {
		Bitmap bitmap = createQRBitmap(uidentify, w, h);
		if (bitmap != null) {
			imageview.setImageBitmap(bitmap);
		}
	}

	/**
	 * 利用zxing来构建二维码中心带头像的二维码,
	 * 
	 * @param uidentify
	 * @param imageview
	 * @param headImageBitmap
	 */
	public static void createQRCodeBitmapWithPortrait(String uidentify, ImageView imageview, Bitmap headImageBitmap) {
		createQRCodeBitmapWithPortrait(uidentify, imageview, headImageBitmap, 300, 300);
	}

	/**
	 * 利用zxing来构建二维码中心带头像的二维码,
	 * 
	 * @param uidentify
	 * @param imageview
	 * @param headImageBitmap
	 */
	public static void createQRCodeBitmapWithPortrait(String uidentify, ImageView imageview, Bitmap headImageBitmap, int w, int h) {
		Bitmap bitmap = createQRCodeBitmapWithPortrait(uidentify, headImageBitmap, w, h);
		if (bitmap != null) {
			imageview.setImageBitmap(bitmap);
		}
	}

	/**
	 * 利用zxing来构建二维码中心带头像的二维码,
	 * 
	 * @param uidentify
	 * @param headImageBitmap
	 * @return
	 */
	public static Bitmap createQRCodeBitmapWithPortrait(String uidentify, Bitmap headImageBitmap, int w, int h) {
		Bitmap bitmap = createQRBitmap(uidentify, w, h);
		if (bitmap != null && headImageBitmap != null) {

			// 头像压缩
			int tempW = headImageBitmap.getWidth();
			int tempH = headImageBitmap.getHeight();
			// The portrait is capped at one sixth of each side. For 300x300, a 200x80 head becomes
			// 50x50 without keeping its aspect ratio, while a 40x30 head stays 40x30.
			int width = w / 6;
			int height = h / 6;

			if (tempW > width) {
				tempW = width;
			}
			if (tempH > height) {
				tempH = height;
			}

			// Centering example: with w=300 and a 50px portrait, x=(300-50)/2=125 and right=175.
			int x = (w - tempW) / 2;
			int y = (h - tempH) / 2;
			int right = x + tempW;
			int bottom = y + tempH;

			// The white rounded backing extends 5px past the portrait on every side, so in the
			// example it spans 120 to 180; both are drawn in place on the code bitmap.
			RectF rectF = new RectF(x - 5, y - 5, right + 5, bottom + 5);

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.FILL); // 设置为实心
			canvas.drawRoundRect(rectF, 3, 3, paint);

			// 绘制头像的bitmap
			Rect rect = new Rect(x, y, right, bottom);
			canvas.drawBitmap(headImageBitmap, new Rect(0, 0, headImageBitmap.getWidth(), headImageBitmap.getHeight()), rect, null);
		}
		return bitmap;
	}
}
