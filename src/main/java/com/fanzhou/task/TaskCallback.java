/*
 * Receives a task's result as a plain Object, so callers cast it themselves.
 */
package com.fanzhou.task;

public interface TaskCallback {
    void onPostExecute(Object result);
}
