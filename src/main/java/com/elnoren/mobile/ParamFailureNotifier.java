package com.elnoren.mobile;

import com.elnoren.mobile.zhangshangxiatu.R;
import com.fanzhou.util.ToastUtil;

/**
 * Tells the user that the shared link can't be opened and closes the activity.
 */
class ParamFailureNotifier implements Runnable {
    private final OpenShareActivity owner;

    ParamFailureNotifier(OpenShareActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ToastUtil.show(owner, owner.getString(R.string.share_open_failed));
        owner.finish();
    }
}
