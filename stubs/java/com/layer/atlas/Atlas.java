// Stand-in for the Layer Atlas UI library: who a participant is, and where names come from.
package com.layer.atlas;

public final class Atlas {

    private Atlas() {
    }

    public interface Participant {
        String getFirstName();

        String getLastName();
    }

    public interface ParticipantProvider {
        /**
         * Null for an unknown user id.
         */
        Participant getParticipant(String userId);
    }
}
