/*
 * Drives the mail settings panel of a launched game against the stub server and checks what the
 * panel keeps and what it sends. Panel values are read by field name through GameDriver.get.
 * Outgoing requests are counted from the "game" log lines that begin "send 0x6289". Taps are aimed
 * at the rects the panel exposes. A second test checks that PacketBuilder's helpers write their
 * fields in order with nothing after them.
 */
package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import valneRen.ScreenLayout;
import valneRen.data.Role;
import valneRen.game.comUI.CommandList;
import valneRen.packet.PacketBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailSetPanelTest {
    private GameDriver game;

    @After
    public void stop() {
        // This is null when a test fails before building the driver;
        // helpersWriteTheirFieldsInOrder never builds one at all.
        if (game != null) {
            game.stop();
        }
    }

    private static Object get(String name) {
        return GameDriver.get(MailSetPanel.class, name);
    }

    private static long sentRequests() {
        // A count taken before an action and again after it tells whether that action sent the
        // request.
        return ShadowLog.getLogsForTag("game").stream().filter(l -> l.msg.startsWith("send 0x6289")).count();
    }

    private void typeLevel(String text) {
        // bounds is read as x, y, width, height, so the tap lands at the box's centre: a box at
        // 100, 50 sized 80 by 30 is tapped at 140, 65.
        short[] box = (short[]) get("bounds");
        game.tap(box[0] + box[2] / 2, box[1] + box[3] / 2);
        game.type(text);
        // One frame lets the panel take in the typed text before the caller reads its fields.
        game.frames(1);
    }

    private void openMailSettings() {
        game.openScreen("邮件设置");
        // The checks that follow only hold once state is 1; until gives false if that state does
        // not come within 200.
        assertTrue(game.until(() -> (Integer) get("state") == 1, 200));
    }

    @Test
    public void savedLevelAndFilterComeBackFromTheServer() {
        game = new GameDriver().launch();
        game.toMenu();
        openMailSettings();
        // These are the values shown before any change: level 3, limit 15, filter off.
        assertEquals(3, get("level"));
        assertEquals(15, get("limit"));
        assertEquals(0, get("filterOn"));

        // Typing 99, which is above the limit of 15, leaves the display at 15.
        typeLevel("99");
        assertEquals("15", get("displayText"));

        // Text that is not a number must neither change the display nor send a request, even after
        // three more frames.
        long sent = sentRequests();
        typeLevel("abc");
        game.frames(3);
        assertEquals("15", get("displayText"));
        assertEquals(sent, sentRequests());

        // The 8 is only saved on the command button's tap, which the single extra request proves.
        typeLevel("8");
        short[] row = ((short[][]) get("hitRects"))[0];
        // The tap lands 5 in from the left edge of the first hit rect, at mid-height, and turns
        // the filter on.
        game.tap(row[0] + 5, row[1] + row[3] / 2);
        assertEquals(1, get("filterOn"));
        game.tap(CommandList.buttonX("mailSetCmdList", "") + 5, CommandList.buttonY("mailSetCmdList", "") + 5);
        assertEquals(sent + 1, sentRequests());
        // lastTime above 0 together with subState back at 0 is taken as the save's reply having
        // been handled.
        assertTrue(game.until(() -> (Long) get("lastTime") > 0 && (Integer) get("subState") == 0, 200));
        assertEquals(8, get("level"));
        assertEquals(1, get("filterOn"));
        // The stub server keeps the saved level as a string under "<role id>.level" in its mail
        // world.
        assertEquals("8", game.server.world("mail").getProperty(Role.getId() + ".level"));
        game.message();
        assertFalse(Painter.dialogShowing);
        assertTrue(GameMenu.isScreenOpen());

        // Closing and reopening the panel must bring back the saved 8, now in displayText too,
        // with the filter still on.
        game.key("BACK");
        assertTrue(!GameMenu.isScreenOpen());
        openMailSettings();
        assertEquals(8, get("level"));
        assertEquals("8", get("displayText"));
        assertEquals(1, get("filterOn"));
    }

    @Test
    public void helpersWriteTheirFieldsInOrder() throws IOException {
        // The string comes first, then the byte, then 300 cut to a byte: 300 - 256 = 44. A read of
        // -1 proves nothing follows.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                PacketBuilder.buildPacketByteValue("script", (byte) -3, 300)));
        assertEquals("script", in.readUTF());
        assertEquals(-3, in.readByte());
        assertEquals(44, in.readByte());
        assertEquals(-1, in.read());

        in = new DataInputStream(new ByteArrayInputStream(PacketBuilder.buildPacketWithText("script", "文字")));
        assertEquals("script", in.readUTF());
        assertEquals("文字", in.readUTF());
        // buildPacketWithText appends ScreenLayout.panelRect() as a third string after the two it
        // is given.
        assertEquals(ScreenLayout.panelRect(), in.readUTF());
        assertEquals(-1, in.read());

        in = new DataInputStream(new ByteArrayInputStream(PacketBuilder.buildPacketWithTexts("script", "a", "b")));
        assertEquals("script", in.readUTF());
        assertEquals("a", in.readUTF());
        assertEquals("b", in.readUTF());
        assertEquals(-1, in.read());
    }
}
