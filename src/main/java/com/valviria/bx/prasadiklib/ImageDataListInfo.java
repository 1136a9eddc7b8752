/*
 * Serializable holder for an image set's id, destination path and two lists of file paths. Each
 * list arrives as one pipe-separated string and is split when set. The index and lookup getters
 * return "", -1 or 0 instead of throwing when the index is out of range or the list was never set.
 * They do the same when the list was set from an empty string. setImageList also keeps the
 * original string, which getImageList returns.
 */
package com.valviria.bx.prasadiklib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageDataListInfo implements Serializable {
    public static final String EXTRA = "com.valviria.photodude.IMAGEDATA_LIST_INFO_EXTRA";
    private String myImageId;
    private List<String> myImagePathList;
    private List<String> myListFilePathList;
    private String myImageList;
    private String myImageDestPath;


    public ImageDataListInfo()
    {
        new ArrayList<>();
    }
    public String getImageList()
    {
        return myImageList;
    }
    public void setImageList(String imageList)
    {
        myImageList = imageList;
        convertStringtoList(imageList);
    }
    /**
     * Unlike setImageList, this keeps no raw string, so no getter returns the original text.
     */
    public void setListFileList(String listFileList)
    {
        convertStringtoListFileList(listFileList);
    }
    public int getImageCount()
    {
        if(myImagePathList!=null)
            return myImagePathList.size();
        return 0;
    }
    public String getImagesDestPath()
    {
        return myImageDestPath;
    }
    public void setImagesDestPath(String destPath){  myImageDestPath = destPath;    }
    public String getImageId()
    {
        return myImageId;
    }
    public void setImageId(String id)
    {
        myImageId = id;
    }
    public String getImageFilePath(int index)
    {
        // For "a.png|b.png", index 1 gives "b.png", while index 2 or -1 gives "".
        if(index<0 || getImageCount() <= index)
            return "";
        return myImagePathList.get(index);
    }
    public String getListFilePathList(int index)
    {
        if(index<0 || myListFilePathList == null || myListFilePathList.size() <= index)
            return "";
        return myListFilePathList.get(index);
    }
    public int getImageFileIndex(String filePath)
    {
        if(myImagePathList!=null)
            return myImagePathList.indexOf(filePath);
        else
            return -1;
    }
    public int getListFileIndex(String filePath)
    {
        if(myListFilePathList!=null)
            return myListFilePathList.indexOf(filePath);
        else
            return -1;
    }
    /**
     * Arrays.asList gives a fixed-size list backed by the split array. An empty string maps to
     * null rather than to an empty list, and getImageCount reports that as 0. The argument must
     * not be null, because isEmpty is called on it directly.
     */
    private void convertStringtoList(String imageList)
    {

        if(!imageList.isEmpty()) {
            String pattern = "\\|";
            myImagePathList = Arrays.asList(imageList.split(pattern));
        }
        else
            myImagePathList = null;
    }
    private void convertStringtoListFileList(String listFileList)
    {
        if(!listFileList.isEmpty()) {
            String pattern = "\\|";
            myListFilePathList = Arrays.asList(listFileList.split(pattern));
        }
        else
            myListFilePathList = null;
    }

}
