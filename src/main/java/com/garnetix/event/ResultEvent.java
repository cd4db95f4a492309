/*
 * Pairs an int result with typed data, both fixed at construction. Subclasses expose the data
 * through their own named getter.
 */
package com.garnetix.event;

/**
 * An event with a result code (0 success; the others per event) and its data.
 */
public abstract class ResultEvent<T> extends Event {
	private int result;
	private T data;

	protected ResultEvent(int result, T data) {
		this.result = result;
		this.data = data;
	}

	public int getResult() {
		return result;
	}

	protected T data() {
		return data;
	}
}
