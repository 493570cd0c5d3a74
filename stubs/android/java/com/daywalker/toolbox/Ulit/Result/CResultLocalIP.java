// Stand-in for the toolbox library's local address helper (the maker's helper library, not served
// by any registry): the first IPv4 address of an interface that is up and not loopback.
package com.daywalker.toolbox.Ulit.Result;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class CResultLocalIP
{
    public static String getLocalIpAddress()
    {
        try
        {
            for (NetworkInterface pInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if (!pInterface.isUp() || pInterface.isLoopback())
                {
                    continue;
                }
                for (InetAddress pAddress : Collections.list(pInterface.getInetAddresses()))
                {
                    if (pAddress instanceof Inet4Address)
                    {
                        return pAddress.getHostAddress();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
