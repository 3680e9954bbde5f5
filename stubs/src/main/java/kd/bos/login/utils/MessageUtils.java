// Stand-in for the platform's SMS sender: messages go to an in-memory outbox.
package kd.bos.login.utils;

import java.util.ArrayList;
import java.util.List;

public class MessageUtils {

    private static final List<String[]> OUTBOX = new ArrayList<>();

    public static synchronized void sendMessage(String phone, String text) {
        OUTBOX.add(new String[]{phone, text});
    }

    /** The messages sent, in order, as {phone, text}. */
    public static synchronized List<String[]> getOutbox() {
        return new ArrayList<>(OUTBOX);
    }

    public static synchronized void reset() {
        OUTBOX.clear();
    }
}
