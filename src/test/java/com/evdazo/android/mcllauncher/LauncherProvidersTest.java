package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.mcllauncher.jobscheduler.LauncherProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The manifest's shared-data provider lists, hands out (through SharedFileProvider), writes and deletes files of <SHARED>. */
@RunWith(RobolectricTestRunner.class)
public class LauncherProvidersTest {

    private static final String DATA = "content://com.evdazo.android.shared_data";
    private ContentResolver resolver;
    private File shared;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherProgram.start();
        resolver = app.getContentResolver();
        shared = new File(MclEngineProxyHelper.resolvePathOrAlias("<SHARED>"));
        new File(shared, "docs").mkdirs();
        Files.write(new File(shared, "docs/notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> column(Cursor c) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        return values;
    }

    @Test
    public void sharedFilesAreListedAndHandedOut() throws Exception {
        assertTrue(column(resolver.query(Uri.parse(DATA + "/list/"), null, null, null, null)).contains("docs/"));
        assertEquals("[notes.txt]", column(resolver.query(Uri.parse(DATA + "/list/docs/*"), null, null, null, null)).toString());

        Cursor c = resolver.query(Uri.parse(DATA + "/file/com.other.app/docs/notes.txt"), null, null, null, null);
        assertTrue(c.moveToFirst());
        Uri fileUri = Uri.parse(c.getString(0));
        assertEquals(SharedFileProvider.AUTHORITY, fileUri.getAuthority());
        assertEquals("hello", new String(com.google.common.io.ByteStreams.toByteArray(resolver.openInputStream(fileUri)),
                StandardCharsets.UTF_8));
    }

    @Test
    public void otherAppsWriteAndDeleteSharedFiles() {
        ContentValues values = new ContentValues();
        values.put("data", "from app".getBytes(StandardCharsets.UTF_8));
        Uri written = resolver.insert(Uri.parse(DATA + "/file/com.other.app/out/result.txt"), values);

        assertEquals(SharedFileProvider.AUTHORITY, written.getAuthority());
        File file = new File(shared, "out/result.txt");
        assertTrue(file.isFile());
        assertEquals(1, resolver.delete(Uri.parse(DATA + "/file/com.other.app/out/result.txt"), null, null));
        assertFalse(file.exists());
    }

    @Test
    public void nothingOutsideTheSharedFolder() throws Exception {
        File secret = new File(shared.getParentFile(), "secret.txt");
        Files.write(secret.toPath(), "x".getBytes(StandardCharsets.UTF_8));

        assertNull(resolver.query(Uri.parse(DATA + "/file/com.other.app/../secret.txt"), null, null, null, null));
        assertEquals(0, resolver.delete(Uri.parse(DATA + "/file/com.other.app/../secret.txt"), null, null));
        assertTrue(secret.exists());
        assertNull(resolver.query(Uri.parse(DATA + "/file/nopackage"), null, null, null, null)); // no package part
        Cursor missing = resolver.query(Uri.parse(DATA + "/file/com.other.app/docs/none.txt"), null, null, null, null);
        assertEquals(0, missing.getCount());
    }
}
