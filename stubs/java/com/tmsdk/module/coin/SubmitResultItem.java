// Stand-in for the tmsdk coin SDK's SubmitResultItem.
package com.tmsdk.module.coin;

public class SubmitResultItem {
    public String orderId;
    public int coinNum;
}
