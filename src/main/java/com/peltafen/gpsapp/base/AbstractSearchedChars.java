package com.peltafen.gpsapp.base;

/**
 * Items passed to BaseActivity.filter must extend this class; filterChars is the text that is
 * matched.
 */
public abstract class AbstractSearchedChars {

	/**
	 * Lưu giữ toàn bộ các ký tự cần tìm kiếm
	 */
	public String filterChars;
}
