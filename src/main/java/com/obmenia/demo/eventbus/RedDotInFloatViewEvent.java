/*
 * Marker event. The show flag passed in is dropped, so subscribers only see the event type.
 */
package com.obmenia.demo.eventbus;

/**
 * EventBus event: show or clear the red dot on the float view.
 */
public class RedDotInFloatViewEvent {

    public RedDotInFloatViewEvent(boolean show) {
    }
}
