/*
 * Closes the book send panel when a finger lifts on the surrounding touch layout outside the
 * panel: the close animation starts and an AnimationEndTask runs 450 ms later on a Timer thread.
 */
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
		// Masking drops the pointer index bits, so any ACTION_UP counts.
		if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
				&& (viewId == ResourceUtil.getResId(this.owner, "id", "ll_bs"))) {
			boolean insidePanel = isInside(event.getX(), event.getY(),
					this.owner.sendPanel);
			ExceptionUtil.debug("WifiSendActivity", "insidePanel:"
					+ insidePanel);
			if (!insidePanel) {
				Timer timer = new Timer();
				TimerTask task = new AnimationEndTask(this);
				playCloseAnimation();
				timer.schedule(task, 450L);
			}
		}
		// Returning true consumes ACTION_DOWN, without which the later ACTION_UP would not reach
		// this listener.
		return true;
	}

	/**
	 * Event coordinates are relative to the touched view and panel bounds to the panel's parent,
	 * so the test holds when that parent is the touched layout; points on an edge count as
	 * outside.
	 */
	private boolean isInside(float x, float y, View sendPanel) {
		return ((x > sendPanel.getLeft())
				&& (x < sendPanel.getRight())
				&& (y > sendPanel.getTop()) && (y < sendPanel
				.getBottom()));
	}

	private void playCloseAnimation() {
		Animation anim = AnimationUtils.loadAnimation(this.owner,
				ResourceUtil.getResId(this.owner.activityContext, "anim", "recent_finish"));
		this.owner.sendPanel.startAnimation(anim);
	}
}
