package com.elnoren.booktransfer;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.ExceptionUtil;

import java.util.Timer;
import java.util.TimerTask;

class SendPanelTouchListener implements View.OnTouchListener {
	final WifiSendActivity owner;

	SendPanelTouchListener(WifiSendActivity owner) {
		this.owner = owner;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int viewId = v.getId();
		if (((event.getAction() & 0xFF) == 1)
				&& (viewId == ResourceUtil.getResId(this.owner, "id", "ll_bs"))) {
			boolean notColseFileSendWidow = isInside(event.getX(), event.getY(),
					this.owner.sendPanel);
			ExceptionUtil.debug("WifiSendActivity", "notColseFileSendWidow:"
					+ notColseFileSendWidow);
			if (!notColseFileSendWidow) {
				Timer timerTest = new Timer();
				TimerTask taskTest = new AnimationEndTask(this);
				playCloseAnimation();
				timerTest.schedule(taskTest, 450L);
			}
		}
		return true;
	}

	private boolean isInside(float x, float y, View sendPanel) {
		boolean isin = ((x > sendPanel.getLeft())
				&& (x < sendPanel.getRight())
				&& (y > sendPanel.getTop()) && (y < sendPanel
				.getBottom()));
		return isin;
	}

	private void playCloseAnimation() {
		Animation anim = AnimationUtils.loadAnimation(this.owner,
				ResourceUtil.getResId(this.owner.activityContext, "anim", "recent_finish"));
		this.owner.sendPanel.startAnimation(anim);
	}
}
