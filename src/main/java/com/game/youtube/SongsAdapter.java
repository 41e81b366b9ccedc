/*
 * Lists media files, one row per map carrying "file_name" and "file_path" keys, as built by
 * SongsManager. Tapping a name opens the file in another app through a FileProvider content URI,
 * with the MIME family picked from the file name. A long press shows that row's tick icon.
 */
package com.game.youtube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.MyViewHolder> {
    ArrayList<HashMap<String, String>> songList;
    Context context;

    public SongsAdapter(ArrayList<HashMap<String, String>> songList, Context context) {
        this.songList = songList;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SongsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);

        return new SongsAdapter.MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final SongsAdapter.MyViewHolder holder, int position) {

        holder.textView.setText(songList.get(position).get("file_name"));

    }

    @Override
    public int getItemCount() {
        // A null list, as SongsManager returns on failure, shows zero rows.
        return songList == null ? 0 : songList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView textView;
        public ImageView tick;

        public MyViewHolder(View view) {
            super(view);

            textView = view.findViewById(R.id.listitemtextview);
            tick = view.findViewById(R.id.tick);
            textView.setOnClickListener(this);
            view.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes songList directly, in the same order as binding.
            int posofitem = getAdapterPosition();
            String fileName = songList.get(posofitem).get("file_name");


            // The file's own path, as SongsManager found it, so files in subfolders open too.
            File mediaFile = new File(songList.get(posofitem).get("file_path"));
            // The authority must match a provider declared as the package name plus ".provider";
            // getUriForFile throws IllegalArgumentException for a file outside its configured
            // paths.
            Uri filePath = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", mediaFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The checks look anywhere in the name and audio is tested first, so "a.mp3.mp4" opens
            // as audio.
            if (fileName.contains(".wav") || fileName.contains(".mp3")) {
                intent.setDataAndType(filePath, "audio/*");
            } else if (fileName.contains(".3gp") || fileName.contains(".mpg") || fileName.contains(".mpeg") || fileName.contains(".mpe") || fileName.contains(".mp4") || fileName.contains(".avi")) {
                intent.setDataAndType(filePath, "video/*");
            } else {
                intent.setDataAndType(filePath, "*/*");
            }
            Log.i("path:", filePath.toString());

            // Needed when the context is not an Activity, because starting an activity from
            // another context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Lets the receiving app read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
        }

        public boolean onLongClick(View v) {

            // Only shows the tick; nothing in this adapter hides it again.
            tick.setVisibility(View.VISIBLE);


            // Returning false leaves the long press unconsumed.
            return false;
        }

    }
}
