// Stand-in for the support-chat SDK (not served here): the visitor's name and e-mail.
package zendesk.chat;

public final class VisitorInfo {
    private final String name;
    private final String email;

    VisitorInfo(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * No phone number here, unlike the SDK's builder.
     */
    public static final class Builder {
        private String name;
        private String email;

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmail(String email) {
            this.email = email;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(name, email);
        }
    }
}
