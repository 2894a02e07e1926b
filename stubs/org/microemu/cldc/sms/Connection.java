/*
 * Stand-in for the phone's SMS gateway behind sms:// (JSR-120), by which the game is ordered and
 * paid. MicroEmulator opens a scheme by loading org.microemu.cldc.<scheme>.Connection, so this class,
 * built into the app's classes ahead of the empty one in microemu-jsr-120, takes the game's messages.
 * Nobody pays here: every send fails unless a test lets it through with paid; each message given
 * is kept in sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    /** Set by tests only: sends go through. */
    public static boolean paid;
    /** Set by tests only: this many of the next sends fail even when paid. */
    public static int refusals;
    /** Every message given to send, in order, as TextMessage. */
    public static final Vector sent = new Vector();

    private String address;

    public javax.microedition.io.Connection open(String name) {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    /**
     * The type is ignored here and a TextMessage is always returned, where JSR-120 gives a
     * BinaryMessage for binary.
     */
    public Message newMessage(String type, final String to) {
        return new TextMessage() {
            private String address = to;
            private String text;

            public String getAddress() {
                return address;
            }

            public void setAddress(String a) {
                address = a;
            }

            public Date getTimestamp() {
                return null;
            }

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String t) {
                text = t;
            }
        };
    }

    public void send(Message m) throws IOException {
        sent.addElement(m);
        if (!paid || refusals-- > 0) {
            throw new IOException("not paid");
        }
    }

    /**
     * Fixed at 1, where JSR-120 counts segments from the payload.
     */
    public int numberOfSegments(Message m) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("no messages");
    }

    public void setMessageListener(MessageListener l) {
    }

    public void close() {
    }
}
