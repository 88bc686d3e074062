/*
 * Drives the agreement screen through declining, reading and agreeing, and a newer version
 * published by the server. A newer version is downloaded again and clears the user protocol's
 * acceptance. The privacy protocol is accepted on its own, without affecting the user protocol. A
 * second test parses a config whose version field has no "=". Both tests reset
 * AgreementPage.protocolUrls, which the page keeps between openings.
 */
package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import valneRen.game.comUI.PanelLayout;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgreementPageTest {
    /**
     * Property of the agreement world that gives the user protocol's path and its type=version
     * field.
     */
    private static final String USER = "com.game.user.protocol";
    private GameDriver game;

    @After
    public void stop() {
        if (game != null) {
            game.stop();
        }
    }

    private boolean pageShown() {
        // The page counts as shown only when the screen is open, its panel info exists and the
        // loading indicator is gone; the wait allows 600.
        return game.until(() -> GameMenu.isScreenOpen() && PanelLayout.getInfo("agreementInfo") != null
                && !Painter.isLoadingShown(), 600);
    }

    @Test
    public void declineThenReadAgreeAndANewerVersionIsDownloadedAgain() throws Exception {
        game = new GameDriver().launch().toMenu();
        game.openScreen("协议");
        assertTrue(pageShown());
        assertEquals(1, ProtocolStore.getUserProtocolVersion());
        assertTrue(ProtocolStore.getUserProtocolText(new String[][]{{"游戏名", GameInfo.gameName}})
                .contains("欢迎使用《valneRen》"));
        // Closing from the top right leaves the protocol unaccepted, which the next assert checks.
        game.tap(680, 50);
        assertTrue(game.until(() -> !GameMenu.isScreenOpen(), 20));
        assertFalse(ProtocolStore.isUserProtocolAccepted());

        game.openScreen("协议");
        assertTrue(pageShown());
        game.press(400, 300);
        game.move(400, 200);
        game.move(400, 100);
        game.release(400, 100);
        // The upward drag from y 300 to 100 scrolls the text, which must make the panel info's
        // index 5 positive.
        assertTrue(PanelLayout.getInfo("agreementInfo")[5] > 0);
        game.shot("agreement-read");
        // These two taps at the foot of the panel, made after the scroll, lead to acceptance.
        game.tap(120, 410);
        game.tap(400, 408);
        assertTrue(game.until(() -> !GameMenu.isScreenOpen(), 20));
        assertTrue(ProtocolStore.isUserProtocolAccepted());
        assertEquals(1, ProtocolStore.getUserProtocolVersion());

        // Path and "user=2" are separated by a backtick, so the published user protocol now has
        // version 2.
        game.server.world("agreement").setProperty(USER, "protocol/user.txt`user=2");
        game.server.http("protocol/user.txt", query -> "version=2&&第二版用户协议");
        // Cleared so the next opening parses the config again and picks up version 2.
        AgreementPage.protocolUrls = null;
        game.openScreen("协议");
        assertTrue(pageShown());
        assertEquals(2, ProtocolStore.getUserProtocolVersion());
        assertEquals("第二版用户协议", ProtocolStore.getUserProtocolContent());
        // A newer version is not yet accepted, even though the old one was.
        assertFalse(ProtocolStore.isUserProtocolAccepted());
        game.tap(680, 50);
        assertTrue(game.until(() -> !GameMenu.isScreenOpen(), 20));

        game.openScreen("隐私协议");
        assertTrue(pageShown());
        assertTrue(ProtocolStore.getPrivacyProtocolContent().contains("隐私政策"));
        game.press(400, 300);
        game.move(400, 100);
        game.release(400, 100);
        game.tap(120, 410);
        game.tap(400, 408);
        assertTrue(game.until(() -> !GameMenu.isScreenOpen(), 20));
        assertTrue(ProtocolStore.isPrivacyProtocolAccepted());
        // Accepting the privacy protocol leaves the user protocol unaccepted.
        assertFalse(ProtocolStore.isUserProtocolAccepted());

        // mode 0 asks only for a protocol not yet accepted: the accepted, current one returns 1 at once
        AgreementPage.start(AgreementPage.TYPE_PRIVACY, 0, false, false);
        assertEquals(1, AgreementPage.runStep());
    }

    @Test
    public void aVersionFieldWithoutEqualsCountsAsZero() {
        // Fields are backtick-separated: the URL comes second and the "type=version" field last;
        // with no "=" the version is 0.
        AgreementPage.parseConfig(35, "0`http://127.0.0.1/`protocol/user.txt`user");
        assertEquals("http://127.0.0.1/", AgreementPage.protocolUrls[AgreementPage.TYPE_USER]);
        assertEquals(0, AgreementPage.protocolVersions[AgreementPage.TYPE_USER]);
        // Reset so the parsed test URL is not left for later tests.
        AgreementPage.protocolUrls = null;
    }
}
