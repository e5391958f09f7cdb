/*
 * Builds an exit animation that shrinks the view to a tenth of its size, lifts it slightly, then
 * drops it below its parent. The fade runs only in the second half, because alpha holds at 1 until
 * the midpoint.
 */
package com.alrovel.animation.exit;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class SlideOutDownAnimator extends BaseViewAnimator {
    @Override
    protected void prepare(View view) {
        // The distance is the parent height minus the view's top, which moves the view's top edge
        // to the parent's bottom edge. For example, a parent height of 1000 and a top of 300 give
        // 700.
        int distance = ((ViewGroup) (view.getParent())).getHeight() - view.getTop();
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 1, 0),
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(view, "translationY", 0, -60f, distance));
    }
}
