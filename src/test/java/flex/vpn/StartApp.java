/*
 * Launches the app, waits for the dashboard and lets its start-up server choice run. It then draws
 * the window's root view into a bitmap, saves it as target/screen.png, and prints the fragment's
 * class and its visible texts. NATIVE graphics mode makes drawing produce real pixels.
 */
package flex.vpn;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flex.vpn.ui.dashboard.DashboardFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** The README's start command: runs the app against the replacement API server and saves the screen. */
@GraphicsMode(NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        launch();
        waitFor(() -> screen() instanceof DashboardFragment && screen().getView() != null);
        // Advances the main looper's clock by 500 ms so that work posted with a delay in that span
        // runs before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the start-up server choice
        waitFor(() -> true);
        View root = controller.get().getWindow().getDecorView().getRootView();
        // createBitmap throws on a zero width or height, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen().getClass().getSimpleName() + " (target/screen.png)");
        print(screen().getView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped with its whole subtree, so only texts a user could
        // see are printed depth-first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
