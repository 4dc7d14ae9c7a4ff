/*
 * A stand-in for Alibaba Cloud's HttpDnsService (a DNS service; not rebuilt). No caller asks it for an
 * address: names resolve through the system's DNS, so its settings change nothing.
 */
package com.alibaba.sdk.android.httpdns;

import java.util.ArrayList;

public class HttpDnsService {

    public void setPreResolveHosts(ArrayList<String> hosts) {
    }

    public void setPreResolveAfterNetworkChanged(boolean enable) {
    }

    public void setLogEnabled(boolean enable) {
    }
}
