// Stand-in for Firebase Cloud Messaging's client (com.google.firebase:firebase-messaging), which
// no registry here serves as a jar. It keeps the topics subscribed to and reaches no server.

package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /**
     * Returns whether the topic is new; a repeat subscription keeps one entry.
     */
    public synchronized boolean subscribeToTopic(String topic) {
        return mTopics.add(topic);
    }
}
