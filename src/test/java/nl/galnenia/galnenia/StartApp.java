package nl.galnenia.galnenia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import nl.galnenia.galnenia.app.activity.MainActivity;

/**
 * The start command (README): starts the stand-in server, launches the app's launcher on the
 * Robolectric host pointed at it, goes from the splash to the home screen, prints the texts the
 * screen shows and writes a screenshot to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppRunner.launch();
        View root = activity.getWindow().getDecorView();
        // More than three texts means the home screen is up, not just the splash.
        AppRunner.waitUntil(() -> AppRunner.texts(root).size() > 3);
        System.out.println("Screen texts: " + AppRunner.texts(root));
        // NATIVE graphics mode is what lets draw produce real pixels in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The shop.screenshot system property overrides the output path.
        File file = new File(System.getProperty("shop.screenshot", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
