package com.netease.iplay.util;

/**
 * Event posted on the EventBus; its arrival is the whole message.
 */
public class EventMessage {
}
