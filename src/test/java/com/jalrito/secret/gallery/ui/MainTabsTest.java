package com.jalrito.secret.gallery.ui;

import static org.junit.Assert.assertEquals;

import app.gallery.files.HideFileManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainTabsTest extends MainScreenTestBase {

    @Test
    public void tabsListTheHiddenFoldersOnStorageInNameOrder() {
        // the default folders made at first start, plus one whose name starts in lower case
        HideFileManager.createVideoFolders(RuntimeEnvironment.getApplication());
        HideFileManager.createPhotoFolders(RuntimeEnvironment.getApplication());
        hidden(volume, 2, "album").mkdirs();

        MainActivity activity = startMain();

        assertEquals(Arrays.asList("Movies", "Private videos"), folderNames(activity));
        showTab(activity, 1);
        assertEquals(Arrays.asList("album", "Images", "Private Photos"), folderNames(activity));
    }
}
