/*
 * Named group of images; count starts at zero, separate from imageList.
 */
package com.bribetor.ischool.picselected;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
