/*
 * Stand-in for the image chooser library's ImageChooserManager: asks the phone's gallery for a
 * picture and turns the returned Uri into a readable file for the listener.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

	private final Activity activity;
	private final int requestCode;
	private ImageChooserListener listener;

	public ImageChooserManager(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	public void choose() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public void submit(int requestCode, Intent data) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			listener.onError("Nenhuma imagem escolhida");
		} else if ("file".equals(uri.getScheme())) {
			listener.onImageChosen(new ChosenImage(uri.getPath()));
		} else {
			File file = new File(activity.getExternalFilesDir(null), "chosen_" + System.currentTimeMillis());
			try (InputStream in = activity.getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				listener.onImageChosen(new ChosenImage(file.getPath()));
			} catch (IOException | RuntimeException e) {
				listener.onError(e.toString());
			}
		}
	}
}
