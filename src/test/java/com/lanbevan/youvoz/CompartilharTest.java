/*
 * Tests posting a sound as an MP4 video from AudioActivity. Each test records or picks a sound,
 * presses post, chooses a size in the format dialog and waits for the dialog that follows to
 * close. The result is checked through the share chooser intent, the media-scan broadcast, and the
 * video's real dimensions and durations, which the ffprobe command reads. The ffmpeg command makes
 * a test song. Both commands must be on the path. Empty input and undecodable input are checked
 * for their toasts.
 */
package com.lanbevan.youvoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.lanbevan.youvoz.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

public class CompartilharTest extends Telefone {

	/**
	 * perfil() writes the profile pictures before setup, so the activity finds them when it is
	 * created.
	 */
	private AudioActivity audio() throws Exception {
		perfil();
		return Robolectric.setupActivity(AudioActivity.class);
	}

	/**
	 * Plays the song picker's part: it clicks the song button, takes the request that click
	 * started and answers it with RESULT_OK and a file URI. Clearing the started activities
	 * afterwards means the next one read later, in compartilhado, is the one the post started.
	 */
	private void musica(AudioActivity a, File arquivo) {
		a.findViewById(R.id.bAudioMusica).performClick();
		IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
		shadowOf(a).clearNextStartedActivities();
	}

	/** Chooses a format in the "Formato do Vídeo" dialog and waits until the video task ends. */
	private void posta(AudioActivity a, int formato) throws Exception {
		a.findViewById(R.id.bAudioPostar).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertEquals("Formato do Vídeo", shadowOf(dialogo).getTitle());
		dialogo.findViewById(formato).performClick();
		Dialog aguarde = ShadowDialog.getLatestDialog();
		// Polls the dialog shown after the choice up to 6000 times at 10 ms, about a minute of
		// real time. Each step runs espera, which idles the main looper so the video task's posts
		// are delivered.
		for (int i = 0; i < 6000 && aguarde.isShowing(); i++) {
			espera(10);
		}
		assertFalse(aguarde.isShowing());
	}

	/** Width, height and seconds of the picture, then seconds of the sound, from Debian's ffprobe. */
	private String[] video(File f) throws Exception {
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height,duration",
				"-of", "csv=p=0", f.getPath()).start();
		// The regex splits on line breaks as well as commas, giving one flat array in stream
		// order.
		return new String(p.getInputStream().readAllBytes()).trim().split("\\s+|,");
	}

	/**
	 * Checks what a post leaves behind. The next started activity must be a chooser wrapping an
	 * ACTION_SEND of video/mp4 whose stream URI names a file in the pictures dir, named YOUVOZ_,
	 * eight digits, a dash, six digits and .mp4. The video file is returned for probing.
	 */
	private File compartilhado(AudioActivity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Compartilhar vídeo usando", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("video/mp4", envio.getType());
		File video = new File(((Uri) envio.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Util.getUtil(a).getPicturesDir(), video.getName()), video);
		assertTrue(video.getName().matches("YOUVOZ_\\d{8}-\\d{6}\\.mp4"));
		// The media-scanner request for that same file must be the first broadcast the application
		// sent.
		Intent scan = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(video), scan.getData());
		return video;
	}

	@Test
	public void voiceIsPostedAsASmallVideo() throws Exception {
		AudioActivity a = audio();
		View gravar = a.findViewById(R.id.bAudioGravar);
		// Holding the record button for 2000 ms of real time, with the looper running, gives a
		// voice take of about two seconds.
		toque(gravar, MotionEvent.ACTION_DOWN);
		espera(2000);
		toque(gravar, MotionEvent.ACTION_UP);
		posta(a, R.id.iTamanhoPequeno);

		String[] v = video(compartilhado(a));
		assertEquals("320", v[0]);
		assertEquals("240", v[1]);
		// A 2.0 s hold must give sound between 1.4 and 2.6 s long; the small size gives a 320 by
		// 240 picture.
		assertEquals(2.0, Double.parseDouble(v[3]), 0.6);
		// voz.mp3 must be gone after posting, so a second post with nothing chosen gets the same
		// toast as nothingToPost.
		assertFalse(new File(Util.getUtil(a).getExternalDir(), "voz.mp3").exists());

		a.findViewById(R.id.bAudioPostar).performClick();
		assertEquals("Escolha uma música ou grave um áudio.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void songIsPostedAsALargeVideo() throws Exception {
		AudioActivity a = audio();
		File cancao = new File(a.getCacheDir(), "cancao.mp3");
		// Makes a 3-second 330 Hz sine MP3 in the cache dir; exit code 0 is required before it is
		// used.
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=330:duration=3",
				cancao.getPath()).start();
		assertEquals(0, p.waitFor());
		musica(a, cancao);
		posta(a, R.id.iTamanhoGrande);

		String[] v = video(compartilhado(a));
		assertEquals("512", v[0]);
		assertEquals("512", v[1]);
		// The large size gives a 512 by 512 picture, and the sound keeps its 3 s within 0.1 s.
		assertEquals(3.0, Double.parseDouble(v[3]), 0.1);
		// musica.mp3 must not remain in the external dir, while the picked file itself must still
		// exist.
		assertFalse(new File(Util.getUtil(a).getExternalDir(), "musica.mp3").exists());
		assertTrue(cancao.exists());
	}

	@Test
	public void nothingToPost() throws Exception {
		AudioActivity a = audio();
		a.findViewById(R.id.bAudioPostar).performClick();
		assertEquals("Escolha uma música ou grave um áudio.", ShadowToast.getTextOfLatestToast());
		// With nothing chosen, neither the format dialog nor any activity may appear.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failingSoundIsToldAndTheAppGoesOn() throws Exception {
		AudioActivity a = audio();
		File texto = new File(a.getCacheDir(), "texto.mp3");
		// A text file with an .mp3 name gives the video step a sound it cannot use.
		try (FileWriter w = new FileWriter(texto)) {
			w.write("isto não é som");
		}
		musica(a, texto);
		posta(a, R.id.iTamanhoPequeno);
		// The failure ends with a toast, no share chooser, and the activity still running.
		assertEquals("Problema na geração do vídeo.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}
}
