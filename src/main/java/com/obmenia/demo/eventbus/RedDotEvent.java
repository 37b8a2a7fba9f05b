package com.obmenia.demo.eventbus;

/**
 * EventBus event: show or clear the red dot in the user center.
 */
public class RedDotEvent {

    private boolean show;

    public RedDotEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
