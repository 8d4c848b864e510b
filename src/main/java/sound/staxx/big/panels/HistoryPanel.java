/*
 * Contract for a panel that builds and refreshes its history list.
 */
package sound.staxx.big.panels;

import java.util.List;

import sound.staxx.big.soundcloud.Track;

public interface HistoryPanel {
    void refreshHistoryList(List<Track> tracks);

    void initializeHistoryList();
}
