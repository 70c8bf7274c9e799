/*
 * Mutable message record with a getter and setter pair for every field, so it can be filled from
 * pushed JSON, from a database row, or field by field. Values are only stored; nothing here
 * validates or converts them.
 */
package com.android.ks.orange.bean;

import java.io.Serializable;

/**
 * An inbox ("Polemo") message, as pushed (JSON) and as stored in the pomelo_message table.
 * pomeloAccountId and flagRead ("0" unread, "1" read) are set by the app, not the server. Passed
 * between screens as a Serializable extra.
 */
public class PolemoMessage implements Serializable {
    /**
     * Fixed so the serialized form keeps the same class version when fields are added, instead of
     * a computed ID that changes with the field list.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String pomeloAccountId;
    private String title;
    private String subtitle;
    private String titleIcon;
    /**
     * Field names double as the keys when the object is mapped by reflection, so renaming
     * titleStytle or contentStytle changes which key fills them.
     */
    private int titleStytle;
    private int contentStytle;
    private String contentTitle;
    private String content;
    private String contentUrl;
    /**
     * The int fields default to 0 when never set or missing from the source, so a type or status
     * of 0 cannot be told apart from an absent one.
     */
    private int messageType;
    private int targetType;
    private String targetUserId;
    /**
     * notifyTime, expireTime and createAt are plain longs with no unit enforced here; they
     * likewise read 0 when absent.
     */
    private long notifyTime;
    private int status;
    private long expireTime;
    private long createAt;
    /**
     * Compared as text: test with "1".equals(flagRead) rather than as a boolean, which also yields
     * false while the field is still null.
     */
    private String flagRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPomeloAccountId() {
        return pomeloAccountId;
    }

    public void setPomeloAccountId(String pomeloAccountId) {
        this.pomeloAccountId = pomeloAccountId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitleIcon() {
        return titleIcon;
    }

    public void setTitleIcon(String titleIcon) {
        this.titleIcon = titleIcon;
    }

    public int getTitleStytle() {
        return titleStytle;
    }

    public void setTitleStytle(int titleStytle) {
        this.titleStytle = titleStytle;
    }

    public int getContentStytle() {
        return contentStytle;
    }

    public void setContentStytle(int contentStytle) {
        this.contentStytle = contentStytle;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public long getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(long notifyTime) {
        this.notifyTime = notifyTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getFlagRead() {
        return flagRead;
    }

    /**
     * Stores any string given; only "0" and "1" carry the meaning described on the class.
     */
    public void setFlagRead(String flagRead) {
        this.flagRead = flagRead;
    }
}
