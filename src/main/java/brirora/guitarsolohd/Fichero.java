package brirora.guitarsolohd;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A recording: the zone of each tap and its wall-clock ms. The bundled songs are serialized
 * Fichero objects, so serialVersionUID stays fixed.
 */
public class Fichero implements Serializable {

	private static final long serialVersionUID = 1L;

	ArrayList<Integer> instrumentos = new ArrayList<Integer>();
	ArrayList<Long> tiempos_grabados = new ArrayList<Long>();

	public void Borra() {
		instrumentos.clear();
		tiempos_grabados.clear();
	}

	// Guarda la grabación en un fichero privado nuevo con la fecha y hora como nombre
	public void EscribeFichero(Context contexto) {
		String nombre = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".bts";
		try (ObjectOutputStream salida = new ObjectOutputStream(contexto.openFileOutput(nombre, Context.MODE_PRIVATE))) {
			salida.writeObject(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
