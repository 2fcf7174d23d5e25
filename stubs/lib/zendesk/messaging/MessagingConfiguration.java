// Stand-in for the messaging-UI SDK (not served here): the engines and configurations of a
// messaging screen, and the intent that opens it.
package zendesk.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MessagingConfiguration {

    public static final class Builder {
        private final List<Engine> engines = new ArrayList<>();

        Builder() {}

        public Builder withEngines(Engine... engines) {
            this.engines.clear();
            this.engines.addAll(Arrays.asList(engines));
            return this;
        }

        public Intent intent(Context context, Configuration... configurations) {
            Intent intent = new Intent(context, MessagingActivity.class);
            ArrayList<String> ids = new ArrayList<>();
            for (Engine engine : engines) ids.add(engine.getId());
            intent.putStringArrayListExtra(MessagingActivity.EXTRA_ENGINES, ids);
            return intent;
        }
    }
}
