/*
 * Fetches, shows and records acceptance of one of three agreement texts, chosen by type 0 to 2.
 * start decides between showing the stored text at once and first requesting the text's address.
 * parseConfig stores a backtick-separated config per type and sets fetchResult, which
 * fetchProtocol polls; a newer text is then downloaded and saved through ProtocolStore. Each frame
 * the caller runs runStep for logic (-1 keep going, 0 closed or failed, 1 accepted) and update for
 * drawing. update shows a loading overlay in stage 0 and the scrollable text in stage 1.
 */
package valneRen.game;

import scriptAPI.core.ArrayUtil;
import scriptAPI.core.HitTester;
import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.SystemInfo;
import scriptAPI.core.TextRenderer;
import scriptAPI.extAPI.StringUtil;
import valneRen.data.LocalizedText;
import valneRen.game.comUI.PanelLayout;
import valneRen.packet.Request;

public class AgreementPage {
    public static final int TYPE_USER = 0;
    public static final int TYPE_PRIVACY = 1;
    public static final int TYPE_DELETE = 2;
	/**滚动面板的key*/
	private static final String AGREEMENT_INFO_KEY = "agreementInfo";
	/**网络加载状态：0=请求地址中，1=下载文件中*/
	private static int loadState;//0=请求地址中，1=下载文件中
	/**
	 * fetchProtocol gives up 20000 ms after this if no address has arrived.
	 */
	private static long loadStartTime;
	
	/**
	 * Kept so checkDownload can repeat the same fetchFile call each frame; fileVersion is the
	 * fallback when the file has no version header.
	 */
	private static String fileUrl;
	private static String filePath;
	private static String fileName;
	private static int fileVersion;
	private static long downloadStartTime;
	private static boolean showErrorOnFail;
	
	/**
	 * start, the only caller of beginFetch, passes false. The flag is also copied into
	 * showErrorOnFail, so on that path the failure tips in fetchProtocol and checkDownload stay
	 * hidden.
	 */
	static boolean showErrors;

	/**
	 * Per-type config indexed by TYPE_*, created together by parseConfig on first use; a null url
	 * means no address is known yet for that type.
	 */
	public static String[] protocolUrls;
	public static String[] protocolPaths;
	public static String[] protocolNames;
	public static int[]  protocolVersions;
	// 0: 获取协议, 1: 显示协议并处理输入
	private static int stage;
	private static int protocolType;
	// 0: 已同意时直接返回
	private static int mode;
	/**
	 * showHint also decides whether the agree button and checkbox exist, and allowSkip whether the
	 * close button exists, since both are passed to initLayout in that order.
	 */
	private static boolean showHint;
	private static boolean allowSkip;

	/**
	 * The content split on newlines; lineHeights holds each line's wrapped height at the scroll
	 * width, with the same indexes.
	 */
	private static String[] lines;
	private static int[] lineHeights;

	private static int[] panelRect;
	private static int[] agreeButtonRect; // [x,y,w,h,buttonStyle] - Agree button
	private static int[] declineButtonRect; // [x,y,w,h,iconID,pressedIconID] - Close button
	private static int[] checkboxRect; // [x,y,w,h,iconID(Checkbox),iconID(Check)] - Checkbox
	
	private static boolean hasAgreeButton;
	private static boolean checked;
	private static boolean hasDeclineButton;
	private static int selectedAction; // -1: None, 0: Agree, 1: Decline, 2: Checkbox

	/**
	 * All indexed by TYPE_*: protocolKeys is the identity sent in the request, and protocolIds is
	 * the request id that parseConfig maps back to an index.
	 */
	private static final String[] protocolKeys = new String[]{"com.game.user.protocol", "com.game.user.privacyProtocol", "com.game.user.deleteProtocol"};
	private static final int[] protocolIds = new int[]{35, 36, 38};
	private static final String[] protocolTitles = new String[]{
		LocalizedText.get(1374, "di_用户协议", (String[][])null), 
		LocalizedText.get(3051, "di_隐私政策", (String[][])null), 
		LocalizedText.get(3059, "di_游戏账号注销协议", (String[][])null)
	};
	
	public static int runStep() {
		if (stage == 0) {
			int result = fetchProtocol();
			// A fetch result of 0 (failure or timeout) and 1 (text current) both continue to the
			// layout, so on failure the text already in ProtocolStore is shown.
			if (result == 0 || result == 1) {
				boolean accepted = false;
				if (protocolType == TYPE_USER) {
					accepted = ProtocolStore.isUserProtocolAccepted();
				} else if (protocolType == TYPE_PRIVACY) {
					accepted = ProtocolStore.isPrivacyProtocolAccepted();
				} else if (protocolType == TYPE_DELETE) {
					accepted = ProtocolStore.isDeleteProtocolAccepted();
				}
				
				// Mode 0 with an accepted text returns 1 without ever showing the page.
				if (accepted && mode == 0) {
					return 1;
				}

				if (!accepted && showHint) {
					Painter.showTip(LocalizedText.get(3054, "di_请仔细阅读并勾选同意", (String[][])null) + protocolTitles[protocolType], 0);
				}

				// 初始化布局逻辑
				String content = ProtocolStore.getPrivacyProtocolText((String[][])null);
				if (protocolType == TYPE_USER) {
					content = ProtocolStore.getUserProtocolText(new String[][]{{"游戏名", GameInfo.gameName}});
				} else if (protocolType == TYPE_PRIVACY) {
					content = ProtocolStore.getPrivacyProtocolText((String[][])null);
				} else if (protocolType == TYPE_DELETE) {
					content = ProtocolStore.getDeleteProtocolText((String[][])null);
				}
				initLayout(content, showHint, allowSkip);
				stage = 1;
			}
		} else if (stage == 1) {
			// handleInput returns -1 until a release on close (0) or on agree with the box ticked
			// (1).
			int input = handleInput();
			if (input == 0) return 0;
			if (input == 1) return 1;
		}
		return -1;
	}
	
	/**
	 * Sends the address request and shows the loading overlay; loadState 0 makes fetchProtocol
	 * wait for the address.
	 */
	private static void beginFetch(int type, boolean showErrors) {
		openUrl(protocolIds[type], protocolKeys[type]);
		Painter.setLoadingText(LocalizedText.get(2808, "di_联网数据载入中", (String[][])null));
		Painter.showLoading(false);
		loadStartTime = HitTester.currentTimeMillis();
		AgreementPage.showErrors = showErrors;
		loadState = 0;
	}
	
	private static void beginDownload(String fileUrl, String filePath, String fileName, int version, boolean showErrors) {
		AgreementPage.fileUrl = fileUrl;
		AgreementPage.filePath = filePath;
		AgreementPage.fileName = fileName;
		AgreementPage.fileVersion = version;
		// checkDownload repeats the same fetchFile call every frame until it returns non-null
		// data.
		IconRenderer.prepareFile(fileUrl, filePath, 102400);
		IconRenderer.fetchFile(fileUrl, filePath, fileName, false);
		
		Painter.setLoadingText(LocalizedText.get(2808, "di_联网数据载入中", (String[][])null));
		Painter.setLoadingCancelable(false);
		// The overlay timeout is 30000 ms, while checkDownload gives up by itself 20000 ms after
		// downloadStartTime.
		Painter.setLoadingTimeout(30000);
		Painter.showLoading(false);
		downloadStartTime = HitTester.currentTimeMillis();
		AgreementPage.showErrorOnFail = showErrors;
	}

	/**
	 * Centres the background on screen and derives the buttons, checkbox and scroll area from its
	 * size. It also resets the scroll panel, the tick and the selection, so every display starts
	 * unticked.
	 */
	private static void initLayout(String content, boolean showAgreeButton, boolean showDeclineButton) {
		lines = StringUtil.split(content, "\n");
		hasAgreeButton = showAgreeButton;
		hasDeclineButton = showDeclineButton;
		
		int sw = HitTester.getScreenWidth();
		int sh = HitTester.getScreenHeight();
		
		// Background 10406
		int bgW = IconRenderer.getWidth(10406, 0);
		int bgH = IconRenderer.getHeight(10406, 0);
		int panelX = (sw - bgW) / 2;
		int panelY = (sh - bgH) / 2;
		panelRect = new int[]{panelX, panelY, bgW, bgH};
		
		int btnW = Painter.getButtonWidth(28); 
		int btnH = Painter.getButtonHeight(28);
		// Agree Button (Center Bottom)
		agreeButtonRect = new int[]{panelX + (bgW - btnW) / 2, panelY + bgH - btnH - 20, btnW, btnH, 28};
		
		// Close button (Top Right)
		int closeW = IconRenderer.getWidth(10266, 0);
		int closeH = IconRenderer.getHeight(10266, 0);
		declineButtonRect = new int[]{panelX + bgW - closeW, panelY, closeW, closeH, 10266, 10352};

		// Agree Checkbox area (Bottom Left)
		// 勾选title
		String checkboxText = LocalizedText.get(1376, "di_同意", (String[][])null) + protocolTitles[protocolType];
		int cbIconW = IconRenderer.getWidth(8551, 0);
		int cbTextW = TextRenderer.stringWidth(checkboxText);
		int cbW = cbIconW + 2 + cbTextW;
		int cbH = IconRenderer.getHeight(8551, 0);
		int cbX = panelX + 30;
		int cbY = panelY + bgH - cbH - 25; 
		
		checkboxRect = new int[]{cbX, cbY, cbW, cbH, 8551, 8552};

		PanelLayout.reset(AGREEMENT_INFO_KEY);
		
		int areaW = bgW - 60; 
		// The text area starts 50 pixels below the panel top and loses 40 more when the agree row
		// exists; a 400-high background gives 270 with it and 310 without.
		int areaH = showAgreeButton ? bgH - 90 - 40 : bgH - 90;
		int areaX = panelX + (bgW - areaW) / 2;
		int areaY = panelY + 40 + 10;
		
		// Scroll Width reduced to avoid overlapping with scrollbar
		int scrollW = areaW - 20; 
		
		short[] showInfo = new short[]{(short)areaX, (short)areaY, (short)scrollW, (short)areaH};
		PanelLayout.setViewRect(AGREEMENT_INFO_KEY, showInfo);
		
		// lines
		int totalH = 50; 
		
		if (lines != null) {
			int count = lines.length;
			lineHeights = new int[count];
			for (int i = 0; i < count; i++) {
				int lineH = Painter.getTextHeight(lines[i], scrollW); // Use reduced width
				totalH += lineH;
				lineHeights[i] = lineH;
			}
		}
		
		if (SystemInfo.getPlatform() == 2) {
			totalH += 90;
		}
		
		// Content height against the scrollW-wide view sets how far PanelLayout lets the text
		// scroll.
		PanelLayout.setContentSize(AGREEMENT_INFO_KEY, showInfo[2], totalH);
		
		checked = false; 
		selectedAction = -1;
	}

	public static void start(int type, int mode, boolean showHint, boolean allowSkip) {
		AgreementPage.protocolType = type;
		AgreementPage.mode = mode;
		AgreementPage.showHint = showHint;
		AgreementPage.allowSkip = allowSkip;
		// version is the stored local version. The first branch already requires a known url and a
		// server version no newer than that, so getStatus can only return 0 or 2 there. The text
		// is therefore shown at once when mode is not 0 or the stored text is not yet accepted.
		int version = 0;
		if (type == TYPE_USER) version = ProtocolStore.getUserProtocolVersion();
		else if (type == TYPE_PRIVACY) version = ProtocolStore.getPrivacyProtocolVersion();
		else if (type == TYPE_DELETE) version = ProtocolStore.getDeleteProtocolVersion();
		
		String url = null;
		int protocolVersion = 0;
		if (protocolUrls != null) {
			url = protocolUrls[type];
			protocolVersion = protocolVersions[type];
		}
		
		if (url != null && protocolVersion <= version && (mode != 0 || getStatus(type) != 0)) {
			if (showHint) {
				Painter.showTip(LocalizedText.get(3054, "di_请仔细阅读并勾选同意", (String[][])null) + protocolTitles[type], 0);
			}
			
			String content = ProtocolStore.getPrivacyProtocolText((String[][])null);
			if (type == TYPE_USER) {
				content = ProtocolStore.getUserProtocolText(new String[][]{{"游戏名", GameInfo.gameName}});
			} else if (type == TYPE_PRIVACY) {
				content = ProtocolStore.getPrivacyProtocolText((String[][])null);
			} else if (type == TYPE_DELETE) {
				content = ProtocolStore.getDeleteProtocolText((String[][])null);
			}
			initLayout(content, showHint, allowSkip);
			stage = 1; 
		} else if (url != null && protocolVersion <= version) {
			// Accepted and current with mode 0: runStep's acceptance check returns 1.
			stage = 0;
			loadState = 0;
		} else {
			// With no address or a newer server version, the address is requested and the page
			// waits in stage 0.
			beginFetch(type, false);
			stage = 0;
		}
	}

	/**
	 * Expects at least four backtick-separated fields: field 1 is the url, field 2 the path and
	 * field 3 name=version. For x`u`p`f=3 it stores url u, path p, name f and version 3 under
	 * requestId's index. A missing or non-numeric version gives 0. With fewer than four fields the
	 * arrays still get created, but only fetchResult changes, to 0.
	 */
	public static void parseConfig(int requestId, String url) {
		if (protocolUrls == null) {
			protocolUrls = new String[3];
			protocolPaths = new String[3];
			protocolNames = new String[3];
			protocolVersions = new int[3];
		}

		String[] cfg = StringUtil.split(url, "`");
		int cfg_len = cfg.length;
		if (cfg_len < 4) {
			fetchResult = 0;
			return;
		}

		fetchResult = 1;

		String path = "";
		String name = "";
		int version = 0;

		url = cfg[1];
		path = cfg[2];

		String[] nameVersion = StringUtil.split(cfg[3], "=");
		if (nameVersion.length > 1) {
			name = nameVersion[0];
			String v = nameVersion[1];
			if (!HitTester.isNumber(v)) {
				version = 0;
			} else {
				version = HitTester.parseInt(v);
			}
		}

		// Only the first field starting with cid is read; substring(4) drops cid plus one
		// character, leaving prefixes split on &. With cid:ab&cd, a channel id abX matches ab. No
		// match sets version 0, which fetchProtocol treats as no newer than any stored version of
		// 0 or more, so no download starts. With no cid field the version is kept.
		boolean channelListed = false;
		for (int i = 0; i < cfg_len; i++) {
			String field = cfg[i];
			if (!field.startsWith("cid")) {
				continue;
			}
			String cid = DeviceInfo.getChannelId();
			String[] cids = StringUtil.split(field.substring(4), "&");
			if (cids != null) {
				for (int j = 0; j < cids.length; j++) {
					String prefix = cids[j];
					if (prefix != null && cid.startsWith(prefix)) {
						channelListed = true;
						break;
					}
				}
			}

			if (channelListed == false) {
				// 禁止更新
				version = 0;
			}

			break;
		}

		// requestId is 35, 36 or 38. An unknown id leaves the arrays
		// unchanged, but fetchResult is already 1.
		int index = ArrayUtil.indexOf(requestId, protocolIds);
		if (index < 0) {
			return;
		}

		protocolUrls[index] = url;
		protocolPaths[index] = path;
		protocolNames[index] = name;
		protocolVersions[index] = version;
	}

	private static void openUrl(int keyId, String key) {
		Request.send(keyId, "system/gateway/access-url.action?identity=" + key);
		// The request id is the protocol id, which parseConfig maps back to the type index.
		fetchResult = -1;
	}

	/**
	 * -1 while waiting, 0 after a config with too few fields, 1 after a usable one.
	 */
	private static int fetchResult = -1;

	private static int handleInput() {
		int event = Painter.getTouchEvent();
		// Hit tests run in the order agree, close, checkbox, and agree and checkbox are tested
		// only when hasAgreeButton is set. A press anywhere else goes to PanelLayout.handleDrag to
		// scroll the text.
		if (event == 0) {
			if (hasAgreeButton && InputState.isPressedIn(1, agreeButtonRect[0], agreeButtonRect[1], agreeButtonRect[2], agreeButtonRect[3])) {
				Painter.setTouchArea(agreeButtonRect[0], agreeButtonRect[1], agreeButtonRect[2], agreeButtonRect[3]);
				selectedAction = 0;
			} else if (hasDeclineButton && InputState.isPressedIn(1, declineButtonRect[0], declineButtonRect[1], declineButtonRect[2], declineButtonRect[3])) {
				Painter.setTouchArea(declineButtonRect[0], declineButtonRect[1], declineButtonRect[2], declineButtonRect[3]);
				selectedAction = 1;
			} else if (hasAgreeButton && InputState.isPressedIn(1, checkboxRect[0], checkboxRect[1], checkboxRect[2], checkboxRect[3])) {
				Painter.setTouchArea(checkboxRect[0], checkboxRect[1], checkboxRect[2], checkboxRect[3]);
				selectedAction = 2;
			} else {
				selectedAction = -1;
				PanelLayout.handleDrag(AGREEMENT_INFO_KEY, 3);
			}
		} else if (event == 2) {
			if (selectedAction == 0) {
				// Re-saves the stored content and version with true as the last argument, where a
				// download saves them with false.
				if (checked) {
					if (protocolType == TYPE_USER) {
						ProtocolStore.saveUserProtocol(ProtocolStore.getUserProtocolContent(), ProtocolStore.getUserProtocolVersion(), true);
					} else if (protocolType == TYPE_PRIVACY) {
						ProtocolStore.savePrivacyProtocol(ProtocolStore.getPrivacyProtocolContent(), ProtocolStore.getPrivacyProtocolVersion(), true);
					} else if (protocolType == TYPE_DELETE) {
						ProtocolStore.saveDeleteProtocol(ProtocolStore.getDeleteProtocolContent(), ProtocolStore.getDeleteProtocolVersion(), true);
					}
					InputState.reset();
					return 1;
				} else {
					Painter.showTip(LocalizedText.get(3054, "di_请仔细阅读并勾选同意", (String[][])null) + protocolTitles[protocolType], 1);
					InputState.reset();
				}
			} else if (selectedAction == 1) {
				InputState.reset();
				return 0;
			} else if (selectedAction == 2) {
				checked = !checked;
			}
		}
		return -1;
	}

	private static void draw() {
		GameConfig.fillTranslucent(0, 50, 0, 0, HitTester.getScreenWidth(), HitTester.getScreenHeight());
		
		String title = protocolTitles[protocolType];
		
		int lineH = TextRenderer.getFontHeight();
		short[] info = PanelLayout.getInfo(AGREEMENT_INFO_KEY);
		short x = info[0];
		short y = info[1];
		short w = info[2];
		short h = info[3];
		short scrollY = info[5];
		
		IconRenderer.draw(10406, panelRect[0], panelRect[1], 0);
		
		int titleW = TextRenderer.stringWidth(title);
		int titleX = panelRect[0] + (panelRect[2] - titleW) / 2;
		// Centres the title vertically in the band above the text area; with y 50 below the panel
		// top and a 20-pixel font it sits 15 pixels below the panel top.
		int titleY = panelRect[1] + (y - panelRect[1] - lineH) / 2; 
		TextRenderer.setColor(0xFFFF00);
		Painter.drawStyledString(title, titleX, titleY, 0xFFFF00, 0, 0);
		
		int bgX = x - 5;
		int bgY = y - 5;
		// The frame is 30 wider than the text width: 20 for the scrollbar drawn at x + w, plus 5
		// on each side.
		int bgW = w + 20 + 10;
		int bgH = h + 10;
		Painter.drawFrame(5, bgX, bgY, bgW, bgH);

		// 未绘制滚动条时文本可多占 20 宽度
		boolean scrollBarDrawn = PanelLayout.drawScrollBar(AGREEMENT_INFO_KEY, x + w, y + 5, h - 10);
		int textW = w + (scrollBarDrawn ? 0 : 20);

		if (lines != null) {
			TextRenderer.setColor(0xDBC7A0);
			
			// Lines are laid out from y minus the scroll offset and drawn only if they overlap [y,
			// y + h). currentY still advances past skipped lines.
			int currentY = y - scrollY;
			for (int i = 0; i < lines.length; i++) {
				int lh = lineHeights[i];
				if (currentY + lh >= y && currentY < y + h) {
					TextRenderer.drawClippedString(lines[i], x, currentY, x, y, textW, h);
				}
				currentY += lh;
			}
		}
		
		if (hasAgreeButton) {
			// Agree Button Center
			Painter.drawButton(agreeButtonRect[0], agreeButtonRect[1], agreeButtonRect[4], agreeButtonRect[2], 10461, selectedAction == 0);
		}
		
		if (hasDeclineButton) {
			// Decline Button
			int iconId = declineButtonRect[4];
			if (selectedAction == 1) iconId = declineButtonRect[5];
			IconRenderer.draw(iconId, declineButtonRect[0], declineButtonRect[1], 0);
		}
		
		// Checkbox and Text
		if (hasAgreeButton) {
			IconRenderer.draw(checkboxRect[4], checkboxRect[0], checkboxRect[1], 0);
			
			if (checked) {
				// The tick is drawn 5 pixels above the box icon.
				IconRenderer.draw(checkboxRect[5], checkboxRect[0], checkboxRect[1] - 5, 0);
			}
			
			String checkboxText = LocalizedText.get(1376, "di_同意", (String[][])null) + title;
			TextRenderer.setColor(0xFF7F50);
			TextRenderer.drawString(checkboxText, checkboxRect[0] + checkboxRect[2] - TextRenderer.stringWidth(checkboxText), checkboxRect[1] + (checkboxRect[3] - TextRenderer.getFontHeight()) / 2, 0);
		}
	}

	/**
	 * Only draws; stage and loadState change in start and runStep.
	 */
	public static void update() {
		if (stage == 0) {
			waitFetch();
		} else if (stage == 1) {
			draw();
		}
	}
	
	/**
	 * Returns 1 when no address is known or the server version is newer than the stored one, 2
	 * when current but not accepted, and 0 when current and accepted. For example, server 3 and
	 * stored 2 gives 1 whatever the acceptance.
	 */
	public static int getStatus(int type) {
		int localVer = 0;
		boolean accepted = false;
		if (type == TYPE_USER) {
			localVer = ProtocolStore.getUserProtocolVersion();
			accepted = ProtocolStore.isUserProtocolAccepted();
		} else if (type == TYPE_PRIVACY) {
			localVer = ProtocolStore.getPrivacyProtocolVersion();
			accepted = ProtocolStore.isPrivacyProtocolAccepted();
		} else if (type == TYPE_DELETE) {
			localVer = ProtocolStore.getDeleteProtocolVersion();
			accepted = ProtocolStore.isDeleteProtocolAccepted();
		}
		
		String url = null;
		int protocolVersion = 0;
		if (protocolUrls != null) {
			url = protocolUrls[type];
			protocolVersion = protocolVersions[type];
		}
		
		if (url == null || protocolVersion > localVer) {
			return 1; // No protocol info or update needed
		}
		
		if (!accepted) {
			return 2; // Not accepted
		}
		
		return 0; // Accepted and up to date
	}

    /**
     * A non-negative Painter.updateLoading result first ends with 0. Once an address is stored, a
     * stored version at least the server's returns 1; a lower one starts the download and moves to
     * loadState 1. Without an address it fails with 0 after 20000 ms, or as soon as fetchResult is
     * 0, which it clears so that failure is reported once.
     */
    private static int fetchProtocol() {
        if (loadState == 0) {
            if (Painter.updateLoading() >= 0) {
				return 0;
			}
            
            String url = null;
            String filePath = null;
            String fileName = null;
            int protocolVersion = 0;
            if (protocolUrls != null) {
                url = protocolUrls[protocolType];
                filePath = protocolPaths[protocolType];
                fileName = protocolNames[protocolType];
                protocolVersion = protocolVersions[protocolType];
            }
            
            if (url != null) {
                int localVer = 0;
                if (protocolType == TYPE_USER) {
                    localVer = ProtocolStore.getUserProtocolVersion();
                } else if (protocolType == TYPE_PRIVACY) {
                    localVer = ProtocolStore.getPrivacyProtocolVersion();
                } else if (protocolType == TYPE_DELETE) {
                    localVer = ProtocolStore.getDeleteProtocolVersion();
                }
                if (localVer >= protocolVersion) {
                    return 1; 
                }
                beginDownload(url, filePath, fileName, protocolVersion, showErrors);
                loadState = 1;
            } else {
                String prompt = LocalizedText.get(3053, "di_获取协议失败提示", (String[][])null);
                if (HitTester.currentTimeMillis() - loadStartTime >= 20000) {
                    if (showErrors) {
						Painter.showTip(prompt, 1);
					}
                    return 0;
                }
                if (fetchResult == 0) {
                    fetchResult = -1;
                    if (showErrors) {
						Painter.showTip(prompt, 1);
					}
                    return 0;
                }
            }
        } else if (loadState == 1) {
            int err = checkDownload();
            if (err == 0) {
				return 0;
			} else if (err == 1) {
				return 1;
			}
        }
        return -1;
    }

    private static void waitFetch() {
        if (loadState == 0) {
            // Both load states show the same loading overlay.
            Painter.drawLoading();
        } else if (loadState == 1) {
            drawDownloading();
        }
    }
    
    private static int checkDownload() {
        if (Painter.updateLoading() >= 0) {
			return 0;
		}
        
        // Reads an optional header before &&: version=5&&text saves text with version 5. Without
        // && the whole file is saved with fileVersion. A header that is not version=number keeps
        // fileVersion but still drops the header part.
        byte[] data = IconRenderer.fetchFile(fileUrl, filePath, fileName, false);
        if (data != null) {
            String content = HitTester.bytesToString(data);
            int version = fileVersion;
            String[] arr = StringUtil.split(content, "&&");
            if (arr.length > 1) {
                content = arr[1];
                String[] versionArr = StringUtil.split(arr[0], "=");
                if (versionArr.length > 1) {
                    String key = "version";
                    if (versionArr[0].equals(key)) {
                        String versionStr = versionArr[1];
                        if (HitTester.isNumber(versionStr)) {
                            version = HitTester.parseInt(versionStr);
                        }
                    }
                }
            }
            
            if (protocolType == TYPE_USER) {
				ProtocolStore.saveUserProtocol(content, version, false);
			} else if (protocolType == TYPE_PRIVACY) {
				ProtocolStore.savePrivacyProtocol(content, version, false);
			} else if (protocolType == TYPE_DELETE) {
				ProtocolStore.saveDeleteProtocol(content, version, false);
			}
            
            return 1;
        } else {
            String prompt = LocalizedText.get(3053, "di_获取协议失败提示", (String[][])null);
            // While data is null, polling continues each frame until 20000 ms have passed, then it
            // returns 0.
            if (HitTester.currentTimeMillis() - downloadStartTime >= 20000) {
                if (showErrorOnFail) {
					Painter.showTip(prompt, 1);
				}
                return 0;
            }
        }
        return -1;
    }

    private static void drawDownloading() {
        Painter.drawLoading();
    }

}
