package com.zhanting;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUnloadingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unpacksAnIcsPackageIntoTheFolderBesideIt() throws Exception {
		File ics = new File(tmp.getRoot(), "demand/guide.ics");
		ics.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ics))) {
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write("<html>guide</html>".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("img/"));
			zip.putNextEntry(new ZipEntry("img/a.txt"));
			zip.write("a".getBytes(StandardCharsets.UTF_8));
		}
		// as MainActivity does for a downloaded on-demand .ics
		ZipUnloading.unzip(ics.getPath(), ics.getPath().replace(".ics", ""));

		assertEquals("<html>guide</html>", new String(Files.readAllBytes(new File(tmp.getRoot(), "demand/guide/index.html").toPath()), StandardCharsets.UTF_8));
		assertEquals("a", new String(Files.readAllBytes(new File(tmp.getRoot(), "demand/guide/img/a.txt").toPath()), StandardCharsets.UTF_8));
	}
}
