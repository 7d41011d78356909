/*
 * Tests recording and playback on AudioActivity with Telefone's microphone and speaker. Holding
 * the record button plays a start beep, counts down from 00:20 and writes voz.mp3. Letting go
 * plays an end beep, and a recording left running stops by itself at zero. Every MediaPlayer the
 * app creates is added to players by the shadow's create listener, so the last entry shows what
 * was played last. The play button and TimerTime's text are checked as well.
 */
package com.lanbevan.youvoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevan.youvoz.host.Speaker;
import com.lanbevan.youvoz.thread.TimerTime;
import com.lanbevan.youvoz.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class VozTest extends Telefone {

	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	private ActivityController<AudioActivity> audio() throws Exception {
		perfil();
		// Asset beeps are opened by file descriptor. The transform turns such a source into
		// "asset@" plus its offset, so tocou can match it from the same asset's offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return Robolectric.buildActivity(AudioActivity.class).setup();
	}

	private int imagem(AudioActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void tocou(AudioActivity a, String beep) throws Exception {
		ShadowMediaPlayer ultimo = players.get(players.size() - 1);
		AssetFileDescriptor afd = a.getAssets().openFd(beep);
		// The newest player's source must be that asset, and the player must be started.
		assertEquals(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), ultimo.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, ultimo.getState());
	}

	@Test
	public void holdingTheButtonRecordsAnMp3WithBeepsAndCountdown() throws Exception {
		AudioActivity a = audio().get();
		View gravar = a.findViewById(R.id.bAudioGravar);
		TextView tempo = a.findViewById(R.id.tAudioTempo);
		assertEquals("00:20", tempo.getText().toString());

		toque(gravar, MotionEvent.ACTION_DOWN);
		tocou(a, "inicio.wav");
		assertEquals(R.drawable.capturar_ativo, imagem(a, R.id.bAudioGravar));
		espera(2500);
		// After 2.5 s of holding, the text reads 00:18 in holo_blue_dark.
		assertEquals("00:18", tempo.getText().toString());
		assertEquals(a.getResources().getColor(android.R.color.holo_blue_dark), tempo.getCurrentTextColor());
		toque(gravar, MotionEvent.ACTION_UP);
		tocou(a, "fim.wav");
		assertEquals(R.drawable.capturar, imagem(a, R.id.bAudioGravar));

		short[] voz = amostras(new File(Util.getUtil(a).getExternalDir(), "voz.mp3"));
		// The first recording of a run starts late by the time Robolectric takes to load AudioRecord.
		assertEquals(2.5, voz.length / 44100.0, 0.6);
		// A peak above 4000 shows that the microphone's 8000-amplitude tone was recorded, not
		// silence.
		short maior = 0;
		for (short s : voz) maior = (short) Math.max(maior, s);
		assertTrue(maior > 4000);

		// A second 1 s hold replaces voz.mp3, which is then 1.0 s long within 0.4 s.
		toque(gravar, MotionEvent.ACTION_DOWN);
		espera(1000);
		toque(gravar, MotionEvent.ACTION_UP);
		assertEquals(1.0, amostras(new File(Util.getUtil(a).getExternalDir(), "voz.mp3")).length / 44100.0, 0.4);
	}

	@Test
	public void freeRecordingStopsByItselfAtZero() throws Exception {
		AudioActivity a = audio().get();
		TextView tempo = a.findViewById(R.id.tAudioTempo);
		toque(a.findViewById(R.id.bAudioGravar), MotionEvent.ACTION_DOWN);
		// By 18 s the text is holo_red_dark; up to 400 more 10 ms steps are then allowed for the
		// recording to stop by itself.
		espera(18000);
		assertEquals(a.getResources().getColor(android.R.color.holo_red_dark), tempo.getCurrentTextColor());
		for (int i = 0; i < 400 && imagem(a, R.id.bAudioGravar) == R.drawable.capturar_ativo; i++) {
			espera(10);
		}
		assertEquals(R.drawable.capturar, imagem(a, R.id.bAudioGravar));
		assertEquals("00:00", tempo.getText().toString());
		tocou(a, "fim.wav");
		// The end beep was played, and the stopped file holds about 20 s of sound, within 1 s.
		assertEquals(20, amostras(new File(Util.getUtil(a).getExternalDir(), "voz.mp3")).length / 44100.0, 1.0);
	}

	@Test
	public void playButtonPlaysTheRecordingAndStops() throws Exception {
		ActivityController<AudioActivity> c = audio();
		// Leaving the screen (for a photo or a song) and coming back must not put play out of step.
		AudioActivity a = c.pause().resume().get();
		View ouvir = a.findViewById(R.id.bAudioOuvir);
		ouvir.performClick();
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(new File(Util.getUtil(a).getExternalDir(), "voz.mp3").toString()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(R.drawable.pause, imagem(a, R.id.bAudioOuvir));
		ouvir.performClick();
		// A second click takes the player to END and puts the play icon back.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(R.drawable.play, imagem(a, R.id.bAudioOuvir));

		ouvir.performClick();
		// Idling the looper for Speaker.DURACAO lets playback run to its end. The icon returns to
		// play by itself, and the next click shows pause again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Speaker.DURACAO));
		assertEquals(R.drawable.play, imagem(a, R.id.bAudioOuvir));
		ouvir.performClick();
		assertEquals(R.drawable.pause, imagem(a, R.id.bAudioOuvir));
	}

	@Test
	public void timerTimeShowsHoursOnlyWhenThereAreAny() {
		// Worked example: 3725000 ms is 1 h 2 min 5 s. 65999 ms shows 01:05, so part seconds are
		// dropped, and -1500 shows as 00:00.
		assertEquals("01:02:05", new TimerTime(3725000).toString());
		assertEquals("01:05", new TimerTime(65999).toString());
		assertEquals("00:00", new TimerTime(-1500).toString());
	}
}
