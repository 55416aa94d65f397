package brirora.guitarsolohd;

/**
 * jj is the zone index, read at construction time. The silhouette is drawn and the note played on
 * the UI thread.
 */
class NoteStepTask implements Runnable {

	final PlaybackTask pt;
	final int jj;
	final int index;
	final int i;
	NoteStepTask(PlaybackTask pt, int i) {
		super();
		this.pt = pt;
		this.i = i;
		index = i;
		jj = ((Integer) this.pt.noteIds.get(i)).intValue();
	}

	public void run() {
		pt.activity.canvas.DibujaSilueta(jj);
		pt.activity.soundManager.play(pt.activity.soundIds[jj]);
	}
}
