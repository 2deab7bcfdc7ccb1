/*
 * Serializable image record: id, thumbnail path, full path and a selection flag, initially false.
 */
package com.bribetor.ischool.picselected;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
