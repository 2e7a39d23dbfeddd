/*
 * Checks ResourceIds lookups from resource names to ids, and the FileUtil helpers for app-private
 * text files, forced deletion and size labels.
 */
package com.elnoren.mobile.downloadcenter;

import android.content.Context;

import com.elnoren.mobile.downloadcenter.download.ResourceIds;
import com.elnoren.mobile.downloadcenter.file.FileUtil;
import com.elnoren.mobile.zhangshangxiatu.AppTestRunner;
import com.elnoren.mobile.zhangshangxiatu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class ResourceAndFileTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resourceIdsByName() {
        ResourceIds ids = ResourceIds.getInstance(context);
        assertEquals(R.string.app_name, ids.getStringId("app_name"));
        assertEquals(R.layout.activity_downloadcenter, ids.getLayoutId("activity_downloadcenter"));
        // An unknown name gives -1, while any colour lookup throws IllegalArgumentException
        // because the app's R class has no color type.
        assertEquals(-1, ids.getStringId("no_such_string"));
        try {
            ids.getColorId("any_color");
            fail("the app has no R.color");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void fileHelpers() throws Exception {
        FileUtil.writeFile(context, "data.txt", "first");
        // The second write replaces the content rather than appending to it, and non-ASCII text
        // survives the round trip. A file that does not exist reads as an empty string.
        FileUtil.writeFile(context, "data.txt", "second 第二");
        assertEquals("second 第二", FileUtil.readFile(context, "data.txt"));
        assertEquals("", FileUtil.readFile(context, "missing.txt"));

        File file = File.createTempFile("force", ".tmp");
        assertTrue(FileUtil.forceDelete(file));
        assertFalse(file.exists());

        // 1572864 is 1.5 × 1024² and 1610612736 is 1.5 × 1024³, so the labels are 1.5M and 1.5G,
        // each followed by a space.
        assertEquals("1.5M ", FileUtil.formatSize(1572864L));
        assertEquals("1.5G ", FileUtil.formatSize(1610612736L));
    }
}
