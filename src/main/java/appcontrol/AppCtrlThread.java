package appcontrol;

import dds.DDSCommunication;
import dds.DDSParticipant;

import idl.ManagerToUser;
import idl.UserToManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import service.ServiceImpl;

/**
 * Runs one manager command per thread. Call the setters before start(): install needs the app
 * path, the hardware-type map, the component ids and the resources, and load needs the sysconfig
 * path and the app path.
 */
public class AppCtrlThread extends Thread {
	private String m_appProPath;
	private String m_sysconfigFilepath;
	private Map<String, String> m_cmpNameToHwType; 
	private Map<String, String> m_cmpNameToCmpId = new HashMap<String, String>(); 
	private Map<String, List<String>> m_cmpNameToCmpRes = new HashMap<String, List<String>>();
	private String m_cmpExecFileName = "srFrame_Mul.out"; //each component project will generate such an exec file
	/*********for dds communication************/
	private String m_userName = "DemoOrg";
	private Integer m_appID;
	private String m_appName;
	private long m_iTimeStamp;

	private Integer m_iDomain = 3;// DDS communication domain ID
	private String m_TopicNameM2U = "Topic_RM2U_Cmd";
	private String m_TopicNameU2M = "Topic_U2RM_Cmd";

	private DDSCommunication m_DDSU2M = null;
	private AppFeedBackThread m_appFeedBackThread = null;
	private DDSParticipant m_ddsParticipant = null;
	private AppControl.ManagerControlType m_cmdType;
	private UserToManager m_CmdU2M = (UserToManager)UserToManager.create();
	private Integer m_iBackTimeOut = 60;//60 s
	private String m_appDir;
	private Integer m_iPackinfoRetCode = 0;// -1 when the package info file cannot be read

	private boolean m_bIsSuccess = false;
	// a method to check if app control is successful
	public boolean isAppCtrlExecSuccess() {
		return m_bIsSuccess;
	}
	// initialization
	public AppCtrlThread(DDSParticipant ddsParticipant,
			AppControl.ManagerControlType cmdType, Integer appID, String appName) {
		m_ddsParticipant = ddsParticipant;
		m_cmdType = cmdType;
		m_appID = appID;
		m_appName = appName;
	}

	// set property:m_appProPath
	public void setAppProPath(String appProPath) {
		this.m_appProPath = appProPath;
		// substitute '\\' with '/'
		this.m_appProPath = this.m_appProPath.replace("\\", "/");
		File appPath = new File(this.m_appProPath);
		this.m_appDir = appPath.getName();//应用程序的名字
	}
	
	// set property:m_sysconfigFilepath
	public void setSysconfigFilepath(String sysconfigFilepath) {
		this.m_sysconfigFilepath = sysconfigFilepath;
	}
	
	// set property:m_cmpNameToHwType
	public void setCmpNameToHwType(Map<String, String> cmpNameToHwType) {
		this.m_cmpNameToHwType = cmpNameToHwType;		
	}
	
	// set property:m_cmpNameToCmpId,the caller should guarantee that m_cmpNameToHwType is set
	public void setCmpNameToCmpId(String packinfoPath) {
		// The check only prints a message and carries on. With an empty hardware-type map, no ids
		// are added.
		if (this.m_cmpNameToHwType.isEmpty()) {
			System.out.println("Please setCmpNameToHwType first!\n");
		}
		File file = new File(packinfoPath);
		// creating a reader of xml documents
		SAXReader reader = new SAXReader();
		Document doc = null;
		try {
			doc = reader.read(file);
			Element root = doc.getRootElement();
			Iterator<Element> iter = root.elementIterator();
			while (iter.hasNext()) {
				Element cmp = iter.next();
				String cmpName = cmp.attribute("cmpName").getValue();
				String id = cmp.attribute("cmpID").getValue();
				// Only components that already have a hardware type are kept, so the install loop
				// covers just those.
				if (this.m_cmpNameToHwType.containsKey(cmpName)) {
					this.m_cmpNameToCmpId.put(cmpName, id);
				}
			}
		} catch (DocumentException e) {
			// On a parse error the map keeps whatever it held before, and install and uninstall fail.
			e.printStackTrace();
			m_iPackinfoRetCode = -1;
		}
	}
	
	
	// set property:m_cmpNameToCmpRes
	public void setCmpResourceDeployFilePath(String cmpResFilePath) {
		File file = new File(cmpResFilePath);
		// creating a reader of xml documents
		SAXReader reader = new SAXReader();
		Document doc = null;
		try {
			doc = reader.read(file);
			Element root = doc.getRootElement();
			// Only the first workMode element is read.
			Iterator<Element> iter = root.element("workMode").elementIterator();
			while (iter.hasNext()) {
				Element cmp = iter.next();
				String cmpName = cmp.attribute("cmpName").getValue();
				String leastCoreNum = cmp.attribute("leastCoreNum").getValue();
				String bestCoreNum = cmp.attribute("bestCoreNum").getValue();
				String needMem = cmp.attribute("needMem").getValue();
				List<String> resList = new ArrayList<String>();
				// The order least, best, mem is fixed, because uploadCmpProjectFile reads indices
				// 0, 1 and 2.
				resList.add(leastCoreNum);
				resList.add(bestCoreNum);
				resList.add(needMem);
				this.m_cmpNameToCmpRes.put(cmpName, resList);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run(){
		// The truncated int form of this value is sent in every command and must match the ack's
		// iTimeStamp.
		m_iTimeStamp = System.currentTimeMillis();
		this.m_DDSU2M = new DDSCommunication(m_ddsParticipant, m_iDomain,
				DDSParticipant.IDLType.UserToManagerType, DDSCommunication.PubOrSubType.Pub, m_TopicNameU2M);
		this.m_appFeedBackThread = new AppFeedBackThread(m_ddsParticipant, m_iDomain,
				DDSParticipant.IDLType.ManagerToUserType, m_TopicNameM2U);
		if (m_DDSU2M == null || m_appFeedBackThread == null) {
			System.err.println("m_DDSU2M or m_appFeedBackThread create failed\n");
		} 
		else {
			//sleep 2s to wait for receiving thread trigger
			try{
				sleep(2000);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			//开始接收管理系统返回消息的线程
			m_appFeedBackThread.start();
			
			//执行并发送命令
			Integer iRetCode = appCmdExec();
			
			//handle ctrl result
			if(iRetCode == 0){//0表示成功
				// Success is set only when the command path returns exactly 0.
				m_bIsSuccess = true;
			}
			
			//结束接受系统反馈的线程并回收
			m_appFeedBackThread.stopRunning();
			try {
				m_appFeedBackThread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private Integer appCmdExec(){
		Integer iRetCode = -1;
		switch(this.m_cmdType){
		// want to install this app
		case RegisterWithoutCompile:{
		}
		// RegisterWithoutCompile falls through to here, so both register types install.
		case RegisterWithCompile:{
			iRetCode = appInstall();
			break;
		} 
		// want to uninstall this app
		case deleteApp:{
			iRetCode = appUnInstall();
			break;
		} 
		//　deploy this app
		case LoadWithoutPlan:{
		}
		case LoadWithPlan:{
		}
		case AppUpdateLoad:{
			// LoadWithoutPlan and LoadWithPlan fall through to here.
			iRetCode = appLoad();
			break;
		} 
		//　undeploy this app
		case UnloadApp:{
			iRetCode = appExecControl();
			break;
		} 
		// pause, restart, or stop components or the application
		case CmpPause:
		case CmpRestart:
		case CmpStop:
		case AppPause:
		case AppRestart:
		case AppStop:{
			iRetCode = appExecControl();
			break;
		} 
		// An unknown type returns -1 and sends nothing.
		default:{
			System.err.println("unexpected ManagerControlType");
		}
		}
		return iRetCode;
	}
	
	private Integer appInstall(){
		System.out.println("appInstall begin");
		Integer iAppRetCode = m_iPackinfoRetCode;
		m_CmdU2M.clear();
		m_CmdU2M.uiBegin = 0x55aa;
		ServiceImpl.Str2CharArray(m_CmdU2M.cUserName, m_userName);
		m_CmdU2M.iControl = m_cmdType.getNum();
		m_CmdU2M.iTimeStamp = (int)m_iTimeStamp;
		Iterator<Map.Entry<String, String>> iter = this.m_cmpNameToCmpId.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, String> entry = iter.next();		
			String cmpID = entry.getValue();
			String cmpName = entry.getKey();
			// Acks for this component are matched on "Cmp" plus the name, not on the id.
			String cCmpName = "Cmp"+cmpName;
			ServiceImpl.Str2CharArray(m_CmdU2M.cCmpID, cmpID);		
			ServiceImpl.Str2CharArray(m_CmdU2M.cCmpName, cCmpName);		
			ServiceImpl.Str2CharArray(m_CmdU2M.cExecCmpName, this.m_cmpExecFileName);
			//upload component project files 
			Integer retCode = uploadCmpProjectFile(cmpName);
			// Loop components return -1 and are skipped without waiting for an ack. An unreadable
			// file returns -2, which fails the install below.
			if(retCode == -1){
				continue;
			}					
			if(retCode == 0){
				retCode = handleAckOfManager(cCmpName);
			}
			// Only a negative ack stops the loop. A positive non-zero code goes on to the next
			// component.
			if(retCode < 0){//命令执行失败
				iAppRetCode = retCode;
				break;
			}
		}
		System.out.println("appInstall end");
		return iAppRetCode;
	}
	private Integer appUnInstall(){
		System.out.println("appUnInstall begin");
		Integer iAppRetCode = m_iPackinfoRetCode;
		m_CmdU2M.clear();
		m_CmdU2M.uiBegin = 0x55aa;
		ServiceImpl.Str2CharArray(m_CmdU2M.cUserName, m_userName);
		m_CmdU2M.iControl = m_cmdType.getNum();
		m_CmdU2M.iTimeStamp = (int)m_iTimeStamp;	
		Iterator<Map.Entry<String,String>> iter = this.m_cmpNameToCmpId.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, String> entry = iter.next();	
			String cmpName = entry.getKey();
			String cCmpName = "Cmp"+cmpName;
			ServiceImpl.Str2CharArray(m_CmdU2M.cCmpName, cCmpName);	
			Integer retCode = m_DDSU2M.cmmDataSend(m_CmdU2M);
			// If the send fails, the component is skipped and no ack is awaited.
			if(retCode != 0){
				continue;
			}		
			retCode = handleAckOfManager(cCmpName);
			if(retCode < 0){//命令执行失败
				iAppRetCode = retCode;
				break;
			}
		}
		System.out.println("appUnInstall end");
		return iAppRetCode;
	}
	private Integer appLoad(){
		System.out.println("appLoad begin");
		Integer iAppRetCode = 0;
		m_CmdU2M.clear();
		m_CmdU2M.uiBegin = 0x55aa;
		ServiceImpl.Str2CharArray(m_CmdU2M.cUserName, m_userName);
		m_CmdU2M.iControl = m_cmdType.getNum();
		m_CmdU2M.iTimeStamp = (int)m_iTimeStamp;				
		File file = new File(this.m_sysconfigFilepath);
		// The file is always uploaded as "sysconfig.xml", whatever its local name, into the app
		// directory.
		String fileName = "sysconfig.xml";
		ServiceImpl.Str2CharArray(m_CmdU2M.cUploadFileName, fileName);
		ServiceImpl.Str2CharArray(m_CmdU2M.cUploadFilePath, m_appDir);
		//geting the file content
		try{
			Integer iFileSizeMax = m_CmdU2M.cFileName.length;
			byte[] buffer = new byte[iFileSizeMax]; 
			DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file))); 
			// At most cFileName.length bytes are sent. Any longer file is cut there, and iFileSize
			// holds the count read (0 for an empty file, where read returns -1).
			Integer readLength = Math.max(dis.read(buffer, 0, iFileSizeMax), 0);
			m_CmdU2M.iFileSize = readLength;
			String fileContent = new String(buffer, 0, readLength);
			ServiceImpl.Str2CharArray(m_CmdU2M.cFileName, fileContent);
			dis.close(); 
		} catch (FileNotFoundException e) {
			e.printStackTrace(); 
			return -1;// an unreadable sysconfig file fails the load, nothing is sent
		} catch (IOException e) { 
			e.printStackTrace(); 
			return -1;
		}	
		// Load and control commands are keyed by user and app id, for example "DemoOrg_7" for app
		// 7.
		ServiceImpl.Str2CharArray(m_CmdU2M.cCmpID, (this.m_userName + "_" + this.m_appID.toString()));		
		ServiceImpl.Str2CharArray(m_CmdU2M.cCmpName, (this.m_userName + "_" + this.m_appID.toString()));
		Integer retCode = m_DDSU2M.cmmDataSend(m_CmdU2M);
		if(retCode == 0){
			retCode = handleAckOfManager((this.m_userName + "_" + this.m_appID.toString()));
			if(retCode < 0){//命令执行失败
				iAppRetCode = retCode;
			}
		}		
		System.out.println("appLoad end");
		return iAppRetCode;
	}
	private Integer appExecControl(){
		System.out.println("appExecControl begin");
		Integer iAppRetCode = 0;
		m_CmdU2M.clear();
		m_CmdU2M.uiBegin = 0x55aa;
		ServiceImpl.Str2CharArray(m_CmdU2M.cUserName, m_userName);
		m_CmdU2M.iControl = m_cmdType.getNum();
		m_CmdU2M.iTimeStamp = (int)m_iTimeStamp;				
		ServiceImpl.Str2CharArray(m_CmdU2M.cCmpID, (this.m_userName + "_" + this.m_appID.toString()));		
		ServiceImpl.Str2CharArray(m_CmdU2M.cCmpName, (this.m_userName + "_" + this.m_appID.toString()));
		Integer retCode = m_DDSU2M.cmmDataSend(m_CmdU2M);
		if(retCode == 0){
			retCode = handleAckOfManager((this.m_userName + "_" + this.m_appID.toString()));
			if(retCode < 0){//命令执行失败
				iAppRetCode = retCode;
			}
		}
		System.out.println("appExecControl end");
		return iAppRetCode;
	}

	// ready to upload component files, call cmmDataSend to transmit each file.
	// return -1 for loop components (nothing is uploaded), -2 when a file cannot be read (the
	// upload stops before sending it), otherwise 0
	private Integer uploadCmpProjectFile(String cmpName){
		if(cmpName.contains("_loop"))
			return -1;
		// assign cmpResLeastCoreNum, cmpResBestCoreNum, cmpNeedMem
		if(m_cmpNameToCmpRes.containsKey(cmpName)){
			List<String> resList = m_cmpNameToCmpRes.get(cmpName);
			m_CmdU2M.iLeastCoreNum = Integer.parseInt(resList.get(0));
			m_CmdU2M.iBestCoreNum = Integer.parseInt(resList.get(1));
			m_CmdU2M.fNeedMem = Float.parseFloat(resList.get(2));
		}
		else{// a component without resources sends none, not those of the previous component
			m_CmdU2M.iLeastCoreNum = 0;
			m_CmdU2M.iBestCoreNum = 0;
			m_CmdU2M.fNeedMem = 0;
		}
		
		System.out.printf("workModeName:%s cmpName:%s iLeastCoreNum:%d iBestCoreNum:%d fNeedMem:%f\n", 
				m_appName, cmpName, m_CmdU2M.iLeastCoreNum, m_CmdU2M.iBestCoreNum, m_CmdU2M.fNeedMem);
		// send exec file path
		String execFileName = this.m_appDir+"/SigProject"+cmpName+"/Debug";
		ServiceImpl.Str2CharArray(m_CmdU2M.cExecFileName, execFileName);
		// send file name
		// calculate the maximum file size
		String cmpProjectPath = this.m_appProPath+"/SigProject"+cmpName;
		List<String> filePaths = ServiceImpl.getFiles(cmpProjectPath);
		m_CmdU2M.iFileNum = filePaths.size();
		Integer iFileSizeMax = m_CmdU2M.cFileName.length;
		byte[] buffer = new byte[iFileSizeMax];
		int iFileIdx = 0;		
		
		for(String filePath : filePaths){
			m_CmdU2M.iFileId = iFileIdx;
			File file = new File(filePath);
			String fileName = file.getName();
			ServiceImpl.Str2CharArray(m_CmdU2M.cUploadFileName, fileName);
			String destFilePath = filePath;		
			//relative directory of application instead of component
			destFilePath = destFilePath.replace("\\", "/");
			// This makes the path relative to the app, not the component. For example, with
			// appProPath "/w/Radar", "/w/Radar/SigProjectA/src/x.c" becomes
			// "Radar/SigProjectA/src/x.c", and the next line strips "/x.c" to leave
			// "Radar/SigProjectA/src".
			destFilePath = destFilePath.replace(this.m_appProPath, this.m_appDir);
			destFilePath = destFilePath.substring(0, destFilePath.length() - fileName.length() - 1);	
			ServiceImpl.Str2CharArray(m_CmdU2M.cUploadFilePath, destFilePath);
			//geting the file content
			try{
				DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file))); 
				// The buffer is shared by all files, so only the bytes read now are sent. Each read
				// is capped at cFileName.length, and an empty file (read returns -1) sends 0 bytes.
				Integer readLength = Math.max(dis.read(buffer, 0, iFileSizeMax), 0);
				m_CmdU2M.iFileSize = readLength;
				String fileContent = new String(buffer, 0, readLength);
				ServiceImpl.Str2CharArray(m_CmdU2M.cFileName, fileContent);
				dis.close(); 
			} catch (FileNotFoundException e) {
				e.printStackTrace(); 
				return -2;
			} catch (IOException e) { 
				e.printStackTrace(); 
				return -2;
			}
			// send the file to manager via dds
			Integer ret = this.m_DDSU2M.cmmDataSend(m_CmdU2M);
			// A failed send is only logged. The upload still returns 0, so the caller waits for an
			// ack.
			if(ret != 0){
				System.out.println("failed to send file:" + fileName);
			}
			iFileIdx++;
		}
		return 0;
	}
	
	// waiting,receiving and checking acknowledgment from manager system
	// return the manager's return code of the matching ack, or -1 on timeout.
	private Integer handleAckOfManager(String identifyID){
		System.out.println("handleAckOfManager begin");
		// The wait counts 10 ms steps: 60 s * 1000 / 10 = 6000 steps, so about 60 s plus the
		// processing time.
		int maxWaitTime = m_iBackTimeOut*1000/10;
		Integer retCode = -1;
		int timeCount = 0;
		while(timeCount< maxWaitTime){
			if(!this.m_appFeedBackThread.m_mulist.isEmpty()){
				// Acks that don't match are polled and dropped, so they are lost to any later
				// wait.
				ManagerToUser ackM2U = this.m_appFeedBackThread.m_mulist.poll();
				String ackUserName = String.valueOf(ackM2U.cUserName).trim();
				int ackControl = ackM2U.iControl;
				String ackCmpName = String.valueOf(ackM2U.cCmpName).trim();
				int ackTimeStamp = ackM2U.iTimeStamp;
				// All four fields must match the command just sent: user, control type, identifier
				// and the truncated timestamp.
				if(ackUserName.equals(this.m_userName) && ackControl==this.m_cmdType.getNum() 
					&& ackCmpName.equals(identifyID) && ackTimeStamp==(int)m_iTimeStamp){
					retCode = ackM2U.uiRetCode;
					break;
				}
			}			
			try {
				sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
			timeCount++;
		}
		return retCode;
	}
}
