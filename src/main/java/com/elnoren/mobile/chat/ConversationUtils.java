/*
 * Finds files under the chat folder of the app's root folder. getIncompleteFiles lists every file
 * ending in .tmp at any depth. getUnreferencedMediaFiles lists every file inside each top-level
 * folder whose name matches no conversation in the IM SDK. Both only return paths and delete
 * nothing; neither reads its context argument.
 */
package com.elnoren.mobile.chat;

import android.content.Context;

import com.elnoren.util.AppCredentials;
import com.hyphenate.chat.EMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * IM media live under the app's root folder in chat/&lt;conversation id&gt;/.
 */
public class ConversationUtils {

    private ConversationUtils() {
    }

    /**
     * Downloads that never finished (".tmp" files).
     */
    public static List<String> getIncompleteFiles(Context context) {
        List<String> files = new ArrayList<>();
        for (String path : listFiles(new File(AppCredentials.ROOT_PATH, "chat"), new ArrayList<String>())) {
            if (path.endsWith(".tmp")) {
                files.add(path);
            }
        }
        return files;
    }

    /**
     * Media files of conversations that the IM SDK no longer holds.
     */
    public static List<String> getUnreferencedMediaFiles(Context context) {
        List<String> files = new ArrayList<>();
        File[] dirs = new File(AppCredentials.ROOT_PATH, "chat").listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                // The folder name is used as the conversation id for the lookup.
                if (EMClient.getInstance().chatManager().getConversation(dir.getName()) == null) {
                    listFiles(dir, files);
                }
            }
        }
        return files;
    }

    /**
     * Recursive collector: appends the paths of files, not folders, to the given list and returns
     * that list. A missing or unreadable folder makes listFiles return null, which adds nothing.
     */
    private static List<String> listFiles(File dir, List<String> files) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    listFiles(child, files);
                } else {
                    files.add(child.getPath());
                }
            }
        }
        return files;
    }
}
