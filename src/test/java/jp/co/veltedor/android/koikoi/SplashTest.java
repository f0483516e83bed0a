/*
 * Starts the splash activity under Robolectric and checks the resource preparation it does before
 * opening the game. Files land in the app's Resources folder, the tmp folder is emptied, no
 * Resources.zip copy remains and the asset's length is saved in default preferences. Every test
 * launches through one helper, which polls until the splash finishes and checks that it started
 * the game activity.
 */
package jp.co.veltedor.android.koikoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash prepares the resources through the native bridge, then opens the game. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final File resources = new File(app.getFilesDir(), "Resources");

    /** Starts the splash and waits for it to open the game screen; answers how long that took. */
    private long launch() throws Exception {
        long start = System.currentTimeMillis();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next;
        // Up to 200 polls, 20 ms apart, which is about 4 s plus the time spent idling.
        for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(KoikoiActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The elapsed time also covers building and setting up the activity.
        return System.currentTimeMillis() - start;
    }

    @Test
    public void splashExtractsResourcesOnceThenOpensTheGame() throws Exception {
        File temp = new File(app.getFilesDir(), "tmp");
        temp.mkdirs();
        assertTrue(new File(temp, "left-over").createNewFile());

        // The launch takes at least 1000 ms even when extraction is quick.
        assertTrue(launch() >= 1000);
        assertEquals(0, temp.list().length);
        assertTrue(new File(resources, "card_toss.wav").isFile());
        assertTrue(new File(resources, "card_put.wav").isFile());
        assertFalse(new File(app.getFilesDir(), "Resources.zip").exists());
        try (AssetFileDescriptor asset = app.getAssets().openFd("Resources.zip")) {
            assertEquals(asset.getLength(), PreferenceManager.getDefaultSharedPreferences(app).getLong("PREF_RESOURCE_ZIP_FILE_LENGTH", 0));
        }

        // A second launch with the same recorded length does not extract again, so the deleted
        // file stays missing.
        assertTrue(new File(resources, "card_put.wav").delete());
        launch();
        assertFalse(new File(resources, "card_put.wav").exists());
    }

    @Test
    public void failedExtractionIsTriedAgainAtTheNextStart() throws Exception {
        // A plain file at the Resources path makes the first extraction fail. Once it is removed,
        // the next launch extracts, which shows that the failure was not recorded as done.
        assertTrue(resources.createNewFile());
        launch();
        assertTrue(resources.delete());
        launch();
        assertTrue(new File(resources, "card_put.wav").isFile());
    }

    @Test
    public void deleteDirectoryRemovesNestedFoldersAndAcceptsAMissingOne() throws Exception {
        File root = new File(app.getCacheDir(), "root");
        File nested = new File(root, "a/b");
        assertTrue(nested.mkdirs());
        assertTrue(new File(nested, "file").createNewFile());
        assertTrue(new File(root, "file").createNewFile());
        // Returns true for a tree holding nested folders and files, and also for a path that does
        // not exist.
        assertTrue(MainActivity.deleteDirectory(root));
        assertFalse(root.exists());
        assertTrue(MainActivity.deleteDirectory(new File(root, "missing")));
    }
}
