package com.bellalor.volume.interfaces;

/**
 * Host of a browser fragment, which asks it for the URL to load.
 */
public interface BrowserFragmentActivity {

	public String getCurrentUrl();

}
