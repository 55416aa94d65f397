/*
 * Runs a touch guitar. The guitar image is split into 32 tap zones. Each tapped zone plays its
 * preloaded note through a SoundManager and lights a silhouette on the Lienzo overlay, which then
 * fades out frame by frame. Taps can be recorded as paired lists of zone index and timestamp,
 * handed to Fichero.EscribeFichero, reloaded from private .bts files or bundled assets, and
 * replayed by a PlaybackTask thread that keeps the gaps between taps; a busy-loop metronome thread
 * clicks at the chosen tempo. The free build also fetches ad settings into SharedPreferences,
 * gathers consent, loads banner and interstitial ads, and shows an interstitial only after
 * playback stops and enough time has passed since the last one. Worker threads follow the volatile
 * flags recording, playing, paused and metronomeRunning, which onPause clears so their loops end.
 */
package brirora.guitarsolohd;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import brirora.classicguitarhd.R;
import brirora.lib.bannersalida.BannerSalidaManager;
import brirora.lib.notificaciones.NotificacionEvento;
import brirora.lib.notificaciones.NotificacionHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GuitarSoloHDActivity extends AppCompatActivity implements
		View.OnTouchListener, View.OnClickListener {

	//DIMENSIONES BASE DE LA IMAGEN PRO (960x720) Y DE LA FREE (1280x720)
	static int layoutWidth, layoutHeight;
	/**
	 * Design-space sizes of the two guitar images; computeCirclePositions divides the measured
	 * view size by these to get scaleX and scaleY.
	 */
	static int proDesignWidth = 960, proDesignHeight = 720;
	/**
	 * Top and bottom of the pro image's playable band in design pixels: 510 - 160 = 350, so at
	 * scale 1 each of the four rows is (int) 87.5 = 87 pixels high.
	 */
	static int proStringTop = 160, proStringBottom = 510;
	static int freeDesignWidth = 1280, freeDesignHeight = 720;
	/**
	 * Free image band: 512 - 56 = 456 design pixels, which gives rows 114 pixels high when the
	 * image is drawn at 1280x720.
	 */
	static int freeStringTop = 56, freeStringBottom = 512;
	/**
	 * Set on every computeCirclePositions call; only scaleY places the zones, because column
	 * widths come from the view width divided by 8.
	 */
	static float scaleX, scaleY;
	/**
	 * Chooses the main or mainpro layout, the design geometry used for the zones, and whether any
	 * ad, share or rate code runs.
	 */
	static Boolean isFreeVersion = Boolean.TRUE;
	/**
	 * Half the number of tap zones: every per-zone array is sized stringCount * 2 = 32.
	 */
	static int stringCount = 16;
	/**
	 * Count of onResume calls, saved as ejecuciones in onPause and reloaded in onResume; 0 marks a
	 * first launch, and values above 1 ask for a collapsible banner.
	 */
	static int numEjecuciones = 0;
	/**
	 * Ad pacing in milliseconds: retardo_anuncios is the minimum gap between interstitials, and
	 * retardo_anuncios_inicial is how long a first session waits, by backdating ultimoMsAnuncio.
	 * Server config and onResume overwrite these from preferences.
	 */
	static long retardo_anuncios = 100000L;
	static long retardo_anuncios_final = 45000L;
	static long retardo_anuncios_inicial = 18000L;

	//LISTA CIRCULOS DIBUJOS, SONIDOS, ETC
	Circulo[] círculos = new Circulo[stringCount * 2];
	//MEDIA PLAYER PARA "BEEP" GRABACION
	MediaPlayer mpBeep;
	//Botones de grabar y reproducir
	ToggleButton bt_grabar;
	ToggleButton bt_reproducir;
	//Nuestra imagen en la que se tocan los circulos
	ImageView imgguitarra;
	//EL CANVAS DONDE PONEMOS LA SILUETA DE LAS CUERDAS TOCADAS
	Lienzo canvas;
	//SONIDOS CARGADOS EN EL MANAGER DE SONIDOS
	int[] soundIds = new int[stringCount * 2];

	/**
	 * Volatile because PlaybackTask and the metronome thread poll these from their own threads, so
	 * a write on the UI thread stops their loops. playWasEnabled remembers the play button's state
	 * across a recording.
	 */
	volatile Boolean recording = false, playing = false, playWasEnabled = false,
			paused = false, loadingSounds = false;
	/**
	 * Wall-clock ms of the last interstitial, mirrored in the tiempo_anuncio preference;
	 * muestraSiProcedeInterstitial compares now minus this against retardo_anuncios.
	 */
	long ultimoMsAnuncio = 0;
	int erroresConsecutivosCarga = 0;

	/**
	 * Metronome and display tempo, kept in 40..250 by the seek bar and saved as ritmo.
	 */
	private int tempoBpm = 100;
	private volatile Boolean metronomeRunning = false;
	/**
	 * Computed in the Lienzo constructor: alphaStep is the opacity a fading silhouette loses per
	 * frame, and refreshRate doubles as the level where the fade stops.
	 */
	int alphaStep, refreshRate;
	/**
	 * Per-zone drawing state read and advanced by Lienzo.onDraw.
	 */
	int[] stringAlphas;
	RectF[] stringRects;
	/**
	 * Opacity of a held silhouette and the starting value of each fade.
	 */
	private int alpha = 255;

	/**
	 * Raised by PlaybackEndTask each time a replay runs to its end.
	 */
	int playbackCount = 0;
	/**
	 * Stays false until the splash timer fires, so taps during the splash play nothing.
	 */
	Boolean touchEnabled = false;

	//FADE animation para splash
	LinearLayout layoutsplash;
	Animation fadeAnimation;

	//Orden de redes: admob 0, unity 1, fban 2
	int primeraRed = 0;
	/**
	 * Compared with adTipoPrimera[0] when an interstitial is due: 0 (primeraRed) tries the AdMob
	 * interstitial first, 2 (segundaRed) tries the MAX one first.
	 */
	int segundaRed = 2;
	/**
	 * Network order slots, filled from pos0..pos4 and pos5..pos9; adTipoPrimera[0] decides which
	 * interstitial is tried first, and -1 marks an empty slot.
	 */
	int[] adTipoPrimera = {0, 2, -1, -1, -1};
	int[] adTipoUltima = {0, 2, -1, -1, -1};
	int numeroMaximoErroresConsecutivos = 5;

	AdView admobView;
	FrameLayout bannerContainer;
	AdSize adSize;
	/**
	 * Measured in onCreate before the layout is inflated, so the banner container can be given the
	 * banner's pixel height; 0 when no size is available.
	 */
	int adHeight;
	ToggleButton toggleStart;
	SeekBar rythm;
	/**
	 * splashDone is set only by the onCreate splash timer; circlesReady and soundsReady are set
	 * again by computeCirclePositions and the onResume loader after onPause clears them.
	 */
	Boolean splashDone = false;
	Boolean resumedOnce = false;
	Boolean splashFinished = false;
	Boolean soundsReady = false;
	Boolean circlesReady = false;
	/**
	 * soundManager holds the 32 note sounds and clickSoundManager holds the metronome click; each
	 * loader destroys the old manager before creating a new one.
	 */
	SoundManager soundManager, clickSoundManager;
	/**
	 * cancion collects the taps being recorded; temporal holds the song loaded for playback.
	 */
	Fichero cancion, temporal;

	ProgressDialog dialog;
	Handler handler = new Handler();
	/**
	 * Created during construction on the main thread, so focusRunnable posted here runs on that
	 * thread.
	 */
	private Handler uiHandler = new Handler();
	int porcentajeAnuncios = 100;
	int porcentajeUltima = 100;
	int[] clickSounds;
	private TextView display;
	/**
	 * Saved as havotado; once true, the rate item is left out of the options menu.
	 */
	Boolean votado = false;

	/**
	 * interstitialAdmob is set to null as soon as its ad shows, so each loaded ad is shown once.
	 */
	InterstitialAd interstitialAdmob;
	private MaxInterstitialAd max_interstitialAd;

	/**
	 * Cross-promotion state from the server config: image URL, target package, whether the image
	 * was saved to cross.png, and whether the target package is installed. All of it is mirrored
	 * in preferences.
	 */
	String direccionImagenCross;
	String direccionAplicacionDestino;
	boolean decodedImage = false;
	boolean clicasteCross = false;
	int anuncioInicialNuevo = 0;
	int anuncioFinal = 0;
	private ConsentInformation consentInformation;
	String direccionFicheroCross = "cross.png";
	Boolean tieneInstaladaAppDestino = false;

	NotificacionHelper notificationHelper;
	MyApplication app;
	JSONParametros adConfig;
	private FirebaseAnalytics analytics;

	//nuestras propias versiones
	int appVariant = 1;
	long retardo_arranque = 15000L;
	Boolean mostrarAnuncios = false;
	String textoPendiente = "";
	Boolean mostradoInterstitial = false;
	String claveDialogoPersonalizado = "claveDialogoPersonalizado";
	private Gson gson = new Gson();
	long ultimaDescargaConf = 0L;
	/**
	 * Minimum hours between config downloads. At 0, pideDatosServidor downloads on every call
	 * unless the clock is behind the stored download time.
	 */
	int server_refresh_hours = 0;
	//RETARDO SPLASH EN MILISEGUNDOS
	long retardo_splash_inicial = 3000L;
	long splashScreenStartTime = 0L;
	Boolean acceptedConsent = false;

	final int requestCodeA = 1237;
	final int requestCodeB = 1327;

	/**
	 * Guards initAds so ad setup runs once; compruebaConsentimiento(true) resets it so that a
	 * change made in the privacy form can run setup again.
	 */
	private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);

	// Se lanza con un pequeño retardo tras ganar el foco, cuando la imagen ya tiene tamaño
	private Runnable focusRunnable = new Runnable() {
		@Override
		public void run() {
			// uiHandler already runs on the main thread, so runOnUiThread runs this block at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					computeCirclePositions();
				}
			});
		}
	};

	/**
	 * Called from loadAdmobBanner, so notifications are set up only in the free build once ads are
	 * initialised. It requests permission, sets the sound, logs a click when the app was opened
	 * from a notification, and registers seven repeatable events, each with its own number.
	 */
	private void setupNotifications() {
		SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);

		// Inicializa el helper
		notificationHelper = new NotificacionHelper(this, GuitarSoloHDActivity.class);
		// Pide permisos de notificación al usuario
		notificationHelper.solicitarPermisosNotificaciones(GuitarSoloHDActivity.this);

		// Establece el sonido personalizado
		notificationHelper.setSound(R.raw.notificacion);

		// Verifica si la app se abrió desde una notificación y loguea el evento
		if (getIntent().hasExtra("notification_title")) {
			// Sent to Firebase Analytics as notificacion_clicada, together with the title and the
			// device SDK level.
			String tituloComoNombre = getIntent().getStringExtra("notification_title");
			Logg("se ha pinchado en notificacion");

			Bundle bundle = new Bundle();
			bundle.putString("notification_title", tituloComoNombre);
			bundle.putInt("android_version", Build.VERSION.SDK_INT);

			FirebaseAnalytics.getInstance(this).logEvent("notificacion_clicada", bundle);
		}

		// Eventos de notificación programados
		List<NotificacionEvento> eventos = Arrays.asList(
				new NotificacionEvento(
						getResources().getString(R.string.titulo_01_notificacion_classical),
						getResources().getString(R.string.descripcion_01_notificacion_classical),
						10
				).setIconoDentroNotificacion(R.drawable.iconotificacion).setRepetible(true),

				new NotificacionEvento(
						getResources().getString(R.string.titulo_02_notificacion_classical),
						getResources().getString(R.string.descripcion_02_notificacion_classical),
						8
				).setIconoDentroNotificacion(R.drawable.iconotificacion).setRepetible(true),

				new NotificacionEvento(
						getResources().getString(R.string.titulo_03_notificacion_classical),
						getResources().getString(R.string.descripcion_03_notificacion_classical),
						5
				).setIconoDentroNotificacion(R.drawable.iconotificacion).setRepetible(true),

				new NotificacionEvento(
						getResources().getString(R.string.titulo_04_notificacion_classical),
						getResources().getString(R.string.descripcion_04_notificacion_classical),
						7
				).setIconoDentroNotificacion(R.drawable.iconotificacion).setRepetible(true),

				new NotificacionEvento(
						getResources().getString(R.string.titulo_05_notificacion_classical),
						getResources().getString(R.string.descripcion_05_notificacion_classical),
						2
				).setIconoDentroNotificacion(R.drawable.iconotificacion).setRepetible(true),

				new NotificacionEvento(
						getResources().getString(R.string.titulo_06_notificacion_classical),
						getResources().getString(R.string.descripcion_06_notificacion_classical),
						4
				).setIconoDentroNotificacion(R.drawable.iconotificacion).setRepetible(true),

				new NotificacionEvento(
						getResources().getString(R.string.titulo_07_notificacion_classical),
						getResources().getString(R.string.descripcion_07_notificacion_classical),
						6
				).setIconoDentroNotificacion(R.drawable.iconotificacion).setRepetible(true)
		);

		// Itera sobre la lista y agrega todos los eventos al helper
		for (NotificacionEvento evento : eventos) {
			notificationHelper.agregarEventoNotificacion(evento);
		}
	}

	/**
	 * Chain of hops: app.ejecutaTask runs the outer block, app.inicializaAnuncios calls back when
	 * the SDK is ready, and the last hop switches to the UI thread before views and ad objects are
	 * created. Pro builds stop at the isFreeVersion check.
	 */
	private void initAds() {
		// getAndSet lets only the first caller through, so a call from a second consent callback
		// returns at once.
		if (adsInitStarted.getAndSet(true)) return;//solo se inicializa una vez

		app.ejecutaTask(new Runnable() {
			@Override
			public void run() {
				app.inicializaAnuncios(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isFreeVersion) return;
								Logg("carga Admob");
								loadAdmobBanner();
								initAppLovin();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * True only when a process whose name equals this package reports IMPORTANCE_FOREGROUND; a
	 * null process list counts as background, so no interstitial is shown.
	 */
	private boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each call builds a new MaxInterstitialAd and starts loading it; muestraSiProcedeInterstitial
	 * checks isReady before showing it.
	 */
	private void loadMaxInterstitial() {
		max_interstitialAd = new MaxInterstitialAd("MAX_INTERSTITIAL_AD_UNIT_ID", this);
		max_interstitialAd.setListener(new MaxAdListener() {

			@Override
			public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
				Logg("BBB fallado display max " + error.toString() + " / ");
			}

			@Override
			public void onAdDisplayed(final MaxAd ad) {
				Logg("BBB displayeado max");
			}

			@Override
			public void onAdClicked(final MaxAd ad) {

			}

			@Override
			public void onAdHidden(final MaxAd ad) {
				Logg("BBB hidden max");
				// Reloads as soon as the ad closes, so the next slot can be filled without
				// waiting.
				max_interstitialAd.loadAd();
			}

			@Override
			public void onAdLoadFailed(final String adUnitId, final MaxError error) {
				Logg("BBB fallado carga max " + error.toString() + " / " + adUnitId);
			}

			@Override
			public void onAdLoaded(final MaxAd ad) {
				Logg("BBB cargado max");
			}
		});
		max_interstitialAd.loadAd();
	}

	/**
	 * Only estado "1" applies the mensaje object; "2" or any other value leaves the stored config
	 * as it was. On success the preferences are written first and the fields are then read back
	 * from them, so fields and preferences match what onResume reads later.
	 */
	private void applyServerConfig(JSONObject response) {
		try {
			String estado = response.getString("estado");
			switch (estado) {
				case "1":
					JSONObject config = response.getJSONObject("mensaje");
					// Gson maps the mensaje JSON onto JSONParametros, and its dame* getters feed
					// the preference keys below.
					adConfig = gson.fromJson(config.toString(), JSONParametros.class);

					SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();

					editor.putLong("t_sin_anuncios", Long.valueOf(adConfig.dameTiempoSinAnuncios()));
					editor.putLong("t_sin_anuncios_final", Long.valueOf(adConfig.dameTiempoSinAnunciosFinal()));
					editor.putLong("t_sin_anuncios_inicial", Long.valueOf(adConfig.dameTiempoSinAnunciosInicial()));

					retardo_anuncios_inicial = Long.valueOf(adConfig.dameTiempoSinAnunciosInicial());
					retardo_anuncios = Long.valueOf(adConfig.dameTiempoSinAnuncios());

					// Network names map to codes: ADMOB 0, UNITY 1, FBAN 2, anything else -1.
					// pos0..pos2 hold the first list and pos5..pos7 the final list; pos3, pos4,
					// pos8 and pos9 are always written as -1.
					String primera = adConfig.damePrimeraRed();

					if (primera.compareTo("ADMOB") == 0) editor.putInt("pos0", 0);
					else if (primera.compareTo("FBAN") == 0) editor.putInt("pos0", 2);
					else if (primera.compareTo("UNITY") == 0) editor.putInt("pos0", 1);
					else editor.putInt("pos0", -1);

					String segunda = adConfig.dameSegundaRed();
					if (segunda.compareTo("ADMOB") == 0) editor.putInt("pos1", 0);
					else if (segunda.compareTo("FBAN") == 0) editor.putInt("pos1", 2);
					else if (segunda.compareTo("UNITY") == 0) editor.putInt("pos1", 1);
					else editor.putInt("pos1", -1);

					String tercera = adConfig.dameTerceraRed();
					if (tercera.compareTo("ADMOB") == 0) editor.putInt("pos2", 0);
					else if (tercera.compareTo("FBAN") == 0) editor.putInt("pos2", 2);
					else if (tercera.compareTo("UNITY") == 0) editor.putInt("pos2", 1);
					else editor.putInt("pos2", -1);

					editor.putInt("pos3", -1);
					editor.putInt("pos4", -1);

					String primeraFinal = adConfig.damePrimeraRedFinal();

					if (primeraFinal.compareTo("ADMOB") == 0) editor.putInt("pos5", 0);
					else if (primeraFinal.compareTo("FBAN") == 0) editor.putInt("pos5", 2);
					else if (primeraFinal.compareTo("UNITY") == 0) editor.putInt("pos5", 1);
					else editor.putInt("pos5", -1);

					String segundaFinal = adConfig.dameSegundaRedFinal();
					if (segundaFinal.compareTo("ADMOB") == 0) editor.putInt("pos6", 0);
					else if (segundaFinal.compareTo("FBAN") == 0) editor.putInt("pos6", 2);
					else if (segundaFinal.compareTo("UNITY") == 0) editor.putInt("pos6", 1);
					else editor.putInt("pos6", -1);

					String terceraFinal = adConfig.dameTerceraRedFinal();
					if (terceraFinal.compareTo("ADMOB") == 0) editor.putInt("pos7", 0);
					else if (terceraFinal.compareTo("FBAN") == 0) editor.putInt("pos7", 2);
					else if (terceraFinal.compareTo("UNITY") == 0) editor.putInt("pos7", 1);
					else editor.putInt("pos7", -1);
					editor.putInt("pos8", -1);
					editor.putInt("pos9", -1);
					editor.putLong("t_ultima_descarga_servidor", System.currentTimeMillis());
					editor.putLong("tiempo_anuncio", ultimoMsAnuncio);
					// anuncioInicialNuevo and anuncioFinal are assigned inside the same
					// expressions that store them.
					editor.putInt("anuncio_inicial_nuevo", anuncioInicialNuevo = Integer.valueOf(adConfig.dameSiAnuncioHome()));
					editor.putInt("anuncio_final", anuncioFinal = Integer.valueOf(adConfig.dameSiAnuncioFinal()));
					direccionImagenCross = adConfig.dameUrlImagenCross();
					direccionAplicacionDestino = adConfig.dameUrlCrossGP();
					editor.putString("direccionImagen", direccionImagenCross);
					editor.putString("direccionAplicacionGP", direccionAplicacionDestino);

					// An existing ad time is kept when one is set and the app has run more than
					// once. Otherwise it is backdated so that the first ad waits only
					// retardo_anuncios_inicial: with 100000 and 18000 the time is set 82000 ms in
					// the past, and the 100000 ms gap is reached 18 s later.
					if ((ultimoMsAnuncio != 0L) && (numEjecuciones > 1)) {

					} else ultimoMsAnuncio = System.currentTimeMillis() - (retardo_anuncios - retardo_anuncios_inicial);
					editor.putLong("tiempo_anuncio", ultimoMsAnuncio);
					editor.commit();

					// volcar estado guardado a variables de la clase
					retardo_anuncios = prefs.getLong("t_sin_anuncios", 100000L);
					retardo_anuncios_final = prefs.getLong("t_sin_anuncios_final", 45000);
					retardo_anuncios_inicial = prefs.getLong("t_sin_anuncios_inicial", 18000);
					porcentajeAnuncios = prefs.getInt("porcentaje", 100);
					porcentajeUltima = prefs.getInt("porcentaje_final", 100);
					adTipoPrimera[0] = prefs.getInt("pos0", primeraRed);
					adTipoPrimera[1] = prefs.getInt("pos1", segundaRed);
					adTipoPrimera[2] = prefs.getInt("pos2", -1);
					adTipoPrimera[3] = prefs.getInt("pos3", -1);
					adTipoPrimera[4] = prefs.getInt("pos4", -1);
					adTipoUltima[0] = prefs.getInt("pos5", primeraRed);
					adTipoUltima[1] = prefs.getInt("pos6", segundaRed);
					adTipoUltima[2] = prefs.getInt("pos7", -1);
					adTipoUltima[3] = prefs.getInt("pos8", -1);
					adTipoUltima[4] = prefs.getInt("pos9", -1);

					anuncioInicialNuevo = prefs.getInt("anuncio_inicial_nuevo", 0);
					anuncioFinal = prefs.getInt("anuncio_final", 0);

					// The cross image download and the package check run after the config is
					// committed; a failure in either only sets its flag to false.
					try {
						// A width and height of 0 ask Volley for the bitmap at full size, so the
						// ScaleType has no effect here.
						ImageRequest request = new ImageRequest(direccionImagenCross,
								new Response.Listener<Bitmap>() {
									@Override
									public void onResponse(Bitmap imagen) {
										try {
											FileOutputStream out = openFileOutput(direccionFicheroCross, MODE_PRIVATE);
											// Saved as PNG at quality 100 in private storage under
											// cross.png. The flag is set before close, and an
											// IOException from close resets it to false.
											imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
											decodedImage = true;
											out.close();
											// The bitmap is recycled once written, so it must not
											// be used after this line.
											imagen.recycle();
											SharedPreferences.Editor editorImagen = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
											editorImagen.putBoolean("decodificadaImagen", true);
											editorImagen.commit();
										} catch (FileNotFoundException e) {
											decodedImage = false;
											SharedPreferences.Editor editorImagen = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
											editorImagen.putBoolean("decodificadaImagen", false);
											editorImagen.commit();
											e.printStackTrace();
										} catch (IOException e) {
											decodedImage = false;
											SharedPreferences.Editor editorImagen = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
											editorImagen.putBoolean("decodificadaImagen", false);
											editorImagen.commit();
											e.printStackTrace();
										}
									}
								}, 0, 0, ImageView.ScaleType.CENTER_CROP, null,
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										decodedImage = false;
										SharedPreferences.Editor editorImagen = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
										editorImagen.putBoolean("decodificadaImagen", false);
										editorImagen.commit();
									}
								});
						//con esto tengo la imagen en la proxima ejecucion
						VolleySingleton.getInstance(this).addToRequestQueue(request);
						PackageManager pm = getPackageManager();
						try {
							// getPackageInfo throws when the package is not installed, and the
							// catch turns that into false.
							pm.getPackageInfo(direccionAplicacionDestino, 0);

							tieneInstaladaAppDestino = true;
							SharedPreferences.Editor editor1 = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
							editor1.putBoolean("tieneInstaladaAppDestino", tieneInstaladaAppDestino);
							editor1.commit();

						} catch (Exception e) {
							tieneInstaladaAppDestino = false;
							SharedPreferences.Editor editor1 = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
							editor1.putBoolean("tieneInstaladaAppDestino", tieneInstaladaAppDestino);
							editor1.commit();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case "2":
				default: break;
			}
		} catch (JSONException e) { e.printStackTrace(); }
	}

	// Descarga la configuración del servidor si ha pasado el intervalo de refresco
	public void pideDatosServidor() {
		SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
		ultimaDescargaConf = prefs.getLong("t_ultima_descarga_servidor", 0);
		long ahora = System.currentTimeMillis();
		long msDesdeUltima = ahora - ultimaDescargaConf;
		// The threshold is server_refresh_hours in ms; 24 hours gives 86400000. With 0, any
		// non-negative elapsed time passes, so each call downloads.
		if (msDesdeUltima < server_refresh_hours * 60 * 60 * 1000) return;

		JSONObject jsonBody = new JSONObject();
		String url = "https://www.config-server.example/apps_config/json/classic.json";
		// The response is applied by applyServerConfig; a network error is ignored and the stored
		// config stays in use.
		JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.GET, url, jsonBody, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				applyServerConfig(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			public String getBodyContentType() { return "application/json; charset=utf-8" + getParamsEncoding(); }

			@Override
			public Map getHeaders() {
				HashMap headers = new HashMap();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Accept", "application/json");
				return headers;
			}
		};
		// 30 s timeout with one retry; caching is off, so every fetch goes to the server.
		jsonObject.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		jsonObject.setShouldCache(false);
		VolleySingleton.getInstance(this).addToRequestQueue(jsonObject);
	}

	/**
	 * Overlay view added above the layout. It draws the played-string bitmap into each zone's
	 * stringRects entry according to stringAlphas. Where it can, it invalidates only the touched
	 * rectangle, and a fading string keeps invalidating itself until the fade ends.
	 */
	public class Lienzo extends View {

		Canvas c;
		RectF rectBase = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
		Paint p;
		Paint p2;
		Rect repaintRect;
		Bitmap silueta;

		public Lienzo(Context context) {
			super(context);
			p = new Paint();
			p.setColor(0xFFFFFF);
			p2 = new Paint();
			try {
				// alphaStep is sized so a 255 fade would span about 2000 ms of frames: at 60 Hz,
				// 2000 / 60 = 33 and 255 / 33 = 7 per frame. Rates under 10 fall back to 60. Any
				// exception, such as a zero divisor for a rate over 2000, gives 20.
				refreshRate = (int) ((WindowManager) GuitarSoloHDActivity.this.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getRefreshRate();
				if (refreshRate < 10) refreshRate = 60;
				alphaStep = 255 / (2000 / refreshRate);
			} catch (Exception e) {
				alphaStep = 20;
			}
			repaintRect = new Rect();
			stringAlphas = new int[stringCount * 2];
			// Every zone starts at 2. On the first draw that value is above 1 but not above
			// refreshRate + 1, so the zone goes straight to -2 and then -1 and never shows.
			for (int i = 0; i < 2 * stringCount; i++) stringAlphas[i] = 2;
			setWillNotDraw(false);
			stringRects = new RectF[stringCount * 2];
			// One bitmap shared by all zones, stretched into each zone's rectangle.
			silueta = BitmapFactory.decodeResource(getResources(), R.drawable.cuerda_tocadab);
		}

		/**
		 * Callable from any thread: the state change and the invalidate go to the UI thread, and a
		 * SilhouetteResetTask sets the state to 0 about 150 ms later, which starts the fade. A new
		 * tap in that window sets 1 again, but the earlier reset task still fires on schedule.
		 */
		public void DibujaSilueta(final int i) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stringAlphas[i] = 1;
					stringRects[i].roundOut(repaintRect);
					invalidate(repaintRect);
				}
			});

			// pasado un momento la silueta empieza a desvanecerse
			new Thread(new SilhouetteResetTask(this, i)).start();
		}

		/**
		 * Repaints one zone without changing its state.
		 */
		public void DibujaSiluetaNormal(final int i) {
			stringRects[i].roundOut(repaintRect);
			invalidate(repaintRect);
		}

		// Estados por cuerda: 1 silueta fija, 0 empieza el fundido, >1 alpha del fundido, -2 borrar, -1 nada
		@Override
		protected void onDraw(Canvas canvas) {
			c = canvas;
			// Drawing is skipped until computeCirclePositions has filled the rectangles.
			if (stringRects[0] != null) {//por lo menos se ha cargado algún rect
				if (canvas != null && p != null) {
					for (int i = 0; i < 2 * stringCount; i++) {
						if (stringAlphas[i] > 1) {
							// Fade frame: draw at the current alpha, then lower it by alphaStep.
							// With alphaStep 7 and refreshRate 60 the values run 255, 248, ... 66
							// and end once the value falls to 59, which is at or below 61.
							if (stringAlphas[i] > refreshRate + 1) {
								p2.setAlpha(stringAlphas[i]);
								stringAlphas[i] -= alphaStep;
								canvas.drawBitmap(silueta, null, stringRects[i], p2);
								stringRects[i].roundOut(repaintRect);
								invalidate(repaintRect);
							} else {
								stringAlphas[i] = -2;
								invalidate();
							}
						} else if (stringAlphas[i] == 1) {
							p2.setAlpha(alpha);
							canvas.drawBitmap(silueta, null, stringRects[i], p2);
						} else if (stringAlphas[i] == 0) {
							// Start of the fade, reached after ResetSilhouetteOnUi sets the state
							// to 0.
							stringAlphas[i] = alpha;
							p2.setAlpha(stringAlphas[i]);
							canvas.drawBitmap(silueta, null, stringRects[i], p2);
							stringRects[i].roundOut(repaintRect);
							invalidate(repaintRect);
						} else if (stringAlphas[i] == -2) {
							canvas.drawRect(stringRects[i], p);
							stringAlphas[i] = -1;
						}
					}
				}
			}
		}

		/**
		 * Lets the top-level helper tasks reach the activity's per-zone arrays.
		 */
		final GuitarSoloHDActivity getActivity() {
			return GuitarSoloHDActivity.this;
		}
	}

	public static void Logg(String message) {
	}

	/**
	 * Maps seek bar progress 0..250 to 40..250 BPM with integer division: progress 72 gives 25120
	 * / 250 = 100.
	 */
	public int CalculaRitmoDesdeBarra(int progress) {
		return (10000 + progress * 210) / 250;
	}

	/**
	 * Inverse of CalculaRitmoDesdeBarra, rounded up. Example: 100 BPM gives 72, which maps back to
	 * 100, so every tempo from 40 to 250 survives a round trip. Tempos well under 40 give a negative
	 * value, which setProgress clamps to 0.
	 */
	public int PonLaBarraDesdeRitmo() {
		return (tempoBpm * 250 - 10000 + 209) / 210;
	}

	/**
	 * Ends a recording that has notes: it beeps, hands cancion to EscribeFichero, and re-enables
	 * play only if play was enabled when the recording began.
	 */
	public void Graba() {
		mpBeep.start();

		cancion.EscribeFichero(this);
		if (playWasEnabled) {
			bt_reproducir.setEnabled(true);
		}
	}

	/**
	 * Metronome loop on its own thread. It busy-waits on the clock and clicks every 60000 /
	 * tempoBpm ms, which is 600 ms at 100 BPM. The first click comes one interval after the start.
	 * tempoBpm is read on every pass, and the loop exits once metronomeRunning is false.
	 */
	protected void Hilo() {
		new Thread(new Runnable() {
			public void run() {
				long prevTime = System.currentTimeMillis();
				long offset;
				while (metronomeRunning) {
					offset = 60000 / (tempoBpm);
					if ((System.currentTimeMillis() - prevTime) >= offset) {
						prevTime = System.currentTimeMillis();
						clickSoundManager.play(clickSounds[0]);
					}
				}
			}
		}).start();
	}

	/**
	 * Loads one sound per zone: indices 0..15 use one sample set and 16..31 the matching set whose
	 * names end in m. Zones 8, 13, 14 and 15 reuse the ids of 7, 0, 1 and 2, and 24, 29, 30 and 31
	 * reuse 23, 16, 17 and 18, so no sample is loaded twice.
	 */
	void loadNoteSounds(int instrument) {

		// The old manager is destroyed first, so its sounds are released before the new set loads.
		if (soundManager != null) soundManager.Destroy();

		soundManager = new SoundManager(getApplicationContext());

		soundIds[0] = soundManager.load(R.raw.a06a);
		soundIds[1] = soundManager.load(R.raw.a07as);
		soundIds[2] = soundManager.load(R.raw.a08b);
		soundIds[3] = soundManager.load(R.raw.a09c);
		soundIds[4] = soundManager.load(R.raw.a10cs);
		soundIds[5] = soundManager.load(R.raw.a11d);
		soundIds[6] = soundManager.load(R.raw.a12ds);
		soundIds[7] = soundManager.load(R.raw.a01e);
		soundIds[8] = soundIds[7];
		soundIds[9] = soundManager.load(R.raw.a02f);
		soundIds[10] = soundManager.load(R.raw.a03fs);
		soundIds[11] = soundManager.load(R.raw.a04g);
		soundIds[12] = soundManager.load(R.raw.a05gs);
		soundIds[13] = soundIds[0];
		soundIds[14] = soundIds[1];
		soundIds[15] = soundIds[2];

		soundIds[16] = soundManager.load(R.raw.a06am);
		soundIds[17] = soundManager.load(R.raw.a07asm);
		soundIds[18] = soundManager.load(R.raw.a08bm);
		soundIds[19] = soundManager.load(R.raw.a09cm);
		soundIds[20] = soundManager.load(R.raw.a10csm);
		soundIds[21] = soundManager.load(R.raw.a11dm);
		soundIds[22] = soundManager.load(R.raw.a12dsm);
		soundIds[23] = soundManager.load(R.raw.a01em);
		soundIds[24] = soundIds[23];
		soundIds[25] = soundManager.load(R.raw.a02fm);
		soundIds[26] = soundManager.load(R.raw.a03fsm);
		soundIds[27] = soundManager.load(R.raw.a04gm);
		soundIds[28] = soundManager.load(R.raw.a05gsm);
		soundIds[29] = soundIds[16];
		soundIds[30] = soundIds[17];
		soundIds[31] = soundIds[18];
	}

	/**
	 * Same pattern for the single metronome click, which lives in its own manager.
	 */
	void loadClickSound() {
		if (clickSoundManager != null) clickSoundManager.Destroy();
		clickSoundManager = new SoundManager(getApplicationContext());
		clickSounds = new int[1];
		clickSounds[0] = clickSoundManager.load(R.raw.clicka);
	}

	/**
	 * Builds a fresh QuickAction menu and binds it to the options button, replacing the previous
	 * listener. Load and delete are always present. Share needs the free build and an appVariant
	 * other than 5; rate needs the free build, appVariant 1 and votado false.
	 */
	void showOptionsMenu() {
		ActionItem actionRate = new ActionItem(12, getResources().getString(R.string.rate), getResources().getDrawable(R.drawable.animate));
		final ActionItem actionLoad = new ActionItem(1, getResources().getString(R.string.load), getResources().getDrawable(R.drawable.open));
		final ActionItem actionDelete = new ActionItem(2, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.delete));
		final ActionItem actionSocial = new ActionItem(4, getResources().getString(R.string.social), getResources().getDrawable(R.drawable.social));
		//creamos el unico menu contextual
		final QuickAction mQuickAction = new QuickAction(this, 1);
		mQuickAction.addActionItem(actionLoad);
		mQuickAction.addActionItem(actionDelete);
		if (isFreeVersion && appVariant != 5) mQuickAction.addActionItem(actionSocial);
		if ((votado == false) && (appVariant == 1) && (isFreeVersion == true)) mQuickAction.addActionItem(actionRate);

		SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
		String consentState = prefs.getString("consentstate", "");

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Rate opens the store page and sets votado, which onPause saves, so the item is
				// left out the next time the menu is built.
				if (actionId == 12) {//votar
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse("market://details?id=com.example.classicguitarhd"));
					startActivity(marketIntent);
					votado = true;
				} else
					if (actionId == 1) {// load
					// Loading is refused while recording. Playback is stopped by clearing playing,
					// which makes PlaybackTask return at its next wait.
					if (recording) {
						Toast.makeText(getApplicationContext(), R.string.wait_stop_recording, Toast.LENGTH_SHORT).show();
						return;
					}
					if (playing) {
						playing = false;
						bt_reproducir.setChecked(false);
						bt_grabar.setEnabled(true);
					}
					//se comprueba que hay ficheros
					String cad[] = fileList();
					int numeroArchivos = 0, irol = 0;
					for (int i = 0; i < cad.length; i++) {
						String a = cad[i];
						if (a.endsWith(".bts"))
							numeroArchivos++;
					}
					// The first pass counts the .bts names to size the array, and the second pass
					// fills it in the same order.
					final String openOptions[] = new String[numeroArchivos];
					String a;
					for (int i = 0; i < cad.length; i++) {
						a = cad[i];
						if (a.endsWith(".bts"))
							openOptions[irol++] = a;
					}

					if (openOptions.length == 0) {
						Toast.makeText(getApplicationContext(), R.string.no_files, Toast.LENGTH_SHORT).show();
						return;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(GuitarSoloHDActivity.this);
					builder.setTitle(R.string.load);
					// The chosen file is deserialised by loadRecording, which closes the stream
					// and starts playback one second later.
					builder.setItems(openOptions, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FileInputStream fis = null;
							try {
								fis = getApplicationContext().openFileInput(openOptions[which]);
								//Para poder deserializar, tengo que leer el fichero con ObjectInputStream.
								ObjectInputStream deserializador = new ObjectInputStream(fis);
								loadRecording(deserializador);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								// Reached when building the object stream fails; the file stream
								// is closed here because loadRecording never received it.
								try {
									fis.close();
								} catch (IOException e2) {
									e2.printStackTrace();
								}
							}
							return;
						}
					});
					builder.show();
					// Recording is re-enabled as soon as the dialog opens, before any file is
					// picked.
					bt_grabar.setEnabled(true);
					return;
				} else {
					// Same listing as for load. When deleteFile returns true a toast is shown; a
					// false result shows nothing.
					if (actionId == 2) {// delete
						String cad[] = fileList();
						int numeroArchivos = 0, irol = 0;
						for (int i = 0; i < cad.length; i++) {
							String a = cad[i];
							if (a.endsWith(".bts"))
								numeroArchivos++;
						}
						final String openOptions[] = new String[numeroArchivos];
						String a;
						for (int i = 0; i < cad.length; i++) {
							a = cad[i];
							if (a.endsWith(".bts"))
								openOptions[irol++] = a;
						}

						if (openOptions.length == 0) {
							Toast.makeText(getApplicationContext(), R.string.no_files, Toast.LENGTH_SHORT).show();
							return;
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(GuitarSoloHDActivity.this);
						builder.setTitle(R.string.delete);
						builder.setItems(openOptions, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (deleteFile(openOptions[which]) == true)
									Toast.makeText(getApplicationContext(), R.string.file_deleted, Toast.LENGTH_SHORT).show();
								return;
							}
						});
						builder.show();

						return;

					} else {
						// The share text depends on appVariant: 3 and 2 each have their own text,
						// and every other variant uses the default.
						if (actionId == 4) {// social
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							if (appVariant == 3)
								sendIntent.putExtra(Intent.EXTRA_TEXT, "Classical Guitar HD http://slideme.org/application/classical-guitar-hd");
							else
								if (appVariant == 2)
									sendIntent.putExtra(Intent.EXTRA_TEXT, "Classical Guitar HD http://www.amazon.com/gp/mas/dl/android?p=com.example.classicguitarhdpro");
								else
									sendIntent.putExtra(Intent.EXTRA_TEXT, "Classical Guitar HD https://play.google.com/store/apps/details?id=com.example.classicguitarhd&referrer=utm_source%3Dclassical%26utm_medium%3Dinstalls%26utm_campaign%3Denlaceamigos");

							startActivity(Intent.createChooser(sendIntent, "Share with"));
						}
					}
				}
			}
		});
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {}
		});
		Button btnOptions = findViewById(R.id.options);
		btnOptions.setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQuickAction.show(v);
			}
		}));
	}

	/**
	 * Stamps now as the last ad time, both in the field and in tiempo_anuncio; apply writes
	 * asynchronously, unlike the commit calls elsewhere.
	 */
	public void PonTiempoUltimoAnuncio() {
		ultimoMsAnuncio = System.currentTimeMillis();
		SharedPreferences prefs = getSharedPreferences("Preferencias",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("tiempo_anuncio", ultimoMsAnuncio);
		editor.apply();
	}

	// Loads an interstitial ad.
	void loadInterstitial() {
		String adUnitId = "";
		// appVariant picks the ad unit; variants other than 1, 2, 3 and 5 use the default unit,
		// the same one as variant 3.
		switch (appVariant) {
			case 1: adUnitId = "ADMOB_INTERSTITIAL_AD_UNIT_ID_FREE"; //versión free
				break;
			case 2: adUnitId = "ADMOB_INTERSTITIAL_AD_UNIT_ID_AMAZON"; //versión amazon
				break;
			case 3: adUnitId = "ADMOB_INTERSTITIAL_AD_UNIT_ID_DEFAULT"; //versión slideme
				break;
			case 5: adUnitId = "ADMOB_INTERSTITIAL_AD_UNIT_ID_VARIANT_5";
				break;
			default: adUnitId = "ADMOB_INTERSTITIAL_AD_UNIT_ID_DEFAULT";
				break;
		}

		InterstitialAd.load(this, adUnitId, new AdRequest.Builder().build(),
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitial) {
						// The callback is attached only when a load succeeds. A failed load leaves
						// the field null, so muestraSiProcedeInterstitial falls back to MAX and
						// requests a new load.
						interstitialAdmob = interstitial;
						iniciaListenerInterst();
					}

					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						interstitialAdmob = null;
					}
				});
	}

	/**
	 * When the ad shows, the field is cleared so the same ad can't be shown again. When it is
	 * dismissed, the time is stamped again so the gap counts from the close, and the next ad
	 * starts loading.
	 */
	public void iniciaListenerInterst() {
		if (interstitialAdmob != null) {
			interstitialAdmob.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					PonTiempoUltimoAnuncio();
					loadInterstitial();
				}

				@Override
				public void onAdShowedFullScreenContent() {
					PonTiempoUltimoAnuncio();
					interstitialAdmob = null;
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
				}
			});
		}
	}

	/**
	 * BannerSalidaManager gets the first chance to show its exit screen; the activity finishes
	 * only when that call returns false.
	 */
	public void logicaBackPressed() {
		if (!BannerSalidaManager.getInstance().mostrarPantallaSalida(this)) {
			finish();
		}
	}

	/**
	 * With formEnabled, the privacy options form is shown and, once it closes, the normal check
	 * runs again with the init guard reset. Without it, consent info is refreshed, the consent
	 * form is shown if required, and ads start when canRequestAds allows.
	 */
	public void compruebaConsentimiento(boolean formEnabled) {
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
		if (formEnabled) {
			adsInitStarted.set(false);
			UserMessagingPlatform.showPrivacyOptionsForm(this, (FormError formError) -> {
				compruebaConsentimiento(false);
			});
			return;
		}

		consentInformation.requestConsentInfoUpdate(this, params,
				() -> {
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, (FormError loadAndShowError) -> {
						// se llama a initAds tambien aqui por si el formulario tarda en resolverse
						if (consentInformation.canRequestAds()) {
							initAds();
						}
					});
				}, (FormError requestConsentError) -> {
				});
		// Also checked right away, so consent stored by an earlier run starts ads without waiting
		// for the update; the guard in initAds keeps the later callback from repeating the setup.
		if (consentInformation.canRequestAds()) {
			initAds();
		}
	}

	/**
	 * Starts the AppLovin SDK with the MAX mediation provider and loads the MAX interstitial from
	 * its init callback.
	 */
	void initAppLovin() {
		Logg("llamada a carga max");
		AppLovinSdkInitializationConfiguration initConfig =
				AppLovinSdkInitializationConfiguration.builder(getResources().getString(R.string.applovin_sdk_key))
						.setMediationProvider("max")
						.build();

		AppLovinSdk.getInstance(this).initialize(initConfig, configuration -> {
			loadMaxInterstitial();
			Logg("inicializado max");
		});
		// Passes consent to AppLovin as true.
		AppLovinPrivacySettings.setHasUserConsent(true, this);
	}

	/**
	 * The banner width is 90% of the window width in dp: a 1080 px window at density 2.75 gives
	 * 1080 * 0.9 / 2.75 = 353 dp.
	 */
	public AdSize getAdSize() {
		// Ancho de pantalla para el banner adaptativo
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float screenWidthPixels = displayMetrics.widthPixels;

		// From Android 11 on, the current window bounds replace the display width, so a resized
		// window gets a matching banner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			screenWidthPixels = getWindowManager().getCurrentWindowMetrics().getBounds().width();
		}

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (screenWidthPixels * 0.9f / displayMetrics.density));
	}

	/**
	 * Runs once ads are initialised in the free build. It sets up notifications, loads the first
	 * interstitial and the exit banner, and after 3 s builds the AdView on the UI thread and loads
	 * it into bannerContainer.
	 */
	void loadAdmobBanner() {
		setupNotifications();
		loadInterstitial();
		BannerSalidaManager.getInstance().inicializar(this, false, "ADMOB_EXIT_BANNER_AD_UNIT_ID");
		Timer t = new Timer();
		t.schedule(new TimerTask() {

			@Override
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						admobView = new AdView(GuitarSoloHDActivity.this);
						admobView.setAdUnitId("ADMOB_BANNER_AD_UNIT_ID");

						Logg("tamano anuncio es " + adSize);
						admobView.setAdSize(getAdSize());
						// removeAllViews keeps a single banner in the container even if this code
						// runs again.
						bannerContainer.removeAllViews();
						bannerContainer.addView(admobView);
						Logg("Numero ejecuciones son " + numEjecuciones);
						AdRequest request;
						// A first launch starts from 0 and onResume raises the count to 1, so
						// collapsible banners begin on later launches.
						if (numEjecuciones > 1) {
							Logg("se pide colabsable");
							// banner colapsable anclado arriba
							Bundle extras = new Bundle();
							extras.putString("collapsible", "top");
							request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
						} else {
							request = new AdRequest.Builder().build();
						}
						admobView.loadAd(request);

						admobView.setAdListener(new AdListener() {

							@Override
							public void onAdClicked() {
								super.onAdClicked();
							}

							@Override
							public void onAdClosed() {
								super.onAdClosed();
							}

							@Override
							public void onAdFailedToLoad(LoadAdError error) {
								Logg("BANNER error " + error.toString());
								super.onAdFailedToLoad(error);
							}

							@Override
							public void onAdImpression() {
								super.onAdImpression();
							}

							@Override
							public void onAdLoaded() {
								Logg(String.format("The last loaded banner is %scollapsible.", admobView.isCollapsible() ? "" : "not "));
								super.onAdLoaded();
							}

							@Override
							public void onAdOpened() {
								super.onAdOpened();
							}
						});
					}
				});
			}
		}, 3000);
	}

	/**
	 * Order matters here. The banner height is measured before the layout is inflated so
	 * bannerContainer can be sized. layoutsplash is looked up well before the splash timer reads
	 * it 3.6 s later. The Lienzo overlay is added after setContentView, so it sits above the
	 * guitar image.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The application object provides the task runner and ad initialisation used below.
		app = (MyApplication) getApplicationContext();

		//Solicitar banner en tamaño correcto
		adSize = getAdSize();
		if (adSize != null) adHeight = adSize.getHeightInPixels(this);
		else adHeight = 0;

		super.onCreate(savedInstanceState);

		// The config download and the consent check are queued through app.ejecutaTask; the
		// consent check moves back to the UI thread because it shows forms.
		app.ejecutaTask(new Runnable() {
			@Override
			public void run() {
				analytics = FirebaseAnalytics.getInstance(GuitarSoloHDActivity.this);

				// carga remota en background
				pideDatosServidor();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						compruebaConsentimiento(false);
					}
				});
			}
		});

		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				logicaBackPressed();
			}
		};
		// Back presses go through logicaBackPressed, so the exit screen can be shown before the
		// activity finishes.
		getOnBackPressedDispatcher().addCallback(this, callback);

		//poner barra de admob en la parte superior
		if (isFreeVersion) {
			setContentView(R.layout.main);
			bannerContainer = findViewById(R.id.barrasuperior);
			// Reserves the banner's pixel height before any ad has loaded.
			ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
			params.height = adHeight;
			bannerContainer.setLayoutParams(params);
		} else {
			setContentView(R.layout.mainpro);
		}

		SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
		ultimaDescargaConf = prefs.getLong("t_ultima_descarga_servidor", 0);
		//escogemos la animación a aplicar cuando termina la presentación
		fadeAnimation = AnimationUtils.loadAnimation(GuitarSoloHDActivity.this, R.anim.disappear);
		//duración del splash
		Timer splash = new Timer();
		// At 3600 ms the splash fades out if it is still visible, and touches are enabled; the
		// visibility check keeps the animation from running twice.
		splash.schedule(new TimerTask() {
			@Override
			public void run() {
				//La animación tiene que ejecutarse en el UIThread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (layoutsplash.getVisibility() != View.GONE) {
							layoutsplash.startAnimation(fadeAnimation);
							layoutsplash.setVisibility(View.GONE);
						}
						splashDone = true;
						touchEnabled = true;
						splashFinished = true;
					}
				});
			}
		}, retardo_splash_inicial + 600);

		splashScreenStartTime = System.currentTimeMillis();

		// Looked up here, before the timer above reads it.
		layoutsplash = findViewById(R.id.splash_en_main);

		//recoger los botones y asignarles sus acciones
		bt_grabar = findViewById(R.id.record);
		bt_grabar.setOnClickListener(this);

		bt_reproducir = findViewById(R.id.play);
		bt_reproducir.setOnClickListener(this);

		imgguitarra = findViewById(R.id.imgguitar);
		imgguitarra.setOnTouchListener(this);
		if (mpBeep != null) mpBeep.release();
		// The beep player is created here and released in onDestroy.
		mpBeep = MediaPlayer.create(GuitarSoloHDActivity.this, R.raw.beep);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		canvas = new Lienzo(this);
		// The overlay fills the window and, being added last, draws above the layout.
		addContentView(canvas, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		//CREAMOS LAS INSTANCIAS DE FICHERO
		cancion = new Fichero();
		temporal = new Fichero();

		// prepare the Dialog box for later
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.please_wait));

		display = findViewById(R.id.rateNumberText);
		// Shows the tempo before onResume restores the saved one.
		display.setText(String.valueOf(tempoBpm));
		rythm = findViewById(R.id.selectRate);
		toggleStart = findViewById(R.id.toggleStart);

		toggleStart.setOnClickListener(this);

		// A max of 250 matches the top of CalculaRitmoDesdeBarra: progress 250 gives 62500 / 250 =
		// 250 BPM.
		rythm.setMax(250);
		rythm.setProgress(PonLaBarraDesdeRitmo());
		rythm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The tempo follows the bar on every change, including the setProgress calls in
				// onCreate and onResume.
				tempoBpm = CalculaRitmoDesdeBarra(rythm.getProgress());
				display.setText(String.valueOf(tempoBpm));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	public void onDestroy() {
		// The banner exists only in the free build, and only after loadAdmobBanner's timer has
		// run.
		if (isFreeVersion && admobView != null) admobView.destroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (soundManager != null) {
			soundManager.Destroy();	// libera los recursos del SoundManager
		}
		if (clickSoundManager != null)
			clickSoundManager.Destroy();
		if (mpBeep != null)
			mpBeep.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		// One handler for record, play and the metronome toggle; each acts as a start/stop switch
		// on its flag.
		int id = arg0.getId();
		if (id == R.id.record) {
			// Starting a recording beeps, clears the taps, and disables play while remembering
			// whether it was enabled.
			if (!recording) {
				mpBeep.start();
				recording = true;
				cancion.instrumentos.clear();
				cancion.tiempos_grabados.clear();
				if (bt_reproducir.isEnabled())
					playWasEnabled = true;
				else playWasEnabled = false;
				bt_reproducir.setEnabled(false);
				return;
			}

			if (recording) {
				recording = false;
				// While paused, the stop press saves nothing.
				if (paused == true) return;
				// An empty take shows a toast instead of writing a file.
				if (cancion.instrumentos.size() == 0) {
					Toast.makeText(getApplicationContext(), R.string.no_sound, Toast.LENGTH_SHORT).show();
					if (playWasEnabled)
						bt_reproducir.setEnabled(true);
					return;
				}

				Graba();
				return;
			}
		} else if (id == R.id.play) {
			if (!playing) {
				// With nothing loaded, the bundled songs are offered instead; play is unchecked
				// because no playback starts here.
				if (temporal.instrumentos.size() == 0) {
					//no hay canción cargada: se ofrecen las de ejemplo
					showSongPicker();
					bt_reproducir.setChecked(false);
					return;
				}

				// playing is set before the thread starts, because PlaybackTask returns as soon as
				// it reads false.
				playing = true;
				bt_grabar.setEnabled(false);
				HiloPlay();
				// HiloPlay has already copied the lists, so Borra runs on temporal without
				// reaching the running playback.
				temporal.Borra();
				return;
			}
			//cuando se aprieta para terminar de reproducir cancion
			playing = false;
			bt_grabar.setEnabled(true);
			muestraSiProcedeInterstitial();
		} else if (id == R.id.toggleStart) {
			// Clearing the flag ends the metronome loop.
			if (metronomeRunning) {
				metronomeRunning = false;
				return;
			}
			startMetronome(tempoBpm);
		}
	}

	/**
	 * The flag is raised before Hilo starts, because its loop exits as soon as it reads false.
	 */
	void startMetronome(int initialTempo) {
		metronomeRunning = true;
		toggleStart.setChecked(true);
		Hilo();
	}

	/**
	 * Each playback gets its own copied lists and its own thread; times and zones stay paired by
	 * index.
	 */
	public void HiloPlay() {
		ArrayList<Long> t_grabados = new ArrayList<Long>(temporal.tiempos_grabados);
		ArrayList<Integer> instrumentos = new ArrayList<Integer>(temporal.instrumentos);
		new Thread(new PlaybackTask(GuitarSoloHDActivity.this, t_grabados, instrumentos)).start();
	}

	/**
	 * Replaces temporal's lists with those of the deserialised Fichero, and from a helper thread
	 * clicks play one second later on the UI thread, which starts playback through onClick.
	 * Closing the object stream in finally also closes the file or asset stream beneath it. On a
	 * read error temporal is left as it was and nothing plays.
	 */
	void loadRecording(ObjectInputStream stream) {
		try {
			Fichero record = (Fichero) stream.readObject();
			temporal.instrumentos = record.instrumentos;
			temporal.tiempos_grabados = record.tiempos_grabados;
			// se pulsa reproducir automáticamente al cabo de un segundo
			Thread fakePlay = new Thread(new Runnable() {
				public void run() {
					SystemClock.sleep(1000);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							bt_reproducir.performClick();
						}
					});
				}
			});
			fakePlay.start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Offers the files bundled in the assets music folder; the chosen one goes through
	 * loadRecording just like a saved file.
	 */
	void showSongPicker() {
		if (recording) {
			Toast.makeText(getApplicationContext(), R.string.wait_stop_recording, Toast.LENGTH_SHORT).show();
			return;
		}
		if (playing) {
			playing = false;
			bt_reproducir.setChecked(false);
		}
		String[] cad = null;
		try {
			AssetManager manager = getResources().getAssets();
			cad = manager.list("music");
		} catch (Exception e) {}

		final String openOptions[] = cad;

		if (openOptions.length == 0) {
			Toast.makeText(getApplicationContext(), R.string.no_files, Toast.LENGTH_SHORT).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(GuitarSoloHDActivity.this);
		builder.setTitle(R.string.load);
		builder.setItems(openOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				InputStream istr = null;
				try {
					istr = getAssets().open("music/" + openOptions[which]);
					ObjectInputStream deserializador = new ObjectInputStream(istr);

					loadRecording(deserializador);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					try {
						istr.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				return;
			}
		});
		builder.show();
		bt_grabar.setEnabled(true);
		return;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so it reaches the activity's onTouchEvent,
		// where the zones are tested.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Ignored until the splash timer enables touch.
		if (touchEnabled) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			// solo cuentan las pulsaciones nuevas
			if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN) {
				return true;
			}
			// Every pointer in the event is tested against all 32 zones. Each hit zone plays its
			// sound, is recorded as a zone index and timestamp pair while recording, and shows its
			// silhouette.
			for (int p = 0; p < event.getPointerCount(); p++) {
				for (int i = 0; i < stringCount * 2; i++) {
					if (círculos[i].PuntoDentroCirculo((int) event.getX(p), (int) event.getY(p))) {
						soundManager.play(soundIds[i]);
						// The two lists grow together, which keeps each time paired with its zone
						// for PlaybackTask.
						if (recording) {
							cancion.instrumentos.add(i);
							cancion.tiempos_grabados.add(System.currentTimeMillis());
						}
						stringAlphas[i] = 1;
						canvas.DibujaSilueta(i);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Saves counters and settings with commit, then clears recording, playing and metronomeRunning
	 * so the worker loops stop. paused stays true so that onResume discards the unsaved take.
	 */
	@Override
	protected void onPause() {
		paused = true;
		splashDone = false;
		circlesReady = false;
		soundsReady = false;
		SharedPreferences prefs = getSharedPreferences("Preferencias",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Written synchronously, so the counts are stored before the pause completes.
		editor.putInt("ejecuciones", numEjecuciones);
		editor.putLong("tiempo_anuncio", ultimoMsAnuncio);
		editor.putInt("ritmo", tempoBpm);
		editor.putBoolean("havotado", votado);
		editor.putBoolean("haaceptado", acceptedConsent);
		editor.commit();

		recording = false;// si pierde el foco no estamos realmente grabando
		playing = false; // si pierde el foco, no estamos reproduciendo

		// A sound load still marked as in progress has its dialog dismissed and the flag reset.
		if (loadingSounds) {
			dialog.dismiss();
			loadingSounds = false;
		}

		metronomeRunning = false;

		// The banner and the notification helper are paused and told about the last use.
		if (admobView != null) admobView.pause();
		if (notificationHelper != null) {
			notificationHelper.actualizarUltimoUso();
			notificationHelper.inicializaComprobacionIntervalos();
		}
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each focus gain schedules a recompute, so the zones follow any change in the image's
		// size or position.
		if (hasFocus) {
			uiHandler.postDelayed(focusRunnable, 500);
		}
	}

	// Calcula las zonas táctiles de las cuerdas escalando el diseño base al tamaño real de la imagen
	void computeCirclePositions() {
		// The image is cut into 8 columns of width / 8 and 4 rows, each a quarter of the string
		// band. Indices 0..7 form the top row, 16..23 the second, 8..15 the third and 24..31 the
		// bottom. x starts at 0; y is offset by the image's top on screen. A 1280x720 free image
		// gives 160 px columns and 114 px rows starting 56, 170, 284 and 398 px below that top.
		float separacionPrevia = 0, separacion = imgguitarra.getWidth() / 8.0f;
		int tamaño[] = {imgguitarra.getWidth(), imgguitarra.getHeight()};
		int posicion[] = new int[2];

		//EXTRAEMOS LA POSICIÓN DE LA IMAGEN DE LA GUITARRA EN PANTALLA
		imgguitarra.getLocationOnScreen(posicion);

		int longtotal;

		if (isFreeVersion) {
			layoutWidth = freeDesignWidth;
			layoutHeight = freeDesignHeight;
			scaleX = (tamaño[0] * 1.0f) / (layoutWidth * 1.0f);
			scaleY = (tamaño[1] * 1.0f) / (layoutHeight * 1.0f);
			longtotal = (int) ((freeStringBottom - freeStringTop) * scaleY);

			for (int i = 0; i < stringCount / 2; i++) {
				separacionPrevia = separacion * i;
				círculos[i] = new Circulo(0 + (int) separacionPrevia, posicion[1] + (int) (freeStringTop * scaleY), (int) separacion,
						(int) (longtotal / 4.0f), 0);

				stringRects[i] = new RectF();
				// The drawing rectangle starts 1% into the zone and reaches 110% of its width, so
				// a silhouette slightly overlaps the next column; its height matches the zone.
				stringRects[i].set(círculos[i].x + 0.01f * círculos[i].ancho,
						círculos[i].y,
						círculos[i].x + 1.1f * círculos[i].ancho,
						círculos[i].y + 1.0f * círculos[i].alto);
				círculos[stringCount / 2 + i] = new Circulo(0 + (int) separacionPrevia, posicion[1] + (int) (freeStringTop * (scaleY) + (longtotal) / 2.0f), (int) separacion,
						(int) (longtotal / 4.0f), 0);

				stringRects[stringCount / 2 + i] = new RectF();
				stringRects[stringCount / 2 + i].set(círculos[stringCount / 2 + i].x + 0.01f * círculos[stringCount / 2 + i].ancho,
						círculos[stringCount / 2 + i].y,
						círculos[stringCount / 2 + i].x + 1.1f * círculos[stringCount / 2 + i].ancho,
						círculos[stringCount / 2 + i].y + 1.0f * círculos[stringCount / 2 + i].alto);
			}

			for (int i = stringCount; i < stringCount + stringCount / 2; i++) {

				separacionPrevia = separacion * (i - stringCount);

				círculos[i] = new Circulo(0 + (int) separacionPrevia, (int) (freeStringTop * scaleY + longtotal / 4.0f) + posicion[1], (int) separacion,
						(int) (longtotal / 4.0f), 0);

				stringRects[i] = new RectF();
				stringRects[i].set(círculos[i].x + 0.01f * círculos[i].ancho,
						círculos[i].y,
						círculos[i].x + 1.1f * círculos[i].ancho,
						círculos[i].y + 1.0f * círculos[i].alto);

				círculos[stringCount / 2 + i] = new Circulo(0 + (int) separacionPrevia, (int) (freeStringTop * scaleY + longtotal * 3.0f / 4.0f) + posicion[1], (int) separacion,
						(int) (longtotal / 4.0f), 0);

				stringRects[stringCount / 2 + i] = new RectF();
				stringRects[stringCount / 2 + i].set(círculos[stringCount / 2 + i].x + 0.01f * círculos[stringCount / 2 + i].ancho,
						círculos[stringCount / 2 + i].y,
						círculos[stringCount / 2 + i].x + 1.1f * círculos[stringCount / 2 + i].ancho,
						círculos[stringCount / 2 + i].y + 1.0f * círculos[stringCount / 2 + i].alto);
			}

		} else {

			// The pro geometry repeats the free branch with its own band, 160 to 510 design
			// pixels.
			int translate = proStringTop;

			layoutWidth = proDesignWidth;
			layoutHeight = proDesignHeight;
			scaleX = (tamaño[0] * 1.0f) / (layoutWidth * 1.0f);
			scaleY = (tamaño[1] * 1.0f) / (layoutHeight * 1.0f);
			longtotal = (int) ((proStringBottom - proStringTop) * scaleY);

			for (int i = 0; i < stringCount / 2; i++) {
				separacionPrevia = separacion * i;
				círculos[i] = new Circulo(0 + (int) separacionPrevia, posicion[1] + (int) (translate * scaleY), (int) separacion,
						(int) (longtotal / 4.0f), 0);

				stringRects[i] = new RectF();
				stringRects[i].set(círculos[i].x + 0.01f * círculos[i].ancho,
						círculos[i].y,
						círculos[i].x + 1.1f * círculos[i].ancho,
						círculos[i].y + 1.0f * círculos[i].alto);
				círculos[stringCount / 2 + i] = new Circulo(0 + (int) separacionPrevia, posicion[1] + (int) (translate * (scaleY) + (longtotal) / 2.0f), (int) separacion,
						(int) (longtotal / 4.0f), 0);

				stringRects[stringCount / 2 + i] = new RectF();
				stringRects[stringCount / 2 + i].set(círculos[stringCount / 2 + i].x + 0.01f * círculos[stringCount / 2 + i].ancho,
						círculos[stringCount / 2 + i].y,
						círculos[stringCount / 2 + i].x + 1.1f * círculos[stringCount / 2 + i].ancho,
						círculos[stringCount / 2 + i].y + 1.0f * círculos[stringCount / 2 + i].alto);
			}

			for (int i = stringCount; i < stringCount + stringCount / 2; i++) {

				separacionPrevia = separacion * (i - stringCount);

				círculos[i] = new Circulo(0 + (int) separacionPrevia, (int) (translate * scaleY + longtotal / 4.0f) + posicion[1], (int) separacion,
						(int) (longtotal / 4.0f), 0);

				stringRects[i] = new RectF();
				stringRects[i].set(círculos[i].x + 0.01f * círculos[i].ancho,
						círculos[i].y,
						círculos[i].x + 1.1f * círculos[i].ancho,
						círculos[i].y + 1.0f * círculos[i].alto);

				círculos[stringCount / 2 + i] = new Circulo(0 + (int) separacionPrevia, (int) (translate * scaleY + longtotal * 3.0f / 4.0f) + posicion[1], (int) separacion,
						(int) (longtotal / 4.0f), 0);

				stringRects[stringCount / 2 + i] = new RectF();
				stringRects[stringCount / 2 + i].set(círculos[stringCount / 2 + i].x + 0.01f * círculos[stringCount / 2 + i].ancho,
						círculos[stringCount / 2 + i].y,
						círculos[stringCount / 2 + i].x + 1.1f * círculos[stringCount / 2 + i].ancho,
						círculos[stringCount / 2 + i].y + 1.0f * círculos[stringCount / 2 + i].alto);
			}
		}

		// Marks the zones as ready; onPause clears the flag.
		circlesReady = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (notificationHelper != null) {
			notificationHelper.actualizarUltimoUso();
			notificationHelper.inicializaComprobacionIntervalos();
		}

		if (admobView != null) admobView.resume();
		SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
		// The ad timing and tempo come from what onPause or applyServerConfig last wrote.
		ultimoMsAnuncio = prefs.getLong("tiempo_anuncio", 0);
		tempoBpm = prefs.getInt("ritmo", 100);
		display.setText(String.valueOf(tempoBpm));
		rythm.setProgress(PonLaBarraDesdeRitmo());
		votado = prefs.getBoolean("havotado", false);

		showOptionsMenu();
		PonLaBarraDesdeRitmo();
		toggleStart.setChecked(false);

		if (soundManager == null) {
			// Note sounds load on a new thread. loadingSounds marks the load so onPause can
			// dismiss the dialog, and soundsReady is set when the load finishes; a failed load
			// leaves soundsReady false.
			new Thread() {
				public void run() {
					try {
						loadingSounds = true;

						loadNoteSounds(0);
						loadingSounds = false;

						soundsReady = true;

					} catch (Exception e) {

					}
				}
			}.start();
		}

		if (clickSoundManager == null) {
			// The single click sound loads on the UI thread.
			loadClickSound();
		}

		//get rid of the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//by default, the app is stopped, even after returning from background
		if (paused) {
			bt_grabar.setChecked(false);
			cancion.Borra();
		}

		playing = paused = recording = false;
		bt_grabar.setEnabled(true);
		bt_grabar.setChecked(false);
		bt_reproducir.setEnabled(true);
		bt_reproducir.setChecked(false);

		numEjecuciones = prefs.getInt("ejecuciones", 0);// por defecto cero

		// These defaults differ from the ones in applyServerConfig and apply until a config has
		// been stored.
		retardo_anuncios = prefs.getLong("t_sin_anuncios", 60000L);
		retardo_anuncios_final = prefs.getLong("t_sin_anuncios_final", 30000);
		retardo_anuncios_inicial = prefs.getLong("t_sin_anuncios_inicial", 20000);
		porcentajeAnuncios = prefs.getInt("porcentaje", 100);
		porcentajeUltima = prefs.getInt("porcentaje_final", 100);

		adTipoPrimera[0] = prefs.getInt("pos0", primeraRed);
		adTipoPrimera[1] = prefs.getInt("pos1", segundaRed);
		adTipoPrimera[2] = prefs.getInt("pos2", -1);
		adTipoPrimera[3] = prefs.getInt("pos3", -1);
		adTipoPrimera[4] = prefs.getInt("pos4", -1);

		adTipoUltima[0] = prefs.getInt("pos5", primeraRed);
		adTipoUltima[1] = prefs.getInt("pos6", segundaRed);
		adTipoUltima[2] = prefs.getInt("pos7", -1);
		adTipoUltima[3] = prefs.getInt("pos8", -1);
		adTipoUltima[4] = prefs.getInt("pos9", -1);

		acceptedConsent = prefs.getBoolean("haaceptado", false);

		ultimaDescargaConf = prefs.getLong("t_ultima_descarga_servidor", 0);

		anuncioInicialNuevo = prefs.getInt("anuncio_inicial_nuevo", 0);
		direccionImagenCross = prefs.getString("direccionImagen", "");
		direccionAplicacionDestino = prefs.getString("direccionAplicacionGP", "");
		// The cross-promotion flags written by applyServerConfig's callbacks are read back here.
		decodedImage = prefs.getBoolean("decodificadaImagen", false);
		clicasteCross = prefs.getBoolean("clickEnCross", false);
		tieneInstaladaAppDestino = prefs.getBoolean("tieneInstaladaAppDestino", false);
		// First run: the last ad time is backdated by retardo_anuncios - retardo_anuncios_inicial.
		// With the defaults 60000 and 20000 it lands 40000 ms in the past, so the first
		// interstitial may show 20 s later.
		if (numEjecuciones == 0) {
			ultimoMsAnuncio = System.currentTimeMillis() - (retardo_anuncios - retardo_anuncios_inicial);
		}
		ultimaDescargaConf = prefs.getLong("t_ultima_descarga_servidor", 0);
		showOptionsMenu();

		// Counted after the first-run check, so that check sees 0 only on the very first resume.
		numEjecuciones++;
		resumedOnce = true;
	}

	/**
	 * Shows at most one interstitial, and only when the free build is in the foreground, nothing
	 * is recording or playing, and more than retardo_anuncios ms have passed since tiempo_anuncio.
	 * adTipoPrimera[0] sets the order: 0 tries AdMob then MAX, 2 tries MAX then AdMob, and any
	 * other value shows none.
	 */
	public void muestraSiProcedeInterstitial() {

		if (!isFreeVersion) return;
		boolean insertar = true;
		//no se muestra el anuncio si se está reproduciendo o se está grabando
		if (recording) insertar = false;
		if (playing) insertar = false;

		try {
			if (isAppInForeground(this)) {
				if (insertar == true) {

					SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);

					// Re-read on each call because applyServerConfig may have stored new values;
					// 15000 applies only if the key was never written.
					retardo_anuncios = prefs.getLong("t_sin_anuncios", 15000L);
					ultimoMsAnuncio = prefs.getLong("tiempo_anuncio", 0);

					Logg("tiempo sin anuncioes es " + retardo_anuncios + " y prikmera red es " + adTipoPrimera[0] + " y tiempo " + (System.currentTimeMillis() - ultimoMsAnuncio));
					// With retardo_anuncios at 60000 and the last ad 45000 ms ago nothing happens;
					// at 61000 ms this branch runs.
					if ((System.currentTimeMillis() - ultimoMsAnuncio) >
							retardo_anuncios) {
						Logg("entramos en bucle  anuncios");
						if (adTipoPrimera[0] == primeraRed) {
							if (interstitialAdmob != null) {
								interstitialAdmob.show(this);
								PonTiempoUltimoAnuncio();
							} else
								if (max_interstitialAd != null && max_interstitialAd.isReady()) {
									max_interstitialAd.showAd(this);
									PonTiempoUltimoAnuncio();
								}

						} else {
							if (adTipoPrimera[0] == segundaRed) {
								if (max_interstitialAd != null && max_interstitialAd.isReady()) {
									Logg("Se deberia mostrar max en max");
									max_interstitialAd.showAd(this);
									PonTiempoUltimoAnuncio();
								} else
									if (interstitialAdmob != null) {
										Logg("Se deberia mostrar admob en max");
										interstitialAdmob.show(this);
										PonTiempoUltimoAnuncio();
									}
							}
						}
						Logg("ningun anuncio");

						// These reloads run whether or not an ad was shown, for any ad that is
						// missing or not ready.
						if (interstitialAdmob == null) loadInterstitial();
						if (max_interstitialAd == null || (!max_interstitialAd.isReady())) loadMaxInterstitial();
					}
				}
			}
		} catch (Exception e) {
			Logg("error en muestrasiprocede " + e.toString());
		}
	}
}
