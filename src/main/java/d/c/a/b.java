package d.c.a;

import com.bumptech.glide.TransitionOptions;

/**
 * Adds no members; it only fixes the superclass type arguments.
 */
public final class b<TranscodeType> extends TransitionOptions<b<TranscodeType>, TranscodeType> {
}
