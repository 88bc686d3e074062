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
            return store(world, phone.matches("1[0-9]{10}"), "message.badPhone", ".phone", phone);
        });
        server.on(PacketBuilder.OP_6221, in -> {
            String name = in.readUTF();
            String idNumber = in.readUTF();
            return store(world, !name.isEmpty() && idNumber.matches("[0-9]{17}[0-9X]"), "message.badIdNumber", ".realName", name);
        });
    }

    /**
     * Stores value as the role's key and answers byte 0, string "", string value; a value not
     * valid is refused with byte 1 and the world's message.
     */
    private static byte[] store(Properties world, boolean valid, String message, String key, String value) throws IOException {
        StubServer.Reply reply = new StubServer.Reply();
        if (!valid) {
            reply.writeByte(1);
            reply.writeUTF(world.getProperty(message));
            return reply.bytes();
        }
        world.setProperty(StubServer.roleId() + key, value);
        reply.writeByte(0);
        reply.writeUTF("");
        reply.writeUTF(value);
        return reply.bytes();
    }

    /** The account part of the sign-in reply: string phone, string verified real name ("" none). */
    static void signIn(StubServer server, DataOutputStream reply, long roleId) throws IOException {
        Properties world = server.world("account");
        reply.writeUTF(world.getProperty(roleId + ".phone", ""));
        reply.writeUTF(world.getProperty(roleId + ".realName", ""));
    }
}
