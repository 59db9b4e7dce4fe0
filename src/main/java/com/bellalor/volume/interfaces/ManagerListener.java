/*
 * Signals that the manager of the given type finished initializing.
 */
package com.bellalor.volume.interfaces;

import com.bellalor.volume.enums.ManagerType;

public interface ManagerListener {

	public void onInitializationFinished(ManagerType managerType);

}
