// Small working replacement for the Baidu suggestion search: matches the keyword against the
// place list in places.json (beside this class) and answers on the main thread.
package com.baidu.mapapi.search.sug;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

public class SuggestionSearch {
	private static class Place {
		String key;
		String city;
		String district;
		double lat;
		double lng;
	}

	private static Place[] places;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike Baidu's online suggestion service, this stub matches the keyword, ignoring case,
	 * against the key or district of a local places.json list; the city has no effect.
	 */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		String word = option.keyword == null ? "" : option.keyword.trim().toLowerCase(Locale.ROOT);
		if (word.isEmpty()) {
			return false;
		}
		List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (Place p : places()) {
			if (p.key.toLowerCase(Locale.ROOT).contains(word)
					|| (p.district != null && p.district.toLowerCase(Locale.ROOT).contains(word))) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = p.key;
				info.city = p.city;
				info.district = p.district;
				info.pt = new LatLng(p.lat, p.lng);
				found.add(info);
			}
		}
		final SuggestionResult result = new SuggestionResult(found.isEmpty() ? null : found);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	private static synchronized Place[] places() {
		if (places == null) {
			try (Reader r = new InputStreamReader(
					SuggestionSearch.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8)) {
				places = new Gson().fromJson(r, Place[].class);
			} catch (Exception e) {
				throw new IllegalStateException("places.json unreadable", e);
			}
		}
		return places;
	}
}
