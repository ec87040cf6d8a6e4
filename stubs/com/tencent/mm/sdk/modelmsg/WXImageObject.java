/* Stand-in for WeChat's old SDK (not served by any registry): only the members this project calls. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import net.sourceforge.simcpux.Util;

public class WXImageObject {
    /** The image's bytes, compressed by Util.bmpToByteArray. */
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        imageData = Util.bmpToByteArray(bitmap, false);
    }
}
