package com.lanbevan.youvoz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lanbevan.youvoz.host.MediaProvider;
import com.lanbevan.youvoz.host.Speaker;
import com.lanbevan.youvoz.util.Util;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * What the tests share: the phone's part (its media provider, speaker and microphone, photos as a
 * camera or a gallery gives them) and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
abstract class Telefone {

	@Before
	public void telefone() {
		// Registers the test provider under the "media" authority, so MediaStore queries reach it.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(new Speaker());
		// Every AudioRecord gets a new Microfone, so each recording starts its own clock and
		// sample count.
		ShadowAudioRecord.setSourceProvider(gravador -> new Microfone());
	}

	/** The microphone: a 440 Hz tone, handed back at the pace of its clock, 44100 samples a second. */
	static class Microfone implements ShadowAudioRecord.AudioRecordSource {
		private final long inicio = System.nanoTime();
		private long amostra;

		@Override
		public int readInByteArray(byte[] audio, int offset, int tamanho, boolean bloqueia) {
			// tamanho bytes hold tamanho/2 16-bit samples, low byte first; the peak is 8000 of
			// 32767.
			for (int i = 0; i < tamanho / 2; i++, amostra++) {
				short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * amostra / 44100));
				audio[offset + 2 * i] = (byte) s;
				audio[offset + 2 * i + 1] = (byte) (s >> 8);
			}
			try {
				// Sleeps until the sample clock catches up: 44100 samples come back no sooner than
				// 1 s after creation, so recording length follows real time.
				Thread.sleep(Math.max(0, (inicio + amostra * 1000000000L / 44100 - System.nanoTime()) / 1000000));
			} catch (InterruptedException e) {
				// An interrupted read returns no bytes.
				return 0;
			}
			return tamanho;
		}
	}

	/** The sound of a file as 16-bit mono samples at 44100 Hz, decoded by Debian's ffmpeg. */
	static short[] amostras(File f) throws Exception {
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", f.getPath(), "-f", "s16le", "-ac", "1", "-ar", "44100", "-")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		byte[] b = p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		// An odd last byte is dropped.
		short[] s = new short[b.length / 2];
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	static void toque(View v, int acao) {
		// A bare event at time 0 and position 0,0 is all the button's touch handling gets.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, 0, 0, 0));
	}

	/** Lets ms of real time pass while the main looper runs what the app's threads post to it. */
	static void espera(long ms) throws InterruptedException {
		// Runs the looper every 10 ms, so callbacks the app's threads post run while real time
		// passes.
		for (long fim = System.currentTimeMillis() + ms; System.currentTimeMillis() < fim; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A w x h photo: a green band of w/8 on the left, red up to the middle, blue to the right. */
	static File foto(File f, int w, int h) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.BLUE);
		// Each clip narrows the one before it. At 640 wide, red ends up at x 80..319 once green
		// covers 0..79.
		c.clipRect(0, 0, w / 2, h);
		c.drawColor(Color.RED);
		c.clipRect(0, 0, w / 8, h);
		c.drawColor(Color.GREEN);
		// Makes the parent directory, because a camera output path may not exist yet.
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
		// Both 512 images are plain red; fundo_perfil is a blank 320x240.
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
		// On ties, red needs to beat both other channels, and green needs to beat blue; an
		// all-equal pixel gives BLUE.
		return r > g && r > bl ? Color.RED : g > bl ? Color.GREEN : Color.BLUE;
	}

	/** Runs the main looper until the activity finishes (its work runs on background threads). */
	static void esperaFim(Activity a) throws InterruptedException {
		// Waits up to 3000 times 10 ms, about 30 s, and returns without failing; callers check
		// isFinishing.
		for (int i = 0; i < 3000 && !a.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
