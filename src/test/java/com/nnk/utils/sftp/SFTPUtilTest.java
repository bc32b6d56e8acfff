/*
 * Starts an embedded Apache MINA SSHD server on a random loopback port. It accepts only user/pass
 * and serves SFTP from a virtual file system rooted at a temporary folder. The tests drive
 * SFTPUtil through an FtpConfig, check results on disk, and show that transfers create missing
 * remote directories and close their session afterwards.
 */
package com.nnk.utils.sftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nnk.utils.ftp.FtpConfig;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Against Apache MINA SSHD on 127.0.0.1, with the temporary folder root as the SFTP root.
 */
class SFTPUtilTest {

	@TempDir
	static Path root;
	@TempDir
	Path local;
	private static SshServer server;

	@BeforeAll
	static void start() throws Exception {
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		// Port 0 lets the OS pick a port, and sftp() reads the real one through getPort after
		// start.
		server.setPort(0);
		// Generates the host key at start, so no key file has to exist.
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "pass".equals(password));
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		// Remote absolute paths map under root, so /up/a lands at root/up/a.
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static SFTPUtil sftp(String password) {
		FtpConfig config = new FtpConfig();
		config.setIpAddress("127.0.0.1");
		config.setIpPort(server.getPort());
		config.setUserName("user");
		config.setPassword(password);
		config.setConnectTimeout(5000);
		return new SFTPUtil(config);
	}

	@Test
	void uploadStreamIntoNewDirectoryThenDownload() throws Exception {
		SFTPUtil sftp = sftp("pass");
		// The remote directories do not exist yet, so the upload must create them.
		assertTrue(sftp.upload("/up/a", "f.txt", new ByteArrayInputStream("hello".getBytes())));
		assertEquals("hello", Files.readString(root.resolve("up/a/f.txt")));
		// The session is already closed after the upload, and again after the download at 796.
		assertFalse(sftp.getSftp().getSession().isConnected());

		assertTrue(sftp.download("/up/a", "f.txt", local.toString(), "got.txt"));
		assertEquals("hello", Files.readString(local.resolve("got.txt")));
		assertFalse(sftp.getSftp().getSession().isConnected());
		// A missing remote file makes download return false. The local directory is passed here
		// with a trailing separator.
		assertFalse(sftp.download("/up/a", "none.txt", local + "/", "none.txt"));
	}

	@Test
	void uploadLocalFileThenList() throws Exception {
		Files.writeString(local.resolve("l.txt"), "local");
		SFTPUtil sftp = sftp("pass");
		assertTrue(sftp.upload("/in", "r.txt", local + "/", "l.txt"));
		assertEquals("local", Files.readString(root.resolve("in/r.txt")));
		// The uploads closed their sessions, so listing needs an explicit login first and a close
		// afterwards. Names come back without the directory.
		assertTrue(sftp.login());
		assertEquals(List.of("r.txt"), sftp.listFiles("/in"));
		sftp.close();
	}

	@Test
	void uploadMakesOnlyItsOwnPathAndFailsWhereItCannot() throws Exception {
		// Two fresh instances write to relative r/r. The second write overwrites the first and
		// creates no nested r/r/r.
		assertTrue(sftp("pass").upload("r/r", "f.txt", new ByteArrayInputStream("1".getBytes())));
		assertTrue(sftp("pass").upload("r/r", "f.txt", new ByteArrayInputStream("2".getBytes())));
		assertEquals("2", Files.readString(root.resolve("r/r/f.txt")));
		assertFalse(Files.exists(root.resolve("r/r/r")));

		// A plain file named blocked stands where a directory is needed, so the upload fails and
		// creates nothing at root/x.
		Files.writeString(root.resolve("blocked"), "");
		assertFalse(sftp("pass").upload("/blocked/x", "f.txt", new ByteArrayInputStream("x".getBytes())));
		assertFalse(Files.exists(root.resolve("x")));
	}

	@Test
	void wrongPasswordFails() {
		// A rejected password makes upload return false rather than throw.
		assertFalse(sftp("wrong").upload("/up", "f.txt", new ByteArrayInputStream("x".getBytes())));
	}
}
