/*
 * Downloads images over HTTP and scales them to a fixed size or a width, and draws QR codes into
 * bitmaps. Both download helpers go through loadImage, which returns null on a failed request or
 * undecodable image, and they block on network I/O, so they must run off the main thread.
 */
package com.dalnetix.egeanoutpatient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具（网络图片、二维码）
 *
 */
public class FileUtil {

	/**
	 * 获取网络图片并缩放为 w x h（请在子线程调用），取不到时为null
	 * 
	 * @param url 图片地址
	 * @param name 图片文件名
	 */
	public static Bitmap getImageURIPIC(String url, String name, int w, int h) {
		Bitmap bitmap = loadImage(url);
		if (bitmap == null) {
			return null;
		}
		// Scales to exactly w by h, ignoring the aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 获取网络图片并按宽度等比缩放（请在子线程调用），取不到时为null
	 * 
	 * @param url 图片地址
	 * @param name 图片文件名
	 */
	public static Bitmap getImageURIPICs(String url, String name, int width) {
		Bitmap bitmap = loadImage(url);
		// A non-positive width returns the image at its original size.
		if (bitmap == null || width <= 0) {
			return bitmap;
		}
		// Keeps the aspect ratio in integer math, at least 1: a 400x300 image at width 200 gives
		// 300*200/400 = 150.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 生成二维码图片（黑白）
	 */
	public static Bitmap createQRImage(String text, int w, int h) {
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// The matrix can be larger than w by h when the code needs more modules, so the bitmap
			// is sized from the matrix.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major fill with stride equal to width, as setPixels below expects.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 下载并解码图片
	 */
	private static Bitmap loadImage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
