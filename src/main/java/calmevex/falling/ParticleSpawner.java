package calmevex.falling;

import android.view.ViewTreeObserver;

import com.jalbero.tasks.clean.view.FallingView;

/**
 * Adds count particles like the prototype to the view once it has a size, then removes itself.
 */
public class ParticleSpawner implements ViewTreeObserver.OnPreDrawListener {
    public final FallingView view;
    public final int count;
    public final FallingParticle prototype;

    public ParticleSpawner(FallingView view, int count, FallingParticle prototype) {
        this.view = view;
        this.count = count;
        this.prototype = prototype;
    }

    @Override
    public boolean onPreDraw() {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return true;
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        for (int i = 0; i < count; i++) {
            view.particles.add(new FallingParticle(prototype, view.getWidth(), view.getHeight()));
        }
        view.invalidate();
        return true;
    }
}
