/*
 * A Gson type token for reading a JSON array as ArrayList<AtToInfo>, made with a ChatManager
 * reference.
 */
package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.group.AtToInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class AtToInfoListType extends TypeToken<ArrayList<AtToInfo>> {
    final ChatManager manager;

    AtToInfoListType(ChatManager manager) {
        this.manager = manager;
    }
}
