/*
 * Lists MP3 music tracks from the device's external media store, filtered by the search box, and
 * returns the picked track's file as the result data URI. The search button runs preencheLista
 * again, which queries again and swaps in a new adapter. mMusicList is replaced in the same call,
 * so the item listener's position still indexes the rows on screen.
 */
package com.lanbevan.youvoz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lanbevan.youvoz.util.Musica;

import java.io.File;
import java.io.IOException;

public class MusicaActivity extends Activity implements View.OnClickListener {
	
	private EditText tBusca;
	private MediaPlayer mMediaPlayer;
	private ListView mListView;
	private Button bBusca;
	/**
	 * Rows of the last query in display order; a list position is used directly as an index.
	 */
	private Musica[] mMusicList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musica);
		
		mMediaPlayer = new MediaPlayer();
	    mListView = (ListView) findViewById(R.id.lMusicas);
	    tBusca = (EditText) findViewById(R.id.tMusicaBusca);
	    bBusca = (Button) findViewById(R.id.bMusicaBusca);
	    bBusca.setOnClickListener(this);
		
	    preencheLista();
	    
	}
		
	private void preencheLista() {
		
		mMusicList = getMusic();
		 
		ArrayAdapter<Musica> mAdapter = new ArrayAdapter<Musica>(this, android.R.layout.simple_list_item_1, mMusicList);
		
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
				
		    	// Preparando resultado
		        String file = mMusicList[position].getDados();
		        Uri uri = Uri.fromFile(new File(file));
		    	Intent i = new Intent();
		    	i.setData(uri);
		        setResult(Activity.RESULT_OK, i);
				finish();
				
			}
			
		});
		
	}
		
	@SuppressWarnings("deprecation")
	private Musica[] getMusic(){
		
		// Filtro da desgraça
		String st = tBusca.getText().toString().trim().toLowerCase();
		
		String [] projection = {
		        MediaStore.Audio.Media._ID,
		        MediaStore.Audio.Media.ARTIST,
		        MediaStore.Audio.Media.TITLE,
		        MediaStore.Audio.Media.DATA,
		        MediaStore.Audio.Media.DISPLAY_NAME,
		        MediaStore.Audio.Media.DURATION,
		        MediaStore.Audio.Media.MIME_TYPE
			    };
		
	    // Keeps only entries flagged as music whose MIME type is audio/mpeg.
	    String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 and " + MediaStore.Audio.Media.MIME_TYPE + " == 'audio/mpeg'";
	    String[] selectionArgs = null;
	    
	    if (!st.equals("")) {
	    	// The search text goes in as bound arguments, with the same pattern for both
	    	// placeholders. "Rock" becomes "%rock%" and matches any artist or title containing it,
	    	// ignoring case because both sides are lower-cased.
	    	selection += " and (LOWER(" + MediaStore.Audio.Media.ARTIST + ") like ? or LOWER(" + MediaStore.Audio.Media.TITLE + ") like ?)";
	    	selectionArgs = new String[] {"%" + st + "%", "%" + st + "%"};
	    }
	    
        Cursor mCursor = managedQuery(
                         MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                         projection,
                         selection,
                         selectionArgs,
                         "LOWER(" + MediaStore.Audio.Media.ARTIST + "), LOWER (" + MediaStore.Audio.Media.TITLE + ") ASC");
        
        // The array is sized to the row count, so each row gets one slot; zero rows give an empty
        // list.
        int n = mCursor.getCount();
        Musica[] songs = new Musica[n];
        int i = 0;
        
        if(mCursor.moveToFirst()) {
	        do {
	        	// Column indices follow the projection order, 0 for _ID through 6 for MIME_TYPE;
	        	// the duration is read as a string too.
	        	Musica m = new Musica(mCursor.getString(0), mCursor.getString(1), mCursor.getString(2), 
	        			mCursor.getString(3), mCursor.getString(4), mCursor.getString(5), mCursor.getString(6));
	           songs[i] = m;
	           i++;
	        } while(mCursor.moveToNext());
        }
        
        // Released from the activity before closing, else a restart would requery the closed cursor.
        stopManagingCursor(mCursor);
        mCursor.close();
		return songs;
	}

    private void playSong(String songName)
            throws IllegalArgumentException,
                   IllegalStateException,
                   IOException{

        // songName is taken relative to the external storage root.
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + songName;

        // Play song
        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(path);
        mMediaPlayer.prepare();
        mMediaPlayer.start();

    }

	public void onClick(View v) {
		if (v == bBusca)
			preencheLista();
		
	}
	
}
