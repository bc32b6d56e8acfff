/*
 * Uploads and downloads single files over SFTP using JSch. Each public transfer first calls login,
 * which opens a new session and sftp channel and stores the channel in the sftp field. The
 * transfer then changes into the remote directory one segment at a time, creating segments that
 * are missing. Afterwards close disconnects the channel and its session, so every transfer needs
 * its own login. Connection settings come from the FtpConfig passed to the constructor; when that
 * is null, the field defaults stay.
 */
package com.nnk.utils.sftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.nnk.utils.ftp.FtpConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SFTPUtil {

	private static Logger log = Logger.getLogger(SFTPUtil.class);

	private String host = "10.1.100.250";// 服务器ip
	private String username = "sftpuser";// 用户名
	private String password = "PASSWORD_PLACEHOLDER";// 密码
	private int port = 22;// sftp服务器的端口默认为22
	/**
	 * Passed to Session.setTimeout in login; it stays 0 when no config is given.
	 */
	private int connectTimeout = 0;

	/**
	 * Channel from the most recent login, used by every transfer method; login replaces it and
	 * close disconnects it.
	 */
	private ChannelSftp sftp = null;

	private final String seperator = "/";

	public SFTPUtil(FtpConfig sftpConfig) {
		if (sftpConfig == null || "".equals(sftpConfig)) {
			log.info("sftp 为空");
		} else {
			this.host = sftpConfig.getIpAddress();
			this.port = sftpConfig.getIpPort();
			this.username = sftpConfig.getUserName();
			this.password = sftpConfig.getPassword();
			this.connectTimeout = sftpConfig.getConnectTimeout();
		}
	}

	/**
	 * Joins the local directory and file name, adding "/" only when it is missing, so ("/tmp",
	 * "a.txt") gives "/tmp/a.txt". The private download closes the connection itself.
	 */
	public boolean download(String ftpPath, String ftpName, String localPath,
			String localFileName) {
		if (!login()) {
			log.info("sftp login false");
			return false;
		}

		String saveFile = null;

		if (localPath.endsWith("/")) {
			saveFile = localPath + localFileName;
		} else {
			saveFile = localPath + "/" + localFileName;
		}
		log.info("下载到本地文件：" + saveFile);

		try {
			return download(ftpPath, ftpName, saveFile, sftp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * After a successful login, the finally block closes the connection on every path, including
	 * the early return when directory creation fails.
	 */
	public boolean upload(String ftpPath, String fileName, InputStream input) {
		boolean result = false;

		if (!login()) {
			log.info("sftp login false");
			return result;
		}

		try {
			String localFile = fileName;
			String remoteFile = null;

			// remoteFile is only logged; the put below uses the bare fileName relative to the
			// directory createDir has moved into.
			if (ftpPath.endsWith("/")) {
				remoteFile = ftpPath + fileName;
			} else {
				remoteFile = ftpPath + "/" + fileName;
			}
			log.info("remotePath:" + remoteFile);

			try {
				createDir(ftpPath, sftp);
			} catch (Exception e) {
				log.info("*******create path failed" + ftpPath);
				return result;
			}
			// The input stream is not closed here; the caller owns it.
			sftp.put(input, fileName);
			log.info("=========upload down for " + localFile);
		} catch (SftpException e) {
			e.printStackTrace();
			return result;
		} finally {
			close();
		}

		return true;
	}

	/***
	 * 连接sftp服务器
	 * 
	 * @return
	 */
	public boolean login() {
		boolean ret = false;

		try {
			if (this.sftp != null) {
				log.info("sftp is not null");
			}
			JSch jsch = new JSch();
			Session sshSession = jsch.getSession(this.username, this.host,
					this.port);
			log.info("Session created.");
			Properties jschProps = new Properties();
			jschProps.put("StrictHostKeyChecking", "no");
			jschProps
					.put("PreferredAuthentications",
							"password,gssapi-with-mic,publickey,keyboard-interactive");
			sshSession.setConfig(jschProps);
			// Applies connectTimeout to the session before connecting; 0 when no config was given.
			sshSession.setTimeout(this.connectTimeout);
			sshSession.setPassword(this.password);

			sshSession.connect();
			log.info("Session connected.");
			log.info("Opening Channel.");
			// The opened sftp channel is kept in the field so the transfer methods can use it
			// until close.
			Channel channel = sshSession.openChannel("sftp");
			channel.connect();
			this.sftp = (ChannelSftp) channel;
			log.info("Connected to " + this.host + ".");
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		}

		return ret;
	}

	/**
	 * 关闭连接 server
	 */
	public boolean close() {
		// Disconnects the channel and then its session. A later call finds the channel no longer
		// connected and does nothing but possibly log. The result is true in every case.
		if (this.sftp != null) {
			if (this.sftp.isConnected()) {
				this.sftp.disconnect();
				try {
					this.sftp.getSession().disconnect();
				} catch (JSchException e) {
					e.printStackTrace();
				}
			} else if (this.sftp.isClosed()) {
				log.info("sftp is closed already");
			}
		}
		return true;
	}

	public boolean upload(String ftpPath, String ftpName, String localPath, String localFileName) {
		// The local path is built the same way as in download; the stream is closed when the other
		// upload returns, and ftpName becomes the remote file name.
		String localFile = localPath.endsWith("/") ? localPath + localFileName : localPath + "/" + localFileName;
		try (InputStream input = new FileInputStream(localFile)) {
			return upload(ftpPath, ftpName, input);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 下载单个文件
	 * 
	 * @param directory
	 *            下载目录
	 * @param downloadFile
	 *            下载的文件
	 * @param saveFile
	 *            存在本地的路径
	 * @param sftp
	 */
	private boolean download(String directory, String downloadFile, String saveFile, ChannelSftp sftp) {
		boolean download = false;

		try {

			// Each non-empty segment is entered relative to the current remote directory, so
			// "/a/b" enters "a" and then "b". A missing segment is created and then entered; any
			// other cd error is ignored.
			String[] files = directory.split("/");

			for (int i = 0; i < files.length; i++) {
				String file = files[i];
				if (file == null || "".equals(file)) {
					continue;
				}
				try {
					sftp.cd(file);
				} catch (SftpException e2) {
					if (ChannelSftp.SSH_FX_NO_SUCH_FILE == e2.id) {
						log.error("找不到文件目录：" + file);
						sftp.mkdir(file);
						sftp.cd(file);
					}
				}
			}

			log.info("进入下载目录" + sftp.pwd());
			File file = new File(saveFile);

			File ppfile = file.getParentFile();
			// Creates the local parent directories so the FileOutputStream below can be opened.
			ppfile.mkdirs();

			log.info("进入下载目录" + sftp.ls(sftp.pwd()));
			// Lists the current remote directory and fetches the file only if a name matches
			// downloadFile exactly; otherwise the result stays false.
			List<String> filenames = listFiles(sftp.pwd());
			for (String filename : filenames) {
				if (filename.equals(downloadFile)) {
					try (OutputStream outputStream = new FileOutputStream(file)) {
						sftp.get(downloadFile, outputStream);
					}
					download = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after every attempt, so the caller must log in again before the next transfer.
			close();
			sftp.exit();
		}
		return download;
	}

	/**
	 * Needs a prior login because it uses the sftp field; the "." and ".." entries are dropped
	 * from the result.
	 */
	public List<String> listFiles(String directory) throws Exception {
		List<String> fileNameList = new ArrayList<String>();
		Vector fileList = sftp.ls(directory);
		Iterator it = fileList.iterator();
		while (it.hasNext()) {
			String fileName = ((ChannelSftp.LsEntry) it.next()).getFilename();
			if (".".equals(fileName) || "..".equals(fileName)) {
				continue;
			}
			fileNameList.add(fileName);
		}

		return fileNameList;
	}

	// 逐级创建并进入远程目录
	private void createDir(String filepath, ChannelSftp sftp) throws SftpException {
		try {
			// "." and "/" are entered directly, without splitting.
			if (filepath.equals(".") || filepath.equals("/")) {
				this.sftp.cd(filepath);
			} else {
				String[] files = filepath.split("/");
				for (int i = 0; i < files.length; i++) {
					String file = files[i];
					if (file == null || "".equals(file)) {
						continue;
					}
					// Tries mkdir first; if that fails, for example because the directory exists,
					// it tries cd. If cd reports no such file, it creates and enters the directory
					// again; any other error is rethrown to upload.
					try {
						sftp.mkdir(file);
						sftp.cd(file);
					} catch (Exception e) {
						try {
							sftp.cd(file);
						} catch (SftpException e2) {
							if (ChannelSftp.SSH_FX_NO_SUCH_FILE == e2.id) {
								sftp.mkdir(file);
								sftp.cd(file);
							} else {
								throw e2;
							}
						}
					}

				}
			}
		} catch (SftpException e1) {
			e1.printStackTrace();
			throw e1;
		}

	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Null before the first login; after close it still holds the disconnected channel.
	 */
	public ChannelSftp getSftp() {
		return sftp;
	}

	public void setSftp(ChannelSftp sftp) {
		this.sftp = sftp;
	}

	/**
	 * Sample run with fixed settings: uploads a file from a folder under the working directory,
	 * then downloads it into another local folder under a new name.
	 */
	public static void main(String[] args) {

		FtpConfig ftp = new FtpConfig();

		ftp.setIpAddress("10.1.100.250");
		ftp.setIpPort(22);
		ftp.setUserName("sftpuser");
		ftp.setPassword("PASSWORD_PLACEHOLDER");
		ftp.setConnectTimeout(30000);
		String path = System.getProperty("user.dir") + "/ACME_VENDOR_PATK/"
				+ "20160621093942ACME_VENDOR_PATK.txt";

		String localpath = System.getProperty("user.dir") + "/ACME_VENDOR_PATK1/";
		log.info("path : " + path);
		File file = new File(path);
		try {
			InputStream is = new FileInputStream(file);
			SFTPUtil sftpUtil = new SFTPUtil(ftp);
			sftpUtil.upload("/test_alarm/test", "20160621093942ACME_VENDOR_PATK.txt",is);
			sftpUtil.download("/test_alarm/test", "20160621093942ACME_VENDOR_PATK.txt", localpath, "20160621093942ACME_VENDOR_PATK1.txt");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

}
