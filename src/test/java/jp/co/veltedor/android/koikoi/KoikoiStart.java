/*
 * Launches the splash activity under Robolectric, waits until it finishes and checks that it asked
 * for the game activity. It then builds that activity from the same intent, idles until the player
 * may act and draws the window's decor view into a PNG under target/screens. Main-looper work runs
 * only when the test idles it, so each wait pairs a sleep or a timeout with an idle.
 */
package jp.co.veltedor.android.koikoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the host. It launches the splash as Android would, follows it to
 * the game screen, plays up to the player's first turn and writes target/screens/koikoi.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KoikoiStart {
    @Test
    public void start() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each time so
        // that posted work runs, until the splash is finishing.
        for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(KoikoiActivity.class.getName(), next.getComponent().getClassName());

        // windowFocusChanged(true) gives the window focus, as a real host does once the screen is
        // shown.
        KoikoiActivity koikoi = Robolectric.buildActivity(KoikoiActivity.class, next).setup().windowFocusChanged(true).get();
        View myTefuda = koikoi.findViewById(R.id.myTefuda);
        GameTestSupport.idleUntil(GameTestSupport::playersTurn, true);
        assertTrue("the player's turn", myTefuda.isClickable());
        // A further 500 ms of looper time lets delayed main-thread work run before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View screen = koikoi.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; GraphicsMode NATIVE is what makes draw
        // produce real pixels here.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The result of mkdirs is ignored; if the folder cannot be made, opening the stream below
        // throws instead.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/koikoi.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
