/*
 * Holds one process-wide started flag behind a single shared instance; volatile makes a write on
 * one thread visible to threads that read it later.
 */
package com.cisco.mtagent.boot;

/**
 * Holds whether the agent has started.
 */
public class Controller {

	private static final Controller controller = new Controller();

	private volatile boolean agentStarted = false;

	public static Controller getController() {
		return controller;
	}

	public boolean isAgentStarted() {
		return agentStarted;
	}

	public void setAgentStarted ( boolean started ) {
		agentStarted = started;
	}
}
