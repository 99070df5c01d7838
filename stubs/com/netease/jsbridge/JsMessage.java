// Stands in for the JS bridge's JsMessage (com.netease.jsbridge): one call from the page, naming
// the method, its JSON params and the id to answer it under.
package com.netease.jsbridge;

public class JsMessage {

    public int id;
    public String method;
    public String params;
}
