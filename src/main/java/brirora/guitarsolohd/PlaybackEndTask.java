/*
 * Runs on the UI thread after a replay finishes: clears playing, resets the buttons, counts the
 * playback and may show an interstitial.
 */
package brirora.guitarsolohd;

class PlaybackEndTask implements Runnable {
	final PlaybackTask pt;
	PlaybackEndTask(PlaybackTask pt) {
		this.pt = pt;
	}

	public void run() {

		pt.activity.playing = false;
		pt.activity.bt_reproducir.setChecked(false);
		pt.activity.bt_grabar.setEnabled(true);
		pt.activity.playbackCount++;
		pt.activity.muestraSiProcedeInterstitial();

	}
}
