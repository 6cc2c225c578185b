package com.lanredor.arktrader.data.model;

import androidx.core.content.ContextCompat;

import com.lanredor.arktrader.ATraderApp;
import com.lanredor.arktrader.R;
import com.lanredor.arktrader.data.global.ChangeStatus;

import java.util.Locale;

/**
 * A tradable symbol (currencyTypeId 1) or a group of symbols (currencyTypeId 2), with its live
 * quote. bid and ask are the feed's prices; the account's spreads (in points) widen them.
 */
public class Symbol {
    public int id;
    public String name = "";
    public String description = "";
    public int parentId;
    public int currencyTypeId = 1;
    public String decimalDigits = "0";
    public double contractSize = 1.0;
    public int amountUnitId;
    public boolean buyOnly;
    public boolean sellOnly;
    public boolean closed;
    public boolean directCalculation = true;
    public boolean refDirectCalculation = true;
    public int referenceCurrencyId;
    public double bidSpread;
    public double askSpread;

    public double bid;
    public double ask;
    public double low;
    public double high;
    public String serverTime = "";
    public ChangeStatus bidChangeStatus = ChangeStatus.NO_CHANGE;
    public ChangeStatus askChangeStatus = ChangeStatus.NO_CHANGE;

    public transient CurrencyPolicy currencyPolicy;
    public transient Symbol refSymbol;
    public transient int childCount;
    public transient int selectedChild;
    public transient boolean isChecked;

    private double point() {
        return Math.pow(10, -digits());
    }

    private int digits() {
        try {
            return Integer.parseInt(decimalDigits.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getBidWithSpread() {
        return bid - bidSpread * point();
    }

    public double getAskWithSpread() {
        return ask + askSpread * point();
    }

    /** The bid as shown and traded: rounded to the symbol's digits. */
    public double getBidShown() {
        return round(getBidWithSpread());
    }

    public double getAskShown() {
        return round(getAskWithSpread());
    }

    private double round(double value) {
        return Double.parseDouble(String.format(Locale.US, "%." + digits() + "f", value));
    }

    public String formatPrice(double value) {
        return String.format(Locale.US, "%." + digits() + "f", value);
    }

    /** Colour of a price by its last move: blue up, red down, dark for no change. */
    public int getTextColor(ChangeStatus status) {
        int color;
        if (status == ChangeStatus.UP) color = R.color.color_blue_200;
        else if (status == ChangeStatus.DOWN) color = R.color.color_red_price;
        else color = R.color.light_black;
        return ContextCompat.getColor(ATraderApp.appContext, color);
    }

    /** Takes a new quote and records the direction of each move. */
    public void updateQuote(double newBid, double newAsk, double newLow, double newHigh, String time) {
        bidChangeStatus = newBid > bid ? ChangeStatus.UP : newBid < bid ? ChangeStatus.DOWN : ChangeStatus.NO_CHANGE;
        askChangeStatus = newAsk > ask ? ChangeStatus.UP : newAsk < ask ? ChangeStatus.DOWN : ChangeStatus.NO_CHANGE;
        bid = newBid;
        ask = newAsk;
        low = newLow;
        high = newHigh;
        serverTime = time;
    }
}
