// Stand-in for the messaging-UI SDK (not served here): its resources that the app names, kept in
// the app's own resources (res/values/strings.xml).
package zendesk.messaging;

public final class R {
    public static final class string {
        public static final int zui_unable_open_file = nl.galnenia.galnenia.R.string.zui_unable_open_file;
    }
}
