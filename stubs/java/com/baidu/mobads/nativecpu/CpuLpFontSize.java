// Stand-in for the Baidu content-union SDK's CpuLpFontSize: the landing page font size.
package com.baidu.mobads.nativecpu;

public enum CpuLpFontSize {
    REGULAR
}
