// Stands in for the game server's account security, from stubs/server/world/account.properties:
// the phone bound to each role and its verified real name, which the sign-in reply carries
// (signIn). OP_6220 binds a phone number (or changes the bound one), OP_6221 checks a real name.
// Numbers and identity card numbers of the wrong form are refused with the world's messages.
package stub;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

import valneRen.packet.PacketBuilder;

final class Account {
    static void register(StubServer server) {
        final Properties world = server.world("account");
        server.on(PacketBuilder.OP_6220, in -> {
            String phone = in.readUTF();
            StubServer.Reply reply = new StubServer.Reply();
            if (!phone.matches("1[0-9]{10}")) {
                reply.writeByte(1);
                reply.writeUTF(world.getProperty("message.badPhone"));
                return reply.bytes();
            }
            world.setProperty(StubServer.roleId() + ".phone", phone);
            reply.writeByte(0);
            reply.writeUTF("");
            reply.writeUTF(phone);
            return reply.bytes();
        });
        server.on(PacketBuilder.OP_6221, in -> {
            String name = in.readUTF();
            String idNumber = in.readUTF();
            StubServer.Reply reply = new StubServer.Reply();
            if (name.isEmpty() || !idNumber.matches("[0-9]{17}[0-9X]")) {
                reply.writeByte(1);
                reply.writeUTF(world.getProperty("message.badIdNumber"));
                return reply.bytes();
            }
            world.setProperty(StubServer.roleId() + ".realName", name);
            reply.writeByte(0);
            reply.writeUTF("");
            reply.writeUTF(name);
            return reply.bytes();
        });
    }

    /** The account part of the sign-in reply: string phone, string verified real name ("" none). */
    static void signIn(StubServer server, DataOutputStream reply, long roleId) throws IOException {
        Properties world = server.world("account");
        reply.writeUTF(world.getProperty(roleId + ".phone", ""));
        reply.writeUTF(world.getProperty(roleId + ".realName", ""));
    }
}
