// Stand-in for the messaging-UI SDK (not served here): a configuration passed to the messaging screen.
package zendesk.messaging;

public interface Configuration {
}
