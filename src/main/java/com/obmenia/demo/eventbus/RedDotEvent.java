/*
 * Marker event. The constructor accepts the show flag but does not store it.
 */
package com.obmenia.demo.eventbus;

/**
 * EventBus event: show or clear the red dot in the user center.
 */
public class RedDotEvent {

    public RedDotEvent(boolean show) {
    }
}
