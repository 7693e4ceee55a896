/*
 * Stand-in for simple-fb 2.x Permission. The app only names the permission kinds (Type), which a
 * refused login reports.
 */
package com.sromku.simple.fb;

public enum Permission {
    /**
     * No constants here, where simple-fb lists each Facebook permission.
     */
    ;

    public enum Type {
        READ,
        PUBLISH
    }
}
