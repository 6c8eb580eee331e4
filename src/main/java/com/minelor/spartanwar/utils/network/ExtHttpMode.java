/*
 * Maps integer mode codes to HTTP modes: fromValue turns 1 and 2 into their modes and turns any
 * other code, including 0, into EXT_HTTP_MODE_NORMAL.
 */
package com.minelor.spartanwar.utils.network;

public enum ExtHttpMode 
{
	EXT_HTTP_MODE_NORMAL(0), 
	EXT_HTTP_MODE_DOWNLOAD(1), 
	EXT_HTTP_MODE_NOT_ENCRYPT(2);
	
	private int value = 0;
	
	private ExtHttpMode(int value) 
	{
		this.value = value;
	}
	
	public static ExtHttpMode fromValue(int value) 
	{
		switch (value) 
		{
			case 1: return EXT_HTTP_MODE_DOWNLOAD;
			case 2: return EXT_HTTP_MODE_NOT_ENCRYPT;
			default: return EXT_HTTP_MODE_NORMAL;
		}
	}
}
