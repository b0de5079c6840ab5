/*
 * Stand-in for the handset's messaging API (JSR-120, javax.wireless.messaging), which the phone
 * brings and no registry serves. Only the members that the game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Only these two are declared; JSR-120 also has receive, setMessageListener, numberOfSegments and
 * the message type constants.
 */
public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
