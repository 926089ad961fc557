package com.belbetra.cm.frame;

import com.belbetra.cm.util.share.CldShareParse;

/**
 * A call from another app (the JSON after "param=" in the start intent, read with Gson): the app
 * to go back to (package and shown name), where to jump ("home", "navi" ...) and the route and
 * truck parameters.
 */
public class StdCall {
    public String pkgname;
    public String apptag;
    public String jump;
    public CldShareParse.StdCallParam param;
}
