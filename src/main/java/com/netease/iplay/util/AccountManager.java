package com.netease.iplay.util;

import com.netease.loginapi.LoginAccount;

import java.util.List;

/**
 * Hands the accounts found by the ticket request on to the share-login screen.
 */
public class AccountManager {
    private static List<LoginAccount> accounts;

    public static void setAccounts(List<LoginAccount> list) {
        accounts = list;
    }

    public static List<LoginAccount> getLoggedInAccounts() {
        return accounts;
    }
}
