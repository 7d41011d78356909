/*
 * Tests MusicaActivity, the song list that AudioActivity opens. Rows are inserted into the media
 * provider that Telefone sets up, the list is read back through its adapter's item toString, and
 * search is driven through the text field and its button. One test follows a picked song back into
 * AudioActivity as a file URI.
 */
package com.lanbevan.youvoz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

public class MusicaTest extends Telefone {

	/**
	 * Inserts one audio row with path /sdcard/Music/ plus titulo plus .mp3, a duration of 3000 and
	 * the given MIME type and is_music flag.
	 */
	private void musica(String artista, String titulo, String tipo, int isMusic) {
		ContentValues v = new ContentValues();
		v.put("artist", artista);
		v.put("title", titulo);
		v.put("_data", "/sdcard/Music/" + titulo + ".mp3");
		v.put("_display_name", titulo + ".mp3");
		v.put("duration", 3000);
		v.put("mime_type", tipo);
		v.put("is_music", isMusic);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	private List<String> lista(MusicaActivity m) {
		ListView l = m.findViewById(R.id.lMusicas);
		List<String> nomes = new ArrayList<>();
		// Reads items from the adapter rather than from child views, so rows not laid out on
		// screen still count.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			nomes.add(l.getAdapter().getItem(i).toString());
		}
		return nomes;
	}

	private List<String> busca(MusicaActivity m, String texto) {
		((EditText) m.findViewById(R.id.tMusicaBusca)).setText(texto);
		m.findViewById(R.id.bMusicaBusca).performClick();
		return lista(m);
	}

	@Test
	public void pickedSongIsTakenForPosting() throws Exception {
		musica("Cartola", "As Rosas Não Falam", "audio/mpeg", 1);
		perfil();
		AudioActivity audio = Robolectric.setupActivity(AudioActivity.class);
		audio.findViewById(R.id.bAudioMusica).performClick();
		IntentForResult pedido = shadowOf(audio).getNextStartedActivityForResult();
		assertEquals(MusicaActivity.class.getName(), pedido.intent.getComponent().getClassName());

		MusicaActivity m = Robolectric.buildActivity(MusicaActivity.class, pedido.intent).setup().get();
		assertEquals(List.of("Cartola - As Rosas Não Falam"), lista(m));
		ListView l = m.findViewById(R.id.lMusicas);
		// Clicking row 0 must return RESULT_OK with the song's path as a file URI, its spaces and
		// ã percent-encoded.
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		Intent resultado = shadowOf(m).getResultIntent();
		assertEquals(Uri.parse("file:///sdcard/Music/As%20Rosas%20N%C3%A3o%20Falam.mp3"), resultado.getData());

		shadowOf(audio).receiveResult(pedido.intent, Activity.RESULT_OK, resultado);
		// AudioActivity then shows its song-selected message in tAudioMensagem.
		assertEquals("Música selecionada", ((TextView) audio.findViewById(R.id.tAudioMensagem)).getText().toString());
	}

	@Test
	public void listHoldsMp3MusicInOrderAndSearchNarrowsIt() {
		musica("Noel Rosa", "Feitiço da Vila", "audio/mpeg", 1);
		musica("adoniran", "Trem das Onze", "audio/mpeg", 1);
		musica("Adoniran", "Saudosa Maloca", "audio/mpeg", 1);
		musica("Alarme", "Toque", "audio/mpeg", 0);
		musica("Cartola", "O Mundo É Um Moinho", "audio/ogg", 1);
		musica("D'Ávila", "Samba d'Água", "audio/mpeg", 1);
		MusicaActivity m = Robolectric.setupActivity(MusicaActivity.class);
		// The is_music 0 row and the audio/ogg row are left out. The order ignores case: both
		// spellings of adoniran sit together, ordered by title, before D'Ávila and Noel Rosa.
		assertEquals(List.of("Adoniran - Saudosa Maloca", "adoniran - Trem das Onze", "D'Ávila - Samba d'Água",
				"Noel Rosa - Feitiço da Vila"), lista(m));

		// Search ignores case, trims spaces (" feiti " matches) and matches part of the text. It
		// takes an apostrophe as plain text, and no match gives an empty list.
		assertEquals(List.of("Adoniran - Saudosa Maloca", "adoniran - Trem das Onze"), busca(m, "ADONIRAN"));
		assertEquals(List.of("Noel Rosa - Feitiço da Vila"), busca(m, "  feiti "));
		assertEquals(List.of("D'Ávila - Samba d'Água"), busca(m, "d'"));
		assertEquals(List.of(), busca(m, "Pixinguinha"));
	}
}
