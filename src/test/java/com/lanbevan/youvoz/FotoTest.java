/*
 * Tests the profile-photo flow. HomeActivity or AudioActivity offers two choices and starts
 * CameraActivity with a modo. CameraActivity gets a picture through an image-capture or
 * get-content request, shows it at 512, can turn it, and on confirm writes perfil.png,
 * fundo_perfil.png and fundo_perfil_grande.png to the external dir; the caller then moves on.
 * Photos come from Telefone.foto, whose green, red and blue bands let cor check positions after
 * cropping, scaling and turning. Cancelling, an empty choice, recreation and the sample-size
 * helper are covered too.
 */
package com.lanbevan.youvoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lanbevan.youvoz.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class FotoTest extends Telefone {

	@Test
	public void cameraPhotoIsCroppedRotatedAndSaved() throws Exception {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		assertFalse(home.isFinishing());
		home.findViewById(R.id.bHomeFoto).performClick();
		// Item 0 of the list dialog must start CameraActivity with modo 0, which then asks for an
		// image capture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult paraCamera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), paraCamera.intent.getComponent().getClassName());
		assertEquals(0, paraCamera.intent.getIntExtra("modo", -1));

		// CameraActivity is built from the very intent that home started, so it sees the same modo
		// extra.
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, paraCamera.intent).setup().get();
		IntentForResult pedido = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.getAction());
		Uri saida = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a 640 by 480 photo at the EXTRA_OUTPUT path itself. It then reports OK
		// with no data, as a camera app does when it saves to that URI.
		foto(new File(saida.getPath()), 640, 480);
		shadowOf(camera).receiveResult(pedido.intent, Activity.RESULT_OK, null);

		Bitmap mostrada = ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.iCameraFoto)).getDrawable()).getBitmap();
		// Worked example: cutting the 640 by 480 photo to its centre 480 square drops 80 px on
		// each side, which removes the whole 80 px green band. Red then spans 0..240 and blue
		// 240..480, and scaling to 512 puts red at x=5 and blue at x=506.
		assertEquals(512, mostrada.getWidth());
		assertEquals(Color.RED, cor(mostrada, 5, 256));
		assertEquals(Color.BLUE, cor(mostrada, 506, 256));

		camera.findViewById(R.id.bCameraRotacionar).performClick();
		mostrada = ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.iCameraFoto)).getDrawable()).getBitmap();
		// After the turn, the red left half must lie at the top, which a clockwise quarter turn
		// gives.
		assertEquals(Color.RED, cor(mostrada, 256, 5));

		camera.findViewById(R.id.bCameraConfirmar).performClick();
		// Confirm saves on background threads; esperaFim runs the looper until the activity
		// finishes.
		esperaFim(camera);
		assertTrue(camera.isFinishing());
		Bitmap perfil = le("perfil.png");
		assertEquals(512, perfil.getWidth());
		assertEquals(512, perfil.getHeight());
		// perfil.png keeps the turned 512 square: red at the top centre.
		assertEquals(Color.RED, cor(perfil, 256, 5));
		Bitmap fundo = le("fundo_perfil.png");
		assertEquals(320, fundo.getWidth());
		// fundo_perfil.png is 320 wide and red at (75,2). Its pixel at (200,200) must equal the
		// fundo_perfil drawable's pixel there.
		assertEquals(Color.RED, cor(fundo, 75, 2));
		assertEquals(desenho(R.drawable.fundo_perfil).getPixel(200, 200), fundo.getPixel(200, 200));
		Bitmap grande = le("fundo_perfil_grande.png");
		assertEquals(512, grande.getHeight());
		// One pixel of the logo_transp drawable, at (256,73), must reappear at (256,500) of
		// fundo_perfil_grande.png.
		assertEquals(desenho(R.drawable.logo_transp).getPixel(256, 73), grande.getPixel(256, 500));

		// Only on the camera's OK result does home finish and start AudioActivity.
		shadowOf(home).receiveResult(paraCamera.intent, Activity.RESULT_OK, null);
		assertTrue(home.isFinishing());
		assertEquals(AudioActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void albumPhotoIsSavedAgainAndShown() throws Exception {
		Intent modo = new Intent().putExtra("modo", CameraActivity.MODO_ALBUM);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, modo).setup().get();
		IntentForResult pedido = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pedido.intent.getAction());
		assertEquals("image/*", pedido.intent.getType());
		// MODO_ALBUM makes CameraActivity ask for any image through ACTION_GET_CONTENT with this
		// request code.
		assertEquals(291, pedido.requestCode);
		File escolhida = foto(new File(camera.getCacheDir(), "galeria.jpg"), 300, 400);
		// The 300 by 400 album photo is returned as a file URI in the result data. Idling the
		// looper lets the work the activity posts run.
		shadowOf(camera).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(escolhida)));
		shadowOf(Looper.getMainLooper()).idle();

		// perfil_temp.jpg keeps the chosen picture's full 400 px height, while the shown picture
		// is 512 high.
		assertEquals(400, le("perfil_temp.jpg").getHeight());
		Bitmap mostrada = ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.iCameraFoto)).getDrawable()).getBitmap();
		assertEquals(512, mostrada.getHeight());
		// For this portrait photo the green band (300/8 = 37 px) still shows at x=5, so its sides
		// are not cut the way the landscape camera photo's were.
		assertEquals(Color.GREEN, cor(mostrada, 5, 256));
		camera.findViewById(R.id.bCameraConfirmar).performClick();
		esperaFim(camera);
		assertEquals(Color.BLUE, cor(le("perfil.png"), 506, 256));
	}

	@Test
	public void chooserErrorIsToasted() {
		Intent modo = new Intent().putExtra("modo", CameraActivity.MODO_ALBUM);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, modo).setup().get();
		IntentForResult pedido = shadowOf(camera).getNextStartedActivityForResult();
		// An OK result whose intent carries no data URI must end in a toast rather than a crash.
		shadowOf(camera).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Nenhuma imagem escolhida", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledCameraLeavesNoPhotoAndHomeWhereItWas() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.bHomeFoto).performClick();
		// Item 1 gives modo 1; the request the camera then makes is cancelled.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult paraCamera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1, paraCamera.intent.getIntExtra("modo", -1));
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, paraCamera.intent).setup().get();
		IntentForResult pedido = shadowOf(camera).getNextStartedActivityForResult();
		shadowOf(camera).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
		assertFalse(camera.isFinishing());
		// A cancel keeps CameraActivity open with its foto drawable. Home, cleared of earlier
		// intents, stays open and starts nothing.
		assertEquals(R.drawable.foto, shadowOf(((ImageView) camera.findViewById(R.id.iCameraFoto)).getDrawable()).getCreatedFromResId());

		shadowOf(home).clearNextStartedActivities();
		shadowOf(home).receiveResult(paraCamera.intent, Activity.RESULT_CANCELED, null);
		assertFalse(home.isFinishing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void noPhotoYetIsNoCrash() throws Exception {
		Intent modo = new Intent().putExtra("modo", CameraActivity.MODO_CAMERA);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, modo).setup().get();
		IntentForResult pedido = shadowOf(camera).getNextStartedActivityForResult();
		// OK with nothing at the output path: rotate and confirm must show no dialog and keep the
		// foto drawable.
		shadowOf(camera).receiveResult(pedido.intent, Activity.RESULT_OK, null);
		camera.findViewById(R.id.bCameraRotacionar).performClick();
		camera.findViewById(R.id.bCameraConfirmar).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(R.drawable.foto, shadowOf(((ImageView) camera.findViewById(R.id.iCameraFoto)).getDrawable()).getCreatedFromResId());

		modo = new Intent().putExtra("modo", CameraActivity.MODO_ALBUM);
		ActivityController<CameraActivity> album = Robolectric.buildActivity(CameraActivity.class, modo).setup();
		pedido = shadowOf(album.get()).getNextStartedActivityForResult();
		// The activity is recreated between the request and the answer, so the new instance must
		// still load and show the picture.
		album.recreate();
		File escolhida = foto(new File(album.get().getCacheDir(), "galeria.jpg"), 300, 400);
		shadowOf(album.get()).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(escolhida)));
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap mostrada = ((BitmapDrawable) ((ImageView) album.get().findViewById(R.id.iCameraFoto)).getDrawable()).getBitmap();
		assertEquals(512, mostrada.getHeight());
	}

	@Test
	public void homeWithPhotoGoesStraightToAudio() throws Exception {
		perfil();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// With perfil() already written, HomeActivity finishes at once and starts AudioActivity
		// with exactly FLAG_ACTIVITY_CLEAR_TOP as its flags.
		assertTrue(home.isFinishing());
		Intent audio = shadowOf(home).getNextStartedActivity();
		assertEquals(AudioActivity.class.getName(), audio.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, audio.getFlags());
	}

	@Test
	public void audioPhotoButtonTakesTheNewPhoto() throws Exception {
		perfil();
		AudioActivity audio = Robolectric.setupActivity(AudioActivity.class);
		audio.findViewById(R.id.bAudioFoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult paraCamera = shadowOf(audio).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), paraCamera.intent.getComponent().getClassName());
		assertEquals(0, paraCamera.intent.getIntExtra("modo", -1));

		// A new 64 by 64 perfil.png is written before the OK result, so the photo button must show
		// that file, read again after the result.
		foto(new File(Util.getUtil(audio).getExternalDir(), "perfil.png"), 64, 64);
		shadowOf(audio).receiveResult(paraCamera.intent, Activity.RESULT_OK, null);
		Bitmap botao = ((BitmapDrawable) ((ImageView) audio.findViewById(R.id.bAudioFoto)).getDrawable()).getBitmap();
		assertEquals(64, botao.getWidth());
	}

	@Test
	public void sampleSizeHalvesWhileBothHalvesStayAboveTheRequest() {
		BitmapFactory.Options grande = new BitmapFactory.Options();
		grande.outWidth = 4000;
		grande.outHeight = 3000;
		// Worked example: for 4000 by 3000 the halves are 2000 by 1500. 1500/1 and 1500/2 = 750
		// stay above 512, but 1500/4 = 375 does not, giving 4. For 640 by 480 the halves 320 by
		// 240 are already below 512, giving 1.
		assertEquals(4, CameraActivity.calculateInSampleSize(grande, 512, 512));
		BitmapFactory.Options pequena = new BitmapFactory.Options();
		pequena.outWidth = 640;
		pequena.outHeight = 480;
		assertEquals(1, CameraActivity.calculateInSampleSize(pequena, 512, 512));
	}
}
