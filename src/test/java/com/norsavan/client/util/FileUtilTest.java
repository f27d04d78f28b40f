/*
 * Checks FileUtil's storage queries against Robolectric's shadowed Environment and StatFs. It also
 * covers the size formatting, the recursive delete inside a temporary folder and the MIME lookup
 * by file extension.
 */
package com.norsavan.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	/**
	 * TemporaryFolder gives each test a fresh directory and removes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the parent directories, so nested paths like sub/b.txt work, and writes a single
	 * byte.
	 */
	private static File write(File file) throws IOException {
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write("x");
		w.close();
		return file;
	}

	/** GlobleData falls back to internal storage when this directory is null or the size is 0. */
	@Test
	public void externalStorageIsNullAndEmptyUnlessMountedWithFreeSpace() {
		// When the card is unmounted, the directory is null and the size is 0, but the _NoSpace
		// variant still returns a directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(FileUtil.isSDCardMounted());
		assertNull(FileUtil.getExternalStorageDirectory());
		assertEquals(0, FileUtil.getExternalStorageSize());
		assertNotNull(FileUtil.getExternalStorageDirectory_NoSpace());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		// Stats are registered as total 100, free 20, available 10. The reported size is the 10
		// available blocks times BLOCK_SIZE, not the 20 free ones.
		ShadowStatFs.registerStats(root, 100, 20, 10);
		assertTrue(FileUtil.isSDCardMounted());
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, FileUtil.getExternalStorageSize());
		assertEquals(root, FileUtil.getExternalStorageDirectory());

		// A card that is mounted but has 0 available blocks also gives a null directory.
		ShadowStatFs.registerStats(root, 100, 0, 0);
		assertNull(FileUtil.getExternalStorageDirectory());
	}

	@Test
	public void internalSizeIsTheFreeSpaceOfThePathAndZeroWithoutOne() {
		// 40 available blocks times BLOCK_SIZE make up the size of this path.
		ShadowStatFs.registerStats("/data/data/x", 100, 50, 40);
		assertEquals(40L * ShadowStatFs.BLOCK_SIZE, FileUtil.getInternalStorageSizeByPath("/data/data/x"));
		assertEquals(0, FileUtil.getInternalStorageSizeByPath(null));
	}

	@Test
	public void sizesAreBytesThenTwoDecimalsOfKMAndG() {
		Locale before = Locale.getDefault();
		// The US locale fixes the decimal separator as '.'. The finally block restores the
		// previous default for the other tests.
		Locale.setDefault(Locale.US);
		try {
			assertEquals("512B", FileUtil.convertUnit(512));
			assertEquals("2.00K", FileUtil.convertUnit(2048));
			// 1536 / 1024 = 1.5, which is printed with two decimals as "1.50K". Likewise 3 * 512
			// MiB is 1.5 GiB, or "1.50G".
			assertEquals("1.50K", FileUtil.convertUnit(1536));
			assertEquals("3.00M", FileUtil.convertUnit(3 * 1024 * 1024));
			assertEquals("1.50G", FileUtil.convertUnit(3L * 512 * 1024 * 1024));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void deleteFileAndDirectoryRemovesTheWholeTree() throws IOException {
		File dir = tmp.newFolder("Bossmail_xiazai");
		write(new File(dir, "a.txt"));
		write(new File(dir, "sub/b.txt"));
		// Returns true and removes the folder together with its nested subfolder and files.
		assertTrue(FileUtil.deleteFileAndDirectory(dir.getPath()));
		assertFalse(dir.exists());

		File single = write(new File(tmp.getRoot(), "c.bin"));
		FileUtil.deleteFile(single.getPath());
		assertFalse(single.exists());
		// A second delete of the now missing file completes without throwing.
		FileUtil.deleteFile(single.getPath());
	}

	/** The attachment viewers test for "text/plain", the rar type and the wildcard by name. */
	@Test
	public void mimeTypeComesFromTheExtension() {
		assertEquals("text/plain", FileUtil.getMIMEType("Notes.TXT"));
		assertEquals("text/plain", FileUtil.getMIMEType(new File("/sdcard/x/readme.txt")));
		assertEquals("application/x-rar-compressed", FileUtil.getMIMEType("a.rar"));
		assertEquals("image/jpeg", FileUtil.getMIMEType("photo.jpg"));
		assertEquals("*/*", FileUtil.getMIMEType("no_extension"));
		assertEquals("*/*", FileUtil.getMIMEType("a.unknownext"));
	}
}
