package com.cisco.mtagent.otel;

import com.cisco.mtagent.boot.Controller;

/**
 * Does the agent's part: registers through OTIS until the agent has started, then records a few spans
 * in a TraceHistory and prints it.
 * Usage: RegisterThruOTISExample OTIS_ENDPOINT_URL API_KEY
 */
public class RegisterThruOTISExample {

	public static void main ( String[] args ) throws Exception {
		System.setProperty("appdynamics.agent.tierName", "example-tier_otel");
		System.setProperty("appdynamics.agent.applicationName", "example-app_otel");
		System.setProperty("appdynamics.controller.hostName", "controller.example.com");
		System.setProperty("appdynamics.controller.port", "8090");
		System.setProperty("appdynamics.agent.accountName", "example-account");

		RegisterThruOTIS.sendSpansToRegisterThread(3, args[0], args[1]);
		// The batch exporter sends every 5 s: give it the first span before the agent starts
		Thread.sleep(7000);
		Controller.getController().setAgentStarted(true);

		TraceHistory traceHistory = new TraceHistory();
		traceHistory.updateTraceHistory("trace-1", "span-1a");
		traceHistory.updateTraceHistory("trace-1", "span-1b");
		traceHistory.updateTraceHistory("trace-2", "span-2a");
		System.out.println("Traces: " + traceHistory.getTraceCount() + "  Spans: " + traceHistory.getSpanCount()
				+ "  History size: " + traceHistory.getHistorySize());
		System.out.println(traceHistory.showHistory());
	}
}
