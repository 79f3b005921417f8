/*
 * Decodes images from files, byte arrays and content URIs into Bitmaps, scaling them down by
 * sampling. The decodeBitmap2 overloads share one pattern: a bounds-only decode reads the width
 * and height, getCorrectScale turns them and maxLength into a power-of-two sample size, and a
 * second decode applies it. The decodeBitmap overloads instead derive the sample size from the
 * integer quotient of the longer side and maxLength. getBitmapByPath is the entry that uses
 * MAX_LENGTH. In the path and URI versions any exception ends as a null result instead of
 * propagating.
 */
package com.jalvonex.common.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * desc : create bitmap from bytearray or file
 */
public class BitmapUtil {
	/**
	 * Size passed to decodeBitmap2 by getBitmapByPath: an image whose sides are both at least twice
	 * this many pixels is sampled down.
	 */
	private static final int MAX_LENGTH = 800;

	/**
	 * Decodes an image file; null when the file is missing or cannot be decoded.
	 */
	public static Bitmap getBitmapByPath(String filepath) {
		// A 3200x2400 file decodes at 1600x1200 with sample size 2. A 1200x900 file is decoded at
		// full size, because 600 is below MAX_LENGTH.
		return decodeBitmap2(filepath, MAX_LENGTH);
	}

	/**
	 * Returns null when bytes is null. When opts is null, the decoder's default options are used.
	 */
	private static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Copies the stream into an array of at most bufsiz bytes. The buffer capacity comes from
	 * is.available() when that is nonzero, otherwise from bufsiz.
	 */
	private static byte[] getBytesFromInputStream(InputStream is,
			final int bufsiz) throws IOException {
		byte[] bytes = null;
		byte[] temp = new byte[4096];
		int len = is.available();
		ByteBuffer bb;
		if (0 != len) {
			bb = ByteBuffer.allocate(len);
		} else {
			bb = ByteBuffer.allocate(bufsiz);
		}
		int size = 0;
		int offset = 0;
		while ((size = is.read(temp)) != -1) {
			// A chunk that would pass bufsiz is dropped whole and reading stops. Example: with
			// bufsiz 10000 and 4096-byte reads, 8192 bytes are kept, because a third read would
			// reach 12288.
			if (offset + size > bufsiz) {
				break;
			} else {
				bb.put(temp, 0, size);
				offset += size;
			}
		}
		// offset counts only the bytes actually put, so the array is exactly as long as the data
		// kept; an empty stream yields a zero-length array.
		bytes = new byte[offset];
		((Buffer) bb).flip();
		// flip set the limit to the bytes written and the position to zero, so this copies from
		// the start of the buffer.
		bb.get(bytes, 0, offset);
		return bytes;
	}

	/**
	 * create the bitmap without out of memory
	 * 
	 * @param maxLength
	 *            -1:get the source bitmap,other values:create the bitmap as
	 *            specified length
	 */
	public static Bitmap decodeBitmap(String filepath, int maxLength) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This pass is used only for outWidth and outHeight.
		BitmapFactory.decodeFile(filepath, opts);
		int srcWidth = opts.outWidth;
		int srcHeight = opts.outHeight;
		double ratio = 0.0;
		int destWidth = 0;
		int destHeight = 0;
		if (maxLength == -1) {
			destWidth = srcWidth;
			destHeight = srcHeight;
			ratio = 1.0;
		} else {
			if (srcWidth > srcHeight) {
				// srcWidth / maxLength is integer division, so the quotient is truncated before it
				// becomes a double. Example: 2000x1500 with maxLength 800 gives ratio 2.0,
				// destHeight 750 and inSampleSize 3. An image smaller than maxLength gives ratio 0
				// and inSampleSize 1, so it is decoded at full size.
				ratio = srcWidth / maxLength;
				destWidth = maxLength;
				destHeight = (int) (srcHeight / ratio);
			} else {
				ratio = srcHeight / maxLength;
				destHeight = maxLength;
				destWidth = (int) (srcWidth / ratio);
			}
		}
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// Android rounds an inSampleSize that is not a power of two down to one, so 4 stays 4 and
		// 3 decodes as 2.
		newOpts.inSampleSize = (int) ratio + 1;
		newOpts.inJustDecodeBounds = false;
		newOpts.outHeight = destHeight;
		newOpts.outWidth = destWidth;
		return BitmapFactory.decodeFile(filepath, newOpts);
	}

	/**
	 * Byte-array form of decodeBitmap, with the same quotient-based sample size applied to a
	 * second decodeByteArray call.
	 */
	public static Bitmap decodeBitmap(byte[] data, int maxLength) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A failure in the bounds pass is swallowed, and the final decode decides the result.
		try {
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
		}

		int srcWidth = opts.outWidth;
		int srcHeight = opts.outHeight;
		double ratio = 0.0;
		int destWidth = 0;
		int destHeight = 0;
		// There is no -1 case here. maxLength must be positive, or the integer division throws.
		if (srcWidth > srcHeight) {
			ratio = srcWidth / maxLength;
			destWidth = maxLength;
			destHeight = (int) (srcHeight / ratio);
		} else {
			ratio = srcHeight / maxLength;
			destHeight = maxLength;
			destWidth = (int) (srcWidth / ratio);
		}
		BitmapFactory.Options newOpts = new BitmapFactory.Options();

		newOpts.inSampleSize = (int) ratio + 1;
		newOpts.inJustDecodeBounds = false;
		newOpts.outHeight = destHeight;
		newOpts.outWidth = destWidth;
		return BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
	}

	/**
	 * Doubles the scale while both dimensions, halved, stay at least maxLength, halving both each
	 * step. Example: 4000x3000 with maxLength 500 returns 4. maxLength must be positive, or the
	 * loop never ends.
	 */
	private static int getCorrectScale(int widthTmp, int heightTmp,
			int maxLength) {
		int scale = 1;
		while (true) {
			// The shorter side decides the result. Example: 3200x1000 with maxLength 800 stops at
			// scale 1, because 1000/2 is below 800.
			if ((widthTmp / 2 < maxLength) || (heightTmp / 2 < maxLength)) {
				break;
			}
			widthTmp = widthTmp / 2;
			heightTmp = heightTmp / 2;
			scale *= 2;
		}
		return scale;
	}

	/**
	 * The scale from getCorrectScale is always a power of two, so inSampleSize applies it as is.
	 * An image whose shorter side is under twice maxLength is decoded at full size.
	 */
	public static Bitmap decodeBitmap2(byte[] data, int maxLength) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Reads only the dimensions, so no pixel memory is allocated.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, option);
		int scale = 1;
		if (option != null)
			scale = getCorrectScale(option.outWidth, option.outHeight,
					maxLength);

		BitmapFactory.Options op2 = new BitmapFactory.Options();
		op2.inSampleSize = scale;
		Bitmap photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
				op2);
		
		return photoBitmap;
	}

	/**
	 * Same two-pass sampling as the byte-array version, with both passes read from the URI through
	 * the resolver. A URI the resolver cannot open throws inside the try, and the method returns
	 * null.
	 */
	public static Bitmap decodeBitmap2(ContentResolver cr, Uri uri,
			int maxLength) {
		Bitmap photoBitmap = null;
		try{
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			// The stream is opened a second time because this bounds pass consumes the first one.
			BitmapFactory.decodeStream(cr.openInputStream(uri), null, option);
			int scale = 1;
			if (option != null)
				scale = getCorrectScale(option.outWidth, option.outHeight,
						maxLength);
			BitmapFactory.Options op2 = new BitmapFactory.Options();
			op2.inSampleSize = scale;
			photoBitmap = BitmapFactory.decodeStream(cr.openInputStream(uri),
					null, op2);
		}catch(Exception e){
			
		}
		// Returns null if opening or decoding throws.
		return photoBitmap;
	}

	/**
	 * This is the overload getBitmapByPath uses. A missing file makes the first FileInputStream
	 * throw FileNotFoundException, which the catch turns into a null result.
	 */
	public static Bitmap decodeBitmap2(String filepath, int maxLength) {
		Bitmap photoBitmap = null;
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(new File(filepath)),
					null, option);
			int scale = 1;
			if (option != null)
				scale = getCorrectScale(option.outWidth, option.outHeight,
						maxLength);
			BitmapFactory.Options op2 = new BitmapFactory.Options();
			op2.inSampleSize = scale;
			photoBitmap = BitmapFactory.decodeStream(new FileInputStream(
					new File(filepath)), null, op2);

		} catch (Exception e) {

		}
		return photoBitmap;
	}
}
