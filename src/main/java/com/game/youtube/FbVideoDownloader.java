/*
 * Downloads a video from a page URL. DownloadVideo starts a background task that fetches the page
 * and reads it line by line until it finds one holding an og:video:url tag. It cuts the link, and
 * an og:title if one follows on that line, out of the text by quote positions. Back on the main
 * thread the result either shows a toast or queues a DownloadManager request that saves an .mp4
 * under the public Download/mp3mp4 folder. The title field is written by the background step and
 * read afterwards, so both steps share it.
 */
package com.game.youtube;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class FbVideoDownloader implements VideoDownloader {
    /**
     * Page URL given to the constructor; getVideoId passes it on unchanged as the address to
     * fetch.
     */
    private String VideoURL;
    /**
     * Holds the raw title from the page, then the file name built in onPostExecute; it stays null
     * when no og:title was found.
     */
    private String VideoTitle;
    private Context context;
    private long DownLoadID;

    public FbVideoDownloader(Context context, String videoURL) {
        this.context = context;
        this.VideoURL = videoURL;
    }

    /**
     * Creates Download/mp3mp4 in public external storage if it is missing. The result of mkdirs is
     * not checked, so the path is returned even if creation failed.
     */
    public String createDirectory() {
        File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mp3mp4");
        if (!direct.exists()) {
            direct.mkdirs();
        }
        return direct.getPath();
    }

    /**
     * Returns at once; each call starts a new task, and any download is queued later on the main
     * thread.
     */
    public void DownloadVideo() {
        System.out.println("URL::1 "+ VideoURL);
        new FbVideoDownloader.Data().execute(getVideoId(VideoURL));
    }

    // Returns the index of the (n+1)-th occurrence of substr, or -1.
    private static int ordinalIndexOf(String str, String substr, int n) {
        // Each pass searches from one past the last hit, so n=2 on x"a"b" visits 1, 3, then 5;
        // with too few matches pos becomes -1 and the loop stops.
        int pos = str.indexOf(substr);
        while (n-- > 0 && pos != -1)
            pos = str.indexOf(substr, pos + 1);
        return pos;
    }

    public String getVideoId(String pageUrl) {
        return pageUrl;
    }

    /**
     * The background result is the video link, or the text "No URL" that onPostExecute tests for.
     */
    private class Data extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            String videoLink = "No URL";
            String line;
            System.out.println("URL::2 "+strings[0]);

            try {
                URL url = new URL(strings[0]);
                // A plain GET request; the whole body is read as text in the platform's default
                // charset.
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.connect();
                System.out.println("URL:: "+ url.toString());
                InputStream is = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                // Tags are matched within a single line, so a title is only found when og:title
                // follows og:video:url on that same line.
                while ((line = reader.readLine()) != null) {

                    System.out.println("LINE:: "+ line);
                    if (line.contains("og:video:url")) {
                        String fromTag = line.substring(line.indexOf("og:video:url"));
                        if (fromTag.contains("og:title"))
                        {
                            VideoTitle=fromTag.substring(fromTag.indexOf("og:title"));
                            // The title is the text between the 2nd and 3rd quote after og:title.
                            // For og:title" content="My clip" that gives My clip. Without them the
                            // title is left empty.
                            int end = ordinalIndexOf(VideoTitle,"\"",2);
                            VideoTitle= end == -1 ? "" : VideoTitle.substring(ordinalIndexOf(VideoTitle,"\"",1)+1,end);
                        }
                        // This takes the same slice after og:video:url: for og:video:url"
                        // content="V" it yields V. Without it "No URL" stays.
                        int end = ordinalIndexOf(fromTag, "\"", 2);
                        if (end != -1)
                            videoLink = fromTag.substring(ordinalIndexOf(fromTag, "\"", 1) + 1, end);
                        // Turns HTML-escaped "&amp;" back into "&" in the link's query string.
                        if (videoLink.contains("amp;"))
                            videoLink = videoLink.replace("amp;", "");

                        if (!videoLink.contains("https"))
                            videoLink = videoLink.replace("http", "https");

                        // The scan stops at the first og:video:url line, even if its quotes
                        // yielded no link.
                        break;
                    }

                }
                reader.close();

            } catch (IOException ex) {
                System.out.println("URL::3 error: "+ex.getMessage());
            }

            return videoLink;
        }

        @Override
        protected void onPostExecute(String s) {
            // Any result containing the text "No URL" counts as failure.
            if (!s.contains("No URL")) {


                // Made first so DownloadManager has the target folder to write into.
                createDirectory();
                if (VideoTitle != null && !VideoTitle.equals("")) {
                    // Keeps only ASCII letters, commas and spaces, so "Clip #1!" becomes "Clip ".
                    VideoTitle = VideoTitle.replaceAll("[^a-zA-Z, ]", "");
                    // A 45-character title is cut to its first 20 characters; titles of 40 or
                    // fewer are kept whole.
                    if (VideoTitle.length() > 40)
                        VideoTitle = VideoTitle.substring(0, 20);
                    VideoTitle = VideoTitle + ".mp4";
                } else {
                    // The fallback name appends Date.toString(), so repeated downloads get
                    // different names.
                    VideoTitle = "fbVideo" + (new Date()).toString() + ".mp4";
                }
                try {
                    // The Request constructor rejects links that are not http or https; that
                    // exception is caught below and shown as a toast.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(s));

                    request.setDescription(VideoTitle);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/mp3mp4/" + VideoTitle);


                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    // The system service performs the download and posts the completion
                    // notification; the id returned by enqueue is not kept.
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);

                } catch (Exception e) {
                    Toast.makeText(context, "Video Can't be downloaded! Try Again", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Wrong Video URL or Check Internet Connection", Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Looper.prepare();
            Toast.makeText(context, "Video Can't be downloaded! Try Again", Toast.LENGTH_SHORT).show();
            Looper.loop();
        }

    }
}
