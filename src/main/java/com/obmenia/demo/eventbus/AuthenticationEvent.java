package com.obmenia.demo.eventbus;

/**
 * EventBus event: the real-name state changed, so the account dialog refreshes its entry.
 */
public class AuthenticationEvent {
}
