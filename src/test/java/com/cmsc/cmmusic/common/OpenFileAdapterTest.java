/*
 * Checks that OpenFileAdapter resets the third child of a recycled row. A row built for a folder
 * has a background there, and once getView reuses that row for a file the background is null.
 */
package com.cmsc.cmmusic.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The file list's rows: a row that showed a folder, recycled for a file, loses the folder arrow. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileAdapterTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void recycledFolderRowShowsFileWithoutArrow() throws Exception {
		// TemporaryFolder gives one real directory and one real file, and removes both after the
		// test.
		File folder = dir.newFolder("songs");
		File song = dir.newFile("song.mp3");
		OpenFileAdapter adapter = new OpenFileAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(folder, song));
		View row = adapter.getView(0, null, null);
		assertNotNull(((ViewGroup) row).getChildAt(2).getBackground());
		// Passing row as the convertView is what makes getView reuse the folder's row for the
		// file.
		assertNull(((ViewGroup) adapter.getView(1, row, null)).getChildAt(2).getBackground());
	}
}
