/*
 * Shows the back-to-top view once scrolling reaches past three pages of loaded mails, and hides it
 * in every other case.
 */
package com.elnoren.email.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.elnoren.email.config.AppConfig;

class ListScrollListener implements AbsListView.OnScrollListener {
    final EmailPullFragment owner;

    ListScrollListener(EmailPullFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // With a page size of 20, a first visible row of 50 and 12 visible rows give 62 > 60, so
        // the view shows. An empty list or an empty emailList always hides it.
        if ((firstVisibleItem + visibleItemCount) > (AppConfig.PAGE_SIZE * 3)
                && totalItemCount > 0 && owner.emailList.size() > 0) {
            // 当前大于加载的三页后 则显示回到顶部按钮
            owner.backToTopView.setVisibility(View.VISIBLE);
        } else {
            owner.backToTopView.setVisibility(View.GONE);
        }
    }
}
