package d.c.a;

/**
 * Adds no members; it only fixes the superclass type arguments.
 */
public final class b<TranscodeType> extends k_2<b<TranscodeType>, TranscodeType> {
}
