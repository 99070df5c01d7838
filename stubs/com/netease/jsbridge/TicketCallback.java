// Stands in for the JS bridge's TicketCallback (com.netease.jsbridge): the bridge's end on the page
// side, closed when the web view goes away.
package com.netease.jsbridge;

public interface TicketCallback {

    void close();
}
