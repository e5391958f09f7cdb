package com.alrovel.animation.exit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.alrovel.animation.BaseAnimator;

public class SlideOutLeftAnimator extends BaseAnimator {

    @Override
    protected void playAnimation(View view) {
        // Nudges 42px right, then moves left by its right edge so it clears the parent's left
        // side.
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 1, 0),
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(view, "translationX", 0, 42, -view.getRight()));
    }
}
