// Stand-in for the IM SDK's message body (the real SDK needs native libraries).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
