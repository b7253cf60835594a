/*
 * Static helpers that fill fixed-length char arrays from strings and collect the file paths under
 * a folder tree.
 */
package service;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用控制用到的公共服务
 */
public class ServiceImpl {
	// 把字符串拷入定长字符数组，超长截断，其余位置填'\0'（命令对象复用，不能留下上一个更长字符串的尾部）
	public static void Str2CharArray(char[] dst, String src) {
		int len = Math.min(dst.length, src.length());
		src.getChars(0, len, dst, 0);
		Arrays.fill(dst, len, dst.length, '\0');
	}

	// 返回目录下（含子目录）所有文件的路径
	public static List<String> getFiles(String dir) {
		List<String> filePaths = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		// listFiles gives null for a missing path, a plain file or a read error, so each of these
		// yields an empty list.
		if (files == null) {
			return filePaths;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				filePaths.addAll(getFiles(file.getPath()));
			} else {
				filePaths.add(file.getPath());
			}
		}
		return filePaths;
	}
}
