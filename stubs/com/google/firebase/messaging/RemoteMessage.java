// Stand-in for Firebase's RemoteMessage (not obtainable here); a() gives the sender, the name the code calls.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final String from;

    public RemoteMessage(String from) {
        this.from = from;
    }

    public String a() {
        return from;
    }
}
