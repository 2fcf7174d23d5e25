package app.response;

import android.content.DialogInterface;

/**
 * A no-op click listener for dialog buttons where no action is required on click.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener
{
    /**
     * Shared stateless instance; the private constructor keeps it the only one.
     */
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    private NoOpClickListener()
    {
        // No external instantiation
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // no-op
    }
}
