// Stand-in for the support-chat SDK (not served here): the visitor's details for the chat.
package zendesk.chat;

import com.zendesk.service.ZendeskCallback;

public interface ProfileProvider {
    void setVisitorInfo(VisitorInfo visitorInfo, ZendeskCallback<Void> callback);

    VisitorInfo getVisitorInfo();
}
