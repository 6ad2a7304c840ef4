/*
 * Animated menu of seven category labels and a triangle indicator that fan upward from a common
 * spot. registerGlobalLayoutEvent wires the children after the next layout pass, hides them at
 * once, and then shows the container. playAnimation toggles between open and closed, and
 * playShrankAnimation closes; the animation callbacks flip the expanded flag only when an
 * animation ends and report the new state to PopupMenuCallback. The clickLock flag blocks item
 * clicks during animations and before the first opening. Tapping an item closes the menu and
 * reports that item to the callback.
 */
package tw.rallafen.project.hichannelandroid.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.enumerations.RadioType;
import tw.rallafen.project.rtbaseframework.utils.CodeUtils;
import tw.rallafen.project.rtbaseframework.widgets.CommonItemClicker;
import tw.rallafen.project.rtbaseframework.widgets.DefaultAnimationCallback;

public class PopupMenuLayout extends RelativeLayout {

    private List<TextView> mTextViewHolder;
    private PopupMenuCallback mCallback;

    /**
     * Holds the state from before any running animation; createExpandOrShrankAnimations reads it
     * to pick a direction, and the end callbacks invert it.
     */
    private boolean expanded = false;
    /**
     * Starts true, so items ignore taps until an animation end clears it.
     */
    private boolean clickLock = true;

    private ImageView mTriangle;

    /**
     * Vertical spacing between stacked items, set to 2 dp in pixels during the layout pass.
     */
    private int mGap;

    public PopupMenuLayout(final Context context) {
        super(context);
    }

    public PopupMenuLayout(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupMenuLayout(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static String getLogTag() {

        return PopupMenuLayout.class.getSimpleName();
    }

    public void setPopupMenuCallback(final PopupMenuCallback callback) {

        mCallback = callback;
    }

    /**
     * The listener removes itself after its first run, so the setup happens once per call, after
     * the views have been laid out.
     */
    public void registerGlobalLayoutEvent() {

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        final float scale = getContext().getResources().getDisplayMetrics().density;
                        // For example, a density of 3.0 gives a 6 px gap, and 1.5 gives 3 px.
                        mGap = (int)(2 * scale);
                        clickLock = true;
                        getChildrenReference();

                        playInitialAnimation();
                        CodeUtils.removeOnGlobalLayoutEvent(PopupMenuLayout.this, this);
                    }
                }
        );
    }

    private void getChildrenReference() {

        // Reusing and clearing the list keeps a repeated call from adding the labels twice.
        if (mTextViewHolder == null) {

            mTextViewHolder = new ArrayList<>();
        } else {

            mTextViewHolder.clear();
        }

        mTriangle = findViewById(R.id.categoryTriangle);

        // Pairs by index with typeHolder, and the index is also the stack position: index 0
        // (type7) stays in place, while index 6 (type1) moves highest. The layout must contain all
        // seven ids, because each lookup result is used without a null check.
        final int[] idHolder = new int[] {
            R.id.type7,
            R.id.type6,
            R.id.type5,
            R.id.type4,
            R.id.type3,
            R.id.type2,
            R.id.type1
        };

        final RadioType[] typeHolder = new RadioType[] {
                RadioType.TRANSPORTATION,
                RadioType.MULTI_CULTURE,
                RadioType.FOREIGN_LANGUAGE,
                RadioType.MIXTURE,
                RadioType.NEWS,
                RadioType.LIVING,
                RadioType.MUSIC
        };

        for (int i = 0; i < 7; i++) {

            final TextView textView = findViewById(idHolder[i]);
            textView.setTag(typeHolder[i]);
            textView.setOnClickListener(new CommonItemClicker<RadioType>(typeHolder[i], "", i) {
                @Override
                public void onClick(View view) {

                    // Taps during an animation, or before the menu has ever opened, are ignored.
                    if (clickLock) {

                        return;
                    }
                    view.setEnabled(false);
                    playShrankAnimation();

                    if (mCallback != null) {

                        mCallback.onItemClicked(getDataObject());
                    }
                    // The view is enabled again right away, before the animation finishes;
                    // clickLock is what blocks taps while it runs.
                    view.setEnabled(true);
                }
            });

            mTextViewHolder.add(textView);
        }
    }

    public boolean isExpanded() {

        return expanded;
    }

    /**
     * Forcing expanded to true first makes the set a collapse whatever the current state, and
     * ShrankCallback then sets it back to false.
     */
    public void playShrankAnimation() {
        expanded = true;
        final AnimatorSet animations = createExpandOrShrankAnimations();
        animations.addListener(new ShrankCallback());
        animations.start();
    }

    public void playAnimation() {

        AnimatorSet animations = createExpandOrShrankAnimations();
        // ExpansionCallback is used for a closed menu and ShrankCallback for an open one, matching
        // the direction the set was built for.
        animations.addListener(!expanded ? new ExpansionCallback() : new ShrankCallback());
        animations.start();
    }

    private AnimatorSet createExpandOrShrankAnimations() {

        final ArrayList<ObjectAnimator> animList = new ArrayList<>();
        BaseInterpolator interpolator = null;
        /*
        参数是一个紧张／宽松的参数
        参数小于1时，颤动的幅度小于1
        参数大于1时，颤动的幅度大于1
        参数越大，动画就越紧张，颤动就越厉害
        参数越小，动画就越宽松，颤动就越小
        */

        if (!expanded) {

            // A tension of 3.5 makes the items overshoot their targets and settle back when
            // opening; closing uses a plain acceleration with no bounce.
            interpolator = new OvershootInterpolator(3.5f);
        } else {

            interpolator = new AccelerateInterpolator();
        }

        for (int i = 0; i < mTextViewHolder.size(); i++) {

            final View target = mTextViewHolder.get(i);
            ObjectAnimator animY;
            ObjectAnimator animAlpha;

            if (!expanded) {

                // Each item moves up by its own height plus the gap for each step of its index;
                // for example, with a 40 px item, a 6 px gap and i = 3, it goes from 0 to -138 px.
                animY = ObjectAnimator.ofFloat(target, "translationY",
                        0, 0 - (target.getHeight() + mGap) * i);
                animAlpha = ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f);
            } else {

                animY = ObjectAnimator.ofFloat(target, "translationY",
                        0 - (target.getHeight() + mGap) * i, 0);
                animAlpha = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.0f);
            }

            animY.setDuration(500);
            animY.setInterpolator(interpolator);

            animAlpha.setDuration(500);
            animAlpha.setInterpolator(interpolator);

            animList.add(animY);
            animList.add(animAlpha);
        }

        // The triangle fades in while opening and out while closing, alongside the items, over the
        // same 500 ms.
        final float before = !expanded ? 0.0f : 1.0f;
        final float after  = !expanded ? 1.0f : 0.0f;

        final ObjectAnimator itemAlpha = ObjectAnimator.ofFloat(mTriangle, "alpha", before, after);
        itemAlpha.setDuration(500);
        itemAlpha.setInterpolator(interpolator);
        animList.add(itemAlpha);

        final ObjectAnimator[] animArray = animList.toArray(new ObjectAnimator[animList.size()]);

        final AnimatorSet animations = new AnimatorSet();
        animations.playTogether(animArray);

        return animations;
    }

    /**
     * Zero-length animators make the triangle and items transparent at once and mark the items
     * INVISIBLE; the container is made visible only when they end, so the items are already hidden
     * when it appears.
     */
    private void playInitialAnimation() {

        final ArrayList<ObjectAnimator> animList = new ArrayList<>();
        final LinearInterpolator interpolator = new LinearInterpolator();

        final ObjectAnimator triangleAlpha = ObjectAnimator.ofFloat(mTriangle, "alpha", 1.0f, 0.0f);
        triangleAlpha.setDuration(0);
        triangleAlpha.setInterpolator(interpolator);
        animList.add(triangleAlpha);

        for (int i = 0; i < mTextViewHolder.size(); i++) {

            final View target = mTextViewHolder.get(i);
            target.setVisibility(INVISIBLE);

            final ObjectAnimator animAlpha = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.0f);

            animAlpha.setDuration(0);
            animAlpha.setInterpolator(interpolator);

            animList.add(animAlpha);
        }

        final ObjectAnimator[] animArray = animList.toArray(new ObjectAnimator[animList.size()]);

        final AnimatorSet animations = new AnimatorSet();
        animations.playTogether(animArray);
        animations.addListener(new DefaultAnimationCallback() {
            @Override
            public void onAnimationEnd(Animator animator) {

                setVisibility(VISIBLE);
            }
        });
        animations.start();
    }

    /**
     * Both inherited methods are overridden, so none of ShrankCallback's behavior runs here. The
     * labels are shown when the animation starts, and taps are allowed again only when it ends.
     */
    private class ExpansionCallback extends ShrankCallback {

        @Override
        public void onAnimationStart(Animator animator) {

            clickLock = true;

            for (TextView label : mTextViewHolder) {

                label.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(final Animator animation) {

            clickLock = false;

            // Goes from false to true here, because this callback is attached only when the menu
            // was closed.
            expanded = !expanded;
            if (mCallback != null) {

                mCallback.onMenuStateChanged(expanded);
            }
        }
    }

    private class ShrankCallback extends DefaultAnimationCallback {

        @Override
        public void onAnimationStart(Animator animator) {

            clickLock = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {

            // Labels become INVISIBLE once faded out; the lock is released only after the callback
            // has been told of the new state.
            for (TextView label : mTextViewHolder) {

                label.setVisibility(INVISIBLE);
            }

            expanded = !expanded;
            if (mCallback != null) {

                mCallback.onMenuStateChanged(expanded);
            }

            clickLock = false;
        }
    }

    public static interface PopupMenuCallback {

        void onItemClicked(final RadioType type);
        void onMenuStateChanged(final boolean isExpand);
    }
}
