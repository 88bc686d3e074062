// Stands in for the game server's sign-in: OP_1000 (byte 0 own account, 1 SDK token; string) is
// answered with OP_8000 from the accounts in stubs/server/world/login.properties.
package stub;

import cn.uc.gamesdk.UCGameSdk;

import java.util.Properties;

import valneRen.packet.PacketBuilder;

final class Login {
    static void register(StubServer server) {
        final Properties world = server.world("login");
        server.on(PacketBuilder.OP_1000, in -> {
            byte type = in.readByte();
            String name = in.readUTF();
            String account = type == 0 ? name
                    : name.startsWith(UCGameSdk.TOKEN_PREFIX) ? world.getProperty("sdk.account") : null;
            StubServer.Reply reply = new StubServer.Reply();
            String roleId = account == null ? null : world.getProperty(account + ".roleId");
            if (roleId == null) {
                reply.writeByte(1);
                reply.writeUTF(world.getProperty(type == 0 ? "message.unknownAccount" : "message.badToken"));
                return reply.bytes();
            }
            StubServer.setRoleId(Long.parseLong(roleId));
            reply.writeByte(0);
            reply.writeUTF("");
            reply.writeLong(Long.parseLong(roleId));
            reply.writeUTF(world.getProperty(account + ".roleName"));
            reply.writeInt(Integer.parseInt(world.getProperty(account + ".level")));
            reply.writeLong(Long.parseLong(world.getProperty(account + ".createTime")));
            reply.writeInt(Integer.parseInt(world.getProperty(account + ".zoneId")));
            reply.writeUTF(world.getProperty(account + ".zoneName"));
            reply.writeLong(System.currentTimeMillis());
            Account.signIn(server, reply, Long.parseLong(roleId));
            return reply.bytes();
        });
    }
}
