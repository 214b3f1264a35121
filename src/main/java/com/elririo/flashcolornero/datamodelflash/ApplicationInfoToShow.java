/*
 * Mutable row that the apps screen fills with a launcher app's name, icon and package name, and
 * whose selected flag flips when the row is tapped. toApplicationInfo turns a row into the stored
 * form, which compares by package name only.
 */
package com.elririo.flashcolornero.datamodelflash;

import android.graphics.drawable.Drawable;

/**
 * One row of the apps screen: a launcher app with its icon and whether it is checked.
 */
public class ApplicationInfoToShow {
    private String name;
    private Drawable icon;
    private String packageName;
    /**
     * True while the row's box is checked.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Keeps only the name and package, dropping the icon and the flag, so the result can be found
     * in the stored list by package name.
     */
    public ApplicationInfo toApplicationInfo() {
        return new ApplicationInfo(name, packageName);
    }
}
