// Stand-in for Leonids' Particle (com.plattysoft.leonids): one emitted particle, an ImageView
// moved by its ParticleSystem.
package com.plattysoft.leonids;

import android.widget.ImageView;

public class Particle {
    /** Set by the system on every frame, then changed by the modifiers. */
    public float scale;
    public float alpha;

    final ImageView view;
    final long birth;
    final float startX, startY;   // px in the parent
    final float speedX, speedY;   // px per ms
    final float startRotation;    // degrees
    final float rotationSpeed;    // degrees per second
    final float baseScale;
    final float halfWidth, halfHeight;

    Particle(ImageView view, long birth, float startX, float startY, float speedX, float speedY,
             float startRotation, float rotationSpeed, float baseScale, float halfWidth, float halfHeight) {
        this.view = view;
        this.birth = birth;
        this.startX = startX;
        this.startY = startY;
        this.speedX = speedX;
        this.speedY = speedY;
        this.startRotation = startRotation;
        this.rotationSpeed = rotationSpeed;
        this.baseScale = baseScale;
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
    }
}
