/*
 * Plain holder that pairs one CommonComment with its replies. Unlike LayeringCommentV2, it is not
 * Serializable.
 */
package com.ralsarex.mobile72.js.data.model;

import java.util.List;

/**
 * 留言二级结构
 */
public class LayeringComment {

	public CommonComment parent;
	public List<CommonComment> childs;

}
