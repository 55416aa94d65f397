package brirora.guitarsolohd;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Application: runs tasks off the UI thread and starts the ad SDK.
 */
public class MyApplication extends Application {

	private final ExecutorService tareas = Executors.newCachedThreadPool();

	public void ejecutaTask(Runnable tarea) {
		tareas.execute(tarea);
	}

	// Arranca el SDK de anuncios y ejecuta alTerminar cuando está listo
	public void inicializaAnuncios(final Runnable alTerminar) {
		MobileAds.initialize(this, estado -> alTerminar.run());
	}
}
