// Stand-in for the support-chat SDK (not served here): the options of a chat session.
package zendesk.chat;

import zendesk.messaging.Configuration;

public final class ChatConfiguration implements Configuration {
    public final boolean agentAvailabilityEnabled;
    public final boolean offlineFormEnabled;
    public final boolean transcriptEnabled;
    public final boolean preChatFormEnabled;
    public final PreChatFormFieldStatus nameFieldStatus;
    public final PreChatFormFieldStatus emailFieldStatus;
    public final PreChatFormFieldStatus phoneFieldStatus;
    public final PreChatFormFieldStatus departmentFieldStatus;

    ChatConfiguration(Builder b) {
        agentAvailabilityEnabled = b.agentAvailabilityEnabled;
        offlineFormEnabled = b.offlineFormEnabled;
        transcriptEnabled = b.transcriptEnabled;
        preChatFormEnabled = b.preChatFormEnabled;
        nameFieldStatus = b.nameFieldStatus;
        emailFieldStatus = b.emailFieldStatus;
        phoneFieldStatus = b.phoneFieldStatus;
        departmentFieldStatus = b.departmentFieldStatus;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        boolean agentAvailabilityEnabled = true;
        boolean offlineFormEnabled = true;
        boolean transcriptEnabled = true;
        boolean preChatFormEnabled = true;
        PreChatFormFieldStatus nameFieldStatus = PreChatFormFieldStatus.OPTIONAL;
        PreChatFormFieldStatus emailFieldStatus = PreChatFormFieldStatus.OPTIONAL;
        PreChatFormFieldStatus phoneFieldStatus = PreChatFormFieldStatus.OPTIONAL;
        PreChatFormFieldStatus departmentFieldStatus = PreChatFormFieldStatus.OPTIONAL;

        public Builder withAgentAvailabilityEnabled(boolean enabled) {
            agentAvailabilityEnabled = enabled;
            return this;
        }

        public Builder withOfflineFormEnabled(boolean enabled) {
            offlineFormEnabled = enabled;
            return this;
        }

        public Builder withTranscriptEnabled(boolean enabled) {
            transcriptEnabled = enabled;
            return this;
        }

        public Builder withPreChatFormEnabled(boolean enabled) {
            preChatFormEnabled = enabled;
            return this;
        }

        public Builder withNameFieldStatus(PreChatFormFieldStatus status) {
            nameFieldStatus = status;
            return this;
        }

        public Builder withEmailFieldStatus(PreChatFormFieldStatus status) {
            emailFieldStatus = status;
            return this;
        }

        public Builder withPhoneFieldStatus(PreChatFormFieldStatus status) {
            phoneFieldStatus = status;
            return this;
        }

        public Builder withDepartmentFieldStatus(PreChatFormFieldStatus status) {
            departmentFieldStatus = status;
            return this;
        }

        public ChatConfiguration build() {
            return new ChatConfiguration(this);
        }
    }
}
