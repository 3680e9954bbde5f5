// Stand-in for the platform's message service: e-mails go to an in-memory outbox.
package kd.bos.servicehelper.message;

import java.util.ArrayList;
import java.util.List;

import kd.bos.message.api.EmailInfo;

public class MessageServiceHelper {

    private static final List<EmailInfo> OUTBOX = new ArrayList<>();

    public static synchronized void sendEmail(EmailInfo email) {
        OUTBOX.add(email);
    }

    /** The e-mails sent, in order. */
    public static synchronized List<EmailInfo> getOutbox() {
        return new ArrayList<>(OUTBOX);
    }

    public static synchronized void reset() {
        OUTBOX.clear();
    }
}
