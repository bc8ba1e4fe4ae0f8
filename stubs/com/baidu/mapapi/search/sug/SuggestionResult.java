// Small working replacement for the Baidu suggestion search's SuggestionResult.
package com.baidu.mapapi.search.sug;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class SuggestionResult {
	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
		public LatLng pt;
	}

	private final List<SuggestionInfo> suggestions;

	SuggestionResult(List<SuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
