/*
 * Persists a result code for each id in the "colsubsresult" table through the ahibernate column
 * annotations.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "colsubsresult")
public class ColsubsResult extends Base implements Serializable{

	//一个流id
	@Column(name = "id")
	public long id;

	@Column(name = "result")
	public int result;

}
