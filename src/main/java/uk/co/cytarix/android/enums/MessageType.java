/*
 * Defines message kinds with numeric codes, and for replies and forwards works out the new
 * message's recipient groups and subject. REPLY starts from the original author's group, and
 * REPLY_ALL builds on REPLY's result by adding the original recipients. The default methods give
 * an empty recipient set and a reply-style subject, and only FORWARD overrides the subject.
 */
package uk.co.cytarix.android.enums;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.tablebeans.messages.AbstractMessageBean;
import uk.co.cytarix.android.tablebeans.messages.MessageRecipientGroupBean;
import uk.co.cytarix.android.tablebeans.settings.EmployeeTableBean;

public enum MessageType {
    ORIGINAL(1),
    RECEIPT(2),
    REPLY(3) {
        @Override
        public HashSet<MessageRecipientGroupBean> getNewRecipientGroups(AbstractMessageBean<?> originalMessage) {
            HashSet<MessageRecipientGroupBean> recipients = new HashSet<>();
            MessageRecipientGroupBean msgRecGroup = MessageRecipientGroupBean.getInstance(originalMessage.getAuthorRecipientGroupID());
            // An author group that no longer resolves gives an empty set rather than a null entry.
            if (msgRecGroup != null) {
                recipients.add(msgRecGroup);
            }
            return recipients;
        }
    },
    /**
     * Shares code 3 with REPLY, and the lookup is filled in declaration order, so
     * getMessageType(3) returns REPLY_ALL.
     */
    REPLY_ALL(3) {
        @Override
        public HashSet<MessageRecipientGroupBean> getNewRecipientGroups(AbstractMessageBean<?> originalMessage) {
            HashSet<MessageRecipientGroupBean> recipients = REPLY.getNewRecipientGroups(originalMessage);
//		    Include only recipient groups that can still be looked up
            for (MessageRecipientGroupBean recipient : originalMessage.getRecipientGroups()) {
                if (MessageRecipientGroupBean.getInstance(recipient.getRecipientGroupID()) != null) {
                    recipients.add(recipient);
                }
            }
            EmployeeTableBean employee = ApplicationContext.getEmployee();
            // The employee's own group is dropped only when more than one group is present, so a
            // lone group is kept even if it is theirs. For example, author A plus recipients B and
            // the employee's group E leaves {A, B}.
            if (recipients.size() > 1) {
                recipients.remove(employee.getRecipientGroup());
            }
            return recipients;
        }
    },
    FORWARD(4) {
        @Override
        public String getSubject(String origSubject) {
            return ApplicationContext.getContext().getString(R.string.fwd, origSubject);
        }
    };

    public final int code;

    MessageType(int code) {
        this.code = code;
    }

    private static final Map<Integer, MessageType> LOOKUP = new HashMap<>();

    static {
        for (MessageType m : EnumSet.allOf(MessageType.class)) {
            LOOKUP.put(m.code, m);
        }
    }

    public int getCode() {
        return code;
    }

    public HashSet<MessageRecipientGroupBean> getNewRecipientGroups(AbstractMessageBean<?> originalMessage) {
        return new HashSet<>();
    }

    public static MessageType getMessageType(int code) {
        return LOOKUP.get(code);
    }

    public String getSubject(String origSubject) {
        return ApplicationContext.getContext().getString(R.string.re, origSubject);
    }

}
