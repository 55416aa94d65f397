/*
 * Posted by SilhouetteResetTask to the UI thread: sets the zone's state to 0, which starts its
 * fade, and repaints that zone.
 */
package brirora.guitarsolohd;

class ResetSilhouetteOnUi implements Runnable {
	final SilhouetteResetTask task;
	ResetSilhouetteOnUi(final SilhouetteResetTask task) {
		this.task = task;
	}

	public void run() {
		this.task.lienzo.getActivity().stringAlphas[this.task.i] = 0;
		this.task.lienzo.getActivity().stringRects[this.task.i].roundOut(this.task.lienzo.repaintRect);
		this.task.lienzo.invalidate(this.task.lienzo.repaintRect);
	}
}
