package com.lanredor.arktrader.data.model;

/**
 * Account-wide switches from the server.
 */
public class GenericPolicy {
    public boolean enableESouq;
    public boolean enableHedging;
}
