/*
 * Receives GenreController's events: spinner toggling, genre ids and chart categories.
 */
package sound.staxx.big.panels;

public interface SCPanel {
    void progressSpinner(boolean on);

    void genrePicker(String id);
    void genreCategoryPicker(String category);
}
