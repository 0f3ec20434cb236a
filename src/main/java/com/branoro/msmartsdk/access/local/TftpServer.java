/*
 * Handles one TFTP request packet that the caller has already received. run opens a fresh UDP
 * socket and parses the filename and mode from the packet. It then replies with a TFTP error
 * packet or hands the transfer to TftpSender for a read request or TftpReceiver for a write
 * request, on that same socket. When rootDir is set, the name is resolved inside it, and a name
 * that resolves outside gets an access-violation error. Early failures reach the listener through
 * notifyStatus, and the socket is closed when run returns, after send or receive has returned.
 */
package com.branoro.msmartsdk.access.local;

import android.util.Log;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class TftpServer {
	private static final String LOG_TAG = TftpServer.class.getSimpleName();
	public static final String SEND_PROGRESS = "tftp.send.progress";

	/**
	 * Status codes passed to TftpListener. run reports STATUS_BAD_MODE itself, and
	 * STATUS_FILE_NOT_FIND both for a missing file and for a path outside rootDir.
	 */
	public static final int STATUS_ING = 1;
	public static final int STATUS_BAD_MODE = 2;
	public static final int STATUS_FILE_NOT_FIND = 3;
	public static final int STATUS_SEND_OUTTIME = 4;

	TftpListener listener;

	public interface TftpListener {
		public void onTftpStatus(int status, int transferedBytes);
	}

	DatagramPacket requestPacket;
	/**
	 * Holds the block-0 acknowledgement sent in reply to a write request.
	 */
	DatagramPacket ackPacket;

	String rootDir = null;

	public TftpServer(DatagramPacket packet, String rootDir, TftpListener listener) {
		requestPacket = packet;
		this.rootDir = rootDir;
		this.listener = listener;
	}

	public void run() {
		LogUtils.e(LOG_TAG, "固件升级过程中:...");
		int requestPort = requestPacket.getPort();
		InetAddress requestAddress = requestPacket.getAddress();

		DatagramSocket socket = null;
		try {
			// The new socket gets a system-chosen port, so the transfer runs on a different port
			// from the one the request arrived on, as TFTP expects.
			socket = new DatagramSocket();

			byte[] ackBuf = new byte[4];

			byte[] requestData = requestPacket.getData();
			String filename = getFileName(requestData);
			if (rootDir != null && !rootDir.isEmpty()) {
				// Canonical paths resolve .. segments and links, so a name such as ../x under root
				// /data/fw resolves to /data/x, fails the prefix test and is refused.
				File baseDir = new File(rootDir).getCanonicalFile();
				File requestedFile = new File(baseDir, filename).getCanonicalFile();
				if (!isInsideDir(baseDir, requestedFile)) {
					byte[] accessData = makeErrorData(2, "Access violation.");
					DatagramPacket accessPacket = new DatagramPacket(accessData, accessData.length,
							requestAddress, requestPort);
					socket.send(accessPacket); // 送数据包出去
					LogUtils.e(LOG_TAG, "File outside root dir: " + filename);
					notifyStatus(STATUS_FILE_NOT_FIND);
					return;
				}
				// From here the file is opened as rootDir plus the name as received.
				filename = rootDir + "/" + filename;
			}
			LogUtils.i(LOG_TAG, "receive tftp client request: " + filename);

			String mode = getMode(requestData);
			// The comparison is case-sensitive, so only the exact lowercase octet is accepted.
			if (!mode.equals("octet")) {
				byte[] wrongBadModeData = makeErrorData(0, "Mode other than octet.");
				DatagramPacket wrongModePacket = new DatagramPacket(wrongBadModeData, wrongBadModeData.length,
						requestAddress, requestPort);
				socket.send(wrongModePacket); // 送数据包出去
				LogUtils.e(LOG_TAG, "wrong mode,must be octet mode");
				notifyStatus(STATUS_BAD_MODE);
				return;
			}

			// Bytes 0 and 1 hold the opcode: 0,1 is a read request and 0,2 is a write request.
			if (requestData[0] == 0 && requestData[1] == 1) { // read request
				LogUtils.e(LOG_TAG, "receive a read requeset");
				// send file here;
				try {
					File sendFile = new File(filename);
					if (!sendFile.exists()) {
						byte[] wrongFileNameData = makeErrorData(1, "File not found.");
						DatagramPacket wrongPacket = new DatagramPacket(wrongFileNameData, wrongFileNameData.length,
								requestAddress, requestPort);
						socket.send(wrongPacket); // 送数据包出去
						LogUtils.e(LOG_TAG, "File not found for " + filename);
						notifyStatus(STATUS_FILE_NOT_FIND);
						return;
					} else {
						LogUtils.e(LOG_TAG, "固件升级过程中:TftpSender... ip&port:" + requestAddress + ":" + requestPort + " "
								+ filename);
						TftpSender tftpSender = new TftpSender(listener, requestAddress, requestPort, filename, socket);
						tftpSender.send();
					}
				} catch (Exception e2) {
					LogUtils.e(LOG_TAG, Log.getStackTraceString(e2));
				}
			} else if (requestData[0] == 0 && requestData[1] == 2) { // write
				// request
				// receive data here;

				File receiveFile = new File(filename);
				// An existing file is never overwritten. The error is sent back, but no status
				// goes to the listener.
				if (receiveFile.exists()) {
					byte[] wrongFileNameData = makeErrorData(6, "File already exists.");
					DatagramPacket wrongPacket = new DatagramPacket(wrongFileNameData, wrongFileNameData.length,
							requestPacket.getAddress(), requestPacket.getPort());
					socket.send(wrongPacket); // 送数据包出去
					LogUtils.e(LOG_TAG, "File alread exists :  " + filename);
				} else {
					DataOutputStream tftpDos = new DataOutputStream(new FileOutputStream(filename));
					int ackBlockNumber = 0;
					// ACK layout is opcode 0,4 followed by the block number's high byte and low
					// byte. For block 0, bytes 2 and 3 are both 0, which tells the client to start
					// sending block 1.
					ackBuf[1] = 4;
					ackBuf[2] = (byte) (ackBlockNumber >> 8 * 1);
					ackBuf[3] = (byte) (ackBlockNumber >> 8 * 0);
					LogUtils.e(LOG_TAG, "固件升级过程中:TftpReceiver...4 ip&port:" + requestAddress + ":" + requestPort);
					ackPacket = new DatagramPacket(ackBuf, 4, requestAddress, requestPort);
					socket.send(ackPacket);
					TftpReceiver tftpReceiver = new TftpReceiver(requestAddress, requestPort, tftpDos, socket, 1);
					tftpReceiver.receive();

				}
			} else { // for neither read nor write request, send error message

				byte[] wrongRequestData = makeErrorData(0, "First packet must be RRQ or WRQ.");
				DatagramPacket wrongModePacket = new DatagramPacket(wrongRequestData, wrongRequestData.length,
						requestAddress, requestPort);
				socket.send(wrongModePacket); // 送数据包出去
				LogUtils.e(LOG_TAG, "First packet must be RRQ or WRQ.");

			}

		} catch (Exception e1) {
			LogUtils.e(LOG_TAG, Log.getStackTraceString(e1));
		} finally {
			if (socket != null) {
				socket.close();
			}
		}

	}

	/**
	 * Skips the filename by scanning from offset 2 past its zero terminator, then takes the bytes
	 * up to the next zero as the mode. Example: bytes 0,1,'a',0,'o','c','t','e','t',0 give mode
	 * octet.
	 */
	public String getMode(byte[] requestPacket) {
		int index = 2;
		while (true) {
			if (requestPacket[index++] == 0) {
				break;
			}
		}
		int startp = index;
		int len = 0;
		while (true) {
			if (requestPacket[index++] == 0) {
				break;
			}
			len++;
		}
		String mode = new String(requestPacket, startp, len);
		return mode;

	}

	/**
	 * Builds the name one byte at a time from offset 2 up to the first zero byte, casting each
	 * byte to a char.
	 */
	public String getFileName(byte[] requestPacket) {
		String filename = "";
		int i = 2;

		while (requestPacket[i] != 0) {
			filename += (char) requestPacket[i];
			i++;
		}

		return filename;
	}
	
	/**
	 * Builds a TFTP ERROR packet: opcode 0,5, a two-byte error code with only the low byte set,
	 * the message at one byte per char, and a zero terminator. The array is always 516 bytes and
	 * callers send all of it. Example: code 1 with "File not found." fills bytes 0 to 19 and
	 * leaves the rest zero.
	 */
	public byte[] makeErrorData(int errCode, String errMessage) {
		byte[] res = new byte[516];// max size
		res[0] = 0;
		res[1] = 5;

		res[2] = 0;
		res[3] = (byte)errCode;

		int i;
		for (i = 0; i < errMessage.length(); i++) {
			res[i + 4] = (byte) errMessage.charAt(i);
		}

		res[i + 4] = 0;

		return res;
	}
	
	/**
	 * Always reports 0 transferred bytes, because run calls it only for failures before any data
	 * moves.
	 */
	private void notifyStatus(int status) {
		if (listener != null) {
			listener.onTftpStatus(status, 0);
		}
	}

	/**
	 * Appends a trailing separator before the prefix test, so a sibling such as /data/fw2 is not
	 * taken as inside /data/fw. The root itself also fails the test, because its path has no
	 * trailing separator.
	 */
	private static boolean isInsideDir(File dir, File file) {
		String dirPath = dir.getPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return file.getPath().startsWith(prefix);
	}
}
