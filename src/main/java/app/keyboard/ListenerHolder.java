package app.keyboard;

/**
 * What a DetachingKeyboardWatcher holds on to: the handle of one registered keyboard layout
 * listener (see WeakListenerHolder).
 */
public interface ListenerHolder
{
}
