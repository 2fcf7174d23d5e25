/*
 * Base lifecycle callback bound to one activity: every callback is empty except destruction. When
 * the destroyed activity is the bound one, it unregisters itself from the application and removes
 * a global layout listener from the first child of the activity's content view. The activity and
 * listener are read through weak references in the subclass's holder, and both references are
 * cleared afterwards.
 */
package app.keyboard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public abstract class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks
{
    public final Activity activity;

    public ActivityLifecycleWatcher(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        // Lifecycle callbacks arrive for every activity in the application, so only the bound
        // activity's destruction triggers cleanup.
        if (activity == this.activity)
        {
            // Unregistering first means no later lifecycle event reaches this instance.
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);

            // Detach the layout listener from the content view and drop the weak references
            WeakListenerHolder holder = (WeakListenerHolder) ((DetachingKeyboardWatcher) this).listener;
            Activity heldActivity = holder.activityRef.get();
            ViewTreeObserver.OnGlobalLayoutListener layoutListener = holder.listenerRef.get();
            // Either referent may already be gone; the view tree is then left alone, but both
            // references are still cleared below.
            if (heldActivity != null && layoutListener != null)
            {
                ((ViewGroup) heldActivity.findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver()
                        .removeOnGlobalLayoutListener(layoutListener);
            }
            holder.activityRef.clear();
            holder.listenerRef.clear();
        }
    }
}
