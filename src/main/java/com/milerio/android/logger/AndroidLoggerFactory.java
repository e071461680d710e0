/*
 * Creates AndroidLoggers that all share this factory's level field; its starting value of 0 passes
 * every threshold.
 */
package com.milerio.android.logger;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;

public class AndroidLoggerFactory implements LoggerFactory {

	public short level = 0;

	@Override
	public Logger getLogger(String tag) {
		return new AndroidLogger(this, tag);
	}

}
