/*
 * Shows the start screen: a list of saved videos kept current from the database's "videos" node, a
 * link field whose text the Facebook and Instagram buttons hand to their downloaders, and a button
 * that opens download_list. The database listener and ListAdapter share one id list. Each time the
 * data changes, the listener refills that list and then tells the adapter to redraw.
 */
package com.game.youtube;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The start: a link field with the Facebook and Instagram downloads, the way to the Downloads
 * screen and the saved videos.
 */
public class MainActivity extends AppCompatActivity {

    private EditText link;
    private RecyclerView recyclerView;
    /**
     * This same list object is handed to ListAdapter and refilled in place by the listener below,
     * so the adapter and the listener always see one list.
     */
    private ArrayList<String> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        link = findViewById(R.id.link);
        recyclerView = findViewById(R.id.videos);

        // The saved video ids are the keys under "videos"; each holds that video's title.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("videos");
        // The adapter must exist before the listener is added, because the listener's first call
        // already notifies it. In the in-memory database that first call happens during
        // addValueEventListener itself.
        final ListAdapter adapter = new ListAdapter(ids, reference, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Every change delivers the whole "videos" node, so the ids are rebuilt rather
                // than patched. A removed key simply drops out, and keys "older" then "newer" give
                // ids [older, newer] in snapshot order.
                ids.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    ids.add(ds.getKey());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read when the button is clicked, not when the screen is built, so
                // whatever the user has typed by then is used.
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
