/*
 * A group's id and member list, stored by ChatGroupHelpDao as JSON under the id. membersSize has
 * no getter here, but Gson still writes it, since Gson reads fields.
 */
package com.elnoren.mobile.chat.bean;

import java.util.List;

public class ChatGroupHelp {
    private String id;
    private List<String> listMember;
    private int membersSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getListMember() {
        return listMember;
    }

    public void setListMember(List<String> listMember) {
        this.listMember = listMember;
    }

    public void setMembersSize(int membersSize) {
        this.membersSize = membersSize;
    }
}
