package com.ralretra.dualmessengerlite.lockScreen;

/**
 * A web app offered as a lock-screen shortcut: its asset icon name, its url and whether it is
 * selected.
 */
public class AppLockScreen {
    private String icon;
    private String url;
    private boolean show;

    public AppLockScreen(String icon, String url, boolean show) {
        this.icon = icon;
        this.url = url;
        this.show = show;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
