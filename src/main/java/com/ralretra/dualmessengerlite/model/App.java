package com.ralretra.dualmessengerlite.model;

/**
 * One row of the applist table (a web app), or the "Add" tile. timelimit is used only by the
 * time-limit list.
 */
public class App {
    private int id;
    private String title;
    private String icon;
    private String url;
    private int show;
    private int timelimit;

    public App(int id, String title, String icon, String url, int show) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.url = url;
        this.show = show;
    }

    public App(int id, String title, String icon, int timelimit) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.timelimit = timelimit;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getTimelimit() {
        return timelimit;
    }

    public void setTimelimit(int timelimit) {
        this.timelimit = timelimit;
    }
}
