package app.keyboard;

import android.app.Activity;

/**
 * Detaches the keyboard layout listener once its activity is destroyed.
 */
public final class DetachingKeyboardWatcher extends ActivityLifecycleWatcher
{
    /**
     * Holder passed through to the base class, which casts it on destroy.
     */
    public final ListenerHolder listener;

    public DetachingKeyboardWatcher(Activity activity, ListenerHolder listener)
    {
        super(activity);
        this.listener = listener;
    }
}
