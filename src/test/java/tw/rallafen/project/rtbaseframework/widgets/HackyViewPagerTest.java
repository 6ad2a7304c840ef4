/*
 * Puts a HackyViewPager with two clickable pages on screen, then drives a leftward drag by hand
 * with dispatched MotionEvents. The pager must take the swipe even though the page under the
 * finger would consume the touch, so it ends on page 1.
 */
package tw.rallafen.project.rtbaseframework.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HackyViewPagerTest {

    @Test
    public void aSwipeStartedOnAClickablePageTurnsThePage() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        HackyViewPager pager = new HackyViewPager(controller.get());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Two pages, so a full swipe left can only reach index 1.
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                // A clickable page consumes ACTION_DOWN, so the pager must intercept the later
                // moves itself to turn the page.
                page.setClickable(true);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        controller.get().setContentView(pager);
        // visible() attaches the pager to the window so it is measured and laid out.
        controller.start().resume().visible();
        // Runs the pending layout so getWidth and getHeight are non-zero before the events are
        // built.
        shadowOf(Looper.getMainLooper()).idle();

        float y = pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The finger goes down at 80% of the width, moves to 70%, then 20%, and lifts at 20%. That
        // is a leftward drag of 60% of the pager, well past half a page.
        float[] xs = {pager.getWidth() * 0.8f, pager.getWidth() * 0.7f, pager.getWidth() * 0.2f, pager.getWidth() * 0.2f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // Each event is 20 ms after the previous one, with the same downTime so they form one
            // gesture; recycle returns it to the pool.
            MotionEvent event = MotionEvent.obtain(down, down + 20L * i, actions[i], xs[i], y, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets any settling scroll posted by the pager finish before reading the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }
}
