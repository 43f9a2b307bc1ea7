// Stand-in for the C++ side of the Qt game: what the Java code hands to Qt through its native
// methods is kept here, in order, and printed.
package qtnative;

import java.util.ArrayList;
import java.util.List;

public final class Qt {
    /** Each call as name(arg, arg, ...). */
    public static final List<String> received = new ArrayList<>();

    private Qt() {
    }

    static void receive(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        String text = call.append(')').toString();
        received.add(text);
        System.out.println("Qt <- " + text);
    }
}
