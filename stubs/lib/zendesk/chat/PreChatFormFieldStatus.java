// Stand-in for the support-chat SDK (not served here): whether a pre-chat form field is asked for.
package zendesk.chat;

public enum PreChatFormFieldStatus {
    REQUIRED, OPTIONAL, HIDDEN
}
