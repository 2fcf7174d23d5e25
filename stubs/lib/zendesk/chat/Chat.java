// Stand-in for the support-chat SDK (not served here): keeps the account it was set up with and
// the visitor's details in memory; no chat service is reached.
package zendesk.chat;

import android.content.Context;

public enum Chat {
    INSTANCE;

    private final VisitorProfile profile = new VisitorProfile();
    private String accountKey;

    public void init(Context context, String accountKey, String appId) {
        this.accountKey = accountKey;
    }

    /** Forgets the visitor's details (as on logging out). */
    public void resetIdentity() {
        profile.visitorInfo = null;
    }

    /**
     * Gives providers even before init; the SDK gives null until then.
     */
    public Providers providers() {
        return () -> profile;
    }

    public String getAccountKey() {
        return accountKey;
    }

    static final class VisitorProfile implements ProfileProvider {
        VisitorInfo visitorInfo;

        @Override
        public void setVisitorInfo(VisitorInfo visitorInfo, com.zendesk.service.ZendeskCallback<Void> callback) {
            this.visitorInfo = visitorInfo;
            if (callback != null) callback.onSuccess(null);
        }

        @Override
        public VisitorInfo getVisitorInfo() {
            return visitorInfo;
        }
    }
}
