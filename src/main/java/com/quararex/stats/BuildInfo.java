package com.quararex.stats;

/**
 * The system build details sent with the reports.
 */
final class BuildInfo {
	private final String osVersion;
	private final String model;
	private final String manufacturer;

	BuildInfo(String osVersion, String model, String manufacturer) {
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
