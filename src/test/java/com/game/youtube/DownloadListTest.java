/*
 * Robolectric tests for download_list, the screen listing media files under the public Download
 * folder's mp3mp4 subfolder. setUp points the shadowed external storage root at the parent of the
 * Download folder, so the public folder resolves as it would on a device. Each test first creates
 * empty files with files() and only then builds the activity with open(), since the rows asserted
 * are those present right after setup. Rows are checked through their text, click, long-click and
 * tick views.
 */
package com.game.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {
    private File folder;

    @Before
    public void setUp() {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // As on a device, the public Download folder lies in the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // The folder is not created here, so missingFolderShowsNoRows sees it absent.
        folder = new File(downloads, "mp3mp4");
    }

    private RecyclerView open() {
        download_list activity = Robolectric.buildActivity(download_list.class).setup().get();
        return activity.findViewById(R.id.list);
    }

    private static String name(RecyclerView list, int row) {
        // getChildAt only reaches rows that have been laid out. The few files each test makes all
        // fit, so the child count equals the row count.
        return ((TextView) list.getChildAt(row).findViewById(R.id.listitemtextview)).getText().toString();
    }

    private void files(String... names) throws Exception {
        for (String name : names) {
            File file = new File(folder, name);
            // mkdirs makes the "sub" folder for nested names. The createNewFile assertion fails if
            // one test names the same file twice.
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
    }

    @Test
    public void listsTheMediaFilesOfTheFolderAndItsSubfolders() throws Exception {
        // Expected: c.txt is left out, and sub/d.mp3 shows by its bare name "d.mp3". The names are
        // sorted because row order is not asserted.
        files("a.mp3", "b.mp4", "sub/d.mp3", "c.txt");
        RecyclerView list = open();
        List<String> names = new ArrayList<>();
        for (int row = 0; row < list.getChildCount(); row++) {
            names.add(name(list, row));
        }
        Collections.sort(names);
        assertEquals(List.of("a.mp3", "b.mp4", "d.mp3"), names);
    }

    @Test
    public void missingFolderShowsNoRows() {
        // The adapter count is asserted rather than the child count, so an absent folder gives
        // zero rows, not just zero laid-out views.
        assertEquals(0, open().getAdapter().getItemCount());
    }

    @Test
    public void tapOpensThatFileThroughTheProvider() throws Exception {
        files("sub/song.mp3", "clip.mp4");
        RecyclerView list = open();
        for (int row = 0; row < list.getChildCount(); row++) {
            String name = name(list, row);
            list.getChildAt(row).findViewById(R.id.listitemtextview).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A row shows only the file name, so song.mp3 is mapped back to its place in sub to
            // build the expected file.
            File file = new File(folder, name.equals("song.mp3") ? "sub/song.mp3" : name);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // The expected Uri is built with the authority "com.game.youtube.provider", so it has
            // to match the authority the app passes to FileProvider.
            assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.game.youtube.provider", file), intent.getData());
            assertEquals(name.endsWith(".mp3") ? "audio/*" : "video/*", intent.getType());
            assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void longPressShowsTheRowsTick() throws Exception {
        files("a.mp3", "b.mp4");
        RecyclerView list = open();
        // Long-pressing the second row shows its tick, while the first row's tick stays GONE.
        list.getChildAt(1).performLongClick();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tick).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tick).getVisibility());
    }
}
