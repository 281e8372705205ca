// Stand-in for Fabric API's PacketSender: sends packets to a connection; the stand-in has no packets to send.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
