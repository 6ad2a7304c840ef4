/*
 * A ViewPager that can be locked against swiping and can page vertically. In vertical mode, which
 * is chosen through the swipe_orientation XML attribute, each touch event has its x and y mapped
 * across before the base pager sees it. A page transformer then moves pages along y instead of x,
 * so the base horizontal paging looks vertical. The lock flag and the horizontal-scroll flag are
 * plain fields that callers may change at any time.
 */
package tw.rallafen.project.rtbaseframework.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import tw.rallafen.project.rtbaseframework.R;

public class HackyViewPager extends ViewPager {

    /** Constant of horizontal scroll. */
    public static final int HORIZONTAL = 0;
    /** Constant of vertical scroll. */
    public static final int VERTICAL = 1;
    private static final float MIN_SCALE = 0.75f;

    private int swipeOrientation = HORIZONTAL;
    private boolean isLocked = false;
    private boolean canScrollHorizontally = true;

    public HackyViewPager(@NonNull Context context) {
        super(context);
        swipeOrientation = HORIZONTAL;
        initSwipeMethods();
    }

    public HackyViewPager(final @NonNull Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setSwipeOrientation(context, attrs);
        initSwipeMethods();
    }

    protected final String getLogTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // While locked, the pager never intercepts, so child views keep getting every touch.
        if (isLocked) {
            return false;
        }

        // swapXY edits the event in place, so the same object has to be swapped again afterwards,
        // and swapping twice maps the point back. For example, on a 200x400 view (20,100) becomes
        // (50,40) and then (20,100) again.
        final boolean intercepted = super.onInterceptTouchEvent(swipeOrientation == VERTICAL ? swapXY(ev) : ev);
        if (swipeOrientation == VERTICAL) {
            swapXY(ev); // return touch coordinates to original reference frame for any child views
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // The base pager still processes the event while locked; the lock only turns the returned
        // result into false.
        final boolean handled = super.onTouchEvent(swipeOrientation == VERTICAL ? swapXY(ev) : ev);
        return !isLocked && handled;
    }

    @Override
    public boolean canScrollHorizontally(final int direction) {
        // The direction is ignored: one flag answers for both left and right.
        return canScrollHorizontally;
    }

    public final void setCanScrollHorizontallyFlag(final boolean canScrollHorizontally) {
        this.canScrollHorizontally = canScrollHorizontally;
    }

    public final void toggleLock() {
        isLocked = !isLocked;
    }

    public final void setLocked(final boolean isLocked) {
        this.isLocked = isLocked;
    }

    public final boolean isLocked() {
        return isLocked;
    }

    private void setSwipeOrientation(final @NonNull Context context, final @Nullable AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HackyViewPager);
        // Falls back to horizontal when the attribute is absent.
        swipeOrientation = ta.getInteger(R.styleable.HackyViewPager_swipe_orientation, HORIZONTAL);
        ta.recycle();
    }

    private void initSwipeMethods() {
        // Horizontal mode keeps the base pager's default transformer and overscroll effect.
        if (swipeOrientation == VERTICAL) {
            // The true argument asks the pager to draw its pages in reverse order.
            setPageTransformer(true, (view, position) -> verticalPageTransformer(view, position));
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    private MotionEvent swapXY(@NonNull final MotionEvent ev) {
        final float width = getWidth();
        final float height = getHeight();

        // The fraction of the height becomes the fraction of the width and the fraction of the
        // width becomes the fraction of the height.
        final float newX = (ev.getY() / height) * width;
        final float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }

    private void verticalPageTransformer(final @NonNull View view, final float position) {
        if (position < -1) { // This page is far off-screen to the top.
            view.setAlpha(0);
        } else if (position <= 1) { // This page is being swiped in horizontally or to the top.
            view.setAlpha(1);
            // Cancels the base pager's sideways slide and shifts the page by the same fraction of
            // its height, so position -0.5 puts the page half a height above its slot.
            view.setTranslationX(view.getWidth() * -position);
            view.setTranslationY(position * view.getHeight());
        } else { // This page is far off-screen to the bottom.
            view.setAlpha(0);
        }
    }

    private void verticalPageTransformerAnimate(final @NonNull View view, final float position) {
        float alpha = 0;
        final int pageWidth = view.getWidth();
        final int pageHeight = view.getHeight();
        if (0 <= position && position <= 1) { // [0,1]
            alpha = 1 - position;
        } else if (-1 < position && position < 0) { // [-1,0]
            final float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            final float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            final float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // [0.75-1]
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            alpha = (position + 1);
        }
        view.setAlpha(alpha);
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(position * view.getHeight());
    }
}
