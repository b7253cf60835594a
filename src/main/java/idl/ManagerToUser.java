/*
 * Serializable reply sample, written whole by Java serialization, so every field must stay
 * serializable and serialVersionUID must match on both ends.
 */
package idl;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 资源管理器到用户的命令应答样本（Topic_RM2U_Cmd），字段形式同IDL编译器生成的数据类。
 * uiRetCode为0表示命令执行成功，负值表示失败。
 */
public class ManagerToUser implements Serializable {
	private static final long serialVersionUID = 1L;

	public char[] cUserName = new char[32];
	public int iControl;
	public int iTimeStamp;
	public char[] cCmpName = new char[64];
	public int uiRetCode;

	/**
	 * Returns Object, so callers cast the result.
	 */
	public static Object create() {
		return new ManagerToUser();
	}

	// 所有字段清零，数组长度不变
	public void clear() {
		Arrays.fill(cUserName, '\0');
		iControl = 0;
		iTimeStamp = 0;
		Arrays.fill(cCmpName, '\0');
		uiRetCode = 0;
	}
}
