// Stands in for the game server's mail settings, from stubs/server/world/mail.properties: OP_6289
// mode 0 answers the role's settings, mode 1 (byte level, byte filter flag) stores them, the level
// capped at maxLevel, and answers them. The reply OP_E289: int status 0, string message, int level,
// int maxLevel, string help, int filterOn, int filterLevel.
package stub;

import java.util.Properties;

import valneRen.packet.PacketBuilder;

final class Mail {
    static void register(StubServer server) {
        final Properties world = server.world("mail");
        server.on(PacketBuilder.OP_6289, in -> {
            String role = StubServer.roleId() + ".";
            int maxLevel = Integer.parseInt(world.getProperty("maxLevel"));
            byte mode = in.readByte();
            if (mode == 1) {
                int level = Math.min(in.readByte(), maxLevel);
                int filterOn = in.readByte();
                world.setProperty(role + "level", String.valueOf(level));
                world.setProperty(role + "filterOn", String.valueOf(filterOn));
            }
            StubServer.Reply reply = new StubServer.Reply();
            reply.writeInt(0);
            reply.writeUTF(mode == 1 ? world.getProperty("message.saved") : "");
            reply.writeInt(Integer.parseInt(world.getProperty(role + "level", world.getProperty("level"))));
            reply.writeInt(maxLevel);
            reply.writeUTF(world.getProperty("help"));
            reply.writeInt(Integer.parseInt(world.getProperty(role + "filterOn", world.getProperty("filterOn"))));
            reply.writeInt(Integer.parseInt(world.getProperty("filterLevel")));
            return reply.bytes();
        });
    }
}
