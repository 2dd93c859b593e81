// Stand-in for the tmsdk coin SDK's CoinRequestInfo.
package com.tmsdk.module.coin;

public class CoinRequestInfo {
    public String accountId;
    public String loginKey;
}
