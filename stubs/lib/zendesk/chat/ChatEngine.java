// Stand-in for the support-chat SDK (not served here): the chat engine for the messaging screen.
package zendesk.chat;

import zendesk.messaging.Engine;

public final class ChatEngine implements Engine {
    private static final ChatEngine ENGINE = new ChatEngine();

    private ChatEngine() {}

    public static Engine engine() {
        return ENGINE;
    }
}
