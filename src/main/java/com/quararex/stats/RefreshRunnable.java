package com.quararex.stats;

/**
 * The system build details sent with the reports.
 */
final class RefreshRunnable {
	private final String osVersion;
	private final String model;
	private final String manufacturer;

	RefreshRunnable(String osVersion, String model, String manufacturer) {
		this.osVersion = osVersion;
		this.model = model;
		this.manufacturer = manufacturer;
	}

	String getOsVersion() {
		return osVersion;
	}

	String getModel() {
		return model;
	}

	String getManufacturer() {
		return manufacturer;
	}
}
