/*
 * Holds a tip's content text; it has only a setter.
 */
package com.elnoren.mobile.chat;

public class ChatMessageTip {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
