package EldeRio;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameScreen;
import unnamed.SoundPlayer;

/**
 * Test helper: runs the MIDlet in MicroEmulator, headless, as its host does, and works its keys.
 * Each test class runs in a JVM of its own, so each starts the MIDlet afresh.
 */
public final class Host {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    public static final int TWO = 50, STAR = 42, POUND = 35;
    public static MainPRG midlet;
    public static GameScreen screen;
    /** Whether the attempt closeAttempt closed cleared the bar. */
    public static boolean cleared;

    /** Starts the MIDlet from the test JAD and waits for the language picker. */
    public static MainPRG start() {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            String jad = Host.class.getResource("/test.jad").getPath();
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad,
                    "EldeRio.MainPRG"});
            await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof MainPRG);
            midlet = (MainPRG) MIDletBridge.getCurrentMIDlet();
            screen = midlet.gameCanvas;
            await("the language picker", () -> screen.languageCount > 0 && screen.images[2] != null);
        }
        return midlet;
    }

    /** Starts if need be, picks English and waits for the main menu. */
    public static MainPRG menu() {
        start();
        if (!midlet.inMainMenu) {
            press(SELECT);
        }
        await("the main menu", Host::inMenu);
        return midlet;
    }

    public static boolean inMenu() {
        List<String> texts = texts();
        return midlet.inMainMenu && texts.contains(screen.stringTable[1])
                && texts.contains(midlet.hudTexts[midlet.menuSelection]);
    }

    /** Moves the menu to item and selects it. */
    public static void choose(int item) {
        await("the main menu", Host::inMenu);
        while (midlet.menuSelection != item) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** Selects menu item until condition holds, back in the menu after each pick. */
    public static void chooseUntil(int item, BooleanSupplier condition) {
        while (!condition.getAsBoolean()) {
            choose(item);
            await("the menu", Host::inMenu);
        }
    }

    /** Holds a key for more than a frame, as a person does, then lets it go. */
    public static void press(int key) {
        screen.keyPressed(key);
        sleep(160);
        screen.keyReleased(key);
        sleep(40);
    }

    /**
     * The texts drawn in the last few frames. The screen queues its texts for paint, which draws
     * them and keeps the entries, so they are blanked first.
     */
    public static List<String> texts() {
        Arrays.fill(screen.queuedText, "");
        sleep(300);
        return Arrays.asList(screen.queuedText.clone());
    }

    public static boolean shown(String text) {
        return texts().contains(text);
    }

    /**
     * From the menu, sets the event, starts a meet, picks the first nation for each human and
     * selects through the opening and the preview to the first attempt.
     */
    public static void enterMeet(int event) {
        chooseUntil(3, () -> midlet.selectedEvent == event);
        choose(1);
        for (int player = 1; player <= midlet.playerCount; player++) {
            String title = player + screen.stringTable[28] + ": " + screen.stringTable[27];
            await("the nation picker", () -> shown(title));
            press(SELECT);
        }
        await("the opening", () -> shown(screen.stringTable[39]));
        press(SELECT);
        await("the preview", () -> shown(screen.stringTable[34]));
        press(SELECT);
        await("an attempt", Host::inAttempt);
    }

    /** Waits for the next attempt or the standings; true for an attempt. */
    public static boolean nextAttempt() {
        await("an attempt or the standings", () -> inAttempt() || standings());
        return inAttempt();
    }

    /** During the start of an attempt, true when it is human slot 1's. */
    public static boolean playerOnesTurn() {
        await("an attempt", Host::inAttempt);
        return shown("1" + screen.stringTable[28]);
    }

    /**
     * Runs slot 1 on until it has run distance, holding RIGHT and letting go now and then to shed
     * fatigue, as a player does to keep the speed up.
     */
    public static void runUp(int distance) {
        await("the start", () -> midlet.racePhase == 1);
        boolean held = false;
        while (midlet.distanceRun[1] < distance && midlet.racePhase == 1) {
            if (held && midlet.fatigue[1] > 300) {
                screen.keyReleased(RIGHT);
                held = false;
            } else if (!held && midlet.fatigue[1] < 40) {
                screen.keyPressed(RIGHT);
                held = true;
            }
            sleep(2);
        }
        screen.keyReleased(RIGHT);
    }

    /** True from the first frame of an attempt until it closes. */
    public static boolean inAttempt() {
        return midlet.racePhase == 1 || midlet.racePhase == 2
                || midlet.racePhase == 0 && midlet.raceTick > 0 && midlet.raceTick < 170;
    }

    /**
     * Waits for the result of the running attempt and closes it once a frame has drawn it (the
     * HUD takes jump and throw marks and records from a drawn result). Returns the slot whose
     * attempt it was, in jumps and throws.
     */
    public static int closeAttempt() {
        awaitDrawnResult();
        int slot = 1;
        while (slot < 4 && !midlet.attemptFinished[slot]) {
            slot++;
        }
        cleared = midlet.barCleared[slot] == 1;
        press(SELECT);
        await("the attempt to close", () -> midlet.racePhase != 2);
        return slot;
    }

    /** Waits for the result of the running attempt and for a frame that draws it. */
    public static void awaitDrawnResult() {
        await("the result", () -> midlet.racePhase == 2 && screen.canDraw);
        int frames = midlet.finishWaitFrames;
        await("a drawn result", () -> midlet.finishWaitFrames > frames + 1);
    }

    /**
     * Fast-forwards the attempt that has begun, then closes it. A throw's release ends the
     * fast-forward, so select is pressed again once as the implement sets off.
     */
    public static int skipAttempt() {
        await("an attempt", Host::inAttempt);
        press(SELECT);
        boolean pressedInFlight = false;
        long end = System.currentTimeMillis() + 120000;
        while (midlet.racePhase != 2 && System.currentTimeMillis() < end) {
            boolean flying = false;
            for (int slot = 1; slot <= 4; slot++) {
                flying |= midlet.launchVelocityX[slot] != 0 && !midlet.hasLanded[slot];
            }
            if (!midlet.abortRequested && midlet.racePhase == 1 && flying && !pressedInFlight) {
                press(SELECT);
                pressedInFlight = true;
            }
            sleep(2);
        }
        return closeAttempt();
    }

    /** After a meet's last attempt, selects through its standings back to the menu. */
    public static void finishMeet() {
        while (!midlet.inMainMenu) {
            if (standings()) {
                press(SELECT);
            }
        }
    }

    /** True while an event's standings or the final standings show. */
    public static boolean standings() {
        List<String> texts = texts();
        return texts.contains(screen.stringTable[8] + ": " + screen.stringTable[15 + midlet.eventType])
                || texts.contains(screen.stringTable[35]);
    }

    /** The host's Player that GameScreen's SoundPlayer holds for a sound slot, or null. */
    public static Player player(int slot) {
        return players(screen.sound)[slot];
    }

    /** The host's Players that a SoundPlayer holds, by sound slot. */
    public static Player[] players(SoundPlayer sound) {
        try {
            Field players = SoundPlayer.class.getDeclaredField("players");
            players.setAccessible(true);
            return (Player[]) players.get(sound);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void await(String what, BooleanSupplier condition) {
        await(what, condition, 20000);
    }

    public static void await(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + state());
            }
            sleep(2);
        }
    }

    private static String state() {
        if (midlet == null) {
            return "";
        }
        return " (event " + midlet.eventType + ", phase " + midlet.racePhase + ", tick " + midlet.raceTick
                + ", fast " + midlet.abortRequested + ", drawing " + screen.canDraw + ", run "
                + Arrays.toString(midlet.distanceRun) + ", up " + Arrays.toString(midlet.verticalOffset)
                + ", landed " + Arrays.toString(midlet.hasLanded) + ", released "
                + Arrays.toString(midlet.launchVelocityX) + ")";
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
