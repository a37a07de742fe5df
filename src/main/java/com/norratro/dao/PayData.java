/*
 * Plain holder for one purchase: item fields plus a set of payment-provider fields, all public and
 * mutable, defaulting to empty strings, with the price kept as the text "0".
 */
package com.norratro.dao;

public class PayData {
    public String extraParamet = "";
    public String itemID = "";
    public String itemName = "";
    public String itemDescription = "";
    public String itemPrice = "0";

    public String payssionKey = "";
    public String payssionSecret = "";
    public String payssionCurrency = "";
    public String payssionEmail = "";
    public String payssionPMID = "";
    public String payssionPayerName = "";
    public boolean payssionPayMode = false;
}
