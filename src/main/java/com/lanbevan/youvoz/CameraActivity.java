/*
 * Gets a square profile photo from the camera or the device album, chosen by the "modo" extra,
 * lets the user turn it in 90-degree steps, and writes three PNG files to the app's external
 * directory. Both sources end in carregaImagem. The camera writes to the temp URI held in fileUri.
 * An album pick is first re-encoded as "perfil_temp.jpg", and fileUri is then reset from Util. The
 * loaded picture is cropped to a center square and scaled to 512x512 in imagemOriginal, the state
 * that showing, rotating and saving all read. Confirm runs the save on a background task behind a
 * dialog that can't be cancelled.
 */
package com.lanbevan.youvoz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.lanbevan.youvoz.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity implements View.OnClickListener, ImageChooserListener {
	
	/**
	 * Values of the "modo" extra; any value other than MODO_ALBUM takes the camera path.
	 */
	public final static int MODO_CAMERA = 0;	
	public final static int MODO_ALBUM = 1;
	
	/**
	 * Where the camera writes its picture and where carregaImagem reads from; taken from Util
	 * again after each load.
	 */
	private Uri fileUri;
	private ImageChooserManager imageChooserManager;
	private ImageView iFoto;
	private Button bCapturar;
	private ImageButton bRotacionar;
	private Button bConfirmar;
	/**
	 * Current working picture, 512x512 and square after a load, replaced by each rotation; stays
	 * null until a load succeeds, which blocks rotate and confirm.
	 */
	private Bitmap imagemOriginal;
	private int modo;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		
		Bundle b = getIntent().getExtras();
		// A Bundle returns 0 for a missing key, so without the extra the screen uses the camera.
		modo = b.getInt("modo");
		
		bCapturar = (Button) findViewById(R.id.bCameraCapturar);
		bRotacionar = (ImageButton) findViewById(R.id.bCameraRotacionar);
		bConfirmar = (Button) findViewById(R.id.bCameraConfirmar);
		iFoto = (ImageView) findViewById(R.id.iCameraFoto);
		
		bCapturar.setOnClickListener(this);
		bRotacionar.setOnClickListener(this);
		bConfirmar.setOnClickListener(this);
		
		if (modo == MODO_ALBUM)
			bCapturar.setText("Escolher Outra");
		else
			bCapturar.setText("Capturar Outra");
		
		// Must be set before captura, because the camera intent carries this URI as its output
		// target.
		fileUri = Util.getUtil(this).getTempProfileImageUri();
		
		// A restored state means a capture was already launched, so the photo, if one was written, is
		// reloaded from the temp URI instead of launching a new capture.
		if (savedInstanceState != null) {		
			// Com foto
			carregaImagem();		
			mostra();			
		} else {
			// Sem foto
			captura();
		}
		
	}

	public void onClick(View v) {
		if (v == bCapturar) {
			captura();
		} else if (v == bRotacionar && imagemOriginal != null) {
			rotaciona();
		} else if (v == bConfirmar && imagemOriginal != null) {
			new ProgressTask(this).execute();
		}		
	}
	
	private void carregaImagemLocal() {
	}
	
	/**
	 * On FileNotFoundException the assignments below are skipped, so imagemOriginal keeps its
	 * earlier value, or null, and mostra leaves the screen as it is.
	 */
	private void carregaImagem() {
		
		try {
			imagemOriginal = decodeSampledBitmapFromStream(fileUri, 512, 512);
			// quadrada reads the field, so the decoded bitmap has to be stored there before
			// cropping.
			imagemOriginal = quadrada();
			imagemOriginal = Bitmap.createScaledBitmap(imagemOriginal, 512, 512, true);
			fileUri = Util.getUtil(this).getTempProfileImageUri();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Opens the URI twice, because the bounds-only pass reads through the first stream and the
	 * pixel decode needs a fresh one.
	 */
	public Bitmap decodeSampledBitmapFromStream(Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
	    // First decode with inJustDecodeBounds=true to check dimensions
	    FileInputStream fis = getSourceStream(uri);
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
	    // allocated.
	    BitmapFactory.decodeStream(fis, null, options);	
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);	
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    Bitmap imagem = BitmapFactory.decodeStream(getSourceStream(uri), null, options);
	    // An empty or undecodable file, such as the one made for a camera that wrote nothing, is
	    // reported like a missing one.
	    if (imagem == null)
	    	throw new FileNotFoundException("Sem imagem em " + uri);
	    return imagem;
	}
	

	/**
	 * Doubles the factor while both halved sides divided by it stay above the target. For a
	 * 3000x4000 photo and 512x512 the halves are 1500 and 2000: factor 1 passes, 2 passes (750,
	 * 1000), and 4 fails (375), so it returns 4 and the decode is about 750x1000.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    if (height > reqHeight || width > reqWidth) {	
	        // Calculate ratios of height and width to requested height and width
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;	
	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }	
	    return inSampleSize;

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Code 0 is the camera intent from captura; 291 and 294 are handed to the chooser manager,
		// which calls onImageChosen or onError.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				carregaImagem();			
				mostra();
			}
		} else if (requestCode == 291 || requestCode == 294) {
			if (resultCode == RESULT_OK) {
				// A screen recreated while the chooser was open has no manager yet.
				if (imageChooserManager == null) {
					imageChooserManager = new ImageChooserManager(this, requestCode);
					imageChooserManager.setImageChooserListener(this);
				}
				imageChooserManager.submit(requestCode, intent);
			}
		}
	}

	private void salva() {
		
		// imagemOriginal is already square, so this crop keeps the whole 512x512 picture; novo512
		// is a mutable copy because a Canvas can only draw on a mutable bitmap.
		Bitmap novo = quadrada();
		Bitmap novo150 = Bitmap.createScaledBitmap(novo, 150, 150, true);
		Bitmap novo512 = novo.copy(novo.getConfig(), true);
		
		// Pequena
		compressSave(novo, "perfil.png", Bitmap.CompressFormat.PNG);
		
		// Pequena com fundo
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inScaled false keeps the drawable at its stored pixel size on any screen density, and
		// inMutable allows the Canvas below.
		o.inScaled = false;
		o.inMutable = true;
		Bitmap fundo = BitmapFactory.decodeResource(getResources(), R.drawable.fundo_perfil, o);
		Canvas canvas = new Canvas(fundo);
		// The 150x150 photo is drawn at the top-left corner of the background.
		canvas.drawBitmap(novo150, 0, 0, null);
		compressSave(fundo, "fundo_perfil.png", Bitmap.CompressFormat.PNG);
		
		// Grande com fundo
		Canvas canvas1 = new Canvas(novo512);
		Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_transp);
		// Puts the logo's top edge at y 427, 85 pixels above the bottom of the 512-pixel picture.
		canvas1.drawBitmap(logo, 0, 512 - 85, null);
		compressSave(novo512, "fundo_perfil_grande.png", Bitmap.CompressFormat.PNG);
		
	}
	
	private void mostra() {
		// With no photo loaded yet the screen keeps what it shows.
		if (imagemOriginal != null)
			iFoto.setImageBitmap(quadrada());
	}

	/**
	 * Compresses fully into memory at quality 95, which PNG, being lossless, ignores. Write errors
	 * are only printed, so the caller can't tell whether the file was written.
	 */
	private void saveImage(Bitmap bitmap, File file, Bitmap.CompressFormat formato) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(formato, 95, bytes);
			file.createNewFile();
			FileOutputStream fo = new FileOutputStream(file);
			fo.write(bytes.toByteArray());
			fo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	private void compressSave(Bitmap b, String nome, Bitmap.CompressFormat formato) {
		File f = new File(Util.getUtil(this).getExternalDir(), nome);
		saveImage(b, f, formato);		
	}
	

	/**
	 * Album mode builds a new manager with code 291 for each pick. Camera mode asks for the full
	 * picture to be written to fileUri, and the result returns as code 0.
	 */
	private void captura() {
		
		if (modo == MODO_ALBUM) {
			// Origem: álbum
			imageChooserManager = new ImageChooserManager(this, 291);
			imageChooserManager.setImageChooserListener(this);
			try {
				imageChooserManager.choose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Origem: câmera
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, 0);
		}
		
	}

	/**
	 * Each call turns the picture 90 degrees; since it is square it stays 512x512. The matrix form
	 * of createBitmap returns a new bitmap, and that becomes imagemOriginal.
	 */
	private void rotaciona() {
		Bitmap imagem;

		// Cria Bitmap mutável a partir do original
		// Pode ser que o bitmap original já venha mutável da galeria de imagens. Por isso faço essa verificação
		if (imagemOriginal.isMutable()) {
			imagem = imagemOriginal;
		} else {
			imagem = imagemOriginal.copy(imagemOriginal.getConfig(), true);
		}
		
		// Rotaciona Bitmap
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		imagem = Bitmap.createBitmap(imagem, 0, 0, imagem.getWidth(), imagem.getHeight(), matrix, true);
		imagemOriginal = imagem;	
		
		mostra();
	}
	
	/**
	 * Takes the largest centered square. For 600x400 the side is 400, top 0 and left 100.
	 */
	private Bitmap quadrada() {
		int w = imagemOriginal.getWidth();
		int h = imagemOriginal.getHeight();		
		int lado = (w > h) ? h : w;		
		int top = h / 2 - lado / 2;
		int left = w / 2 - lado / 2;	
		return Bitmap.createBitmap(imagemOriginal, left, top, lado, lado);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		outState.putString("uri", fileUri.toString());
	}
	
	@Override
	public void onError(final String reason) {
		// Posted to the UI thread so the Toast can be shown whatever thread the chooser reports
		// from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CameraActivity.this, reason, Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	@Override
	public void onImageChosen(final ChosenImage image) {

		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// Decodes the chosen file at full size and stores it as JPEG in the external
				// directory. carregaImagem then reloads the photo through fileUri and the usual
				// sampled decode.
				if(image != null){
					String filePath = image.getFilePathOriginal();
					Bitmap imagemAlbum = BitmapFactory.decodeFile(filePath);
		            compressSave(imagemAlbum, "perfil_temp.jpg", Bitmap.CompressFormat.JPEG);          
		            fileUri = Util.getUtil(CameraActivity.this).getTempProfileImageUri();
					carregaImagem();		
					mostra();
				}
			}		
			
		});
	}
	
	/**
	 * From KitKat on, the URI is opened through a file descriptor; older versions cast the stream
	 * from openInputStream to FileInputStream.
	 */
	FileInputStream getSourceStream(Uri uri) throws FileNotFoundException {
		FileInputStream in = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			in = new FileInputStream(fileDescriptor);

		} else {
			in = (FileInputStream) getContentResolver().openInputStream(uri);
		}
		return in;

	}
		
	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground saves and ends the activity
	 * on a worker thread, and onPostExecute closes the dialog if it is still open.
	 */
	private class ProgressTask extends AsyncTask<String, Void, Boolean> {

	    private ProgressDialog dialog;
	    private Context context;
	 
	    public ProgressTask(CameraActivity activity) {
	        context = activity;
	        dialog = new ProgressDialog(context);
	    }
	 
	    protected void onPreExecute() {
	        dialog.setMessage("Aguarde...");
	        dialog.setCancelable(false);
	        dialog.show();
	    }
	 
	    @Override
	    protected Boolean doInBackground(final String... args) {
			salva();
			finish();
	        return true;
	    }
	 
	    protected void onPostExecute(final Boolean success) {
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	    }
	}
	
}
