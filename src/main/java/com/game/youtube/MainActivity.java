package com.game.youtube;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The start: a link field with the Facebook and Instagram downloads, the way to the Downloads
 * screen and the saved videos.
 */
public class MainActivity extends AppCompatActivity {

    private EditText link;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        link = findViewById(R.id.link);
        recyclerView = findViewById(R.id.videos);

        findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FbVideoDownloader(MainActivity.this, link.getText().toString()).DownloadVideo();
            }
        });
        findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InstagramVideoDownloader(MainActivity.this, link.getText().toString()).DownloadVideo();
            }
        });
        findViewById(R.id.downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, download_list.class));
            }
        });
    }
}
