/*
 * Serializable holder for one image entry's paths, download flag, category and date; the paths
 * start empty and the flag starts at 0.
 */
package com.valviria.bx.prasadiklib;

import java.io.Serializable;

public class ImageDataLatest  implements Serializable {
    String imageFilePath;
    String zipFilePath;
    int isDownload;
    String categoryName;
    String fileDate;
    String bigImageFilePath;

    public ImageDataLatest()
    {

        imageFilePath = "";
        zipFilePath = "";
        isDownload = 0;
        bigImageFilePath = "";
    }
}
