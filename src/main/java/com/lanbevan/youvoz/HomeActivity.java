package com.lanbevan.youvoz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.lanbevan.youvoz.util.Util;

/**
 * Entry screen: if a profile image already exists it goes straight to AudioActivity, otherwise it
 * offers to take one.
 */
public class HomeActivity extends Activity implements View.OnClickListener {

	private final static int CAMERA_ACTIVITY = 100;
	private ImageButton bFoto;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		bFoto = (ImageButton) findViewById(R.id.bHomeFoto);
		
		bFoto.setOnClickListener(this);
		
		iniciaAudio();
	
	}

	private void iniciaAudio() {
		Bitmap foto = Util.getUtil(this).getProfileImage();
		if (foto != null) {
			Intent i = new Intent(this, AudioActivity.class);
			// CLEAR_TOP plus finish() leaves AudioActivity without this screen behind it in the
			// back stack.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// Configurações
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		
		if (v == bFoto) {
			// Abre diálogo de seleção da origem da foto
			CharSequence[] items = new CharSequence[] {"Câmera", "Álbum"};		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Origem da foto")
		    	   .setItems(items, new DialogInterface.OnClickListener() {
		    	       public void onClick(DialogInterface dialog, int which) {
		    	    	   adquireFoto(which);
		    	       }
		    	   });
			builder.show();			
		}
		
	}

	private void adquireFoto(int modo) {
		Intent i = new Intent(this, CameraActivity.class);
		Bundle b = new Bundle();
		b.putInt("modo", modo);
		i.putExtras(b);
		startActivityForResult(i, CAMERA_ACTIVITY);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The result code is ignored; the check for a saved profile image decides whether to move
		// on.
		if (requestCode == CAMERA_ACTIVITY) {
			iniciaAudio();
		}
	}
	
}
