/*
 * Holds only the alert text; with no setter, alert is filled by reflection or stays null.
 */
package br.com.torrario.android.lembreto.gcm;

/**
 * Content of a push message, parsed from its "notification" extra.
 */
public class NotificationInfo {

    private String alert;

    public String getAlert() {
        return alert;
    }
}
