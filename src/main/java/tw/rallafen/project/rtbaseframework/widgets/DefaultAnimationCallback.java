package tw.rallafen.project.rtbaseframework.widgets;

import android.animation.Animator;

/**
 * An animator listener that does nothing, so subclasses override only the events they need.
 */
public class DefaultAnimationCallback implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
