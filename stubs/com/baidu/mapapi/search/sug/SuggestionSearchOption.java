// Small working replacement for the Baidu suggestion search's SuggestionSearchOption.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
	String keyword;

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	// The place list is not split by city, so the city is not kept.
	public SuggestionSearchOption city(String city) {
		return this;
	}
}
