package com.quadero.keke_g.Supports;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

/**
 * Ripple effect on a map: a number of circles grow from the point to the given distance (in
 * metres) and fade out, one after another, over and over until stopped. Settings are made
 * with the with* methods before startRippleMapAnimation. Call it on the main thread.
 */
public class MapRipple {

    private final GoogleMap googleMap;
    private final LatLng latLng;
    private final Context context;

    private int numberOfRipples = 1;
    private int fillColor = Color.TRANSPARENT;
    private int strokeColor = Color.BLACK;
    private int strokeWidth = 10;
    private double distance = 2000;
    private long rippleDuration = 12000;
    private float transparency = 0.5f;

    private Circle[] circles = new Circle[0];
    private ValueAnimator[] animators = new ValueAnimator[0];
    private boolean running = false;

    public MapRipple(GoogleMap googleMap, LatLng latLng, Context context) {
        this.googleMap = googleMap;
        this.latLng = latLng;
        this.context = context;
    }

    /** Number of circles (1 to 4). */
    public MapRipple withNumberOfRipples(int numberOfRipples) {
        this.numberOfRipples = Math.max(1, Math.min(4, numberOfRipples));
        return this;
    }

    /** Fill colour (ARGB, or a colour resource id). */
    public MapRipple withFillColor(int fillColor) {
        this.fillColor = resolveColor(fillColor);
        return this;
    }

    /** Stroke colour (ARGB, or a colour resource id). */
    public MapRipple withStrokeColor(int strokeColor) {
        this.strokeColor = resolveColor(strokeColor);
        return this;
    }

    /** Stroke width in pixels. */
    public MapRipple withStrokewidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    /** Radius in metres that each circle grows to. */
    public MapRipple withDistance(double distance) {
        this.distance = distance;
        return this;
    }

    /** Time in milliseconds of one ripple, from the point to the full distance. */
    public MapRipple withRippleDuration(long rippleDuration) {
        this.rippleDuration = Math.max(1, rippleDuration);
        return this;
    }

    /** Opacity (0 to 1) of a circle when it starts; it fades to nothing as it grows. */
    public MapRipple withTransparency(float transparency) {
        this.transparency = Math.max(0f, Math.min(1f, transparency));
        return this;
    }

    /** True between startRippleMapAnimation and stopRippleMapAnimation. */
    public boolean isAnimationRunning() {
        return running;
    }

    /** Adds the circles and starts their growth, each delayed by an equal share of the duration. */
    public void startRippleMapAnimation() {
        if (running) {
            return;
        }
        running = true;
        circles = new Circle[numberOfRipples];
        animators = new ValueAnimator[numberOfRipples];
        for (int i = 0; i < numberOfRipples; i++) {
            final Circle circle = googleMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(0)
                    .strokeColor(withAlpha(strokeColor, transparency))
                    .strokeWidth(strokeWidth)
                    .fillColor(withAlpha(fillColor, transparency)));
            circles[i] = circle;

            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(rippleDuration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.setStartDelay(i * rippleDuration / numberOfRipples);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    float alpha = transparency * (1f - fraction);
                    circle.setRadius(distance * fraction);
                    circle.setStrokeColor(withAlpha(strokeColor, alpha));
                    circle.setFillColor(withAlpha(fillColor, alpha));
                }
            });
            animators[i] = animator;
            animator.start();
        }
    }

    /** Stops the growth and removes the circles from the map. */
    public void stopRippleMapAnimation() {
        running = false;
        for (ValueAnimator animator : animators) {
            if (animator != null) {
                animator.cancel();
            }
        }
        for (Circle circle : circles) {
            if (circle != null) {
                circle.remove();
            }
        }
        animators = new ValueAnimator[0];
        circles = new Circle[0];
    }

    /** A colour resource id is looked up; any other value is taken as an ARGB colour. */
    private int resolveColor(int color) {
        if (context != null) {
            try {
                Resources res = context.getResources();
                if ("color".equals(res.getResourceTypeName(color))) {
                    return ContextCompat.getColor(context, color);
                }
            } catch (Resources.NotFoundException e) {
                // not a resource id
            }
        }
        return color;
    }

    /** The colour with its alpha scaled by factor (0 to 1). */
    private static int withAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
