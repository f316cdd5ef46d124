package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Shared state of the game and its integer maths: the settings and the championship in progress,
 * kept in the record store "settings", the texts of the chosen language, the screen size, and
 * 3-D vectors in world units with angles in degrees and trigonometry scaled by 1000.
 */
public class VectorMath {
    public static short screenWidth;
    public static short screenHeight;

    /** Row of {@link Texts#strings}; -1 until the player picks one on first boot. */
    public static int language;
    public static boolean soundOn;
    /** Hint setting: 0 Always, 1 Once, 2 Never. */
    public static int hintSetting;
    /** Championship round, 1 to maxRounds; 0 with no game, -1 after a win. */
    public static int currentLevel;
    public static final int maxRounds = 22;
    /** Chosen striker, 0 to 2. */
    public static int strikerIndex;
    /** Goals and shots of the championship in progress. */
    public static int goals;
    public static int shots;
    /** Share of the shots that did not score, in percent. */
    public static int missRate;

    /** Ratings 1 to 5 of the three strikers: Power, Accuracy and Spin. */
    public static final int[] powerRatings = { 3, 2, 5 };
    public static final int[] accuracyRatings = { 5, 3, 2 };
    public static final int[] spinRatings = { 2, 5, 3 };

    /** Raised by nothing in the game; while set, the canvas draws the check over each frame. */
    public static boolean checkPending;

    private static final String SETTINGS_STORE = "settings";
    private static final Random generator = new Random();

    /** The camera of {@link #project}: its depth, its height and its focal length. */
    private static final int CAMERA_Z = 9000;
    private static final int CAMERA_Y = 10745;
    private static final int FOCAL = 330;
    private static final int HORIZON = -359;

    public static String text(int id) {
        return Texts.strings[language < 0 ? 0 : language][id];
    }

    /** Loads the saved settings and game, or the defaults when none are saved. */
    public static void init() {
        language = -1;
        soundOn = true;
        hintSetting = 0;
        currentLevel = 0;
        strikerIndex = 0;
        goals = 0;
        shots = 0;
        try {
            RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                language = in.readInt();
                soundOn = in.readBoolean();
                hintSetting = in.readInt();
                currentLevel = in.readInt();
                strikerIndex = in.readInt();
                goals = in.readInt();
                shots = in.readInt();
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
        }
    }

    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(language);
            out.writeBoolean(soundOn);
            out.writeInt(hintSetting);
            out.writeInt(currentLevel);
            out.writeInt(strikerIndex);
            out.writeInt(goals);
            out.writeInt(shots);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            }
            else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
        }
    }

    /** Takes the screen size and hands the restored striker, goals and shots to the canvas. */
    public static void setCanvas(FreekickCanvas canvas) {
        screenWidth = (short) canvas.getWidth();
        screenHeight = (short) canvas.getHeight();
        canvas.progress.strikerIndex = strikerIndex;
        canvas.progress.goals = goals;
        canvas.progress.shots = shots;
    }

    /** Draws the check over the frame and tells whether it is still pending. */
    public static boolean drawCheck(Graphics g, Canvas canvas, Sprite background) {
        background.draw(g);
        return checkPending;
    }

    public static int sinOf(int degrees) {
        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 1000 + 0.5);
    }

    public static int cosOf(int degrees) {
        return (int) Math.floor(Math.cos(Math.toRadians(degrees)) * 1000 + 0.5);
    }

    /** A new vector: v turned by the angle, (x cos + y sin, y cos - x sin). */
    public static int[] rotate(int[] v, int degrees) {
        int c = cosOf(degrees);
        int s = sinOf(degrees);
        return new int[] { (v[0] * c + v[1] * s) / 1000, (v[1] * c - v[0] * s) / 1000 };
    }

    /** The screen point of a world point seen from behind the ball: y up, the goal at z 0. */
    public static int[] project(int x, int y, int z) {
        int depth = CAMERA_Z - z;
        return new int[] { screenWidth / 2 + x * FOCAL / depth, HORIZON + (CAMERA_Y - y) * FOCAL / depth };
    }

    public static int sqrt(long n) {
        long root = 0;
        long bit = 1L << 62;
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            }
            else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }

    public static int dot(int[] a, int[] b, int n) {
        int sum = 0;
        for (int i = 0; i < n; i++) {
            sum += a[i] * b[i];
        }
        return sum;
    }

    public static int magnitude(int[] v, int n) {
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += (long) v[i] * v[i];
        }
        return sqrt(sum);
    }

    /** A new vector: (b - a) x (c - a). */
    public static int[] planeNormal(int[] a, int[] b, int[] c) {
        int ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
        int vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
        return new int[] { uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx };
    }

    /** Scales v in place to length 30. */
    public static void normalize(int[] v, int n) {
        int length = magnitude(v, n);
        for (int i = 0; i < n; i++) {
            v[i] = v[i] * 30 / length;
        }
    }

    /** 0 to n - 1. */
    public static int randomInt(int n) {
        return generator.nextInt(n);
    }

    /** v brought into 0 to n - 1. */
    public static int wrap(int v, int n) {
        return (v % n + n) % n;
    }

    public static void writeString(DataOutputStream out, String s) throws IOException {
        out.writeUTF(s);
    }

    public static String readString(DataInputStream in) throws IOException {
        return in.readUTF();
    }
}
