// Stand-in for the Hexerei mod's SendOwlCourierPacket: only the members this project calls.
package net.joefoxe.hexerei.util.message;

public class SendOwlCourierPacket {

    int sourceId;
}
