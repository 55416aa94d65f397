/*
 * Replays a recorded take on its own thread. The first zone sounds at once; each later note
 * busy-waits on the clock for the gap that separated it from the previous note when it was
 * recorded. Notes are posted to the UI thread as NoteStepTask, and PlaybackEndTask follows a
 * complete pass.
 */
package brirora.guitarsolohd;

import java.util.ArrayList;

class PlaybackTask implements Runnable {

	final GuitarSoloHDActivity activity;
	final ArrayList<Long> times;
	final ArrayList<Integer> noteIds;

	PlaybackTask(GuitarSoloHDActivity activity, ArrayList<Long> times, ArrayList<Integer> noteIds) {
		this.activity = activity;
		this.times = times;
		this.noteIds = noteIds;
	}

	public void run() {
		boolean ended = false;
		int repeat = 0;
		while (!ended) {
			// la primera nota suena inmediatamente
			long last_time = times.get(0);
			long begin = System.currentTimeMillis();
			activity.soundManager.play(activity.soundIds[noteIds.get(0)]);
			activity.canvas.DibujaSilueta(noteIds.get(0));

			int i = 1;
			while (i < noteIds.size()) {
				long curr_time = times.get(i);
				// espera activa hasta la siguiente nota; se corta si se para o se pausa
				while (System.currentTimeMillis() - begin < curr_time - last_time)
					if (!activity.playing || activity.paused)
						return;
				last_time = curr_time;
				begin = System.currentTimeMillis();
				activity.runOnUiThread(new NoteStepTask(this, i));
				i++;
			}
			// This ends each loop
			repeat++;
			try {
				Thread.sleep(400);
			} catch (Exception ex) {
			}

			// repeat is 1 here after one pass, so the loop ends and the take plays once.
			if (repeat == 0)
				ended = false;
			else
				ended = true;
		}
		activity.runOnUiThread(new PlaybackEndTask(this));
	}

}
