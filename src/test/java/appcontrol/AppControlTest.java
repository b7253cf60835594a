/*
 * Runs AppControl commands against a responder thread in the same process, then checks the
 * recorded command samples to see what was sent and with which fields. The responder subscribes
 * once at class setup, before any test sends, and its record and return code are shared statics
 * that each test resets first. Tests expect true when replies carry code 0, and false when the
 * code is -2 or an input file cannot be read.
 */
package appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dds.DDSCommunication;
import dds.DDSParticipant;

import idl.ManagerToUser;
import idl.UserToManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives AppControl against a small responder that records the commands of domain 3
 * Topic_U2RM_Cmd and acknowledges them on Topic_RM2U_Cmd with s_retCode.
 */
public class AppControlTest {
	@ClassRule
	public static TemporaryFolder s_tmp = new TemporaryFolder();
	/**
	 * CopyOnWriteArrayList, because the responder thread adds to the list while the test thread
	 * reads it.
	 */
	private static final List<UserToManager> s_received = new CopyOnWriteArrayList<UserToManager>();
	/**
	 * volatile so the responder sees a test's new code before it sends the next reply.
	 */
	private static volatile int s_retCode = 0;
	private static volatile boolean s_running = true;
	private static Thread s_responder;
	private static String s_appProPath;
	private final Map<String, String> m_cmpNameToHwType = new HashMap<String, String>();

	@BeforeClass
	public static void startResponder() throws Exception {
		DDSParticipant ddsParticipant = new DDSParticipant();
		// Subscribing here binds the command port before any test sends. Without a listener,
		// cmmDataSend returns 0 and the command is dropped.
		final DDSCommunication cmdSub = new DDSCommunication(ddsParticipant, 3,
				DDSParticipant.IDLType.UserToManagerType, DDSCommunication.PubOrSubType.Sub, "Topic_U2RM_Cmd");
		final DDSCommunication ackPub = new DDSCommunication(ddsParticipant, 3,
				DDSParticipant.IDLType.ManagerToUserType, DDSCommunication.PubOrSubType.Pub, "Topic_RM2U_Cmd");
		s_responder = new Thread(() -> {
			while (s_running) {
				UserToManager cmd = (UserToManager) cmdSub.cmmDataRecv(100);
				if (cmd == null) {
					continue;
				}
				s_received.add(cmd);
				// Example: for a component with two files, iFileId 0 is only recorded and iFileId
				// 1 triggers the reply. Commands with iFileNum 0 are answered at once.
				if (cmd.iFileNum > 0 && cmd.iFileId != cmd.iFileNum - 1) {
					continue;// a component's upload is acknowledged after its last file
				}
				ManagerToUser ack = (ManagerToUser) ManagerToUser.create();
				ack.cUserName = cmd.cUserName;
				ack.iControl = cmd.iControl;
				ack.cCmpName = cmd.cCmpName;
				ack.iTimeStamp = cmd.iTimeStamp;
				ack.uiRetCode = s_retCode;
				ackPub.cmmDataSend(ack);
			}
			// Frees the port so a later run can subscribe to the same topic.
			cmdSub.release();
		});
		s_responder.start();
		// app folder Radar with components A (two files, one in a subfolder), B (one file empty) and
		// C (no resource entry)
		File appDir = s_tmp.newFolder("Radar");
		s_appProPath = appDir.getPath();
		// newFolder with several names creates the nested path under the root and returns the
		// innermost folder.
		write(new File(s_tmp.newFolder("Radar", "SigProjectA", "src"), "a.c"), "int a(void) { return 0; }\n");
		write(new File(appDir, "SigProjectA/Makefile"), "all:\n");
		write(new File(s_tmp.newFolder("Radar", "SigProjectB"), "b.c"), "int b;\n");
		write(new File(appDir, "SigProjectB/empty.h"), "");
		write(new File(s_tmp.newFolder("Radar", "SigProjectC"), "c.c"), "int c;\n");
		// Maps component names to IDs: A 11, B 12, C 15. The install test expects these IDs in
		// cCmpID.
		write(new File(s_tmp.getRoot(), "packinfo.xml"), "<root><cmp cmpName=\"A\" cmpID=\"11\"/><cmp cmpName=\"B\" cmpID=\"12\"/>"
				+ "<cmp cmpName=\"A_loop\" cmpID=\"13\"/><cmp cmpName=\"Z\" cmpID=\"14\"/><cmp cmpName=\"C\" cmpID=\"15\"/></root>");
		write(new File(s_tmp.getRoot(), "cmpRes.xml"), "<root><workMode><cmp cmpName=\"A\" leastCoreNum=\"1\" bestCoreNum=\"2\" needMem=\"64.5\"/>"
				+ "<cmp cmpName=\"B\" leastCoreNum=\"2\" bestCoreNum=\"4\" needMem=\"128\"/></workMode></root>");
		write(new File(s_tmp.getRoot(), "sysConfig2.xml"), "<sysconfig/>");
	}

	@AfterClass
	public static void stopResponder() throws Exception {
		// The responder sees the flag within one 100 ms receive timeout and then releases its
		// subscription; join waits for that to finish.
		s_running = false;
		s_responder.join();
	}

	@Before
	public void reset() {
		s_received.clear();
		s_retCode = 0;
		// Z is left out of this map, so it has no hardware type.
		m_cmpNameToHwType.put("A", "Linux");
		m_cmpNameToHwType.put("B", "Linux");
		m_cmpNameToHwType.put("A_loop", "Linux");
		m_cmpNameToHwType.put("C", "Linux");
	}

	private static void write(File file, String content) throws Exception {
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static String text(char[] chars) {
		// trim also strips the '\0' padding, since it removes every char up to U+0020 from both
		// ends.
		return String.valueOf(chars).trim();
	}

	private String packinfo() {
		return new File(s_tmp.getRoot(), "packinfo.xml").getPath();
	}

	private String cmpRes() {
		return new File(s_tmp.getRoot(), "cmpRes.xml").getPath();
	}

	@Test
	public void appInstallUploadsEachComponentWithItsResources() {
		assertTrue(new AppControl().appInstall(m_cmpNameToHwType, 7, "Radar", packinfo(), cmpRes(), s_appProPath));
		// the _loop component and Z (no hardware type) upload nothing; each file carries its size and
		// only its own bytes, and C without a resource entry asks for none
		Map<String, String> uploads = new TreeMap<String, String>();
		for (UserToManager cmd : s_received) {
			assertEquals(2, cmd.iControl);
			uploads.put(text(cmd.cUploadFilePath) + "/" + text(cmd.cUploadFileName), text(cmd.cCmpName) + " " + text(cmd.cCmpID)
					+ " " + cmd.iLeastCoreNum + "/" + cmd.iBestCoreNum + "/" + cmd.fNeedMem + " " + cmd.iFileNum + " "
					+ cmd.iFileSize + " " + String.valueOf(cmd.cFileName).replace("\0", ""));
		}
		// Example: a.c holds 26 bytes and the Makefile 5, and A has two files, so iFileNum is 2. C
		// has no resource entry, so its cores and memory are 0/0/0.0. Component names gain a Cmp
		// prefix.
		assertEquals("{Radar/SigProjectA/Makefile=CmpA 11 1/2/64.5 2 5 all:\n, Radar/SigProjectA/src/a.c=CmpA 11 1/2/64.5 2 26 int a(void) { return 0; }\n, "
				+ "Radar/SigProjectB/b.c=CmpB 12 2/4/128.0 2 7 int b;\n, Radar/SigProjectB/empty.h=CmpB 12 2/4/128.0 2 0 , "
				+ "Radar/SigProjectC/c.c=CmpC 15 0/0/0.0 1 7 int c;\n}", uploads.toString());
	}

	@Test
	public void appUnInstallDeletesEachComponent() {
		assertTrue(new AppControl().appUnInstall(m_cmpNameToHwType, 7, "Radar", packinfo()));
		Map<String, Integer> commands = new TreeMap<String, Integer>();
		for (UserToManager cmd : s_received) {
			commands.put(text(cmd.cCmpName), cmd.iControl);
		}
		// Uninstall sends a command for every packed component that has a hardware type, A_loop
		// included; Z is not sent.
		assertEquals("{CmpA=3, CmpA_loop=3, CmpB=3, CmpC=3}", commands.toString());
	}

	@Test
	public void appLoadWithPlanSendsSysconfig() {
		// true selects the plan path: the given sysConfig2.xml is sent under the name
		// sysconfig.xml in the app folder.
		assertTrue(new AppControl().appLoad(m_cmpNameToHwType, 7, "Radar", true,
				new File(s_tmp.getRoot(), "sysConfig2.xml").getPath(), s_appProPath));
		assertEquals(1, s_received.size());
		UserToManager cmd = s_received.get(0);
		assertEquals(5, cmd.iControl);
		// Only iFileSize chars of cFileName are read, so the '\0' padding is not compared.
		assertEquals("DemoOrg_7 Radar/sysconfig.xml <sysconfig/>", text(cmd.cCmpName) + " " + text(cmd.cUploadFilePath)
				+ "/" + text(cmd.cUploadFileName) + " " + String.valueOf(cmd.cFileName, 0, cmd.iFileSize));
	}

	@Test
	public void appPauseIsAcknowledged() {
		assertTrue(new AppControl().appPause(m_cmpNameToHwType, 7, "Radar"));
		assertEquals(13, s_received.get(0).iControl);
		assertEquals("DemoOrg_7", text(s_received.get(0).cCmpName));
	}

	@Test
	public void unreadableInputFilesFailTheCallAndSendNothing() throws Exception {
		AppControl appControl = new AppControl();
		String missing = new File(s_tmp.getRoot(), "missing.xml").getPath();
		assertFalse(appControl.appInstall(m_cmpNameToHwType, 7, "Radar", missing, cmpRes(), s_appProPath));
		assertFalse(appControl.appUnInstall(m_cmpNameToHwType, 7, "Radar", missing));
		assertFalse(appControl.appLoad(m_cmpNameToHwType, 7, "Radar", false, missing, s_appProPath));
		// component A's only file is a link to nothing
		File broken = s_tmp.newFolder("Broken");
		// Needs a file system that allows symbolic links. The target is never created, so reading
		// the link fails.
		Files.createSymbolicLink(new File(s_tmp.newFolder("Broken", "SigProjectA"), "gone.c").toPath(),
				new File(s_tmp.getRoot(), "gone.c").toPath());
		assertFalse(appControl.appInstall(Collections.singletonMap("A", "Linux"), 7, "Radar", packinfo(), cmpRes(), broken.getPath()));
		// None of the four calls sent a command to the responder.
		assertEquals(0, s_received.size());
	}

	@Test
	public void negativeReturnCodeFailsTheCall() {
		// Every reply in this test carries -2, which the stop call must report as a failure.
		s_retCode = -2;
		assertFalse(new AppControl().appStop(m_cmpNameToHwType, 7, "Radar"));
		assertEquals(15, s_received.get(0).iControl);
	}
}
