/*
 * Exit animation that mirrors the left slide. It shrinks the view to a tenth, recoils it 42 pixels
 * left, then moves it right by a distance taken from the parent, fading over the second half.
 */
package com.alrovel.animation.exit;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class SlideOutRightAnimator extends BaseViewAnimator {
    @Override
    protected void prepare(View view) {
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        // The distance is the parent's width minus the parent's own left offset in its container,
        // not anything based on the view's position. For example, a width of 1080 and a left of 0
        // give 1080.
        int distance = viewGroup.getWidth() - viewGroup.getLeft();
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 1, 0),
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(view, "translationX", 0, -42, distance));
    }
}
