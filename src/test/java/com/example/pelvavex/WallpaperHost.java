// Stands in for the phone's wallpaper host, which Robolectric lacks.
package com.example.pelvavex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import com.android.internal.view.BaseSurfaceHolder;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Also a test class, so the show test can be run on its own to dump frames for viewing.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
    /**
     * Every posted bitmap is kept in order, so a frame's index matches its tick.
     */
    final List<Bitmap> frames = new ArrayList<>();
    /**
     * Set by start; a test may replace it before giveScreen.
     */
    WallpaperService.Engine engine;

    void start() throws Exception {
        var context = RuntimeEnvironment.getApplication();
        var pm = context.getPackageManager();
        // Takes the first service answering the wallpaper intent; get(0) throws if the manifest
        // declares none.
        var found = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        // Building WallpaperInfo parses the service's wallpaper meta-data, so missing or broken
        // meta-data fails here.
        System.out.println(new WallpaperInfo(context, found).loadLabel(pm));
        engine = Robolectric.buildService(Class.forName(found.serviceInfo.name).asSubclass(WallpaperService.class)).create().get().onCreateEngine();
    }

    void giveScreen() throws Exception {
        var metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        ((BaseSurfaceHolder) engine.getSurfaceHolder()).mSurface = new Surface() {
            Bitmap locked;

            @Override
            public Canvas lockCanvas(Rect dirty) {
                // A new bitmap per lock keeps earlier recorded frames from being drawn over.
                locked = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
                return new Canvas(locked);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // The passed canvas is ignored; the bitmap from the matching lockCanvas is
                // recorded.
                frames.add(locked);
            }
        };
        // The engine's holder only allows lockCanvas when this private flag is true.
        var drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.setBoolean(engine, true);
    }

    void run(int frameCount) {
        // Each call runs exactly one queued main-looper task, so the count assumes one draw per
        // task.
        for (int i = 0; i < frameCount; i++) shadowOf(getMainLooper()).runOneTask();
    }

    @Test
    public void show() throws Exception {
        start();
        giveScreen();
        engine.onVisibilityChanged(true);
        run(9);
        // Frames are saved as PNGs named from 1 upward; mkdirs does nothing if the folder already
        // exists.
        new File("target/frames").mkdirs();
        for (int i = 0; i < frames.size(); i++) {
            try (FileOutputStream out = new FileOutputStream("target/frames/" + (i + 1) + ".png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                frames.get(i).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
