package com.rl.commons.bean;

/**
 * An app-wide event posted on the EventBus: a code and the object it concerns.
 */
public class EdwinEvent {

    private final int code;
    private final Object content;

    public EdwinEvent(int code, Object content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public Object getContent() {
        return content;
    }
}
