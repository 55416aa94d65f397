package brirora.guitarsolohd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brirora.classicguitarhd.R;

import java.io.File;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorConfig;

@RunWith(RobolectricTestRunner.class)
public class GuitarSoloHDActivityTest {

	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
	ActivityController<GuitarSoloHDActivity> control;
	GuitarSoloHDActivity act;

	@Before
	public void servidor() throws Exception {
		ServidorConfig.arranca();
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	GuitarSoloHDActivity arranca(Intent intent) {
		control = Robolectric.buildActivity(GuitarSoloHDActivity.class, intent).setup().windowFocusChanged(true);
		return act = control.get();
	}

	GuitarSoloHDActivity arranca() {
		return arranca(new Intent(app, GuitarSoloHDActivity.class));
	}

	// Deja correr la app (hilos, temporizadores reales y el looper principal) hasta que se cumpla la condición
	boolean espera(long ms, BooleanSupplier hasta) {
		for (long fin = System.currentTimeMillis() + ms; System.currentTimeMillis() < fin; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (hasta.getAsBoolean()) return true;
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		return hasta.getAsBoolean();
	}

	void listo() {
		assertTrue(espera(8000, () -> act.touchEnabled && act.circlesReady && act.soundsReady));
	}

	boolean toca(int action, int x, int y) {
		return act.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	boolean sono(int raw) {
		return shadowOf(act.soundManager.sonidos).wasResourcePlayed(raw);
	}

	LinearLayout abreMenu() {
		act.findViewById(R.id.options).performClick();
		return (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	void menu(int texto) {
		LinearLayout lista = abreMenu();
		for (int i = 0; i < lista.getChildCount(); i++) {
			if (((TextView) lista.getChildAt(i)).getText().toString().equals(app.getString(texto))) {
				lista.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("sin " + app.getString(texto));
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	ShadowAlertDialog dialogo() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	void grabacion(String nombre, int zona) throws Exception {
		Fichero f = new Fichero();
		f.instrumentos.add(zona);
		f.tiempos_grabados.add(1L);
		try (java.io.ObjectOutputStream o = new java.io.ObjectOutputStream(app.openFileOutput(nombre, 0))) {
			o.writeObject(f);
		}
	}

	String[] grabaciones() {
		return java.util.Arrays.stream(app.fileList()).filter(f -> f.endsWith(".bts")).toArray(String[]::new);
	}

	// Espera a que lleguen la configuración del servidor y los anuncios
	void anuncios() {
		assertTrue(espera(10000, () -> prefs.contains("pos0") && act.interstitialAdmob != null && log("MaxInterstitialAd", "loaded")));
	}

	boolean log(String etiqueta, String texto) {
		return ShadowLog.getLogsForTag(etiqueta).stream().anyMatch(l -> l.msg.contains(texto));
	}

	@Test
	public void arranque() {
		arranca();
		View barra = act.findViewById(R.id.barrasuperior);
		assertEquals(act.getAdSize().getHeightInPixels(act), barra.getLayoutParams().height);
		assertTrue(barra.getLayoutParams().height > 0);
		assertEquals(View.VISIBLE, act.findViewById(R.id.splash_en_main).getVisibility());
		assertFalse(act.touchEnabled);
		listo();
		assertEquals(View.GONE, act.findViewById(R.id.splash_en_main).getVisibility());
		int[] pos = new int[2];
		act.imgguitarra.getLocationOnScreen(pos);
		int alto = act.imgguitarra.getHeight();
		assertEquals(pos[1] + (int) (56 * alto / 720f), act.círculos[0].y);
		assertEquals(act.imgguitarra.getWidth() / 8, act.círculos[31].ancho);
	}

	@Test
	public void tocarZona() {
		arranca();
		listo();
		Circulo c = act.círculos[5];
		toca(MotionEvent.ACTION_DOWN, c.x + c.ancho / 2, c.y + c.alto / 2);
		assertTrue(sono(R.raw.a11d));
		assertEquals(1, act.stringAlphas[5]);
		assertTrue(espera(3000, () -> act.stringAlphas[5] != 1));
		c = act.círculos[20];
		toca(MotionEvent.ACTION_MOVE, c.x + 1, c.y + 1);
		toca(MotionEvent.ACTION_DOWN, 1, act.círculos[0].y - 1);
		for (int i = 0; i < 32; i++) assertNotEquals(1, act.stringAlphas[i]);
		assertFalse(sono(R.raw.a10csm));
	}

	@Test
	public void grabar() throws Exception {
		arranca();
		listo();
		View grabar = act.findViewById(R.id.record), tocar = act.findViewById(R.id.play);
		grabar.performClick();
		assertTrue(act.mpBeep.isPlaying());
		assertFalse(tocar.isEnabled());
		for (int z : new int[]{3, 30}) toca(MotionEvent.ACTION_DOWN, act.círculos[z].x + 2, act.círculos[z].y + 2);
		grabar.performClick();
		assertTrue(tocar.isEnabled());
		String[] ficheros = grabaciones();
		assertEquals(1, ficheros.length);
		Fichero leido = (Fichero) new ObjectInputStream(app.openFileInput(ficheros[0])).readObject();
		assertEquals(List.of(3, 30), leido.instrumentos);
		assertTrue(leido.tiempos_grabados.get(1) >= leido.tiempos_grabados.get(0));
		grabar.performClick();
		grabar.performClick();
		assertEquals(app.getString(R.string.no_sound), toast());
		assertEquals(1, grabaciones().length);
	}

	@Test
	public void cancionesIncluidas() {
		arranca();
		anuncios();
		listo();
		View grabar = act.findViewById(R.id.record);
		android.widget.ToggleButton tocar = act.findViewById(R.id.play);
		tocar.performClick();
		assertArrayEquals(new String[]{"ode_to_joy.bts", "twinkle_twinkle.bts"}, dialogo().getItems());
		prefs.edit().putLong("tiempo_anuncio", 0).commit();
		dialogo().clickOnItem(1);
		assertTrue(espera(3000, () -> act.playing));
		assertTrue(sono(R.raw.a02fm));
		assertTrue(espera(10000, () -> act.playbackCount == 1));
		assertTrue(sono(R.raw.a11dm));
		assertFalse(tocar.isChecked());
		assertTrue(grabar.isEnabled());
		assertTrue(log("InterstitialAd", "show"));
		tocar.performClick();
		dialogo().clickOnItem(0);
		assertTrue(espera(3000, () -> act.playing));
		tocar.performClick();
		assertFalse(act.playing);
		assertTrue(grabar.isEnabled());
		espera(1000, () -> false);
		assertEquals(1, act.playbackCount);
	}

	@Test
	public void cargarGrabacion() throws Exception {
		arranca();
		listo();
		menu(R.string.load);
		assertEquals(app.getString(R.string.no_files), toast());
		grabacion("mia.bts", 7);
		grabacion("nota.txt", 9);
		act.findViewById(R.id.record).performClick();
		menu(R.string.load);
		assertEquals(app.getString(R.string.wait_stop_recording), toast());
		act.findViewById(R.id.record).performClick();
		menu(R.string.load);
		assertArrayEquals(new String[]{"mia.bts"}, dialogo().getItems());
		dialogo().clickOnItem(0);
		assertTrue(espera(5000, () -> act.playbackCount == 1));
		assertTrue(sono(R.raw.a01e));
		// un fichero dañado no deja su descriptor abierto, falle la cabecera o el contenido
		try (java.io.FileOutputStream o = app.openFileOutput("roto.bts", 0)) { o.write("roto".getBytes()); }
		new java.io.ObjectOutputStream(app.openFileOutput("corto.bts", 0)).close();
		for (String roto : new String[]{"roto.bts", "corto.bts"}) {
			menu(R.string.load);
			dialogo().clickOnItem(java.util.Arrays.asList(dialogo().getItems()).indexOf(roto));
			assertFalse(abierto(roto));
		}
	}

	boolean abierto(String nombre) throws Exception {
		java.nio.file.Path fichero = new File(app.getFilesDir(), nombre).getCanonicalFile().toPath();
		try (java.util.stream.Stream<java.nio.file.Path> fds = java.nio.file.Files.list(java.nio.file.Paths.get("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try { return java.nio.file.Files.readSymbolicLink(fd).equals(fichero); } catch (Exception e) { return false; }
			});
		}
	}

	@Test
	public void borrarGrabacion() throws Exception {
		arranca();
		menu(R.string.delete);
		assertEquals(app.getString(R.string.no_files), toast());
		grabacion("mia.bts", 7);
		grabacion("nota.txt", 9);
		menu(R.string.delete);
		assertArrayEquals(new String[]{"mia.bts"}, dialogo().getItems());
		dialogo().clickOnItem(0);
		assertEquals(0, grabaciones().length);
		assertTrue(new File(app.getFilesDir(), "nota.txt").exists());
		assertEquals(app.getString(R.string.file_deleted), toast());
	}

	@Test
	public void compartir() {
		arranca();
		menu(R.string.social);
		Intent elegir = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
		Intent enviar = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals("text/plain", enviar.getType());
		assertTrue(enviar.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=com.example.classicguitarhd"));
	}

	@Test
	public void votar() {
		arranca();
		menu(R.string.rate);
		Intent mercado = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mercado.getAction());
		assertEquals("market://details?id=com.example.classicguitarhd", mercado.getDataString());
		control.pause();
		assertTrue(prefs.getBoolean("havotado", false));
		control.resume();
		LinearLayout lista = abreMenu();
		for (int i = 0; i < lista.getChildCount(); i++)
			assertNotEquals(app.getString(R.string.rate), ((TextView) lista.getChildAt(i)).getText().toString());
	}

	boolean suenaClick(long ms) {
		shadowOf(act.clickSoundManager.sonidos).clearPlayed();
		return espera(ms, () -> shadowOf(act.clickSoundManager.sonidos).wasResourcePlayed(R.raw.clicka));
	}

	@Test
	public void metronomo() {
		arranca();
		View metronomo = act.findViewById(R.id.toggleStart);
		android.widget.SeekBar barra = act.findViewById(R.id.selectRate);
		TextView ritmo = act.findViewById(R.id.rateNumberText);
		metronomo.performClick();
		assertTrue(suenaClick(3000));
		metronomo.performClick();
		assertFalse(suenaClick(1500));
		metronomo.performClick();
		control.pause();
		assertFalse(suenaClick(1500));
		control.resume();
		barra.setProgress(0);
		assertEquals("40", ritmo.getText().toString());
		barra.setProgress(250);
		assertEquals("250", ritmo.getText().toString());
		barra.setProgress(72);
		assertEquals("100", ritmo.getText().toString());
		for (int i = 0; i < 3; i++) control.pause().resume();
		assertEquals("100", ritmo.getText().toString());
	}

	@Test
	public void ajustesGuardados() {
		prefs.edit().putInt("ejecuciones", 4).putLong("tiempo_anuncio", 1234L).putInt("ritmo", 150)
				.putBoolean("havotado", true).putBoolean("haaceptado", true).commit();
		arranca();
		assertEquals(5, act.numEjecuciones);
		assertEquals(1234L, act.ultimoMsAnuncio);
		assertEquals("150", ((TextView) act.findViewById(R.id.rateNumberText)).getText().toString());
		assertTrue(act.votado);
		assertTrue(act.acceptedConsent);
		act.ultimoMsAnuncio = 99L;
		act.votado = false;
		((android.widget.SeekBar) act.findViewById(R.id.selectRate)).setProgress(0);
		control.pause();
		assertEquals(5, prefs.getInt("ejecuciones", 0));
		assertEquals(99L, prefs.getLong("tiempo_anuncio", 0));
		assertEquals(40, prefs.getInt("ritmo", 0));
		assertFalse(prefs.getBoolean("havotado", true));
		assertTrue(prefs.getBoolean("haaceptado", false));
	}

	@Test
	public void configuracionRemota() {
		arranca();
		assertTrue(espera(15000, () -> prefs.getBoolean("decodificadaImagen", false)));
		assertEquals(90000L, prefs.getLong("t_sin_anuncios", 0));
		assertEquals(40000L, prefs.getLong("t_sin_anuncios_final", 0));
		assertEquals(15000L, prefs.getLong("t_sin_anuncios_inicial", 0));
		int[] redes = {0, 2, 1, -1, -1, 2, 0, 1, -1, -1};
		for (int i = 0; i < 10; i++) assertEquals(redes[i], prefs.getInt("pos" + i, 9));
		assertEquals(1, prefs.getInt("anuncio_inicial_nuevo", 9));
		assertEquals(0, prefs.getInt("anuncio_final", 9));
		assertEquals("https://www.config-server.example/apps_config/cross.png", prefs.getString("direccionImagen", ""));
		assertEquals("com.example.otraguitarra", prefs.getString("direccionAplicacionGP", ""));
		assertTrue(prefs.getLong("t_ultima_descarga_servidor", 0) > 0);
		assertNotNull(BitmapFactory.decodeFile(new File(app.getFilesDir(), "cross.png").getPath()));
		assertFalse(prefs.getBoolean("tieneInstaladaAppDestino", true));
		// cada descarga usa la cola de la app: un nuevo arranque no deja más hilos de Volley
		long hilos = hilosVolley();
		control.pause().stop().destroy();
		prefs.edit().remove("decodificadaImagen").commit();
		arranca();
		assertTrue(espera(15000, () -> prefs.getBoolean("decodificadaImagen", false)));
		assertEquals(hilos, hilosVolley());
	}

	long hilosVolley() {
		return Thread.getAllStackTraces().keySet().stream().filter(h -> h instanceof com.android.volley.NetworkDispatcher).count();
	}

	@Test
	public void consentimientoYAnuncios() {
		prefs.edit().putInt("ejecuciones", 1).commit();
		arranca();
		View barra = act.findViewById(R.id.barrasuperior);
		assertTrue(espera(8000, () -> act.admobView != null && act.admobView.getParent() == barra
				&& act.interstitialAdmob != null && log("MaxInterstitialAd", "loaded") && act.notificationHelper != null));
		assertTrue(act.admobView.isCollapsible());
		assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size());
		act.compruebaConsentimiento(true);
		assertTrue(log("UserMessagingPlatform", "showPrivacyOptionsForm"));
		assertTrue(espera(2000, () -> ShadowLog.getLogsForTag("MobileAds").size() == 2));
	}

	@Test
	public void interstitial() {
		arranca();
		anuncios();
		prefs.edit().putLong("tiempo_anuncio", 0).commit();
		act.muestraSiProcedeInterstitial();
		assertTrue(log("InterstitialAd", "show"));
		assertFalse(log("MaxInterstitialAd", "showAd"));
		assertTrue(System.currentTimeMillis() - prefs.getLong("tiempo_anuncio", 0) < 5000);
		assertTrue(espera(2000, () -> act.interstitialAdmob != null));
		act.adTipoPrimera[0] = 2;
		prefs.edit().putLong("tiempo_anuncio", 0).commit();
		act.muestraSiProcedeInterstitial();
		assertTrue(log("MaxInterstitialAd", "showAd"));
	}

	@Test
	public void notificaciones() {
		arranca();
		assertTrue(espera(8000, () -> act.notificationHelper != null));
		control.pause();
		ShadowAlarmManager alarmas = shadowOf(app.getSystemService(AlarmManager.class));
		java.util.Set<Long> dias = new java.util.TreeSet<>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarmas.getScheduledAlarms())
			dias.add(Math.round((a.getTriggerAtMs() - System.currentTimeMillis()) / 86400000.0));
		assertEquals(java.util.Set.of(2L, 4L, 5L, 6L, 7L, 8L, 10L), dias);
		alarmas.fireAlarm(alarmas.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager gestor = app.getSystemService(NotificationManager.class);
		Notification n = shadowOf(gestor).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.titulo_05_notificacion_classical), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.descripcion_05_notificacion_classical), n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.iconotificacion, n.getSmallIcon().getResId());
		assertTrue(gestor.getNotificationChannel(n.getChannelId()).getSound().toString().endsWith("/" + R.raw.notificacion));
		Intent abrir = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GuitarSoloHDActivity.class.getName(), abrir.getComponent().getClassName());
		control.destroy();
		arranca(abrir);
		assertTrue(espera(8000, () -> log("FirebaseAnalytics", "notificacion_clicada")));
		assertTrue(log("FirebaseAnalytics", app.getString(R.string.titulo_05_notificacion_classical)));
	}

	@Test
	public void atras() {
		arranca();
		act.getOnBackPressedDispatcher().onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void versionPro() {
		GuitarSoloHDActivity.isFreeVersion = false;
		try {
			arranca();
			listo();
			assertNull(act.findViewById(R.id.barrasuperior));
			int[] pos = new int[2];
			act.imgguitarra.getLocationOnScreen(pos);
			assertEquals(pos[1] + (int) (160 * act.imgguitarra.getHeight() / 720f), act.círculos[0].y);
			espera(1000, () -> false);
			assertNull(act.admobView);
			assertNull(act.interstitialAdmob);
			assertNull(act.notificationHelper);
		} finally {
			GuitarSoloHDActivity.isFreeVersion = true;
		}
	}

	// Reglas en las que descansan los trabajos

	@Test
	public void codigosDeRedYEstado() throws Exception {
		arranca();
		assertTrue(espera(15000, () -> prefs.contains("pos0")));
		java.lang.reflect.Method aplica = GuitarSoloHDActivity.class.getDeclaredMethod("applyServerConfig", JSONObject.class);
		aplica.setAccessible(true);
		JSONObject mensaje = new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/apps_config/json/classic.json")))).getJSONObject("mensaje");
		mensaje.put("primeraRed", "UNITY").put("segundaRed", "OTRA").put("terceraRed", "FBAN").put("primeraRedFinal", "ADMOB");
		shadowOf(app.getPackageManager()).installPackage(new android.content.pm.PackageInfo() {{ packageName = "com.example.otraguitarra"; }});
		aplica.invoke(act, new JSONObject().put("estado", "1").put("mensaje", mensaje));
		assertEquals(1, prefs.getInt("pos0", 9));
		assertEquals(-1, prefs.getInt("pos1", 9));
		assertEquals(2, prefs.getInt("pos2", 9));
		assertEquals(0, prefs.getInt("pos5", 9));
		assertTrue(prefs.getBoolean("tieneInstaladaAppDestino", false));
		Map<String, ?> antes = prefs.getAll();
		aplica.invoke(act, new JSONObject().put("estado", "2").put("mensaje", mensaje.put("primeraRed", "ADMOB")));
		assertEquals(antes, prefs.getAll());
	}

	@Test
	public void interstitialSoloCuandoProcede() {
		arranca();
		anuncios();
		prefs.edit().putLong("tiempo_anuncio", System.currentTimeMillis()).commit();
		act.muestraSiProcedeInterstitial();
		prefs.edit().putLong("tiempo_anuncio", 0).commit();
		act.recording = true;
		act.muestraSiProcedeInterstitial();
		act.recording = false;
		act.playing = true;
		act.muestraSiProcedeInterstitial();
		assertFalse(log("InterstitialAd", "show"));
		assertFalse(log("MaxInterstitialAd", "showAd"));
	}

	@Test
	public void bordeEntreDosZonas() {
		arranca();
		listo();
		Circulo a = act.círculos[0], b = act.círculos[1];
		assertEquals(a.x + a.ancho, b.x);
		toca(MotionEvent.ACTION_DOWN, b.x, b.y + 1);
		assertEquals(1, act.stringAlphas[1]);
		assertNotEquals(1, act.stringAlphas[0]);
	}

	@Test
	public void barraDeRitmoIdaYVuelta() {
		arranca();
		android.widget.SeekBar barra = act.findViewById(R.id.selectRate);
		TextView ritmo = act.findViewById(R.id.rateNumberText);
		for (int p = 0; p <= 250; p++) {
			barra.setProgress(p);
			String mostrado = ritmo.getText().toString();
			barra.setProgress(act.PonLaBarraDesdeRitmo());
			assertEquals(mostrado, ritmo.getText().toString());
		}
	}
}
