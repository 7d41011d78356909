/*
 * Builds an MP4 from a still background image and an MP3 track by running an ffmpeg binary, then
 * offers the result through a share chooser. For TIPO_MUSICA the constructor first copies the
 * chosen track into musica.mp3 in the external dir; otherwise voz.mp3 from that dir is used.
 * compartilhar makes the binary present and executable, draws the large background when needed,
 * runs ffmpeg and asks the media scanner to index the video. It then deletes musica.mp3 and
 * voz.mp3. The fVideo field carries the output file from criaVideo to compartilhar and addGaleria.
 */
package com.lanbevan.youvoz.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lanbevan.youvoz.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Compartilhar {

	public static final int TIPO_MUSICA = 0;
	public static final int TIPO_AUDIO = 1;
	private Context c;
	private int tipo;
	private File musica;
	private Util util;
	private boolean videoMaior;
	File fVideo;

	/**
	 * For TIPO_MUSICA, m is copied over musica.mp3 unless it already has that path; an IOException
	 * is only printed. For other tipos, m is not read.
	 */
	public Compartilhar(Context c, int tipo, File m, boolean grande) {
		this.c = c;
		this.tipo = tipo;
		this.videoMaior = grande;

		this.util = Util.getUtil(c);
		this.musica = new File(util.getExternalDir(), "musica.mp3");

		if (tipo == TIPO_MUSICA) {
			try {
				if (!this.musica.getPath().equals(m.getPath())) {
					copy(m, this.musica);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Streams src into dst in 1 KB chunks, replacing any existing content of dst.
	 */
	private void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Runs off the main thread, as the toast below shows. The chooser opens only when fVideo is
	 * set and the file exists, and the temporary audio is deleted in both cases.
	 */
	public void compartilhar() {
		gerarVideoImagem();
		Log.i("YOUVOZ", "Compartilhar");
		if (fVideo != null && fVideo.exists()) {
			Uri uri = Uri.fromFile(fVideo);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			shareIntent.putExtra(Intent.EXTRA_TEXT, "");
			shareIntent.setType("video/mp4");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			c.startActivity(Intent.createChooser(shareIntent,
					"Compartilhar vídeo usando"));
		} else {
			// Runs on the AsyncTask's thread, so the toast goes to the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(c, "Problema na geração do vídeo.",Toast.LENGTH_SHORT).show();
				}
			});
		}
		limpa();
	}

	/**
	 * Each step runs only if the previous one returned true, so the scanner broadcast is skipped
	 * when ffmpeg does not exit with 0.
	 */
	private void gerarVideoImagem() {
		if (copyChmod()) {
			if (criaVideo()) {
				addGaleria();
			}
		}
	}

	/**
	 * resultado starts true and is cleared only when setExecutable fails. A false result from the
	 * asset copy therefore still returns true.
	 */
	private boolean copyChmod() {
		boolean hasFileCopied = false;
		boolean resultado = true;
		File fFile = util.getFfmpegFile();
		if (fFile.exists()) {
			hasFileCopied = true;
		} else {
			// Copies the armeabi-v7a ffmpeg build from assets to the path given by getFfmpegFile.
			hasFileCopied = FileUtils.copyBinaryFromAssetsToData(c,
					"ffmpeg-armeabi-v7a", fFile.getPath());
		}
		if (hasFileCopied) {
			if (!fFile.canExecute()) {
				Log.i("CHMOD", "Não é executável. Vamos tentar.");
				if (fFile.setExecutable(true)) {
					Log.i("CHMOD", "Agora é executável");
				} else {
					Log.i("CHMOD", "Não deu pra transformar em executável");
					resultado = false;
				}
			} else {
				Log.i("CHMOD", "É executável. Ihuuul.");
			}
		}
		return resultado;
	}

	/**
	 * Junta a imagem de fundo e o áudio em um vídeo usando o ffmpeg.
	 */
	@SuppressWarnings("deprecation")
	private boolean criaVideo() {
		// criaFundo only ever draws the large background; when videoMaior is false,
		// fundo_perfil.png is read as it already is.
		criaFundo();
		Log.i("YOUVOZ", "Criando vídeo");
		String comando = null;
		try {

			String imagem = new File(util.getExternalDir(),
					(videoMaior ? "fundo_perfil_grande.png" : "fundo_perfil.png"))
					.toString();
			Log.i("YOUVOZ", imagem);

			String audio;
			if (tipo == TIPO_MUSICA) {
				audio = this.musica.toString();
			} else {
				audio = new File(util.getExternalDir(), "voz.mp3").toString();
			}
			Log.i("YOUVOZ", audio);

			// Any old output is removed first, so a previous run's video cannot be shared in place
			// of this one.
			fVideo = util.getArquivoVideo();
			if (fVideo.exists()) {
				fVideo.delete();
			}
			String video = fVideo.toString();
			Log.i("YOUVOZ", video);

			// -loop 1 repeats the single image as video frames, -shortest ends the video with the
			// audio, and -t 1800 caps it at 1800 seconds. yuv420p keeps the H.264 output playable
			// on common players.
			comando = util.getFfmpegFile() + " -loop 1 -i " + imagem + " -i "
					+ audio
					+ " -c:v libx264 -c:a aac -strict experimental -b:a 192k"
					+ " -shortest -t 1800" + " -pix_fmt yuv420p " + video;

			Log.i("COMANDO", comando);

			Process process = Runtime.getRuntime().exec(comando);
			// ffmpeg writes its progress to stderr while it works, so stderr is read to its end
			// before waitFor; left unread, a full pipe would stop ffmpeg for good.
			String error = new String(FileUtils
					.inputStreamToByteArray(process.getErrorStream()));
			// Exit code 0 means success; stdout is read only then, and only for the log.
			if (process.waitFor() == 0) {
				String is = new String(FileUtils.inputStreamToByteArray(process
						.getInputStream()));
				Log.i("RETORNO", "OK: " + is);
				return true;
			} else {
				Log.i("RETORNO", "ERRO: " + error);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Limpa os dados que não precisaremos mais.
	 */
	private void limpa() {
		if (musica.exists())
			musica.delete();
		// voz.mp3 is removed for every tipo, including TIPO_MUSICA, where it was not the input.
		File audio = new File(util.getExternalDir(), "voz.mp3");
		if (audio.exists())
			audio.delete();
	}

	/**
	 * Asks the media scanner to index the new video so that it shows up in the device's media
	 * collections.
	 */
	private void addGaleria() {
		c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.fromFile(fVideo)));
	}

	/**
	 * Builds fundo_perfil_grande.png once and skips it when the file already exists. The profile
	 * picture is squared and the logo is drawn at x 0, y 427 (512 - 85), which is the bottom edge
	 * only when the square is 512 pixels tall.
	 */
	private void criaFundo() {
		if (videoMaior) {
			File fundoGrande = new File(util.getExternalDir(), "fundo_perfil_grande.png");
			if (!fundoGrande.exists()) {
				File perfil = new File(util.getExternalDir(), "perfil.png");

				Bitmap imagem = BitmapFactory.decodeFile(perfil.getPath());
				imagem = imagem.copy(imagem.getConfig(), true);
				imagem = quadrada(imagem);

				// createBitmap may return an immutable bitmap and Canvas needs a mutable one,
				// hence this copy.
				Bitmap novo512 = imagem.copy(imagem.getConfig(), true);

				Canvas canvas = new Canvas(novo512);
				Bitmap logo = BitmapFactory.decodeResource(c.getResources(),
						R.drawable.logo_transp);
				canvas.drawBitmap(logo, 0, 512 - 85, null);

				compressSave(novo512, fundoGrande, Bitmap.CompressFormat.PNG);
			}
		}
	}

	/**
	 * Quadra a imagem do perfil (pega o menor lado).
	 * 
	 * @param imagem
	 *            bitmap a ser quadrado
	 * @return bitmap quadrado
	 */
	private Bitmap quadrada(Bitmap imagem) {
		int w = imagem.getWidth();
		int h = imagem.getHeight();
		int lado = w;
		if (w > h) {
			lado = h;
		}

		// Center crop on the shorter side: for 800x600, lado is 600, x is 100, y is 0.
		int y = (h / 2) - (lado / 2);
		int x = (w / 2) - (lado / 2);

		return Bitmap.createBitmap(imagem, x, y, lado, lado);
	}

	private void compressSave(Bitmap b, File f, Bitmap.CompressFormat formato) {
		saveImage(b, f, formato);
	}

	private void saveImage(Bitmap b, File f, Bitmap.CompressFormat formato) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// PNG is lossless, so the 95 quality value has no effect there. The whole image is
			// encoded in memory before any file is opened.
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

}
