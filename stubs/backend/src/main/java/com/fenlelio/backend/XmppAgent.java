/*
 * Stand-in replacement for the app's backend server, which can't be had: the XMPP side. It keeps
 * the root@<domain> account logged in on the local XMPP server (prosody) and creates the users'
 * accounts in-band, with the same client settings the app uses (no TLS, SASL PLAIN).
 */
package com.fenlelio.backend;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

public class XmppAgent
{
    private final String host;
    private final int port;
    private final String domain;
    private final String rootPassword;
    /** Optional prosody config path; with it a taken user name gets its password reset by prosodyctl. */
    private final String prosodyConfig;
    private XMPPTCPConnection root;

    public XmppAgent(String host, int port, String domain, String rootPassword, String prosodyConfig)
    {
        this.host = host;
        this.port = port;
        this.domain = domain;
        this.rootPassword = rootPassword;
        this.prosodyConfig = prosodyConfig;
        SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
        SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
        SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
    }

    /** The server lower-cases user names, so every name is addressed in lower case. */
    public static String userName(String token)
    {
        return token.toLowerCase(Locale.ROOT);
    }

    private XMPPTCPConnection newConnection()
    {
        return new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName(domain)
                .setHost(host)
                .setPort(port)
                .setResource("backend")
                .build());
    }

    private static boolean isConflict(XMPPException.XMPPErrorException e)
    {
        return e.getXMPPError() != null && e.getXMPPError().getCondition() == XMPPError.Condition.conflict;
    }

    /** Creates (or keeps, when it exists) the root account and logs it in; retries for up to timeoutMs. */
    public synchronized void start(long timeoutMs) throws Exception
    {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true)
        {
            XMPPTCPConnection c = newConnection();
            try
            {
                c.connect();
                AccountManager am = AccountManager.getInstance(c);
                am.sensitiveOperationOverInsecureConnection(true);
                try
                {
                    am.createAccount("root", rootPassword);
                }
                catch (XMPPException.XMPPErrorException e)
                {
                    if (!isConflict(e)) throw e;
                }
                c.login("root", rootPassword);
                ReconnectionManager.getInstanceFor(c).enableAutomaticReconnection();
                root = c;
                return;
            }
            catch (Exception e)
            {
                c.disconnect();
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Makes sure the account user/password exists with exactly that password. */
    public void createAccount(String user, String password) throws Exception
    {
        XMPPTCPConnection c = newConnection();
        try
        {
            c.connect();
            AccountManager am = AccountManager.getInstance(c);
            am.sensitiveOperationOverInsecureConnection(true);
            am.createAccount(userName(user), password);
        }
        catch (XMPPException.XMPPErrorException e)
        {
            if (!isConflict(e)) throw e;
            resetPassword(userName(user), password);
        }
        finally
        {
            c.disconnect();
        }
    }

    /** The name is taken (e.g. this server restarted with the XMPP data kept): overwrite its password. */
    private void resetPassword(String user, String password) throws Exception
    {
        if (prosodyConfig == null)
            throw new java.io.IOException("XMPP account " + user + " exists and PROSODY_CONFIG is not set");
        Process p = new ProcessBuilder("prosodyctl", "--config", prosodyConfig, "register", user, domain, password)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0)
            throw new java.io.IOException("prosodyctl register " + user + " failed");
    }

    /** root sends a chat message with the given body to the user with this token. */
    public synchronized void send(String token, String body) throws Exception
    {
        if (!root.isConnected()) root.connect();
        if (!root.isAuthenticated()) root.login("root", rootPassword);
        Message m = new Message(userName(token) + "@" + domain, Message.Type.chat);
        m.setBody(body);
        root.sendStanza(m);
    }
}
