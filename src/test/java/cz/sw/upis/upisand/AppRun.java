package cz.sw.upis.upisand;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cz.sw.upis.upisand.model.ServerUrlHelper;

/**
 * Starts the app in its host (not a test; run it with -Dtest=AppRun): MainActivity against the
 * server at -Dserver.url, then a screenshot of what shows in -Dscreenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppRun extends AppTestBase {
    @Override
    public void pointAppAtServer() {
    }

    @Test
    public void run() throws Exception {
        ServerUrlHelper.setServerUrl(org.robolectric.RuntimeEnvironment.getApplication(),
                System.getProperty("server.url", "http://127.0.0.1:8080/"));
        launch();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/app.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
