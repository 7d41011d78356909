/*
 * Records the user's voice to an MP3 while a button is held, plays it back, or takes a music file
 * picked in another screen, then asks for a video format and runs the share step in a background
 * task. A TimerThread posts messages to a handler that updateUI reads, and it is given this
 * activity as its listener, so the parado flag returned by isTerminated is the state the two
 * share. The fields tipoAudio and musica record which audio was chosen last and are read by
 * ProgressTask when it runs. util.isPaga decides whether ads, upgrade prompts and the free
 * recording time limit are shown.
 */
package com.lanbevan.youvoz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanbevan.youvoz.externos.lame.RecMicToMp3;
import com.lanbevan.youvoz.thread.ThreadListener;
import com.lanbevan.youvoz.thread.TimerThread;
import com.lanbevan.youvoz.thread.TimerTime;
import com.lanbevan.youvoz.util.Compartilhar;
import com.lanbevan.youvoz.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioActivity extends Activity implements View.OnTouchListener, ThreadListener, View.OnClickListener, MediaPlayer.OnCompletionListener, SharedPreferences.OnSharedPreferenceChangeListener {
	private static final int CAMERA_ACTIVITY = 100;
	private static final int MUSICA_ACTIVITY = 200;
	/**
	 * Audio choice kept in tipoAudio: NENHUM blocks posting, VOZ is set when a recording stops,
	 * and MUSICA is set when a song comes back from MusicaActivity.
	 */
	private static final int TIPO_AUDIO_NENHUM = 0;
	private static final int TIPO_AUDIO_VOZ = 1;
	private static final int TIPO_AUDIO_MUSICA = 2;
	private Util util;
	private ImageButton bFoto;
	private ImageButton bGravar;
	private ImageButton bOuvir;
	private TextView tMensagem;
	private Button bPostar;
	private Button bCancelar;
	private File mFileName;
	private TextView tTempo;
	private RecMicToMp3 mRecMicToMp3;
	private MediaPlayer playerBeep = null;
	
	private TimerThread thread;
	private Handler handler;
	/**
	 * False only while a recording is running; set true by paraGravacao and onStop and handed to
	 * the timer thread through isTerminated.
	 */
	private boolean parado;
	private AdView adView;
	private Button b20;
	private ImageButton bMusica;
	private ImageView iTopo;
	private TextView t20a, t20b;
	private RelativeLayout layMusica;
	private int tipoAudio;
	private File musica;
	/**
	 * Set by preference changes and again by the format dialog, so the button pressed in the
	 * dialog is the value the share task uses.
	 */
	private boolean videoGrande;
	
	/** The media player which plays audio. */
	private MediaPlayer mPlayer = null;
	/**
	 * True when the listen button will start playback on its next click; play sets it false and
	 * stop sets it back.
	 */
	private boolean mStartPlaying = true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio);
		
		// Keeps the screen awake so a long recording or playback is not cut short by the display
		// turning off.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        util = Util.getUtil(this);
        // Only later changes reach onSharedPreferenceChanged, so videoGrande stays false here
        // until a preference changes or the format dialog sets it.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        
        bFoto = (ImageButton) findViewById(R.id.bAudioFoto);
    	bFoto.setImageBitmap(util.getProfileImage());
    	bFoto.setOnClickListener(this);
    	
    	bMusica = (ImageButton) findViewById(R.id.bAudioMusica);
    	bMusica.setOnClickListener(this);
    	
    	b20 = (Button) findViewById(R.id.bAudio20);
    	b20.setOnClickListener(this);
    	// The free version shows the upgrade button and both texts and hides the top image; the
    	// paid version shows the reverse.
    	b20.setVisibility(util.isPaga()?View.INVISIBLE:View.VISIBLE);
    	
    	t20a = (TextView) findViewById(R.id.tAudio20a);
    	t20a.setVisibility(util.isPaga()?View.INVISIBLE:View.VISIBLE);
    	t20a.setOnClickListener(this);
    	
    	t20b = (TextView) findViewById(R.id.tAudio20b);
    	t20b.setVisibility(util.isPaga()?View.INVISIBLE:View.VISIBLE);
    	t20b.setOnClickListener(this);
    	
    	iTopo = (ImageView) findViewById(R.id.iAudioTopo);
    	iTopo.setVisibility(util.isPaga()?View.VISIBLE:View.INVISIBLE);
    	
    	bGravar = (ImageButton) findViewById(R.id.bAudioGravar);
    	bGravar.setOnTouchListener(this);
    	
    	bOuvir = (ImageButton) findViewById(R.id.bAudioOuvir);
    	bOuvir.setOnClickListener(this);
    	
    	tMensagem = (TextView) findViewById(R.id.tAudioMensagem);
    	
    	bCancelar = (Button) findViewById(R.id.bAudioCancelar);
    	bCancelar.setOnClickListener(this);
    	
    	bPostar = (Button) findViewById(R.id.bAudioPostar);
    	bPostar.setOnClickListener(this);
    	
    	tTempo = (TextView) findViewById(R.id.tAudioTempo);
    	
    	// Grava no diretorio externo do aplicativo
		mFileName = new File(util.getExternalDir(), "voz.mp3");
		
		layMusica = (RelativeLayout) findViewById(R.id.layAudioMusica);
		layMusica.setVisibility(View.INVISIBLE);
		// Zera a largura do layout de musica
		ViewGroup.LayoutParams pMusica = layMusica.getLayoutParams();
		// Setting the width to 0 removes the layout's space as well, since INVISIBLE alone still
		// keeps it.
		pMusica.width = 0;
		layMusica.setLayoutParams(pMusica);
		
		criaFundo();
		
		// Must come after tTempo is found, because startUI calls zeraTimer, which writes to it.
		startUI();
		
		adMob();
	}
	
	
	private void adMob() {
		adView = (AdView) findViewById(R.id.adAudioView);
		if ( !util.isPaga() ) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		
		ViewGroup.LayoutParams p = adView.getLayoutParams();
		// In the paid version the ad is both hidden and given zero height so it takes no room in
		// the layout.
		p.height = util.isPaga()? 0:ViewGroup.LayoutParams.WRAP_CONTENT;
		adView.setLayoutParams(p);
		adView.setVisibility(util.isPaga()?View.INVISIBLE:View.VISIBLE);
	}
	
	
	private void startUI() {
		tipoAudio = TIPO_AUDIO_NENHUM;
		musica = null;
		zeraTimer();
	}


	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Returning true for every event lets this view receive the release after the press, which
		// starts and stops recording; other actions such as cancel are ignored.
		if ( v == bGravar ) {
			if ( e.getAction() == MotionEvent.ACTION_DOWN ) {
				iniciaGravacao();
			} else if ( e.getAction() == MotionEvent.ACTION_UP ) {
				paraGravacao();
			}
		}
		
		return true;
	}

	
	/**
	 * Can run twice for one recording, once from updateUI when the free limit hits zero and again
	 * on release; stopRecording checks for null so the second call plays no end beep.
	 */
	private void paraGravacao() {
		bGravar.setImageResource(R.drawable.capturar);
		onRecord(false);
		parado = true;
		tipoAudio = TIPO_AUDIO_VOZ;
		// A new recording replaces any song chosen earlier.
		musica = null;
	}

	
	private void iniciaGravacao() {
		bGravar.setImageResource(R.drawable.capturar_ativo);
		onRecord(true);
		parado = false;
		// Created on the main thread, so updateUI runs there and may touch the views.
		handler = new Handler() {
			@Override
			public void handleMessage (Message msg){
				updateUI(msg);
			}
		};

		// A new handler and thread are made on every press; the limit is the one zeraTimer shows.
		thread = new TimerThread(this, handler, this, Util.TEMPO_GRAVACAO_GRATIS);
		thread.start();
	}


	@Override
	public boolean isTerminated() {
		return parado;
	}

	
	private void updateUI(Message msg) {
		// Message 1 carries a Long in milliseconds. In the free version, 19400 becomes 20400 and
		// div 20 (blue), 2500 becomes 3500 and div 3 (red), and 0 stays 0, so div 0 stops the
		// recording. Message 2 resets the display.
		if ( msg.what == 1 ) {
			long mostrar = (Long) msg.obj;
			// Essa parte acerta os 20 segundos para começar com 20 e não 19 segundos
			if ( !util.isPaga() && mostrar > 0 ) mostrar += 1000;
			tTempo.setText(new TimerTime(mostrar).toString());
			int div = (int) mostrar / 1000;
			if ( util.isPaga() || div > 3 ) {
				tTempo.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
			} else {
				tTempo.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
			}
			if ( !util.isPaga() && div == 0 ) paraGravacao();
		} else if ( msg.what == 2 ) {
			zeraTimer();
		}
	}


	private void zeraTimer() {
		// The free version starts the display at the full free limit, the paid version at zero.
		long mostrar = util.isPaga() ? 0 : Util.TEMPO_GRAVACAO_GRATIS;
		tTempo.setText(new TimerTime(mostrar).toString());
		tTempo.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Stopping the activity also ends the timer thread, through isTerminated.
		parado = true;
	}
	

	private void onRecord(boolean start) {
		if (start) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		tocaBeep(true);
		// Every recording targets the same voz.mp3 path at 44100 Hz, which is the file play reads
		// back.
		mRecMicToMp3 = new RecMicToMp3(mFileName.toString(), 44100);
		// The recorder's messages are received but no case acts on them.
		mRecMicToMp3.setHandle(new Handler() {
			@Override
		    public void handleMessage(Message msg) {
				switch (msg.what) {
					default:
						break;
				}
			}
		});
		mRecMicToMp3.start();
	}
	

	private void stopRecording() {
		if (mRecMicToMp3!=null) {
			mRecMicToMp3.stop();
			mRecMicToMp3 = null;
			tocaBeep(false);
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Stops the recorder without the end beep and without paraGravacao, so tipoAudio and
		// parado keep their values; stop then ends any playback.
		if (mRecMicToMp3!=null) {
			if (mRecMicToMp3.isRecording()) {
				mRecMicToMp3.stop();
				mRecMicToMp3 = null;
			}
		}
		stop();
	}
	

	@Override
	public void onClick(View v) {
		if ( v == bOuvir ) {
			if (mStartPlaying) {
				play();
			} else {
				stop();
			}
		} else if ( v == bFoto ) {
			// Item 0 is the camera and item 1 the album; that index is passed to CameraActivity as
			// "modo".
			CharSequence[] items = new CharSequence[] {"Câmera", "Álbum"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Origem da foto")
			       .setItems(items, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			               adquireFoto(which);
			           }
			    });
			builder.show();
		} else if ( v == bCancelar ) {
			finish();
		} else if ( v == bPostar ) {
			// Posting needs a finished voice recording or a picked song.
			if ( tipoAudio == TIPO_AUDIO_NENHUM ) {
				Toast.makeText(this, "Escolha uma música ou grave um áudio.", Toast.LENGTH_LONG).show();
			} else {
				dialogo();
			}
		} else if ( v == bMusica ) {
			Intent intent = new Intent(this, MusicaActivity.class);
			startActivityForResult(intent, MUSICA_ACTIVITY);
		} else if ( v==b20 || v==t20a || v==t20b ) {
			if ( !util.isPaga() ) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.lanbevan.youvoz.pago"));
				startActivity(intent);
			}
		}
	}
	
	
	private void adquireFoto(int modo) {
		Intent intent = new Intent(this, CameraActivity.class);
		Bundle bundle = new Bundle();
	    bundle.putInt("modo", modo);
	    intent.putExtras(bundle);
		startActivityForResult(intent, CAMERA_ACTIVITY);
	}


	/**
	 * Flips mStartPlaying to false so the next click on the button calls stop.
	 */
	private void play() {
		bOuvir.setImageResource(R.drawable.pause);
		startPlaying();
		mStartPlaying = !mStartPlaying;
	}
	

	private void stop() {
		bOuvir.setImageResource(R.drawable.play);
		stopPlaying();
		// onPause and onCompletion call stop too, so it sets the button back to play rather than
		// toggling it.
		mStartPlaying = true;
	}
	
	private void startPlaying() {
		// A new player is made for each playback and always plays the recorded voice file, not a
		// picked song.
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		try {
			mPlayer.setDataSource(mFileName.toString());
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			Log.e("AUDIO", "prepare() failed");
		}
	}
	
	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
	

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handled whatever the result code is; the image is reloaded from util and replaces the
		// button image only when one exists.
		if ( requestCode == CAMERA_ACTIVITY ) {
			Bitmap foto = util.getProfileImage();
			if ( foto != null ) bFoto.setImageBitmap(foto);
		} else if ( requestCode == MUSICA_ACTIVITY && resultCode == RESULT_OK ) {
			// The URI path is used directly as a file path for the picked song.
			Uri uri = data.getData();
			musica = new File(uri.getPath());
			tMensagem.setText("Música selecionada");
			tipoAudio = TIPO_AUDIO_MUSICA;
		}
	}
	
	
	/**
	 * Plays inicio.wav when recording starts and fim.wav when it stops, at 20% volume; each call
	 * makes a new player and replaces the reference in playerBeep.
	 */
	private void tocaBeep(boolean inicio) {
		try {
		    AssetFileDescriptor afd = getAssets().openFd(inicio?"inicio.wav":"fim.wav");
		    playerBeep = new MediaPlayer();
		    playerBeep.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		    playerBeep.setVolume(0.2f, 0.2f);
		    playerBeep.prepare();
		    playerBeep.start(); 
		} catch (IllegalArgumentException e) {
		    e.printStackTrace();
		} catch (IllegalStateException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		videoGrande = pref.getBoolean("pref_video_maior", false);
	}
	
	
	private void dialogo() {
		// Shows both background images as choices; fundo_perfil_grande.png is the one criaFundo
		// writes, and each button sets the format before starting the share task.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_tamanho);
		dialog.setTitle("Formato do Vídeo");
 
		ImageButton bPequeno = (ImageButton) dialog.findViewById(R.id.iTamanhoPequeno);
		ImageButton bGrande = (ImageButton) dialog.findViewById(R.id.iTamanhoGrande);
		
		File pequena = new File(util.getExternalDir(), "fundo_perfil.png");
		File grande = new File(util.getExternalDir(), "fundo_perfil_grande.png");
		
		Bitmap imagemPequena = BitmapFactory.decodeFile(pequena.getPath());
		Bitmap imagemGrande = BitmapFactory.decodeFile(grande.getPath());
        
		bPequeno.setImageBitmap(imagemPequena);
		bGrande.setImageBitmap(imagemGrande);
        
        // Ao escolher o formato, fecha o dialogo e inicia o compartilhamento
		bPequeno.setOnClickListener(new View.OnClickListener() {
			@Override
		  	public void onClick(View v) {
				videoGrande = false;
				dialog.dismiss();
				new ProgressTask(AudioActivity.this).execute();
		  	}
		});
 
		bGrande.setOnClickListener(new View.OnClickListener() {
			@Override
		  	public void onClick(View v) {
				videoGrande = true;
				dialog.dismiss();
				new ProgressTask(AudioActivity.this).execute();
		  	}
		});
        
		dialog.show();
	}


	/**
	 * Builds the large background only when its file is absent: the profile image is cropped to a
	 * square, the logo is drawn at x 0, y 427, and the result is saved as PNG.
	 */
	private void criaFundo() {
		File fundoGrande = new File(util.getExternalDir(), "fundo_perfil_grande.png");
		if ( !fundoGrande.exists() ) {
			// Pega o "perfil.png"
			File perfil = new File(util.getExternalDir(), "perfil.png");
			Bitmap imagem = BitmapFactory.decodeFile(perfil.getPath());
			// Cria uma foto grande baseado na imagem
			imagem = imagem.copy(imagem.getConfig(), true);
			imagem = quadrada(imagem);
			// Bitmap.createBitmap on a region returns an immutable bitmap, and Canvas needs a
			// mutable one, so the square is copied again before drawing.
			Bitmap novo512 = imagem.copy(imagem.getConfig(), true);
			Canvas canvas = new Canvas(novo512);
			// Agora põe a logo na imagem
			Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_transp);
			canvas.drawBitmap(logo, 0, 427, null);
			compressSave(novo512, fundoGrande, Bitmap.CompressFormat.PNG);
		}
		
		
	}


	private Bitmap quadrada(Bitmap imagem) {
		int w = imagem.getWidth();
		int h = imagem.getHeight();
		// Crops the largest centered square; for 640 by 480, lado is 480, top is 0 and left is 80.
		int lado = (w > h) ? h : w; 
		int top = (h/2)-(lado/2);
		int left = (w/2)-(lado/2);
		return Bitmap.createBitmap(imagem, left, top, lado, lado);
	}
	
	
	private void compressSave(Bitmap b, File f, Bitmap.CompressFormat formato) {
		saveImage(b, f, formato);
	}

	
	private void saveImage(Bitmap b, File f, Bitmap.CompressFormat formato) {
    	try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 95 has no effect for that format.
            b.compress(formato, 95, bytes);
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	
	/**
	 * Runs the share step off the main thread behind a progress dialog that cannot be cancelled,
	 * then clears the audio choice.
	 */
	private class ProgressTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog dialog;
		private Context context;
    
		public ProgressTask(AudioActivity activity) {
			context = activity;
			dialog = new ProgressDialog(context);
		}
	
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Aguarde...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (dialog.isShowing()) dialog.dismiss();
			// startUI sets tipoAudio back to none and musica to null, so the user must record or
			// pick again before the next post.
			startUI();
		}
 
		@Override
		protected Boolean doInBackground(final String... args) {
			// The background work reads tipoAudio, musica and videoGrande from the activity when
			// it runs; any choice other than voice, including a song, is passed as music.
			Compartilhar c = new Compartilhar(AudioActivity.this, tipoAudio == TIPO_AUDIO_VOZ ? Compartilhar.TIPO_AUDIO : Compartilhar.TIPO_MUSICA, musica, videoGrande);
			c.compartilhar();
			// Returns true in every case, and onPostExecute does not read the value.
			return true;
		}
	}
}
