/*
 * Posts form fields and an optional file as a multipart/form-data request over HttpURLConnection,
 * blocking the caller until the response is read. Progress and the final status and body go to one
 * shared listener, so setOnUploadProcessListener must be called before uploadFile. The instance is
 * a lazily created singleton, so every caller shares that listener and the last-duration counter.
 */
package com.welnorex.frame.http;

import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data上传文件和参数，结果通过OnUploadProcessListener回调（在调用线程）
 */
public class UploadUtil {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static UploadUtil uploadUtil;
	/**
	 * Duration of the last upload that got a response, in whole seconds.
	 */
	private static int requestTime = 0;
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	/**
	 * Shared by all callers of the singleton; the most recent set wins.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.onUploadProcessListener = listener;
	}

	/**
	 * 上传文件，filePath为空时只提交参数
	 */
	public void uploadFile(String filePath, String fileKey, String requestURL,
			Map<String, String> param) {
		long start = System.currentTimeMillis();
		// A random UUID separates the parts, and the same value must be used in the Content-Type
		// header, in every part and in the closing line.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL)
					.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// Each field is written as "--boundary", a Content-Disposition header naming the key,
			// a blank line, the value and a CRLF, all in UTF-8.
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					dos.write((PREFIX + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			if (StringUtils.isNotBlank(filePath)) {
				File file = new File(filePath);
				// The total size is reported before any bytes are sent, so the listener can size
				// its progress display. It is cast to int.
				onUploadProcessListener.initUpload((int) file.length());
				dos.write((PREFIX + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + fileKey
						+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
						+ "Content-Type: application/octet-stream" + LINE_END
						+ LINE_END).getBytes("UTF-8"));
				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[4096];
				int len, curLen = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
					curLen += len;
					// Reports the running total after each chunk of up to 4096 bytes. A 10000-byte
					// file reports 4096, 8192 and then 10000.
					onUploadProcessListener.onUploadProcess(curLen);
				}
				is.close();
				dos.write(LINE_END.getBytes("UTF-8"));
			}
			// The closing "--boundary--" line ends the multipart body, whether or not a file part
			// was written.
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			dos.flush();
			int res = conn.getResponseCode();
			// Codes from 400 up read the error stream, so the listener still gets the server's
			// body. A null stream gives an empty body.
			InputStream in = res < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while (in != null && (b = in.read()) != -1) {
				out.write(b);
			}
			// Integer division truncates, so 2.7 seconds is stored as 2. It is set only when a
			// response arrives.
			requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
			onUploadProcessListener.onUploadDone(res, out.toString("UTF-8"));
		} catch (Exception e) {
			LogUtil.ErrorLog(e);
			// Any failure is reported as status 0 with a message, so listeners can tell it apart
			// from real HTTP codes.
			onUploadProcessListener.onUploadDone(0, "上传失败：" + e.getMessage());
		}
	}

	/**
	 * 最近一次上传的耗时（秒）
	 */
	public static int getRequestTime() {
		return requestTime;
	}
}
