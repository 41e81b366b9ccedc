/*
 * Robolectric tests for the saved-video list on MainActivity and the dialogs its rows open, run
 * against the in-memory database and a Picasso that only records the image URLs it is asked for.
 * setUp writes two titles under "videos" before building the activity, so the first snapshot
 * already holds them. tearDown empties the database's tree and listener map through reflection,
 * because that singleton lives across tests. Row buttons open an AlertDialog whose WebView content
 * is checked, and download requests are read from Robolectric's DownloadManager shadow.
 */
package com.game.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {
    private final DatabaseReference videos = FirebaseDatabase.getInstance().getReference("videos");
    private final List<String> asked = new ArrayList<>();
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Picasso records each asked URL and loads nothing, so no test reaches the network.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                .requestTransformer(request -> {
                    asked.add(request.uri.toString());
                    return request;
                })
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public boolean canHandleRequest(Request data) {
                        // This handler claims every request and returns no result, so no bitmap is
                        // ever loaded.
                        return true;
                    }

                    @Override
                    public Result load(Request request, int networkPolicy) {
                        return null;
                    }
                }).build());
        // "older" is written before "newer", so "newest first" in the test means the reverse of
        // the order in which keys were set.
        videos.child("older").setValue("Older title");
        videos.child("newer").setValue("Newer title");
        list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.videos);
    }

    /** The in-memory database outlives a test, as a process would not: empty it and its listeners. */
    @After
    public void tearDown() throws Exception {
        // These names must match the fields of FirebaseDatabase: "root" holds the data and
        // "listeners" maps each listener to its reference.
        map("root").clear();
        map("listeners").clear();
    }

    private static Map<?, ?> map(String name) throws Exception {
        Field field = FirebaseDatabase.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Map<?, ?>) field.get(FirebaseDatabase.getInstance());
    }

    private String title(int row) {
        // Idling the main looper lets pending rebinds settle before a row's title is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    private AlertDialog press(int row, int button) {
        list.getChildAt(row).findViewById(button).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static WebView page(AlertDialog dialog) {
        // The dialog's custom view sits in appcompat's custom container, and its first child is
        // the WebView.
        return (WebView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void showsSavedVideosNewestFirstWithThumbnailAndTitle() throws Exception {
        assertEquals(2, list.getChildCount());
        assertEquals("Newer title", title(0));
        assertEquals("Older title", title(1));
        assertTrue(asked.contains("https://i3.ytimg.com/vi/newer/sddefault.jpg"));
        assertTrue(asked.contains("https://i3.ytimg.com/vi/older/sddefault.jpg"));

        // The in-memory database calls listeners during setValue, so the new row is there at once:
        // "latest" becomes row 0 and there are three rows.
        videos.child("latest").setValue("Latest title");
        assertEquals("Latest title", title(0));
        assertEquals(3, list.getChildCount());
        // Rebinding the rows keeps one title listener a row, beside the screen's own.
        videos.child("older").setValue("Older, renamed");
        assertEquals("Older, renamed", title(2));
        // Example: three rows give four entries, the screen's "videos" listener plus three title
        // listeners. A leftover listener from an earlier bind would raise the count.
        assertEquals(1 + list.getChildCount(), map("listeners").size());
    }

    @Test
    public void audioButtonOpensTheRowsMp3PageAndCloseQueuesNothing() {
        AlertDialog dialog = press(0, R.id.audio);
        // The closing quote makes sure the URL ends at the id "newer" rather than matching a
        // longer id that starts with it.
        assertTrue(shadowOf(page(dialog)).getLastLoadData().data.contains("https://www.yt-download.org/api/button/mp3/newer\""));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void videoPageDownloadClosesTheDialogAndQueuesAnMp4() {
        AlertDialog dialog = press(1, R.id.video);
        assertTrue(shadowOf(page(dialog)).getLastLoadData().data.contains("https://www.yt-download.org/api/button/videos/older\""));

        // Acts as the WebView starting a download, with a URL, a user agent, an octet-stream type
        // and a length of 10.
        shadowOf(page(dialog)).getDownloadListener().onDownloadStart("http://127.0.0.1/get/clip.bin", "Test agent", null, "application/octet-stream", 10);
        assertFalse(dialog.isShowing());
        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals("http://127.0.0.1/get/clip.bin", request.getUri().toString());
        // The WebView's user agent is expected to be passed on as the request's User-Agent header.
        assertTrue(request.getRequestHeaders().contains(new Pair<>("User-Agent", "Test agent")));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mp3mp4/clip.mp4");
        // Expected: the file is named from the URL's last segment with its extension replaced by
        // .mp4, so clip.bin becomes clip.mp4 in Download/mp3mp4.
        assertEquals(saved, new File(request.getDestination().getPath()));
    }
}
