/*
 * Checks that playing a song looped and then playing it once sends the player loop counts -1 and
 * then 1, with a reflection proxy in place of a real Player that records each setLoopCount
 * argument.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;

public class MidiPlayerTest {

    @Test
    public void aSongPlayedOnceAfterALoopedOneIsNotRepeated() {
        List<Object> loopCounts = new ArrayList<Object>();
        MidiPlayer song = new MidiPlayer();
        song.player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] { Player.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("setLoopCount")) {
                        loopCounts.add(args[0]);
                    }
                    // Methods returning primitive long get 0, because a null from the handler
                    // cannot be unboxed to long.
                    return method.getReturnType() == long.class ? Long.valueOf(0) : null;
                });
        VectorMath.soundOn = true;
        song.play(true);
        song.play(false);
        assertEquals(Arrays.asList(-1, 1), loopCounts);
    }
}
