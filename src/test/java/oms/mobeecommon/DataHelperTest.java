package oms.mobeecommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel with an item, its text and a picture goes into the content store, comes back, and is deleted whole. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    @Test
    public void componentWithItemTextAndPictureIsSavedReadAndDeleted() {
        Context ctx = RuntimeEnvironment.getApplication();
        ContentResolver cr = ctx.getContentResolver();
        ConfigStore.setValue(cr, "borqs.mReader", "dataRoot", new File(ctx.getCacheDir(), "mreader").getPath());
        DataHelper.pkgFile = null;

        Component comp = new Component();
        comp.componentId = "c1";
        comp.title = "News";
        comp.urlPattern = "http://127.0.0.1/list?id={0}";
        comp.imageComponent = true;
        assertTrue(DataHelper.insertComp(cr, comp));
        Component empty = new Component();
        empty.componentId = "c2";
        assertTrue(DataHelper.insertComp(cr, empty));
        FileItem item = new FileItem();
        item.componentId = "c1";
        item.itemId = "i1";
        item.title = "First";
        item.imageFlag = true;
        item.imageNum = 1;
        assertTrue(DataHelper.insertFileInfo(cr, item));
        String pic = CacheFile.buildCacheFileName("i1", 1, "jpg");
        assertTrue(DataHelper.saveTxt(cr, "c1", "i1", "text".getBytes()));
        assertTrue(DataHelper.saveUriData(cr, DataHelper.getPicUri("c1", "i1", pic), new byte[] { 1, 2, 3 }));

        Component back = DataHelper.getComp(cr, "c1");
        assertEquals("http://127.0.0.1/list?id={0}", back.urlPattern);
        assertTrue(back.imageComponent);
        assertEquals("First", ((FileTitleItem) DataHelper.getItems(cr, "c1").get(0)).title);
        assertArrayEquals("text".getBytes(), DataHelper.readUriData(cr, DataHelper.getTxtUri("c1", "i1", 1)));
        assertTrue(DataHelper.hasPic(cr, "c1", "i1", pic));

        // as on a later start, before anything opened the store: a channel without items first
        DataHelper.pkgFile.flush();
        DataHelper.pkgFile = null;
        DataHelper.deleteComp(cr, "c2");
        assertNull(DataHelper.getComp(cr, "c2"));
        DataHelper.deleteComp(cr, "c1");
        assertNull(DataHelper.getComp(cr, "c1"));
        assertNull(DataHelper.getItems(cr, "c1"));
        assertFalse(DataHelper.hasTxt(cr, "c1", "i1"));
        assertFalse(DataHelper.hasPic(cr, "c1", "i1", pic));
    }
}
