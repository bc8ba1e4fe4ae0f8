// Small working replacement of xUtils 2's RequestParams: string fields and file parts in order.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {
	private final List<Map.Entry<String, String>> bodyParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new SimpleEntry<String, String>(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new SimpleEntry<String, File>(name, file));
	}

	// Read by HttpUtils, which sits in another package.
	public List<Map.Entry<String, String>> getBodyParams() {
		return bodyParams;
	}

	public List<Map.Entry<String, File>> getFileParams() {
		return fileParams;
	}
}
