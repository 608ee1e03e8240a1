/*
 * Bitmap helpers for sharing: downscaling an image read from a content Uri, re-encoding a bitmap
 * as JPEG until it fits a size limit, turning a bitmap into JPEG bytes, and writing a bitmap to a
 * JPEG file. getBitmapFromUri feeds its sampled bitmap into compressImage when fixed or compress
 * is set; the other methods stand alone.
 */
package com.nd.overseas.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	/**
	 * tagname
	 */
	private static final String TAG = "BitmapUtils";

	/**
	 * 压缩图片功能
	 * */
	public static Bitmap compressImage(Context context, Bitmap image, int maxSize) { // 100,表示不压缩
		LogDebug.d(TAG, "compressImage compressImage...", context);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 把压缩后的数据存放到baos中
		// maxSize is in kilobytes, so maxSize 50 gives a limit of 51200 bytes; quality runs 100,
		// 90, down to 0, at most eleven encodes inside the loop.
		while (baos.toByteArray().length > maxSize * 1024 && quality >= 0) { 	// 循环判断如果压缩后图片是否大于maxSize kb,大于继续压缩
			baos.reset();											// 重置baos即清空baos
			// The first loop pass encodes again at quality 100; quality drops by 10 only after
			// each encode, and the last pass encodes at quality 0 even if still above maxSize.
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
			quality -= 10;											// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// The result is a new bitmap decoded from the JPEG bytes, not the input object, so any
		// transparency in the source is gone.
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	/**
	 * 根据uri获取bitmap
	 * return bitmap
	 * */
	public static Bitmap getBitmapFromUri(Context context,
										  Uri uri, boolean fixed, boolean compress, int maxSize)
											throws FileNotFoundException, IOException {
		Bitmap resizeBitmap = null;
		int rel = 1;
		float widthFactor, heightFactor = 1;
		if (uri == null) {
			return resizeBitmap;
		}
		// This first pass only reads the dimensions into option because inJustDecodeBounds is set;
		// no pixels are allocated.
		InputStream input = context.getContentResolver().openInputStream(uri);

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		option.inDither = true;
		option.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(input, null, option);
		input.close();

		int origWidth = option.outWidth;
		int origHeight = option.outHeight;
		int maxSideLength = 150;
		// BitmapFactory reports -1 dimensions when the stream cannot be decoded, and null is
		// returned in that case.
		if (origWidth != -1 && origHeight != -1) { 
		    // With fixed, both factors are 150, so a 600x400 image gives rel 600/150 = 4; without
		    // it the factors are the original size, so 600x400 gives 600/400 = 1 and only side
		    // ratios of 2 or more reduce it.
		    widthFactor = fixed ? maxSideLength : origWidth;
		    heightFactor = fixed ? maxSideLength : origHeight;

		    // the width is measured against heightFactor and the height against widthFactor
		    if (origWidth > origHeight && origWidth > heightFactor) {
		        rel = (int)(origWidth/heightFactor);	   
		    }else if (origWidth < origHeight && origHeight > widthFactor) {
		        rel = (int)(origHeight/widthFactor);
		    }
		} else {
		    return resizeBitmap;
		}
		
		if (rel <= 0) {
		    rel = 1;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = rel;
		opt.inDither = true;
		opt.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
		// The first decode consumed the stream, so it is reopened for the real decode with
		// inSampleSize rel, which shrinks each side by about that factor.
		input = context.getContentResolver().openInputStream(uri);
		resizeBitmap = BitmapFactory.decodeStream(input, null, opt);
		input.close();

		if (fixed || compress) {
			resizeBitmap = compressImage(context, resizeBitmap, maxSize);
		}
		return resizeBitmap;
	}

	/**
	 * 内容需要做压缩
	 * */
	public static byte[] getBytesByBitmap(Bitmap bm) {
		 byte[] data = null;
		try {
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 // Fixed JPEG quality 75; returns null when compress throws, for example on a null
			 // bitmap.
			 bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
	         data = baos.toByteArray();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return data;
	}

    /**
     * Writes bmp as a JPEG at quality 60 into saveDirPath, creating the directory if absent, and
     * returns the joined path, or an empty string when opening or writing the file throws.
     */
    public static String saveImageToGallery(Bitmap bmp, String saveDirPath, String saveFileName) {
        File dirFile = new File(saveDirPath);
        String pathStr = "";

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File savefile = new File(dirFile, saveFileName);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(savefile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();

            pathStr = saveDirPath + File.separator + saveFileName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            	// do nothing
            }
        }

        return pathStr;
    }
}
