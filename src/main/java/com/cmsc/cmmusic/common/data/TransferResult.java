/*
 * Holds balance and trade number strings beside the inherited result code and message; toString
 * prints all four.
 */
package com.cmsc.cmmusic.common.data;

public class TransferResult extends Result {
    /**
     * Kept as text, so no numeric parsing or rounding happens here.
     */
    private String balance;
    private String tradeNum;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTradeNum() {
        return tradeNum;
    }

    public void setTradeNum(String tradeNum) {
        this.tradeNum = tradeNum;
    }

    @Override
    public String toString() {
        return "TransferResult [balance=" + balance + ", tradeNum=" + tradeNum + ", getResCode()=" + getResCode()
                + ", getResMsg()=" + getResMsg() + "]";
    }

}
