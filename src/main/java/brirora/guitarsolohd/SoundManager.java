package brirora.guitarsolohd;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Short sounds on the music stream. SoundPool may be played from any thread.
 */
public class SoundManager {

	final Context contexto;
	final SoundPool sonidos = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

	public SoundManager(Context contexto) {
		this.contexto = contexto;
	}

	public int load(int idRecurso) {
		return sonidos.load(contexto, idRecurso, 1);
	}

	public void play(int idSonido) {
		sonidos.play(idSonido, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	public void Destroy() {
		sonidos.release();
	}
}
