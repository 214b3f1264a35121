package com.elririo.flashcolornero.datamodelflash;

/**
 * A checked app as stored in the "apps_list" JSON. Two entries are equal when their package names
 * are, so a list read back from JSON matches the rows built from the package manager.
 */
public class ApplicationInfo {
    private String name;
    private String packageName;

    public ApplicationInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicationInfo && packageName.equals(((ApplicationInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
