package listener;

import com.nordaren.core.model.XmInvite;

/**
 * Receives firmware upgrade invites; invites received before registering are replayed.
 */
public interface InviteListener {
    void onInvite(XmInvite invite);
}
