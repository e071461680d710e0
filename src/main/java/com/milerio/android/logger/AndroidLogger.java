/*
 * Adapts the Logger interface to android.util.Log. Each method compares the level held on its
 * factory with a fixed threshold, and only then formats the message and writes it under the
 * logger's tag. Lower levels let more through: at level 4, error and fatal calls are written,
 * while trace, debug and info calls are dropped. The level lives on the factory, so every logger
 * from one factory filters alike.
 */
package com.milerio.android.logger;

import android.util.Log;

import com.milerio.commons.logger.Logger;

public class AndroidLogger implements Logger {

	/**
	 * Tag passed to every android.util.Log call made by this logger.
	 */
	private String tag;
	/**
	 * Shared factory whose public level field is the only filter state; it is read on every call,
	 * never cached.
	 */
	private AndroidLoggerFactory factory;

	protected AndroidLogger(AndroidLoggerFactory factory, String tag) {
		this.tag = tag;
		this.factory = factory;
	}

	@Override
	public void debug(String msg, Throwable e, Object... params) {
		if (factory.level <= 1) {
			// Formats only when parameters were passed, so a message that contains % and has no
			// parameters is logged unchanged.
			msg = (params.length != 0 ? String.format(msg, params) : msg);
			Log.d(tag, msg, e);
		}
	}

	@Override
	public void debug(String msg, Object... params) {
		if (factory.level <= 1) {
			msg = (params.length != 0 ? String.format(msg, params) : msg);
			Log.d(tag, msg);
		}
	}

	@Override
	public void trace(String msg, Object... params) {
		if (factory.level <= 0) {
			msg = (params.length != 0 ? String.format(msg, params) : msg);
			Log.v(tag, msg);
		}
	}

	@Override
	public void warn(String msg, Object... params) {
		if (factory.level <= 1) {
			msg = (params.length != 0 ? String.format(msg, params) : msg);
			Log.d(tag, msg);
		}
	}

	@Override
	public void error(String msg, Object... params) {
		if (factory.level <= 4) {
			msg = (params.length != 0 ? String.format(msg, params) : msg);
			Log.e(tag, msg);
		}
	}

	@Override
	public void fatal(String msg, Throwable e, Object... params) {
		if (factory.level <= 5) {
			msg = (params.length != 0 ? String.format(msg, params) : msg);
			Log.e(tag, msg, e);
		}
	}

	@Override
	public void warn2(String msg, Object... params) {
		if (factory.level <= 3) {
			msg = (params.length != 0 ? String.format(msg, params) : msg);
			Log.w(tag, msg);
		}
	}

	@Override
	public void fatal2(String msg, Object... params) {
		if (factory.level <= 5) {
			msg = (params.length != 0 ? String.format(msg, params) : msg);
			Log.e(tag, msg);
		}
	}

	@Override
	public boolean isEnabled() {
		// True only at levels 0 and 1, the same threshold the debug methods use.
		return factory.level <= 1;
	}

	@Override
	public void warn(String msg, Throwable e, Object... params) {
		if (factory.level <= 3) {
			msg = (params.length != 0 ? String.format(msg, params) : msg);
			Log.w(tag, msg, e);
		}

	}

	@Override
	public void error(String msg, Throwable e, Object... params) {
		if (factory.level <= 4) {
			msg = (params.length != 0 ? String.format(msg, params) : msg);
			Log.e(tag, msg, e);
		}
	}

	@Override
	public void fatal(String msg, Object... params) {
		if (factory.level <= 5) {
			msg = (params.length != 0 ? String.format(msg, params) : msg);
			Log.e(tag, msg);
		}
	}

	@Override
	public void info(String msg, Object... params) {
		if (factory.level <= 2) {
			msg = (params.length != 0 ? String.format(msg, params) : msg);
			Log.i(tag, msg);
		}
	}

	@Override
	public void setLevel(short level) {
		// Writes the factory's field, so the new level reaches every logger from that factory,
		// including loggers created earlier.
		factory.level = level;

	}

}
