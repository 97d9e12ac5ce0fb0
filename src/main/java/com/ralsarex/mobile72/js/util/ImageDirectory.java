/*
 * Serializable holder that pairs a name with a list of image files.
 */
package com.ralsarex.mobile72.js.util;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class ImageDirectory implements Serializable{
	public String name;
	public List<File> images;
}
