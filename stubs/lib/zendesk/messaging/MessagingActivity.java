// Stand-in for the messaging-UI SDK (not served here): instead of a conversation it shows that a
// chat was started, with the visitor's name, and records the start; no chat service is reached.
package zendesk.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zendesk.chat.Chat;
import zendesk.chat.VisitorInfo;

public class MessagingActivity extends Activity {

    static final String EXTRA_ENGINES = "zendesk.messaging.ENGINES";

    /** The chats started in this process: the visitor of each (null when none was set). */
    public static final List<VisitorInfo> startedChats = new ArrayList<>();

    public static MessagingConfiguration.Builder builder() {
        return new MessagingConfiguration.Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VisitorInfo visitor = Chat.INSTANCE.providers().profileProvider().getVisitorInfo();
        if (savedInstanceState == null) startedChats.add(visitor);
        TextView text = new TextView(this);
        text.setText(visitor != null && visitor.getName() != null
                ? "Chat started: " + visitor.getName() : "Chat started");
        setContentView(text);
    }
}
