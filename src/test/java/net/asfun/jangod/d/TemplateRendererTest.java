package net.asfun.jangod.d;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateRendererTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static class Post {
        public boolean hasHero;
        private final String author;

        Post(String author, boolean hasHero) {
            this.author = author;
            this.hasHero = hasHero;
        }

        public String getAuthor() {
            return author;
        }
    }

    @Test
    public void rendersLoopsConditionsAndFieldsAsTheArticleAndThreadPagesUseThem() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "t.html"));
        out.write(("{% for post in postlist %}<p>{{ loop.index }}:{{ post.author }}{% if post.hasHero %}+{% else %}-{% endif %}</p>{% endfor %}"
                + "{% if hasComment and fontInfo == 2 %}{{ comments.0 }}{% endif %}{# hidden #}{{ missing }}").getBytes("utf-8"));
        out.close();
        net.asfun.jangod.a.a application = new net.asfun.jangod.a.a();
        application.a().b(folder.getRoot().getAbsolutePath());
        application.a().a(Locale.CHINESE);
        application.a().a("utf-8");
        Map<String, Object> values = new HashMap<String, Object>();
        List<Post> posts = Arrays.asList(new Post("甲", true), new Post("b", false));
        values.put("postlist", posts);
        values.put("hasComment", true);
        values.put("fontInfo", 2);
        values.put("comments", Arrays.asList("<i>c</i>"));

        assertEquals("<p>1:甲+</p><p>2:b-</p><i>c</i>", new a(application).a("t.html", values));
    }
}
