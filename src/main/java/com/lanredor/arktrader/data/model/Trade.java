package com.lanredor.arktrader.data.model;

/**
 * A row of the deals list: an open position (ticketID > 0), a pending entry order or an SL/TP
 * order (orderType 5, linked to its position by posTicketID), or a header (itemType).
 */
public class Trade {
    public long ticketID;
    public long posTicketID;
    public long orderId;
    public int itemType;
    public int orderType;
    public int limitType;
    public int posType;
    public int posCurrencyId;
    public Integer roboDealerParameterType;
    public double amount;
    public double posAmount;
    public double posClosedAmount;
    public double posOpenAmount;
    public double posPrice;
    public double orderAmount;
    public double orderPrice;
    public double sl;
    public double tp;
    public double pl;
    public String remainingAmount;
    public String positionType = "";
    public String stringFromLimitType = "";
    public String expiryDate;
    public String orderComment;
    public String openTime = "";
    public Symbol script = new Symbol();
    public transient boolean isChecked;

    public long getTicketID() {
        return ticketID;
    }

    public long getPosTicketID() {
        return posTicketID;
    }

    public double getPosOpenAmount() {
        return posOpenAmount;
    }

    public Symbol getScript() {
        return script;
    }

    /** Sets the open amount (open = true) or the position's amount. */
    public void setAmount(double value, boolean open) {
        if (open) posOpenAmount = value;
        else posAmount = value;
    }
}
