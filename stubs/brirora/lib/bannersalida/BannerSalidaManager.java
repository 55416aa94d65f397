// Stand-in for the exit banner library: it has no exit screen to show, so Back finishes the activity.
package brirora.lib.bannersalida;

import android.app.Activity;

public class BannerSalidaManager {
	private static final BannerSalidaManager instancia = new BannerSalidaManager();

	public static BannerSalidaManager getInstance() {
		return instancia;
	}

	public void inicializar(Activity activity, boolean mostrar, String adUnitId) {
	}

	public boolean mostrarPantallaSalida(Activity activity) {
		return false;
	}
}
