/*
 * Shows mails in a list, one TextView row per mail.
 */
package com.elnoren.email.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.email.bean.Email;

import java.util.List;

/**
 * Rows of mails: a dot for unread, a star for starred, the subject and the sender.
 */
public class EmailAdapter extends ArrayAdapter<Email> {

    /**
     * The same list the ArrayAdapter was built with, so getItems lets callers read and change the
     * rows the adapter shows.
     */
    private final List<Email> items;

    public EmailAdapter(Context context, int layout, List<Email> items) {
        // android.R.id.text1 tells ArrayAdapter which TextView inside the row layout to fill, so
        // the layout must contain a TextView with that id.
        super(context, layout, android.R.id.text1, items);
        this.items = items;
    }

    public List<Email> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class reuses convertView when it can and sets the item's toString text; that
        // text is then replaced below.
        TextView view = (TextView) super.getView(position, convertView, parent);
        Email email = getItem(position);
        // Example: an unread, starred mail shows "● ★ " followed by its subject, and the sender on
        // the second line. A read mail without a star shows just the subject and sender.
        view.setText((email.isRead() ? "" : "● ") + (email.isStar() ? "★ " : "") + email.getSubject() + "\n" + email.getFrom());
        return view;
    }
}
