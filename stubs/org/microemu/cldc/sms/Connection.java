/*
 * Stand-in for the operator's premium SMS billing, reached through MicroEmulator's "sms://"
 * connections. It is not rebuilt: it answers unpaid and refuses every message, unless a test's
 * own call sets accept; then it keeps the address and text of what was sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    /** Only a test sets this. */
    public static boolean accept = false;

    public static String sentAddress;

    public static String sentText;

    public javax.microedition.io.Connection open(String name) throws IOException {
        return this;
    }

    /**
     * The type is ignored and a text message always comes back, whereas JSR-120 gives a binary
     * message for the binary type and rejects unknown types.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    /**
     * Nothing is transmitted, unlike a JSR-120 send. Without accept, every message fails with an
     * IOException; with it, the address and payload are only copied into the static fields.
     */
    public void send(Message message) throws IOException {
        if (!accept) {
            throw new IOException("premium SMS refused: not paid");
        }
        sentAddress = ((Text) message).address;
        sentText = ((Text) message).payload;
    }

    public void close() {
    }

    private static class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
