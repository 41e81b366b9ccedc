/*
 * Shows a list of stored ids newest first, each row with a thumbnail loaded by Picasso and a title
 * read from a Firebase Realtime Database reference. Tapping a row's audio or video icon opens a
 * dialog whose WebView holds an embedded download page for that id and format. When that page
 * starts a download, the file name is adjusted and the file is queued with DownloadManager into
 * Download/mp3mp4. The id list and context are static so the static view holder can reach them,
 * and each new adapter replaces them for every holder.
 */
package com.game.youtube;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {
    private static Context context;
    private static ArrayList<String> mDataset, mDataset1;

    /**
     * Its children are keyed by id, and each child's value is the title shown for that id.
     */
    private DatabaseReference databaseReference;

    /**
     * The list is stored by reference, not copied, so later changes to it affect what the rows
     * show.
     */
    public ListAdapter(ArrayList<String> myDataset,DatabaseReference reference, Context activity) {
        mDataset = myDataset;
        context = activity;

        this.databaseReference=reference;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(R.layout.listadapter, parent, false);
        return new ListAdapter.MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager); items are shown newest first
    public void onBindViewHolder(final ListAdapter.MyViewHolder holder, int position) {

        // Maps rows in reverse: with 5 ids, position 0 becomes 1 and reads index 4, the last one,
        // while position 4 reads index 0.
        if (mDataset.get(position) != null) {
            position++;
            // The id is placed into a fixed thumbnail URL pattern, and Picasso loads the image
            // into the row asynchronously.
            String url = "https://i3.ytimg.com/vi/" + mDataset.get(mDataset.size() - position) + "/sddefault.jpg";

            Picasso.get().load(url).into(holder.imageView);

        }



        // The listener below needs an effectively final copy, because position was changed above.
        int finalPosition = position;
        // Each bind replaces the row's listener. The title is set from the child whose key equals
        // the shown id, and it is set again each time that data changes.
        if (holder.listener != null)
            databaseReference.removeEventListener(holder.listener);
        // The returned listener is kept on the holder so a later bind of the same row can remove
        // it.
        holder.listener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Runs once with the current data and again on every change, scanning all children
                // each time.
                for(DataSnapshot ds:snapshot.getChildren())
                {
                    // If no child matches, the TextView keeps whatever text it already had, which
                    // on a recycled row is the previous item's title.
                    if(ds.getKey().equals(mDataset.get(mDataset.size() - finalPosition)))
                    {
                        holder.songname.setText(ds.getValue().toString());

                    }
                }
            }

            // Cancellation, for example a denied read, is ignored and the title stays as it is.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View view;
        public ImageView imageView,audio,video;
        public TextView songname;
        /**
         * Set by onBindViewHolder, which needs it to detach the old database listener when the row
         * is rebound.
         */
        ValueEventListener listener;

        public MyViewHolder(View v) {
            super(v);

            imageView=v.findViewById(R.id.img);
            audio=v.findViewById(R.id.audio);
            video=v.findViewById(R.id.video);
            songname=v.findViewById(R.id.title);

            audio.setOnClickListener(this);
            video.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The audio icon gives "mp3" and any other click (the video icon) gives "videos"; the
            // string goes into the page path and later picks the file extension.
            String whatToDownload = "mp3";
            if (view.getId() ==audio.getId()) {
                whatToDownload = "mp3";

            } else {
                whatToDownload = "videos";
            }

            final AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setTitle("Choose format...");

            WebView webView = new WebView(context);

            // Uses the same reverse mapping as binding: adapter position 0 of 5 ids reads index 4.
            String html = "<iframe src=\"https://www.yt-download.org/api/button/" + whatToDownload + "/" + mDataset.get(mDataset.size() - getAdapterPosition() - 1) + "\" width=\"100%\" height=\"200px\" scrolling=\"no\" style=\"border:none;\"></iframe>";
            webView.loadData(html, "text/html; charset=utf-8", "UTF-8");

            System.out.println("TYPE: "+whatToDownload);

            String finalWhatToDownload = whatToDownload;
            // The WebView does not download anything itself; this listener receives the URL and
            // headers when the page starts a download.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    // The name is guessed from the URL, the Content-Disposition header and the
                    // MIME type.
                    String file_name = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    alert.dismiss();
                    // The .bin branch below starts again from file_name, so there the # and &
                    // characters are kept.
                    String f = file_name.replace("#", "");
                    f = f.replace("&", "");

                    if (file_name.contains(".bin")) {
                        // split takes a regex, so the dot is escaped. Example: clip.bin becomes
                        // clip.mp4 for videos and clip.mp3 for audio.
                        String[] t = file_name.split("\\.bin");
                        if (finalWhatToDownload.equals("videos")) {
                            f = t[t.length - 1] + ".mp4";
                        } else {
                            f = t[t.length - 1] + ".mp3";
                        }
                    }

                    download_start(f, url, userAgent,
                            contentDisposition, mimetype);

                }
            });
            // The Close button only dismisses the dialog, which also ends the embedded page.
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                }
            });
            alert.setView(webView);
            alert.show();

        }

        /**
         * Queues the file with the WebView's user agent and MIME type, saving it under
         * Download/mp3mp4 with a notification shown on completion.
         */
        void download_start(String filename, String dnld_url, String userAgent, String content_d, String mime) {
            System.out.println("FILE NAME: "+filename);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(dnld_url));
            String cookie = CookieManager.getInstance().getCookie(dnld_url);

            request.addRequestHeader("User-Agent", userAgent);
            request.setMimeType(mime);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/mp3mp4/" + filename);

            // Reads the static context field, the one set by the most recently constructed
            // adapter.
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);

        }
    }
}
