package com.lanredor.arktrader.data.model;

/**
 * One trading account of the logged-in user, as the server sends it.
 */
public class User {
    public String id = "";
    public String userName = "";
    public String accountId = "";
    public String accountIdPrefix = "";
    public String currencySign = "";
    public double balance;
    public boolean isPhysical;
    public boolean demo;
    public boolean enableDepositRequest;
    public boolean enableCashDelivery;
    public transient boolean isSelected;

    public String getAccountId() {
        return accountId;
    }

    public String getAccountIdPrefix() {
        return accountIdPrefix;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public boolean isPhysical() {
        return isPhysical;
    }

    /** The account as shown to the user, e.g. "DEMO-1001". */
    public String accountString() {
        return accountIdPrefix + accountId;
    }
}
