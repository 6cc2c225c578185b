package com.lanredor.arktrader.data.model;

/**
 * Trading rules of one symbol for the user's group: amounts, price offsets and margin.
 */
public class CurrencyPolicy {
    public int currencyId;
    public double minimumAmountPerDeal;
    public double maximumAmountPerDeal;
    public double jumpAmount;
    public double limitOffset;
    public double stopOffset;
    /** 1: offsets from the live quote; 2: from the day's high/low. */
    public int limitOffsetTypeId = 1;
    public int stopOffsetTypeId = 1;
    /** 1: fixed margin per unit; 2: percent of the value. */
    public int requiredMarginTypeId = 1;
    public double requiredMargin;
    public int sellRequiredMarginType = 1;
    public double sellRequiredMargin;
    public boolean buyOnly;
    public boolean sellOnly;
}
