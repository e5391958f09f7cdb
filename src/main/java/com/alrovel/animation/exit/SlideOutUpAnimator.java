/*
 * Exit animation that shrinks the view to a tenth, dips it 60 pixels down, then lifts it above its
 * parent while fading over the second half.
 */
package com.alrovel.animation.exit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class SlideOutUpAnimator extends BaseViewAnimator {
    @Override
    protected void prepare(View view) {
        // Translating by minus the bottom edge puts the view's bottom at the parent's top, so a
        // bottom of 400 moves the view 400 pixels up.
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 1, 0),
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(view, "translationY", 0, 60, -view.getBottom()));
    }
}
