// Stand-in for the support-chat SDK (not served here): access to the chat's providers.
package zendesk.chat;

public interface Providers {
    ProfileProvider profileProvider();
}
