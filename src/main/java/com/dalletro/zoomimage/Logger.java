/*
 * Logging contract with d, e, i, v and w calls, each with and without a Throwable, each returning
 * an int.
 */
package com.dalletro.zoomimage;

/**   
 * 日志接口
 */ 
public interface Logger {
	
	public int d(String tag, String msg);

	public int e(String tag, String msg);
	
	public int i(String tag, String msg);

	public int v(String tag, String msg);

	public int w(String tag, String msg);
	
	public int d(String tag, String msg, Throwable tr);
	
	public int e(String tag, String msg, Throwable tr);
	
	public int i(String tag, String msg, Throwable tr);
	
	public int v(String tag, String msg, Throwable tr);
	
	public int w(String tag, String msg, Throwable tr);

}
