// Stands in for the Jangod template engine's application (net.asfun.jangod), under its obfuscated
// name. a() gives its configuration, which here is the application itself: the template folder
// (b), the locale and the template file encoding (a).
package net.asfun.jangod.a;

import java.util.Locale;

public class a {

    private String workspace = "";
    private Locale locale = Locale.getDefault();
    private String encoding = "utf-8";

    public a a() {
        return this;
    }

    public void b(String workspace) {
        this.workspace = workspace;
    }

    public void a(Locale locale) {
        this.locale = locale;
    }

    public void a(String encoding) {
        this.encoding = encoding;
    }

    public String getWorkspace() {
        return workspace;
    }

    public String getEncoding() {
        return encoding;
    }
}
