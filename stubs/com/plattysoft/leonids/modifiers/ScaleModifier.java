// Stand-in for Leonids' ScaleModifier (com.plattysoft.leonids.modifiers).
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

/**
 * Scales a particle from initialValue to finalValue between startMillis and endMillis of its life
 * (initialValue before, finalValue after).
 */
public class ScaleModifier implements ParticleModifier {
    private final float initialValue;
    private final float finalValue;
    private final long startMillis;
    private final long endMillis;

    public ScaleModifier(float initialValue, float finalValue, long startMillis, long endMillis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    public void apply(Particle particle, long millis) {
        if (millis <= startMillis) {
            particle.scale = initialValue;
        } else if (millis >= endMillis) {
            particle.scale = finalValue;
        } else {
            float fraction = (millis - startMillis) / (float) (endMillis - startMillis);
            particle.scale = initialValue + (finalValue - initialValue) * fraction;
        }
    }
}
