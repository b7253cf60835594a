/*
 * Passes serialized samples between processes over loopback TCP, opening one connection per
 * sample. A subscriber binds its port when it is constructed and reads samples with cmmDataRecv
 * until release is called. A publisher connects to that port on each cmmDataSend. Both sides must
 * use the same domain and topic name to reach each other.
 */
package dds;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * DDS发布/订阅通信。本机没有可用的DDS中间件，这是本项目自带的替代实现，只用JDK：
 * 样本经本机回环TCP在进程间传递。订阅方在由域号和主题名算出的端口上监听，发布方每写一个样本
 * 就连接该端口写入序列化后的样本。两端算法相同：端口 = 基准端口 + 域号*1000 + 主题名散列值模1000，
 * 基准端口取系统属性 dds.basePort，默认17400。
 */
public class DDSCommunication {
	public static enum PubOrSubType
	{
		Pub,    // 发布
		Sub;    // 订阅
	}

	private int m_iPort;
	private ServerSocket m_serverSocket = null;// 订阅方的监听端口，创建即订阅，之前发来的样本在连接队列中等待接收

	public DDSCommunication(DDSParticipant ddsParticipant, Integer domain, DDSParticipant.IDLType idlType,
			PubOrSubType pubOrSub, String topicName) {
		// Example: domain 3 with the default base gives 17400 + 3000 + (hash mod 1000), a port
		// from 20400 to 21399. floorMod keeps a negative hashCode from giving a negative offset.
		m_iPort = Integer.getInteger("dds.basePort", 17400) + domain * 1000 + Math.floorMod(topicName.hashCode(), 1000);
		if (pubOrSub == PubOrSubType.Sub) {
			try {
				m_serverSocket = new ServerSocket(m_iPort, 50, InetAddress.getLoopbackAddress());
			} catch (IOException e) {
				throw new IllegalStateException("cannot subscribe to " + topicName + " on port " + m_iPort, e);
			}
		}
	}

	// 发布一个样本：写出返回0，没有订阅者时同DDS写入一样也返回0，出错返回-1
	public Integer cmmDataSend(Object sample) {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), m_iPort)) {
			ObjectOutputStream output = new ObjectOutputStream(socket.getOutputStream());
			output.writeObject(sample);
			output.flush();
		} catch (ConnectException e) {
			return 0;// 没有订阅者，样本丢弃
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	// 接收一个样本，最多等待timeoutMs毫秒；超时或订阅已释放时返回null
	public Object cmmDataRecv(int timeoutMs) {
		try {
			// The timeout applies to accept, so an idle call returns null after timeoutMs.
			m_serverSocket.setSoTimeout(timeoutMs);
			try (Socket socket = m_serverSocket.accept()) {
				return new ObjectInputStream(socket.getInputStream()).readObject();
			}
		} catch (SocketTimeoutException e) {
			return null;
		} catch (IOException | ClassNotFoundException e) {
			// After release closes the socket, accept throws; that expected failure is not
			// printed.
			if (!m_serverSocket.isClosed()) {
				e.printStackTrace();
			}
			return null;
		}
	}

	// 释放订阅，之后同一主题可以重新订阅
	public void release() {
		try {
			m_serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
