package com.bribetor.ischool.picselected;

import java.util.ArrayList;
import java.util.List;

/**
 * The local images picked for a post: their paths in drr and their count in max. The image viewer
 * removes entries in its "send" mode.
 */
public class Bimp {
    public static List<String> drr = new ArrayList<String>();
    public static int max = 0;
}
