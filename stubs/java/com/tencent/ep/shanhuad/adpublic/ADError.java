// Stand-in for the shanhu ad SDK's ADError: an error code and message.
package com.tencent.ep.shanhuad.adpublic;

public class ADError {
    public int code;
    public String msg;
}
