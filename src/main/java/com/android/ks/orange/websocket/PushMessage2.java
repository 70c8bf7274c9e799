package com.android.ks.orange.websocket;

/**
 * One message from the game WebSocket, as PushService reads it: {"type", "cause", "content"}.
 * content is the JSON text of the payload, parsed later according to type.
 */
public class PushMessage2 {
    private String type;
    private String cause;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
