/*
 * Names which IDL sample type a topic carries; the class keeps no state of its own.
 */
package dds;

/**
 * DDS域参与者。本机没有可用的DDS中间件，这是本项目自带的替代实现：
 * 样本由DDSCommunication经本机回环TCP在进程间传递，参与者本身不持有资源。
 */
public class DDSParticipant {
	// 主题上传递的IDL数据类型
	public static enum IDLType
	{
		UserToManagerType,    // idl.UserToManager，用户到资源管理器的命令
		ManagerToUserType;    // idl.ManagerToUser，资源管理器到用户的应答
	}
}
