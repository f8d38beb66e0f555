/*
 * Measures wall-clock time from construction to stop() and logs the start and the elapsed
 * milliseconds under the tag "TraceLog", through android.util.Log when verbose or through Logger
 * otherwise.
 */
package com.mimeren.browser.task;

import android.util.Log;

import java.util.HashMap;

public class TraceTimer {
	
	TraceTimer(String name){
		this(name, false);
	}
	
	TraceTimer(String name, boolean verbose){
		this(name, verbose, null);
	}
	
	
	TraceTimer(String name, boolean verbose, Object key){
		this.verbose = verbose;
		this.name = name;
		this.key = key;
		this.startTime = System.currentTimeMillis();
		if(this.verbose){
			Log.d("TraceLog", this.name + " started.");
		}
		else{
			Logger.debug("TraceLog", this.name + " started.");
		}
	}
	
	/**
	 * Tracers built here are non-verbose; the flag only decides whether the tracer is stored in
	 * the tracers map by name, replacing any earlier one with that name.
	 */
	public static TraceTimer createTracer(String name, boolean verbose){
		TraceTimer tracer = new TraceTimer(name);
		if(verbose){
			tracers.put(name, tracer);
		}
		return tracer;
	}
	
	public static TraceTimer createTracer(String name){
		return createTracer(name, false);
	}
	
	public long stop(){
		long elapsed = System.currentTimeMillis() - this.startTime;
		logElapsed(name, elapsed);
		logRate(name, elapsed/1000.0f, count);
		return elapsed;
	}
	
	private void logElapsed(String name, long elapsed){		
		if(verbose){
			Log.d("TraceLog", name + " takes " + elapsed + "ms.");
		}
		else{
			Logger.debug("TraceLog", name + " takes " + elapsed + "ms.");
		}
	}
	
	/**
	 * Rate is count per second, e.g. count 50 over 2000 ms logs 25.0; nothing is logged while
	 * count is 0.
	 */
	private void logRate(String name, float seconds, int count){
		if(count > 0 ){
			if(verbose){
				Log.d("TraceLog", name + " : " + count/seconds);
			}
			else{
				Logger.debug("TraceLog", name + " : " + count/seconds);
			}
		}			
	}
	
	private String name;
	private int count;
	private boolean verbose;
	private final long startTime;
	private Object key;
	
	private static final HashMap<String, TraceTimer> tracers = new HashMap<String, TraceTimer>();
	private static final HashMap<Object, TraceTimer> tracersByKey = new HashMap<Object, TraceTimer>();

}
