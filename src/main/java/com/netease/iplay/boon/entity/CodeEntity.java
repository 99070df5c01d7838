/*
 * Wraps a list of ExchangeInfo under results, stored and returned as given, without copying.
 */
package com.netease.iplay.boon.entity;

import java.io.Serializable;
import java.util.List;

public class CodeEntity implements Serializable {

	List<ExchangeInfo> results;

	public List<ExchangeInfo> getResults() {
		return results;
	}

	public void setResults(List<ExchangeInfo> results) {
		this.results = results;
	}

}
