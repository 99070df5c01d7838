/*
 * Serializable wrapper around a list of BoonRecordsEntity. The field is package-private, and the
 * list is null until set.
 */
package com.netease.iplay.entity;

import com.netease.iplay.boon.entity.BoonRecordsEntity;

import java.io.Serializable;
import java.util.List;

public class RecordsEntity implements Serializable{
	List<BoonRecordsEntity> records;

	public List<BoonRecordsEntity> getRecords() {
		return records;
	}

	public void setRecords(List<BoonRecordsEntity> records) {
		this.records = records;
	}

	
}
