package com.lanbevan.youvoz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.lanbevan.youvoz.host.MediaProvider;
import com.lanbevan.youvoz.util.Util;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the tests share: the phone's part (its media provider, photos as a camera or a gallery gives
 * them) and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
abstract class Telefone {

	@Before
	public void mediaProvider() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	/** A w x h photo: a green band of w/8 on the left, red up to the middle, blue to the right. */
	static File foto(File f, int w, int h) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.BLUE);
		c.clipRect(0, 0, w / 2, h);
		c.drawColor(Color.RED);
		c.clipRect(0, 0, w / 8, h);
		c.drawColor(Color.GREEN);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f;
	}

	/** A profile photo as CameraActivity leaves it, so that the app starts on AudioActivity. */
	static void perfil() throws IOException {
		File dir = Util.getUtil(RuntimeEnvironment.getApplication()).getExternalDir();
		Bitmap b = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		for (String nome : new String[] {"perfil.png", "fundo_perfil_grande.png"}) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, nome))) {
				b.compress(Bitmap.CompressFormat.PNG, 95, out);
			}
		}
		Bitmap fundo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "fundo_perfil.png"))) {
			fundo.compress(Bitmap.CompressFormat.PNG, 95, out);
		}
	}

	static Bitmap le(String nome) {
		return BitmapFactory.decodeFile(new File(Util.getUtil(RuntimeEnvironment.getApplication()).getExternalDir(), nome).getPath());
	}

	static Bitmap desenho(int id) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
	}

	/** Which of red, green and blue is strongest in the pixel. */
	static int cor(Bitmap b, int x, int y) {
		int p = b.getPixel(x, y);
		int r = Color.red(p), g = Color.green(p), bl = Color.blue(p);
		return r > g && r > bl ? Color.RED : g > bl ? Color.GREEN : Color.BLUE;
	}

	/** Runs the main looper until the activity finishes (its work runs on background threads). */
	static void esperaFim(Activity a) throws InterruptedException {
		for (int i = 0; i < 3000 && !a.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
