// Stand-in for the IM SDK's cursor page.
package com.hyphenate.chat;

public class EMCursorResult<T> {
    private final String cursor;

    EMCursorResult(String cursor) {
        this.cursor = cursor;
    }

    public String getCursor() {
        return cursor;
    }
}
