/*
 * Copies a bundled asset to a file path and reads whole streams into memory.
 * copyBinaryFromAssetsToData reads the asset fully through inputStreamToByteArray, then writes it
 * in one call.
 */
package com.lanbevan.youvoz.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Copia um arquivo dos assets para o caminho dado.
	 */
	public static boolean copyBinaryFromAssetsToData(Context c, String assetName, String path) {
		// Any IOException from opening, reading or writing is logged and turned into false, so
		// callers learn only success or failure.
		try {
			InputStream in = c.getAssets().open(assetName);
			OutputStream out = new FileOutputStream(path);
			out.write(inputStreamToByteArray(in));
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			Log.e("FILEUTILS", "Falha ao copiar " + assetName + ": " + e);
			return false;
		}
	}

	/**
	 * Lê o stream até o fim.
	 */
	public static byte[] inputStreamToByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		// Bytes come 1024 at a time; reading stops at the first read that returns zero or less,
		// which includes the end-of-stream -1.
		while ((len = in.read(buf)) > 0) {
			bytes.write(buf, 0, len);
		}
		return bytes.toByteArray();
	}

}
