/*
 * Reports that a user with this name has logged in or out, as given by login.
 */
package com.ralretra.dualmessengerlite.LanChat.events;

public class LogStateEvent {

    private String userName;

    private boolean login;

    public LogStateEvent(String userName, boolean login) {
        this.userName = userName;
        this.login = login;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isLogin() {
        return login;
    }
}
