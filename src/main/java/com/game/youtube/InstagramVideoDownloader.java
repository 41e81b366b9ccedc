package com.game.youtube;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

@SuppressWarnings("NullableProblems")
public class InstagramVideoDownloader implements VideoDownloader {
    private String VideoURL;
    private String VideoTitle;
    private Context context;

    public InstagramVideoDownloader(Context context, String videoURL) {
        this.context = context;
        this.VideoURL = videoURL;
    }

    public String createDirectory() {

        // Makes <external storage>/mp3mp4; the download below goes to the public Download/mp3mp4.
        File direct = new File(Environment.getExternalStorageDirectory()
                + File.separator + "mp3mp4");

        if (!direct.exists()) {
            direct.mkdirs();
        }
        return direct.getPath();
    }

    public void DownloadVideo() {
        new InstagramVideoDownloader.Data().execute(getVideoId(VideoURL));
    }

    // Returns the index of the (n+1)-th occurrence of substr, or -1.
    private static int ordinalIndexOf(String str, String substr, int n) {
        // Example: for a"b"c with n=1 this returns 3, the second quote. If there are too few
        // matches it returns -1.
        int pos = str.indexOf(substr);
        while (n-- > 0 && pos != -1)
            pos = str.indexOf(substr, pos + 1);
        return pos;
    }

    public String getVideoId(String pageUrl) {
        return pageUrl;
    }

    private class Data extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // "No URL" is the marker onPostExecute checks. It stays when no og:video line is found
            // or reading fails.
            String instaUrl = "No URL";
            String line;
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.connect();
                InputStream is = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                while ((line = reader.readLine()) != null) {
                    // The title is the text between the first two quotes after the first "content"
                    // that follows og:title. Without them it is left empty. A later og:title line
                    // overwrites it until the loop stops.
                    if (line.contains("og:title")) {
                        VideoTitle = line.substring(line.indexOf("og:title"));
                        VideoTitle = VideoTitle.contains("content") ? VideoTitle.substring(VideoTitle.indexOf("content")) : "";
                        int end = ordinalIndexOf(VideoTitle, "\"", 1);
                        VideoTitle = end == -1 ? "" : VideoTitle.substring(ordinalIndexOf(VideoTitle, "\"", 0) + 1, end);
                        Log.e("Hello", VideoTitle);
                    }
                    // "og:video" also matches longer tags such as og:video:url, and the first
                    // matching line wins. The link is taken between the 2nd and 3rd quote after
                    // the tag; without them "No URL" stays.
                    if (line.contains("og:video")) {
                        String fromTag = line.substring(line.indexOf("og:video"));
                        int end = ordinalIndexOf(fromTag, "\"", 2);
                        if (end != -1)
                            instaUrl = fromTag.substring(ordinalIndexOf(fromTag, "\"", 1) + 1, end);
                        // Turns "&amp;" back into "&". The later replace changes every "http" in
                        // the link.
                        if (instaUrl.contains("amp;"))
                            instaUrl = instaUrl.replace("amp;", "");
                        if (!instaUrl.contains("https"))
                            instaUrl = instaUrl.replace("http", "https");
                        Log.e("Hello1", instaUrl);
                        break;
                    }

                }
                reader.close();

            } catch (IOException ex) {

            }

            return instaUrl;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!s.contains("No URL")) {

                createDirectory();
                if (VideoTitle != null && !VideoTitle.equals("")) {
                    // Only ASCII letters, commas and spaces survive. Over 40 characters are cut to
                    // 20, and 21 to 40 stay whole.
                    VideoTitle = VideoTitle.replaceAll("[^a-zA-Z, ]", "");
                    if (VideoTitle.length() > 40)
                        VideoTitle = VideoTitle.substring(0, 20);
                    VideoTitle = VideoTitle + ".mp4";
                } else {
                    VideoTitle = "InstaVideo" + (new Date()).toString() + ".mp4";
                }

                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(s));
                    // Lets the media scanner index the finished file so player apps can see it.
                    request.allowScanningByMediaScanner();
                    // Puts the file in the public Download/mp3mp4, where the Downloads screen looks.
                    request.setDescription(VideoTitle).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/mp3mp4/" + VideoTitle).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);

                } catch (Exception e) {
                    // onPostExecute runs on the main thread, so the Toast can be shown directly.
                    Toast.makeText(context, "Video Can't be downloaded! Try Again", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Wrong Video URL or Private Video Can't be downloaded", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
