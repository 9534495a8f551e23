/*
 * Stand-in for the phone's SMS network, which the emulator does not provide. It takes the place of
 * MicroEmulator's own org.microemu.cldc.sms.Connection (whose messages go nowhere) by coming first
 * on the class path, and delivers each sent text message as one line on standard output:
 * "SMS to <address>: <text>".
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public Message newMessage(String type, String to) {
        throw new UnsupportedOperationException();
    }

    public void send(Message message) {
        System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
        System.out.flush();
    }

    public void close() {
    }

    public int numberOfSegments(Message message) {
        throw new UnsupportedOperationException();
    }

    public Message receive() {
        throw new UnsupportedOperationException();
    }

    public void setMessageListener(MessageListener listener) {
        throw new UnsupportedOperationException();
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public Date getTimestamp() {
            return null;
        }
    }
}
