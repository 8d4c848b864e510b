/*
 * Callback interface for integer track progress updates and for completion.
 */
package sound.staxx.big.utils;

public interface OnProgressTrackListener {
    void onProgressUpdate(int progressTrack);
    void onProgressFinish();
}
