/*
 * Checks that the wallpaper engine from WallpaperHost draws numbered asset images in a repeating
 * cycle, stops scheduling when hidden or when its surface is destroyed, skips drawing without
 * stopping while it has no surface, and warns once when an image is missing. Each test gets a
 * fresh host, since JUnit builds a new instance per test.
 */
package com.example.pelvavex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForestTest {
    final WallpaperHost host = new WallpaperHost();

    @Before
    public void start() throws Exception {
        host.start();
    }

    void assertShows(int asset, int frame) throws Exception {
        // The asset's top-left pixel is the reference colour, so both sampled points of the frame
        // must match that single colour.
        int colour = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("(" + asset + ").jpg")).getPixel(0, 0);
        var shown = host.frames.get(frame);
        assertEquals(colour, shown.getPixel(0, 0));
        assertEquals(colour, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    void assertNoMoreFrames(int count) {
        // Advancing the paused main looper by a second runs every task due in that span, so a
        // redraw still scheduled there would raise the count.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(count, host.frames.size());
    }

    @Test
    public void shownItAnimatesAndWraps() throws Exception {
        host.giveScreen();
        host.engine.onVisibilityChanged(true);
        host.run(9);
        // For example, i = 8 gives 8 % 8 + 1 = 1, so the ninth frame wraps back to the first
        // asset.
        for (int i = 0; i < 9; i++) assertShows(i % 8 + 1, i);
    }

    @Test
    public void hiddenOrDestroyedItStops() throws Exception {
        host.giveScreen();
        host.engine.onVisibilityChanged(true);
        host.run(2);
        host.engine.onVisibilityChanged(false);
        assertNoMoreFrames(2);
        host.engine.onVisibilityChanged(true);
        host.run(1);
        host.engine.onSurfaceDestroyed(host.engine.getSurfaceHolder());
        assertNoMoreFrames(3);
    }

    @Test
    public void withoutSurfaceItSkipsButReschedules() throws Exception {
        host.engine.onVisibilityChanged(true);
        // Three ticks with no surface must post nothing and raise no toast, yet keep scheduling.
        host.run(3);
        assertEquals(0, host.frames.size());
        assertNull(ShadowToast.getTextOfLatestToast());
        host.giveScreen();
        host.run(1);
        // The skipped ticks did not advance the cycle, so the first drawn frame is still asset 1.
        assertShows(1, 0);
    }

    static class WithoutFrames extends Forest {
        /**
         * System assets lack the app's numbered images, so opening the first one fails.
         */
        public AssetManager getAssets() { return Resources.getSystem().getAssets(); }
    }

    @Test
    public void missingFrameWarnsOnceAndStops() throws Exception {
        host.engine = Robolectric.buildService(WithoutFrames.class).create().get().onCreateEngine();
        host.giveScreen();
        host.engine.onVisibilityChanged(true);
        // One frame is still posted, then nothing more follows.
        assertNoMoreFrames(1);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
