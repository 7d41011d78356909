package com.lanbevan.youvoz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanbevan.youvoz.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util {

	private static Util util;
	
	private Context c;
	
	public static final String BASE_ARQUIVO_VIDEO = "YOUVOZ_";
	
	public static final String ARQUIVO_VOZ = "voz.mp3";
	public static final String ARQUIVO_MUSICA = "musica.mp3";
	public static final String ARQUIVO_FUNDO_VIDEO = "fundo_perfil.png";
	public static final String ARQUIVO_FUNDO_VIDEO_GRANDE = "fundo_perfil_grande.png";
	public static final String ARQUIVO_PERFIL = "perfil.png";
	public static final String ARQUIVO_PERFIL_TEMP = "perfil_temp.jpg";
	public static final String ARQUIVO_FFMPEG = "ffmpeg";
	public static final String ARQUIVO_LOG = "log.txt";
	public static final String ARQUIVO_SOM_INICIO = "inicio.wav";
	public static final String ARQUIVO_SOM_FIM = "fim.wav";
	
	/** Quantidade máxima de tempo gravado. */
	public static final int TEMPO_GRAVACAO_GRATIS = 20000; // Em milisegundos.
	
	public static final String VIDEO_MIME_TYPE = "video/mp4";
	
	private Util() {
	}

	public static Util getUtil(Context c) {
		if (util == null) {
			util = new Util();
		}
		
		// The instance is shared, but each call replaces the context, so every holder sees the
		// context of whoever called last.
		util.c = c;
		
		return util;
	}
	
	/**
	 * 
	 * Retorna o diretório interno da aplicação.
	 *
	 * @return
	 */
	public File getFileDir() {
		return c.getFilesDir();
	}

	/**
	 * 
	 * Retorna o diretório externo do aplicação. Cria caso não exista.
	 *
	 * @return
	 */
	public File getExternalDir() {
		File f = new File(Environment.getExternalStorageDirectory(), "com.lanbevan.youvoz/");
		
		if (!f.exists()) {
			// The result of mkdirs is ignored, so the returned directory may still not exist when
			// storage is unavailable.
			f.mkdirs();
		}
		
		return f;
	}

	/**
	 * 
	 * Retorna o diretório de imagens públicas. Cria caso não exista.
	 *
	 * @return
	 */
	public File getPicturesDir() {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File f = new File(path, "YouVoz");
		
		if (!f.exists()) {
			f.mkdirs();
		}
		
		return f;
	}
	
	/**
	 * 
	 * Retorna a URI da imagem do perfil.
	 *
	 * @return
	 */
	public Uri getProfileImageUri() {
		return Uri.fromFile(new File(getExternalDir(), ARQUIVO_PERFIL));
	}

	/**
	 * 
	 * Retona a URI da imagem de perfil temporário.
	 *
	 * @return
	 */
	public Uri getTempProfileImageUri() {
		return Uri.fromFile(new File(getExternalDir(), ARQUIVO_PERFIL_TEMP));
	}
	
	/**
	 * 
	 * Retorna o bitmap da imagem de perfil.
	 *
	 * @return
	 */
	public Bitmap getProfileImage() {
		return getBitmap(getProfileImageUri());
	}
	
	/**
	 * 
	 * Retona o bitmap da imagem de perfil temporário.
	 *
	 * @return
	 */
	public Bitmap getTempProfileImage() {
		return getBitmap(getTempProfileImageUri());
	}
	
	/**
	 * 
	 * Retorna o bitmap de uma URI.
	 *
	 * @param uri
	 * @return
	 */
	public Bitmap getBitmap(Uri uri) {
		Bitmap bitmap = null;
		
		try {
			// Both exceptions are swallowed, so a missing or unreadable image returns null;
			// callers must check for null.
			bitmap = MediaStore.Images.Media.getBitmap(c.getContentResolver(), uri);
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
		
		return bitmap;
	}
	
	public File getFfmpegFile() {
		return new File(getFileDir(), ARQUIVO_FFMPEG);
	}
	
	public File getArquivoVideo() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmss");
		// The name has one-second resolution, so two videos started in the same second get the
		// same file, e.g. YOUVOZ_20240101-120000.mp4.
		return new File(getPicturesDir(), BASE_ARQUIVO_VIDEO + f.format(cal.getTime()) + ".mp4");
	}
	
	public boolean isPaga() {
		// Only a build value of 2 counts as paid; any other value is treated as the free version.
		return c.getResources().getInteger(R.integer.build) == 2;
	}
}
