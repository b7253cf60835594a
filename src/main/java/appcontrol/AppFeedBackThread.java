package appcontrol;

import dds.DDSCommunication;
import dds.DDSParticipant;

import idl.ManagerToUser;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Receives the manager's acknowledgements into m_mulist, which AppCtrlThread polls. The topic is
 * subscribed in the constructor, so an ack sent before start() is kept.
 */
public class AppFeedBackThread extends Thread {
	public ConcurrentLinkedQueue<ManagerToUser> m_mulist = new ConcurrentLinkedQueue<ManagerToUser>();
	private DDSCommunication m_DDSM2U = null;
	private volatile boolean m_bRunning = true;

	// initialization: subscribe to the topic at once
	public AppFeedBackThread(DDSParticipant ddsParticipant, Integer domain,
			DDSParticipant.IDLType idlType, String topicName) {
		m_DDSM2U = new DDSCommunication(ddsParticipant, domain, idlType,
				DDSCommunication.PubOrSubType.Sub, topicName);
	}

	@Override
	public void run() {
		while (m_bRunning) {
			Object sample = m_DDSM2U.cmmDataRecv(100);
			if (sample != null) {
				m_mulist.add((ManagerToUser) sample);
			}
		}
		// release the subscription so that the next command can subscribe to the same topic
		m_DDSM2U.release();
	}

	// end the receiving loop
	public void stopRunning() {
		m_bRunning = false;
	}
}
