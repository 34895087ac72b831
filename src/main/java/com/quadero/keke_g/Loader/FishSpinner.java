package com.quadero.keke_g.Loader;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

/**
 * Spinner of small "fish" (a head dot followed by a fading tail of dots) swimming round a
 * circle; the fish are evenly spaced and the whole school turns once per second.
 */
public class FishSpinner extends LoaderView {

    private static final int FISH_COUNT = 2;
    private static final int TAIL_LENGTH = 6;
    private static final long TURN_DURATION = 1000;

    private Fish[] fishes = new Fish[0];
    private float rotation = 0f;
    private ValueAnimator animator;

    public FishSpinner() {
    }

    @Override
    protected void initializeObjects() {
        float radius = Math.min(width, height) / 2f;
        float orbit = radius * 0.75f;
        float dot = radius * 0.12f;
        fishes = new Fish[FISH_COUNT];
        for (int i = 0; i < FISH_COUNT; i++) {
            Fish fish = new Fish(orbit, dot, 360f * i / FISH_COUNT);
            fish.setColor(Color.WHITE);
            fish.setStyle(Paint.Style.FILL);
            fishes[i] = fish;
        }
    }

    @Override
    protected void setUpAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                requestRedraw();
            }
        });
        animator.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, center.x, center.y);
        for (Fish fish : fishes) {
            fish.draw(canvas);
        }
        canvas.restore();
    }

    /** One fish: dots along an arc of the orbit, smaller and fainter towards the tail. */
    private class Fish extends GraphicObject {
        private final float orbit;
        private final float dot;
        private final float startAngle;

        Fish(float orbit, float dot, float startAngle) {
            this.orbit = orbit;
            this.dot = dot;
            this.startAngle = startAngle;
        }

        @Override
        public void draw(Canvas canvas) {
            for (int i = 0; i < TAIL_LENGTH; i++) {
                double angle = Math.toRadians(startAngle - i * 12f);
                float x = center.x + (float) (orbit * Math.cos(angle));
                float y = center.y + (float) (orbit * Math.sin(angle));
                setAlpha(255 * (TAIL_LENGTH - i) / TAIL_LENGTH);
                canvas.drawCircle(x, y, dot * (TAIL_LENGTH - i) / TAIL_LENGTH, paint);
            }
        }
    }
}
