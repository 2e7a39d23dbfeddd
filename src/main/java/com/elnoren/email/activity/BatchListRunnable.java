package com.elnoren.email.activity;

/**
 * On the UI thread: fills the list with the loaded page (setup), or shows the list's changes and
 * checks the picked mails.
 */
class BatchListRunnable implements Runnable {
    final BatchEditingEmailActivity activity;
    final boolean setup;

    BatchListRunnable(BatchEditingEmailActivity activity, boolean setup) {
        this.activity = activity;
        this.setup = setup;
    }

    @Override
    public void run() {
        if (setup) {
            activity.emailList.clear();
            activity.emailList.addAll(activity.pageEmails);
            activity.adapter = new EmailAdapter(activity, android.R.layout.simple_list_item_multiple_choice, activity.emailList);
            activity.listView.setAdapter(activity.adapter);
            return;
        }
        activity.adapter.notifyDataSetChanged();
        for (int i = 0; i < activity.emailList.size(); i++) {
            activity.listView.setItemChecked(i, activity.selection.contains(BatchEditingEmailActivity.uid(activity.emailList.get(i))));
        }
    }
}
