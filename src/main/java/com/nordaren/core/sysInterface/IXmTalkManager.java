package com.nordaren.core.sysInterface;

/**
 * Two-way talk with one camera.
 */
public interface IXmTalkManager {

    /**
     * A talk session goes NoOpen, Opening, Opened, Closing and back to NoOpen.
     */
    enum TalkState {
        NoOpen,
        Opening,
        Opened,
        Closing
    }

    TalkState getCurState();

    boolean xmBeginTalk(OnXmBeginTalkListener beginListener, OnXmTalkVolumListener volumeListener);

    boolean xmEndTalk(OnXmEndTalkListener endListener);
}
