/* Stand-in for WeChat's old SDK (not served by any registry): only the members this project calls. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
