// Stand-in for the attachment-picker SDK (not served here): its view ids that the app names, kept
// in the app's own resources (res/values/strings_H2.xml).
package zendesk.belvedere;

public final class R {
    public static final class id {
        public static final int image_stream_toolbar = nl.galnenia.galnenia.R.id.image_stream_toolbar;
        public static final int image_stream_toolbar_container = nl.galnenia.galnenia.R.id.image_stream_toolbar_container;
    }
}
