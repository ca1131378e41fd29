/*
 * Stand-in for the LAN controller that drives the players of a hall by UDP multicast: it sends control
 * beans {"Term_ID","Ctrl_type","Data"} (JSON, UTF-8) to the group and port MulticastClient listens on.
 * The datagrams go out with TTL 0, so they are looped back to this machine's listeners and never leave it.
 *
 * Entry point:  new LanControllerStandIn().send(terminalId, "Idx" | "PlayCtrl" | "Volume", data)
 */
package com.zhanting;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;

public class LanControllerStandIn {

    public void send(String terminalId, String ctrlType, String data) throws IOException {
        byte[] bean;
        try {
            bean = new JSONObject().put("Term_ID", terminalId).put("Ctrl_type", ctrlType).put("Data", data)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        try (MulticastSocket socket = new MulticastSocket()) {
            socket.setTimeToLive(0);
            socket.send(new DatagramPacket(bean, bean.length, InetAddress.getByName(MulticastClient.GROUP), MulticastClient.PORT));
        }
    }
}
