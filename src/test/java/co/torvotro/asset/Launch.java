package co.torvotro.asset;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity as Android would, on a device with the
 * network, a camera and the permissions a user grants, and follows each activity that is started.
 * For each screen it prints the activity and its visible texts and saves target/screens/N-Name.png.
 * Run with: mvn -B test -Dtest=Launch
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        File folder = new File("target/screens");
        folder.mkdirs();
        for (int n = 1; screen != null; n++) {
            Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
            idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("SCREEN " + n + ": " + screen.getSimpleName());
            for (String text : texts(root)) {
                if (!text.isEmpty()) {
                    System.out.println("  " + text.replace("\n", "\n  "));
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(folder, n + "-" + screen.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + png);

            // Splash's progress takes about five seconds before it routes.
            launcher = null;
            long end = System.currentTimeMillis() + 8000;
            while (launcher == null && System.currentTimeMillis() < end) {
                idle();
                launcher = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            screen = launcher == null || launcher.getComponent() == null ? null
                    : Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }
}
