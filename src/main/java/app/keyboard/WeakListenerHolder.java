package app.keyboard;

import android.app.Activity;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Holds the activity and its layout listener weakly, so that the watcher can detach the listener
 * on destroy without keeping the activity alive.
 */
public final class WeakListenerHolder implements ListenerHolder
{
    public final WeakReference<Activity> activityRef;
    public final WeakReference<ViewTreeObserver.OnGlobalLayoutListener> listenerRef;

    public WeakListenerHolder(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        // Either reference is cleared once nothing else holds its object, so readers must check
        // get() for null.
        activityRef = new WeakReference<>(activity);
        listenerRef = new WeakReference<>(listener);
    }
}
