/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): the package names seen as installed through the wall.
 */
package com.ixtenor.look;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

final class InstalledApps {
    private static final Collection<String> installedPackages = Collections.synchronizedSet(new LinkedHashSet<String>());

    /** The page's "setups" value: package names separated by commas. */
    static void recordInstalledApps(String setups) {
        for (String name : setups.split(",")) {
            if (!name.trim().equals("")) {
                installedPackages.add(name.trim());
            }
        }
    }

    static Collection<String> getInstalledPackages() {
        return installedPackages;
    }

    static void addPackage(String packageName) {
        installedPackages.add(packageName);
    }
}
