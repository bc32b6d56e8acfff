/*
 * Starts an external pyftpdlib FTP server on a free loopback port, rooted at a shared temporary
 * folder with write access for user/pass. Each test then drives FtpUtils and checks results
 * directly on disk under root, while each test gets its own local folder for downloads. The tests
 * also show that every FtpUtils call opens and closes its own connection, and that relative remote
 * paths resolve from the server root.
 */
package com.nnk.utils.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Against Debian's pyftpdlib, started on 127.0.0.1 with the temporary folder root as its root.
 */
class FtpUtilsTest
{

    @TempDir
    static Path root;
    @TempDir
    Path local;
    private static Process server;
    private static int port;

    @BeforeAll
    static void start() throws Exception
    {
        // Binding port 0 lets the OS pick a free port, and the socket is closed right away so the
        // Python server can bind that port.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        // -w grants the login write permission and -d sets the served root. Without -w, every
        // upload, mkdir and delete would be refused.
        server = new ProcessBuilder("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", String.valueOf(port),
                "-w", "-d", root.toString(), "-u", "user", "-P", "pass").inheritIO().start();
        // Polls until the port accepts a connection: up to 101 tries 100 ms apart, about 10
        // seconds. It gives up early if the process has already exited.
        for (int i = 0; ; i++)
        {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port))
            {
                return;
            }
            catch (IOException e)
            {
                if (i == 100 || !server.isAlive())
                {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stop()
    {
        server.destroy();
    }

    /**
     * The password is a parameter so wrongPasswordFails can build a client that must fail to log
     * in.
     */
    private static FtpUtils ftp(String password)
    {
        FtpConfig config = new FtpConfig();
        config.setIpAddress("127.0.0.1");
        config.setIpPort(port);
        config.setUserName("user");
        config.setPassword(password);
        config.setConnectTimeout(5000);
        return new FtpUtils(config);
    }

    private static ByteArrayInputStream bytes(String text)
    {
        // Uses the platform default charset, which is enough for the ASCII text passed here.
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    void uploadAppendDownloadAndList() throws Exception
    {
        FtpUtils ftp = ftp("pass");
        // The absolute path /up/a does not exist yet, so the upload must create both levels. The
        // append then uses the relative form up/a and still reaches the same file.
        assertTrue(ftp.upload("/up/a", "f.txt", bytes("hello")));
        assertTrue(ftp.uploadAppend("up/a", "f.txt", bytes(" world")));
        assertEquals("hello world", Files.readString(root.resolve("up/a/f.txt")));
        assertTrue(ftp.upload("s/s", "f.txt", bytes("1")));
        assertTrue(ftp.upload("s/s", "f.txt", bytes("2")));
        assertFalse(Files.exists(root.resolve("s/s/s")));

        assertTrue(ftp.download("/up/a", "f.txt", local.toString(), "got.txt"));
        assertArrayEquals(Files.readAllBytes(root.resolve("up/a/f.txt")), Files.readAllBytes(local.resolve("got.txt")));
        // A missing remote file makes download return false rather than throw.
        assertFalse(ftp.download("/up/a", "none.txt", local.toString(), "none.txt"));

        // fileNamelistFromPath returns bare names, while filelist returns full paths such as
        // /up/a/f.txt.
        assertEquals(List.of("f.txt"), ftp.fileNamelistFromPath("/up/a"));
        assertEquals(List.of("/up/a/f.txt"), ftp("pass").filelist("/up/a"));
    }

    @Test
    void directoriesAndFilesInPassiveMode() throws Exception
    {
        // Builds the client from plain arguments instead of an FtpConfig, with the trailing
        // boolean set to true.
        FtpUtils ftp = new FtpUtils("127.0.0.1", port, "user", "pass", 5000, true);
        assertTrue(ftp.mkdir("/", "m/w"));
        assertTrue(Files.isDirectory(root.resolve("m/w")));
        assertTrue(ftp.buildList("/m", "b1/b2"));
        assertTrue(Files.isDirectory(root.resolve("m/b1/b2")));
        assertFalse(Files.exists(root.resolve("b1")));

        Files.writeString(root.resolve("old.txt"), "x");
        assertTrue(ftp.rename("/old.txt", "/new.txt"));
        assertTrue(Files.exists(root.resolve("new.txt")));
        // "700" must reach the file as rwx------, which requires a POSIX file system under the
        // temporary folder.
        assertTrue(ftp.chmod("/new.txt", "700"));
        assertEquals(PosixFilePermissions.fromString("rwx------"), Files.getPosixFilePermissions(root.resolve("new.txt")));
        assertTrue(ftp.delete_file("/new.txt"));
        assertFalse(Files.exists(root.resolve("new.txt")));

        // remove is used on the empty directory, while delete_dir at 312 must clear /m with a
        // nested file and a file at its top level.
        assertTrue(ftp.remove("/m/w"));
        assertFalse(Files.exists(root.resolve("m/w")));
        Files.writeString(root.resolve("m/b1/b2/f.txt"), "x");
        Files.writeString(root.resolve("m/g.txt"), "x");
        assertTrue(ftp.delete_dir("/m"));
        assertFalse(Files.exists(root.resolve("m")));
    }

    @Test
    void missingOrRefusedTargetsFailAndEachCallDisconnects() throws Exception
    {
        FtpUtils ftp = ftp("pass");
        Files.createDirectories(root.resolve("r/d"));
        Files.writeString(root.resolve("top.txt"), "x");
        assertTrue(ftp.cd("/r"));
        // close returns false after each call, which shows cd, buildList, mkdir and listing
        // already disconnected on their own.
        assertFalse(ftp.close());
        assertFalse(ftp.cd("/nope"));
        assertTrue(ftp.buildList("/r", "x"));
        assertFalse(ftp.close());
        assertTrue(ftp.mkdir("/r", "y"));
        assertFalse(ftp.close());
        // /r holds d, plus x from buildList and y from mkdir, so the count is 3.
        assertEquals(3, ftp.fileNamelistFromPath("/r").size());
        assertFalse(ftp.close());

        // When the base path is missing, the boolean methods return false and the list methods
        // return null.
        assertFalse(ftp.buildList("/nope", "x"));
        assertFalse(ftp.mkdir("/nope", "y"));
        assertNull(ftp.fileNamelistFromPath("/nope"));
        assertNull(ftp.filelist("/nope"));
        assertFalse(ftp.download("/nope", "top.txt", local.toString(), "top.txt"));

        // Target d is a directory, so upload, append and download by that name must all fail.
        assertFalse(ftp.upload("/r", "d", bytes("x")));
        assertFalse(ftp.uploadAppend("/r", "d", bytes("x")));
        assertFalse(ftp.download("/r", "d", local.toString(), "d"));
        assertFalse(ftp.rename("/nope", "/nope2"));
        assertFalse(ftp.delete_file("/nope"));
        assertFalse(ftp.remove("/nope"));
    }

    @Test
    void wrongPasswordFails()
    {
        FtpUtils ftp = ftp("wrong");
        // A rejected login returns false, and upload then reports false instead of throwing.
        assertFalse(ftp.login());
        assertFalse(ftp.upload("/up", "f.txt", bytes("x")));
    }
}
