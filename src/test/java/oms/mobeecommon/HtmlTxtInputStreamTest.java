package oms.mobeecommon;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An article page's HTML becomes the text the reader shows (ItemDownloadTask.readText). */
@RunWith(RobolectricTestRunner.class)
public class HtmlTxtInputStreamTest {
    private final List<String> images = new ArrayList<>();

    private String text(String html, Charset charset) {
        byte[] txt = ItemDownloadTask.readText(html.getBytes(charset), new HtmlTagCallback() {
            public void onImageFound(String imgUrl) {
                images.add(imgUrl);
            }

            public void onMetaFound(String name, String value) {
            }
        });
        return new String(txt, StandardCharsets.UTF_8);
    }

    @Test
    public void tagsEndWhereTheyCloseAndTheTextAfterThemStays() {
        assertEquals("abc", text("<body>a<div><p>x</p></div>b<div><div>y</div></div>c</body>", StandardCharsets.UTF_8));
        assertEquals("a\nb", text("<body>a<br/>b</body>", StandardCharsets.UTF_8));
        assertEquals("ab", text("<body><input disabled>a<img alt=\"it's\" src=\"1.jpg\"/>b</body>", StandardCharsets.UTF_8));
        assertEquals("[1.jpg]", images.toString());
    }

    @Test
    public void entitiesAndCharsetsComeOutAsUtf8Text() throws Exception {
        assertEquals("AT&T x \u00a9", text("<body>AT&T <b>x</b> &copy;</body>", StandardCharsets.UTF_8));
        assertEquals(0xC2, new HtmlTxtInputStream(new ByteArrayInputStream("&copy;".getBytes()), null).read());
        assertEquals("caf\u00e9", text("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"/>"
                + "</head><body>caf\u00e9</body></html>", StandardCharsets.ISO_8859_1));
    }
}
