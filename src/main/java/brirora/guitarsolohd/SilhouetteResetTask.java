/*
 * Waits 150 ms on a worker thread after a silhouette is shown, then posts ResetSilhouetteOnUi to
 * begin that zone's fade.
 */
package brirora.guitarsolohd;

import android.os.SystemClock;

class SilhouetteResetTask implements Runnable {

	final int i;
	final GuitarSoloHDActivity.Lienzo lienzo;
	SilhouetteResetTask(GuitarSoloHDActivity.Lienzo lienzo, int i) {
		this.lienzo = lienzo;
		this.i = i;
	}

	public void run() {
		SystemClock.sleep(150L);
		this.lienzo.getActivity().runOnUiThread(new ResetSilhouetteOnUi(this));
	}
}
