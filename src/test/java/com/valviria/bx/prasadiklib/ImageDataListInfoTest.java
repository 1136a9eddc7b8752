/*
 * Pins how ImageDataListInfo splits pipe-separated image and list-file strings into a count,
 * lookups by index and by name, and empty answers for missing or out-of-range entries.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ImageDataListInfoTest {

    @Test
    public void pipeSeparatedListsGiveCountsIndexesAndPaths() {
        ImageDataListInfo info = new ImageDataListInfo();
        info.setImageList("a.jpg||b.jpg|");
        info.setListFileList("x.json|y.json");

        // "a.jpg||b.jpg|" counts 3: the empty middle entry keeps index 1 and b.jpg index 2, while
        // the trailing pipe adds no entry.
        assertEquals(3, info.getImageCount());
        assertEquals("", info.getImageFilePath(1));
        assertEquals("b.jpg", info.getImageFilePath(2));
        assertEquals(2, info.getImageFileIndex("b.jpg"));
        assertEquals(-1, info.getImageFileIndex("c.jpg"));
        assertEquals("y.json", info.getListFilePathList(1));
        assertEquals(0, info.getListFileIndex("x.json"));
    }

    @Test
    public void emptyListsAndOutOfRangeIndexesAnswerEmpty() {
        ImageDataListInfo info = new ImageDataListInfo();
        // Before any setter runs, lookups answer -1 or an empty string rather than throwing.
        assertEquals(-1, info.getImageFileIndex("a.jpg"));
        assertEquals(-1, info.getListFileIndex("a.json"));
        assertEquals("", info.getListFilePathList(0));

        info.setImageList("a.jpg");
        assertEquals("", info.getImageFilePath(-1));
        assertEquals("", info.getImageFilePath(1));
        // An empty string counts as zero entries, not as one empty entry.
        info.setImageList("");
        info.setListFileList("");
        assertEquals(0, info.getImageCount());
        assertEquals("", info.getImageFilePath(0));
        assertEquals(-1, info.getListFileIndex("a.json"));
    }
}
