/*
 * Declares callbacks to start a chat from a URL and title, or from a name and email.
 */
package app.callbacks;

public interface ChatStartListener {

    void onChatStart(final String url, final String title);

    void startChat(String name, String email);
}
