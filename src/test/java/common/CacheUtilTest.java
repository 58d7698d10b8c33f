package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The on-disk caches the device list and the recorders use.
 */
public class CacheUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void objectsRoundTripAlsoUnderADirectoryKey() throws Exception {
        File dir = tmp.newFolder("LanDevices");
        List<String> devices = new ArrayList<>();
        devices.add("cam-1");
        devices.add("cam-2");

        assertNull(CacheUtil.read(dir.getPath()));
        assertTrue(CacheUtil.write(devices, dir.getPath()));
        assertEquals(devices, CacheUtil.readCache(dir.getPath()));
        assertEquals(devices, CacheUtil.readObject(dir.getPath()));

        File file = new File(tmp.getRoot(), "a/b/list.obj");
        assertTrue(CacheUtil.writeCache(devices, file.getPath()));
        assertEquals(devices, CacheUtil.read(file.getPath()));
        assertFalse(CacheUtil.write(new Object(), file.getPath()));
    }

    @Test
    public void filesCopyDeleteAndPathChecks() throws Exception {
        File src = tmp.newFile("index.tmp");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(new byte[]{1, 2, 3});
        }
        String dst = new File(tmp.getRoot(), "cloud/day/index").getPath();
        assertTrue(CacheUtil.copyFile(src.getPath(), dst));
        assertEquals(3, new File(dst).length());
        assertTrue(CacheUtil.isFileExist(dst));

        assertTrue(CacheUtil.deleteFile(src.getPath()));
        assertFalse(CacheUtil.exists(src.getPath()));
        assertFalse(CacheUtil.copyFile(src.getPath(), dst));

        String capture = new File(tmp.getRoot(), "capture/new/pic.jpg").getPath();
        assertFalse(CacheUtil.checkPath(capture, true));
        assertTrue(CacheUtil.checkPath(capture, false));
        assertTrue(new File(capture).getParentFile().isDirectory());
        assertTrue(CacheUtil.hasFreeSpace(capture, 1));
        assertFalse(CacheUtil.hasFreeSpace(capture, Integer.MAX_VALUE));
    }
}
