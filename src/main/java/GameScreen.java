/*
 * Runs a game's non-gameplay screens (splash logo, link pages, menus, loading progress,
 * achievements, rankings and level selection) through a set of callbacks keyed by a numeric screen
 * state. updateState, paint, onKey and enterState each switch on that state and hand work to the
 * logo animation, to MenuBuilder's static page fields, to screenFlow, to the ScreenController
 * view, to the subScreens array or to GameController2. Loading is staged: getStyleStepCount gives
 * the number of steps for a group, loadStyles builds subScreens and images one step at a time,
 * paintLoading draws progress meanwhile, and unloadStyles drops them again. Menus are filled
 * through initOptions and the add*Option helpers, which filter items with isActionAllowed.
 * runAction turns menu commands into changes to records[recordIndex], Layout debug values and
 * sound settings. The game record is stored as "gamedata" plus the index with one leading zero
 * byte, and settings as a four-byte "settings" record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements the screen callbacks on top of RankingScreen2, whose records, recordIndex, fonts,
 * currentState, playerCount and tipIndex it reads and writes directly.
 */
public final class GameScreen extends RankingScreen2 {
	/**
	 * Receives the language index whenever it is loaded from settings or picked in a language
	 * menu.
	 */
	private DCRoller roller;
	/**
	 * Ticked in states 54 and 60, fed keys in state 54, and told to refresh or reset by several
	 * runAction commands.
	 */
	private ScreenController controller;
	/**
	 * Created in loadStyles group 5 step 0, advanced in state 46 and set back to null by
	 * unloadStyles group 5.
	 */
	private Animation logoAnim;
	private MenuScreen splashMenu;
	/**
	 * Splash time left in milliseconds. State 47 counts it down and enterState(47) sets it to
	 * 5000. Skip input sets it to 0, which ends state 46 at once because that state never
	 * decrements it.
	 */
	private int timeLeft = 3000;
	private Image logoImage;
	/**
	 * Built only when the logo is less than half the screen height, so a tall logo is drawn
	 * without the box.
	 */
	private Animation messageBox;
	/**
	 * Menu passed to the latest enterState; runAction reads selections, values and input texts
	 * from it.
	 */
	private Menu currentMenu;
	/**
	 * Earlier menu kept for painting behind the current one; set for states 85, 86, 89 and 90 and
	 * cleared for 13 and 39.
	 */
	private MenuScreen pendingMenu;
	/**
	 * One-shot request to paint pendingMenu; paintMenu clears it after one paint, and a resumed
	 * pause also sets it.
	 */
	private boolean pendingRepaint;
	/**
	 * Set at the end of enterState and cleared by runAction 25; paintMenu uses it to pick the
	 * controller view as the background for states 10, 11, 22 and 23.
	 */
	private boolean pendingCommand;
	/**
	 * Set by pause; the next updateState consumes it before normal handling.
	 */
	private boolean resetPending;
	/**
	 * Track id last started by enterState, or -1; setting it to -1 makes the next enterState start
	 * its track again even when it is the same id.
	 */
	private int currentMusic = -1;
	/**
	 * Set when a link page opened a URL; the next enterState then leaves the music as it is and
	 * clears the flag.
	 */
	private boolean skipCommand;
	/**
	 * Chosen language, or -1 while none is chosen; -1 enables state 70 and lets language menu 8 be
	 * shown.
	 */
	private int languageIndex = -1;
	// key sequence that unlocks the cheat mode
	private static final int[] cheatCode = { 50, 54, 50, 55, 56, 51, 55 };
	/**
	 * Once true, saveGame writes nothing for the rest of the session.
	 */
	private boolean cheatActive;
	/**
	 * Ring buffer of the last seven mapped keys, allocated on the first key in state 0.
	 */
	private int[] cheatHistory;
	/**
	 * Count of keys entered so far; only its value modulo the code length indexes the ring buffer.
	 */
	private int cheatIndex;
	/**
	 * Small message menu shown over menu 0 while popupTimer runs.
	 */
	private Menu popupMenu;
	/**
	 * Milliseconds left for popupMenu; it starts at 2000 and the menu is disposed when it reaches
	 * zero or below.
	 */
	private int popupTimer;
	/**
	 * True when app string 5, the link list, exists; it gates the links items of menu 0.
	 */
	private boolean hasLinks;
	private boolean hasHelp;
	/**
	 * Set when the screen flow result or its active flag equals 4; getText then swaps item text 22
	 * into menu 3.
	 */
	private boolean compactLayout = false;
	private GameScreenFlow screenFlow;
	/**
	 * Result of screenFlow.onKeyEvent(2) taken in loadStyles group 3 step 0; it gates
	 * screenFlow.run() in step 1 and is returned for state 71.
	 */
	private boolean flowFlag;
	/**
	 * Makes the next updateState return 0 without doing anything else.
	 */
	private boolean skipKey;
	/**
	 * System font wrapper handed to menus 7 and 8 by applyOption; it stays null if creating it
	 * throws.
	 */
	private BitmapFont bitmapFont;
	/**
	 * One or two screens built by loadStyles for the current group. What slot 0 and slot 1 hold
	 * depends on the group: stats, slot menu and achievements, ranking or score panel, or grid and
	 * level screen.
	 */
	private BaseScreen[] subScreens;
	/**
	 * Set on loadStyles group 0 step 0 and cleared by unloadStyles group 0.
	 */
	private boolean loadingStarted;
	/**
	 * True when the cursor ride has been ridden at least once; it hides item 0 of menu 23.
	 */
	private boolean levelPlayed;
	/**
	 * Saved as settings byte 3; it decides whether menu 0 shows links item 1 or item 7.
	 */
	private boolean linksVisited;
	/**
	 * When above -1, enterState(65) uses it once in place of the grid selection and then sets it
	 * back to -1.
	 */
	private static int pendingLevel = -1;
	/**
	 * String ids of the nine world names, indexed by world row.
	 */
	private static int[] worldNameIds = { 262174, 262175, 262176, 262177,
			262178, 262179, 262180, 262181, 262182 };
	/**
	 * Two-frame bar used by paintLoading: frame 0 is drawn whole and frame 1 is clipped to the
	 * progress.
	 */
	private Animation progressBar;
	/**
	 * Ten wrapped tip texts, one array of lines per tip slot, filled by loadTips.
	 */
	private String[][] tipLines;
	private String titleText;
	private String footerText;
	/**
	 * When false, paintLoading falls back to DCRoller.drawProgress; loadTips and enterState(64)
	 * set it.
	 */
	private boolean customPaint = false;
	/**
	 * Pixel height of the chosen tip, the small font height times listCount, used to check the tip
	 * fits on screen.
	 */
	private int listHeight;
	private int listCount;
	/**
	 * String ids of the ten loading tips, used in mode 0 and by loadTips for wrapping.
	 */
	private static final int[] menuCodes = { 262242, 327680, 327681, 327682,
			327683, 327684, 327685, 327686, 327687, 327688 };
	/**
	 * Tip ids for modes other than 0; slots holding -1 are never chosen, so only slots 2, 3, 4 and
	 * 7 can appear.
	 */
	private static final int[] menuMap = { -1, -1, 327681, 327682, 327683,
			-1, -1, 327686, -1, -1 };

	/**
	 * Order matters here: fonts come first, then the saved game, then settings, which can override
	 * the language chosen from app strings, and Layout.init runs last.
	 */
	public GameScreen(DCRoller roller, BitmapFont fontStore,
			BitmapFont dataStore, BitmapFont settingsStore) {
		this.roller = roller;
		controller = new ScreenController();
		setFonts(fontStore, dataStore, settingsStore);
		hasLinks = GameScreen2.getAppString(5) != null;
		hasHelp = GameScreen2.getAppString(23) != null;
		this.screenFlow = GameScreen2.getMenu();
		// Evaluates to true only when screenFlow.active is set.
		compactLayout = (screenFlow.active ? 4 : 2) == 4;
		try {
			bitmapFont = new BitmapFont(null, null, Font.getFont(32, 0, 8), 0,
					-1);
		} catch (IOException ignoredEx) {
		}
		// load the saved game, or create a fresh one
		int savedIndex = recordIndex;
		// Runs exactly once, for slot 0, matching the "gamedata0" record name.
		for (int slot = 0; slot < 1; slot++) {
			records[0] = new SaveData();
			byte[] saved;
			if ((saved = GameScreen2.readRecord(new StringBuffer()
					.append("gamedata").append(0).toString())) != null) {
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(saved);
					DataInputStream dis = new DataInputStream(bais);
					// Skips the leading zero byte that saveGame writes before the record body.
					dis.read();
					// On an IOException the record keeps whatever load had read so far.
					records[0].load(dis);
				} catch (IOException ignoredEx) {
				}
			} else {
				// No stored record, so a fresh one is reset and written at once.
				recordIndex = 0;
				resetGame();
			}
		}
		recordIndex = savedIndex;
		currentMusic = -1;
		// App string 7 takes the current language; a single available language is taken as index
		// 0; otherwise the index stays -1 until settings or the language menu set it.
		if (GameScreen2.getAppString(7) != null) {
			this.languageIndex = GameScreen2.getLanguageIndex();
		} else if (GameScreen2.getLanguages().length == 1) {
			this.languageIndex = 0;
		}
		// read settings
		byte[] data;
		// Settings layout: byte 0 language index, byte 1 volume, byte 3 linksVisited. saveSettings
		// leaves byte 2 at zero and nothing here reads it.
		if ((data = GameScreen2.readRecord("settings")) != null) {
			// Stored as a signed byte, so an unset index of -1 round-trips as -1.
			this.languageIndex = data[0];
			this.roller.setLanguage(this.languageIndex);
			GameScreen2.setVolume(data[1]);
			this.linksVisited = data[3] == 1;
		}
		Layout.init();
	}

	/**
	 * Actual resume handling happens in the next updateState; clearing currentMusic makes the next
	 * enterState restart the track.
	 */
	public final void pause() {
		this.resetPending = true;
		this.currentMusic = -1;
	}

	/**
	 * The first argument is the current screen state, the same numbers paint and onKey receive.
	 * The method returns -1 to stay, 0 after a skipped key, and otherwise a code passed up from
	 * the branch that finished, such as -2, -3 or 14.
	 */
	public final int updateState(int keyCode, int deltaTime) {
		// Swallows exactly one update after skipNextKey.
		if (this.skipKey) {
			this.skipKey = false;
			return 0;
		}
		// After a pause, state 54 leaves straight away: in GameController mode 2 it only flags a
		// resume request and returns -1, otherwise it returns 14. Any other state forces the music
		// to restart and the background menu to repaint.
		if (this.resetPending) {
			this.resetPending = false;
			if (keyCode == 54) {
				if (GameController.mode == 2) {
					GameController2.resumeRequested = true;
					return -1;
				}
				return 14;
			}
			this.currentMusic = -1;
			this.pendingRepaint = true;
		}
		switch (keyCode) {
		// splash screen
		case 46:
			// The logo ends when its animation finishes or timeLeft is 0; this state never counts
			// down, so 0 comes only from skip input.
			this.logoAnim.advance(deltaTime);
			if (!this.logoAnim.isFinished() && this.timeLeft != 0) {
				break;
			}
			return -2;
		case 47:
			if (this.splashMenu != null) {
				this.splashMenu.select(deltaTime);
			}
			// Example: entered with 5000, at 20 ms per update the splash returns -2 after 251
			// updates. A skip sets 0, so the next positive delta makes it negative.
			this.timeLeft -= deltaTime;
			if (this.timeLeft < 0) {
				return -2;
			}
			break;
		// link pages
		case 48:
		case 49:
		case 50:
		case 55:
		case 58: {
			GameMidlet.linksShown = true;
			int outcome = 0;
			// Accumulated time drives the arrow bounce drawn by paint.
			MenuBuilder.elapsed += deltaTime;
			int status;
			// No links at all ends the link pages at once with status 2.
			if (MenuBuilder.links.length == 0) {
				status = 2;
			} else {
				Menu page = null;
				// selected maps to a page: 0 or above is an index into pages, -1 the open-failed
				// page, -2 the no-link page.
				if (MenuBuilder.selected >= 0) {
					page = MenuBuilder.pages[MenuBuilder.selected];
				} else if (MenuBuilder.selected == -1) {
					page = MenuBuilder.openFailedPage;
				} else if (MenuBuilder.selected == -2) {
					page = MenuBuilder.noLinkPage;
				}
				// A page becomes current on one update, through page.activate() below, and
				// receives select calls only on later updates.
				if (MenuBuilder.current != null && MenuBuilder.current == page) {
					int[] command;
					if ((command = MenuBuilder.current.select(deltaTime)) != null) {
						// On an error page: leaving the no-link page returns to the link page
						// remembered in lastSelected, while leaving the open-failed page exits
						// with outcome 2.
						if (MenuBuilder.shown < 0) {
							if (MenuBuilder.shown == -2) {
								MenuBuilder.selected = MenuBuilder.lastSelected;
							} else {
								outcome = 2;
							}
						} else if (command[1] == MenuBuilder.okCommand) {
							if ((MenuBuilder.selectedLink = MenuBuilder.links[MenuBuilder.shown])
									.equals("nolink")) {
								MenuBuilder.lastSelected = MenuBuilder.shown;
								MenuBuilder.selected = -2;
							} else {
								boolean opened = GameMidlet
										.openUrl(MenuBuilder.selectedLink);
								if (opened) {
									outcome = 1;
								} else {
									MenuBuilder.selected = -1;
								}
							}
						} else {
							// Any other command on a link page exits with outcome 2.
							outcome = 2;
						}
					}
				} else {
					MenuBuilder.shown = MenuBuilder.selected;
					MenuBuilder.current = page;
					page.activate();
				}
				// Any exit drops every MenuBuilder page, image and index, so the link pages must
				// be rebuilt by loadMenu before they can be shown again.
				if (outcome != 0) {
					MenuBuilder.shown = 0;
					MenuBuilder.selected = 0;
					GameScreen2.clearSoftKeys();
					MenuBuilder.current = null;
					MenuBuilder.pages = null;
					MenuBuilder.openFailedPage = null;
					MenuBuilder.noLinkPage = null;
					MenuBuilder.leftArrow = null;
					MenuBuilder.rightArrow = null;
				}
				status = outcome;
			}
			// Status 1 means a URL was opened; skipCommand then keeps the music unchanged on the
			// next enterState.
			if (status != 0) {
				this.skipCommand = status == 1;
				return -3;
			}
			break;
		}
		// patch, ranking, help, etc...
		case 51:
		case 52:
		case 53:
		case 56:
		case 57: {
			int result;
			// A nonzero flow result ends the menu; a result of exactly 4 also switches to the
			// compact layout. State 53 exits with -3, the others with -2.
			if ((result = screenFlow.process(deltaTime)) != 0) {
				this.compactLayout = result == 4;
				if (keyCode == 53) {
					return -3;
				}
				return -2;
			}
			break;
		}
		// achievements
		case 54: {
			int achievementResult;
			// Controller result 1 maps to 14 and 2 maps to -2; any other nonzero code is returned
			// as is.
			if ((achievementResult = controller.tick(deltaTime)) == 1) {
				return 14;
			}
			if (achievementResult == 2) {
				return -2;
			}
			if (achievementResult != 0) {
				return achievementResult;
			}
			break;
		}
		case 59:
		case 61:
		case 62:
		case 63:
		case 66:
		case 65536: {
			int result;
			// A sub-screen result of -3 means save and stay, so it saves and falls through to the
			// popup update and -1; other nonzero results are returned.
			if ((result = subScreens[0].update(deltaTime)) != 0) {
				if (result == -3) {
					saveGame();
					break;
				}
				return result;
			}
			break;
		}
		case 60:
		case 65:
		case 65537: {
			if (keyCode == 60) {
				// State 60 also ticks the controller, whose view paint draws under sub-screen 1.
				controller.tick(deltaTime);
			}
			int result;
			if ((result = subScreens[1].update(deltaTime)) != 0) {
				if (result == -3) {
					saveGame();
					break;
				}
				return result;
			}
			break;
		}
		// credits
		case 64:
			// Credits return straight from the switch, so the popup timer below is not advanced in
			// this state.
			if (GameController2.update(deltaTime) == 2) {
				return -2;
			}
			return -1;
		default:
			break;
		}

		// update popups
		if (this.popupTimer > 0) {
			// Reached only by states that break out of the switch; it counts the cheat popup down
			// and disposes it on expiry.
			this.popupTimer -= deltaTime;
			if (this.popupTimer <= 0) {
				if (this.popupMenu != null) {
					this.popupMenu.dispose();
					this.popupMenu = null;
				}
			}
		}
		return -1;
	}

	/**
	 * Exceptions are printed and swallowed, so one failed frame does not stop later paints.
	 */
	public final void paint(int screenId, Graphics g) {
		try {
			switch (screenId) {
			// logo
			case 46:
				// Fills the whole screen with a solid colour before the logo is centred on it.
				g.setColor(16777215);
				g.fillRect(0, 0, GameScreen2.getScreenWidth(),
						GameScreen2.getScreenHeight());
				this.logoAnim.paint(g, GameScreen2.getScreenWidth() >> 1,
						GameScreen2.getScreenHeight() >> 1);
				return;
			// timed splash screen
			case 47: {
				this.splashMenu.paint(g);
				g.setClip(0, 0, GameScreen2.getScreenWidth(),
						GameScreen2.getScreenHeight());
				// The message box hangs from the bottom edge, shifted right of centre by an eighth
				// of the logo width.
				if (this.messageBox != null) {
					this.messageBox.paint(g, (GameScreen2.getScreenWidth() >> 1)
							+ (this.logoImage.getWidth() >> 3),
							GameScreen2.getScreenHeight());
				}
				int logoX = GameScreen2.getScreenWidth() >> 1;
				int logoY = GameScreen2.getScreenHeight() >> 1;
				// With a message box the logo moves up by a quarter of its height plus 10; for
				// example an 80-pixel logo on a 320-pixel screen is centred at 130 instead of 160.
				if (this.messageBox != null) {
					logoY -= (this.logoImage.getHeight() >> 2) + 10;
				}
				// Anchor 3 is HCENTER|VCENTER, so logoX and logoY are the image centre.
				g.drawImage(this.logoImage, logoX, logoY, 3);
				return;
			}
			// link pages
			case 48:
			case 49:
			case 50:
			case 55:
			case 58:
				MenuScreen.fillBlendGradient(g, 0, 0, GameScreen2.getScreenWidth(),
						GameScreen2.getScreenHeight(), 1141255, 6988587, 3);
				// Error pages take the whole screen, and neither the link page nor the arrows are
				// drawn.
				if (MenuBuilder.shown < 0) {
					if (MenuBuilder.shown == -1) {
						MenuBuilder.openFailedPage.paintAt(g, 0, 0);
					}
					if (MenuBuilder.shown == -2) {
						MenuBuilder.noLinkPage.paintAt(g, 0, 0);
					}
					return;
				}
				if (MenuBuilder.current != null) {
					int pageX = 0;
					// With more than one page, the page is shifted right by the arrow width plus 5
					// so the left arrow has room.
					if (MenuBuilder.pageCount > 1) {
						pageX = MenuBuilder.rightArrow.getWidth() + 5;
					}
					MenuBuilder.current.paintAt(g, pageX, 0);
					if (MenuBuilder.shown > -1 && MenuBuilder.pageCount > 1) {
						// The offset cycles 0 to 4, one step per 120 ms of elapsed time, pushing
						// both arrows outward; for example elapsed 480 gives 4. Anchors 6 and 10
						// are VCENTER with LEFT and RIGHT.
						int offset = MenuBuilder.elapsed / 120 % 5;
						g.drawImage(MenuBuilder.leftArrow, 5 - offset,
								GameScreen2.getScreenHeight() / 2, 6);
						g.drawImage(MenuBuilder.rightArrow,
								GameScreen2.getScreenWidth() - 5 + offset,
								GameScreen2.getScreenHeight() / 2, 10);
					}
				}
				return;
			// menus
			case 51:
			case 52:
			case 53:
			case 56:
			case 57: {
				clearScreen(g);
				GameScreenFlow flow = this.screenFlow;
				// Once the flow is inactive or finished, only the cleared screen is shown.
				if (flow.active && !flow.finished) {
					if (flow.current != null) {
						flow.current.paintAt(g, 0, 0);
					}
					return;
				}
				return;
			}
			// achievements screen
			case 54:
				ScreenController.render(g);
				return;
			case 59:
				GameController.stage.paint(g);
				subScreens[0].paint(g);
				return;
			case 60:
			case 65:
			case 65537:
				// State 60 draws the controller view first, and sub-screen 1 is painted over it.
				if (screenId == 60) {
					ScreenController.render(g);
				}
				subScreens[1].paint(g);
				break;
			case 61:
			case 62:
			case 63:
			case 66:
			case 67:
			case 68:
			case 69:
			case 65536:
				subScreens[0].paint(g);
				return;
			// credits
			case 64:
				GameController2.paint(g);
				return;
			default:
				break;
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Fills the menu for the new state, picks its music and finally records menu and state as
	 * current, setting pendingCommand. States 74, 80 and 81 record the same things but leave the
	 * music untouched.
	 */
	public final void enterState(int previousId, int state, Menu menu) {
		// A pending controller refresh first redraws the world and enters screen 64 before the
		// requested state is handled.
		if (ScreenController.dirty) {
			World.redraw = true;
			GameController2.enterScreen(previousId, 64);
		}

		// Coming from state 0, the banner is dropped from the menu recorded by the previous call.
		if (previousId == 0) {
			((MenuScreen) this.currentMenu).banner = null;
		}

		switch (state) {
		// The menu is resized after the banner is set so that its height is included in the
		// layout.
		case 0:
			((MenuScreen) menu).banner = GameScreen2.getImage(131072);
			((MenuScreen) menu).setSize(menu.width, menu.height);
			break;
		case 13:
			// While ride 0 of world 1 is locked, item 2 becomes an animated entry with command 7;
			// the selection is read before the rebuild and restored after it.
			if (!records[recordIndex].opened[1][0]) {
				Animation anim = new Animation(ImageCache.loadSprites(new int[] {
						1310772, 1310772, 1310772 }, true), false);
				int selected = menu.getSelected();
				menu.setAnimatedItem(2, 0, GameScreen2.readString(78), anim, 7);
				menu.setSize(menu.width, menu.height);
				menu.setSelected(selected);
			}
			this.pendingMenu = null;
			break;
		case 19: {
			Animation anim = new Animation(ImageCache.loadSprites(new int[] {
					1310724, 1310724, 1310731 }, true), false);
			// Every world row keeps its command. Locked worlds get string 23 appended in
			// parentheses after the name, and the cursor row is selected at the end.
			for (int iRow = 0; iRow < menu.itemCount; iRow++) {
				if (records[recordIndex].worldOpen[iRow]) {
					menu.setAnimatedItem(iRow, 0,
							GameScreen2.readString(worldNameIds[iRow]), anim,
							menu.commands[iRow]);
				} else {
					menu.setAnimatedItem(iRow, 0,
							GameScreen2.readString(worldNameIds[iRow]) + " ("
									+ GameScreen2.readString(23) + ")", anim,
							menu.commands[iRow]);
				}
			}
			menu.setSize(GameScreen2.getScreenWidth(),
					GameScreen2.getScreenHeight());
			menu.setTitle(GameScreen2.readString(83).toUpperCase(),
					(Image) null, 3);
			menu.setSize(GameScreen2.getScreenWidth(),
					GameScreen2.getScreenHeight());
			menu.setSelected(records[recordIndex].cursorRow);
			break;
		}
		case 20:
			// Coming from state 89 the column cursor is also recomputed.
			fillLevelMenu(menu, previousId == 89);
			break;
		case 23:
			GameController2.startDeath();
			break;
		case 24:
			showRankings(menu);
			break;
		case 26:
			// Debug toggle 7 mirrors InputFlags.alwaysOn; runAction 34 writes it back.
			menu.values[7] = InputFlags.alwaysOn ? 1 : 0;
			break;
		// Each debug state prefills its input fields with the current Layout values as text, each
		// with a maximum input length, then lays out and selects the first row. Numbers typed here
		// are parsed back by runAction: state 28 by 37, 29 by 38, 30 by 39, 31 by 40, 32 by 43, 34
		// by 41, 35 by 42, 36 by 44, 37 by 45 and 42 by 46.
		case 28: {
			Animation anim0 = menu.iconAnims[0];
			String label0 = menu.itemTexts[0][0];
			addPairOption(menu, 0, 3, "" + Layout.debugEffectDurations[0], label0,
					anim0, (Image[]) null, 7, 0);
			Animation anim1 = menu.iconAnims[1];
			String label1 = menu.itemTexts[1][0];
			addPairOption(menu, 1, 3, "" + Layout.debugBoostClimbThrustPercent, label1, anim1,
					(Image[]) null, 3, 0);
			Animation anim2 = menu.iconAnims[2];
			String label2 = menu.itemTexts[2][0];
			addPairOption(menu, 2, 3, "" + Layout.debugBoostCruiseThrustPercent, label2, anim2,
					(Image[]) null, 3, 0);
			Animation anim3 = menu.iconAnims[3];
			String label3 = menu.itemTexts[3][0];
			addPairOption(menu, 3, 3, "" + Layout.debugBoostDampingPercent, label3, anim3,
					(Image[]) null, 3, 0);
			layoutMenu(menu);
			menu.setSelected(0);
			break;
		}
		case 29: {
			Animation anim0 = menu.iconAnims[0];
			String label0 = menu.itemTexts[0][0];
			addPairOption(menu, 0, 3, "" + Layout.debugEffectDurations[2], label0,
					anim0, (Image[]) null, 7, 0);
			Animation anim1 = menu.iconAnims[1];
			String label1 = menu.itemTexts[1][0];
			addPairOption(menu, 1, 3, "" + Layout.debugScoreMultiplierBonus, label1, anim1,
					(Image[]) null, 2, 0);
			layoutMenu(menu);
			menu.setSelected(0);
			break;
		}
		case 30: {
			Animation anim0 = menu.iconAnims[0];
			String label0 = menu.itemTexts[0][0];
			addPairOption(menu, 0, 3, "" + Layout.debugEffectDurations[3], label0,
					anim0, (Image[]) null, 7, 0);
			layoutMenu(menu);
			menu.setSelected(0);
			break;
		}
		case 31: {
			Animation anim0 = menu.iconAnims[0];
			String label0 = menu.itemTexts[0][0];
			addPairOption(menu, 0, 3, "" + Layout.debugEffectDurations[4], label0,
					anim0, (Image[]) null, 7, 0);
			layoutMenu(menu);
			menu.setSelected(0);
			break;
		}
		case 32: {
			Animation anim0 = menu.iconAnims[0];
			String label0 = menu.itemTexts[0][0];
			addPairOption(menu, 0, 3, "" + Layout.debugLowGravityDuration, label0,
					anim0, (Image[]) null, 7, 0);
			layoutMenu(menu);
			menu.setSelected(0);
			break;
		}
		case 34: {
			Animation anim0 = menu.iconAnims[0];
			String label0 = menu.itemTexts[0][0];
			addPairOption(menu, 0, 3, "" + Layout.debugGapJumpDuration, label0, anim0,
					(Image[]) null, 7, 0);
			Animation anim1 = menu.iconAnims[1];
			String label1 = menu.itemTexts[1][0];
			addPairOption(menu, 1, 3, "" + Layout.debugJumpHeightPercent, label1, anim1,
					(Image[]) null, 8, 0);
			layoutMenu(menu);
			menu.setSelected(0);
			break;
		}
		case 35: {
			Animation anim0 = menu.iconAnims[0];
			String label0 = menu.itemTexts[0][0];
			addPairOption(menu, 0, 3, "" + Layout.debugSpareEffectDuration, label0,
					anim0, (Image[]) null, 7, 0);
			boolean drawPlacementArrows = InputFlags.showArrows;
			menu.values[1] = drawPlacementArrows ? 1 : 0;
			layoutMenu(menu);
			menu.setSelected(0);
			break;
		}
		case 36: {
			int drawMarker = InputFlags.hintShown ? 1 : 0;
			menu.values[0] = drawMarker;
			Animation anim1 = menu.iconAnims[1];
			String label1 = menu.itemTexts[1][0];
			addPairOption(menu, 1, 3, "" + Layout.debugCheckpointMark, label1,
					anim1, (Image[]) null, 7, 0);
			Animation anim2 = menu.iconAnims[2];
			String label2 = menu.itemTexts[2][0];
			// Levels are numbered 11 per world; for example world 2, level 3 gives entry 25.
			int level = 11 * GameController2.worldIndex
					+ GameController2.levelIndex;
			addPairOption(menu, 2, 3, "" + Layout.levelDebugValues[level], label2,
					anim2, (Image[]) null, 3, 0);
			layoutMenu(menu);
			menu.setSelected(0);
			break;
		}
		case 37: {
			Animation anim0 = menu.iconAnims[0];
			String label0 = menu.itemTexts[0][0];
			addPairOption(menu, 0, 3, "" + Layout.debugStressScore, label0, anim0,
					(Image[]) null, 7, 0);
			Animation anim1 = menu.iconAnims[1];
			String label1 = menu.itemTexts[1][0];
			addPairOption(menu, 1, 3, "" + Layout.debugAirScore, label1, anim1,
					(Image[]) null, 7, 0);
			Animation anim2 = menu.iconAnims[2];
			String label2 = menu.itemTexts[2][0];
			addPairOption(menu, 2, 3, "" + Layout.debugAirScoreDivisor, label2, anim2,
					(Image[]) null, 7, 0);
			layoutMenu(menu);
			menu.setSelected(0);
			break;
		}
		case 39:
			if (!records[recordIndex].opened[1][0]) {
				Animation anim = new Animation(ImageCache.loadSprites(new int[] {
						1310772, 1310772, 1310772 }, true), false);
				int selected = menu.getSelected();
				menu.setAnimatedItem(1, 0, GameScreen2.readString(262151),
						anim, 11);
				layoutMenu(menu);
				menu.setSize(menu.width, menu.height);
				menu.setSelected(selected);
			}
			this.pendingMenu = null;
			break;
		case 42:
			// Forty entries, each labelled with its item text plus its index, prefilled from
			// SquadUnit.indexTable.
			for (int i = 0; i < 40; i++) {
				addPairOption(menu, i, 3, "" + SquadUnit.indexTable[i],
						menu.itemTexts[i][0] + " " + i, menu.iconAnims[i],
						(Image[]) null, 3, 0);
			}
			layoutMenu(menu);
			menu.setSelected(0);
			break;
		case 44: {
			if (ScreenController.mode != 0) {
				menu.setAnimatedItem(0, 1, GameScreen2.readString(262185),
						(Animation) null, -1);
			} else {
				menu.setAnimatedItem(0, 1, GameScreen2.readString(262184),
						(Animation) null, -1);
			}
			menu.setStyle(4);
			// The menu is centred in the area above the soft-key line. Example: a 240 by 320
			// screen with a 20-pixel line and a measured height of 100 gives width 220 at x 10, y
			// 100.
			int menuWidth = GameScreen2.getScreenWidth() - 20;
			menu.setBounds(10, 0, menuWidth, GameScreen2.getScreenHeight());
			int height = menu.measureHeight(menuWidth,
					GameScreen2.getScreenHeight() - GameScreen2.getLineHeight());
			menu.setBounds(10, (GameScreen2.getScreenHeight()
					- GameScreen2.getLineHeight() - height) / 2, menuWidth, height);
			break;
		}
		case 45: {
			if (ScreenController.mode == 0) {
				((MenuScreen) menu).setItem(0, 1,
						GameScreen2.readString(262172), (Image[]) null, -1);
			} else {
				((MenuScreen) menu).setItem(0, 1,
						GameScreen2.readString(262173), (Image[]) null, -1);
			}
			int menuWidth = GameScreen2.getScreenWidth() - 20;
			menu.setBounds(10, 0, menuWidth, GameScreen2.getScreenHeight());
			int height = ((MenuScreen) menu).measureHeight(menuWidth,
					GameScreen2.getScreenHeight() - GameScreen2.getLineHeight());
			// Centred above the soft-key line in the same way as state 44, using the MenuScreen
			// methods.
			int initY = (GameScreen2.getScreenHeight()
					- GameScreen2.getLineHeight() - height) / 2;
			((MenuScreen) menu).setBounds(10, initY, menuWidth, height);
			break;
		}
		case 46:
			ScreenController.initialize();
			break;
		case 47:
			// The timed splash lasts 5000 ms unless skipped.
			this.timeLeft = 5000;
			break;
		case 54:
			// Arriving from state 10 leaves the world redraw flag alone.
			if (previousId != 10) {
				World.redraw = true;
			}
			GameController2.enterScreen(previousId, state);
			break;
		case 64:
			// Falls through into the state 59 code, so credits also request a world redraw and
			// enter the controller screen; the slot refresh runs only for 59.
			this.customPaint = true;
		case 59:
			if (state == 59) {
				((SlotMenuScreen) this.subScreens[0]).refresh();
			}
			World.redraw = true;
			GameController2.enterScreen(previousId, state);
			break;
		case 60:
			((AchievementScreen) this.subScreens[1]).updateScoreText();
			((AchievementScreen) this.subScreens[1]).reset();
			break;
		case 63:
		case 66:
			this.subScreens[0].refresh();
			break;
		case 65: {
			// Shows the achievement for the grid selection unless pendingLevel overrides it.
			int level = ((GridScreen) this.subScreens[0]).selected;
			if (pendingLevel > -1) {
				level = pendingLevel;
				pendingLevel = -1;
			}
			((LevelScreen) this.subScreens[1]).showAchievement(level);
			break;
		}
		case 85:
		case 86:
			// These states keep the previous menu painted behind the new one; 89 and 90 also clear
			// the soft keys first.
			this.pendingMenu = (MenuScreen) this.currentMenu;
			this.pendingRepaint = true;
			break;
		case 89:
		case 90:
			GameScreen2.clearSoftKeys();
			this.pendingMenu = (MenuScreen) this.currentMenu;
			this.pendingRepaint = true;
			break;
		case 65536:
			// Clears the refresh flag that would otherwise redirect the next enterState into
			// screen 64.
			ScreenController.dirty = false;
			((StageSelectMenu) this.subScreens[0]).onEnter();
			this.subScreens[0].refresh();
			break;
		default:
			break;
		}

		// A link visit skips this one music decision and nothing else.
		if (this.skipCommand) {
			this.skipCommand = false;
		} else {
			int music = -1;

			// switch for sound track
			switch (state) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 5:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 24:
			case 25:
			case 38:
			case 39:
			case 40:
			case 41:
			case 47:
			case 63:
			case 64:
			case 65:
			case 66:
			case 85:
			case 86:
			case 65536:
			case 65537:
				// Menu-type states share one track and play states share another. States not
				// listed stop the sound, and an unchanged track is not restarted.
				music = 589824;
				break;
			case 22:
			case 23:
			case 54:
			case 59:
			case 60:
			case 61:
			case 62:
				music = 720896;
				break;
			case 74:
			case 80:
			case 81:
				this.currentMenu = menu;
				this.currentState = state;
				this.pendingCommand = true;
				return;
			default:
				break;
			}

			if (music == -1) {
				GameScreen2.stopAndReset();
			} else if (music != this.currentMusic) {
				GameScreen2.playSound(music, -1);
			}
			this.currentMusic = music;
		}

		this.currentMenu = menu;
		this.currentState = state;
		this.pendingCommand = true;
	}

	/**
	 * x is the raw key or item and y the kind of event; only kind 0 carries a key that mapKeyCode
	 * translates for comparisons.
	 */
	public final void onKey(int state, int x, int y) {
		int keyCode = GameScreen2.mapKeyCode(x);

		// Skip input is mapped key 53 on a kind-0 event, or an item whose value is 0 on a kind-3
		// event.
		boolean skipInput = (y == 0 && keyCode == 53)
				|| (y == 3 && GameScreen2.getItemValue(x) == 0);

		switch (state) {
		case 0:
			// cheat code entry
			if (y == 0 && GameScreen2.getAppString(16) != null) {
				if (this.cheatHistory == null) {
					this.cheatHistory = new int[cheatCode.length];
				}
				// The newest key overwrites the oldest slot. The loop then reads the seven slots
				// from oldest to newest, starting one after the newest, and compares them in order
				// with cheatCode.
				this.cheatHistory[this.cheatIndex % cheatCode.length] = keyCode;
				boolean cheatFailed = false;
				for (int i = 0; i < cheatCode.length && !cheatFailed; i++) {
					// Example: after seven keys the seventh is written at slot 6 with cheatIndex
					// 6, so the check reads slots 0 to 6, the first key typed against
					// cheatCode[0].
					if (this.cheatHistory[(this.cheatIndex + i + 1)
							% cheatCode.length] != cheatCode[i]) {
						cheatFailed = true;
					}
				}
				if (!cheatFailed) {
					this.cheatActive = true;
					ScreenController.resetInput();
					// The popup is three quarters of the screen width and of the height less one
					// line, centred. On a 240 by 320 screen with a 20-pixel line that is 180 by
					// 220 at (30, 50).
					int popupWidth = GameScreen2.getScreenWidth()
							- (GameScreen2.getScreenWidth() >> 2);
					int popupHeight = GameScreen2.getScreenHeight()
							- (GameScreen2.getScreenHeight() >> 2)
							- GameScreen2.getLineHeight();
					int x0 = (GameScreen2.getScreenWidth() - popupWidth) >> 1;
					int y0 = (GameScreen2.getScreenHeight() - popupHeight) >> 1;
					this.popupTimer = 2000;
					this.popupMenu = new Menu();
					this.popupMenu.init(1, 1, 3);
					this.popupMenu.setItem(0, 1, GameScreen2.readString(24),
							(Image[]) null, -1);
					this.popupMenu.itemFlags[0] = 1;
					this.popupMenu.setStyle(4);
					this.popupMenu.setBounds(x0, y0, popupWidth, popupHeight);
				}
				this.cheatIndex++;
				return;
			}
			break;
		case 7:
			return;
		case 8:
			// Mapped keys 50 and 56 move the selection in the language menu, which shows the
			// selected language's second column as item text.
			if (y == 0 && (keyCode == 50 || keyCode == 56)) {
				int language = this.currentMenu.getSelected();
				GameScreen2.setItemText(GameScreen2.getLanguages()[language][1]);
				return;
			}
			break;
		case 46:
		case 47:
			if (skipInput) {
				this.timeLeft = 0;
				return;
			}
			break;
		case 48:
		case 49:
		case 50:
		case 55:
		case 58:
			if (MenuBuilder.current != null) {
				if (MenuBuilder.pages != null) {
					int value = 0;
					if (y == 0) {
						value = GameScreen2.mapKeyCode(x);
					}
					if (MenuBuilder.shown >= 0) {
						// Mapped 52 steps to the previous page and 54 to the next, wrapping at
						// both ends; with 3 pages, 52 from 0 gives 2. updateState activates the
						// new page on its next tick.
						if (value == 52) {
							if (--MenuBuilder.selected < 0) {
								MenuBuilder.selected = MenuBuilder.pages.length - 1;
							}
						} else if (value == 54
								&& ++MenuBuilder.selected > MenuBuilder.pages.length - 1) {
							MenuBuilder.selected = 0;
						}
					}
				}
				// Every event is still forwarded to the current page, even after a page change.
				MenuBuilder.current.onKey(x, y);
			}
			return;
		case 51:
		case 52:
		case 53:
		case 56:
		case 57: {
			GameScreenFlow flow = this.screenFlow;
			if (flow.active && !flow.finished) {
				if (flow.current != null) {
					flow.current.onKey(x, y);
				}
				return;
			}
			return;
		}
		case 54:
			this.controller.onKey(x, y);
			return;
		case 59:
		case 61:
		case 62:
		case 63:
		case 66:
		case 65536:
			// The sub-screens exist only between loadStyles and unloadStyles, so keys arriving
			// outside that window are dropped.
			if (subScreens != null && subScreens[0] != null) {
				this.subScreens[0].onKey(x, y);
				return;
			}
			break;
		case 60:
		case 65:
		case 65537:
			if (subScreens != null && subScreens[1] != null) {
				this.subScreens[1].onKey(x, y);
			}
			break;
		case 64:
		case 67:
		case 68:
		case 69:
			GameController2.handleKey(x, y);
			return;
		default:
			break;
		}
	}

	/**
	 * Answers state-numbered availability checks; any state not listed is disabled.
	 */
	public final boolean isEnabled(int state) {
		switch (state) {
		case 70:
			return this.languageIndex == -1;
		case 71:
			return this.flowFlag;
		case 72:
			return true;
		case 73:
			return false;
		case 74:
			return this.screenFlow.onKeyEvent(3);
		case 75:
			return this.screenFlow.onKeyEvent(5);
		case 76: {
			boolean success;
			// A one-shot check: when the record has a pending save it clears the flag, saves and
			// returns true.
			if (success = records[recordIndex].pendingSave) {
				records[recordIndex].pendingSave = false;
				saveGame();
			}
			return success;
		}
		case 77:
			return ScreenController.mode == 1;
		case 78:
			return ScreenController.mode == 2;
		case 79:
			if (ScreenController.variant == 0) {
				// Variant 0 continues while not every player has a result; other variants continue
				// for fewer than 5 rounds.
				return this.playerCount > RankingScreen.loadedCount;
			}
			return RankingScreen.resultCount < 5;
		case 80:
		case 81:
			return ScreenController.crashed;
		case 82:
			return records[recordIndex].extrasUnlocked;
		case 83:
			return ScreenController.variant == 1;
		case 84:
			return false;
		case 85:
			return records[recordIndex].opened[1][0];
		case 86:
			return records[recordIndex].opened[1][0];
		case 87:
			return false;
		case 88:
			return ScreenController.variant == 1;
		case 89:
			// True when the world under the cursor is still locked.
			return !records[recordIndex].worldOpen[records[recordIndex].cursorRow];
		case 90:
			return records[recordIndex].opened[records[recordIndex].cursorRow][records[recordIndex].cursorCol];
		default:
			return false;
		}
	}

	public final void paintMenu(int menuID, Graphics g, MenuScreen menu) {
		// Full-screen styles paint their own background; other styles get a cleared screen, and
		// menus 7 and 8 also get a colour bar one line high at the bottom.
		if (!isFullScreenStyle(menu)) {
			clearScreen(g);
			if (menuID == 8 || menuID == 7) {
				g.setColor(9486550);
				g.fillRect(0, GameScreen2.getScreenHeight()
						- GameScreen2.getLineHeight(),
						GameScreen2.getScreenWidth(), GameScreen2.getLineHeight());
			}
		}

		// In states 10, 11, 22 and 23 with pendingCommand set, the controller view is drawn as the
		// background. Otherwise pendingMenu is painted for one frame only, after which
		// pendingRepaint is cleared.
		if (this.currentState != 10 && this.currentState != 11
				&& this.currentState != 22 && this.currentState != 23
				|| !pendingCommand) {
			if (this.pendingMenu != null && this.pendingRepaint) {
				this.pendingMenu.paint(g);
				this.pendingRepaint = false;
			}
		} else {
			ScreenController.render(g);
		}

		menu.paint(g);

		// The cheat popup is drawn only over menu 0.
		if (menuID == 0 && this.popupMenu != null) {
			this.popupMenu.paint(g);
		}
	}

	/**
	 * Paints the full screen in one solid colour.
	 */
	private static void clearScreen(Graphics g) {
		g.setColor(16777215);
		g.fillRect(0, 0, GameScreen2.getScreenWidth(),
				GameScreen2.getScreenHeight());
	}

	/**
	 * Commands from menu items; each reads its input from currentMenu or from the controller
	 * statics and updates the record, the scoring statics or the settings.
	 */
	public final void runAction(int action) {
		switch (action) {
		case -256:
			// Remembers whether the ride under the cursor was ever completed; isActionAllowed uses
			// it for menu 23.
			this.levelPlayed = records[recordIndex].rideCounts[records[recordIndex].cursorRow][records[recordIndex].cursorCol] > 0;
			return;
		case 3:
			this.linksVisited = true;
			break;
		case 4: {
			ScreenController.variant = -1;
			ScreenController.mode = 0;
			this.controller.scheduleRefresh();
			boolean finished = true;
			// Scans all 9 by 11 rides; if every one is open the cursor goes to world 0, otherwise
			// to the last reached world.
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 11; j++) {
					if (!records[recordIndex].opened[i][j]) {
						finished = false;
						break;
					}
				}
				if (!finished) {
					break;
				}
			}
			if (finished) {
				records[recordIndex].cursorRow = 0;
				return;
			}
			records[recordIndex].cursorRow = records[recordIndex].lastRow;
			return;
		}
		case 5:
			GameMidlet.instance.quitting = true;
			return;
		case 6:
		case 7:
			ScreenController.variant = -1;
			// The selected menu row becomes the controller mode; command 7 also zeroes the
			// ScorePanel totals for a new run.
			ScreenController.mode = this.currentMenu.getSelected();
			if (action == 7) {
				ScorePanel.rideCount = 0;
				ScorePanel.totalScore = 0;
			}
			this.controller.scheduleRefresh();
			return;
		case 8:
			// Modulo 9 keeps the row inside the nine worlds.
			records[recordIndex].cursorRow = this.currentMenu.getSelected() % 9;
			return;
		case 9:
			// Player count is the selected row plus 2, so row 0 gives 2 players; both result
			// arrays are sized to match and the counters start again.
			RankingScreen.times = new int[this.playerCount = this.currentMenu
					.getSelected() + 2];
			RankingScreen.scores = new int[this.playerCount];
			RankingScreen.loadedCount = 0;
			RankingScreen.resultCount = 0;
			return;
		case 10:
			// Coming from state 39 selects variant 0 and starts at world 0; anywhere else selects
			// variant 1.
			if (this.currentState == 39) {
				ScreenController.variant = 0;
				records[recordIndex].cursorRow = 0;
				return;
			}
			ScreenController.variant = 1;
			return;
		// level finished: update the saved statistics
		case 16: {
			GameController.stage.active = false;
			World.active = false;
			// On a ride without a crash: the ride is marked unless in practice mode, its count
			// rises, and the score times 100 may replace the best. Example: a score of 37 gives
			// 3700.
			SaveData rd = records[recordIndex];
			rd.ridersLost += GameController.lostRiders;
			if (!ScreenController.crashed) {
				if (!GameController2.practiceMode
						&& !rd.marked[rd.cursorRow][rd.cursorCol]) {
					rd.marked[rd.cursorRow][rd.cursorCol] = true;
				}
				rd.rideCounts[rd.cursorRow][rd.cursorCol]++;
				int newScore = GameController.getScore() * 100;
				AchievementScreen.bestScore = rd.bestScores[rd.cursorRow][rd.cursorCol];
				if (newScore > AchievementScreen.bestScore) {
					rd.bestScores[rd.cursorRow][rd.cursorCol] = newScore;
					AchievementScreen.bestScore = newScore;
				}
				AchievementScreen.rideScore = newScore;
				AchievementScreen.totalScore = rd.totalScore();
				AchievementScreen.levelId = GameController2.currentLevel;
				// Flag bits per level: 2 for all riders safe, 1 for the coin combo, 4 for a
				// perfect ride. Each is only ever set here, never cleared.
				if (AchievementScreen.ridersSafe
						&& (rd.flags[AchievementScreen.levelId] & 2) == 0) {
					rd.flags[AchievementScreen.levelId] |= 2;
				}
				if (AchievementScreen.coinCombo
						&& (rd.flags[AchievementScreen.levelId] & 1) == 0) {
					rd.flags[AchievementScreen.levelId] |= 1;
				}
				// Perfect needs both other flags and a raw score (newScore / 100) of at least
				// selectedLevel; for example 37 against a threshold of 30 passes.
				AchievementScreen.perfectRide = AchievementScreen.coinCombo
						&& AchievementScreen.ridersSafe
						&& GameController.selectedLevel <= newScore / 100;
				if ((rd.flags[AchievementScreen.levelId] & 4) == 0
						&& AchievementScreen.perfectRide) {
					rd.flags[AchievementScreen.levelId] |= 4;
				}
				AchievementScreen.shownBest = AchievementScreen.bestScore;
				// Collected power-up counts move into the record and are zeroed, so the next ride
				// starts from zero.
				rd.openNextRide();
				rd.magnetCount += SquadUnit.countType3;
				rd.turboCount += SquadUnit.countType0;
				rd.multiplierCount += SquadUnit.countType2;
				rd.lowGravityCount += SquadUnit.countType5;
				rd.safetyBarCount += SquadUnit.countType4;
				SquadUnit.countType3 = 0;
				SquadUnit.countType0 = 0;
				SquadUnit.countType2 = 0;
				SquadUnit.countType5 = 0;
				SquadUnit.countType4 = 0;
				GameController.resetLastHit();
			} else {
				AchievementScreen.coinCombo = false;
				AchievementScreen.ridersSafe = false;
				AchievementScreen.perfectRide = false;
			}
			// Distance and time are added and the game is saved whether or not the ride crashed.
			rd.distance += GameController.groundDistance;
			rd.elapsedMs += GameController.rideTime;
			this.saveGame();
			return;
		}
		case 18:
			if (ScreenController.crashed) {
				// A crash records the cap value 599990, and a longer ride time is clamped to the
				// same cap before being stored.
				RankingScreen.times[RankingScreen.loadedCount] = 599990;
			} else {
				if (GameController.rideTime > 599990) {
					GameController.rideTime = 599990;
				}
				RankingScreen.times[RankingScreen.loadedCount] = GameController.rideTime;
			}

			// Scores add up across rounds, while times are overwritten per round.
			RankingScreen.scores[RankingScreen.loadedCount] += GameController
					.getScore() * 100;
			RankingScreen.loadedCount++;
			// In variant 1, once every player has ridden a round is counted. Below 5 rounds the
			// players restart on a random level, split 11 per world; for example 25 gives world 2,
			// ride 3.
			if (RankingScreen.loadedCount == this.playerCount
					&& ScreenController.variant == 1) {
				RankingScreen.resultCount++;
				if (RankingScreen.resultCount < 5) {
					RankingScreen.loadedCount = 0;
					int random = MathUtil.nextNoise(GameController2.levelCount);
					int row = (random / 11) % 9;
					records[recordIndex].cursorRow = row;
					records[recordIndex].cursorCol = random - (row * 11);
				}
			}
			GameController2.recordScore();
			return;
		case 19:
			// Adds to the running ScorePanel total; only rides without a crash raise the ride
			// count.
			ScorePanel.totalScore += GameController.getScore() * 100;
			if (!ScreenController.crashed) {
				ScorePanel.rideCount++;
				return;
			}
			break;
		case 20:
		case 23:
		case 24:
		case 54:
		case 55:
			this.controller.resetScreen();
			return;
		case 21:
		case 22:
		case 52:
		case 53: {
			// Command 53 reads the volume from values[1] and the others from values[2], the slots
			// applyOption fills from the current volume. A sound is played and the settings are
			// saved.
			GameScreen2.setVolume(this.currentMenu.values[action == 53 ? 1 : 2]);
			GameScreen2.playSound(655360, 1);
			this.saveSettings();
			return;
		}
		case 25: {
			// The cursor follows the next level, using the same 11-per-world split, and
			// pendingCommand is cleared.
			GameController2.advanceLevel();
			if (this.subScreens[1] != null) {
				((AchievementScreen) this.subScreens[1]).refresh();
			}
			int level = GameController2.currentLevel;
			int row = (level / 11) % 9;
			SaveData rd = records[recordIndex];
			rd.cursorRow = row;
			rd.cursorCol = level - (row * 11);
			World.redraw = true;
			this.pendingCommand = false;
			return;
		}
		case 26:
		case 33:
			GameController.resetLastHit();
			GameController2.endGame();
			this.saveGame();
			return;
		case 27:
			GameController2.clearDeath();
			return;
		case 28:
			GameController2.endGame();
			this.saveGame();
			return;
		case 29:
			records[recordIndex].cursorRow = records[recordIndex].lastRow;
			records[recordIndex].cursorCol = records[recordIndex].lastCol;
			return;
		case 30:
			records[recordIndex].cursorRow = (GameController2.currentLevel / 11) % 9;
			records[recordIndex].cursorCol = GameController2.levelIndex;
			return;
		case 31:
			GameController2.restart();
			this.controller.resetScreen();
			return;
		case 32:
			records[recordIndex].cursorCol = this.currentMenu.getSelected();
			this.levelPlayed = records[recordIndex].rideCounts[records[recordIndex].cursorRow][records[recordIndex].cursorCol] > 0;
			return;
		// debug options: unlock everything, extra flags and limits
		case 34: {
			Menu menu = this.currentMenu;
			// values[2] opens every world and all 99 rides, so openRideCount ends at 99 and the
			// last position points at world 8, ride 10.
			if (menu.values[2] == 1) {
				SaveData rd = records[recordIndex];
				rd.openRideCount = 0;
				for (int i = 0; i < 9; i++) {
					rd.worldOpen[i] = true;
					for (int j = 0; j < 11; j++) {
						rd.opened[i][j] = true;
						rd.openRideCount++;
					}
				}
				rd.lastRow = 8;
				rd.lastCol = 10;
			}

			if (menu.values[3] == 1) {
				SaveData rd = records[recordIndex];
				// values[3] sets unlocked coaster bits 2 and 4.
				rd.unlockedCoasters |= 2;
				rd.unlockedCoasters |= 4;
			}

			// The assignment inside the condition also stores the toggle into InputFlags.alwaysOn.
			// When the toggle is off, limits are restored from riderStats shifted left by 10, so 5
			// becomes 5120.
			if (InputFlags.alwaysOn = menu.values[7] == 1) {
				GameController.rider.minForce = -10240000;
				GameController.rider.maxForce = -10240000;
			} else {
				GameController.rider.minForce = Layout.riderStats[GameController.rider.styleIndex][4] << 10;
				GameController.rider.maxForce = Layout.riderStats[GameController.rider.styleIndex][5] << 10;
			}

			// Applied after every field above, so Layout sees the final debug values.
			Layout.applyDebugOptions();
			return;
		}
		case 35:
			Layout.loadDebugOptions();
			return;
		case 36: {
			SaveData rd = records[recordIndex];
			// Opens every ride of the cursor world; nothing is saved here.
			for (int j = 0; j < 11; j++) {
				rd.opened[rd.cursorRow][j] = true;
			}
			break;
		}
		case 37:
			// Parses the four fields in the same order enterState(28) filled them.
			Layout.debugEffectDurations[0] = Integer.parseInt(this.currentMenu
					.getInputText(0));
			Layout.debugBoostClimbThrustPercent = Integer.parseInt(this.currentMenu
					.getInputText(1));
			Layout.debugBoostCruiseThrustPercent = Integer.parseInt(this.currentMenu
					.getInputText(2));
			Layout.debugBoostDampingPercent = Integer.parseInt(this.currentMenu
					.getInputText(3));
			return;
		case 38:
			Layout.debugEffectDurations[2] = Integer.parseInt(this.currentMenu
					.getInputText(0));
			Layout.debugScoreMultiplierBonus = Integer.parseInt(this.currentMenu
					.getInputText(1));
			return;
		case 39:
			Layout.debugEffectDurations[3] = Integer.parseInt(this.currentMenu
					.getInputText(0));
			return;
		case 40:
			Layout.debugEffectDurations[4] = Integer.parseInt(this.currentMenu
					.getInputText(0));
			return;
		case 41:
			Layout.debugGapJumpDuration = Integer.parseInt(this.currentMenu
					.getInputText(0));
			Layout.debugJumpHeightPercent = Integer.parseInt(this.currentMenu
					.getInputText(1));
			return;
		case 42:
			InputFlags.showArrows = this.currentMenu.values[1] == 1;
			Layout.debugSpareEffectDuration = Integer.parseInt(this.currentMenu
					.getInputText(0));
			return;
		case 43:
			Layout.debugLowGravityDuration = Integer.parseInt(this.currentMenu
					.getInputText(0));
			return;
		case 44: {
			Layout.debugCheckpointMark = Integer.parseInt(this.currentMenu
					.getInputText(1));
			int level = 11 * GameController2.worldIndex
					+ GameController2.levelIndex;
			// The same 11-per-world level index that enterState(36) used to prefill this field.
			Layout.levelDebugValues[level] = Integer.parseInt(this.currentMenu
					.getInputText(2));
			InputFlags.hintShown = this.currentMenu.values[0] == 1;
			return;
		}
		case 45:
			Layout.debugStressScore = Integer.parseInt(this.currentMenu
					.getInputText(0));
			Layout.debugAirScore = Integer.parseInt(this.currentMenu
					.getInputText(1));
			Layout.debugAirScoreDivisor = Integer.parseInt(this.currentMenu
					.getInputText(2));
			return;
		case 46:
			for (int i = 0; i < 40; i++) {
				SquadUnit.indexTable[i] = Integer.parseInt(this.currentMenu
						.getInputText(i));
			}
			break;
		case 47:
			// In mode 1 a new round clears the loaded count and reallocates both result arrays at
			// the current player count.
			if (ScreenController.mode == 1) {
				RankingScreen.loadedCount = 0;
				RankingScreen.times = new int[this.playerCount];
				RankingScreen.scores = new int[this.playerCount];
				return;
			}
			break;
		case 50:
			this.subScreens[1].refresh();
			return;
		case 56:
			this.languageIndex = this.currentMenu.getSelected();
			// The language is applied, saved and the tips reloaded only when it differs from the
			// current one.
			if (this.languageIndex != GameScreen2.getLanguageIndex()) {
				this.roller.setLanguage(this.languageIndex);
				this.saveSettings();
				loadTips();
				return;
			}
			break;
		case 57:
			// Resets and saves the record, then rebuilds the stats rows; subScreens[0] is the
			// StatsScreen created by loadStyles group 0.
			resetGame();
			((StatsScreen) this.subScreens[0]).buildRows();
			((StatsScreen) this.subScreens[0]).refresh();
			return;
		case 58:
			setSoundOn(true);
			return;
		case 59:
			setSoundOn(false);
			return;
		case 60:
			// Unlike command 56, this applies and saves the language even when it is unchanged.
			this.languageIndex = this.currentMenu.getSelected();
			this.roller.setLanguage(this.languageIndex);
			this.saveSettings();
			return;
		default:
			break;
		}
	}

	/**
	 * Menu 3 with brickMode 0 in the compact layout shows item 22. Menu 0 gives the flow label for
	 * brickMode 0 and null for 12 and 4. Item 131078 in menu 5 skips all special cases. Everything
	 * else reads the plain string.
	 */
	public final String getText(int menuID, int itemID, int brickMode) {
		if (menuID == 3) {
			if (brickMode == 0 && this.compactLayout) {
				itemID = 22;
			}
		}
		if (itemID != 131078 || menuID != 5) {
			if (menuID == 0) {
				if (brickMode == 0) {
					return this.screenFlow.getLabel();
				}
				if (brickMode == 12) {
					return null;
				}
				if (brickMode == 4) {
					return null;
				}
			} else if ((itemID != -2 || (menuID != 4 || brickMode != 3)
					&& (menuID != 10 || brickMode != 3))
					&& itemID == 48) {
				return GameScreen2.replaceArgs(GameScreen2.readString(itemID),
						new String[] { GameScreen2.buildCode() });
			}
		}

		return GameScreen2.readString(itemID);
	}

	/**
	 * opt 1 gives menus 7 and 8 the system font; opt 2 copies the current volume into the value
	 * slot that runAction later reads back for that menu.
	 */
	public final void applyOption(int id, Menu menu, int opt) {
		if (opt != 0) {
			if (opt == 1) {
				switch (id) {
				case 7:
					menu.setFonts(null, bitmapFont, bitmapFont);
					break;
				case 8:
					menu.setFonts(null, bitmapFont, bitmapFont);
					return;
				default:
					break;
				}
				return;
			}
			if (opt == 2) {
				int level = GameScreen2.getVolume();
				switch (id) {
				case 4:
					menu.values[1] = level;
					break;
				case 10:
					menu.values[2] = level;
					return;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Both language menus are hidden when only one language exists; menu 8 is also hidden once a
	 * language was chosen.
	 */
	public final boolean isAllowed(int menuID) {
		if (menuID == 8 || menuID == 9) {
			if (menuID == 8 && this.languageIndex != -1)
				return false;
			if (GameScreen2.getLanguages().length == 1)
				return false;
		}

		return true;
	}

	/**
	 * Matches only event 1 of menu 0.
	 */
	public final boolean isMatchingState(int menuID, int eventID) {
		if (menuID == 0) {
			if (eventID != 1)
				return false;
			return true;
		}

		return false;
	}

	/**
	 * Resets tipIndex so paintLoading shows no tip unless group 2 picks one.
	 */
	public final int getStyleStepCount(int menuID) {
		this.tipIndex = -1;
		switch (menuID) {
		case 0:
			return GameController2.getLoadStepCount(menuID) + 1;
		case 2: {
			// pick a random tip that exists for the current mode
			int tipId;
			// Draws random slots until one has a tip id for the current mode and wrapped lines
			// from loadTips. In mode 0 every slot has an id, while in other modes only the four
			// mapped slots qualify.
			do {
				this.tipIndex = MathUtil.nextNoise(10);
				if (ScreenController.mode == 0) {
					tipId = menuCodes[this.tipIndex];
				} else {
					tipId = menuMap[this.tipIndex];
				}
			} while (tipId == -1 || this.tipLines[this.tipIndex] == null);
			// The tip height is stored so paintLoading can check that the tip fits.
			this.listCount = this.tipLines[this.tipIndex].length;
			this.listHeight = this.smallFont.getHeight() * this.listCount;
			// Groups 0 and 9 also take their step counts from GameController2; group 0 adds one
			// step for the stats screen set up at step 0.
			return GameController2.getLoadStepCount(menuID);
		}
		case 3:
			return 4;
		case 5:
			return 20;
		case 6:
		case 8:
			return 6;
		case 7:
			return 3;
		case 9:
			return GameController2.getLoadStepCount(menuID);
		case 10:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * Runs one loading step for a group; exceptions are printed and the step is abandoned.
	 */
	public final void loadStyles(int menuID, int id) {
		try {
			switch (menuID) {
			case 0:
				if (id == 0) {
					if (!loadingStarted) {
						loadingStarted = true;
					}
				} else {
					// Group 0 sends steps 1 and up to the controller as step id minus 1, and step
					// 0 creates the stats screen; each step is then passed to it.
					ScreenController.dispatchCommand(menuID, id - 1);
				}
				if (id == 0) {
					this.subScreens = new BaseScreen[1];
					this.subScreens[0] = new StatsScreen(titleFont,
							textFont, smallFont, records[recordIndex]);
				}
				if (this.subScreens != null) {
					this.subScreens[0].initStep(id);
					return;
				}
				break;
			case 2:
				ScreenController.dispatchCommand(menuID, id);
				// Group 2 creates the slot menu, plus the achievement screen in mode 0, and steps
				// both in every call.
				if (id == 0) {
					this.subScreens = new BaseScreen[2];
					this.subScreens[0] = new SlotMenuScreen(titleFont,
							textFont, smallFont, records[recordIndex]);
					if (ScreenController.mode == 0) {
						this.subScreens[1] = new AchievementScreen(titleFont,
								textFont, smallFont, records[recordIndex]);
						((AchievementScreen) this.subScreens[1]).refresh();
					}
				}
				this.subScreens[0].initStep(id);
				if (this.subScreens[1] != null) {
					this.subScreens[1].initStep(id);
				}

				// The shared bar and arrow tiles are released and cleared on every group 2 step,
				// so only the first step finds any to release.
				if (MenuScreen.barTile != null) {
					MenuScreen.barTile.release();
					MenuScreen.barTile = null;
				}
				if (MenuScreen.arrowTiles != null) {
					int length = MenuScreen.arrowTiles.length;
					for (int i = 0; i < length; i++) {
						MenuScreen.arrowTiles[i].release();
						MenuScreen.arrowTiles[i] = null;
					}
				}
				MenuScreen.arrowTiles = null;
				return;
			case 3:
				if (id == 0) {
					// Step 0 asks the flow whether to run and prepares the tips; step 1 runs the
					// flow when asked.
					flowFlag = screenFlow.onKeyEvent(2);
					loadTips();
					return;
				}
				if (id == 1) {
					if (flowFlag) {
						screenFlow.run();
						return;
					}
					break;
				}
				if (id != 2 && id != 3 && id != 4 && id == 5) {
					return;
				}
				break;
			case 5:
				if (id == 0) {
					logoAnim = new Animation(ImageCache.loadSprite(1638411, true),
							false);
					MenuScreen.clearCache();
					return;
				}
				break;
			case 6:
				return;
			case 7:
				if (id == 0) {
					this.subScreens = new BaseScreen[1];
					// Group 7 builds the ranking screen once every player has a result in mode 1,
					// or the score panel in mode 2; otherwise slot 0 stays null and no step runs.
					if (ScreenController.mode == 1
							&& RankingScreen.loadedCount == playerCount) {
						this.subScreens[0] = new RankingScreen(titleFont,
								textFont, smallFont);
					} else if (ScreenController.mode == 2) {
						this.subScreens[0] = new ScorePanel(titleFont,
								textFont, smallFont);
					}
				}
				if (this.subScreens[0] != null) {
					this.subScreens[0].initStep(id);
					return;
				}
				break;
			case 8:
				// Group 8 creates the grid at step 0 and the level screen at step 3; each screen
				// is stepped from its creation on.
				if (id == 0) {
					this.subScreens = new BaseScreen[2];
					this.subScreens[0] = new GridScreen(titleFont,
							textFont, smallFont, records[recordIndex]);
				} else if (id == 3) {
					this.subScreens[1] = new LevelScreen(titleFont,
							textFont, smallFont, records[recordIndex]);
				}

				if (this.subScreens[0] != null) {
					this.subScreens[0].initStep(id);
				}

				if (this.subScreens[1] != null) {
					this.subScreens[1].initStep(id);
				}
				break;
			case 9:
				ScreenController.dispatchCommand(menuID, id);
				return;
			case 10:
				if (id == 0) {
					// The logo image and its optional box are loaded once; the empty splash menu
					// is rebuilt at full screen size every time.
					if (this.logoImage == null) {
						this.logoImage = GameScreen2.getImage(131072);
						if (this.logoImage.getHeight() << 1 < GameScreen2
								.getScreenHeight()) {
							this.messageBox = new Animation(
									ImageCache.loadSprite(1638416, true), false);
						}
					}
					this.splashMenu = new MenuScreen();
					this.splashMenu.init(0, 0, 0);
					this.splashMenu.setSize(GameScreen2.getScreenWidth(),
							GameScreen2.getScreenHeight());
					return;
				}
				break;
			default:
				break;
			}
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Frees the objects a group created, then always lets the controller unload that group.
	 */
	public final void unloadStyles(int menuID, int id) {
		switch (menuID) {
		case 0:
			loadingStarted = false;
			break;
		case 2:
			// Group 2 also clears the menu image cache and then falls through to release the
			// sub-screens like groups 6 to 8.
			MenuScreen.clearCache();
		case 6:
		case 7:
		case 8:
			if (this.subScreens != null) {
				for (int i = 0; i < this.subScreens.length; i++) {
					if (this.subScreens[i] != null) {
						this.subScreens[i].clearTexts();
						this.subScreens[i] = null;
					}
				}
				this.subScreens = null;
			}
			break;
		case 5:
			logoAnim = null;
			logoImage = null;
			break;
		default:
			break;
		}
		ScreenController.unloadScreen(menuID);
	}

	public final int getMenuLoadPercent(int state) {
		switch (state) {
		case 48:
		case 49:
		case 50:
		case 53:
			return 100;
		default:
			return 0;
		}
	}

	/**
	 * Pausing stops the sound and forgets the track so it restarts later; resuming resets the
	 * frame timing.
	 */
	public final void onPause(boolean paused) {
		if (paused) {
			GameScreen2.stopAndReset();
			this.currentMusic = -1;
			return;
		}
		GameMidlet.instance.initTiming();
	}

	public final void loadMenu(int menuID, int eventID) {
		switch (menuID) {
		case 48:
		case 53:
			// Event 1 of menus 48 and 53 sends flow event 4 and runs the flow.
			if (eventID == 1) {
				screenFlow.onKeyEvent(4);
				screenFlow.run();
			}
			break;
		case 49:
		case 50:
			if (eventID == 1) {
				// The resource table starts with a count n, then n groups of four ints stored as
				// pageResourceIds[j][i]; for n = 2 that is 8 ints.
				byte[] layoutData = GameScreen2.loadData(1048579);
				ByteArrayInputStream bais = new ByteArrayInputStream(layoutData);
				DataInputStream dis = new DataInputStream(bais);
				try {
					byte length = dis.readByte();
					MenuBuilder.pageResourceIds = new int[4][length];
					for (int i = 0; i < length; i++) {
						for (int j = 0; j < 4; j++) {
							MenuBuilder.pageResourceIds[j][i] = dis.readInt();
						}
					}
					dis.close();
					bais.close();
				} catch (IOException e) {
				}
				// Item 34 is registered before the pages are built with 34 as their item id.
				GameScreen2.putItem(34, 327762, null, 0);
				String links;
				String[] linkList;
				if ((links = GameScreen2.getAppString(5)) != null) {
					String separator = "!.!";
					// count the links separated by "!.!"
					int linkCount = 0;
					int nextPos;
					for (int pos = 0; pos < links.length(); pos = nextPos
							+ separator.length()) {
						linkCount++;
						if ((nextPos = links.indexOf(separator, pos)) == -1) {
							break;
						}
					}

					String[] parsedLinks = new String[linkCount];
					int startPos = 0;
					String lang = GameScreen2.readString(327763);
					for (int i = 0; i < linkCount; i++) {
						int sepPos;
						if ((sepPos = links.indexOf(separator, startPos)) == -1) {
							sepPos = links.length();
						}
						// An empty piece or "nolink" becomes "nolink", "none" becomes a null
						// entry, and any other link gets each missing aid, clk, car and lng
						// parameter appended.
						if (startPos < sepPos) {
							String link = links.substring(startPos, sepPos);
							if ("none".equals(link)) {
								parsedLinks[i] = null;
							} else if (!"nolink".equals(link)) {
								if (link.indexOf("aid=") == -1) {
									link += "&aid=1111";
								}
								if (link.indexOf("clk=") == -1) {
									link += "&clk=0";
								}
								if (link.indexOf("car=") == -1) {
									link += "&car="
											+ GameScreen2.getAppString(2);
								}
								// The check looks for "lng" without "=", so any link containing
								// that text keeps its own value.
								if (link.indexOf("lng") == -1) {
									link += "&lng=" + lang;
								}
								parsedLinks[i] = link;
							} else {
								parsedLinks[i] = "nolink";
							}
						} else {
							parsedLinks[i] = "nolink";
						}
						startPos = sepPos + separator.length();
					}
					linkList = parsedLinks;
				} else {
					// Without app string 5 the page list holds the single entry "none".
					linkList = new String[] { "none" };
				}
				MenuBuilder.build(MenuBuilder.pageResourceIds[1], MenuBuilder.pageResourceIds[3],
						MenuBuilder.pageResourceIds[0], MenuBuilder.pageResourceIds[2], linkList,
						34, 5);
				// Settings are written after the pages are built.
				saveSettings();
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turning sound on raises the volume to 3 only when it is 0, so a nonzero level is kept;
	 * turning it off sets 0.
	 */
	private static void setSoundOn(boolean on) {
		int volume = GameScreen2.getVolume();
		if (on) {
			if (volume == 0) {
				volume = 3;
			}
		} else {
			volume = 0;
		}
		GameScreen2.setVolume(volume);
	}

	private void saveSettings() {
		// Byte 2 stays zero; the constructor reads back bytes 0, 1 and 3.
		byte[] settings = new byte[4];
		settings[0] = (byte) this.languageIndex;
		settings[1] = (byte) GameScreen2.getVolume();
		settings[3] = linksVisited ? (byte) 1 : (byte) 0;
		GameScreen2.saveRecordWithMode("settings", settings, 1);
	}

	private void saveGame() {
		// While the cheat is active no game data is written; an IOException drops that save.
		if (!this.cheatActive) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			try {
				// The leading zero byte is the one the constructor skips before loading.
				dos.write(0);
				records[recordIndex].save(dos).close();
				GameScreen2.saveRecordWithMode(new StringBuffer().append(
						"gamedata").append(recordIndex).toString(),
						bao.toByteArray(), 0);
				return;
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * Clears the controller state and the record, then writes the empty record straight away.
	 */
	private void resetGame() {
		GameController2.resetState();
		records[recordIndex].reset();
		this.saveGame();
	}

	public final void skipNextKey() {
		this.skipKey = true;
	}

	/**
	 * Styles 4 and 5 are laid out centred by layoutMenu and get no screen clear from paintMenu.
	 */
	private static boolean isFullScreenStyle(Menu menu) {
		return menu.getStyle() == 4 || menu.getStyle() == 5;
	}

	/**
	 * Decides whether a menu item is added at all; any combination not listed is allowed. In menu
	 * 0, links item 1 shows before the links are visited and item 7 after; item 0 needs a flow
	 * label and item 10 needs help text.
	 */
	private boolean isActionAllowed(int id, int x) {
		switch (id) {
		case 0:
			if (x == 8)
				return false;
			if (x == 1)
				return hasLinks && !linksVisited;
			if (x == 7)
				return hasLinks && linksVisited;
			if (x == 4)
				return false;
			if (x == 0)
				return this.screenFlow.getLabel() != null;
			if (x == 12)
				return false;
			if (x == 5)
				return false;
			if (x == 2)
				return true;
			if (x == 3)
				return false;
			if (x == 10)
				return this.hasHelp;
			if (x == 5)
				return false;
			break;
		case 2:
			if (x == 4)
				return true;
			if (x == 7)
				return true;
			if (x == 5)
				return true;
			if (x == 3)
				return true;
			break;
		case 4:
			if (x == 0)
				return false;
			if (x == 1)
				return true;
			if (x == 2)
				return false;
			if (x == 4)
				return GameScreen2.getLanguages().length > 1;
			if (x == 3)
				return false;
			break;
		case 10:
			if (x == 1)
				return false;
			if (x == 2)
				return true;
			if (x == 4)
				return false;
			if (x == 3)
				return false;
			if (x == 5)
				return ScreenController.mode == 0;
			break;
		case 13:
			if (x == 5)
				return true;
			if (x == 1)
				return true;
			if (x == 4)
				return true;
			if (x == 3)
				return true;
			break;
		case 23:
			// Menu 23 item 0 is hidden once the ride has been completed, and also on the final
			// ride, world 8 ride 10.
			if (x == 0) {
				return !this.levelPlayed
						&& (records[recordIndex].cursorRow != 8 || records[recordIndex].cursorCol != 10);
			}
			break;
		default:
			break;
		}

		return true;
	}

	public final void initOptions(int menuID, Menu menu, int layout,
			int count, int rowFlags) {
		// Language menus 8 and 9 ignore count and list every language. Menu 8 items send command
		// 60, which always applies the language, and menu 9 items send 56, which applies it only
		// on change.
		if (menuID != 8 && menuID != 9) {
			menu.init(layout, count, rowFlags);
		} else {
			// set languages menu
			String[][] languages = GameScreen2.getLanguages();
			menu.init(layout, languages.length, rowFlags);
			int langCmd = menuID == 8 ? 60 : 56;
			for (int i = 0; i < languages.length; i++) {
				menu.setItem(i, 0, languages[i][0], (Image[]) null,
						langCmd);
			}
		}
	}

	public final void addLabel(Menu menu, String text,
			Animation anim, int alignFlags) {
		// When an animation is given the text is dropped and the animation becomes the title.
		menu.setAnimatedTitle(anim == null ? text : null,
				anim, alignFlags);
	}

	public final void addImageLabel(Menu menu, String text,
			Image image, int alignFlags) {
		menu.setTitle(image == null ? text : null,
				image, alignFlags);
	}

	public final void setItemFlags(Menu menu, int row, int item) {
		// Stores the second argument into the flag slot named by the third.
		menu.itemFlags[item] = row;
	}

	public final void addOption(int menuID, Menu menu, int item, int kind,
			String text, Animation anim, Image[] images, int command) {
		if (isActionAllowed(menuID, item)) {
			if (anim != null) {
				menu.setAnimatedItem(item, kind, text, anim, command);
			} else {
				menu.setItem(item, kind, text, images, command);
			}
			// The menu 0 links item gets a six-entry blink timing pattern.
			if (menuID == 0 && item == 1) {
				menu.setBlinkPattern(item, new int[] { 300, 300, 300, 300,
						1000, 300 });
			}
		}
	}

	public final void addTitledOption(int menuID, Menu menu, int item,
			String text, Animation anim, Image[] images,
			String[] labels, Animation labelAnim,
			Image[] labelImages, int command) {
		if (isActionAllowed(menuID, item)) {
			// Either animation selects the animated choice item; otherwise images are used.
			if (anim != null || labelAnim != null) {
				menu.setAnimatedChoiceItem(item, text, anim,
						labels, labelAnim, command);
				return;
			}
			menu.setChoiceItem(item, text, images,
					labels, labelImages, command);
		}
	}

	public final void addRangeOption(int menuID, Menu menu, int item,
			String text, Animation anim, Image[] images,
			int min, int max, int value) {
		if (isActionAllowed(menuID, item)) {
			if (anim != null) {
				menu.setAnimatedRangeItem(item, text, anim, min,
						max, value);
				return;
			}
			menu.setRangeItem(item, text, images, min, max,
					value);
		}
	}

	public final void addPairOption(Menu menu, int item, int kind,
			String inputText, String label, Animation anim,
			Image[] images, int maxLength, int inputMode) {
		if (anim != null) {
			menu.setAnimatedPairItem(item, kind, inputText,
					label, anim, maxLength, inputMode);
			return;
		}
		menu.setPairItem(item, kind, inputText, label,
				images, maxLength, inputMode);
	}

	public final void setStyle(Menu menu, int style) {
		menu.setStyle(style);
	}

	public final void layoutMenu(Menu menu) {
		int width = GameScreen2.getScreenWidth();
		int height = GameScreen2.getScreenHeight();
		int xStart = 0;
		int yStart = 0;

		// full screen styles are centered above the soft key bar
		if (isFullScreenStyle(menu)) {
			int screenWidth = GameScreen2.getScreenWidth();
			int areaHeight = GameScreen2.getScreenHeight()
					- GameScreen2.getLineHeight();
			width = menu.measureWidth(screenWidth);
			height = menu.measureHeight(width, areaHeight);
			xStart = (screenWidth - width) >> 1;
			yStart = (areaHeight - height) >> 1;
		}
		((MenuScreen) menu).setBounds(xStart, yStart, width, height);
	}

	/**
	 * @param state the state being loaded
	 * @return true to paint the loading screen; false to paint it black
	 */
	public final boolean showsLoadingScreen(int state) {
		switch (state) {
		case 7:
		case 8:
		case 46:
		case 47:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Without customPaint the default progress drawing is used; otherwise a gradient, the bar, a
	 * text line and possibly a tip are drawn.
	 */
	public final void paintLoading(Graphics g, int progress) {
		int w = GameScreen2.getScreenWidth();
		int h = GameScreen2.getScreenHeight();

		if (!customPaint) {
			DCRoller.drawProgress(g, progress);
			return;
		}

		MenuScreen.fillBlendGradient(g, 0, 0, w, h, 1141255, 6988587, 3);

		int lineHeight = GameScreen2.getLineHeight();
		progressBar.setFrame(0, 0, false);
		int barHt;
		// barStringHt is the bar, a 5-pixel gap and one text line; the block sits centred, lifted
		// by one more text line.
		int barStringHt = (barHt = progressBar.getHeight()) + 5
				+ textFont.getHeight();
		int barXStart = w / 2;
		int barYStart = (h - barStringHt) / 2 - textFont.getHeight();
		int barWt = progressBar.getWidth();

		progressBar.paint(g, barXStart, barYStart);
		// draw the filled frame clipped to the progress
		int filledWidth = barWt * progress / 100;
		g.setClip(barXStart - progressBar.getOffsetX(), barYStart, filledWidth,
				barHt);
		progressBar.setFrame(1, 0, false);
		progressBar.paint(g, barXStart, barYStart);
		g.setClip(0, 0, w, h);

		int textY = barYStart + (barHt + 5);
		// At full progress with a tip chosen, the footer scrolls; otherwise the title is centred.
		// Anchor 20 is TOP|LEFT.
		if (filledWidth >= barWt && tipIndex != -1) {
			TextScroller.drawScrolling(g, this.footerText, textFont, 5, textY,
					w - 10, lineHeight);
		} else {
			int titleX = (w - textFont.stringWidth(titleText)) / 2;
			textFont.drawString(g, titleText, titleX, textY, 20);
		}

		int listY = textY + textFont.getHeight();
		// The tip is drawn only when all its lines end above the soft-key line.
		if (tipIndex > -1 && listY + this.listHeight < h - lineHeight) {
			for (int i = 0; i < listCount; i++) {
				int textX = (w - smallFont.stringWidth(tipLines[tipIndex][i])) / 2;
				smallFont.drawString(g, tipLines[tipIndex][i], textX, listY, 20);
				listY += smallFont.getHeight();
			}
		}
	}

	/**
	 * Lists 11 rides of the cursor world, with locked rides suffixed by string 23, and clears
	 * every mark. When isScore is set the column is reset first: mode 1 and other worlds start at
	 * 0, and the last reached world with an open ride resumes at lastCol.
	 */
	private static void fillLevelMenu(Menu menu, boolean isScore) {
		SaveData rd = records[recordIndex];

		Animation rowAnim = new Animation(ImageCache.loadSprites(new int[] {
				1310724, 1310724, 1310731 }, true), false);

		for (int iRow = 0; iRow < 11; iRow++) {
			String levelName;
			if (rd.opened[rd.cursorRow][iRow]) {
				levelName = GameScreen2.readString(262183) + " " + (iRow + 1);
			} else {
				levelName = GameScreen2.readString(262183) + " " + (iRow + 1)
						+ " (" + GameScreen2.readString(23) + ")";
			}
			menu.setAnimatedItem(iRow, 0, levelName, rowAnim,
					menu.commands[iRow]);
			menu.itemMarks[iRow] = 0;
		}
		menu.setSize(GameScreen2.getScreenWidth(),
				GameScreen2.getScreenHeight());

		if (isScore) {
			int firstUnlocked;
			for (firstUnlocked = 0; firstUnlocked < 11
					&& !rd.opened[rd.cursorRow][firstUnlocked]; firstUnlocked++) {
			}
			if (ScreenController.mode == 1) {
				rd.cursorCol = 0;
			} else if (rd.cursorRow == rd.lastRow && firstUnlocked != 11) {
				rd.cursorCol = 0;
				if (rd.cursorRow == rd.lastRow) {
					rd.cursorCol = rd.lastCol;
				}
			} else {
				rd.cursorCol = 0;
			}
		}
		menu.setSelected(rd.cursorCol);
	}

	private void loadTips() {
		// Must run before group 2's step count is taken, since that loop picks only slots whose
		// tipLines are filled.
		progressBar = new Animation(ImageCache.loadSprites(new int[] {
				1441815, 1441808 }, true), false);
		tipLines = new String[10][];
		for (int i = 0; i < 10; i++) {
			// Each tip is wrapped to the screen width less 10 pixels, the same margin paintLoading
			// uses for its footer.
			tipLines[i] = MenuScreen.wrapText(
					GameScreen2.readString(menuCodes[i]), smallFont,
					GameScreen2.getScreenWidth() - 10);
		}
		footerText = GameScreen2.readString(327690);
		titleText = GameScreen2.readString(327689);
		// paint the loading screen with its bar and tips
		customPaint = true;
	}
}
