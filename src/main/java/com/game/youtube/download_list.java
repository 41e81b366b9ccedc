/*
 * Shows, in a vertical RecyclerView via SongsAdapter, the playlist SongsManager builds from the
 * mp3mp4 folder in the public Downloads directory.
 */
package com.game.youtube;

import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class download_list extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SongsAdapter songsAdapter;
    /**
     * Computed when the instance is created, before onCreate runs; the trailing slash stays part
     * of the path passed to getPlayList.
     */
    String MEDIA_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            + "/mp3mp4/";


    private static final int READ_EXTERNAL_STORAGE_PERMISSION_CODE = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SongsManager plm = new SongsManager();
        ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
        setContentView(R.layout.activity_download_list);
          RecyclerView listView = findViewById(R.id.list);
        // Without a layout manager the RecyclerView lays out no rows.
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        songsList = plm.getPlayList(MEDIA_PATH);
        songsAdapter = new SongsAdapter(songsList, getApplicationContext());
        listView.setAdapter(songsAdapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the toolbar Up arrow included, acts like Back; returning true marks it
        // handled.
        onBackPressed();
        return true;
    }
}
