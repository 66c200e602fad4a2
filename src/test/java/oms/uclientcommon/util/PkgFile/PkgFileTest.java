package oms.uclientcommon.util.PkgFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PkgFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storesReadsDeletesAndReopens() throws Exception {
        String path = new File(tmp.getRoot(), "mreader.pak").getPath();
        PkgFile pak = new PkgFile();
        assertTrue(pak.open(path, true, 0));
        for (int i = 0; i < 300; i++) {
            assertTrue(pak.writeData("/comp/c" + i + "/icon", ("icon" + i).getBytes(), 0));
        }
        assertTrue(pak.writeData("/comp/c1/icon", "changed".getBytes(), 0));
        pak.delData("/comp/c2/icon", false);
        pak.flush();

        PkgFile again = new PkgFile();
        assertTrue(again.open(path, false, 0));
        assertArrayEquals("icon0".getBytes(), again.readData("/comp/c0/icon"));
        assertArrayEquals("changed".getBytes(), again.readData("/comp/c1/icon"));
        assertArrayEquals("icon299".getBytes(), again.readData("/comp/c299/icon"));
        assertNull(again.readData("/comp/c2/icon"));
    }

    @Test
    public void countsFollowOverwritesAndDeletes() throws Exception {
        PkgFile pak = new PkgFile();
        assertTrue(pak.open(new File(tmp.getRoot(), "mreader.pak").getPath(), true, 0));
        assertTrue(pak.writeData("/comp/c0/icon", "icon0".getBytes(), 0));
        assertTrue(pak.writeData("/comp/c1/icon", "icon1".getBytes(), 0));
        assertTrue(pak.writeData("/comp/c1/icon", "c1".getBytes(), 0));
        pak.delData("/comp/c0/icon", false);
        assertEquals(1, pak.getDataCnt());
        assertEquals(2, pak.getUsedSpace());
        assertEquals(8, pak.getDeletedSpace());
    }
}
