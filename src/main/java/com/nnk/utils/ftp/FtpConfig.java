/*
 * Mutable holder for the host, port, credentials and connect timeout of one FTP or SFTP server.
 * The tests fill it through its setters and pass it to the FtpUtils and SFTPUtil constructors,
 * which read it from there.
 */
package com.nnk.utils.ftp;

/**
 * ftp/sftp 连接配置，FtpUtils 与 SFTPUtil 读取
 */
public class FtpConfig
{

    private String ipAddress;
    /**
     * Stays 0 when the setter is never called, because there is no default.
     */
    private int ipPort;
    private String userName;
    private String password;
    /**
     * The tests pass 5000 here; this class applies no unit and no range check.
     */
    private int connectTimeout;

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public int getIpPort()
    {
        return ipPort;
    }

    public void setIpPort(int ipPort)
    {
        this.ipPort = ipPort;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout)
    {
        this.connectTimeout = connectTimeout;
    }
}
