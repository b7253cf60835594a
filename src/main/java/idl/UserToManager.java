/*
 * Serializable command sample that holds the fields of every kind of command, though each command
 * fills only some of them. clear lets one object be reused without carrying values over from an
 * earlier command.
 */
package idl;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 用户到资源管理器的命令样本（Topic_U2RM_Cmd），字段形式同IDL编译器生成的数据类。
 * 定长字符数组按IDL中的长度分配；cFileName携带上传文件的内容，其长度即单个文件的上传上限。
 */
public class UserToManager implements Serializable {
	private static final long serialVersionUID = 1L;

	public int uiBegin;
	public char[] cUserName = new char[32];
	public int iControl;
	public int iTimeStamp;
	public char[] cCmpID = new char[64];
	public char[] cCmpName = new char[64];
	public char[] cExecCmpName = new char[64];
	public char[] cExecFileName = new char[256];
	public int iLeastCoreNum;
	public int iBestCoreNum;
	public float fNeedMem;
	public char[] cUploadFileName = new char[256];
	public char[] cUploadFilePath = new char[256];
	public int iFileNum;
	public int iFileId;
	public int iFileSize;
	/**
	 * Holds 65536 chars. Serialization writes the whole array with every sample, so even a command
	 * with no file content carries all of it.
	 */
	public char[] cFileName = new char[64 * 1024];

	public static Object create() {
		return new UserToManager();
	}

	// 所有字段清零，数组长度不变
	public void clear() {
		uiBegin = 0;
		Arrays.fill(cUserName, '\0');
		iControl = 0;
		iTimeStamp = 0;
		Arrays.fill(cCmpID, '\0');
		Arrays.fill(cCmpName, '\0');
		Arrays.fill(cExecCmpName, '\0');
		Arrays.fill(cExecFileName, '\0');
		iLeastCoreNum = 0;
		iBestCoreNum = 0;
		fNeedMem = 0;
		Arrays.fill(cUploadFileName, '\0');
		Arrays.fill(cUploadFilePath, '\0');
		iFileNum = 0;
		iFileId = 0;
		iFileSize = 0;
		Arrays.fill(cFileName, '\0');
	}
}
