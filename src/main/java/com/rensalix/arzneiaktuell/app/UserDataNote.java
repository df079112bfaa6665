/*
 * Holds one note's text, audio and image content, the product it belongs to, and a notification's
 * id and time. Each field is read and written only through its own getter and setter, with no
 * checks or conversion in between.
 */
package com.rensalix.arzneiaktuell.app;

import java.util.Date;

/**
 * A note of the user, as migrated from the legacy store into the user database.
 */
public class UserDataNote {
    private String textContent;
    private String audioContent;
    private String imageContent;
    /**
     * If never set, productId and notificationId read as 0, while the three content strings and
     * notificationTime read as null.
     */
    private int productId;
    private int notificationId;
    private Date notificationTime;

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getAudioContent() {
        return audioContent;
    }

    public void setAudioContent(String audioContent) {
        this.audioContent = audioContent;
    }

    public String getImageContent() {
        return imageContent;
    }

    public void setImageContent(String imageContent) {
        this.imageContent = imageContent;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * The same Date object that was set is returned, so changing it through either side also
     * changes the note's value.
     */
    public Date getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(Date notificationTime) {
        this.notificationTime = notificationTime;
    }
}
