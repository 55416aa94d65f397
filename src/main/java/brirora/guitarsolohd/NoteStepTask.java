package brirora.guitarsolohd;

/**
 * zone is read at construction time. The silhouette is drawn and the note played on the UI thread.
 */
class NoteStepTask implements Runnable {

	final PlaybackTask pt;
	final int zone;
	final int i;
	NoteStepTask(PlaybackTask pt, int i) {
		this.pt = pt;
		this.i = i;
		zone = pt.noteIds.get(i);
	}

	public void run() {
		pt.activity.canvas.DibujaSilueta(zone);
		pt.activity.soundManager.play(pt.activity.soundIds[zone]);
	}
}
