/*
 * Image helpers for photos: checking for a camera app, shrinking and re-orienting photos before
 * saving them, adding images to the gallery, and converting between image files and Base64 text.
 * savePhotoImage is the main path. createCompressImage reads the bounds first, and
 * computeSampleSize picks a power-of-two or multiple-of-eight step from a pixel budget. The
 * decoded bitmap is then turned upright from its EXIF orientation, and saveCompressBitmap writes
 * it as JPEG or PNG depending on the file suffix.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public class MDImageUtil {
	public static  String closePngBase64="iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAB20lEQVR4Xu3aWW7DMAwEUPmQ7SHTQzoQUAOBYVtcZkghYj4TLZxnyRuytcU/2+L5WwHUClhcoLbA4gugToK1BWoLGAT2ff/Ztu3P0JXWxVqTegv0iVprr9ba7ywInppUAB8THUcyHcFbkxjgYqJ0BERNYoCeFjEh6iSAqkUFMAsCKnzPowbIRkCGNwNkIaDDuwCiERjh3QBRCKzwEAA2AjM8DICFwA4PBUAjRISHA6AQosJTALwIkeFpAFaE6PBUAC1CRng6gBQhK3wIwAjh/+mwv2A5f0LeNZgehi6KHX71cJSv+oaED1sBR0IhQlj4cIDBdug/h4YvAOsLkeGGv2mw9BYQhj/owrZCyFXg6Tr/9ZdByU2OpI112436UVeAJpim7SiU5ncagCWQpY8m7FVbCoAniKevBQMOgAiAGEOKAQVAFo4c6wkDBsAomDHmGQMCwCyUOTbkWYBd4Oh9gvdPGq4VEBFe8Cjtum02A0SGZyKYADLCsxDUAJnhGQgqgBnCoxHEADOFRyKIAW4uR64zsPR29andxYFR1aQCOCGoJkKEvRvjA0FdkxrgQPDegKBBOoKlJhMAuvjM8QogU3+GuWsFzHAUMmuoFZCpP8PctQJmOAqZNSy/At66q45QgcpcwwAAAABJRU5ErkJggg==";
	//判断是否存在拍照应用
	public static boolean hasCamera(Context context ){
		
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// True when at least one activity answers ACTION_IMAGE_CAPTURE with the default category.
		List<ResolveInfo> list=context.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		if(list.size()>0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 保存压缩图片
	 * @param src
	 *            图片路径
	 * @param quality
	 *            图片质量
	 * @param wish
	 *            期望压缩到的宽
	 * @param desh
	 *            期望压缩到的高
	 */
	public static boolean savePhotoImage(File src, File dest, int quality,
										  int wish, int desh) {
		if (src == null || (!src.exists())) {
			return false;
		}
		int mWish, mDesh;
		// If either target side is zero or negative, both fall back to 720×1080, which is a budget
		// of 777600 pixels.
		if (desh <= 0 || wish <= 0) {
			mWish = 720;
			mDesh = 1080;
		} else {
			mWish = wish;
			mDesh = desh;

		}
		Bitmap bitmap = null;
		// 生成压缩图
		bitmap = createCompressImage(src.getPath(), mWish, mDesh);
		if (bitmap == null) {
			return false;
		}
		// Decoding drops the EXIF orientation, so the angle is read from the source file and
		// applied to the pixels before saving.
		int degree = readPictureDegree(src.getAbsolutePath());
		if (degree != 0) // 旋转照片角度，防止头像横着显示
			bitmap = rotaingImageView(degree, bitmap);
		return saveCompressBitmap(bitmap, dest, quality);

	}

	/**
	 * Only the three plain rotations are mapped. Mirrored or transposed orientations, and any read
	 * error, give 0, which savePhotoImage treats as no rotation.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// createBitmap sizes the output to the rotated bounds, so a 90 or 270 degree turn swaps
		// width and height. A new bitmap is returned and the input is left as is.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * 保存图片的详细信息
	 * 
	 * @param srcPath
	 * @param destPath
	 * @throws Exception
	 */
	private static void saveExif(String srcPath, String destPath)
			throws Exception {
		ExifInterface oldExif = new ExifInterface(srcPath);
		ExifInterface newExif = new ExifInterface(destPath);

		Class<ExifInterface> cls = ExifInterface.class;
		Field[] fields = cls.getFields();
		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].getName();
			if (!TextUtils.isEmpty(fieldName) && fieldName.startsWith("TAG")) {
				String fieldValue = fields[i].get(cls).toString();
				String attribute = oldExif.getAttribute(fieldValue);
				if (attribute != null)
					newExif.setAttribute(fieldValue, attribute);
			}
		}

		newExif.saveAttributes();
	}
	
	/**
	 * 保存压缩图片
	 * @param bitmap
	 * @param dest
	 * @param quality 0-100
	 * @return
	 */
	public static boolean saveCompressBitmap(Bitmap bitmap, File dest,
			int quality) {

		// Out-of-range quality, including 0, falls back to 50.
		if (quality > 100 || quality <= 0) {
			quality = 50;
		}
		
		FileOutputStream out = null;
		boolean flag = false;
		try {
			out = new FileOutputStream(dest);
			dest.getParent();
			// JPEG is used only for a lowercase .jpg suffix. Anything else, including .jpeg, is
			// written as PNG, for which Bitmap.compress ignores quality.
			if(dest.getPath().endsWith(".jpg"))
			{
				flag = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}else{
				flag = bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
			}

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// Returns false if dest cannot be opened, for example when its folder is missing. When
			// the stream did open, finally still flushes and closes it.
			return false;
		}finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	public static Bitmap createCompressImage(String imagePath, int wish,
			int desh) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options); // 读取图片信息但不读取像素
		// Width and height stay -1 when the decoder cannot read the header. The EXIF dimensions
		// are then tried, each defaulting to 1.
		if (options.outHeight == -1 || options.outWidth == -1) {
			try {
				ExifInterface exif = new ExifInterface(imagePath);

				int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH,
						1);
				int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
				options.outHeight = height;
				options.outWidth = width;
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		// Only a pixel budget is given, with the min side set to -1. For example, a 4000×3000
		// photo with a 720×1080 target gives ceil(sqrt(12000000/777600)) = ceil(3.93) = 4, so the
		// image decodes at 1000×750.
		options.inSampleSize = computeSampleSize(options, -1, wish * desh);
		options.inJustDecodeBounds = false; // 设置像素读取

		try {
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * 生成压缩图片
	 * 
	 * @param imagePath
	 *            图片路径
	 * @param context
	 *            目标对象
	 * @return
	 */
	public static Bitmap createCompressImage(String imagePath, Context context) {
		// Uses the screen's pixel size as the target, so a 1080×1920 screen gives a budget of
		// 2073600 pixels.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int Width = dm.widthPixels;
		int Height = dm.heightPixels;
		return createCompressImage(imagePath, Width, Height);
	}
	
	
	public static void saveImageToAlbum(File path,Context context){

		// Decodes the full-size file without sampling.
		showInCamera(context, BitmapFactory.decodeFile(path.getPath()), new File(getAlbumPath()));
	}
	
	private static String getAlbumPath() {
		// Builds <DCIM>/Camera/<millis>.png. showInCamera uses only its name as the MediaStore
		// title and its path for the scan request, while the bitmap itself is stored through
		// MediaStore.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + System.currentTimeMillis() + ".png";
	}
	private static void showInCamera(Context context, Bitmap bitmap, File saveFile) {
		android.provider.MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, saveFile.getName(), "");

		// From API 19 a scan request for the single file is broadcast. Older versions broadcast
		// MEDIA_MOUNTED for the whole external storage root.
		if (Build.VERSION.SDK_INT >= 19) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(saveFile);
			intent.setData(uri);
			context.sendBroadcast(intent);
		} else {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	/**
	 * 获取Bitmap的base64数据
	 * 
	 * @param file
	 * @return
	 */
	public static String encodeImageTo64(File file) {
		Bitmap bm = BitmapFactory.decodeFile(file.getPath());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The suffix test has no dot, so any path ending in jpg or jpeg is re-encoded as JPEG at
		// quality 100 and everything else as PNG. Base64.DEFAULT inserts a line break every 76
		// characters.
		if(file.getPath().endsWith("jpeg")||file.getPath().endsWith("jpg"))
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		else
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		b = android.util.Base64.encode(b, android.util.Base64.DEFAULT);
		try {
			baos.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return new String(b);
	}

	
	public static Bitmap decodeBase64ToBitmap(String str) {


		Bitmap bitmap=null;
		final byte[] bitmapArray;
		// Base64.decode throws IllegalArgumentException on bad input, and decodeByteArray returns
		// null when the bytes are not an image.
		bitmapArray = Base64.decode(str, Base64.DEFAULT);
		bitmap =	BitmapFactory.decodeByteArray(bitmapArray, 0,
				bitmapArray.length);

		return bitmap;
	}
	/**
	 * 根据最小边长和最大像素计算像素压缩比
	 * @param options
	 * @param minSideLength 最小边长
	 * @param maxNumOfPixels 最大像素
	 * @return
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
		// The raw factor is rounded up to a power of two when it is at most 8 (3 → 4, 5 → 8), and
		// to a multiple of 8 above that (10 → 16, 17 → 24).
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound is the smallest factor whose downscaled area fits the pixel budget. With no
		// min side, upperBound is a fixed cap of 128.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength),
						Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// When both limits are -1 there is no scaling. With only a pixel budget lowerBound is
		// used, and otherwise the side-length bound.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

}
