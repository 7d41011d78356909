/*
 * Tests AudioActivity in the free build. isPaga is false and iAudioTopo is invisible. Three
 * visible upgrade views each open the store page of the paid package. The ad view has a request
 * and is shown, cancel finishes the screen, and the pref_video_maior preference reaches the
 * activity.
 */
package com.lanbevan.youvoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.lanbevan.youvoz.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class GratisTest extends Telefone {

	private AudioActivity audio() throws Exception {
		perfil();
		return Robolectric.setupActivity(AudioActivity.class);
	}

	@Test
	public void upgradeLinksOpenThePaidVersionInTheStore() throws Exception {
		AudioActivity a = audio();
		assertFalse(Util.getUtil(a).isPaga());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.iAudioTopo).getVisibility());
		// getNextStartedActivity takes one intent per click, so each pass checks the intent that
		// its own view started.
		for (int id : new int[] {R.id.bAudio20, R.id.tAudio20a, R.id.tAudio20b}) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
			a.findViewById(id).performClick();
			Intent loja = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, loja.getAction());
			assertEquals("market://details?id=com.lanbevan.youvoz.pago", loja.getDataString());
		}
	}

	@Test
	public void freeVersionAsksForAnAdAndShowsIt() throws Exception {
		View ad = audio().findViewById(R.id.adAudioView);
		// Reads the ad view's private request field by reflection; a non-null value shows a
		// request was set.
		assertNotNull(ReflectionHelpers.getField(ad, "request"));
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void cancelarCloses() throws Exception {
		AudioActivity a = audio();
		a.findViewById(R.id.bAudioCancelar).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void videoSizePreferenceReachesTheScreen() throws Exception {
		AudioActivity a = audio();
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("pref_video_maior", true).commit();
		// commit() writes the preference at once. videoGrande must then be true with no restart or
		// other call to the activity.
		assertTrue(ReflectionHelpers.<Boolean>getField(a, "videoGrande"));
	}
}
