/*
 * Contract for a panel that sets up and refreshes its queue list and adapter.
 */
package sound.staxx.big.panels;

import java.util.List;

import sound.staxx.big.soundcloud.Track;

public interface QueuePanel {
    void refreshQueueAdapter();

    void refreshQueueList(List<Track> tracks);

    void initializeQueueList();
}
