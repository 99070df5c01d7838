package com.netease.loginapi;

/**
 * An account already signed in by another app, as listed by getTickets: the app's logo, the
 * user's icon and name, and the ticket that exchangeToken trades for a token of this app.
 */
public class LoginAccount {
    private String logo;
    private String ticket;
    private String uico;
    private String username;

    public LoginAccount(String logo, String product, String productName, String scheme, String ticket, String uico, String username) {
        this.logo = logo;
        this.ticket = ticket;
        this.uico = uico;
        this.username = username;
    }

    public String getAccountName() {
        return username;
    }

    public String getAvatarUrl() {
        return uico;
    }

    public String getAppIconUrl() {
        return logo;
    }

    public String getLoginId() {
        return ticket;
    }
}
