// Stand-in for Leonids' ParticleSystem (com.plattysoft.leonids): emits small ImageViews of a
// drawable into a parent view and moves them on one Handler tick (speed, acceleration, rotation,
// scale, fade-out), removing each when its time to live ends.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Speeds are in dp per millisecond, accelerations in dp per ms², angles in degrees (0 points
 * right, 90 down) and rotation speeds in degrees per second. At most maxParticles are alive at
 * once; particles due while the system is full are skipped.
 */
public class ParticleSystem {
    private static final long FRAME_MILLIS = 16;

    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final float density;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private final List<ParticleModifier> modifiers = new ArrayList<>();

    private boolean speedByComponents;
    private float speedMin, speedMax;
    private float speedXMin, speedXMax, speedYMin, speedYMax;
    private float accelerationX, accelerationY;
    private float rotationMin, rotationMax;
    private float rotationSpeedMin, rotationSpeedMax;
    private float scaleMin = 1f, scaleMax = 1f;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator;

    private int emitterGravity;
    /** The emitter's bounds in the parent, taken when emitting starts (the view may go away). */
    private float emitterLeft, emitterTop, emitterWidth, emitterHeight;
    private int particlesPerSecond;
    private boolean emitting;
    private long emitStart;
    private long emittedCount;
    private boolean ticking;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick(SystemClock.uptimeMillis());
            if (ticking) {
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
        this.density = parent.getResources().getDisplayMetrics().density;
    }

    /** The particles go into the activity's content view. */
    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this((ViewGroup) activity.findViewById(android.R.id.content), maxParticles,
                activity.getDrawable(drawableRes), timeToLive);
    }

    /** Speed in any direction. */
    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        speedByComponents = false;
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        return this;
    }

    public ParticleSystem setSpeedByComponentsRange(float speedXMin, float speedXMax, float speedYMin, float speedYMax) {
        speedByComponents = true;
        this.speedXMin = speedXMin;
        this.speedXMax = speedXMax;
        this.speedYMin = speedYMin;
        this.speedYMax = speedYMax;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        rotationMin = minAngle;
        rotationMax = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return setRotationSpeedRange(rotationSpeed, rotationSpeed);
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        rotationSpeedMin = minRotationSpeed;
        rotationSpeedMax = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        scaleMin = minScale;
        scaleMax = maxScale;
        return this;
    }

    /** Fades each particle out over the last millis of its life. */
    public ParticleSystem setFadeOut(long millis) {
        return setFadeOut(millis, new LinearInterpolator());
    }

    public ParticleSystem setFadeOut(long millis, Interpolator interpolator) {
        fadeOutMillis = millis;
        fadeOutInterpolator = interpolator;
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** Emits from the centre of the emitter view until stopEmitting. */
    public void emit(View emitter, int particlesPerSecond) {
        emitWithGravity(emitter, Gravity.CENTER, particlesPerSecond);
    }

    /**
     * Emits from the side of the emitter view given by the gravity (e.g. Gravity.BOTTOM: anywhere
     * along its bottom edge), until stopEmitting.
     */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        int[] parentAt = new int[2];
        int[] emitterAt = new int[2];
        parent.getLocationInWindow(parentAt);
        emitter.getLocationInWindow(emitterAt);
        this.emitterLeft = emitterAt[0] - parentAt[0];
        this.emitterTop = emitterAt[1] - parentAt[1];
        this.emitterWidth = emitter.getWidth();
        this.emitterHeight = emitter.getHeight();
        this.emitterGravity = gravity;
        this.particlesPerSecond = particlesPerSecond;
        emitting = true;
        emittedCount = 0;
        emitStart = SystemClock.uptimeMillis();
        if (!ticking) {
            ticking = true;
            handler.post(ticker);
        }
    }

    /** No new particles; the ones alive finish their lives. */
    public void stopEmitting() {
        emitting = false;
    }

    /** Stops at once and removes every particle. */
    public void cancel() {
        emitting = false;
        ticking = false;
        handler.removeCallbacks(ticker);
        for (Particle particle : particles) {
            parent.removeView(particle.view);
        }
        particles.clear();
    }

    private void tick(long now) {
        if (emitting) {
            long due = 1 + (now - emitStart) * particlesPerSecond / 1000;
            for (; emittedCount < due; emittedCount++) {
                if (particles.size() < maxParticles) {
                    particles.add(createParticle(now));
                }
            }
        }
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle particle = it.next();
            long age = now - particle.birth;
            if (age >= timeToLive) {
                parent.removeView(particle.view);
                it.remove();
            } else {
                move(particle, age);
            }
        }
        if (!emitting && particles.isEmpty()) {
            ticking = false;
        }
    }

    private Particle createParticle(long now) {
        float left = emitterLeft;
        float top = emitterTop;
        float x = along(left, left + emitterWidth, emitterGravity & Gravity.HORIZONTAL_GRAVITY_MASK,
                Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER_HORIZONTAL);
        float y = along(top, top + emitterHeight, emitterGravity & Gravity.VERTICAL_GRAVITY_MASK,
                Gravity.TOP, Gravity.BOTTOM, Gravity.CENTER_VERTICAL);

        float speedX, speedY;
        if (speedByComponents) {
            speedX = range(speedXMin, speedXMax);
            speedY = range(speedYMin, speedYMax);
        } else {
            float speed = range(speedMin, speedMax);
            double angle = Math.toRadians(random.nextFloat() * 360f);
            speedX = (float) (speed * Math.cos(angle));
            speedY = (float) (speed * Math.sin(angle));
        }

        Drawable.ConstantState state = drawable.getConstantState();
        // In this stub each particle is its own ImageView added to the parent and moved through
        // its translation, rotation, scale and alpha, unlike Leonids, which draws every particle
        // on a single view of its own.
        ImageView view = new ImageView(parent.getContext());
        view.setImageDrawable(state != null ? state.newDrawable(parent.getResources()) : drawable);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        parent.addView(view, new ViewGroup.LayoutParams(
                width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));

        Particle particle = new Particle(view, now, x, y, speedX * density, speedY * density,
                range(rotationMin, rotationMax), range(rotationSpeedMin, rotationSpeedMax),
                range(scaleMin, scaleMax), Math.max(0, width) / 2f, Math.max(0, height) / 2f);
        move(particle, 0);
        return particle;
    }

    private void move(Particle particle, long age) {
        float x = particle.startX + particle.speedX * age + 0.5f * accelerationX * density * age * age;
        float y = particle.startY + particle.speedY * age + 0.5f * accelerationY * density * age * age;
        particle.scale = particle.baseScale;
        particle.alpha = 1f;
        long fadeStart = timeToLive - fadeOutMillis;
        if (fadeOutMillis > 0 && age > fadeStart) {
            particle.alpha = 1f - fadeOutInterpolator.getInterpolation((age - fadeStart) / (float) fadeOutMillis);
        }
        for (ParticleModifier modifier : modifiers) {
            modifier.apply(particle, age);
        }
        ImageView view = particle.view;
        view.setTranslationX(x - view.getLeft() - particle.halfWidth);
        view.setTranslationY(y - view.getTop() - particle.halfHeight);
        view.setRotation(particle.startRotation + particle.rotationSpeed * age / 1000f);
        view.setScaleX(particle.scale);
        view.setScaleY(particle.scale);
        view.setAlpha(particle.alpha);
    }

    /** A point between start and end: at the side the gravity names, else anywhere. */
    private float along(float start, float end, int gravity, int startGravity, int endGravity, int centerGravity) {
        if (gravity == startGravity) {
            return start;
        }
        if (gravity == endGravity) {
            return end;
        }
        if (gravity == centerGravity) {
            return (start + end) / 2f;
        }
        return range(start, end);
    }

    private float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
