/*
 * Static flags shared across the SDK: Weltaren.init and initFinished move the init state, and a
 * popup's show() sets the UI state to showing.
 */
package com.weltaren;

/**
 * Process-wide SDK state: how far init has come and whether an ad is on screen.
 */
public class GlobalState {

	public enum InitState {
		NOT_INITIALIZED, INITIALIZING, SUCCESSFUL, FAILED
	}

	public enum UIState {
		NOT_SHOWING_AD, SHOWING_AD
	}

	public static InitState sInitState = InitState.NOT_INITIALIZED;
	public static UIState sUIState = UIState.NOT_SHOWING_AD;
}
