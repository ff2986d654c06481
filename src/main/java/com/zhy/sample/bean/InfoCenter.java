/*
 * One message in the message centre; MainActivity opens GetCouponActivity with the id of the
 * tapped message. The empty constructor serves reflection-based filling. The full constructor sets
 * all six fields in code. Only id, title, content and time have setters.
 */
package com.zhy.sample.bean;

/**
 * 消息中心的一条消息
 */
public class InfoCenter {
    private String id;
    private String title;
    private String content;
    private String time;
    private String state;
    /**
     * Set only through the full constructor and never read in this class.
     */
    private String mode;

    public InfoCenter() {
    }

    public InfoCenter(String id, String title, String content, String time, String state, String mode) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.time = time;
        this.state = state;
        this.mode = mode;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getState() {
        return state;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
