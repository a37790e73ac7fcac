/*
 * Image file helpers. It saves and reads PNGs named name + ".png" under AppManager.savePath,
 * checks for a file under a directory on external storage, and turns a gallery Uri into a file
 * path through a MediaStore query.
 */
package com.bf.crc360_new.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.bf.crc360_new.common.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的保存、读取与路径处理。保存的图片放在 AppManager.savePath 下，文件名为 name + ".png"。
 */
public class ImageUtils {

	/** 读取保存过的图片，没有时返回 null */
	public static Bitmap getSaveImage(String name) {
		// Returns null when the file is missing or cannot be decoded; depends on savePath having
		// been set in AppManager.onCreate.
		return BitmapFactory.decodeFile(AppManager.savePath + name + ".png");
	}

	/** 把图片保存为 savePath/name.png，返回该文件；保存失败时该文件不存在 */
	public static File saveImage(Bitmap bitmap, String name) {
		// Creates the save directory on first use.
		File dir = new File(AppManager.savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean ok;
			try {
				ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			// A failed compress deletes the partly written file, so callers can test file.exists()
			// to know whether saving worked.
			if (!ok) {
				file.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
		return file;
	}

	/** 外部存储下的 dir 目录（如 "/crc360/image/"）中是否已有该文件 */
	public static boolean isFileExists(String fileName, String dir) {
		// dir is appended to the external storage root after trimming; "/crc360/image/" plus
		// "a.png" gives <root>/crc360/image/a.png.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + dir.trim(), fileName);
		return file.exists();
	}

	/** 把相册返回的 Uri 转成文件路径 */
	public static String getUriToPath(Context context, Uri uri) {
		// Only document Uris from the media provider are resolved; documents from other providers
		// fall through to return null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// 形如 "image:123"
				String id = docId.split(":")[1];
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { id });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Other content Uris are queried directly for their data column.
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read; no rows or a null cursor leaves the path null.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
