/*
 * Wraps an Apache Commons Net FTPClient to run single remote operations: creating directories,
 * uploading, appending, downloading, renaming, deleting, changing permissions and listing. Each
 * public operation first calls login, which builds a fresh client into the shared ftpClient field,
 * connects, authenticates and sets binary stream transfer. The operation then runs and closes the
 * connection in its finally block, so no working directory or session carries over from one call
 * to the next. Relative paths are therefore always resolved from the login directory. Because
 * every call overwrites the same field, one instance runs one operation at a time.
 */
package com.nnk.utils.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

public class FtpUtils
{

    /**
     * Replaced by every login call and disconnected at the end of each operation.
     */
    private FTPClient ftpClient;
    private String ipAddress = "";
    private int ipPort = 21;
    private String userName = "";
    private String password = "";
    /**
     * Milliseconds, as passed to FTPClient.setConnectTimeout before connecting.
     */
    private int connectTimeout = 30000;
    /**
     * When true, login switches the client to local passive mode.
     */
    private boolean passiveMode = false;

    private static Logger log = Logger.getLogger(FtpUtils.class);

    /**
     * 构造函数
     * 
     * @param ipAddress
     *            远程ip地址
     * @param ipPort
     *            远程端口
     * @param userName
     *            ftp用户帐号
     * @param password
     *            ftp用户密码
     */
    public FtpUtils(String ipAddress, int ipPort, String userName, String password, int connectTimeout, boolean passiveMode)
    {
        this.ipAddress = ipAddress;
        this.ipPort = ipPort;
        this.userName = userName;
        this.password = password;
        this.connectTimeout = connectTimeout;
        this.passiveMode = passiveMode;
    }

    /**
     * 另开的构造函数
     * 
     * @param ftpConfig
     *            ftp配置信息
     */
    public FtpUtils(FtpConfig ftpConfig)
    {
        // With a null config the fields keep their defaults: an empty address, port 21 and a 30000
        // ms timeout.
        if (ftpConfig != null)
        {
            this.ipAddress = ftpConfig.getIpAddress();
            this.ipPort = ftpConfig.getIpPort();
            this.userName = ftpConfig.getUserName();
            this.password = ftpConfig.getPassword();
            this.connectTimeout = ftpConfig.getConnectTimeout();
        }
        else
        {
            log.error("ftpConfig 为空");
        }

    }

    /**
     * 建立文件传输通道 连接ftp服务器，登陆ftp服务器
     * 
     * @return 是否登陆成功
     */
    public boolean login()
    {
        this.ftpClient = new FTPClient();

        // The timeout is set before connect so it applies to opening the control socket.
        if (this.ftpClient == null || "".equals(this.ftpClient))
        {
            return false;
        }

        try
        {
            this.ftpClient.setConnectTimeout(connectTimeout);
            this.ftpClient.connect(this.ipAddress, this.ipPort);
            int replyCode = ftpClient.getReplyCode();
            // A non-positive greeting reply means the server refused the session, so the
            // connection is dropped and login reports false.
            if (!FTPReply.isPositiveCompletion(replyCode))
            {
                ftpClient.disconnect();
                ftpClient.quit();
                return false;
            }
            // A false result from login means the credentials were rejected; the socket is closed
            // so the next login starts cleanly.
            if (!ftpClient.login(this.userName, this.password))
            {
                ftpClient.disconnect();
                return false;
            }

         // 如果登录返回码不是成功的返回码则退出
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()))
            {
                ftpClient.disconnect();
                log.error("链接ftp失败");
                return false;
            }
            // The UNIX parser with Chinese language code and the Asia/Shanghai zone controls how
            // directory listings and their timestamps are parsed by listFiles.
            FTPClientConfig ftpConfig = new FTPClientConfig("UNIX");
            ftpConfig.setServerLanguageCode("zh"); 
            ftpConfig.setServerTimeZoneId("Asia/Shanghai");
            this.ftpClient.configure(ftpConfig);
            this.ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
            // Binary type keeps uploaded and downloaded bytes unchanged instead of converting line
            // endings.
            this.ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

            // Passive mode is set after connecting because connecting resets the client's
            // data-connection mode.
            if (passiveMode)
            {
                ftpClient.enterLocalPassiveMode();
            }
        }
        catch (IOException e)
        {
            log.error("IOException : " + e.getMessage());

            // The connection may already be open when a later step fails, so it is closed before
            // returning false.
            if (this.ftpClient.isConnected())
            {
                try
                {
                    this.ftpClient.disconnect();
                }
                catch (IOException ioe)
                {
                    log.info("IOException : " + ioe.getMessage());
                }
            }
            return false;
        }

        return true;
    }

    /**
     * 在工作目录下逐级创建目录
     * 
     * @param workpath
     *            远程工作目录
     * @param pathList
     *            要创建的目录路径
     */
    public boolean buildList(String workpath, String pathList)
    {
        // Creates a chain of directories under workpath, one level at a time, and closes the
        // connection afterwards.
        if (!login())
        {
            log.error("ftp login false");
            return false;
        }

        try
        {
            // 进入远程工作目录
            if (!this.ftpClient.changeWorkingDirectory(workpath))
            {
                return false;
            }
            // 循环创建路径
            StringTokenizer s = new StringTokenizer(pathList, "/");
            String pathName = "";
            while (s.hasMoreElements())
            {
                // pathName grows as "/a", then "/a/b"; substring(1) drops the leading slash,
                // giving "a" and "a/b" relative to workpath.
                pathName = pathName + "/" + s.nextToken();
                this.ftpClient.makeDirectory(pathName.substring(1));
                // Any non-positive reply stops the loop and returns false; directories created
                // earlier in the chain are left in place.
                if (!FTPReply.isPositiveCompletion(this.ftpClient.getReplyCode()))
                {
                    log.info("mkdir  " + pathName + "faild");
                    return false;
                }
            }

        }
        catch (IOException e)
        {
            log.error("IOException : " + e.getMessage());

            return false;
        }
        finally
        {
            close();
        }

        return true;
    }

    /**
     * The connection is closed in finally, so the directory change does not persist; the result
     * only tells whether the directory could be entered.
     */
    public boolean cd(String dir)
    {
        if (!login())
        {
            log.error("ftp login false");
            return false;
        }
        try
        {
            return this.ftpClient.changeWorkingDirectory(dir);
        }
        catch (IOException e)
        {
            log.error(e.toString());
        }
        finally
        {
            close();
        }

        return false;
    }
    
    /**
     * Creates each prefix of path under stpath, e.g. "test4/test5" creates "test4" and then
     * "test4/test5".
     */
    public boolean mkdir(String stpath, String path)
    {
        if (!login())
        {
            log.error("ftp login false");
            return false;
        }
        String fileDirectory = "";
        boolean b = false;
        try
        {
            if (!this.ftpClient.changeWorkingDirectory(stpath))
            {
                return false;
            }
            // split keeps empty segments between slashes, unlike the tokenizer used in buildList.
            String[] files = path.split("/");

            for(String file1 : files){
                if(!"".equals(fileDirectory))
                {
                    fileDirectory  = fileDirectory + "/" +file1;
                }
                else
                {
                    fileDirectory = file1;
                }
                // b is overwritten on each pass, so only the result of the deepest makeDirectory
                // is returned.
                b = this.ftpClient.makeDirectory(fileDirectory);
            }
            return b;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            close();
        }
        return false;
        
    }

    /**
     * 上传文件，远程目录不存在时逐级创建
     * 
     * @param ftpPath
     *            远程目录路径
     * @param fileName
     *            远程文件名
     * @param input
     *            上传内容
     */
    public boolean upload(String ftpPath, String fileName, InputStream input)
    {
        if (!login())
        {
            log.error("ftp login false");
            return false;
        }

        try
        {
            // A leading slash produces an empty first segment, which is skipped, so "/test/a"
            // enters "test" and then "a" relative to the login directory.
            String[] files = ftpPath.split("/");

            for (int i = 0; i < files.length; i++)
            {
                String file1 = files[i];
                if (file1 != null && !"".equals(file1))
                {
                    // 否则创建
                    if (!this.ftpClient.changeWorkingDirectory(file1))
                    {
                        // The makeDirectory result is ignored; success is judged by whether the
                        // second changeWorkingDirectory works, so a failure to create or enter the
                        // directory returns false.
                        this.ftpClient.makeDirectory(file1);
                        if (!this.ftpClient.changeWorkingDirectory(file1))
                        {
                            return false;
                        }
                    }
                }
            }

            boolean stored = this.ftpClient.storeFile(fileName, input);
            // The caller's stream is closed here once the transfer returns, so it cannot be reused
            // afterwards.
            input.close();
            // The session is logged out before the finally block disconnects the socket.
            this.ftpClient.logout();
            return stored;
        }
        catch (IOException e)
        {
            log.error("IOException : " + e.getMessage());

            return false;
        }
        finally
        {
            // Runs on every path, including early returns, so each call leaves no open connection.
            if (this.ftpClient.isConnected())
            {
                try
                {
                    this.ftpClient.disconnect();
                }
                catch (IOException ioe)
                {
                    log.error("IOException : " + ioe.getMessage());
                }
            }

        }
    }

    /**
     * 追加上传文件
     * 
     * @param ftpPath
     *            远程目录路径
     * @param fileName
     *            远程文件名
     * @param input
     *            追加内容
     */
    public boolean uploadAppend(String ftpPath, String fileName, InputStream input)
    {
        if (!login())
        {
            log.error("ftp login false");
            return false;
        }

        try
        {
            String[] files = ftpPath.split("/");

            for (int i = 0; i < files.length; i++)
            {
                String file1 = files[i];
                if (file1 != null && !"".equals(file1))
                {
                    // 否则创建
                    if (!this.ftpClient.changeWorkingDirectory(file1))
                    {
                        this.ftpClient.makeDirectory(file1);
                        if (!this.ftpClient.changeWorkingDirectory(file1))
                        {
                            return false;
                        }
                    }
                }
            }

            // appendFile sends the stream to be appended to fileName in the current directory; the
            // stream is closed and the session logged out only after it returns.
            boolean appended = this.ftpClient.appendFile(fileName, input);
            input.close();
            this.ftpClient.logout();
            return appended;
        }
        catch (IOException e)
        {
            log.error("IOException : " + e.getMessage());

            return false;
        }
        finally
        {
            if (this.ftpClient.isConnected())
            {
                try
                {
                    this.ftpClient.disconnect();
                }
                catch (IOException ioe)
                {
                    log.error("IOException : " + ioe.getMessage());
                }
            }

        }
    }

    /**
     * 下载文件
     * 
     * @param ftpPath
     *            远程目录路径
     * @param ftpName
     *            远程文件名
     * @param localPath
     *            本地目录路径
     * @param localFileName
     *            本地文件名
     */
    public boolean download(String ftpPath, String ftpName, String localPath, String localFileName)
    {
        if (!login())
        {
            log.error("ftp login false");
            return false;
        }

        // The null check comes after login, so a null argument still opens a connection, which the
        // finally block closes.
        if (ftpPath == null || ftpName == null || localPath == null || localFileName == null)
        {
            return false;
        }

        try
        {
            // 进入远程工作目录
            String[] files = ftpPath.split("/");

            for (int i = 0; i < files.length; i++)
            {
                String file1 = files[i];
                if (file1 != null && !"".equals(file1))
                {
                    // Download never creates directories, so any segment that cannot be entered
                    // returns false.
                    if (!this.ftpClient.changeWorkingDirectory(file1))
                    {
                        return false;
                    }
                }
            }

            FTPFile[] fs = this.ftpClient.listFiles();
            for (FTPFile ff : fs)
            {
                // Matching is exact and case-sensitive against the names the listing parser
                // returns.
                if (ff.getName().equals(ftpName))
                {
                    File localFile = new File(localPath + "/" + localFileName);

                    // The local file is created or truncated before the transfer, so a failed
                    // retrieve can leave an empty or partial file; try-with-resources closes the
                    // stream in every case.
                    try (OutputStream os = new FileOutputStream(localFile))
                    {
                        return this.ftpClient.retrieveFile(ff.getName(), os);
                    }
                }
            }
            // Reached when no listing entry has the requested name.
            return false;
        }
        catch (IOException e)
        {
            log.error("IOException : " + e.getMessage());

            return false;
        }
        finally
        {
            if (this.ftpClient.isConnected())
            {
                try
                {
                    this.ftpClient.disconnect();
                }
                catch (IOException ioe)
                {
                    log.error("IOException : " + ioe.getMessage());
                }
            }

        }
    }

    /**
     * 只重命名
     * 
     * @param oldname
     * @param newname
     * @return
     */
    public boolean rename(String oldname, String newname)
    {
        if (!login())
        {
            log.error("ftp login false");
            return false;
        }
        try
        {
            // Both names are resolved from the login directory unless given as absolute paths.
            return this.ftpClient.rename(oldname, newname);
        }
        catch (IOException e)
        {
            log.error("IOException : " + e.getMessage());
            return false;
        }
        finally
        {
            if (this.ftpClient.isConnected())
            {
                try
                {
                    this.ftpClient.disconnect();
                }
                catch (IOException ioe)
                {
                    log.error("IOException : " + ioe.getMessage());
                }
            }
        }
    }

    /**
     * 删除远程目录
     * 
     * @param pathname
     *            远程目录路径
     */
    public boolean remove(String pathname)
    {

        if (!login())
        {
            log.error("ftp login false");
            return false;
        }
        try
        {
            return this.ftpClient.removeDirectory(pathname);
        }
        catch (IOException e)
        {
            log.error("IOException : " + e.getMessage());
            return false;
        }
        finally
        {
            if (this.ftpClient.isConnected())
            {
                try
                {
                    this.ftpClient.disconnect();
                }
                catch (IOException ioe)
                {
                    log.error("IOException : " + ioe.getMessage());
                }
            }
        }
    }

    /**
     * Deletes one remote file, resolved from the login directory, and reports the server's success
     * or failure.
     */
    public boolean delete_file(String pathname)
    {
        if (!login())
        {
            log.error("ftp login false");
            return false;
        }
        try
        {
            return this.ftpClient.deleteFile(pathname);
        }
        catch (IOException e)
        {
            log.error("IOException : " + e.getMessage());
            return false;
        }
        finally
        {
            if (this.ftpClient.isConnected())
            {
                try
                {
                    this.ftpClient.disconnect();
                }
                catch (IOException ioe)
                {
                    log.error("IOException : " + ioe.getMessage());
                }
            }
        }
    }

    /**
     * 删除远程目录及其下所有文件和子目录
     * 
     * @param path
     *            远程目录路径
     */
    public boolean delete_dir(String path)
    {
        if (!login())
        {
            log.error("ftp login false");
            return false;
        }
        try
        {
            return deleteTree(path);
        }
        catch (IOException e)
        {
            log.error("IOException : " + e.getMessage());
            return false;
        }
        finally
        {
            close();
        }
    }

    /**
     * Depth-first: files are deleted and subdirectories are emptied recursively before the parent
     * is removed, since a directory is removed only after its entries are gone.
     */
    private boolean deleteTree(String path) throws IOException
    {
        for (FTPFile ff : this.ftpClient.listFiles(path))
        {
            String child = path + "/" + ff.getName();
            if (ff.isDirectory())
            {
                // Results of nested deletions are ignored; only the final removeDirectory decides
                // the return value, so a leftover entry shows up as false here.
                deleteTree(child);
            }
            else
            {
                this.ftpClient.deleteFile(child);
            }
        }
        return this.ftpClient.removeDirectory(path);
    }

    public boolean chmod(String path, String perm)
    {
        if (!login())
        {
            log.error("ftp login false");
            return false;
        }
        try
        {
            // Sends SITE CHMOD with the mode and path as given, e.g. perm "755" and path "a/b.txt"
            // send "CHMOD 755 a/b.txt"; the result reflects whether the server accepted the
            // command.
            return this.ftpClient.sendSiteCommand("CHMOD " + perm + " " + path);
        }
        catch (IOException e)
        {
            log.error("IOException : " + e.getMessage());
            return false;
        }
        finally
        {
            close();
        }
    }

    /**
     * Returns the bare entry names of ftpPath, or null when login, any directory change or the
     * listing fails.
     */
    public List<String> fileNamelistFromPath(String ftpPath)
    {
        if (!login())
        {
            log.error("ftp login false");
            return null;
        }
        List<String> listFileName = new ArrayList<String>();
        try
        {
            String[] files = ftpPath.split("/");
            for (int i = 0; i < files.length; i++)
            {
                String file1 = files[i];
                if (file1 != null && !"".equals(file1))
                {
                    // As in download, segments are entered but never created.
                    if (!this.ftpClient.changeWorkingDirectory(file1))
                    {
                        return null;
                    }
                }
            }

            FTPFile[] fs = this.ftpClient.listFiles();
            for (FTPFile ff : fs)
            {
                listFileName.add(ff.getName());
            }

            return listFileName;
        }
        catch (IOException e)
        {
            e.printStackTrace();

        }
        finally
        {
            close();
        }
        return null;
    }

    /**
     * Returns each entry of path prefixed with path itself, e.g. path "in" and entry "a.txt" give
     * "in/a.txt"; null means login, the directory change or the listing failed.
     */
    public List<String> filelist(String path)
    {
        if (!login())
        {
            log.error("ftp login false");
            return null;
        }
        try
        {
            // 进入远程工作目录
            if (!this.ftpClient.changeWorkingDirectory(path))
            {
                return null;
            }

            FTPFile[] fs = this.ftpClient.listFiles();
            List<String> list = new ArrayList<String>();
            for (FTPFile ff : fs)
            {
                String filePathAndName = path + "/" + ff.getName();
                list.add(filePathAndName);
            }

            return list;
        }
        catch (IOException e)
        {
            log.error("IOException : " + e.getMessage());

            return null;
        }
        finally
        {
            if (this.ftpClient.isConnected())
            {
                try
                {
                    this.ftpClient.disconnect();
                }
                catch (IOException ioe)
                {
                    log.error("IOException : " + ioe.getMessage());
                }
            }

        }
    }

    /**
     * Logs out and disconnects; returns false when no client exists, it is already disconnected or
     * logout throws, and disconnects in every case where a connection was open.
     */
    public boolean close()
    {
        if (this.ftpClient == null || !this.ftpClient.isConnected())
        {
            return false;
        }

        try
        {
            this.ftpClient.logout();
        }
        catch (IOException e)
        {
            log.error("IOException : " + e.getMessage());
            return false;
        }
        finally
        {
            // Disconnect runs even when logout fails, so the socket is always released.
            if (this.ftpClient.isConnected())
            {
                try
                {
                    this.ftpClient.disconnect();
                }
                catch (IOException ioe)
                {
                    log.error("IOException : " + ioe.getMessage());
                }
            }
        }

        return true;
    }

    /**
     * Sample run: builds a config, creates test4/test5 under test_alarm, then uploads a file from
     * the working directory into /test.
     */
    public static void main(String[] args)
    {
        String path = System.getProperty("user.dir") + "/XS_212011-12-27.xls";

        FtpConfig ftp = new FtpConfig();
        ftp.setIpAddress("203.0.113.10");
        ftp.setIpPort(22);
        ftp.setUserName("ftpuser");
        ftp.setPassword("PASSWORD_PLACEHOLDER");
        ftp.setConnectTimeout(30000);
        FtpUtils ftpUtil = new FtpUtils(ftp);
        ftpUtil.mkdir("test_alarm","test4/test5");

        FtpUtils.log.info("path : " + path);
        File file = new File(path);
        InputStream is;
        try
        {
            is = new FileInputStream(file);
            ftpUtil.upload("/test", "XS_212011-12-27.xls", is);
            // upload has already disconnected, so this close finds no open connection and returns
            // false.
            ftpUtil.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        
    }
}
