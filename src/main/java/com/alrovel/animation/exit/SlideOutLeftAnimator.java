/*
 * Exit animation that shrinks the view to a tenth, nudges it 42 pixels right, then slides it left
 * out of its parent while fading over the second half.
 */
package com.alrovel.animation.exit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class SlideOutLeftAnimator extends BaseViewAnimator {

    @Override
    protected void prepare(View view) {
        // Translating by minus the right edge puts the view's right edge at the parent's left
        // edge, so a right edge of 500 moves the view 500 pixels left.
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 1, 0),
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(view, "translationX", 0, 42, -view.getRight()));
    }
}
