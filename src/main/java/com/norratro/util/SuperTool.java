/*
 * Process-wide singleton, created lazily, that holds the chosen payment type set through
 * setPayType.
 */
package com.norratro.util;

public class SuperTool {

    private static SuperTool instance;
    private Constant.chargeType payType;

    public static SuperTool getInstance() {
        if (instance == null) {
            instance = new SuperTool();
        }
        return instance;
    }

    public void setPayType(Constant.chargeType payType) {
        this.payType = payType;
    }
}
