/* Stand-in for WeChat's old SDK (not served by any registry): only the members this project calls. */
package com.tencent.mm.sdk.constants;

/** The type of a WeChat answer, as BaseResp.getType gives it. */
public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;
}
