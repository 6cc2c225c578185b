/*
 * Plain holder of an account's standing, filled from the GetFS answer.
 * FSRepository.applyFloatingPL rewrites totalPL, equity, freeMargin and marginLevel in place as
 * the floating P/L moves.
 */
package com.lanredor.arktrader.data.model;

/**
 * Financial standing of the selected account.
 */
public class FS {
    public long accountId;
    public double balance;
    public double credit;
    public double bonus;
    /**
     * Recomputed as balance + credit + bonus + totalPL, e.g. 1000 + 0 + 0 − 200 = 800.
     */
    public double equity;
    public double usedMargin;
    public double freeMargin;
    /**
     * Percent equity / usedMargin × 100, so 800 over 400 gives 200; 0 while no margin is used.
     */
    public double marginLevel;
    public double totalPL;
    public double totalValues;
    public double assetsValue;

    public long getAccountId() { return accountId; }
    public double getBalance() { return balance; }
    public double getCredit() { return credit; }
    public double getBonus() { return bonus; }
    public double getEquity() { return equity; }
    public double getUsedMargin() { return usedMargin; }
    public double getFreeMargin() { return freeMargin; }
    public double getMarginLevel() { return marginLevel; }
    public double getTotalPL() { return totalPL; }
    public double getTotalValues() { return totalValues; }
    public double getAssetsValue() { return assetsValue; }
}
