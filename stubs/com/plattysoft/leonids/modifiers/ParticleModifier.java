// Stand-in for Leonids' ParticleModifier (com.plattysoft.leonids.modifiers).
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

/** Changes a particle on every frame; millis is the particle's age. */
public interface ParticleModifier {
    void apply(Particle particle, long millis);
}
