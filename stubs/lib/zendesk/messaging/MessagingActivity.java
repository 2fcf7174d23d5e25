// Stand-in for the messaging-UI SDK (not served here): instead of a conversation it shows that a
// chat was started, with the visitor's name; no chat service is reached.
package zendesk.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import zendesk.chat.Chat;
import zendesk.chat.VisitorInfo;

public class MessagingActivity extends Activity {

    public static MessagingConfiguration.Builder builder() {
        return new MessagingConfiguration.Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VisitorInfo visitor = Chat.INSTANCE.providers().profileProvider().getVisitorInfo();
        TextView text = new TextView(this);
        text.setText(visitor != null && visitor.getName() != null
                ? "Chat started: " + visitor.getName() : "Chat started");
        setContentView(text);
    }
}
