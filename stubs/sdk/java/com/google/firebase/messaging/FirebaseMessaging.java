// Stand-in for the Firebase Cloud Messaging SDK, which can't be had here: the served versions need
// Google Play services and Google's servers. It only keeps the subscribed topics.
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final List<String> topics = new ArrayList<String>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public List<String> getTopics() {
        return topics;
    }
}
