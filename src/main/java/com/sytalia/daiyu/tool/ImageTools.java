/*
 * Static bitmap helpers that mostly report failure as null, an empty array or no action rather
 * than throwing. Bitmaps are resized with a matrix or decoded with power-of-two sampling, and they
 * are encoded as lossless PNG both for bytes and for files. Content, file and document Uris are
 * turned into filesystem paths through the MediaStore _data column. savePhotoToSDCard and
 * getPhotoFromSDCard use the same dir/name.png naming, so a picture saved by one is found by the
 * other.
 */
package com.sytalia.daiyu.tool;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：缩放、压缩成字节、大小、取路径、下载、存取本地图片。不抛受检异常。
 */
public final class ImageTools {

	private ImageTools() {
	}

	/**
	 * Scales each axis separately to exactly width by height, so the aspect ratio is not kept: a
	 * 200x100 bitmap zoomed to 100,100 uses scales 0.5 and 1.0.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, double width, double height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) (width / w), (float) (height / h));
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** 图片占用的字节数 */
	public static int getBitmapsize(Bitmap bitmap) {
		return bitmap == null ? 0 : bitmap.getByteCount();
	}

	/**
	 * 图片大小的档位："B"、"KB"、"MB"（2MB 以内），超过 2MB 一律为 "GB"，调用方据此拒收或缩小。
	 */
	public static String getImageSize(long size) {
		// Boundaries: 1023 gives B, 1024 gives KB, exactly 2097152 (2 MB) still gives MB, and
		// 2097153 gives GB.
		if (size < 1024) {
			return "B";
		}
		if (size < 1024 * 1024) {
			return "KB";
		}
		if (size <= 2 * 1024 * 1024) {
			return "MB";
		}
		return "GB";
	}

	/** 按 480x800 采样读入，读不出时 null */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while halving again would still leave at least 480 wide and 800 high.
		// A 1920x3200 image gets sample 4 and decodes to 480x800.
		while (options.outWidth / (sample * 2) >= 480 && options.outHeight / (sample * 2) >= 800) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** content / file / document 形式的 Uri 换成文件路径 */
	@SuppressLint("NewApi")
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Document IDs have the form volume:relative/path. Only the part after the colon
				// is used, and it is placed under primary external storage, so primary:DCIM/a.jpg
				// becomes the external directory plus /DCIM/a.jpg.
				String[] split = docId.split(":");
				return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
			}
			if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					// Here the document ID must be a numeric download row ID; any other ID gives
					// null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				// An ID such as image:42 is split into a type and a row ID. Any type other than
				// video or audio is looked up in the images table.
				Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				return getDataColumn(context, contentUri, "_id=?", new String[] { split.length > 1 ? split[1] : "" });
			}
		}
		// Plain content Uris fall back to querying the Uri itself, and so do document Uris from
		// other providers that use the content scheme.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	/**
	 * Reads the _data column of the first row only. A missing column, a refused query or any other
	 * exception is printed and gives null, and the cursor is closed in finally on every path.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** 下载网络图片（在子线程调用），失败时 null */
	public static Bitmap getImgBitmapFor(String url) {
		HttpURLConnection conn = null;
		try {
			// Both timeouts are 10 seconds. A call made on the main thread fails inside the try
			// and returns null, like any other network error.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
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

	/** 存成 dir/name.png，目录不存在时创建 */
	public static void savePhotoToSDCard(Bitmap bitmap, String dir, String name) {
		if (bitmap == null) {
			return;
		}
		File folder = new File(dir);
		// The mkdirs result is not checked; if the folder cannot be made, opening the stream
		// throws and the exception is printed.
		folder.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Bitmap getPhotoFromSDCard(String dir, String name) {
		File file = new File(dir, name + ".png");
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
