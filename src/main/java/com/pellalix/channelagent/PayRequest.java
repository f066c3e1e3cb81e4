/*
 * Holds one purchase's order id, currency amount, currency name and money amount, each written and
 * read through its own setter and getter. Unset strings read null and unset ints read 0.
 */
package com.pellalix.channelagent;

/**
 * One purchase as the game asks for it.
 */
public class PayRequest {
    private String orderId;
    private int currencyAmount;
    private String currencyName;
    /**
     * This is an int, like the currency amount, so only whole amounts can be carried.
     */
    private int moneyAmount;

    public void SetOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String GetOrderId() {
        return orderId;
    }

    public void SetCurrencyAmount(int currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public int GetCurrencyAmount() {
        return currencyAmount;
    }

    public void SetCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String GetCurrencyName() {
        return currencyName;
    }

    public void SetMoneyAmount(int moneyAmount) {
        this.moneyAmount = moneyAmount;
    }

    public int GetMoneyAmount() {
        return moneyAmount;
    }
}
