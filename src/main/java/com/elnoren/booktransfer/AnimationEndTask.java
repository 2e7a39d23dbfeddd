package com.elnoren.booktransfer;

import java.util.TimerTask;

/**
 * Closes the screen once the panel's close animation has run.
 */
class AnimationEndTask extends TimerTask {
	final SendPanelTouchListener owner;

	AnimationEndTask(SendPanelTouchListener owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.owner.finish();
	}
}
