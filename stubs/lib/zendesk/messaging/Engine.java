// Stand-in for the messaging-UI SDK (not served here): a conversation engine.
package zendesk.messaging;

public interface Engine {
}
