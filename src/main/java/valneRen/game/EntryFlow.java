/*
 * Runs sign-in in order: prepare drops the old connection and account and shows the loading wait,
 * login sends the request, and loginReply reads the server's answer, while update and draw run the
 * wait each frame. On success the state moves to STATE_START and StartScreen runs; on a failure
 * the message is shown and STATE_LOGIN falls back to STATE_START.
 */
package valneRen.game;

import scriptAPI.core.ScriptReader;
import valneRen.Clock;
import valneRen.data.DataUtil;
import valneRen.data.LocalizedText;
import valneRen.data.Role;
import valneRen.game.channel.ChannelBridge;
import valneRen.game.channel.DefaultEntry;
import valneRen.net.Connection;
import valneRen.packet.PacketBuilder;
import valneRen.packet.PacketSender;

/**
 * The sign-in under Clock state 4: a fresh session, the login request (byte 0 own account, 1 SDK
 * token; then the account or token) and its reply, a wait drawn while it runs.
 */
public class EntryFlow {
    public static final byte LOGIN_ACCOUNT = 0;
    public static final byte LOGIN_TOKEN = 1;
    private static final String REQUEST = "login";
    private static String loginName = "";

    public static void prepare() {
        // The old connection is closed first so the login goes out on a fresh session.
        Connection.close();
        ChannelBridge.loginDone = false;
        DataUtil.setAccount("");
        Painter.setLoadingText(LocalizedText.get(2808, "di_联网数据载入中", (String[][]) null));
        Painter.showLoading(false);
    }

    public static void startAlternate() {
        DefaultEntry.start();
    }

    public static void login(byte type, String name) {
        // The name is kept until the reply, which stores it as the account only on success.
        loginName = name;
        ScriptReader.create(REQUEST);
        ScriptReader.writeByte(REQUEST, type);
        ScriptReader.writeString(REQUEST, name);
        PacketSender.sendBuffer(PacketBuilder.OP_1000, REQUEST);
    }

    /**
     * Reply OP_8000: byte result, string message; on 0 the role, the zone, the server time, then
     * the account's phone and real name.
     */
    public static void loginReply(String key) {
        // Role, ServerInfo and DataUtil read from the same buffer in turn after the result and
        // message, so the order of these calls must match the order of the reply's fields.
        byte result = ScriptReader.readByte(key);
        String message = ScriptReader.readString(key);
        if (result != 0) {
            fail(message);
            return;
        }
        Role.load(key);
        ServerInfo.load(key);
        Clock.setServerTime(ScriptReader.readLong(key));
        DataUtil.load(key);
        DataUtil.setAccount(loginName);
        // The state changes only after every field is read, so a screen never starts on
        // half-loaded data.
        Clock.setState(Clock.STATE_START);
        StartScreen.setRunning();
    }

    public static void fail(String message) {
        Painter.showMessage(message, 1);
        if (Clock.getState() == Clock.STATE_LOGIN) {
            Clock.setState(Clock.STATE_START);
        }
    }

    public static void update() {
        // A result of 0 or more from the wait ends it and returns to STATE_START.
        if (Painter.updateLoading() >= 0) {
            Clock.setState(Clock.STATE_START);
        }
    }

    public static void draw() {
        Painter.drawLoading();
    }
}
