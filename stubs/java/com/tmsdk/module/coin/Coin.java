// Stand-in for the tmsdk coin SDK's Coin.
package com.tmsdk.module.coin;

public class Coin {
    public int totalCoin;
}
