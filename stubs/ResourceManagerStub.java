/*
 * Stand-in for the platform's resource manager, which is a server that commands other machines and
 * is not rebuilt here. It receives the commands that appcontrol sends and acknowledges them; it
 * installs, loads or runs nothing.
 *
 * It subscribes to domain 3 Topic_U2RM_Cmd, prints one line per command and answers on
 * Topic_RM2U_Cmd with the command's cUserName, iControl, cCmpName and iTimeStamp and uiRetCode 0:
 * at once, except a component's file upload, which is acknowledged after its last file.
 *
 * Start after the build: java -cp target/classes stubs/ResourceManagerStub.java
 */
import dds.DDSCommunication;
import dds.DDSParticipant;

import idl.ManagerToUser;
import idl.UserToManager;

public class ResourceManagerStub {
	public static void main(String[] args) {
		DDSParticipant ddsParticipant = new DDSParticipant();
		DDSCommunication cmdSub = new DDSCommunication(ddsParticipant, 3,
				DDSParticipant.IDLType.UserToManagerType, DDSCommunication.PubOrSubType.Sub, "Topic_U2RM_Cmd");
		DDSCommunication ackPub = new DDSCommunication(ddsParticipant, 3,
				DDSParticipant.IDLType.ManagerToUserType, DDSCommunication.PubOrSubType.Pub, "Topic_RM2U_Cmd");
		System.out.println("resource manager stand-in: waiting for commands on Topic_U2RM_Cmd");
		while (true) {
			UserToManager cmd = (UserToManager) cmdSub.cmmDataRecv(1000);
			if (cmd == null) {
				continue;
			}
			System.out.printf("iControl=%d user=%s cCmpName=%s cCmpID=%s upload=%s/%s iFileSize=%d file=%d/%d"
					+ " cores(least/best)=%d/%d needMem=%.1f%n", cmd.iControl, text(cmd.cUserName),
					text(cmd.cCmpName), text(cmd.cCmpID), text(cmd.cUploadFilePath), text(cmd.cUploadFileName),
					cmd.iFileSize, cmd.iFileId, cmd.iFileNum, cmd.iLeastCoreNum, cmd.iBestCoreNum, cmd.fNeedMem);
			// a component's upload is complete with its last file
			if (cmd.iFileNum > 0 && cmd.iFileId != cmd.iFileNum - 1) {
				continue;
			}
			ManagerToUser ack = (ManagerToUser) ManagerToUser.create();
			ack.cUserName = cmd.cUserName;
			ack.iControl = cmd.iControl;
			ack.cCmpName = cmd.cCmpName;
			ack.iTimeStamp = cmd.iTimeStamp;
			ack.uiRetCode = 0;
			ackPub.cmmDataSend(ack);
		}
	}

	private static String text(char[] chars) {
		return String.valueOf(chars).trim();
	}
}
