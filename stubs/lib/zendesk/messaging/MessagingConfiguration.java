// Stand-in for the messaging-UI SDK (not served here): the intent that opens the messaging screen
// (the stand-in has one screen, whatever the engines and configurations).
package zendesk.messaging;

import android.content.Context;
import android.content.Intent;

public final class MessagingConfiguration {

    public static final class Builder {

        Builder() {}

        public Builder withEngines(Engine... engines) {
            return this;
        }

        public Intent intent(Context context, Configuration... configurations) {
            return new Intent(context, MessagingActivity.class);
        }
    }
}
