// Stands in for the Jangod template engine's renderer (net.asfun.jangod), under its obfuscated
// name: a(name, values) renders the Django-style template file "name" from the application's
// template folder. It knows {{ path }}, {# comment #}, {% for x in path %}...{% endfor %} (inside
// it loop.index counts from 1, loop.first, loop.last) and {% if cond %}...{% else %}...{% endif %},
// where cond is terms joined by "or"/"and", each "path", "not path", "a == b" or "a != b".
// A path is a name with ".key" steps: a map key, a getter (getKey/isKey), a public field or a list
// index; quoted strings and numbers are literals. Values are written as they are, unescaped; a
// missing one as nothing. Empty strings, lists and maps, zero, false and null count as false.
package net.asfun.jangod.d;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class a {

    private static final Pattern TOKEN = Pattern.compile("\\{\\{(.*?)\\}\\}|\\{%(.*?)%\\}|\\{#.*?#\\}", Pattern.DOTALL);

    private final net.asfun.jangod.a.a application;

    public a(net.asfun.jangod.a.a application) {
        this.application = application;
    }

    public String a(String templateFile, Map<String, Object> values) throws IOException {
        File file = new File(application.getWorkspace(), templateFile);
        StringBuilder text = new StringBuilder();
        Reader reader = new InputStreamReader(new FileInputStream(file), application.getEncoding());
        try {
            char[] buffer = new char[8192];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                text.append(buffer, 0, len);
            }
        } finally {
            reader.close();
        }
        // Each token is {kind, content}: kind is "text", "var" or the tag's first word.
        List<String[]> tokens = new ArrayList<String[]>();
        Matcher m = TOKEN.matcher(text);
        int last = 0;
        while (m.find()) {
            tokens.add(new String[]{"text", text.substring(last, m.start())});
            if (m.group(1) != null) {
                // A filter after a pipe, as in {{ name|escape }}, is not applied in this stub,
                // whereas Jangod runs the named filter on the value; here the whole text
                // "name|escape" is looked up as one name and prints nothing.
                tokens.add(new String[]{"var", m.group(1).trim()});
            } else if (m.group(2) != null) {
                String tag = m.group(2).trim();
                tokens.add(new String[]{tag.split("\\s+")[0], tag});
            }
            last = m.end();
        }
        tokens.add(new String[]{"text", text.substring(last)});
        StringBuilder out = new StringBuilder();
        render(tokens, 0, tokens.size(), new HashMap<String, Object>(values), out);
        return out.toString();
    }

    private void render(List<String[]> tokens, int from, int to, Map<String, Object> scope, StringBuilder out) throws IOException {
        for (int i = from; i < to; i++) {
            String[] token = tokens.get(i);
            if ("text".equals(token[0])) {
                out.append(token[1]);
            } else if ("var".equals(token[0])) {
                Object value = value(token[1], scope);
                out.append(value == null ? "" : String.valueOf(value));
            } else if ("for".equals(token[0]) || "if".equals(token[0])) {
                int elseAt = -1, end = i + 1;
                for (int depth = 0; end < to; end++) {
                    String kind = tokens.get(end)[0];
                    if ("for".equals(kind) || "if".equals(kind)) {
                        depth++;
                    } else if (("endfor".equals(kind) || "endif".equals(kind)) && depth-- == 0) {
                        break;
                    } else if ("else".equals(kind) && depth == 0) {
                        elseAt = end;
                    }
                }
                if (end == to) {
                    throw new IOException("no end tag for: " + token[1]);
                }
                if ("for".equals(token[0])) {
                    String[] words = token[1].split("\\s+", 4);
                    List<Object> items = items(value(words[3], scope));
                    for (int n = 0; n < items.size(); n++) {
                        Map<String, Object> loop = new HashMap<String, Object>();
                        loop.put("index", n + 1);
                        loop.put("first", n == 0);
                        loop.put("last", n == items.size() - 1);
                        Map<String, Object> inner = new HashMap<String, Object>(scope);
                        inner.put(words[1], items.get(n));
                        inner.put("loop", loop);
                        render(tokens, i + 1, end, inner, out);
                    }
                } else if (test(token[1].substring(2).trim(), scope)) {
                    render(tokens, i + 1, elseAt < 0 ? end : elseAt, scope, out);
                } else if (elseAt >= 0) {
                    render(tokens, elseAt + 1, end, scope, out);
                }
                i = end;
            }
        }
    }

    private boolean test(String condition, Map<String, Object> scope) {
        for (String any : condition.split("\\s+or\\s+")) {
            boolean all = true;
            for (String term : any.split("\\s+and\\s+")) {
                term = term.trim();
                String[] sides;
                if ((sides = term.split("\\s*==\\s*")).length == 2) {
                    all &= same(value(sides[0], scope), value(sides[1], scope));
                } else if ((sides = term.split("\\s*!=\\s*")).length == 2) {
                    all &= !same(value(sides[0], scope), value(sides[1], scope));
                } else if (term.startsWith("not ")) {
                    all &= !truth(value(term.substring(4).trim(), scope));
                } else {
                    all &= truth(value(term, scope));
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object x, Object y) {
        return x == null ? y == null : y != null && String.valueOf(x).equals(String.valueOf(y));
    }

    private static boolean truth(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        } else if (value instanceof CharSequence) {
            return ((CharSequence) value).length() > 0;
        } else if (value instanceof Collection || value instanceof Map || (value != null && value.getClass().isArray())) {
            return !items(value).isEmpty();
        }
        return value != null;
    }

    private static List<Object> items(Object value) {
        List<Object> items = new ArrayList<Object>();
        if (value instanceof Map) {
            items.addAll(((Map<?, ?>) value).values());
        } else if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        }
        return items;
    }

    private static Object value(String path, Map<String, Object> scope) {
        path = path.trim();
        if (path.length() > 1 && (path.charAt(0) == '"' || path.charAt(0) == '\'')) {
            return path.substring(1, path.length() - 1);
        }
        if (path.matches("-?\\d+(\\.\\d+)?")) {
            return path;
        }
        List<String> steps = Arrays.asList(path.split("\\."));
        Object value = scope.get(steps.get(0));
        for (String step : steps.subList(1, steps.size())) {
            value = step(value, step);
        }
        return value;
    }

    private static Object step(Object value, String name) {
        try {
            if (value == null) {
                return null;
            } else if (value instanceof Map) {
                return ((Map<?, ?>) value).get(name);
            } else if (name.matches("\\d+")) {
                List<Object> items = items(value);
                int index = Integer.parseInt(name);
                return index < items.size() ? items.get(index) : null;
            }
            String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (String getter : new String[]{"get" + suffix, "is" + suffix}) {
                try {
                    Method method = value.getClass().getMethod(getter);
                    return method.invoke(value);
                } catch (NoSuchMethodException e) {
                    // try the next way in
                }
            }
            return value.getClass().getField(name).get(value);
        } catch (Exception e) {
            return null;
        }
    }
}
