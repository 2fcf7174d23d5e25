/*
 * A base for RecyclerView adapters that animate rows as they attach. Rows of view type 0 are
 * shrunk to scale zero. A posted task then starts the subclass's animators with a shared
 * interpolator and a 400 ms duration. If a subclass returns no animators, the row is reset with
 * clear.
 */
package app.ui.adapter.animation;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

public abstract class AnimatedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    public Interpolator getInterpolator() {
        return INTERPOLATOR;
    }

    /**
     * Returning null means no animation. runEntryAnimation then resets the view instead.
     */
    public abstract Animator[] createAnimators(View itemView);

    public void runEntryAnimation(final RecyclerView.ViewHolder viewHolder) {
        Animator[] animators = createAnimators(viewHolder.itemView);

        if (animators != null) {
            for (Animator animator : animators) {
                animator.setInterpolator(getInterpolator());
                animator
                        .setDuration(400)
                        .start();
            }
        } else {
            // Needed because onViewAttachedToWindow set the scale to 0. Without this reset the row
            // would stay invisible.
            clear(viewHolder.itemView);
        }
    }

    public static void clear(View v) {
        v.setAlpha(1);
        v.setScaleY(1);
        v.setScaleX(1);
        v.setTranslationY(0);
        v.setTranslationX(0);
        v.setRotation(0);
        v.setRotationY(0);
        v.setRotationX(0);
        // Pivots go to the centre using integer division: a measured height of 101 gives a pivot
        // of 50.
        v.setPivotY(v.getMeasuredHeight() / 2);
        v.setPivotX(v.getMeasuredWidth() / 2);
        v.animate().setInterpolator(null).setStartDelay(0);
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        // The single-element list acts as the set of animated view types, so only type 0 is
        // animated.
        if (Collections.singletonList(0).contains(holder.getItemViewType())) { // List for types that should be animated
            View itemView = holder.itemView;
            itemView.setScaleX(0f);
            itemView.setScaleY(0f);

            // Posting defers the animation until after the current attach pass has finished.
            holder.itemView.post(() -> runEntryAnimation(holder));
        }
    }
}
