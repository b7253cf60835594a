/*
 * Exposes blocking application lifecycle commands (install, uninstall, load, unload, restart, stop
 * and pause) through AppCtrlThread. Each public method builds a new thread on the instance's
 * shared DDSParticipant with the matching ManagerControlType and sets the options it needs for
 * that command. It then starts the thread, waits with join and returns the thread's success flag,
 * so a call returns only after its command thread ends. The nested enums hold numeric codes for
 * task states and control commands, plus hardware type names. main is a hand-switched driver for
 * the install, load and uninstall paths.
 */
package appcontrol;

import dds.DDSParticipant;

import java.util.HashMap;
import java.util.Map;

public class AppControl 
{
	// 软件任务状态
	public static enum AppTaskState
	{
		/**
		 * Codes run 1 to 8 in declaration order. getNum and toString expose the code rather than
		 * the ordinal or the constant name, so Init prints as "1".
		 */
		Init(1),    // 初始化
		Installed(2),    // 已安装
		Loaded(3),    // 已加载
		startning(4),    // 运行中
		Paulsed(5),    // 暂停中
		Stoped(6),    // 停止
		Unloaded(7),    // 已卸载
		Uninstalled(8);    // 已删除
		/**
		 * Stored boxed; getNum unboxes it and toString calls Integer.toString on it.
		 */
		private Integer m_code;
		private AppTaskState(int code)
		{
			this.m_code = code;
		}
		public int getNum()
		{
			return m_code;
		}
		@Override
        public String toString(){
			return m_code.toString();
		}
	}
	
	// 硬件任务类型
	public static enum HardWareType
	{
		/**
		 * There are no explicit codes here, so toString gives the constant name, e.g. "Linux",
		 * which is what main stores as the hardware-type value.
		 */
		Linux,
		Windows,
		Sylix,
		VxWorks;
	}

	// 管理进程控制节点类型
	public static enum ManagerControlType
	{
		/**
		 * Codes are not contiguous (1 to 7, then 10 to 17), so a code cannot be derived from
		 * ordinal() and getNum must be used.
		 */
		RegisterWithoutCompile(1),//注册驻留
		RegisterWithCompile(2),//注册驻留（编译）
		deleteApp(3),//删除
		LoadWithoutPlan(4),//加载
		LoadWithPlan(5),//按规划加载
		GetHrResource(6),//获取硬件资源信息节点
		UnloadApp(7),//卸载
		CmpPause(10),//构件暂停
		CmpRestart(11),//构件重启
		CmpStop(12),//构件停止
		AppPause(13),//暂停
		AppRestart(14),//重启
		AppStop(15),//停止
		AppUpdateLoad(16),//更新加载   
		AppCompile(17);//重新编译
		private Integer m_code;
		private ManagerControlType(int code)
		{
			this.m_code = code;
		}
		public int getNum()
		{
			return m_code;
		}
		@Override
        public String toString(){
			return m_code.toString();
		}
	}
	
	/**
	 * One participant per AppControl, shared by every command thread this instance starts.
	 */
	DDSParticipant m_ddsParticipant = new DDSParticipant();
	/* **********************************************************************************
	 * 功能：     软件任务安装******************************************
	 * 输入： (1)cmpNameToHwType        //构件和硬件类型映射,Map<cmpTaskName,hwType>
	 *     (2)appID                     //软件任务ID
	 *     (3)appName                   //软件任务名称
	 *     (4)packinfoPath                 //cmpPackInfo配置文件路径，即构件集文件路径
	 *     (5)cmpResFilePath            //软件任务部署配置文件路径，即软硬件映射文件路径
	 *     (6)appProPath              //软件任务工程路径
	 * 返回：      返回该功能函数是否执行成功
	 * *********************************************************************************/
	public boolean appInstall(Map<String, String> cmpNameToHwType,int appID, String appName,String packinfoPath,String cmpResFilePath,String appProPath)
	{
		// Install sends the compiling registration code 2, not RegisterWithoutCompile.
		AppCtrlThread ctrlThread = new AppCtrlThread(m_ddsParticipant,ManagerControlType.RegisterWithCompile,appID, appName  );
		ctrlThread.setCmpNameToHwType(cmpNameToHwType);
		ctrlThread.setCmpNameToCmpId(packinfoPath);
		ctrlThread.setCmpResourceDeployFilePath(cmpResFilePath);
		ctrlThread.setAppProPath(appProPath);
		// start followed by join makes the call synchronous: the success flag is read after the
		// thread has run.
		ctrlThread.start();
		try 
		{
			ctrlThread.join();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// The result is read from this call's own thread object, so each call gets a separate flag
		// and nothing carries over between commands.
		boolean bSuccess = ctrlThread.isAppCtrlExecSuccess();
		
		return bSuccess;
	}
	
	
	/* **********************************************************************************
	 * 功能：     软件任务卸载******************************************
	 * 输入： (1)cmpNameToHwType        //构件和硬件类型映射,Map<cmpTaskName,hwType>
	 *     (2)appID                     //软件任务ID
	 *     (3)appName                   //软件任务名称
	 *     (4)packinfoPath                 //cmpPackInfo配置文件路径，即构件集文件路径
	 * 返回：      返回该功能函数是否执行成功
	 * *********************************************************************************/
	public boolean appUnInstall(Map<String, String> cmpNameToHwType,int appID, String appName,String packinfoPath)
	{
		// Uninstall sets the component-to-hardware map and the pack-info path but no project path
		// or resource deployment file.
		AppCtrlThread ctrlThread = new AppCtrlThread(m_ddsParticipant,ManagerControlType.deleteApp,appID, appName  );
		ctrlThread.setCmpNameToHwType(cmpNameToHwType);
		ctrlThread.setCmpNameToCmpId(packinfoPath);
		ctrlThread.start();
		try 
		{
			ctrlThread.join();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		boolean bSuccess = ctrlThread.isAppCtrlExecSuccess();
		return bSuccess;
	}
	
	/* **********************************************************************************
	 * 功能：     软件任务加载******************************************
	 * 输入： (1)cmpNameToHwType        //构件和硬件类型映射,Map<cmpTaskName,hwType>
	 *     (2)appID                     //软件任务ID
	 *     (3)appName                   //软件任务名称
	 *     (4)existDeployConfig             //是否存在的配置文件，true即存在按规划加载
	 *     (5)sysconfigPath             //SysConfig.xml配置文件路径
	 *     (6)appProPath              //软件任务工程路径
	 * 返回：      返回该功能函数是否执行成功
	 * *********************************************************************************/
	public boolean appLoad(Map<String, String> cmpNameToHwType,int appID, String appName,boolean existDeployConfig,String sysconfigPath,String appProPath)
	{
		// LoadWithoutPlan (code 4) is the default; existDeployConfig true switches to LoadWithPlan
		// (code 5).
		ManagerControlType cmdType = ManagerControlType.LoadWithoutPlan ;
		if( existDeployConfig == true )
		{
			cmdType = ManagerControlType.LoadWithPlan;
		}
		AppCtrlThread ctrlThread = new AppCtrlThread(m_ddsParticipant,cmdType,appID, appName  );
		// Load sets the project path and SysConfig path but not the component map.
		ctrlThread.setAppProPath(appProPath);
		ctrlThread.setSysconfigFilepath(sysconfigPath);
		ctrlThread.start();
		try 
		{
			ctrlThread.join();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		boolean bSuccess = ctrlThread.isAppCtrlExecSuccess();
		return bSuccess;
	}
	
	/* **********************************************************************************
	 * 功能：     软件任务卸载******************************************
	 * 输入： (1)cmpNameToHwType        //构件和硬件类型映射,Map<cmpTaskName,hwType>
	 *     (2)appID                     //软件任务ID
	 *     (3)appName                   //软件任务名称
	 * 返回：      返回该功能函数是否执行成功
	 * *********************************************************************************/
	public boolean appUnload(Map<String, String> cmpNameToHwType,int appID, String appName)
	{
		// Unload, restart, stop and pause pass only the command code, app ID and name to the
		// thread.
		AppCtrlThread ctrlThread = new AppCtrlThread(m_ddsParticipant,ManagerControlType.UnloadApp,appID, appName  );
		ctrlThread.start();
		try 
		{
			ctrlThread.join();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		boolean bSuccess = ctrlThread.isAppCtrlExecSuccess();
		return bSuccess;
	}
	
	/* **********************************************************************************
	 * 功能：     软件任务重启******************************************
	 * 输入： (1)cmpNameToHwType        //构件和硬件类型映射,Map<cmpTaskName,hwType>
	 *     (2)appID                     //软件任务ID
	 *     (3)appName                   //软件任务名称
	 * 返回：      返回该功能函数是否执行成功
	 * *********************************************************************************/
	public boolean appRestart(Map<String, String> cmpNameToHwType,int appID, String appName)
	{
		// Restart sends the application-level code 14, not CmpRestart 11.
		AppCtrlThread ctrlThread = new AppCtrlThread(m_ddsParticipant,ManagerControlType.AppRestart,appID, appName  );
		ctrlThread.start();
		try 
		{
			ctrlThread.join();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		boolean bSuccess = ctrlThread.isAppCtrlExecSuccess();
		return bSuccess;
	}
	
	/* **********************************************************************************
	 * 功能：     软件任务停止******************************************
	 * 输入： (1)cmpNameToHwType        //构件和硬件类型映射,Map<cmpTaskName,hwType>
	 *     (2)appID                     //软件任务ID
	 *     (3)appName                   //软件任务名称
	 * 返回：      返回该功能函数是否执行成功
	 * *********************************************************************************/
	public boolean appStop(Map<String, String> cmpNameToHwType,int appID, String appName)
	{
		// AppStop sends code 15.
		AppCtrlThread ctrlThread = new AppCtrlThread(m_ddsParticipant,ManagerControlType.AppStop,appID, appName  );
		ctrlThread.start();
		try 
		{
			ctrlThread.join();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		boolean bSuccess = ctrlThread.isAppCtrlExecSuccess();
		return bSuccess;
	}
	
	/* **********************************************************************************
	 * 功能：     软件任务暂停******************************************
	 * 输入： (1)cmpNameToHwType        //构件和硬件类型映射,Map<cmpTaskName,hwType>
	 *     (2)appID                     //软件任务ID
	 *     (3)appName                   //软件任务名称
	 * 返回：      返回该功能函数是否执行成功
	 * *********************************************************************************/
	public boolean appPause(Map<String, String> cmpNameToHwType,int appID, String appName)
	{
		// AppPause sends code 13.
		AppCtrlThread ctrlThread = new AppCtrlThread(m_ddsParticipant,ManagerControlType.AppPause,appID, appName  );
		ctrlThread.start();
		try 
		{
			ctrlThread.join();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		boolean bSuccess = ctrlThread.isAppCtrlExecSuccess();
		return bSuccess;
	}
	
	
	public static void main(String[] args) 
	{
		// 所有构件类型
		Map<String, String> cmpNameToHwType = new HashMap<String, String>();
		// The values are enum names such as "Linux", taken through HardWareType.toString.
		cmpNameToHwType.put("CETC_2_2", HardWareType.Linux.toString());
		cmpNameToHwType.put("CETC_2_0", HardWareType.Linux.toString());
		cmpNameToHwType.put("CETC_2_1", HardWareType.Linux.toString());
		
		// 软件任务
		Integer appID = 2;
		String appName = "MTD_withCmap"; 
		AppControl appCtrlAppControl = new AppControl();
		// cmd selects the branch: 1 install, 2 load, 3 uninstall. Any other value runs nothing and
		// prints false.
		Integer cmd = 1;
		boolean bSuccess = false;
		switch(cmd)
		{
			// 1--------------注册-------------------
			case 1:
			{
				// Install also needs the resource mapping file and the project directory in
				// addition to the pack-info file.
				String packinfoPath = "E:\\npc\\visual_radar\\qt_pro\\MytestLi3\\MytestLi3_Exe_2013\\sysFile\\App\\ProjectXML\\appTaskXml\\cmpPackInfoWorkMode2.xml";
				String cmpResFilePath = "E:\\npc\\visual_radar\\qt_pro\\MytestLi3\\MytestLi3_Exe_2013\\sysFile\\App\\ProjectXML\\softwareToHardwareMappingXml\\workModeCmpResource2.xml";
				String appProPath = "E:\\npc\\visual_radar\\qt_pro\\MytestLi3\\MytestLi3_Exe_2013\\sysFile\\App\\Construction\\sigProcessProjects\\workMode2";
				bSuccess = appCtrlAppControl.appInstall(cmpNameToHwType, appID, appName, packinfoPath,cmpResFilePath,appProPath);
			}
			break;
			
			// 2--------------装载-------------------
			case 2:
			{
				// false selects LoadWithoutPlan; sysconfigPath is still passed to the thread.
				boolean existDeployConfig = false;
				String appProPath = "E:\\npc\\visual_radar\\qt_pro\\MytestLi3\\MytestLi3_Exe_2013\\sysFile\\App\\Construction\\sigProcessProjects\\workMode2";
				String sysconfigPath = "E:\\npc\\visual_radar\\qt_pro\\MytestLi3\\MytestLi3_Exe_2013\\sysFile\\App\\ProjectXML\\appTaskXml\\sysConfig2.xml";
				bSuccess = appCtrlAppControl.appLoad(cmpNameToHwType,appID, appName, existDeployConfig,sysconfigPath,appProPath);
			}
			break;

			// 3--------------卸载---------------
			case 3:
			{
				String packinfoPath = "E:\\npc\\visual_radar\\qt_pro\\MytestLi3\\MytestLi3_Exe_2013\\sysFile\\App\\ProjectXML\\appTaskXml\\cmpPackInfoWorkMode2.xml";
				bSuccess = appCtrlAppControl.appUnInstall(cmpNameToHwType,appID,appName,packinfoPath);
			}
			break;
			default:
				break;
		}
		// Prints the boolean returned by the chosen command.
		System.out.println(bSuccess);
		
	}

}
