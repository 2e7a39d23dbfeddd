/*
 * A marker event with no data; only its type carries meaning.
 */
package com.elnoren.mobile.chat.event;

public class ChatSyncEvent {
}
