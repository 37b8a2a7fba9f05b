package com.obmenia.demo.eventbus;

/**
 * EventBus event: show or clear the red dot on the float view.
 */
public class RedDotInFloatViewEvent {

    private boolean show;

    public RedDotInFloatViewEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
