package tw.rallafen.project.hichannelandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideAppTest {

    @Test
    public void glideAppHandsOutGlideRequestsThatLoadIntoAnImageView() throws InterruptedException {
        final Application context = RuntimeEnvironment.getApplication();
        final ImageView imageView = new ImageView(context);
        imageView.layout(0, 0, 40, 40);
        final ColorDrawable red = new ColorDrawable(Color.RED);

        GlideApp.with(context).load(red).into(imageView);

        // Glide decodes on its own threads and sets the result from the main looper.
        final long deadline = System.currentTimeMillis() + 5000;
        Drawable shown = imageView.getDrawable();
        while (!(shown instanceof ColorDrawable) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown = imageView.getDrawable();
        }
        assertTrue(shown instanceof ColorDrawable);
        assertEquals(Color.RED, ((ColorDrawable) shown).getColor());
    }
}
