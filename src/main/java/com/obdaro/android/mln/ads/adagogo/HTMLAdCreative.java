/*
 * Holds an ad's HTML markup, handed back unchanged as its rendered value.
 */
package com.obdaro.android.mln.ads.adagogo;

import java.io.Serializable;

/** An ad's HTML. */
public class HTMLAdCreative implements Serializable {
    private String html;

    public String getRenderedValue() {
        return html;
    }
}
