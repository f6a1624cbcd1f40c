package com.AP.photoframes.store;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;

import com.AP.photoframes.activity.AdsFragmentActivity;
import com.AP.photoframes.photocollagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host here, Robolectric, does: AdsFragmentActivity on the catalog that
 * -Dstore.url names (the sample catalog by default) and the tab that -DitemType names, lets the
 * first page load and saves the screen as target/store.png. Not part of the test run:
 * mvn test -Dtest=StoreLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreLauncher {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdsFragmentActivity.class)
                .putExtra("itemType", System.getProperty("itemType"));
        AdsFragmentActivity activity = Robolectric.buildActivity(AdsFragmentActivity.class, intent).setup().get();
        MenuItem progress = shadowOf(activity).getOptionsMenu().findItem(R.id.action_show_progress);
        for (int i = 0; i < 200 && progress.isVisible(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }

        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, display.widthPixels, display.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/store.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
