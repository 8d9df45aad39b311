/*
 * Maps animation progress from 0 to 1 onto sine and cosine easing curves, using the curve type
 * fixed at construction. All three curves give 0 at 0 and 1 at 1. At an input of 0.5, IN gives 1 −
 * cos(π/4) ≈ 0.293, OUT gives sin(π/4) ≈ 0.707, and INOUT gives (1 − cos(π/2))/2 = 0.5.
 */
package com.beltetor.music.player.Utils;

import android.view.animation.Interpolator;

public class EaseInOutInterpolator implements Interpolator {
    private final EasingType.Type type;

    public EaseInOutInterpolator(EasingType.Type type) {
        this.type = type;
    }

    @Override
    public float getInterpolation(float input) {
        if (type == EasingType.Type.IN) {
            return in(input);
        } else if (type == EasingType.Type.OUT) {
            return out(input);
        } else if (type == EasingType.Type.INOUT) {
            return inout(input);
        }

        // A null type matches no branch, so the interpolator always returns 0 and the animation
        // stays at its start value.
        return 0.0f;
    }

    private float in(float input) {
        return (float) (-Math.cos(input * (Math.PI / 2)) + 1);
    }

    private float out(float input) {
        return (float) Math.sin(input * (Math.PI / 2));
    }

    private float inout(float input) {
        return (float) (-0.5 * (Math.cos(Math.PI * input) - 1));
    }

    public static class EasingType {
        public enum Type {
            IN,
            OUT,
            INOUT
        }
    }
}
