/*
 * Robolectric tests for MainActivity's buttons, serving canned pages from a local HttpServer so
 * the Facebook and Instagram downloaders read real HTTP without leaving the machine. Each test
 * types a link, clicks, waits for AsyncTask's serial executor to drain and the main looper to
 * idle, and then checks the DownloadManager shadow's queued requests or the latest toast. The
 * pages vary only their og meta tags: tags on one line, an attribute wrapped onto the next line, a
 * non-http scheme, or no tag at all.
 */
package com.game.youtube;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which download() reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The page escapes & as &amp;, and facebookQueuesTheTaggedVideo expects the queued URI to
        // hold a plain &.
        page("/fb", "<meta property=\"og:video:url\" content=\"https://cdn.example/v.mp4?a=1&amp;b=2\" />"
                + "<meta property=\"og:title\" content=\"My Clip\" />\n</html>\n");
        page("/fbwrap", "<!DOCTYPE html>\n<meta property=\"og:video:url\" content=\"https://cdn.example/w.mp4\" /><meta property=\"og:title\"\ncontent=\"Wrapped\" />\n");
        page("/insta", "<!DOCTYPE html>\n<meta property=\"og:title\" content=\"Insta Clip\" />\n"
                + "<meta property=\"og:video\" content=\"http://cdn.example/i.mp4\" />\n");
        page("/instawrap", "<!DOCTYPE html>\n<meta property=\"og:title\"\ncontent=\"Wrapped\" />\n<meta property=\"og:video\" content=\"https://cdn.example/j.mp4\" />\n");
        // An ftp link, used to check that a non-http scheme is refused with its own toast.
        page("/ftp", "<!DOCTYPE html>\n<meta property=\"og:video\" content=\"ftp://cdn.example/k.mp4\" />\n");
        page("/none", "<!DOCTYPE html>\n<title>nothing</title>\n");
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void page(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(UTF_8);
            // Sending the exact byte count sets Content-Length. close() then ends the exchange, so
            // the reader sees the end of the body.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Types the link, clicks the button and waits for the page to be read. */
    private void download(int button, String link) throws Exception {
        ((EditText) activity.findViewById(R.id.link)).setText(link.isEmpty() ? "" : "http://127.0.0.1:" + server.getAddress().getPort() + link);
        activity.findViewById(button).performClick();
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this latch only proves the
        // click's work finished if that work was queued on the same executor.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs work posted back to the main thread, such as toasts and enqueueing, before anything
        // is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowDownloadManager downloads() {
        // Robolectric's shadow records each enqueued request instead of downloading it.
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static File saved(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mp3mp4/" + name);
    }

    /** Checks that count requests are queued and returns the newest. */
    private ShadowDownloadManager.ShadowRequest lastRequest(int count) {
        // The count is checked first, so a second download in one test must add a request and not
        // replace the first; index count - 1 is the newest.
        assertEquals(count, downloads().getRequestCount());
        return shadowOf(downloads().getRequest(count - 1));
    }

    @Test
    public void startsAndOpensTheDownloadsScreen() {
        activity.findViewById(R.id.downloads).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(download_list.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void facebookQueuesTheTaggedVideo() throws Exception {
        download(R.id.facebook, "/fb");
        ShadowDownloadManager.ShadowRequest request = lastRequest(1);
        assertEquals("https://cdn.example/v.mp4?a=1&b=2", request.getUri().toString());
        // Expected: the file is named from the og:title plus ".mp4" and placed in Download/mp3mp4.
        assertEquals(saved("My Clip.mp4"), new File(request.getDestination().getPath()));
        assertEquals("My Clip.mp4", request.getDescription());

        // A title whose attributes wrap onto the next line gives the dated name.
        download(R.id.facebook, "/fbwrap");
        request = lastRequest(2);
        assertEquals("https://cdn.example/w.mp4", request.getUri().toString());
        // Only the "fbVideo" prefix is checked, since the rest of the name depends on the date.
        assertTrue(request.getDescription().toString().startsWith("fbVideo"));
    }

    @Test
    public void facebookWithoutTagOrLinkToastsAndQueuesNothing() throws Exception {
        download(R.id.facebook, "/none");
        assertEquals("Wrong Video URL or Check Internet Connection", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts means the next assertion can only pass on a toast raised by the
        // empty-link attempt.
        ShadowToast.reset();
        download(R.id.facebook, "");
        assertEquals("Wrong Video URL or Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void instagramQueuesTheTaggedVideo() throws Exception {
        download(R.id.instagram, "/insta");
        ShadowDownloadManager.ShadowRequest request = lastRequest(1);
        assertEquals("https://cdn.example/i.mp4", request.getUri().toString());
        assertEquals(saved("Insta Clip.mp4"), new File(request.getDestination().getPath()));

        download(R.id.instagram, "/instawrap");
        request = lastRequest(2);
        assertEquals("https://cdn.example/j.mp4", request.getUri().toString());
        assertTrue(request.getDescription().toString().startsWith("InstaVideo"));
    }

    @Test
    public void instagramWithoutTagOrWithABadLinkToasts() throws Exception {
        download(R.id.instagram, "/none");
        assertEquals("Wrong Video URL or Private Video Can't be downloaded", ShadowToast.getTextOfLatestToast());
        // There is no reset between these calls, because the two expected messages differ and the
        // latest toast still tells them apart.
        download(R.id.instagram, "/ftp");
        assertEquals("Video Can't be downloaded! Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads().getRequestCount());
    }
}
