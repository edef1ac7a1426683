/*
 * Writes a string to a file as UTF-8 and creates missing parent directories; append adds to the
 * end, otherwise the file is replaced.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件工具类
 */
public class FileUtils {
	private static final String LOGTAG = LogUtil.makeLogTag(FileUtils.class);

	/**
	 * 写入文件，没有的上级目录会被创建
	 */
	public static boolean writeFile(String content, String fileName, boolean append) {
		File file = new File(fileName);
		File parent = file.getParentFile();
		// The result of mkdirs is ignored; a failure shows up as the IOException below, which
		// yields false.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8")) {
			writer.write(content);
			return true;
		} catch (IOException e) {
			LogUtil.e(LOGTAG, "writeFile() " + fileName, e);
			return false;
		}
	}
}
