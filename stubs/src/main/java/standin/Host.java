// Stand-in host glue (not a library): where the stand-ins print what players and the server console see. Used only by this headless build.
package standin;

import java.util.function.Consumer;

public final class Host {
    /** Every line a player or the console would see; the console and tests replace it to capture output. */
    public static Consumer<String> out = System.out::println;

    private Host() {}

    /** Prints {@code [who] text}, one line each. */
    public static void say(String who, String text) {
        for (String line : text.split("\n")) {
            out.accept("[" + who + "] " + line);
        }
    }
}
