// Stand-in for Firebase's RemoteMessage (not obtainable here); getFrom() gives the sender.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final String from;

    public RemoteMessage(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
