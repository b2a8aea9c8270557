/*
 * Declares how drivers are shown on a map: visible, tracked, and followed by the camera.
 */
package com.lanmeren.core;

import java.util.List;

public interface ServicePresenter {
	 void setVisibleDriver(List<AvailableDriver> drivers);

	void setCameraTrackingDriver(AvailableDriver driver);

	void setTrackingDrivers(List<AvailableDriver> drivers);
}
