package com.milerio.android.support;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.milerio.android.net.NetUtils;

/**
 * Reads boolean, integer and long resources that may be declared either as typed values or as
 * strings, using one reused TypedValue to see how each resource is stored.
 */
public class ResourceReader {
	private Resources resources;
	private TypedValue typedValue;

	public ResourceReader( Context ctx ){
		this.resources = ctx.getResources();
		this.typedValue = new TypedValue();
	}
	
	public boolean getBoolean( int resId ){
		// resolveRefs true follows references to the final value, so the type check sees what a
		// reference points at. The shared typedValue is overwritten by every call.
		resources.getValue( resId, typedValue, true );
		
		boolean bValue = false;
		
		if( typedValue.type == TypedValue.TYPE_STRING ){
			String sValue = resources.getString( resId );
			// String values are parsed by NetUtils, with false passed as the fallback.
			bValue = NetUtils.parseBoolean(sValue, false );
		}
		else
			bValue = resources.getBoolean( resId );
		
		return bValue;
	}

	public int getInt( int resId ){
		resources.getValue( resId, typedValue, true );
		
		int iValue = 0;

		if( typedValue.type == TypedValue.TYPE_STRING ){
			String sValue = resources.getString( resId );
			// String values are parsed by NetUtils, with 0 passed as the fallback.
			iValue = NetUtils.parseInteger(sValue, 0 );
		}
		else
			iValue = resources.getInteger( resId );
		
		return iValue;
	}

	public long getLong( int resId ){
		this.resources.getValue( resId, this.typedValue, true );
		
		long lValue = 0;
		
		// Non-string values are read with getInteger, so they are limited to the int range.
		if( typedValue.type == TypedValue.TYPE_STRING ){
			String sValue = resources.getString( resId );
			lValue = NetUtils.parseLong(sValue, 0l );
		}
		else 
			lValue = resources.getInteger( resId );
		
		return lValue;
	}	

	public String getString( int resId ){
		return resources.getString( resId );
	}
}
